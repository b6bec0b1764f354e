<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1 id="dest-EXPKEY"><%= oD.k("expkey_title") %></h1>
<p><%= oD.k("expkey_no_valid_key") %></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
