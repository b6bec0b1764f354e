<%@ page import="it.garlevan.app.queuemetrics.KA,it.garlevan.tpf.U,it.garlevan.tpf.presentation.html.SmartTable,it.garlevan.tpf.presentation.html.HtmlGenerator,
    it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface,it.garlevan.tpf.common.exceptions.TechException,
    it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor" %><%!
  // The paged editors this view shows: verb prefix, context prefix, primary key, layout,
  // menu section, menu entry, title.
  static final Object[][] EDITORS = {
    { "qm_cfg2_users", "TABUSERS", "user_id", it.garlevan.app.helper.usradmin.KA.TABELLA_USERS, "E", "EU", "hdr_users" },
    { "qm_cfg2_queues", "TABCODE_POSSIBILI", "id_coda", KA.TABELLA_CODE_POSSIBILI, "E", "EQ", "hdr_queues" },
    { "qm_cfg2_agents", "TABAGENTI_NOTI", "id_agente", KA.TABELLA_AGENTI_NOTI, "E", "EA", "hdr_agents" },
    { "qm_cfg2_skills", "TABSKILLS", "skill_id", KA.TABELLA_SKILLS, "E", "SK", "hdr_skills" },
    { "qm_cfg2_clients", "TABCLIENTS", "id", KA.TABELLA_CLIENTS, "E", "CL", "hdr_clients" },
    { "qm_cfg2_reports_export", "TABREPORTS_EXPORT", "id", KA.TABELLA_REPORTS_EXPORT, "E", "RX", "hdr_exports" },
    { "qm_broadcast_input", "TABBROADCAST_MSG", "id_msg", KA.TABELLA_BROADCAST_MSG, "R", "RB", "hdr_broadcast" },
  };

  /** A plain table of lt's first columns, one a heading; only rows whose column keyCol is keyVal when keyCol >= 0. */
  static String rows(String id, LTable lt, String[] heads, int keyCol, String keyVal) {
    StringBuilder b = new StringBuilder("<table id=\"" + id + "\"><tr>");
    for (String hd : heads) b.append("<th>").append(hd).append("</th>");
    b.append("</tr>\n");
    for (int r = 0; r < lt.numRows(); r++) {
      if (keyCol >= 0 && !lt.getS(r, keyCol).equals(keyVal)) continue;
      b.append("<tr>");
      for (int c = 0; c < heads.length; c++) b.append("<td>").append(Str.safeHtml(lt.getS(r, c))).append("</td>");
      b.append("</tr>\n");
    }
    return b.append("</table>\n").toString();
  }

  /** The list's delete link: the list verb with DL:<id>. */
  static class DeleteDecor implements TpfCellDecoratorInterface {
    final HtmlGenerator h; final String verb;
    DeleteDecor(HtmlGenerator h, String verb) { this.h = h; this.verb = verb; }
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
      return "  <td class='stData' style='width: " + width + ";'>"
          + h.button("x", true, "", verb, "DL:" + lt.getS(row, col)) + "</td>\n";
    }
  }

  /** A cell the processor wrote as HTML: ptQueues' count of agents, "&nbsp;" when there is none. */
  static class RawDecor implements TpfCellDecoratorInterface {
    public String decorate(LTable lt, int row, int col, String width) {
      return "  <td class='stData' style='width: " + width + ";'>" + lt.getS(row, col) + "</td>\n";
    }
  }
%><%
  LContext cx0 = (LContext) session.getAttribute("TPF_CONTESTO");
  String verb0 = (cx0 == null) ? "" : cx0.getS("TPF_VERBO");
  String vPrefix = verb0.replaceAll("_(list|edit)$", "");
  Object[] ed = EDITORS[0];
  for (Object[] e : EDITORS) { if (e[0].equals(vPrefix)) ed = e; }
  if (cx0 != null) { cx0.putS("MENU_section", (String) ed[4]); cx0.putS("MENU_main", (String) ed[5]); }
%><%@ include file="/WEB-INF/jspf/header.jspf" %><%
  String pfx = (String) ed[1];
  String pk = (String) ed[2];
  String[][] layout = (String[][]) ed[3];
  String listVerb = vPrefix + "_list";
  String editVerb = vPrefix + "_edit";
  boolean broadcast = pfx.equals("TABBROADCAST_MSG");
  QmHtmlGenerator h = new QmHtmlGenerator(oC, oD);
  boolean editing = broadcast || (oC.getS("TPF_VERBO").equals(editVerb) && !oC.getS("TPF_XPAR1").equalsIgnoreCase("D"));
