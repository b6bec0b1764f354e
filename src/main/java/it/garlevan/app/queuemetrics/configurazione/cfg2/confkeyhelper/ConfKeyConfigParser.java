package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Reads the description of the configuration keys, WEB-INF/configuration_keys.txt, one key a
 * line:
 * <pre>category|feature|key|default|allowed|description</pre>
 * where allowed is empty (any text), "a,b,c" (one of these) or "min..max" (an integer in the
 * range), and category, feature and description are text keys of the decoder or plain texts.
 * Each key gets its current value from the properties given.
 */
public class ConfKeyConfigParser {

	public static final String DESCRIPTION_FILE = "/WEB-INF/configuration_keys.txt";

	public static ConfKeyConfig getConfKeyConfigurationFile(ServletContext ctx, LDecoder dec, LProperties props,
			LContext cx) throws TechException {
		ConfKeyConfig cfg = new ConfKeyConfig();
		try (InputStream is = ctx.getResourceAsStream(DESCRIPTION_FILE)) {
			if (is == null) {
				throw new TechException("Missing " + DESCRIPTION_FILE);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			int n = 0;
			while ((line = br.readLine()) != null) {
				n++;
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] p = line.split("\\|", -1);
				if (p.length != 6) {
					throw new TechException(DESCRIPTION_FILE + ":" + n + ": six fields expected");
				}
				String key = p[2].trim();
				String def = p[3].trim();
				String allowed = p[4].trim();
				List<String> options = new ArrayList<>();
				String min = "";
				String max = "";
				if (allowed.contains("..")) {
					min = allowed.substring(0, allowed.indexOf("..")).trim();
					max = allowed.substring(allowed.indexOf("..") + 2).trim();
				} else if (!allowed.isEmpty()) {
					for (String o : allowed.split(",", -1)) {
						options.add(o.trim());
					}
				}
				ConfKey k = new ConfKey(key, dec.k(p[5].trim()), props.getS(key, def), options, min, max);
				ConfKeyCategory cat = cfg.category(dec.k(p[0].trim()));
				String featName = dec.k(p[1].trim());
				ConfKeyFeature feat = null;
				for (ConfKeyFeature f : cat.getFeatures()) {
					if (f.getName().equals(featName)) {
						feat = f;
					}
				}
				if (feat == null) {
					feat = new ConfKeyFeature(featName);
					cat.getFeatures().add(feat);
				}
				feat.getKeys().add(k);
			}
		} catch (IOException e) {
			throw new TechException("Cannot read " + DESCRIPTION_FILE + ": " + e, e);
		}
		return cfg;
	}
}
