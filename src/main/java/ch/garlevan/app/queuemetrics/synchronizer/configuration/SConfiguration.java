package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole configuration as the synchronizer compares it: the PBX servers and the tenants, each
 * tenant holding its agents and queues. One side is what the PBX says, the other what the app has.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SConfiguration implements Serializable {

    private String version = "";
    private String requestor = "";
    private String requestor_version = "";
    private List<SPbx> pbx = new ArrayList<SPbx>();
    private List<STenant> tenants = new ArrayList<STenant>();

    public SConfiguration() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getRequestor_version() {
        return requestor_version;
    }

    public void setRequestor_version(String requestor_version) {
        this.requestor_version = requestor_version;
    }

    public List<SPbx> getPbx() {
        return pbx;
    }

    public void setPbx(List<SPbx> pbx) {
        this.pbx = pbx;
    }

    public List<STenant> getTenants() {
        return tenants;
    }

    public void setTenants(List<STenant> tenants) {
        this.tenants = tenants;
    }

    @Override
    public String toString() {
        return "SConfiguration " + requestor + " " + requestor_version + " - pbx: " + pbx.size() + " tenants: " + tenants.size();
    }
}
