<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= oD.k("wab_title") %></h1>
<h2><%= oD.k("wab_settings") %></h2>
<pre id="rt3Cfg"><%= Str.safeHtml(oC.getS("RT3_cfg")) %></pre>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
