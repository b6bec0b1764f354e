/*
 * Prepares the agent page for the current session: it reads the context, decoder and user from the
 * session and sets the destination to NOAUTH or AUTH depending on whether a user is logged in. For
 * a logged-in user it fills one QAPSystemSettings object from the user record, the user's row in
 * agenti_noti, many configuration keys, the PBX and dialer feature checks and the softphone audio
 * settings. That object and the full translation dictionary are then stored as JSON in the context
 * under QAP_cfg and QAP_LanguageLabels, which is how the data reaches the client. The helpers
 * write into the same settings object and must finish before it is serialized.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.general.TpfUtils;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpfLoadPageQAP implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageQAP.class);

  /**
   * Overwritten at the start of each doRun, so an instance holds the request of its latest call.
   */
  HttpServletRequest request;

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {

    this.request = request;

    HttpSession session = request.getSession();
    // The three session objects are read by fixed attribute names, and every result of this method
    // is written into lc for the page to use.
    LContext lc = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    String webappuri = Web.getWebappURI(request);
    // Parte di autentificazione

    if (U.cint(user.getUserId()) == 0) {
      // --- Utente non ancora autenticato
      logger.info("User not logged on");
      // A user id that converts to 0 marks a session with no login: the webapp URI is kept as
      // AUTH_url, the destination becomes NOAUTH, and no settings or translations are prepared.
      lc.putS("AUTH_url", webappuri);
      lc.putS("SYS_DESTINAZIONE", "NOAUTH");
    } else {
      // --- Utente ora autenticato

      lc.putS("SYS_DESTINAZIONE", "AUTH");

      // Get translation
      Map dict = decoder.getCompleteTranslation();

      // Every getS or getB call below that passes a second argument gets that value when the key
      // is absent, e.g. a missing realtime.useRowCache gives false.
      LProperties config = FA.props(context);

      // Get user data from properties and Evaluate session variables

      QAPSystemSettings qap = new QAPSystemSettings();
      // setupUser runs first, so the explicit assignments that follow decide the final values of
      // the fields they set.
      qap.setupUser(user);
      qap.baseName = Web.getWebApp(request);

      // - User basic data
      qap.login_name = user.getLogin();
      qap.login_fullname = user.getRealName();
      qap.login_email = user.getEmail();
      qap.login_id = U.cint(user.getUserId());
      qap.login_keys = user.getSetOfActiveKeys();
      qap.masterkey = user.getMasterkey();

      // - Agent data
      qap.agentCode = user.getLogin().substring(user.getLogin().lastIndexOf('/') + 1);

      // agentCode above keeps the login text after its last '/': "agent/101" gives "101", while a
      // login without '/' gives lastIndexOf -1, so substring(0) keeps the whole login. The query
      // matches the agent row on the full login, passed through SQL.quoteString.
      LTitledTable ltt = SQL.selectLtt(conn
        , "  SELECT `id_agente`, `nome_agente`, `descr_agente`,"
        + "        `aliases`, `location`, `group_by`, `current_terminal`,"
        + "        `vnc_url`, `supervised_by`, `xmpp_address`, `default_server`"
        + "   FROM agenti_noti A"
        + "  WHERE nome_agente = '" + SQL.quoteString(user.getLogin()) + "'"
      );

      // Agent fields are copied only when exactly one row matches; with zero or several rows
      // agent_id stays 0 and the agent strings keep their empty defaults.
      if (ltt.numRows() == 1) {
        qap.agent_id = ltt.getI(0, "id_agente");
        qap.agent_name = ltt.getS(0, "descr_agente");
        qap.agent_aliases = ltt.getS(0, "aliases");
        qap.agent_server = ltt.getS(0, "default_server");
        qap.agent_extension = ltt.getS(0, "current_terminal");
      }

      // QP Config:
      qap.cfg_queuemode = config.getS("realtime.dynamicLoginQueues", "all").toLowerCase();
      qap.cfg_autoopenurl = config.getB("realtime.agent_autoopenurl", false);
      // The polling delay is read as text and converted by U.cint; with the key absent the default
      // "5" gives 5, matching the field's initial value.
      qap.cfg_activepolling_rate = U.cint(config.getS("realtime.ajaxPollingDelay", "5"));
      qap.cfg_agentRegexp = config.getS("realtime.agentRegexp", "");
      qap.cfg_extensionRegexp = config.getS("realtime.extensionRegexp", "");
      qap.cfg_lockedAgentPopup = config.getB("default.lockedAgentPopupCode", false);
      qap.cfg_preventLoggedAgentInfoChanges = config.getB("realtime.preventLoggedAgentInfoChanges", true);
      qap.cfg_hotdesking = Props.isHotdesking(config);
      qap.cfg_clustermode = FA.isClusterMode(lc);
      qap.cfg_pauseCodeReqd = config.getB("default.pausecoderequired", false);
      // QA tracking is offered only when the user holds the QA_TRACK key and the form table stored
      // in the context under DATI_QAE_ltForms has at least one row.
      qap.cfg_trackQAEnabled = (user.hasKey("QA_TRACK") && lc.getLt("DATI_QAE_ltForms").numRows() != 0);
      qap.cfg_rememberLastExtension = config.getB("default.rememberLastExtension", true);
      qap.cfg_qmlogo_url = config.getS("default.agent_qmlogo_url", "");
      qap.crmapp = Props.defaultCrmApp(config);

      // -- Agent/UI items

      // Agent settings
      qap.agent_openUrlInPopup = config.getB("agent.openUrlInPopup", false);

      // CRM integration
      qap.default_callStatusTimeout = config.getS("default.callStatusTimeout");
      qap.crmlabel = config.getS("default.crmlabel", "");
      // An empty label is replaced by "CRM" only when a CRM app is configured; with no app the
      // label stays empty.
      if (qap.crmlabel.equals("") && !qap.crmapp.equals(""))
        qap.crmlabel = "CRM";

      // In-panel integrations

      qap.agent_web1_url = config.getS("realtime.agent_web1_url", "");
      qap.agent_web1_label = config.getS("realtime.agent_web1_label", "");
      qap.agent_web2_url = config.getS("realtime.agent_web2_url", "");
      qap.agent_web2_label = config.getS("realtime.agent_web2_label", "");
      qap.agent_webpanel1_url = config.getS("realtime.agent_webpanel1_url", "");
      qap.agent_webpanel1_label = config.getS("realtime.agent_webpanel1_label", "");
      qap.agent_background_url = config.getS("realtime.agent_background_url", "");
      // With agent.outcome_size absent the default "15" gives a visible size of 15 rather than the
      // field's initial 0.
      qap.agent_outcomeListVisibleSize = U.cint(config.getS("agent.outcome_size", "15"));
      qap.agent_pauseDialout = config.getB("agent.pause_dialout", false);
      // With no configured background URL, the page falls back to agent_page_gwt_background.jsp
      // under the public base URL derived from the request and the configuration.
      if (qap.agent_background_url.isEmpty()) {
        qap.agent_background_url = FA.getPublicQmBaseUrl(request, config) + "qm/agent_page_gwt_background.jsp";
      }

      qap.realtime_use_row_cache = config.getB("realtime.useRowCache", false);
      qap.realtime_use_active_polling = config.getB("realtime.useActivePolling", false);
      qap.qlog_uri_is_valid_for_agent_page = AnalizzaLogCodeFactory.isValidForAgentPage(
        Props.defaultQueueLogFile(config)
      );

      qap.maxOngoingWaitTime = U.cint(config.getS("default.maxOngoingWaitTime"));
      qap.maxOngoingTalkTime = U.cint(config.getS("default.maxOngoingTalkTime"));

      qap.agentCanAmendPause = config.getB("default.agentCanAmendPause", true);

      // Extract some configuration data
      setupPlatformFeatures(qap, user, config, conn);
      // Runs on the same qap after setupPlatformFeatures; if that helper throws TechException,
      // doRun ends before any JSON is stored in the context.
      setupPhoneAudioSrcs(qap, config);

      // Parse the extra key=value parameters
      String parStr = TpfUtils.decodeURIComponent(lc.getS("TPF_XPAR1"));
      String pairs[] = parStr.split("\\&");
      HashMap<String, String> parameters = new HashMap<String, String>();
      for (String s : pairs) {
        String keyValue[] = s.split("=");
        if (keyValue.length == 2) {
          parameters.put(keyValue[0], keyValue[1]);
        }
      }

      // Now pass the data to the client
      lc.putS("QAP_LanguageLabels", BaseJsonService.toJson(dict));
      lc.putS("QAP_cfg", BaseJsonService.toJson(qap));

      ClassRunnerLite crl = new ClassRunnerLite();
      crl.init(request, request.getServletContext(), conn);
    }
  }


  /**
   * Asks the PBX console selected for the agent page whether each of 16 features is enabled and
   * copies every answer into the matching platform_feature_ flag, then asks the dialer console
   * about scheduled recalls; exceptions from the factory or consoles propagate to doRun.
   */
  private void setupPlatformFeatures(QAPSystemSettings qap, LUser user, LProperties config, Connection conn) throws TechException {
    PBXConsole pbx = PlatformFactory.getPbxConsole(user, config, conn, PlatformFactory.Page.AGENT);
    qap.platform_feature_ADDFEATURECODE = pbx.isEnabled(Platform.PbxFeature.ADDFEATURECODE);
    qap.platform_feature_ADDMEMBER = pbx.isEnabled(Platform.PbxFeature.ADDMEMBER);
    qap.platform_feature_AGENTLOGIN = pbx.isEnabled(Platform.PbxFeature.AGENTLOGIN);
    qap.platform_feature_AGENTLOGOUT = pbx.isEnabled(Platform.PbxFeature.AGENTLOGOUT);
    qap.platform_feature_CALLOUTCOME = pbx.isEnabled(Platform.PbxFeature.CALLOUTCOME);
    qap.platform_feature_CUSTOMDIAL = pbx.isEnabled(Platform.PbxFeature.CUSTOMDIAL);
    qap.platform_feature_PAUSE = pbx.isEnabled(Platform.PbxFeature.PAUSE);
    qap.platform_feature_REMOVEFEATURECODE = pbx.isEnabled(Platform.PbxFeature.REMOVEFEATURECODE);
    qap.platform_feature_REMOVEMEMBER = pbx.isEnabled(Platform.PbxFeature.REMOVEMEMBER);
    qap.platform_feature_SENDTEXT = pbx.isEnabled(Platform.PbxFeature.SENDTEXT);
    qap.platform_feature_SOFTHANGUP = pbx.isEnabled(Platform.PbxFeature.SOFTHANGUP);
    qap.platform_feature_SPY_INBOUND = pbx.isEnabled(Platform.PbxFeature.SPY_INBOUND);
    qap.platform_feature_SPY_OUTBOUND = pbx.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
    qap.platform_feature_TRANSFER = pbx.isEnabled(Platform.PbxFeature.TRANSFER);
    qap.platform_feature_UNPAUSE = pbx.isEnabled(Platform.PbxFeature.UNPAUSE);
    qap.platform_feature_WRITE_INFO_VAR = pbx.isEnabled(Platform.PbxFeature.WRITE_INFO_VAR);

    qap.platform_dialer_SCHEDULE_RECALLS = PlatformFactory.getDialerConsole(user, config, conn)
      .isEnabled(Platform.DialerFeature.SCHEDULE_RECALLS);
  }


  /**
   * Set up the softphone tones and sound effects from the configuration.
   */
  private void setupPhoneAudioSrcs(QAPSystemSettings qapsys, LProperties config) {
    // Each softphone sound comes from a qap.* key; a missing key leaves that source empty.
    qapsys.softphone_answer_src = config.getS("qap.answer_src", "");
    qapsys.softphone_dialtone_src = config.getS("qap.dialtone_src", "");
    qapsys.softphone_hangup_src = config.getS("qap.hangup_src", "");
    qapsys.softphone_ringtone_src = config.getS("qap.ringtone_src", "");
  }


  /**
   * Holds the settings as public fields so BaseJsonService.toJson can turn them into the QAP_cfg
   * object; initial values apply wherever doRun does not overwrite a field, such as the agent
   * fields when the lookup does not find exactly one row.
   */
  public static class QAPSystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {

    public String baseName = "";
    public String login = "";
    public String agentCode = "";

    public int agent_id = 0;
    public String agent_name = "";
    public String agent_server = "";
    public String agent_extension = "";
    public String agent_aliases = "";

    public boolean agent_autologin = false;
    public boolean cfg_autoopenurl = false;
    public String cfg_queuemode = "";
    /**
     * Starts at 5, the same figure doRun uses as the default for realtime.ajaxPollingDelay.
     */
    public int cfg_activepolling_rate = 5;
    public String cfg_agentRegexp = "";
    public String cfg_extensionRegexp = "";
    public boolean cfg_lockedAgentPopup = false;
    public boolean cfg_preventLoggedAgentInfoChanges = true;
    public boolean cfg_pauseCodeReqd = false;
    public boolean cfg_trackQAEnabled = false;
    public boolean cfg_rememberLastExtension = true;
    public String cfg_qmlogo_url = "";
    public int agent_outcomeListVisibleSize = 0;
    public boolean agent_pauseDialout = false;
    public boolean cfg_hotdesking = false;
    public boolean cfg_clustermode = false;
    public String crmlabel = "";
    public String crmapp = "";
    public boolean agent_openUrlInPopup = false;
    public String default_callStatusTimeout = "";

    public String agent_web1_label = "";
    public String agent_web1_url = "";
    public String agent_web2_label = "";
    public String agent_web2_url = "";
    public String agent_background_url = "";
    public String agent_webpanel1_url = "";
    public String agent_webpanel1_label = "";
    public boolean realtime_use_row_cache = false;
    public boolean realtime_use_active_polling = false;
    public boolean qlog_uri_is_valid_for_agent_page = false;

    public String softphone_ringtone_src = "";
    public String softphone_dialtone_src = "";
    public String softphone_answer_src = "";
    public String softphone_hangup_src = "";

    /**
     * Platform features
     */
    public boolean platform_feature_AGENTLOGIN = false;
    public boolean platform_feature_AGENTLOGOUT = false;
    public boolean platform_feature_ADDMEMBER = false;
    public boolean platform_feature_REMOVEMEMBER = false;
    public boolean platform_feature_PAUSE = false;
    public boolean platform_feature_UNPAUSE = false;
    public boolean platform_feature_CALLOUTCOME = false;
    public boolean platform_feature_ADDFEATURECODE = false;
    public boolean platform_feature_REMOVEFEATURECODE = false;
    public boolean platform_feature_CUSTOMDIAL = false;
    public boolean platform_feature_SENDTEXT = false;
    public boolean platform_feature_SOFTHANGUP = false;
    public boolean platform_feature_TRANSFER = false;
    public boolean platform_feature_SPY_INBOUND = false;
    public boolean platform_feature_SPY_OUTBOUND = false;
    public boolean platform_feature_WRITE_INFO_VAR = false;
    public boolean platform_dialer_SCHEDULE_RECALLS = false;

    /**
     * Timeout settings
     */
    public int maxOngoingWaitTime = 0;
    public int maxOngoingTalkTime = 0;

    /**
     * Pause settings
     */
    public boolean agentCanAmendPause = true;
  }
}
