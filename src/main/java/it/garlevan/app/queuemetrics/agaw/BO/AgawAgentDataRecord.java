package it.garlevan.app.queuemetrics.agaw.BO;

/**
 * Le metriche di un agente in un run, come le calcola il runner e le scrive AgentReader in
 * agaw_dati. CONV_P e QCONV_P sono frazioni (vendite su contatti, su contatti qualificati).
 */
public class AgawAgentDataRecord {

	public int inRunId = 0;
	public String stAgent = "";
	public int inCalls = 0;
	public int acl = 0;
	public float CPH = 0;
	public float SPH = 0;
	public float QCPH = 0;
	public AgawAgentLoggedOn logonStatus = new AgawAgentLoggedOn();
	public float CONV_P = 0;
	public float QCONV_P = 0;
	public int avgWrap = 0;
	public int netBillableTime = 0;

	@Override
	public String toString() {
		return "run:" + inRunId + " ag:" + stAgent + " calls:" + inCalls + " acl:" + acl
				+ " cph:" + CPH + " sph:" + SPH + " qcph:" + QCPH + " conv:" + CONV_P
				+ " qconv:" + QCONV_P + " wrap:" + avgWrap + " net:" + netBillableTime;
	}
}
