/*
 * Lists the two kinds of link target, each carrying a string identical to its constant name.
 */
package ch.garlevan.app.queuemetrics.homepage;

public enum InfoBoxLinkType {
    URL("URL"),
    QMVERB("QMVERB");
    private final String infoBoxLinkType;

    InfoBoxLinkType(String infoBoxLinkType) {
        this.infoBoxLinkType = infoBoxLinkType;
    }

    public String getInfoBoxType() {
        return infoBoxLinkType;
    }
}
