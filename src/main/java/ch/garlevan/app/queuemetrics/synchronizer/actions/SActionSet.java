package ch.garlevan.app.queuemetrics.synchronizer.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions that turn one configuration into another, in three lists: what to create, what to
 * delete and what to update. The compare service returns it; the commit service takes it back,
 * maybe with some actions disabled.
 */
public class SActionSet implements Serializable {

    private List<SAction> createInstructions = new ArrayList<SAction>();
    private List<SAction> deleteInstructions = new ArrayList<SAction>();
    private List<SAction> updateInstructions = new ArrayList<SAction>();

    public SActionSet() {
    }

    public List<SAction> getCreateInstructions() {
        return createInstructions;
    }

    public void setCreateInstructions(List<SAction> createInstructions) {
        this.createInstructions = createInstructions;
    }

    public List<SAction> getDeleteInstructions() {
        return deleteInstructions;
    }

    public void setDeleteInstructions(List<SAction> deleteInstructions) {
        this.deleteInstructions = deleteInstructions;
    }

    public List<SAction> getUpdateInstructions() {
        return updateInstructions;
    }

    public void setUpdateInstructions(List<SAction> updateInstructions) {
        this.updateInstructions = updateInstructions;
    }
}
