package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Una condizione di allarme: un operatore di confronto (&lt;, &lt;=, &gt;, &gt;=, =) seguito
 * da un numero, senza spazi. Esempi: "&gt;10", "&lt;=5", "=0", "&gt;2.5".
 */
public class EspressioneAlgebrica {

	private static final Pattern ESPR = Pattern.compile("^(<=|>=|<|>|=)(-?[0-9]+(\\.[0-9]+)?)$");

	private String operatore = "";
	private double valore = 0;
	private int nVariabile = 0;

	public EspressioneAlgebrica() {
	}

	/**
	 * Imposta l'espressione per la variabile n; un'espressione non valida da' TechException.
	 */
	public void impostaEspr(String espr, int n) throws TechException {
		Matcher m = ESPR.matcher(espr == null ? "" : espr);
		if (!m.matches()) {
			throw new TechException("Espressione non valida: '" + espr + "'");
		}
		operatore = m.group(1);
		valore = Double.parseDouble(m.group(2));
		nVariabile = n;
	}
}
