<%@ include file="/WEB-INF/jspf/header.jspf" %><%@ page import="it.garlevan.app.queuemetrics.liveData.openCallActionsPopup,it.garlevan.tpf.presentation.html.HtmlGenerator" %>
<%
  // The hang-up / transfer popup: the fields openCallActionsPopup left, or the outcome of the action
  // (of an agent action too: runAgentActionsPopup).
  Object f = oC.get("POPUP_CALL_ACTIONS_FIELDS");
  String result = oC.getS("POPUP_result");
  oC.putS("POPUP_result", "");
%>
<% if (result.length() > 0) { %>
<p id="popupResult"><%= Str.safeHtml(result) %></p>
<% } else if (oU.hasKey("RT_HANGUPCALL") && f instanceof openCallActionsPopup.CallActionPopupFields) {
     openCallActionsPopup.CallActionPopupFields fields = (openCallActionsPopup.CallActionPopupFields) f; %>
<h2 id="popupCaption"><%= Str.safeHtml(fields.getCaption()) %></h2>
<input type="hidden" name="POPUP_func" value="<%= Str.safeHtml(oC.getS("POPUP_func")) %>">
<div id="popupFields"><%= fields.renderHTMLFields(new HtmlGenerator(oC, oD), oC) %></div>
<input type="button" id="popupRun" value="<%= Str.safeHtml(fields.getButtonLabel()) %>" onclick="startTransaction('qm_popup_callactions_run', '')">
<% } else { %>
<p id="popupRefused"><%= Str.safeHtml(oD.k("rt_pop_not_allowed")) %></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
