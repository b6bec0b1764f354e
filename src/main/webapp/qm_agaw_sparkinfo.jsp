<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%-- The agents' client settings of WEB-INF/agaw.properties (loadSparkInfo). --%>
<h1><%= oD.k("agaw_client_settings") %></h1>
<table id="agawSpark">
  <tr><td>client.refresh</td><td><%= Str.safeHtml(oC.getS("AGAW_refreshrate")) %></td></tr>
  <tr><td>client.sparkurl</td><td><%= Str.safeHtml(oC.getS("AGAW_sparkurl")) %></td></tr>
  <tr><td>client.sparkuser</td><td><%= Str.safeHtml(oC.getS("AGAW_sparkuser")) %></td></tr>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
