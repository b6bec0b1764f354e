/* Stand-in for the TPF framework class it.garlevan.tpf.U,
   written from its callers in this project. */
package it.garlevan.tpf;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General helpers: lenient number parsing, dates, strings, files, HTTP.
 */
public class U {

	private static final Logger logger = LoggerFactory.getLogger(U.class);

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	private static final String ALFANUMERICI = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RND = new SecureRandom();

	private U() {
	}

	/** The text as an int; 0 when empty or not a number ("12.7" gives 12). */
	public static int cint(String s) {
		return (int) clng(s);
	}

	/** The text as a long; 0 when empty or not a number. */
	public static long clng(String s) {
		if (s == null) {
			return 0;
		}
		String t = s.trim();
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(t);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** The text as a float; 0 when empty or not a number. */
	public static float cfloat(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Splits at each occurrence of sep (literal text); empty pieces are left out. */
	public static ArrayList<String> split(String s, String sep) {
		ArrayList<String> l = new ArrayList<>();
		if (s == null || s.isEmpty()) {
			return l;
		}
		int from = 0;
		int at;
		while ((at = s.indexOf(sep, from)) >= 0) {
			if (at > from) {
				l.add(s.substring(from, at));
			}
			from = at + sep.length();
		}
		if (from < s.length()) {
			l.add(s.substring(from));
		}
		return l;
	}

	public static String join(List<String> l, String sep) {
		return String.join(sep, l);
	}

	/** Replaces every occurrence of find (literal text) with repl. */
	public static String subst(String s, String find, String repl) {
		return s.replace(find, repl);
	}

	/** A random string of letters and digits. */
	public static String getRandomString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(ALFANUMERICI.charAt(RND.nextInt(ALFANUMERICI.length())));
		}
		return sb.toString();
	}

	/** The stack trace as text. */
	public static String stringifyException(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Formats a date with a SimpleDateFormat pattern. */
	public static String gtData(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String gtData(TimeFormat fmt, Date d) {
		return gtData(fmt.getPattern(), d);
	}

	/** Now, formatted with a SimpleDateFormat pattern. */
	public static String gtDataOdierna(String pattern) {
		return gtData(pattern, new Date());
	}

	/** Reads a date with a SimpleDateFormat pattern; null when it cannot be read. */
	public static Date stringToDate(String s, String pattern) {
		if (s == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Seconds since the epoch of a date text; 0 when it cannot be read. */
	public static long toUnixTimestamp(TimeFormat fmt, String text) {
		Date d = stringToDate(text, fmt.getPattern());
		return (d == null) ? 0 : d.getTime() / 1000L;
	}

	/** Full paths of the files under dir (and its sub-directories) whose names end with suffix, sorted. */
	public static ArrayList<String> listFiles(String dir, String suffix) {
		ArrayList<String> l = new ArrayList<>();
		Path p = Paths.get(dir);
		if (!Files.isDirectory(p)) {
			return l;
		}
		try (Stream<Path> s = Files.walk(p)) {
			l.addAll(s.filter(Files::isRegularFile)
					.filter(f -> f.getFileName().toString().endsWith(suffix))
					.map(Path::toString)
					.sorted()
					.collect(Collectors.toList()));
		} catch (IOException e) {
			logger.error("listFiles " + dir + ": " + e);
		}
		return l;
	}

	public static void log(HttpServletRequest req, ServletContext ctx, String msg) {
		logger.info(msg);
	}

	public static void waitMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** POSTs the parameters as a form and gives the response body. */
	public static String httpPost(String url, Map<String, String> params) throws TechException {
		HttpRequest r = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(formEncode(params)))
				.build();
		return send(r);
	}

	/** GETs the URL with the parameters in the query string and gives the response body. */
	public static String httpGet(String url, Map<String, String> params) throws TechException {
		String q = formEncode(params);
		String full = q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q;
		return send(HttpRequest.newBuilder(URI.create(full)).GET().build());
	}

	private static String formEncode(Map<String, String> params) {
		return params.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), UTF8) + "=" + URLEncoder.encode(e.getValue(), UTF8))
				.collect(Collectors.joining("&"));
	}

	private static String send(HttpRequest r) throws TechException {
		try {
			return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString()).body();
		} catch (IOException e) {
			throw new TechException("HTTP " + r.uri() + ": " + e, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TechException("HTTP " + r.uri() + " interrupted", e);
		}
	}
}
