package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.ArrayList;

/**
 *  Questo decoratore spara le icone di chiamata delle funzioni possibili
 *  sull'agente / destination.
 *  Base di estensione
 */
public class baseActionsDecor extends InternationalizedDecor {
    /**
     * Keeps only ASCII letters, digits and _-.@/()=?^, filtering the IM address put into the xmpp:
     * link.
     */
    static StringEncoder remover = StringEncoder.removeNotIncluded("1234567890_-.@/()=?^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    /**
     * Definisce una singola azione ad uso in questo decoratore
     */
    protected abstract class ActionInfo {
        /**
         * name and tooltip are translation keys resolved through oLDec at render time. icon is a
         * path appended after "..".
         */
        public ActionInfo(String jsFunction, String icon, String name, String tooltip) {
            this.jsFunction = jsFunction;
            this.icon = icon;
            this.name = name;
            this.tooltip = tooltip;
        }

        /**
         * Returning an empty string leaves the action out of the menu.
         */
        public abstract String renderAnchorTarget (LTable lt, int row, int col);

        protected String jsFunction ="";
        protected String icon = "";
        protected String name = "";
        protected String tooltip = "";
    }

    /**
     * Definisce una singola azione VNC ad uso in questo decoratore
     */
    protected class VNCActionInfo extends ActionInfo {
        public VNCActionInfo() {
            super("qm_vnc.do", "/img/icons_silk/monitor_go.png", "rt_vnc", "rt_vnc_tt");
        }

        /**
         * Opens qm_vnc.do in a window named _new, with the cell value URL-encoded as TPF_XPAR1.
         */
        public String renderAnchorTarget(LTable lt, int row, int col) {
            String stAgent = lt.getS(row, col);          // Estrae user

            StringBuffer target = new StringBuffer();
            target.append("href=\"").append(jsFunction).append("?").append("TPF_XPAR1")
                    .append("=").append(Str.urlencode(stAgent)).append("\"");
            target.append(" target=\"_new\"");
            return target.toString();
        }
    }
    
     protected class IMActionInfo extends ActionInfo {
        public IMActionInfo() {
		super("xmpp:", "/img/icons_silk/status_online.png", "rt_im", "rt_im_tt");
	}

        public String renderAnchorTarget(LTable lt, int row, int col) {
            // The address is resolved against ltAgents, so init must have set it.
            String stAddress = FA.decodificaIndirizzoIM(lt.getS(row, col), ltAgents);
            StringBuilder target = new StringBuilder();
            target.append("href=\"").append(jsFunction).append(baseActionsDecor.remover.process(stAddress)).append("\"");
            return target.toString();
        }
    }


    // Info
    protected LUser oU;
    protected LTable ltAgents;

    // Costruisco la tabella delle azioni permesse.
    // (Serve per creare il menu contestuale

    // 0 -> Azioni proprie dell'agente, razionabilmente 'safe'.
    // 1 -> Altre azioni. Solitamente cancellazione, etc, separate per estetica
    protected ArrayList<ArrayList<ActionInfo>> actions;
    /**
     * Section indexes into actions. decorate walks them in order and draws a separator before each
     * non-empty section after the first.
     */
    protected static final int ACTIONINFO_SECTION_0 = 0;
    protected static final int ACTIONINFO_SECTION_1 = 1;

    // Costanti ad uso nell'indice che descriverà se l'azione e la sua riga sono l'ultima di tipo
    protected static final int ACTIONINFO_SECTION_FIRST = 0;
    protected static final int ACTIONINFO_SECTION_LAST = 1;

    /**
     * Inizializza la tabella delle azioni
     */
    protected void init(LUser oU, LTable ltAgents) {
        this.oU = oU;
        this.ltAgents = ltAgents;

        // Prepara l'elenco delle azioni disponibili necessarie,
        // eventualmente eredito nell'oggetto DCD
        actions = new ArrayList<ArrayList<ActionInfo>>();
        // Creates exactly one empty list per section, so actions.get() works for every section
        // index.
        for (int iC = ACTIONINFO_SECTION_0; iC <= ACTIONINFO_SECTION_1; iC++) {
            actions.add(new ArrayList<ActionInfo>());
        }
    }

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String actionList = "&nbsp;";

        // Before init there are no actions, and a cell with a non-breaking space is returned.
        if (actions == null || actions.isEmpty())
            return "  <td class='stData' style='width: 16;'><div class='azioni'>"
                    + actionList + "</div></td>\n";

        StringBuilder sb = new StringBuilder();

        String title = oLDec.k("rt_open");

        sb.append("<div class=\"uk-inline\">");
        sb.append("<img src='../img/icons_silk/wand.png' class='silk' title=\"" + title + "\" >");
        sb.append("<div uk-dropdown>");
        sb.append("<!-- "+ "__DO_NOT_EXPORT__" +" -->");
        sb.append("<ul class=\"uk-list\">");

        for (int iC = ACTIONINFO_SECTION_0; iC <= ACTIONINFO_SECTION_1; iC++) {
            ArrayList<ActionInfo> alAction = actions.get(iC);

            if (iC != ACTIONINFO_SECTION_0) {
                if (!alAction.isEmpty()) {
                    sb.append("<li>");
                    sb.append("<a href=\"#\"><hr></a>");
                    sb.append("</li>\n");
                }
            }

            for (ActionInfo tpfAction : alAction){
                // Renderizza la singola azione, invocando la specifica defaultStyle ed eventuale target NB:
                // potrebbe ritornare un htmlCode "" se per qualche ragione l'azione non fosse permessa
                String contextualTarget = tpfAction.renderAnchorTarget(lt, row, col);
                // Skips the action entirely, so no bare list item is emitted.
                if (!contextualTarget.isEmpty()) {
                    sb.append("<li>")
                            .append("<a ")
                            .append(contextualTarget)
                            .append(">")
                            .append("<img src=\"..").append(tpfAction.icon).append("\" class='silk' ")
                            .append("title='").append(oLDec.k(tpfAction.tooltip)).append("'>")
                            .append(oLDec.k(tpfAction.name))
                            .append("</a>")
                            .append("</li>\n");
                }
            }
        }

        // The builder already holds the opening markup, so the list and both divs are always
        // closed and used, even when no action was rendered.
        if (sb.length() != 0) {
            sb.append("</ul>");
            sb.append("</div>");
            sb.append("</div>");
            actionList = sb.toString();
        }
        return
                "  <td class='stData' style='width: 16;'><div class='azioni'>"
                        + actionList
                        + "</div></td>\n";
    }

    /**
     * Rimuove la prima parte, fino a /
     * @param stValue
     * @return
     */
    protected String purgeSlash (String stValue) {
        // Keeps what follows the first slash, e.g. "SIP/201/x" gives "201/x". Without a slash the
        // value is unchanged, and a trailing slash gives "".
        int ix = stValue.indexOf("/");
        if (ix == -1){
            return stValue;
        } else {
            if (ix+1>stValue.length())
                return stValue;
            else
                return stValue.substring(ix+1);
        }
    }
}
