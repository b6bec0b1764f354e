<%@ page import="it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.*" %><%
  it.garlevan.tpf.common.containers.LContext cx0 = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
  if (cx0 != null) { cx0.putS("MENU_section", "PE"); cx0.putS("MENU_main", "W"); }
%><%@ include file="/WEB-INF/jspf/header.jspf" %><%
  QmHtmlGenerator h = new QmHtmlGenerator(oC, oD);
  boolean editable = oC.getS("CONFIG_editable").length() == 0;
  ConfKeyConfig cfg = (ConfKeyConfig) oC.get("CONFIG_CONFTREEINFO");
%>
<h1><%= Str.safeHtml(oD.k("propedit_explore_label")) %></h1>
<% if (oC.getS("CONFIG_error").length() > 0) { %><div class="qm-error" id="cfgError"><%= Str.safeHtml(oC.getS("CONFIG_error")) %></div><% } %>
<% if (oC.getS("CONFIG_comment").length() > 0) { %><div class="qm-comment" id="cfgComment"><%= Str.safeHtml(oC.getS("CONFIG_comment")) %></div><% } %>
<%= h.hidden("CONFIG_CONFIGOPTILOCK") %>
<% if (cfg != null) for (ConfKeyCategory cat : cfg.getCategories()) { %>
<h2><%= Str.safeHtml(cat.getName()) %></h2>
<%   for (ConfKeyFeature f : cat.getFeatures()) { %>
<h3><%= Str.safeHtml(f.getName()) %></h3>
<table class="qm-form">
<%     for (ConfKey k : f.getKeys()) {
         String item = "item_" + k.getName().replace(".", "_");
         String cur = k.getCurrentVal(); %>
  <tr><td><%= Str.safeHtml(k.getName()) %></td><td>
<%       if (!k.getOptionValues().isEmpty()) { %>
    <select name="<%= item %>" id="<%= item %>"<%= editable ? "" : " disabled" %>>
<%         for (String o : k.getOptionValues()) { %>
      <option value="<%= Str.safeHtml(o) %>"<%= o.equalsIgnoreCase(cur) ? " selected" : "" %>><%= Str.safeHtml(o) %></option>
<%         } %>
    </select>
<%       } else { %>
    <input type="text" name="<%= item %>" id="<%= item %>" value="<%= Str.safeHtml(cur) %>"<%= editable ? "" : " readonly" %>>
<%         if (k.getMinVal().length() > 0) { %> (<%= Str.safeHtml(k.getMinVal()) %> - <%= Str.safeHtml(k.getMaxVal()) %>)<% } %>
<%       } %>
  </td><td><%= Str.safeHtml(k.getDescription()) %></td></tr>
<%     } %>
</table>
<%   }
   } %>
<%= h.button(oD.k("ed_save"), editable, "", "qm_props_editor_wizard", "S") %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
