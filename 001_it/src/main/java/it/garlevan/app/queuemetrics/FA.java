package it.garlevan.app.queuemetrics;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Funzioni di uso comune dell'applicazione.
 */
public class FA {

	private static final Logger logger = LoggerFactory.getLogger(FA.class);

	/**
	 * The installation's own bundle of texts, used instead of the standard one when set
	 * (files &lt;name&gt;.properties, &lt;name&gt;_ll.properties, &lt;name&gt;_ll_CC.properties in
	 * /WEB-INF/LIntl, read as for the standard bundle).
	 */
	public static final String PROP_CUSTOM_BUNDLE = "default.customBundle";

	/**
	 * The global configuration.properties, from the cache; each caller gets its own copy.
	 */
	public static LProperties props(ServletContext ctx) throws TechException {
		return PropsCache.getInstance().load(ctx);
	}

	/**
	 * Applies the texts customised for this installation to a decoder that has the standard
	 * bundle loaded: when default.customBundle names a bundle, it is loaded for the same locale.
	 * When it cannot be loaded, the standard texts stay.
	 * @return the decoder to keep in the session
	 */
	public static LDecoder loadQmBundleWithCustomizations(LDecoder dec, LProperties props) {
		String custom = props.getS(PROP_CUSTOM_BUNDLE, "").trim();
		if (custom.length() > 0) {
			try {
				dec.loadBundleForLocale(custom);
			} catch (TechException e) {
				logger.warn("Custom bundle '{}' not loaded for {}, standard texts kept: {}", custom, dec.getLocale(), e.getMessage());
			}
		}
		return dec;
	}

	/**
	 * Decodes a menu label that may be a translation key or a plain text: a key gives its text,
	 * any other text is returned as it is.
	 */
	public static String dec(LDecoder dec, String labelOrKey) {
		if (labelOrKey == null) {
			return "";
		}
		return dec.k(labelOrKey);
	}

	/* ***** i7 (AGAW) ***** */

	/**
	 * Reads a date-time combo of a page (the fields &lt;key&gt;_data as yyyy-MM-dd and
	 * &lt;key&gt;_ora as HH:mm or HH:mm:ss) into key as "yyyy-MM-dd HH:mm:ss". With no date in
	 * the form, key is left as it is.
	 */
	public static void getJQueryComboDataOra(String key, LContext ctx) {
		String data = ctx.getS(key + "_data").trim();
		if (data.length() == 0) {
			return;
		}
		String ora = ctx.getS(key + "_ora").trim();
		if (ora.length() == 0) {
			ora = "00:00:00";
		} else if (ora.length() == 5) {
			ora = ora + ":00";
		}
		ctx.putS(key, data + " " + ora);
	}

	/**
	 * The date moved by amount units of the Calendar field (e.g. Calendar.HOUR_OF_DAY).
	 */
	public static Date dateAdd(Date d, int calendarField, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(calendarField, amount);
		return c.getTime();
	}

	/**
	 * The address of this instance as the browser reached it, e.g. "http://host:8080/qm", to
	 * which a verb's ".do" is appended.
	 */
	public static String getQmPrefix(HttpServletRequest req, String verb) {
		return Web.getWebappUrl(req, false);
	}

	/**
	 * A MySQL "yyyy-MM-dd HH:mm:ss" as seconds since the epoch (local time); 0 if unreadable.
	 */
	public static int getTstsDataMysql(String mysqlDateTime) {
		Date d = U.stringToDate(mysqlDateTime, "yyyy-MM-dd HH:mm:ss");
		return (d == null) ? 0 : (int) (d.getTime() / 1000);
	}
}
