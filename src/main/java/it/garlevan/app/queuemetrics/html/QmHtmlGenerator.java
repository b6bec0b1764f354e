/*
 * Builds HTML form controls, links, images and a grid layout as strings, filling input values from
 * an LContext and combo entries from an LDecoder selector or an LTable. Public helpers pass their
 * arguments to a few shared drawing methods (drawTextbox, drawCombo, drawButton, drawImage,
 * drawActiveLabel), which emit the markup. Values read from the context are HTML-encoded before
 * they go into VALUE attributes or element content. Disabled text inputs and combos add a hidden
 * field with the same name, so the value is still posted. Clickable elements call a page-side
 * startTransaction(trans, data) JavaScript function.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.util.ArrayList;

/**
 * Facility to generate HTML pages on the fly, using a context and a decoder for
 * displaying labels and data.
 */
public class QmHtmlGenerator extends HtmlGenerator {

    /**
     * Kept here as well as passed to the superclass; every method that reads a current value or
     * selector list uses these two fields.
     */
    LContext context = null;
    LDecoder decoder = null;

    public QmHtmlGenerator(LContext ctx, LDecoder dec) {
        super(ctx, dec);
        context = ctx;
        decoder = dec;
    }

    /**
     * Reads the current value stored in the context under name and encodes it. The type argument
     * goes straight into the TYPE attribute, so the callers below differ only in that string.
     */
    private String drawTextbox(String type, String name, boolean enabled, String style, int maxlen) {
        String ret = "";
        String encoded = XssFilter.encodeToHtml(context.getS(name));
        String dis = enabled ? "" : " disabled='' ";
        // An empty style emits no STYLE attribute at all, and the same rule applies in the other
        // drawing methods.
        String sstyle = (style.length() > 0) ? (" STYLE=\"" + style + "\" ") : "";

        ret += "<INPUT CLASS='qm-input Input'\n" + "   TYPE='" + type + "'\n" + "   NAME=\"" + name + "\"\n"
                + "     ID=\"" + name + "\"\n" + "   VALUE=\"" + encoded + "\"\n" + "   MAXLENGTH='" + maxlen + "'\n";
        ret += "   " + sstyle + dis + ">\n";
        // Disabled inputs are not submitted, so the value is carried by a hidden field
        if (!enabled)
            ret += simpleHidden(name, encoded);
        return ret;
    }

    /** Adds a textbox allowing user to edit date. */
    public String datepicker(String name, boolean enabled, String style, int maxlen) {
        // Passes "date" as the input type; otherwise it is identical to textBox.
        return drawTextbox("date", name, enabled, style, maxlen);
    }

    @Override
    public String textBox(String name, boolean enabled, String style, int maxlen) {
        return drawTextbox("textbox", name, enabled, style, maxlen);
    }

    public String password(String name, boolean enabled, String style, int maxlen) {
        return drawTextbox("password", name, enabled, style, maxlen);
    }

    public String simpleHidden(String name, String value) {
        String ret = "";
        ret += "<INPUT TYPE='hidden'\n" + "  NAME=\"" + name + "\"\n" + "    ID=\"" + name + "\"\n" + "  VALUE=\"" + value
                + "\">\n";
        return ret;
    }

    /** Generates a combo box, get the values from the selector */
    @Override
    public String combo(String name, boolean enabled, String style, String selector, String defaultValue) {
        // The two lists are parallel: the key at index i is the OPTION value and the entry at the
        // same index is its visible text.
        ArrayList keys = decoder.keysAsArrayList(selector);
        ArrayList values = decoder.valuesAsArrayList(selector);

        return drawCombo(name, enabled, style, keys, values, defaultValue);
    }

    /** Generates a combo box, get key/values from an LTable */
    @Override
    public String combo(String name, boolean enabled, String style, LTable data, int keycol, int valuecol,
            String defaultValue) {
        ArrayList keys = new ArrayList();
        ArrayList values = new ArrayList();

        // Collects one key and one label per table row, in row order, so the options appear in the
        // table's order.
        for (int i = 0; i < data.numRows(); i++) {
            keys.add(data.getS(i, keycol));
            values.add(data.getS(i, valuecol));
        }

        return drawCombo(name, enabled, style, keys, values, defaultValue);
    }

