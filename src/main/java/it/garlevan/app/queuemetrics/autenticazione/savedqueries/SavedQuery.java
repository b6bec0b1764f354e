package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe che rappresenta una query salvata (o perlomeno ne rappresenta
 * il resoconto)
 */
public class SavedQuery {
    
    /**
     * These are the codes stored in reportType. Rendering matches them case-insensitively.
     */
    static final String TYPE_REPORT = "rep";
    static final String TYPE_REALTIME = "rt";
    
    // Proprietà principali
    int    id=0;
    String name="";
    String recipe="";
    int    targetId=0;
    String secKey="";
    String reportType=TYPE_REPORT;
    int    createdBy=0;
    int    updatedBy=0;
    int    optilock=-1;
    
    /**
     * Holds one entry's links. A link is rendered only when its field is non-empty, so an empty
     * string leaves it out.
     */
    public static class RenderableQueryLink {
        String name="";
        String openUrl="";
        String editUrl="";
        String detailsUrl="";
        String deleteUrl="";
        String wallboardId = "";
        String queryId = "";
        

        private static String escapeHtml(String s) {
            // String.valueOf turns a null field into the text "null", so escaping does not throw.
            String v = String.valueOf(s);
            StringBuilder out = new StringBuilder(v.length());
            for (char c : v.toCharArray()) {
                // Covers the characters that matter in text and in both single- and double-quoted
                // attributes. Example: Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
                switch (c) {
                    case '&':  out.append("&amp;");  break;
                    case '<':  out.append("&lt;");   break;
                    case '>':  out.append("&gt;");   break;
                    case '"':  out.append("&quot;"); break;
                    case '\'': out.append("&#39;");  break;
                    default:   out.append(c);
                }
            }
            return out.toString();
        }

        public void renderToBuffer(StringBuilder sb) {
            String hName = escapeHtml(name);
            String hQueryId = escapeHtml(queryId);
            String hWallboardId = escapeHtml(wallboardId);
            String hOpenUrl = escapeHtml(openUrl);
            String hEditUrl = escapeHtml(editUrl);
            String hDeleteUrl = escapeHtml(deleteUrl);
            String hDetailsUrl = escapeHtml(detailsUrl);

            // The emptiness tests use the raw fields, while the output uses the escaped copies. If
            // both queryId and wallboardId are set, both groups are rendered.
            if (!queryId.isEmpty()) {
                sb.append(
                    "<a data-qid=\"" + hQueryId + "\" " +
                    "class=\"qm-query-link\" " +
                    "href=\"" + hOpenUrl + "\">" + hName + "</a> &nbsp;");

                if (!editUrl.isEmpty()) {
                    sb.append(
                        "<a data-qid=\"" + hQueryId + "\" " +
                        "data-qname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-query-edit\" " +
                        "uk-icon=\"icon: file-edit\" " +
                        "href=\"" + hEditUrl + 
                        "\"> </a> ");
                }

                if (!deleteUrl.isEmpty()) {
                    sb.append(
                        "<a data-qid=\"" + hQueryId + "\" " +
                        "data-qname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-query-delete\" " +
                        "uk-icon=\"icon: trash\" " +
                        "href=\"" + hDeleteUrl + 
                        "\"> </a> ");
                }
                if (!detailsUrl.isEmpty()) {
                    sb.append(
                        "<a data-qid=\"" + hQueryId + "\" " +
                        "data-qname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-query-info\" " +
                        "uk-icon=\"icon: info\" " +
                        "href=\"" + hDetailsUrl + 
                        "\"> </a> ");
                }
            }

            // The wallboard group reuses openUrl for its main link. It identifies entries with
            // data-wid/data-wname instead of data-qid/data-qname.
            if (!wallboardId.isEmpty()) {
                sb.append(
                    "<a class=\"qm-wallboard-link\" " +
                    "href=\"" + hOpenUrl + "\">" + hName + "</a> &nbsp;");

                if (!editUrl.isEmpty()) {
                    sb.append(
                        "<a data-wid=\"" + hWallboardId + "\" " +
                        "data-wname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-wallboard-edit\" " +
                        "uk-icon=\"icon: file-edit\" " +
                        "href=\"" + hEditUrl + 
                        "\"> </a> ");
                }

                if (!deleteUrl.isEmpty()) {
                    sb.append(
                        "<a data-wid=\"" + hWallboardId + "\" " +
                        "data-wname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-wallboard-delete\" " +
                        "uk-icon=\"icon: trash\" " +
                        "href=\"" + hDeleteUrl + 
                        "\"> </a> ");
                }
                
                if (!detailsUrl.isEmpty()) {
                    sb.append(
                        "<a data-wid=\"" + hWallboardId + "\" " +
                        "data-wname=\"" + hName + "\" " +
                        "class=\"qm-icon qm-wallboard-info\" " +
                        "uk-icon=\"icon: info\" " +
                        "href=\"" + hDetailsUrl + 
                        "\"> </a> ");
                }
            }
        }
    }
    
