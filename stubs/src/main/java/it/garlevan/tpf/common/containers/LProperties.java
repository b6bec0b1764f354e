/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LProperties,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * A properties file (UTF-8). load(ServletContext) reads /WEB-INF/&lt;filename&gt; of the web
 * application, by default configuration.properties. A missing key reads as "" or the default.
 */
public class LProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private String filename = "configuration.properties";

	public LProperties() {
	}

	/** The web application's configuration.properties. */
	public static LProperties build(ServletContext ctx) throws TechException {
		LProperties p = new LProperties();
		p.load(ctx);
		return p;
	}

	public void setFilename(String name) {
		filename = name;
	}

	public void load(ServletContext ctx) throws TechException {
		String dir = ctx.getRealPath("/WEB-INF");
		if (dir == null) {
			throw new TechException("Cannot find /WEB-INF of the web application");
		}
		load(new File(dir, filename));
	}

	public void load(File f) throws TechException {
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			load(r);
		} catch (IOException e) {
			throw new TechException("Cannot load properties " + f + ": " + e, e);
		}
	}

	public String getS(String key) {
		return getS(key, "");
	}

	public String getS(String key, String def) {
		String s = getProperty(key);
		return (s == null) ? def : s;
	}

	/** "true" (any case) is true, any other text false; a missing or blank key gives def. */
	public boolean getB(String key, boolean def) {
		String s = getS(key, "");
		if (s.isEmpty()) {
			return def;
		}
		return s.equalsIgnoreCase("true");
	}

	public void putS(String key, String value) {
		setProperty(key, value);
	}

	/** A copy, with the same entries and file name. */
	public LProperties duplicate() {
		LProperties p = new LProperties();
		p.filename = filename;
		p.putAll(this);
		return p;
	}
}
