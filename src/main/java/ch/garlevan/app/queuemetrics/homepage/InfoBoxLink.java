/*
 * Holds one home-page link: the text shown, whether it targets a URL or an application verb, and
 * two string parameters. The generators here pass a verb name as the first parameter and either an
 * empty string or a query string as the second.
 */
package ch.garlevan.app.queuemetrics.homepage;

import java.io.Serializable;

public class InfoBoxLink implements Serializable {
    String text;
    InfoBoxLinkType type;
    String parm1;
    String parm2;

    public InfoBoxLink(String text, InfoBoxLinkType type, String parm1, String parm2) {
        this.text = text;
        this.type = type;
        this.parm1 = parm1;
        this.parm2 = parm2;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public InfoBoxLinkType getType() {
        return type;
    }

    public void setType(InfoBoxLinkType type) {
        this.type = type;
    }

    public String getParm1() {
        return parm1;
    }

    public void setParm1(String parm1) {
        this.parm1 = parm1;
    }

    public String getParm2() {
        return parm2;
    }

    public void setParm2(String parm2) {
        this.parm2 = parm2;
    }

    /**
     * Shortcut for the QMVERB case, the same as calling the constructor with that type.
     */
    public static InfoBoxLink asQmVerb(String text, String parm1, String parm2) {
        return new InfoBoxLink(text, InfoBoxLinkType.QMVERB, parm1, parm2);
    }
}