    /**
     * Crea una query salvata con i dettagli passati
     * 
     * @param id            Id della query salvata
     * @param name          Nome della query salvata
     * @param recipe        Descrizione della ricetta 
     * @param target_id     Id del proprietario della query salvata
     * @param key           Chiave, usata per i link dell'hompage (non memorizzata qui)
     * @param createdBy     userId di chi ha creato la query salvata
     * @param updatedBy     userId di chi ha aggiornato l'ultima volta la query salvata
     * @param optilock      Valore per l'optilock dentro all'iserimento della query salvata
     * @param reportType    TYPE_REPORT / TYPE_REALTIME
     * @return 
     */
    public static SavedQuery build( 
            int id,
            String name, 
            String recipe, 
            int    target_id,
            String key,
            int    createdBy, 
            int    updatedBy,
            int    optilock,
            String reportType) 
    {
        SavedQuery q = new SavedQuery();
        q.id = id;
        q.name = name;
        q.recipe = recipe;
        q.targetId = target_id;
        q.reportType = reportType;
        q.createdBy = createdBy;
        q.updatedBy = updatedBy;
        q.optilock = optilock;
        return q;
    }
    
    
    /**
     * Crea una query salvata con i dettagli passati, codificando la ricetta
     * dal DirectLinkCoder.
     * 
     * @param id            Id della query salvata
     * @param name          Nome della query salvata
     * @param ll            DirectLinkCoder contenente il payload della query
     * @param isForEveryone True se proprietario è tutti gli utenti, False se è salvata solo per l'utente attuale
     * @param secHash       Chiave, usata per i link dell'hompage
     * @param optilock      Valore per l'optilock dentro all'iserimento della query salvata
     * @param reportType    TYPE_REPORT / TYPE_REALTIME
     * @param lu
     * @return 
     */
    public static SavedQuery build( 
            int id,
            String name, 
            DirectLinkCoder ll, 
            boolean isForEveryone, 
            String secHash,
            int optilock,
            String reportType, LUser lu) 
    {
        // A target_id of 0 means the query belongs to every user; userCanEditThis relies on this.
        // Otherwise the query is owned by the current user.
        int target_id = 0;
        if (!isForEveryone) {
            target_id = U.cint(lu.getUserId());
        }
        // The creator is always the current user, and updatedBy starts at 0.
        return build(id, 
                name, 
                ll.encodeShort(""), 
                target_id, 
                secHash,
                U.cint(lu.getUserId()), 
                0,
                optilock,
                reportType
                );
    }
    
    
    /**
     * Elimina dal contesto (LContext) i valori che servono per determinare lo stato
     * di una query salvata e, se richiesto, anche lo stato stesso
     * 
     * @param cont          Il contesto della sessione
     * @param cancellaSQ    Se vero elimina lo stato (SAVEDQ_) della query salvata
     */
    public static void deleteFromContext( LContext cont, boolean cancellaSQ ) {
        // SQUERY_ keys are always removed. SAVEDQ_ keys are removed only when cancellaSQ is true.
        cont.eliminaPrefisso("SQUERY_");
        if (cancellaSQ) {
            cont.eliminaPrefisso("SAVEDQ_");
        }
    }
    
    
    /**
     * Carica l'elenco delle query e le stampa su tabella
     * 
     * @param dec
     * @param con
     * @param lu
     * @return
     * @throws TechException 
     */
    public static String renderSavedQueriesTable( LDecoder dec , Connection con, LUser lu ) 
        throws TechException
    {
        // Recupera le query per l'utente e stampa la tabella
        List<SavedQuery> queries = QueriesPersister.loadLinksFor(lu, con);
        
        StringBuilder sb = new StringBuilder();
        // The report section is rendered before the realtime one. Queries whose type matches
        // neither code never appear.
        addReportType(sb, dec.k("fp_squery_report"), queries, TYPE_REPORT, lu);
        addReportType(sb, dec.k("fp_squery_rt"), queries, TYPE_REALTIME, lu);
        
        return sb.toString();
    }
    
    
    /**
     * Renderizza l'HTML delle query salvate del tipo
     * passato come parametro
     * 
     * @param sb
     * @param rptTitle
     * @param queries
     * @param reportTypeName
     * @param lu 
     */
    public static void addReportType( StringBuilder sb, 
            String rptTitle, List<SavedQuery> queries, String reportTypeName, LUser lu )
    {
        // Filters the shared list by type; the input list is left unchanged.
        List<SavedQuery> lst = new ArrayList<>();
        for (SavedQuery q : queries) {
            if (q.reportType.equalsIgnoreCase( reportTypeName )) {
                lst.add(q);
            }
        }
        // A type with no queries produces no title and no block.
        if (lst.size()==0) return;
        
        sb.append(
                "<div class=\"fptitle\">").append(rptTitle).append("</div>\n"+
                "<div>\n");
        for (SavedQuery q : lst) {
            q.renderHtml(sb, lu);
        }
        sb.append("</div>\n<br/>\n\n");
    }
    
    
    /**
     * Controlla se l'utente che ha fatto l'accesso abbia i permessi di modifica
     * di questa query salvata
     * 
     * @param lu 
     * @return 
     */
    public boolean userCanEditThis( LUser lu ) {
        // SQUERY_ADD is required before anything else. Owners can then edit their own queries.
        // Shared queries (targetId 0) also require SQUERY_FORALL.
        if (!lu.hasKey("SQUERY_ADD")) return false;
        int thisUserId = U.cint(lu.getUserId());
        if (targetId==thisUserId) return true;
        if (targetId==0 && lu.hasKey("SQUERY_FORALL")) return true;
        return false;
    }
    
    
    /**
     * Renderizza in HTML il linkQuery di questa query
     * 
     * @param sb        Riferimento al buffer di StringBuilder su cui appendere i risultati
     * @param lu
     */
    public void renderHtml( StringBuilder sb, LUser lu ) {
        RenderableQueryLink ql = new RenderableQueryLink();
        
        // Report id 42 becomes "42" and realtime becomes "r42". Any other type leaves ID empty,
        // and renderToBuffer then emits no query links for it.
        String ID = "";
        if (reportType.equalsIgnoreCase(TYPE_REPORT)) {
            ID = id+"";
        } else if (reportType.equalsIgnoreCase(TYPE_REALTIME)) {
            ID = "r"+id;
        }
        ql.name = name;
        ql.openUrl = "javascript:startTransaction('qm_query_load','"+ID+"')";
        ql.queryId = ID;
        
        if (userCanEditThis(lu)) {
            StringEncoder se = StringEncoder.asJavascriptParm();
            String sname = se.process(name);
            
            // The edit target always uses the plain id with an "e" prefix. Id 42 gives 'e42' even
            // for realtime queries.
            ql.editUrl = Str.str("javascript:startTransaction('qm_query_load','e", 
                    Integer.toString(id),"')");
            ql.deleteUrl = Str.str("javascript:modalDeleteLink(", Integer.toString(id), ", ", 
                    sname,")");
        } else {
            // Non-editors get only a details link, which opens the same 'e'+id target. Their edit
            // and delete links stay empty and are not rendered.
            ql.detailsUrl = Str.str("javascript:startTransaction('qm_query_load','e", 
                    Integer.toString(id),"')");
        }
        ql.renderToBuffer(sb);
    }
}
