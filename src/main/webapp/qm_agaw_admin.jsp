<%@ include file="/WEB-INF/jspf/header.jspf" %><%
  // AGAW status (caricaDatiAdmin): the pie of the runs by state, the counts, the runs; the key install and the runner restart.
  LTable sys = oC.getLt("AGAW_ltSysRows");
  LTable st = oC.getLt("AGAW_ltStatus");
%>
<script src="<%= webApp %>/webjars/jquery/1.11.1/jquery.min.js"></script>
<script src="<%= webApp %>/webjars/flot/0.8.3/jquery.flot.min.js"></script>
<script src="<%= webApp %>/webjars/flot/0.8.3/jquery.flot.pie.min.js"></script>
<h1><%= oD.k("hdr_agaw_status") %></h1>
<div id="agawPie"><%= oC.getS("AGAW_pie") %></div>
<table id="agawSys">
<% for (int i = 0; i < sys.numRows(); i++) { %>
  <tr><td><%= sys.getS(i, 0) %></td><td><%= Str.safeHtml(sys.getS(i, 1)) %></td></tr>
<% } %>
</table>
<h2><%= oD.k("agaw_runs") %></h2>
<table id="agawRuns">
  <tr><th>#</th><th><%= oD.k("agaw_status") %></th><th><%= oD.k("agaw_start") %></th><th><%= oD.k("agaw_complete") %></th>
    <th><%= oD.k("agaw_queue") %></th><th><%= oD.k("agaw_agents") %></th><th><%= oD.k("agaw_calls") %></th>
    <th>PID</th><th><%= oD.k("agaw_runner") %></th><th>Query ms</th><th>Insert ms</th></tr>
<% for (int i = 0; i < st.numRows(); i++) { %>
  <tr><td><a href="<%= webApp %>/qm_agaw_rundetail.do?TPF_XPAR1=<%= st.getI(i, 0) %>"><%= st.getI(i, 0) %></a></td>
<%   for (int c = 1; c < 11; c++) { %><td><%= Str.safeHtml(st.getS(i, c)) %></td><% } %></tr>
<% } %>
</table>
<h2><%= oD.k("agaw_key_install") %></h2>
<textarea name="KEY_value" rows="3" cols="60"></textarea><br>
<button type="button" id="keyInstall" onclick="startTransaction('qm_agaw_keyupdate', '')"><%= oD.k("agaw_key_install") %></button>
<button type="button" id="runnerRestart" onclick="startTransaction('qm_agaw_restart', '')"><%= oD.k("agaw_restart") %></button>
<p><a href="<%= webApp %>/qm_agaw_showlogs.do"><%= oD.k("hdr_agaw_logs") %></a>
 | <a href="<%= webApp %>/qm_agaw_agentview.do"><%= oD.k("hdr_agaw_agent") %></a>
 | <a href="<%= webApp %>/qm_agaw_report.do"><%= oD.k("agaw_report") %></a>
 | <a href="<%= webApp %>/qm_agaw_sparkinfo.do"><%= oD.k("agaw_client_settings") %></a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
