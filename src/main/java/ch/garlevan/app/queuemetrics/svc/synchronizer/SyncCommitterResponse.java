/*
 * Commit reply made of the inherited status fields plus a result field fixed at "OK".
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;

class SyncCommitterResponse extends OutputReply implements Serializable{
    public String result = "OK";
}
