/*
 * Carries one PBX entry of an SConfiguration. equals and hashCode use only pbx_id, so the same
 * server can be matched across two configurations, and isDifferentFrom then tells whether its
 * manager connection changed. Unknown JSON properties are ignored when an entry is read.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * One PBX server and its manager (AMI) connection. PBXs are matched by pbx_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPbx implements Serializable {

    private String pbx_id = "";
    private String ami_host = "";
    /**
     * The port is kept and compared as text, so "05038" and "5038" count as different.
     */
    private String ami_port = "";
    private String ami_user = "";
    private String ami_pass = "";

    public SPbx() {
    }

    /**
     * True when the manager connection differs; the id is the identity (see equals).
     */
    public boolean isDifferentFrom(SPbx other) {
        // All four connection fields must match for the result to be false; pbx_id is not compared
        // here.
        return !(ami_host.equals(other.ami_host)
                && ami_port.equals(other.ami_port)
                && ami_user.equals(other.ami_user)
                && ami_pass.equals(other.ami_pass));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SPbx)) {
            return false;
        }
        // The same id makes two entries equal even when their hosts differ.
        return pbx_id.equals(((SPbx) o).pbx_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pbx_id);
    }

    @Override
    public String toString() {
        // The AMI user and password are left out of this text.
        return "PBX " + pbx_id + " " + ami_host + ":" + ami_port;
    }

    public String getPbx_id() {
        return pbx_id;
    }

    public void setPbx_id(String pbx_id) {
        this.pbx_id = pbx_id;
    }

    public String getAmi_host() {
        return ami_host;
    }

    public void setAmi_host(String ami_host) {
        this.ami_host = ami_host;
    }

    public String getAmi_port() {
        return ami_port;
    }

    public void setAmi_port(String ami_port) {
        this.ami_port = ami_port;
    }

    public String getAmi_user() {
        return ami_user;
    }

    public void setAmi_user(String ami_user) {
        this.ami_user = ami_user;
    }

    public String getAmi_pass() {
        return ami_pass;
    }

    public void setAmi_pass(String ami_pass) {
        this.ami_pass = ami_pass;
    }
}
