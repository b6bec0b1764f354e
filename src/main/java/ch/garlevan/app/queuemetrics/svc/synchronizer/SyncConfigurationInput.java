/*
 * Request body for the compare service: two configurations and an optional mode, where null
 * selects the configured default.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import java.io.Serializable;

public class SyncConfigurationInput implements Serializable {
    public SConfiguration oldCfg;
    public SConfiguration newCfg;
    public SyncComparator.Mode mode;

}
