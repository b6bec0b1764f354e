package it.garlevan.app.queuemetrics.agaw.BO;

import java.util.HashMap;

/**
 * Le regole di allarme di una coda (una riga di agaw_alarms): per ogni metrica se e' visibile
 * e l'espressione che la fa scattare, come la scrive l'editor delle code (">10", "<=5", "=0").
 * Un valore seguito da % e' relativo al valore della coda impostato con setBaseCphSph /
 * setBaseDurate: "<80%" per il CPH di un agente scatta sotto l'80% del CPH della coda.
 * Ogni getAl_* da' lo stato da mostrare: "h" metrica nascosta, "r" allarme, "" normale.
 * Le conversioni si confrontano in percentuale (0.25 vale 25).
 */
public class AgawAlarmManager {

	public static final String HIDDEN = "h";
	public static final String RED = "r";
	public static final String NORMAL = "";

	private final HashMap<String, Boolean> visible = new HashMap<String, Boolean>();
	private final HashMap<String, String> rules = new HashMap<String, String>();
	private final HashMap<String, Float> base = new HashMap<String, Float>();

	/**
	 * A queue with no rules shows every metric and raises no alarm.
	 */
	public AgawAlarmManager() {
	}

	/**
	 * @param metric the column prefix in agaw_alarms, e.g. "q_acl" or "cph"
	 */
	public void setRule(String metric, boolean isVisible, String expression) {
		visible.put(metric, isVisible);
		rules.put(metric, expression == null ? "" : expression.trim());
	}

	public void setBaseCphSph(float cph, float sph, float qcph, float convP, float qConvP) {
		base.put("cph", cph);
		base.put("sph", sph);
		base.put("qcph", qcph);
		base.put("conv_p", convP * 100);
		base.put("qconv_p", qConvP * 100);
	}

	public void setBaseDurate(int acl, int avgWrap, int nCalls) {
		base.put("acl", (float) acl);
		base.put("wrap", (float) avgWrap);
		base.put("n_calls", (float) nCalls);
	}

	/* Coda */

	public String getAl_qu_MaxCalls(int nWaiting) {
		return check("q_n_calls", nWaiting);
	}

	public String getAl_qu_WaitTime(int maxWaitSec) {
		return check("q_maxwait", maxWaitSec);
	}

	public String getAl_qu_ACL(int acl) {
		return check("q_acl", acl);
	}

	public String getAl_qu_SPH(float sph) {
		return check("q_sph", sph);
	}

	public String getAl_qu_CPH(float cph) {
		return check("q_cph", cph);
	}

	public String getAl_qu_QCPH(float qcph) {
		return check("q_qcph", qcph);
	}

	public String getAl_qu_ConvP(float convP) {
		return check("q_conv_p", convP * 100);
	}

	public String getAl_qu_QConvP(float qConvP) {
		return check("q_qconv_p", qConvP * 100);
	}

	public String getAl_qu_Wrap(int wrap) {
		return check("q_wrap", wrap);
	}

	public String getAl_qu_AvgWait(int avgWait) {
		return check("q_avgwait", avgWait);
	}

	/* Agente */

	public String getAl_ag_Calls(int nCalls) {
		return check("n_calls", nCalls);
	}

	public String getAl_ag_ACL(int acl) {
		return check("acl", acl);
	}

	public String getAl_ag_CPH(float cph) {
		return check("cph", cph);
	}

	public String getAl_ag_SPH(float sph) {
		return check("sph", sph);
	}

	public String getAl_ag_QCPH(float qcph) {
		return check("qcph", qcph);
	}

	public String getAl_ag_ConvP(float convP) {
		return check("conv_p", convP * 100);
	}

	public String getAl_ag_QConvP(float qConvP) {
		return check("qconv_p", qConvP * 100);
	}

	public String getAl_ag_Wrap(int wrap) {
		return check("wrap", wrap);
	}

	/**
	 * A metric with a rule row and its visible flag off is hidden; an empty or unreadable
	 * expression raises no alarm.
	 */
	String check(String metric, float value) {
		Boolean vis = visible.get(metric);
		if (vis != null && !vis.booleanValue()) {
			return HIDDEN;
		}
		String ex = rules.get(metric);
		if (ex == null || ex.length() == 0) {
			return NORMAL;
		}
		String op;
		if (ex.startsWith("<=") || ex.startsWith(">=") || ex.startsWith("==")) {
			op = ex.substring(0, 2);
		} else {
			op = ex.substring(0, 1);
		}
		String num = ex.substring(op.length()).trim();
		float limit;
		try {
			if (num.endsWith("%")) {
				Float b = base.get(metric.startsWith("q_") ? metric.substring(2) : metric);
				limit = Float.parseFloat(num.substring(0, num.length() - 1)) / 100 * (b == null ? 0 : b.floatValue());
			} else {
				limit = Float.parseFloat(num);
			}
		} catch (NumberFormatException e) {
			return NORMAL;
		}
		boolean on;
		if (op.equals("<=")) {
			on = value <= limit;
		} else if (op.equals(">=")) {
			on = value >= limit;
		} else if (op.equals("<")) {
			on = value < limit;
		} else if (op.equals(">")) {
			on = value > limit;
		} else if (op.equals("=") || op.equals("==")) {
			on = value == limit;
		} else {
			return NORMAL;
		}
		return on ? RED : NORMAL;
	}
}
