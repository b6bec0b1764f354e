package it.garlevan.app.queuemetrics;

import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.util.ArrayList;
import java.util.List;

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

	/** An object as JSON (its public fields). */
	public static String toJson(Object o) throws TechException {
		try {
			return GarlevanJsonSerializer.toJson(o);
		} catch (JsonRenderException e) {
			throw new TechException("JSON: " + e.getMessage(), e);
		}
	}

	/** Replaces each ${varName} in the template with the value: "Agent/${num}" gives "Agent/101". */
	public static String replaceKnownVar(String template, String varName, String value) {
		return template.replace("${" + varName + "}", value);
	}

	// i5: wallboard and agent page

	/** True when the session's queue_log source is a cluster of servers. */
	public static boolean isClusterMode(LContext ctx) {
		return AnalizzaLogCodeFactory.getLogTechnology(ctx) == AnalizzaLogCodeFactory.TECH_CLUSTER;
	}

	/**
	 * The address the browser reaches the application at, ending with '/': the property
	 * default.public_base_url when set, else the address of this request.
	 */
	public static String getPublicQmBaseUrl(HttpServletRequest req, LProperties props) {
		String u = props.getS("default.public_base_url", "").trim();
		if (u.isEmpty()) {
			return Web.getWebappUrl(req, true);
		}
		return u.endsWith("/") ? u : u + "/";
	}

	/** An object read from JSON. */
	public static <T> T fromJson(String json, Class<T> cls) throws TechException {
		return GarlevanJsonSerializer.fromJson(json, cls);
	}

	/** False for the languages written right to left (Arabic, Hebrew, Persian, Urdu). */
	public static boolean isLtrLanguage(LDecoder dec) {
		String l = dec.getLocale().getLanguage();
		return !(l.equals("ar") || l.equals("he") || l.equals("iw") || l.equals("fa") || l.equals("ur"));
	}

	/**
	 * The codes (lower case) of the agents of an agent group, from an agents table laid out as
	 * DATI_agenti (0 agent code, 8 agent group id).
	 */
	public static List<String> getAgentsByAgentGroupId(LTable agents, int groupId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < agents.numRows(); i++) {
			if (agents.getI(i, 8) == groupId) {
				out.add(agents.getS(i, 0).toLowerCase());
			}
		}
		return out;
	}
}
