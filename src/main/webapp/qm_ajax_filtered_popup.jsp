<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%
  // The filtered drill-down popup that AjaxFilterPopupDecor opens: AjaxFilteredPopupPageProcessor
  // names it (popup) and gives the cell value it is filtered on (recipe; the values of several
  // columns come comma-joined). Any popup type but "single" names none.
  String popup = (String) request.getAttribute("popup");
  String recipe = (String) request.getAttribute("recipe");
%>
<% if (popup != null) { %>
<h2 id="afpPopup" data-popup="<%= Str.safeHtml(popup) %>"><%= Str.safeHtml(oD.k(popup)) %></h2>
<p><%= Str.safeHtml(oD.k("afp_filter")) %>:</p>
<ul id="afpRecipe" data-recipe="<%= Str.safeHtml(recipe) %>">
<% for (String v : recipe.split(",", -1)) { %>
  <li><%= Str.safeHtml(v) %></li>
<% } %>
</ul>
<% } else { %>
<p id="afpNone"><%= Str.safeHtml(oD.k("afp_no_popup")) %></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
