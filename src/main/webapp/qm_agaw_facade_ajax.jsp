<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.Str,it.garlevan.tpf.common.containers.*,it.garlevan.app.queuemetrics.agaw.BO.AgawClientLib" %><%
  // The agents' client data (FacadeMaster) as the HTML the client shows: the error if any, the agent,
  // one table a queue (agent value, then Q: the queue's, each marked by its alarm state), the broadcast messages.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
  LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
  LTable err = oC.getLt("AGAW_ERROR"), ag = oC.getLt("AGAW_AGENT"), q = oC.getLt("AGAW_QUEUE"), br = oC.getLt("AGAW_BROAD");
  AgawClientLib cl = new AgawClientLib();
%><div id="agawClient" data-refresh="<%= Str.safeHtml(oC.getS("AGAW_refreshrate")) %>" data-sparkurl="<%= Str.safeHtml(oC.getS("AGAW_sparkurl")) %>" data-sparkuser="<%= Str.safeHtml(oC.getS("AGAW_sparkuser")) %>">
<% if (err.numRows() > 0) { %><div id="agawError" class="r"><%= Str.safeHtml(err.getS(0, 0)) %></div>
<% } %><% if (ag.numRows() > 0) { %><div id="agawAgent"><%= Str.safeHtml(ag.getS(0, 0)) %> - <%= Str.safeHtml(ag.getS(0, 1)) %>
 | <%= Str.safeHtml(ag.getS(0, 4)) %> | <%= Str.safeHtml(ag.getS(0, 6)) %> | <%= cl.getNow() %></div>
<% } %><div id="agawTasks">Tasks: <%= oC.getI("AGAW_nTask") %></div>
<% for (int i = 0; i < q.numRows(); i++) {
     cl.resetInnerElements();
     cl.addV("<td class=\"itt\">Status</td><td class=\"itd\">" + Str.safeHtml(cl.decodeStatus(q.getS(i, 20).length() > 0 ? q.getS(i, 20) : "unk", q.getS(i, 21))) + "</td>");
     cl.addV(cl.printEntry("Calls", q.getS(i, 23), "", q.getS(i, 4), q.getS(i, 5)));
     cl.addV(cl.printEntryHMS("ACL", q.getI(i, 31), q.getS(i, 32), q.getI(i, 6), q.getS(i, 7)));
     cl.addV(cl.printEntryFloat("CPH", q.getS(i, 33), q.getS(i, 34), q.getS(i, 8), q.getS(i, 9)));
     cl.addV(cl.printEntryFloat("SPH", q.getS(i, 35), q.getS(i, 36), q.getS(i, 10), q.getS(i, 11)));
     cl.addV(cl.printEntryFloat("QCPH", q.getS(i, 37), q.getS(i, 38), q.getS(i, 12), q.getS(i, 13)));
     cl.addV(cl.printEntryPercent("Conv.", q.getS(i, 39), q.getS(i, 40), q.getS(i, 14), q.getS(i, 15)));
     cl.addV(cl.printEntryPercent("QConv.", q.getS(i, 41), q.getS(i, 42), q.getS(i, 16), q.getS(i, 17)));
     cl.addV(cl.printEntryHMS("Wrap", q.getI(i, 43), q.getS(i, 44), q.getI(i, 18), q.getS(i, 19)));
     cl.addV("<td class=\"itt\">Waiting</td><td class=\"itd\">" + cl.getAlarmInt(q.getI(i, 27), q.getS(i, 28)) + "</td>");
     cl.addV("<td class=\"itt\">Max wait</td><td class=\"itd\">" + cl.getAlarmHMS(q.getI(i, 29), q.getS(i, 30)) + "</td>");
     cl.addV("<td class=\"itt\">Avg wait</td><td class=\"itd\">" + cl.getAlarmHMS(q.getI(i, 45), q.getS(i, 46)) + "</td>");
%><table class="agawQueue" data-queue="<%= Str.safeHtml(q.getS(i, 0)) %>"><caption><%= Str.safeHtml(q.getS(i, 0)) %> <%= cl.getOraCorrente(q.getS(i, 2)) %></caption>
<%= cl.innerRender() %></table>
<% } %><ul id="agawBroadcasts">
<% for (int i = 0; i < br.numRows(); i++) { %>  <li><span class="tst"><%= Str.safeHtml(br.getS(i, 0)) %></span> <%= Str.safeHtml(br.getS(i, 1)) %></li>
<% } %></ul>
</div>
