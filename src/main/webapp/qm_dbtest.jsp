<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1 id="dest-DBTEST"><%= oD.k("dbtest_title") %></h1>
<p><%= oD.k("dbtest_update_needed") %></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