    /**
     * keys and values must have the same length, because each key is paired with values.get(a) and
     * a shorter values list would throw. The context value for name picks the selected option.
     */
    public String drawCombo(String name, boolean enabled, String style, ArrayList keys, ArrayList values,
            String defaultValue) {
        StringBuffer sb = new StringBuffer();

        String selected = context.getS(name);
        String dis = enabled ? "" : " disabled='' ";
        String sstyle = (style.length() > 0) ? (" STYLE=\"" + style + "\" ") : "";

        // A blank or whitespace-only context value falls back to defaultValue. For example, a
        // context value of "" with default "IT" preselects the option whose key is "it" or "IT".
        if (selected.trim().length() == 0)
            selected = defaultValue;

        // -- First line
        sb.append("<SELECT CLASS='Input'\n").append(" NAME=\"").append(name).append("\"\n").append("    ID=\"")
                .append(name).append("\"\n").append(dis).append(sstyle).append(">\n");

        for (int a = 0; a < keys.size(); a++) {
            String k = (String) keys.get(a);
            String v = (String) values.get(a);
            String sel = "";
            // Keys are compared without regard to case, so every key equal to the selection is
            // marked SELECTED.
            if (selected.equalsIgnoreCase(k)) {
                sel = " SELECTED ";
            }
            sb.append("  <OPTION VALUE=\"").append(XssFilter.encodeToHtml(k)).append("\" ").append(sel).append(">")
                    .append(XssFilter.encodeToHtml(v)).append("</OPTION>\n");
        }
        sb.append("</SELECT>\n\n");

        // A disabled SELECT is not submitted with the form, so the encoded selection is posted
        // through a hidden field with the same name and ID.
        if (!enabled)
            sb.append(simpleHidden(name, XssFilter.encodeToHtml(selected)));

        return sb.toString();
    }

    @Override
    public String button(String label, boolean enabled, String style, String trans, String data) {
        // Produces an onClick of the form startTransaction('trans', 'data'); and wraps each
        // argument in single quotes.
        return drawButton("actButton", label, enabled, style, "startTransaction('" + trans + "', '" + data + "');");
    }

    public String buttonScript(String label, boolean enabled, String style, String script) {
        return drawButton("actButton", label, enabled, style, script);
    }

    /**
     * clasz becomes the CSS class, and script is placed verbatim into the onClick attribute.
     */
    public String drawButton(String clasz, String label, boolean enabled, String style, String script) {
        String ret = "";
        String dis = enabled ? "" : " disabled='' ";
        String sstyle = (style.length() > 0) ? (" STYLE=\"" + style + "\" ") : "";

        ret += "<INPUT TYPE='button'\n" + "    CLASS='" + clasz + "'\n" + "    VALUE=\"" + label + "\"\n"
                + "    onClick=\"" + script + "\"\n" + "    " + dis + " " + sstyle + ">\n";
        ret += "\n";
        return ret;
    }

    /**
     * Prints a function link, where label is a text label
     */
    public String activeLabel(String label, boolean enabled, String trans, String data) {
        return drawActiveLabel("<SPAN CLASS='activeLabel'>" + label + "</SPAN>", enabled, trans, data);
    }

    /**
     * <A> tag, allowing javascript execution
     */
    public String drawActiveLabel(String htmlLabel, boolean enabled, String trans, String data) {
        String ret = "";

        // When disabled, only the label markup is returned, without a link, so it is not
        // clickable.
        if (enabled) {
            ret += "\n<a href=\"javascript:startTransaction('" + trans + "', '" + data + "');\">";
            ret += htmlLabel;
            ret += "</a>\n\n";
        } else {
            ret += htmlLabel;
        }

        return ret;
    }

    /**
     * <A> tag pointing to the given link
     */
    public String drawActiveLabelLink(String htmlLabel, boolean enabled, String link) {
        String ret = "";

        if (enabled) {
            ret += "\n<a href=\"" + link + "\">";
            ret += htmlLabel;
            ret += "</a>\n\n";
        } else {
            ret += htmlLabel;
        }

        return ret;
    }

    public String drawActiveSpan(String htmlLabel, boolean enabled, String clasz, String trans, String data) {
        // An empty label yields no markup. When disabled, the A element keeps its class but has no
        // href, so its styling stays the same while it does nothing.
        if (htmlLabel.length() == 0)
            return "";
        String ret = "";

        if (enabled) {
            ret += "\n<A class='" + clasz + "' href=\"javascript:startTransaction('" + trans + "', '" + data + "');\">";
            ret += htmlLabel;
            ret += "</A>\n\n";
        } else {
            ret += "\n<A class='" + clasz + "' >";
            ret += htmlLabel;
            ret += "</A>\n\n";
        }

        return ret;
    }

    /**
     * Inserts a hidden value
     */
    @Override
    public String hidden(String name) {
        // Emits the context's current value for name, encoded, as a hidden input.
        return simpleHidden(name, XssFilter.encodeToHtml(context.getS(name)));
    }

