/*
 * Drives a PBX through its HTTP API by adding request parameters to a shared MirtaHttpClient and
 * then calling runQuery, and records agent and call events by sending queue-log requests through
 * the same client. setUp must run first: it stores the user, properties and connection and builds
 * the client that every other method uses. Queue membership and pause changes go out once per
 * queue, each followed by a matching log event. Pause and unpause first look up the queues the
 * agent is connected to, and hangup and transfer first look up the channel for the call id. Call
 * outcomes, feature codes and variables send only a log event and no PBX command.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.MirtaHttpClient;

import com.fasterxml.jackson.core.type.TypeReference;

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
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EnSwitch/MirtaPBX Console support
 */
public class MirtaConsole extends BasicPbxConsole {

    private static final Logger logger = LoggerFactory.getLogger(MirtaConsole.class);

    /**
     * Created in setUp; every request in this class goes through this one instance, so parameters
     * for a request are always added right before its runQuery call.
     */
    MirtaHttpClient mirtaClient;
    String baseUrl;
    String key;
    String tenant;

    @Override
    public String defaultPropertiesTree() {
        return "platform.mirtapbx";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature f) {

        // The MirtaPBX module is disabled when hotdesking is enabled
        if (isHotdeskingEnabled()) {
            logger.error("Mirtapbx module disabled when hotdesking enabled");
            return false;
        }

        switch (f) {
            case CALLOUTCOME:
            case ADDFEATURECODE:
            case REMOVEFEATURECODE:
            case PAUSE:
            case UNPAUSE:
            case SOFTHANGUP:
            case TRANSFER:
            case ADDMEMBER:
            case REMOVEMEMBER:
            case WRITE_INFO_VAR:
                return true;

            default:
                return false;
        }

    }

    @Override
    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {

        this.oU = oU;
        this.props = props;
        this.conn = conn;

        // Fetch settings
        baseUrl = getPropS(new PServer(""), "baseurl", "");
        key = getPropS(new PServer(""), "key", "");
        tenant = getPropS(new PServer(""), "tenant", "");

        mirtaClient = MirtaHttpClient.build(baseUrl, key, tenant);

    }

    @Override
    public void addMember(PExtension pExt, PServer s, PAgentCode agentCode, List<PQueue> list) throws UserException, TechException {
        // One PBX command and one ADDMEMBER log event are sent for each queue, so a list of three
        // queues makes six requests; an empty list sends nothing.
        for (PQueue q : list) {
            mirtaClient
                    .addParm("reqtype", "QUEUE")
                    .addParm("action", "add")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", agentCode.getId());
            mirtaClient.runQuery();

            // uniqueIdManager() supplies the unique id for the log line, because membership
            // changes are not tied to a call.
            writeQlogEvent(s, uniqueIdManager(), q, agentCode, "ADDMEMBER", "", "", "");
        }
    }

    @Override
    public void removeMember(PExtension pExt, PServer s, PAgentCode agentCode, List<PQueue> list) throws UserException, TechException {
        for (PQueue q : list) {
            mirtaClient
                    .addParm("reqtype", "QUEUE")
                    .addParm("action", "del")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", agentCode.getId());
            mirtaClient.runQuery();

            writeQlogEvent(s, uniqueIdManager(), q, agentCode, "REMOVEMEMBER", "", "", "");
        }
    }

    @Override
    public void pause(PExtension pExt, PServer s, PAgentCode agentCode, PPause pause) throws UserException, TechException {

        // Find the list of queues on which agent is currently logged on, then send a pause for each
        List<String> queues = new ArrayList<String>();
        try {
            // A parse failure of the queue lookup is turned into a TechException; if the agent is
            // connected to no queue, the loop below sends nothing and no error is raised.
            queues = findQueuesWhereAgentIsLoggedOn(agentCode.getId());
        } catch (JsonRenderException jex) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }

