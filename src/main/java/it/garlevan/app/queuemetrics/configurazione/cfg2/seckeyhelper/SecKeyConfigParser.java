package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Describes the security keys to the user editor, as JSON: the keys known to the application
 * (file WEB-INF/security_keys.txt, lines "KEY|description", the description being a text key of
 * the decoder or a plain text) and the keys each user class grants (arch_classes).
 */
public class SecKeyConfigParser {

	public static final String KEY_FILE = "/WEB-INF/security_keys.txt";

	/** [{"key":"USRADMIN","description":"..."}, ...] in the order of the file. */
	public static String getSecurityKeyConfigurationFile(ServletContext ctx, LDecoder dec) throws TechException {
		List<Map<String, String>> keys = new ArrayList<>();
		try (InputStream is = ctx.getResourceAsStream(KEY_FILE)) {
			if (is == null) {
				throw new TechException("Missing " + KEY_FILE);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] p = line.split("\\|", 2);
				Map<String, String> k = new LinkedHashMap<>();
				k.put("key", p[0].trim());
				k.put("description", (p.length > 1) ? dec.k(p[1].trim()) : "");
				keys.add(k);
			}
		} catch (IOException e) {
			throw new TechException("Cannot read " + KEY_FILE + ": " + e, e);
		}
		return json(keys);
	}

	/** {"ADMIN":["USER","AGENT",...], ...}: the keys of each class, by class name. */
	public static String getClassesSecurityKeys(Connection conn) throws TechException {
		Map<String, List<String>> classes = new LinkedHashMap<>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT nome_classe, chiavi FROM arch_classes ORDER BY nome_classe");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				List<String> l = new ArrayList<>();
				String chiavi = rs.getString(2);
				for (String k : ((chiavi == null) ? "" : chiavi).trim().split("\\s+")) {
					if (!k.isEmpty()) {
						l.add(k);
					}
				}
				classes.put(rs.getString(1), l);
			}
		} catch (SQLException e) {
			throw new TechException("SecKeyConfigParser: " + e.getMessage(), e);
		}
		return json(classes);
	}

	private static String json(Object o) throws TechException {
		try {
			return new ObjectMapper().writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new TechException("SecKeyConfigParser: " + e.getMessage(), e);
		}
	}
}
