<%
  it.garlevan.tpf.common.containers.LContext cx0 = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
  if (cx0 != null) { cx0.putS("MENU_section", "PE"); cx0.putS("MENU_main", "E"); }
%><%@ include file="/WEB-INF/jspf/header.jspf" %><%
  QmHtmlGenerator h = new QmHtmlGenerator(oC, oD);
  boolean editable = oC.getS("ED_editable").length() == 0;
%>
<h1><%= Str.safeHtml(oD.k("propedit_edit_label")) %></h1>
<% if (oC.getS("ED_error").length() > 0) { %><div class="qm-error" id="edError"><%= Str.safeHtml(oC.getS("ED_error")) %></div><% } %>
<% if (oC.getS("ED_comment").length() > 0) { %><div class="qm-comment" id="edComment"><%= Str.safeHtml(oC.getS("ED_comment")) %></div><% } %>
<%= h.textArea("ED_text", editable, "width: 100%; height: 30em;", 30) %>
<%= h.button(oD.k("ed_save"), editable, "", "qm_props_editor", "S") %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