        for (String queue : queues) {
            mirtaClient
                    .addParm("reqtype", "AGENT")
                    .addParm("action", "pause")
                    .addParm("queue", queue)
                    .addParm("extension", agentCode.getId())
                    .addParm("pausereason", pause.getId());
            mirtaClient.runQuery();
            // A PAUSEALL event is logged for each queue separately, right after that queue's pause
            // command.
            writeQlogEvent(s, uniqueIdManager(), new PQueue(queue) , agentCode, "PAUSEALL", "", "", "");
        }
    }

    @Override
    public void unpause(PExtension pExt, PServer s, PAgentCode agentCode) throws UserException, TechException {

        // Find the list of queues on which agent is currently logged on, then send an unpause for each
        List<String> queues = new ArrayList<String>();
        try {
            queues = findQueuesWhereAgentIsLoggedOn(agentCode.getId());
        } catch (JsonRenderException jex) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }

        for (String queue : queues) {
            mirtaClient
                    .addParm("reqtype", "AGENT")
                    .addParm("action", "unpause")
                    .addParm("queue", queue)
                    .addParm("extension", agentCode.getId());
            mirtaClient.runQuery();
            writeQlogEvent(s, uniqueIdManager(), new PQueue(queue) , agentCode, "UNPAUSEALL", "", "", "");
        }
    }

    @Override
    public void callOutcome(PServer s, PUnqId callId, POutcome outcome) throws UserException, TechException {
        // Only a CALLSTATUS log line is written, with the outcome id as data1 and the current
        // agent as the agent, against the catch-all queue from queueNone().
        writeQlogEventWithNoQueue(s, callId, getCurrentAgentCode(), "CALLSTATUS", outcome.getId(), "", "");
    }

    @Override
    public void addFeatureCode(PServer s, PUnqId callId, PCallFtr feature) throws UserException, TechException {
        // Feature codes are logged as INFO events whose data1 is FTR on add and NOFTR on remove,
        // with the feature id and its queue-log-safe free text as data2 and data3.
        writeQlogEventWithNoQueue(s, callId, getCurrentAgentCode(), "INFO", "FTR", feature.getId(), feature.getQlogSafeFreeText());
    }

    @Override
    public void removeFeatureCode(PServer s, PUnqId callId, PCallFtr feature) throws UserException, TechException {
        writeQlogEventWithNoQueue(s, callId, getCurrentAgentCode(), "INFO", "NOFTR", feature.getId(), feature.getQlogSafeFreeText());
    }

    @Override
    public void writeInfoVar(PServer s, PUnqId callId, PQueue queue, PVarName var, PVarValue value) throws UserException, TechException {
        // Variables are logged against the given queue under the literal agent code "NONE".
        writeQlogEvent(s, callId, queue, new PAgentCode("NONE"), "INFO", "VAR", var.getQlogSafeValue(), value.getQlogSafeValue());
    }

    @Override
    public void transfer(PExtension ext, PServer server, PUnqId callId, PAgentCode agent, PExtension transferTo) throws UserException, TechException {
        doTransfer(server, callId, transferTo.getId());
    }

    @Override
    public void softHangup(PExtension ext, PServer s, PUnqId callId, PAgentCode agent) throws UserException, TechException {
        doSoftHangup(s, callId);
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode spyMode, PExtension pSup, PServer s, PAgentCode target, PExtension pExt,
            PExtension sEx, PUnqId callid, PQueue queue, String lang, PUnqId supId) throws UserException, TechException {
            //Nothing yet available
    }



    // Local helpers ------------------------------------------------ //
    private MirtaHttpClient buildClient(PServer server) {

        String baseUrl = getPropS(server, "http.baseurl", "");
        String key = getPropS(server, "http.key", "");
        String tenant = getPropS(server, "http.tenant", "");
        boolean verbose = getPropB(server, "verbose", false);

        if (baseUrl.isEmpty() || key.isEmpty()) {
            throw new IllegalArgumentException("MirtaPBX module: baseUrl or key are empty.");
        }

        MirtaHttpClient mirta = MirtaHttpClient.build(baseUrl, key, tenant);
        mirta.setVerbose(verbose);
        return mirta;
    }

    /**
     * If no channel matches the call id, an empty channel value is still sent in the HANGUP
     * request.
     */
    private void doSoftHangup(PServer server, PUnqId callId) throws TechException {
        String channel = findChannelFromCallId(callId.getId());
        mirtaClient
                .addParm("reqtype", "HANGUP")
                .addParm("channel", channel);
        mirtaClient.runQuery();
    }


    private void doTransfer(PServer server, PUnqId callId, String transferTo) throws TechException {
        String channel = findChannelFromCallId(callId.getId());

        mirtaClient
                .addParm("reqtype", "TRANSFER")
                .addParm("dest", transferTo)
                .addParm("channel", channel);
        mirtaClient.runQuery();
    }


    /**
     * Fetches all channels as a JSON array of string arrays and returns the first row whose
     * element at index 13 equals the call id, or an empty string when none matches.
     */
    private String findChannelFromCallId(String callId) throws TechException {

        String json = mirtaClient
            .addParm("reqtype", "CHANNELS")
            .addParm("format", "json")
            .runQuery();

        TypeReference<List<List<String>>> tm = new TypeReference<List<List<String>>>(){};
        List<List<String>> parsed = GarlevanJsonSerializer.fromJson(json, tm);

        for (List<String> row : parsed) {
            // Channel name is in first position, "Output: " is prepended.
            String channel = row.get(0).replace("Output: ", "");

            String id = row.get(13);
            if (id.equals(callId)) {
                return channel;
            }
        }
        return "";
    }


    /**
     * Makes one request for the queue list and then one agentsConnected request per queue, so ten
     * queues cost eleven requests. A queue is kept when one of its agentsConnected keys equals the
     * agent code exactly; a queue whose reply parses to null is skipped.
     */
    private List<String> findQueuesWhereAgentIsLoggedOn(
            String targetAgentCode
    ) throws JsonRenderException, TechException {

        String json = mirtaClient
            .addParm("reqtype", "INFO")
            .addParm("info", "queues")
            .addParm("format", "json")
            .runQuery();

        // Only the keys of the parsed map are used, as queue names; the values are ignored.
        Map<String,String> parsed = GarlevanJsonSerializer.fromJson(json, Map.class);

        List<String> ret = new ArrayList<String>();
        for (String queueName : parsed.keySet()) {
            json = mirtaClient
                .addParm("reqtype", "INFO")
                .addParm("info", "agentsConnected")
                .addParm("queue", queueName)
                .addParm("format", "json")
                .runQuery();
            Map<String,String> agentsConnected = GarlevanJsonSerializer.fromJson(json, Map.class);
            if (agentsConnected != null) {
                for (String key : agentsConnected.keySet()) {
                    if (key.equals(targetAgentCode)) {
                        ret.add(queueName);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Builds an agent channel from the configurable "agent" template, default "Agent/${num}",
     * using the number from PExtension.getChannelNumber.
     */
    private String makeAgent(PServer s, PAgentCode agentCode) {
        String tmpl = getPropS(s, "agent", "Agent/${num}");
        String num = PExtension.getChannelNumber(agentCode.getId());
        return mkChannel(tmpl, num);
    }

    private String mkChannel(String tmpl, String num) {
        // A blank number yields an empty channel instead of a template with nothing filled in.
        if (num.trim().isEmpty()) {
            return "";
        }
        return FA.replaceKnownVar(tmpl, "num", num);
    }

    private String writeQlogEvent(
            PServer s, PUnqId uniqId, PQueue queue, PAgentCode agent, String event, String
            data1, String data2, String data3) throws TechException {
        // Only the part after the last "/" is sent as extension: a channel of "Agent/101" gives
        // "101". An empty channel splits into one empty element, so the extension is then sent
        // empty.
        String agentChannel = makeAgent(s, agent);
        String[] split = agentChannel.split("/");
        String myAgentChannel = "";
        if (split.length > 0) {
            myAgentChannel = split[split.length - 1];
        }

        mirtaClient
                .addParm("reqtype", "QUEUE")
                .addParm("action", "log")
                .addParm("event", event)
                .addParm("extension", myAgentChannel)
                .addParm("id", queue.getQueueId())
                .addParm("uniqid", uniqId.getId())
                .addParm("data1", data1)
                .addParm("data2", data2)
                .addParm("data3", data3);

        // The raw response text is returned; the callers in this class ignore it.
        return mirtaClient.runQuery();
    }

    /**
     * Same request as writeQlogEvent, but the queue id comes from queueNone() instead of a
     * caller-supplied queue.
     */
    private String writeQlogEventWithNoQueue(PServer s, PUnqId uniqId, PAgentCode agent, String event, String data1, String data2, String data3) throws TechException {
        String agentChannel = makeAgent(s, agent);
        String[] split = agentChannel.split("/");
        String myAgentChannel = "";
        if (split.length > 0) {
            myAgentChannel = split[split.length - 1];
        }

        mirtaClient
                .addParm("reqtype", "QUEUE")
                .addParm("action", "log")
                .addParm("event", event)
                .addParm("extension", myAgentChannel)
                .addParm("id", queueNone().getQueueId())
                .addParm("uniqid", uniqId.getId())
                .addParm("data1", data1)
                .addParm("data2", data2)
                .addParm("data3", data3);

        return mirtaClient.runQuery();

    }



}
