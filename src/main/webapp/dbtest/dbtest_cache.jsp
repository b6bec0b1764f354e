<%-- Served by the precompiled servlet jsps.dbtest.dbtest_005fcache_jsp, mapped at this path in web.xml. This file gives the path the real location that the page asks for (getRealPath). --%>