%>
<h1><%= Str.safeHtml(oD.k((String) ed[6])) %></h1>
<% if (editing) { %>
<div id="editor">
<%= h.hidden(pfx + "_" + pk) %>
<%= h.hidden(pfx + "_sys_optilock") %>
<table class="qm-form">
<% for (String[] c : layout) {
     String col = c[0];
     String fld = c[1];
     if (col.equals(pk) || col.startsWith("sys_") || col.equals("n_logon") || col.equals("ultimo_logon")
         || (broadcast && (col.equals("tst_msg") || col.equals("by_id_supervisor")))) continue;
     String w;
     if (pfx.equals("TABUSERS") && col.equals("classe")) {
       w = h.combo(fld, true, "", oC.getLt("ADM2_CLASSI_carica_combo_ricerca"), 0, 1, "");
     } else if (pfx.equals("TABREPORTS_EXPORT") && col.equals("export_type")) {
       w = h.combo(fld, true, "", oC.getLt("DATI_report_export_type"), 0, 1, "");
     } else if (pfx.equals("TABREPORTS_EXPORT") && col.equals("orientation")) {
       w = h.combo(fld, true, "", oC.getLt("DATI_report_export_orientation"), 0, 1, "");
     } else if (pfx.equals("TABREPORTS_EXPORT") && col.equals("period")) {
       w = h.combo(fld, true, "", oC.getLt("DATI_report_export_periods"), 0, 1, "");
     } else if (broadcast && col.equals("by_queue")) {
       w = h.combo(fld, true, "", oC.getLt("TABBROADCAST_MSG__list_code"), 1, 0, "");
     } else if (broadcast && col.equals("for_everyone")) {
       w = h.checkBox(fld, "");
     } else if (col.equals("chiavi_utente") || col.equals("testo_msg")) {
       w = h.textArea(fld, true, "width: 40em; height: 4em;", 4);
     } else {
       w = h.textBox(fld, true, "", U.cint(c[2]));
     } %>
  <tr><td><%= Str.safeHtml(col) %></td><td><%= w %></td></tr>
<% }
   if (pfx.equals("TABUSERS")) { %>
  <tr><td>password_new</td><td><%= h.password("TABUSERS_password_new", true, "", 100) %></td></tr>
  <tr><td>password_confirm</td><td><%= h.password("TABUSERS_password_confirm", true, "", 100) %></td></tr>
<% }
   if (broadcast) { %>
  <tr><td>by_id_supervisor_xx</td><td><%= h.checkBox("TABBROADCAST_MSG_by_id_supervisor_xx", "") %></td></tr>
<% } %>
</table>
<%= h.button(oD.k("ed_save"), true, "", editVerb, "S") %>
<% if (!broadcast) { %>
<%= h.button(oD.k("ed_clone"), true, "", editVerb, "C") %>
<%= h.button(oD.k("ed_delete"), true, "", editVerb, "D") %>
<%= h.button(oD.k("ed_back"), true, "", listVerb, "") %>
<% }
   // What the editor computed when it loaded the record.
   String recId = oC.getS(pfx + "_" + pk);
   if (U.cint(recId) > 0 && pfx.equals("TABUSERS")) {
     com.fasterxml.jackson.databind.ObjectMapper om = new com.fasterxml.jackson.databind.ObjectMapper();
     LTable keys = new LTable();
     int n = 0;
     for (com.fasterxml.jackson.databind.JsonNode k : om.readTree(oC.getS("TABUSERS_keyConfig"))) {
       keys.putS(n, 0, k.path("key").asText());
       keys.putS(n++, 1, k.path("description").asText());
     }
     LTable classes = new LTable();
     n = 0;
     for (java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> e : om.readTree(oC.getS("TABUSERS_keyClasses")).properties()) {
       StringBuilder ks = new StringBuilder();
       for (com.fasterxml.jackson.databind.JsonNode k : e.getValue()) ks.append(ks.length() > 0 ? " " : "").append(k.asText());
       classes.putS(n, 0, e.getKey());
       classes.putS(n++, 1, ks.toString());
     } %>
<%= rows("securityKeys", keys, new String[] { "key", "description" }, -1, "") %>
<%= rows("classKeys", classes, new String[] { "classe", "chiavi" }, -1, "") %>
<% } else if (U.cint(recId) > 0 && pfx.equals("TABCODE_POSSIBILI")) { %>
<table id="queueChecks">
<%   for (String f : new String[] { "agaw_runnable", "agaw_n_alarms", "agenti_membri_invalid", "agenti_spilloff_1_invalid", "agenti_spilloff_2_invalid" }) { %>
  <tr><td><%= f %></td><td><%= Str.safeHtml(oC.getS(pfx + "_" + f)) %></td></tr>
<%   } %>
</table>
<% } else if (U.cint(recId) > 0 && pfx.equals("TABCLIENTS")) { %>
<%= rows("usedByCases", oC.getLt("TABCLIENTS.ltUsedByCases"), new String[] { "id", "title", "external_ref", "status" }, -1, "") %>
<% } else if (U.cint(recId) > 0 && pfx.equals("TABREPORTS_EXPORT")) { %>
<%= rows("cronJobs", oC.getLt("export_jobs_with_cronjobs"), new String[] { "cron_id", "job_id" }, 1, recId) %>
<% } %>
</div>
<% }
   LTable lt = oC.getLt(pfx + "__pt.ltable_list");
   SmartTable st = new SmartTable(lt, oD).withTableClass("qm-list");
   if (!broadcast) st.addColumn("edit", "", 0, "2em", new PtButtonModificaDecor(h, vPrefix));
   st.addColumn("delete", "", 0, "2em", new DeleteDecor(h, listVerb));
   for (int i = 0; i < lt.nCols(); i++) {
     String name = (lt instanceof LTitledTable) ? ((LTitledTable) lt).getColumnName(i) : ("#" + i);
     st.addColumn("c" + i, name, i, "", (pfx.equals("TABCODE_POSSIBILI") && i == 6) ? new RawDecor() : null);
   } %>
<div id="list">
<%= h.textBox(pfx + "__pt.query", true, "", 100) %>
<%= h.button(oD.k("ed_search"), true, "", listVerb, "") %>
<%= h.button(oD.k("ed_new"), true, "", editVerb, "N") %>
<%= h.button("<", true, "", listVerb, "P") %>
<span id="pages"><%= lt.getPaginaCorrenteQuery() %> / <%= lt.getNPagineTotaliQuery() %></span>
<%= h.button(">", true, "", listVerb, "N") %>
<%= st.render() %>
</div>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
