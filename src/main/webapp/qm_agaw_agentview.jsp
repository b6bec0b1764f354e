<%@ include file="/WEB-INF/jspf/header.jspf" %><%
  // AGAW agent view (viewAgent) and report (viewReport): the agent's rows, one a queue, with agent and queue figures.
  LTable d = oC.getLt("AGAW_age_ltDat");
  boolean report = oC.getS("TPF_VERBO").equals("qm_agaw_report");
  it.garlevan.app.queuemetrics.agaw.BO.AgawClientLib cl = new it.garlevan.app.queuemetrics.agaw.BO.AgawClientLib();
%>
<h1><%= oD.k(report ? "agaw_report" : "hdr_agaw_agent") %></h1>
<% if (report) { %>
<div><button type="button" onclick="startTransaction('qm_agaw_report', 'supervisor')"><%= oD.k("agaw_report_supervisor") %></button>
  <%= oD.k("agaw_location") %> <input type="text" name="AGAWREP_FilterForLocation" value="<%= Str.safeHtml(oC.getS("AGAWREP_FilterForLocation")) %>">
  <button type="button" onclick="startTransaction('qm_agaw_report', 'location')"><%= oD.k("agaw_report_location") %></button></div>
<% } else { %>
<div><%= oD.k("agaw_agent") %> <input type="text" name="AGAW_agente" value="<%= Str.safeHtml(oC.getS("AGAW_agente")) %>">
  <button type="button" onclick="startTransaction('qm_agaw_agentview', '')"><%= oD.k("agaw_show") %></button></div>
<% } %>
<table id="agawAgentData">
  <tr><th><%= oD.k("agaw_queue") %></th><th><%= oD.k("agaw_agent") %></th><th><%= oD.k("agaw_status") %></th>
    <th><%= oD.k("agaw_calls") %></th><th>ACL</th><th>CPH</th><th>SPH</th><th>QCPH</th><th>Conv.</th><th>QConv.</th><th>Wrap</th><th><%= oD.k("agaw_run") %></th></tr>
<% for (int i = 0; i < d.numRows(); i++) { %>
  <tr><td><%= Str.safeHtml(d.getS(i, 0)) %></td><td><%= Str.safeHtml(d.getS(i, 3)) %></td>
    <td><%= d.getS(i, 20).length() > 0 ? Str.safeHtml(cl.decodeStatus(d.getS(i, 20), d.getS(i, 21))) : "" %></td>
<%   for (int c = 4; c <= 18; c += 2) { %><td><%= cl.getAlarm(Str.safeHtml(d.getS(i, c)), d.getS(i, c + 1)) %></td><% } %>
    <td><a href="<%= webApp %>/qm_agaw_rundetail.do?TPF_XPAR1=<%= d.getI(i, 1) %>"><%= d.getI(i, 1) %></a></td></tr>
<% } %>
</table>
<% if (report) {
     // The report's queues, each once: queue figures of the run.
     LTable q = oC.getLt("AGAW_queue_ltDat"); %>
<table id="agawQueueData">
  <tr><th><%= oD.k("agaw_queue") %></th><th>n_calls_taken</th><th>n_agents</th><th>n_calls_lost</th><th>n_calls_ongoing</th><th>q_n_wait</th>
    <th>q_max_wait_sec</th><th>q_acl</th><th>q_cph</th><th>q_sph</th><th>q_qcph</th><th>q_conv_p</th><th>q_qconv_p</th><th>q_wrap</th><th>q_avgwait</th></tr>
<%   for (int i = 0; i < q.numRows(); i++) { %>
  <tr><td><%= Str.safeHtml(q.getS(i, 0)) %></td>
<%     for (int c = 23; c <= 26; c++) { %><td><%= Str.safeHtml(q.getS(i, c)) %></td><% } %>
<%     for (int c = 27; c <= 45; c += 2) { %><td><%= cl.getAlarm(Str.safeHtml(q.getS(i, c)), q.getS(i, c + 1)) %></td><% } %></tr>
<%   } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
