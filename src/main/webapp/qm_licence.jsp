<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= oD.k("menu_licence_page") %></h1>
<h2><%= oD.k("lic_clock") %></h2>
<p id="licClock"><%= oC.getS("LICPAGE_ora") %></p>
<h2><%= oD.k("lic_storage") %></h2>
<p id="licStorage"><%= Str.safeHtml(oC.getS("LICPAGE_storage")) %></p>
<p id="licAgaw"><%= oD.k("lic_agaw_url") %>: <%= Str.safeHtml(oC.getS("LICPAGE_agawUrl")) %></p>
<% if (oC.getS("LICPAGE_techStuff").length() > 0) {
     LTable env = oC.getLt("LICPAGE_ltEnv"); %>
<h2><%= oD.k("lic_environment") %></h2>
<p id="licPath">WEB-INF: <%= Str.safeHtml(oC.getS("LICPAGE_path")) %></p>
<p id="licJdbc">JDBC: <%= Str.safeHtml(oC.getS("LICPAGE_jdbcUrl")) %> (<%= Str.safeHtml(oC.getS("LICPAGE_jdbcDrv")) %>)</p>
<table id="licEnv">
<% for (int i = 0; env != null && i < env.numRows(); i++) { %>
  <tr><td><%= Str.safeHtml(env.getS(i, 0)) %></td><td><%= Str.safeHtml(env.getS(i, 1)) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
