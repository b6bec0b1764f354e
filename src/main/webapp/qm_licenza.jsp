<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1 id="dest-LICENZA"><%= oD.k("lic_title") %></h1>
<p><%= oD.k("lic_not_approved") %></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
