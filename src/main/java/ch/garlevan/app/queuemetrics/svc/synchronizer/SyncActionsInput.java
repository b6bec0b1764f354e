package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;

import java.io.Serializable;

/**
 * Input of the commit service: the action set to apply, as the compare service returned it.
 */
public class SyncActionsInput implements Serializable {
    public SActionSet actionSet;
}
