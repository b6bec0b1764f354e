/*
 * Turns each agent and call action into a flat message object, serializes it to JSON and sends it
 * over HTTP to a single URL read from configuration. Every action method follows the same path:
 * build creates a message tagged with the feature name, server id, user login and per-server
 * token. The fluent add, msg and var calls then fill only the fields that action needs, and send
 * serializes the message and issues the request. Which actions may be used is decided separately
 * by isEnabledForThisDriver from a configured list. The nested static classes are plain holders
 * whose public fields make up the JSON payload.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON console. Sends commands as JSON to a configurable URL, with a configurable token.
 */
public class JsonConsole extends BasicPbxConsole {
    
    private static final Logger logger = LoggerFactory.getLogger(JsonConsole.class);
    /**
     * Holds the most recent message passed to send; it is set before the HTTP method is checked,
     * so it records the message even when no request goes out.
     */
    protected JsonConsoleMessage lastMessageSent = null;


    @Override
    public String defaultPropertiesTree() {
        // Prefix under which getPropS and getPropB look up every setting this console reads, such
        // as url, method, token, verbose and enabled.
        return "platform.jsonapi";
    }


    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature f) {

        // The enabled setting is a comma-separated list of feature names; entries are not trimmed,
        // so "PAUSE, UNPAUSE" matches PAUSE but not UNPAUSE. An empty setting splits to a single
        // empty entry, which matches no feature, so everything is disabled.
        String[] list = getPropS(null, "enabled", "").split(",");
        String needle = f.name();
        for (String l : list) {
            // The match ignores case, so "pause" in the setting enables the PAUSE feature.
            if (needle.equalsIgnoreCase(l)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token is read for the given server, so each server can have its own, while url, method
     * and verbose below are read with a null server and shared by all.
     */
    private JsonConsoleMessage build(Platform.PbxFeature feature, PServer server) {
        return JsonConsoleMessage.build(feature)
                .setup(
                        server,
                        getUserLogin(),
                        getPropS(server, "token", "")
                );
    }
    
    /**
     * Serializes the message with FA.toJson and sends it as the single form parameter "cmd", by
     * POST or GET depending on the method setting. The response is only logged in verbose mode and
     * is otherwise discarded, so the caller is never told how the remote side handled the command.
     */
    private void send(JsonConsoleMessage msg) throws TechException {

        lastMessageSent = msg;

        boolean verbose = getPropB(null, "verbose", false);
        String method = getPropS(null, "method", "POST");
        boolean usePost = method.equalsIgnoreCase("POST");
        boolean useGet = method.equalsIgnoreCase("GET");

        String destUrl = getPropS(null, "url", "");
        String destBody = FA.toJson(msg);

        // Verbose output goes to the error level, so it appears even when lower log levels are
        // off.
        if (verbose) logger.error("Sending command to : " + destUrl + " - Payload: " + destBody );
        
        String result = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", destBody);
        if (usePost) {
            result = U.httpPost(destUrl, params);
        } else if (useGet) {
            result = U.httpGet(destUrl, params);
        } else {
            logger.error("Unknown HTTP method: " + method + " - Skipping request");
        }
        if (verbose) logger.error(" -- Result: " + result);
       
    }

    @Override
    public void login(PExtension ext, PServer server, PAgentCode agent) throws UserException, TechException {        
        // Login carries only the agent; the extension argument is not put into the message.
        JsonConsoleMessage msg = build(Platform.PbxFeature.AGENTLOGIN, server)
                                .add(agent);
        send(msg);
    }

    @Override
    public void logout(PServer server, PAgentCode agent) throws UserException, TechException {
        JsonConsoleMessage msg = build(Platform.PbxFeature.AGENTLOGOUT, server)
                                .add(agent);
        send(msg);
    }

    @Override
    public void addMember(PExtension ext, PServer server, PAgentCode agent, List<PQueue> queue) throws UserException, TechException {
        // The full queue list is copied into the message; see add(List) for how each queue's
        // penalty is turned into text.
        JsonConsoleMessage msg = build(Platform.PbxFeature.ADDMEMBER, server)
                                .add(agent).add(ext).add(queue);
        send(msg);
    }

    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode agent, List<PQueue> queue) throws UserException, TechException {
        JsonConsoleMessage msg = build(Platform.PbxFeature.REMOVEMEMBER, server)
                                .add(agent).add(ext).add(queue);
        send(msg);
    }

    @Override
    public void pause(PExtension ext, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException {
        // The pause code id travels in the generic message field.
        JsonConsoleMessage msg = build(Platform.PbxFeature.PAUSE, server)
                                .add(agent).add(ext).msg(pause.getId());
        send(msg);
    }

    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode agent) throws UserException, TechException {
        JsonConsoleMessage msg = build(Platform.PbxFeature.UNPAUSE, server)
                                .add(agent).add(ext);
        send(msg);
    }

    @Override
    public void callOutcome(PServer server, PUnqId call, POutcome outcome) throws UserException, TechException {
        JsonConsoleMessage msg = build(Platform.PbxFeature.CALLOUTCOME, server)
                .add(call).msg(outcome.getId());
        send(msg);
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId call, PCallFtr feature) throws UserException, TechException {
        // Adding a feature code sends toCodeAndMessage, whereas removing one sends only getId.
        JsonConsoleMessage msg = build(Platform.PbxFeature.ADDFEATURECODE, server)
                .add(call).msg(feature.toCodeAndMessage());
        send(msg);       
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId call, PCallFtr feature) throws UserException, TechException {
        JsonConsoleMessage msg = build(Platform.PbxFeature.REMOVEFEATURECODE, server)
                .add(call).msg(feature.getId());
        send(msg);       
    }

    @Override
    public void customDial(PExtension ext, PServer server, PQueue queue, PExtension location) throws UserException, TechException {
        // The dialing extension goes into extension and the location into targetExtension.
        JsonConsoleMessage msg = build(Platform.PbxFeature.CUSTOMDIAL, server)
                .add(ext, location).add(queue);
        send(msg);
    }

    @Override
    public void sendText(PExtension ext, PServer server, PExtension to, String msg) throws UserException, TechException {
        JsonConsoleMessage json = build(Platform.PbxFeature.SENDTEXT, server)
                .add(ext, to).msg(msg);
        send(json);
    }

    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId callId, PAgentCode agentCode) throws UserException, TechException {

        JsonConsoleMessage json = build(Platform.PbxFeature.SOFTHANGUP, server)
                .add(ext)
                .add(callId)
                .add(agentCode);
        send(json);

    }

    @Override
    public void transfer(PExtension sourceExt, PServer server, PUnqId callId, PAgentCode agentCode, PExtension transferTo) throws UserException, TechException {
        JsonConsoleMessage json = build(Platform.PbxFeature.TRANSFER, server)
                .add(sourceExt, transferTo)
                .add(callId)
                .add(agentCode);
        send(json);

    }

    @Override
    public void inboundMonitor(
            PBXConsole.SpyMode mode, PExtension supervisor, PServer server, PAgentCode target, PExtension supervisorIntercom, PExtension agentIntercom,
            PUnqId customerCallId, PQueue queue, String langCode, PUnqId supervisorCallId
    ) throws UserException, TechException {

        // Only the supervisor extension and intercom, the supervisor call id, the target agent,
        // the queue and the spy mode name go into the message; the agent intercom, customer call
        // id and language code are not sent.
        JsonConsoleMessage json = build(Platform.PbxFeature.SPY_INBOUND, server)
                .add(supervisor, supervisorIntercom)
                .add(supervisorCallId)
                .add(target)
                .add(queue)
                .msg(mode.name());
        send(json);

    }


    @Override
    public void outboundMonitor(
            PBXConsole.SpyMode mode, PExtension supervisor, PServer server, PAgentCode target, PExtension supervisorIntercom, PExtension agentIntercom,
            PUnqId customerCallId, PQueue queue, String langCode, PUnqId supervisorCallId
    ) throws UserException, TechException {

        JsonConsoleMessage json = build(Platform.PbxFeature.SPY_OUTBOUND, server)
                .add(supervisor, supervisorIntercom)
                .add(supervisorCallId)
                .add(target)
                .add(queue)
                .msg(mode.name());
        send(json);

    }

    @Override
    public void writeInfoVar(PServer server, PUnqId callId, PQueue queue, PVarName name, PVarValue value) throws UserException, TechException {        
        // var stores the variable name in targetExtension and its value in message, so these two
        // fields mean something different for this action.
        JsonConsoleMessage json = build(Platform.PbxFeature.WRITE_INFO_VAR, server)
                .add(callId)
                .add(queue)
                .var(name.getQlogSafeValue(), value.getQlogSafeValue());
        send(json);
    }
    
    
    /**
     * Serialized as the request body; fields left null are those the current action did not set.
     * Each add or msg call overwrites its field, so for fields set by more than one call the last
     * call wins.
     */
    public static class JsonConsoleMessage {
        public String requestor = "";
        public String token = "";
        public String action = "";
        public String login = "";
        public String serverId = "";
        public JsonConsoleMessage_Agent agent = null;
        public String extension = null;
        public String targetExtension = null;
        public List<JsonConsoleMessage_Queue> queues = null;
        public String callId = null;
        public String message = null;
        
        /**
         * Sets the action to the feature's enum name, which is also what isEnabledForThisDriver
         * compares against, and fills requestor with a fixed identifying string.
         */
        public static JsonConsoleMessage build(Platform.PbxFeature feature) {
            JsonConsoleMessage msg = new JsonConsoleMessage();
            msg.action = feature.name();
            msg.requestor = "QueueMetrics reporting 24.05.6";
            return msg;
        }

        public JsonConsoleMessage setup(PServer s, String login, String token) {
            this.serverId = s.getServerId();
            this.login = login;
            this.token = token;
            return this;
        }

        /**
         * The single-extension and two-extension add overloads both write extension, so a later
         * call replaces an earlier one.
         */
        public JsonConsoleMessage add(PExtension ext) {
            this.extension = ext.getId();
            return this;
        }

        public JsonConsoleMessage add(PExtension ext, PExtension target) {
            this.extension = ext.getId();
            this.targetExtension = target.getId();
            return this;
        }

        public JsonConsoleMessage add(PUnqId unqId) {
            this.callId = unqId.getId();
            return this;
        }

        public JsonConsoleMessage add(PAgentCode agent) {
            JsonConsoleMessage_Agent a = new JsonConsoleMessage_Agent();
            a.agentId = agent.getId();
            this.agent = a;
            return this;
        }

        /**
         * Wraps the single queue in a one-element list so the output has the same shape as for
         * multi-queue actions.
         */
        public JsonConsoleMessage add(PQueue queue) {
            List<PQueue> l = new ArrayList<PQueue>();
            l.add(queue);
            return this.add(l);
        }

        /**
         * Replaces any previously set queues rather than appending. The penalty is turned into
         * text by string concatenation, so a penalty of 2 becomes "2". An empty input list gives
         * an empty, non-null queues list.
         */
        public JsonConsoleMessage add(List<PQueue> queue) {
            List<JsonConsoleMessage_Queue> queues = new ArrayList<JsonConsoleMessage_Queue>();
            for (PQueue q : queue) {
                JsonConsoleMessage_Queue x = new JsonConsoleMessage_Queue();
                x.queueId = q.getQueueId();
                x.penalty = "" + q.getPenalty();
                queues.add(x);
            }
            this.queues = queues;
            return this;
        }

        public JsonConsoleMessage msg(String msg) {
            this.message = msg;
            return this;
        }

        /**
         * Reuses targetExtension and message instead of dedicated fields, so calling var after
         * add(ext, target) or msg overwrites those values.
         */
        public JsonConsoleMessage var(String name, String value) {
            this.targetExtension = name;
            this.message = value;
            return this;
        }

    }

    /**
     * One element of the queues list; externalReference is never set by the message builder.
     */
    public static class JsonConsoleMessage_Queue {
        public String queueId = "";
        public String penalty = "";
        public String externalReference = null;
    }
       
 
    /**
     * Agent block of the message; only agentId is filled by add(PAgentCode), externalReference
     * stays null.
     */
    public static class JsonConsoleMessage_Agent {
        public String agentId = "";
        public String externalReference = null;
    }
}
