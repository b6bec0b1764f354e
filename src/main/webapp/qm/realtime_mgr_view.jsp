<%-- Served by the precompiled servlet jsps.qm.realtime_005fmgr_005fview_jsp, mapped at this path in web.xml. This file gives the path the real location that the page asks for (getRealPath). --%>
