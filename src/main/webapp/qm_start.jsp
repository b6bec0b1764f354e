<%@ include file="/WEB-INF/jspf/header.jspf" %><%
  // SYS_DESTINAZIONE "": the login form, or the home page once logged on.
  if (!oU.userLoggedOn()) {
    LTable langs = oC.getLt("LANG_languages");
%>
<h1><%= oD.k("login_title") %></h1>
<div class="qm-login">
  <label><%= oD.k("login_user") %> <input type="text" name="LOGON_login" value=""></label>
  <label><%= oD.k("login_password") %> <input type="password" name="LOGON_password" value=""></label>
  <label><%= oD.k("login_language") %> <select name="LOGON_language">
<% for (int i = 0; langs != null && i < langs.numRows(); i++) { %>
    <option value="<%= Str.safeHtml(langs.getS(i, 0)) %>"<%= langs.getS(i, 0).equals(oC.getS("AUTH_language")) ? " selected" : "" %>><%= Str.safeHtml(langs.getS(i, 1)) %></option>
<% } %>
  </select></label>
  <button type="button" id="loginButton" onclick="startTransaction('qm_logon', '')"><%= oD.k("login_submit") %></button>
</div>
<div class="qm-sso"><%= oC.getS("AUTH_sso_html") %></div>
<% } else { %>
<h1><%= oD.k("hdr_home") %></h1>
<p id="welcome"><%= Str.safeHtml(oU.getRealName()) %></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
