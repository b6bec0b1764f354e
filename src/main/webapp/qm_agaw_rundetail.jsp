<%@ include file="/WEB-INF/jspf/header.jspf" %><%
  // One AGAW run (caricaDettAdmin): its queue row and its agents' rows, each metric beside its alarm state.
  LTable run = oC.getLt("AGAW_det_ltRun");
  LTable ag = oC.getLt("AGAW_det_ltAgenti");
  String[] runCols = { "run_status", "tst_start", "queue", "n_agents", "n_calls_taken", "pid_runner", "cod_runner",
      "query_ms", "insert_ms", "q_n_wait", "q_max_wait_sec", "q_acl", "q_sph", "q_cph", "id_run", "tst_complete",
      "n_calls_lost", "n_calls_ongoing", "q_n_wait_alarm", "q_max_wait_sec_alarm", "q_acl_alarm", "q_sph_alarm",
      "q_cph_alarm", "q_qcph", "q_qcph_alarm", "q_qconv_p", "q_qconv_p_alarm", "q_conv_p", "q_conv_p_alarm",
      "q_wrap", "q_wrap_alarm", "q_avgwait", "q_avgwait_alarm" };
  String[] agCols = { "agente", "acl", "acl_alarm", "sph", "sph_alarm", "cph", "cph_alarm", "n_calls", "n_calls_alarm",
      "logon_status", "last_logon", "logon_pcode", "qcph", "qcph_alarm", "qconv_p", "qconv_p_alarm", "conv_p",
      "conv_p_alarm", "wrap", "wrap_alarm" };
%>
<h1><%= oD.k("agaw_run_detail") %> #<%= Str.safeHtml(oC.getS("TPF_XPAR1")) %></h1>
<table id="agawRun">
<% for (int r = 0; r < run.numRows(); r++) for (int c = 0; c < runCols.length; c++) { %>
  <tr><td><%= runCols[c] %></td><td><%= Str.safeHtml(run.getS(r, c)) %></td></tr>
<% } %>
</table>
<h2><%= oD.k("agaw_agents") %></h2>
<table id="agawRunAgents">
  <tr><% for (String c : agCols) { %><th><%= c %></th><% } %></tr>
<% for (int r = 0; r < ag.numRows(); r++) { %>
  <tr><% for (int c = 0; c < agCols.length; c++) { %><td><%= Str.safeHtml(ag.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<p><a href="<%= webApp %>/qm_agaw_admin.do"><%= oD.k("hdr_agaw_status") %></a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
