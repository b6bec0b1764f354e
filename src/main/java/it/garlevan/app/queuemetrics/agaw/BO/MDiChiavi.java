/*
 * Checks an activation key and keeps the result: whether it is valid, the licensee, the expiry
 * date and a maximum agent count. setChiave stores the key and calls valida at once. valida passes
 * the decoded key data and the stored plexId to NLH.run. A key is valid only when NLH.run does not
 * throw and the application is "QMRUNNER"; the activation code then sets the agent limit.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.transaction.servlets.NLH;
import it.garlevan.tpf.transaction.servlets.ValidaAttivazione;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MDiChiavi {

	public static final Logger logger = LoggerFactory
			.getLogger(MDiChiavi.class);

	/* Variabili temporanee */
	private String key = "";
	private String plexId = "";
	private boolean boEstValida = false;
	private int maxAgenti = 0;
	private String stLicensee = "";
	private String stExpiration = "";

	public MDiChiavi() {
		// Do nothing
	}

	/**
	 * Validation happens here, so setPlexId has to be called first for the id to be used in the
	 * check.
	 */
	public void setChiave(String _key) {
		this.key = _key;
		valida();
	}

	public void setPlexId(String _plexId) {
		plexId = _plexId;
	}

	public boolean isValid() {
		return boEstValida;
	}

	public int getMaxAge() {
		return maxAgenti;
	}

	/**
	 * Get the licensee
	 * 
	 * @return
	 */
	public String getLicensee() {
		return this.stLicensee;
	}

	/**
	 * Get expire date
	 * 
	 * @return
	 */
	public String getExpireDate() {
		return this.stExpiration;
	}

	public void valida() {

		// Valid and agent count are cleared before each check, so a failed check never keeps an
		// earlier result.
		boEstValida = false;
		maxAgenti = 0;

		ValidaAttivazione valid = null;
		/* Chiavi da ottenere */
		String stApplicazione = "";
		String stUtente = "";
		String stChiaviAttivazione = "";
		String stDataScadenza = "";

		try {
			/**
			 * Rieseguo la lettura
			 */
			valid = new ValidaAttivazione();

			String msg = valid.setActivationCode(key);
			logger.info(msg);

			stApplicazione = valid.getApplicazione();
			stUtente = valid.getUtente();
			stChiaviAttivazione = valid.getChiaviAttivazione();
			stDataScadenza = valid.getDataScadenza();

			NLH oNLH = new NLH();
			oNLH.setData(stApplicazione, stUtente, stChiaviAttivazione,
					stDataScadenza, plexId);
			oNLH.run();
		

		} catch (Exception e) {
			// Any exception from decoding the key or from NLH.run leaves the key invalid with zero
			// agents.
			logger.error("Error vx: ", e);
			boEstValida = false;
			maxAgenti = 0;
			return;
		}

		/** Controllo l'applicazione */
		if (stApplicazione.equalsIgnoreCase("QMRUNNER")) {
			// Licensee and expiry are set only on this branch.
			boEstValida = true;
			stLicensee = stUtente;
			stExpiration = stDataScadenza;

			/*
			 * Numero massimo di agenti in base alla chiave di attivazione
			 */
			if (stChiaviAttivazione.equalsIgnoreCase("NT")) {
				// The codes map to fixed limits: NT 10, NV 20, NQ 50, NC 100, ND 200, NQC 400, NX
				// 99999.
				maxAgenti = 10;
			} else if (stChiaviAttivazione.equalsIgnoreCase("NV")) {
				maxAgenti = 20;
			} else if (stChiaviAttivazione.equalsIgnoreCase("NQ")) {
				maxAgenti = 50;
			} else if (stChiaviAttivazione.equalsIgnoreCase("NC")) {
				maxAgenti = 100;
			} else if (stChiaviAttivazione.equalsIgnoreCase("ND")) {
				maxAgenti = 200;
			} else if (stChiaviAttivazione.equalsIgnoreCase("NQC")) {
				maxAgenti = 400;
			} else if (stChiaviAttivazione.equalsIgnoreCase("NX")) {
				maxAgenti = 99999;
			} else {
				// An unrecognised code still counts as valid, but with a limit of two agents.
				maxAgenti = 2;
			}

		}

	}

}
