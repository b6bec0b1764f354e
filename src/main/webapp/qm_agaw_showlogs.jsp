<%@ include file="/WEB-INF/jspf/header.jspf" %><%
  // AGAW logs (mostraLog): a page of agaw_logs; the filter buttons start a new query (QALL, QADM, QCLI, QLDR), N and P page on it.
  LTable lg = oC.getLt("AGAW_ltLogs");
  String dtI = oC.getS("AGAW_logDtInizio"), dtF = oC.getS("AGAW_logDtFine");
%>
<h1><%= oD.k("hdr_agaw_logs") %></h1>
<div id="agawLogFilter">
  <%= oD.k("agaw_from") %> <input type="date" name="AGAW_logDtInizio_data" value="<%= Str.safeHtml(dtI.length() >= 10 ? dtI.substring(0, 10) : "") %>">
  <input type="time" step="1" name="AGAW_logDtInizio_ora" value="<%= Str.safeHtml(dtI.length() > 11 ? dtI.substring(11) : "") %>">
  <%= oD.k("agaw_to") %> <input type="date" name="AGAW_logDtFine_data" value="<%= Str.safeHtml(dtF.length() >= 10 ? dtF.substring(0, 10) : "") %>">
  <input type="time" step="1" name="AGAW_logDtFine_ora" value="<%= Str.safeHtml(dtF.length() > 11 ? dtF.substring(11) : "") %>">
  <button type="button" onclick="startTransaction('qm_agaw_showlogs', 'QALL')"><%= oD.k("agaw_logs_all") %></button>
  <button type="button" onclick="startTransaction('qm_agaw_showlogs', 'QADM')">adm</button>
  <button type="button" onclick="startTransaction('qm_agaw_showlogs', 'QCLI')">cli</button>
  <button type="button" onclick="startTransaction('qm_agaw_showlogs', 'QLDR')">ldr</button>
</div>
<p id="agawLogPage"><%= oD.k("agaw_page") %> <%= lg.getPaginaCorrenteQuery() %> / <%= lg.getNPagineTotaliQuery() %>
  <a href="<%= webApp %>/qm_agaw_showlogs.do?P">&lt;&lt;</a> <a href="<%= webApp %>/qm_agaw_showlogs.do?N">&gt;&gt;</a></p>
<table id="agawLogs">
  <tr><th><%= oD.k("agaw_when") %></th><th>Subsys</th><th><%= oD.k("agaw_entry") %></th><th><%= oD.k("login_user") %></th><th>Level</th></tr>
<% for (int i = 0; i < lg.numRows(); i++) { %>
  <tr><td><%= Str.safeHtml(lg.getS(i, 0)) %></td><td><%= Str.safeHtml(lg.getS(i, 1)) %></td><td><%= Str.safeHtml(lg.getS(i, 2)) %></td>
    <td><%= Str.safeHtml(lg.getS(i, 3)) %></td><td><%= Str.safeHtml(lg.getS(i, 4)) %></td></tr>
<% } %>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
