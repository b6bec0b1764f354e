package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Sceglie la lingua della sessione confrontando l'header Accept-Language del
 * browser con le lingue presenti su disco in /WEB-INF/LIntl. Le voci del
 * browser sono provate in ordine di preferenza (q): prima lingua e paese
 * esatti, poi la sola lingua. Se nessuna corrisponde, o l'header manca,
 * valgono i default.
 */
public class LocaleBrowserNegotiation {

	private String defLanguage = "en";
	private String defCountry = "US";
	private String browserAccepts = null;

	/** Locales on disk as "xx_YY", sorted */
	private final List<String> onDisk = new ArrayList<String>();

	private String language = "";
	private String country = "";

	public LocaleBrowserNegotiation() {
	}

	public void setDefaults(String language, String country) {
		this.defLanguage = language;
		this.defCountry = country;
	}

	/**
	 * Reads the locales of the bundles in /WEB-INF/LIntl; the file names carry
	 * them as xx_YY, e.g. queuemetrics_en_US.properties.
	 */
	public void loadLocalesFromDisk(ServletContext ctx) {
		Pattern pat = Pattern.compile(".+(\\w{2})_(\\w{2})[\\.\\x5C\\x2f].*");
		ArrayList<String> elenco = U.listFiles(ctx.getRealPath("/WEB-INF/LIntl/"), ".properties");
		for (String file : elenco) {
			Matcher m = pat.matcher(file);
			if (m.matches()) {
				String loc = m.group(1).toLowerCase() + "_" + m.group(2).toUpperCase();
				if (!onDisk.contains(loc)) {
					onDisk.add(loc);
				}
			}
		}
		Collections.sort(onDisk);
	}

	/**
	 * @param acceptLanguage the Accept-Language header, e.g.
	 *        "it-IT,it;q=0.9,en;q=0.8"; may be null
	 */
	public void setBrowserAccepts(String acceptLanguage) {
		this.browserAccepts = acceptLanguage;
	}

	public void solve() {
		language = defLanguage;
		country = defCountry;
		if (browserAccepts == null) {
			return;
		}
		for (String[] acc : parseAccepts(browserAccepts)) {
			String lang = acc[0];
			String ctry = acc[1];
			// lingua e paese esatti
			if (ctry.length() > 0 && onDisk.contains(lang + "_" + ctry)) {
				language = lang;
				country = ctry;
				return;
			}
			// solo la lingua: il primo paese disponibile
			for (String loc : onDisk) {
				if (loc.startsWith(lang + "_")) {
					language = lang;
					country = loc.substring(3);
					return;
				}
			}
		}
	}

	/**
	 * Splits the header into {language, country} pairs, most preferred first.
	 * Entries with q=0 and the wildcard "*" are left out.
	 */
	private static List<String[]> parseAccepts(String header) {
		List<String[]> entries = new ArrayList<String[]>();
		final List<Double> weights = new ArrayList<Double>();
		for (String part : header.split(",")) {
			String[] bits = part.trim().split(";");
			String tag = bits[0].trim();
			double q = 1.0;
			for (int i = 1; i < bits.length; i++) {
				String b = bits[i].trim();
				if (b.startsWith("q=")) {
					try {
						q = Double.parseDouble(b.substring(2));
					} catch (NumberFormatException e) {
						q = 0;
					}
				}
			}
			if (tag.length() < 2 || tag.equals("*") || q <= 0) {
				continue;
			}
			String[] sub = tag.split("[-_]");
			String lang = sub[0].toLowerCase();
			String ctry = (sub.length > 1) ? sub[1].toUpperCase() : "";
			// inserimento stabile per peso decrescente
			int pos = 0;
			while (pos < weights.size() && weights.get(pos) >= q) {
				pos++;
			}
			entries.add(pos, new String[] { lang, ctry });
			weights.add(pos, q);
		}
		return entries;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}
}
