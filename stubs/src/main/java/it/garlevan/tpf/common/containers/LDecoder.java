/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LDecoder,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletContext;

/**
 * The translations of one session (session attribute TPF_DECODER).
 * loadBundleForLocale("queuemetrics") reads /WEB-INF/LIntl/queuemetrics.properties, then
 * queuemetrics_ll.properties, then queuemetrics_ll_CC.properties, each one overriding the
 * previous; at least one must exist. k() gives the key itself when it has no text.
 * A "vista" is a small lookup list read from a text file in /WEB-INF/LIntl/, one entry a line,
 * fields separated by '|', lines starting with '#' skipped.
 */
public class LDecoder implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DIR = "/WEB-INF/LIntl/";

	private final String intlDir;
	private Locale locale = Locale.US;
	private HashMap<String, String> testi = new HashMap<>();
	private HashMap<String, LinkedHashMap<String, String>> viste = new HashMap<>();

	/**
	 * @param special a name of special handling; callers pass "" (none).
	 */
	public LDecoder(ServletContext ctx, String special) {
		this.intlDir = ctx.getRealPath(DIR);
	}

	public void setLocale(String language, String country) {
		locale = new Locale(language, country);
	}

	public Locale getLocale() {
		return locale;
	}

	public void loadBundleForLocale(String bundleBaseName) throws TechException {
		String[] nomi = {
			bundleBaseName,
			bundleBaseName + "_" + locale.getLanguage(),
			bundleBaseName + "_" + locale.getLanguage() + "_" + locale.getCountry() };
		HashMap<String, String> t = new HashMap<>();
		boolean trovato = false;
		for (String nome : nomi) {
			File f = new File(intlDir, nome + ".properties");
			if (!f.isFile()) {
				continue;
			}
			trovato = true;
			try (InputStream in = new FileInputStream(f)) {
				PropertyResourceBundle rb = new PropertyResourceBundle(in);
				for (Enumeration<String> e = rb.getKeys(); e.hasMoreElements();) {
					String k = e.nextElement();
					t.put(k, rb.getString(k));
				}
			} catch (IOException e) {
				throw new TechException("Cannot read language file " + f + ": " + e, e);
			}
		}
		if (!trovato) {
			throw new TechException("No language file for " + bundleBaseName + " " + locale + " in " + intlDir);
		}
		testi = t;
	}

	/** The text of a key, or the key itself when there is none. */
	public String k(String key) {
		String s = testi.get(key);
		return (s == null) ? key : s;
	}

	/** A copy of all the texts, by key. */
	public Map<String, String> getCompleteTranslation() {
		return new HashMap<>(testi);
	}

	/** Loads the lookup list viewName from a file: keyCol gives the key, valueCol the value. */
	public void doLoadVista(String viewName, String resourceFile, int keyCol, int valueCol) throws TechException {
		LinkedHashMap<String, String> v = new LinkedHashMap<>();
		File f = new File(intlDir, resourceFile);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] campi = line.split("\\|", -1);
				String k = (keyCol < campi.length) ? campi[keyCol].trim() : "";
				String val = (valueCol < campi.length) ? campi[valueCol].trim() : "";
				v.put(k, val);
			}
		} catch (IOException e) {
			throw new TechException("Cannot read " + f + ": " + e, e);
		}
		viste.put(viewName, v);
	}

	/** The value of key in a lookup list, or the key itself when it has none. */
	public String decode(String viewName, String key) {
		LinkedHashMap<String, String> v = viste.get(viewName);
		String s = (v == null) ? null : v.get(key);
		return (s == null) ? key : s;
	}

	public ArrayList<String> keysAsArrayList(String viewName) {
		LinkedHashMap<String, String> v = viste.get(viewName);
		return (v == null) ? new ArrayList<>() : new ArrayList<>(v.keySet());
	}

	public ArrayList<String> valuesAsArrayList(String viewName) {
		LinkedHashMap<String, String> v = viste.get(viewName);
		return (v == null) ? new ArrayList<>() : new ArrayList<>(v.values());
	}
}