    public String layoutManager(ArrayList cells, String pad, int wrap) {

        StringBuffer sb = new StringBuffer();

        int r = 0;
        int maxCells = cells.size();
        // Rounds the row count up and needs wrap greater than zero. For example, 5 cells with wrap
        // 2 give 5/2 = 2, plus one for the remainder, so 3 rows.
        int maxRows = maxCells / wrap;
        if ((maxCells % wrap) > 0)
            maxRows++;

        // Table start
        sb.append("\n<table border=0>\n");
        // -- Each line
        int actCell = 0;
        for (r = 0; r < maxRows; r++) {
            sb.append("<tr>\n");
            // For each cell
            for (int a = 0; a < wrap; a++) {
                sb.append(" <td style=\"").append(pad).append("\">\n");
                // Fills the unused slots of the last row with a non-breaking space. In the 5-cell
                // example, the third row holds cell 5 and one padding cell.
                if (actCell >= maxCells) {
                    sb.append("&nbsp;");
                } else {
                    sb.append((String) cells.get(actCell++));
                }
                sb.append(" </td>\n");
            }
            sb.append("</tr>\n");
        }
        // -- Table end

        sb.append("</table>\n\n");

        return sb.toString();
    }

    public String drawImage(String src, String alt, boolean enabled, String clasz, String style, String url) {
        // An empty src yields no markup, including no link.
        if (src.length() == 0)
            return "";
        String ret = "";
        String dis = enabled ? "" : " disabled='' ";
        String sstyle = (style.length() > 0) ? (" STYLE=\"" + style + "\" ") : "";

        ret += "<IMG CLASS='" + clasz + "' \n" + "     SRC=\"" + src + "\" \n" + "     ALT=\"" + alt + "\" TITLE=\""
                + alt + "\" \n" + "     BORDER='0' \n" + "    " + dis + " " + sstyle + ">";

        // A non-empty url wraps the whole IMG in an anchor, and imgButton and imgButtonJS use this
        // to make the image clickable.
        if (url.length() > 0)
            ret = "<A HREF=\"" + url + "\">" + ret + "</a>";

        ret += "\n\n";

        return ret;
    }

    @Override
    public String img(String src, String alt, String clasz, String style) {
        return drawImage(src, alt, true, clasz, style, "");
    }

    @Override
    public String imgButton(String src, String alt, boolean enabled, String style, String trans, String data) {
        return drawImage(src, alt, enabled, "imgButton", style,
                "javascript:startTransaction('" + trans + "', '" + data + "');");
    }

    public String imgButtonJS(String src, String alt, boolean enabled, String style, String script) {
        return drawImage(src, alt, enabled, "imgButton", style, "javascript:" + script);
    }

    public String imgButtonRollOver(String name, String src1, String src2, String clasz, boolean enabled, String style,
            String trans, String data) {
        String ret = "";

        ret += "<IMG src=\"" + src1 + "\" border=0 name='" + name + "'>";

        // Only an enabled button gets the anchor with the mouse-over image swap to src2 and the
        // transaction link. A disabled one is the bare src1 image.
        if (enabled) {
            ret = "\n<A onMouseOver=\"MM_swapImage('" + name + "','','" + src2 + "',1)\" \n"
                    + "    onMouseOut=\"MM_swapImgRestore()\"\n"
                    + "    href=\"javascript:startTransaction('" + trans + "', '" + data + "');\">\n" + ret
                    + "\n</A>\n\n";
        }

        return ret;
    }

    public String textArea(String name, boolean enabled, String style, int hline) {
        // Uses READONLY rather than disabled, so a read-only textarea is still submitted and needs
        // no hidden field.
        String readOnly = enabled ? "" : " READONLY ";
        String encoded = XssFilter.encodeToHtml(context.getS(name));
        return "\n<TEXTAREA\n" + " CLASS='Input'\n" + " name='" + name + "'   ID=\"" + name + "\"\n" + " style=\""
                + style + "\" " + readOnly + "\n" + "  >" + encoded + "</TEXTAREA>\n\n";
    }

    public String checkBox(String name, String style) {

        String val = "";
        String checked = "";
        // Any defined context value for name makes the box start checked, with the hidden field
        // set to "1".
        if (context.defined(name)) {
            val = "1"; // Or anything else which is defined
            checked = " CHECKED ";
        }

        // The visible checkbox is named checkbox_<name> and its onclick copies '1' or '' into the
        // hidden input that carries the real name. As a result, the hidden input is the one whose
        // value the form posts under name.
        return "<INPUT TYPE='CHECKBOX' \n" + "       CLASS='Input'\n" + "        NAME='checkbox_" + name + "' \n"
                + "         ID='checkbox_" + name + "' \n" + "      style=\"" + style + "\" " + checked
                + "    onclick=\"javaScript:document.getElementById('" + name + "').value=(this.checked ? '1':'')\" \n"
                + ">\n" + " <INPUT TYPE='hidden' \n" + "       NAME='" + name + "' \n" + "         ID='" + name + "' \n"
                + "      VALUE='" + val + "'> \n" + "\n";

    }

}
