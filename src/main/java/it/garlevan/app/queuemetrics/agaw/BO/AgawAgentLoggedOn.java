package it.garlevan.app.queuemetrics.agaw.BO;

/**
 * Stato di logon di un agente nel periodo analizzato dal runner: stato attuale ("on", "off",
 * "pau"), ultimo evento, codice di pausa, sessioni, pause (divise fra billable e non) e wrap-up.
 * Le durate sono in secondi.
 */
public class AgawAgentLoggedOn {

	public String status = "off";
	public int lastInfo = 0;
	public String pauseCode = "";
	public int nSessions = 0;
	public int durataSessions = 0;
	public int nPauses = 0;
	public int durataPauses = 0;
	public int billablePause = 0;
	public int notBillablePause = 0;
	public int durataWrap = 0;

	/**
	 * The time the agent was logged on, less the pauses that are not billable.
	 */
	public int getTotalNetBillableTime() {
		return durataSessions - notBillablePause;
	}

	@Override
	public String toString() {
		return "st:" + status + " last:" + lastInfo + " pc:" + pauseCode + " sess:" + nSessions
				+ "/" + durataSessions + "s pau:" + nPauses + "/" + durataPauses + "s bill:"
				+ billablePause + " nobill:" + notBillablePause + " wrap:" + durataWrap
				+ " net:" + getTotalNetBillableTime();
	}
}
