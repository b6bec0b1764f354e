/*
 * Holds one agent as the synchronizer carries it through JSON from compare to commit. Identity and
 * change are kept apart: equals and hashCode look only at agent_id, so the same agent can be found
 * on both sides of a comparison. isDifferentFrom then checks whether the stored attributes of two
 * matched agents differ. Every field starts as an empty string, empty list or false, so an agent
 * read from JSON that lacks a field still holds a value there.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An agent, as a row of agenti_noti: agent_id is its nome_agente ("Agent/101") and its identity.
 * user_class, user_password and userToBeCreated describe the app user to create with it (the
 * comparator fills them in its _USR modes); they travel with the agent from compare to commit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgent implements Serializable {

    private String agent_id = "";
    private String agent_name = "";
    /**
     * Order counts, because List.equals is used in isDifferentFrom: ["a","b"] and ["b","a"] are
     * reported as different.
     */
    private List<String> agent_aliases = new ArrayList<String>();
    private String agent_extension = "";
    private String agent_sip_user = "";
    private String agent_sip_pass = "";
    private String agent_sip_realm = "";
    private String agent_sip_uri = "";
    private String external_reference = "";
    private String agent_im = "";
    private String agent_vnc = "";
    /**
     * The protections are not compared in isDifferentFrom and are not part of equals.
     */
    private boolean protectedFromDelete = false;
    private boolean protectedFromUpdate = false;

    private String user_class = "";
    private String user_password = "";
    private boolean userToBeCreated = false;

    public SAgent() {
    }

    /**
     * True when any of the attributes stored in agenti_noti differs. The protections and the
     * user fields are not attributes of the agent and are left out.
     */
    public boolean isDifferentFrom(SAgent other) {
        // agent_id is not compared here, since equals covers it; the ten fields are read from this
        // agent and from other alike, and they must all match for the result to be false.
        return !(agent_name.equals(other.agent_name)
                && agent_aliases.equals(other.agent_aliases)
                && agent_extension.equals(other.agent_extension)
                && agent_sip_user.equals(other.agent_sip_user)
                && agent_sip_pass.equals(other.agent_sip_pass)
                && agent_sip_realm.equals(other.agent_sip_realm)
                && agent_sip_uri.equals(other.agent_sip_uri)
                && external_reference.equals(other.external_reference)
                && agent_im.equals(other.agent_im)
                && agent_vnc.equals(other.agent_vnc));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof SAgent)) {
            return false;
        }
        // Only the id counts: two agents with id "Agent/101" are equal even if their names differ,
        // so a HashSet keeps just the first one.
        return agent_id.equals(((SAgent) o).agent_id);
    }

    @Override
    public int hashCode() {
        // This follows equals, so agents that are equal land in the same bucket.
        return Objects.hashCode(agent_id);
    }

    @Override
    public String toString() {
        // The SIP password and the user password are left out of this text.
        return "Agent " + agent_id + " '" + agent_name + "' ext: " + agent_extension + " aliases: " + String.join("|", agent_aliases);
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    /**
     * The field's own list is returned, so changes made through it change this agent.
     */
    public List<String> getAgent_aliases() {
        return agent_aliases;
    }

    /**
     * The list given is stored as it is, without a copy.
     */
    public void setAgent_aliases(List<String> agent_aliases) {
        this.agent_aliases = agent_aliases;
    }

    public String getAgent_extension() {
        return agent_extension;
    }

    public void setAgent_extension(String agent_extension) {
        this.agent_extension = agent_extension;
    }

    public String getAgent_sip_user() {
        return agent_sip_user;
    }

    public void setAgent_sip_user(String agent_sip_user) {
        this.agent_sip_user = agent_sip_user;
    }

    public String getAgent_sip_pass() {
        return agent_sip_pass;
    }

    public void setAgent_sip_pass(String agent_sip_pass) {
        this.agent_sip_pass = agent_sip_pass;
    }

    public String getAgent_sip_realm() {
        return agent_sip_realm;
    }

    public void setAgent_sip_realm(String agent_sip_realm) {
        this.agent_sip_realm = agent_sip_realm;
    }

    public String getAgent_sip_uri() {
        return agent_sip_uri;
    }

    public void setAgent_sip_uri(String agent_sip_uri) {
        this.agent_sip_uri = agent_sip_uri;
    }

    public String getExternal_reference() {
        return external_reference;
    }

    public void setExternal_reference(String external_reference) {
        this.external_reference = external_reference;
    }

    public String getAgent_im() {
        return agent_im;
    }

    public void setAgent_im(String agent_im) {
        this.agent_im = agent_im;
    }

    public String getAgent_vnc() {
        return agent_vnc;
    }

    public void setAgent_vnc(String agent_vnc) {
        this.agent_vnc = agent_vnc;
    }

    public boolean isProtectedFromDelete() {
        return protectedFromDelete;
    }

    public void setProtectedFromDelete(boolean protectedFromDelete) {
        this.protectedFromDelete = protectedFromDelete;
    }

    public boolean isProtectedFromUpdate() {
        return protectedFromUpdate;
    }

    public void setProtectedFromUpdate(boolean protectedFromUpdate) {
        this.protectedFromUpdate = protectedFromUpdate;
    }

    public String getUser_class() {
        return user_class;
    }

    public void setUser_class(String user_class) {
        this.user_class = user_class;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public boolean isUserToBeCreated() {
        return userToBeCreated;
    }

    /**
     * Like the other user fields, this flag is not read by isDifferentFrom, so an agent that
     * differs only here is not reported as different.
     */
    public void setUserToBeCreated(boolean userToBeCreated) {
        this.userToBeCreated = userToBeCreated;
    }
}
