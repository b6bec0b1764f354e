package ch.garlevan.app.queuemetrics.synchronizer.actions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * The JSON "type" property picks the subclass by the names below. A new subclass needs an entry
 * here, or it cannot be read back.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = SAgentAction.class, name = "agentAction"),
        @JsonSubTypes.Type(value = SQueueAction.class, name = "queueAction"),
        @JsonSubTypes.Type(value = SAgentOnQueueAction.class, name = "agentOnQueueAction"),
        @JsonSubTypes.Type(value = SPbxAction.class, name = "pbxAction"),
        @JsonSubTypes.Type(value = STenantAction.class, name = "tenantAction"),
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract  class SAction {

    public static enum Mode {
        CREATE,
        DELETE,
        UPDATE,
    };

    int uniqueId = 0;
    int groupId = 0;
    boolean consistent = false;

    // Immutable empty list by default. Replace it with setChildren(), because adding to
    // getChildren() throws UnsupportedOperationException.
    protected List<SAction> children = Collections.emptyList();
    protected boolean enabled = true;
    protected Mode mode = Mode.CREATE;

    // Excluded from Java serialization. syncDb takes its connection as a parameter and does not
    // store it here.
    protected transient Connection conn = null;

    @JsonIgnore
    protected LProperties props = new LProperties();


    // ----------------------------------------------------------------------
    // METHODS
    // ----------------------------------------------------------------------

    /**
     * Returns a descriptor for this object, if applicable.
     * The descriptor is an optional, short string identifying the object.
     * Default impl: return empty string.
     */
    public String getDescriptor() {
        return "";
    }

    /**
     * Returns the description string
     */
    public String getDescription(LDecoder dec) {
        // To be redefined
        // Called when the action only has to display human readable output
        return toString();
    }

    /**
     * If the object has children, the children will be returned by this
     * method. If no children are present this method will return a list with
     * zero elements.
     */
    public List<SAction> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return (children.size() > 0);
    }

    public void setChildren(List<SAction> children) {
        this.children = children;
    }


    /**
     * Carries out the action to the Database
     * The default implementation looks at the mode
     * of this element and dispatches to the matching method
     */
    public void syncDb(Connection conn,
                       LContext lc,
                       LUser user,
                       LDecoder dec,
                       LProperties props,
                       ServletContext sctxt) {

        // Props are stored before the enabled check, so disabled actions still receive them.
        this.props = props;

        if (!enabled) {
            return;
        }

        // Only this action's own method is called. Children are not synced by syncDb.
        if (mode == Mode.CREATE) {
            createDb(conn, lc, user, dec, sctxt);
        } else if (mode == Mode.UPDATE) {
            updateDb(conn, lc, user, dec, sctxt);
        } else if (mode == Mode.DELETE) {
            deleteDb(conn, lc, user, dec, sctxt);
        }

    }

    public void updateDb(Connection conn,
                         LContext lc,
                         LUser user,
                         LDecoder dec,
                         ServletContext sctxt) {
        // To be redefined
    }

    public void createDb(Connection conn,
                         LContext lc,
                         LUser user,
                         LDecoder dec,
                         ServletContext sctxt) {
        // To be redefined
    }

    public void deleteDb(Connection conn,
                         LContext lc,
                         LUser user,
                         LDecoder dec,
                         ServletContext sctxt) {
        // To be redefined
    }

    /**
     * Release any resources that must be released
     * Default implementation: do nothing
     */
    public void cleanUp(LContext lc) {
        // To be redefined
    }

    // ----------------------------------------------------------------------
    // SETTERS AND GETTERS
    // ----------------------------------------------------------------------

    /**
     * Enable or disable this action, and all its children.
     * The default state is enabled (true)
     */
    public void setEnabled(boolean e) {
        // Children are disabled or enabled first, then this action, so the whole subtree ends in
        // the same state.
        for (SAction a: children) {
            a.setEnabled(e);
        }
        enabled = e;
    }

    /**
     * Set a unique id for this action.
     * This has no meaning per se, but can be used to uniquely identify this action
     * within a set.
     */
    public void setUniqueId(int ui) {
        uniqueId = ui;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * Set the mode for this action
     */
    public void setMode(Mode md) {
        this.mode = md;
    }

    /**
     * Setup an SQL connection
     */
    public void setupDbConnection(Connection c) {
        conn = c;
    }

    // One line per direct child, using toString. Grandchildren are not printed.
    protected String childPrint() {
        StringBuilder sb = new StringBuilder();
        for (SAction sa: children) {
            sb.append("\n" + sa.toString());
        }
        return sb.toString();
    }

    // Each line starts with a newline and four dashes per level. For example, level 2 gives
    // "--------" before the action text, and children are printed at level+1.
    protected String treePrint(int level) {

        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (int x=0; x < level; x++) sb.append("----");
        sb.append(this.toString());
        for (SAction sa: children) {
            sb.append(sa.treePrint(level+1));
        }

        return sb.toString();
    }

    public boolean isConsistent() {
        return consistent;
    }

    public void setConsistent(boolean consistent) {
        this.consistent = consistent;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    public void setProps(LProperties props) {
        this.props = props;
    }

    public LProperties getProps() {
        return props;
    }
}
