<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= oD.k("qap_title") %></h1>
<p id="qapAgent"><%= oD.k("qap_agent") %>: <%= Str.safeHtml(oU.getLogin()) %></p>
<h2><%= oD.k("qap_settings") %></h2>
<pre id="qapCfg"><%= Str.safeHtml(oC.getS("QAP_cfg")) %></pre>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
