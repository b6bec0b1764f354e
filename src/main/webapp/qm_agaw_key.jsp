<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%-- The outcome of the key install (updateAgawLicenseKey) or of the runner restart (restartAgawRunner). --%>
<h1><%= oD.k(oC.getS("KEY_mode").equals("RESTART") ? "agaw_restart" : "agaw_key_install") %></h1>
<p id="keyStatus"><%= Str.safeHtml(oC.getS("KEY_status")) %></p>
<p id="keyMessage"><%= oC.getS("KEY_message") %></p>
<p><a href="<%= webApp %>/qm_agaw_admin.do"><%= oD.k("hdr_agaw_status") %></a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
