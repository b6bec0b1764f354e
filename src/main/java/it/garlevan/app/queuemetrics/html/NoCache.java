/*
 * Builds HTML script, stylesheet and favicon tags whose URLs end in a "cbr" query parameter
 * computed once from a fixed build string, so the URLs change whenever that string changes. The
 * theme-aware variants first resolve a theme through getCurrentTheme, which tries the "theme"
 * cookie, then the "default.selectedTheme" property, then the first row of the context's
 * THEME_themes table, checking each candidate against that table. The private appenders share the
 * static cache id and write into a caller-supplied StringBuilder.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds script, stylesheet and icon tags with a cache-busting parameter
 * derived from the build identifier.
 */
public class NoCache {
	// Global variables
	private static final String compiledCacheId = mkCacheId("209 - 2024.01.26-11:55 - f396b3906b7@rel_23_09_m23.09.9");
	static final Logger logger = LoggerFactory.getLogger(NoCache.class);

	/**
	 * The remainder of hashCode by 9999999 lies strictly between -9999999 and 9999999, so Math.abs
	 * cannot overflow and the id is a decimal string from 0 to 9999998.
	 */
	private static final String mkCacheId(String rel) {
		return Integer.toString(Math.abs(rel.hashCode()%9999999));
	} 
	
	/**
	 * Put a javascript in a no cache mode
	 */
	public static String importJs(HttpServletRequest request, String... jslist) {
		final StringBuilder buff = new StringBuilder();
		// The web app prefix is read once and reused for every script in the list.
		final String webApp = Web.getWebApp(request);
		for (String js: jslist) {
			javascript(buff,webApp,js);
		}
		return(buff.toString());
	}
	
	/**
	 * Put css in a no cache mode
	 */
	public static String importCss(HttpServletRequest request, String css, String media) {
		final StringBuilder buff = new StringBuilder();
		css(buff,Web.getWebApp(request),css,media);
		return(buff.toString());
	}
	
	
	/**
	 * Put img/js-bundle/theme/favicon.png in a no cache mode
	 */
	public static String favicon(HttpServletRequest request, LContext ctx) {

		// The theme is resolved before the href is built, so the icon path follows the same
		// cookie, property and fallback order as the themed CSS and JS.
		String theme = NoCache.getCurrentTheme(request, ctx);

		return(Str.str("<link rel=\"shortcut icon\" href=\"",Web.getWebApp(request),"/img/js-bundle/",theme,"/favicon.png?cbr=",compiledCacheId,"\">"));
	}
	
	/**
	 * Add the script tag to buffer
	 */
	private static void javascript(StringBuilder buff, String webapp, String js) {
		// The js path is appended straight after the web app prefix with no separator added, so
		// any slash must come from the arguments.
		buff.append("<script src=\"").
		     append(webapp).append(js).append("?cbr=").
		     append(compiledCacheId). 
		     append("\" language=\"javascript\" type=\"text/javascript\" charset=\"UTF-8\">").
		     append("</script>\n");
	}	

	/**
	 * Add the css to buffer
	 * @param media media definition, omitted when empty
	 */
	private static void css(StringBuilder buff,String webapp,final String css,final String media) {
		buff.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"").
		       append(webapp).append(css).append("?cbr=").
		       append(compiledCacheId).
		       append("\"");
		 // An empty media string omits the attribute; media must not be null, since isEmpty is
		 // called on it.
		 if (!media.isEmpty())
			 buff.append(" media=\"").append(media).append("\"");
		 buff.append("/>");
	}

	public static String getCurrentTheme(HttpServletRequest request, LContext ctx) {
		String theme = getCookie(request, "theme");
		// getCookie returns an empty string rather than null when the cookie is absent, so the
		// length check alone covers that case; a cookie naming a theme not in THEME_themes falls
		// through to the properties.
		if (theme.length() > 0 && isThemeAvailable(theme, ctx)) {
			return theme;
		}
		else {
			// fallback theme taken from the context
			final String fallbackTheme = fallbackTheme(ctx);
			try {
				// The fallback theme is passed as the property default, so a missing property
				// yields the fallback, which is then checked against the table too.
				final String theme_default = FA.props(request.getSession().getServletContext()).getS("default.selectedTheme", fallbackTheme);
				if (isThemeAvailable(theme_default, ctx)) {
					logger.info("No theme cookie found, returning default value set in properties: '" + theme_default + "'");
					return theme_default;
				}
				else {
					logger.warn("No theme cookie found, and the theme set in the properties is not available. Returning fallback value: " + fallbackTheme);
					return fallbackTheme;
				}			
			} catch (TechException e) {
				logger.error("No theme cookie found, and QueueMetrics was not able to read the properties file. Returning fallback value: " + fallbackTheme, e);
				return fallbackTheme;
			}
		}
	}
			
	private static boolean isThemeAvailable(String theme, LContext ctx) {
		LTable themes = ctx.getLt("THEME_themes");
		String themest = "";
		// Only column 0 is compared, with an exact, case-sensitive equals; the first match
		// returns.
		for (int i = 0; i < themes.numRows(); i++) {
			themest = themes.getS(i, 0);
			if (themest.equals(theme)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Obtains the fallback theme read from the context.
	 * If the context has no theme, it uses the hardcoded value "default".
	 */
	private static String fallbackTheme(LContext ctx) {
		String res= "default";
		LTable lt=ctx.getLt("THEME_themes");
		// When the table is null or empty the literal "default" is returned without being checked
		// against any theme list.
		if (lt!=null && lt.numRows()>0) {  
			res=lt.getS(0, 0);
		} else {
			logger.error("No available themes. This should never happen. Check your themes folder and make sure at least one theme exists, and that the theme folder contains a theme.properties file.");
		}
		return res;
	}

	/**
	 * Like importCss, but gets the theme
	 * 
	 * @param request
	 * @param ctx
	 * @param path
	 * @param css
	 * @param media
	 * @return
	 */
	public static String importCssTheme(HttpServletRequest request, LContext ctx, String path, String css, String media) {
		final StringBuilder buff = new StringBuilder();
		// getCurrentTheme runs on every call, so each stylesheet import reads the cookie and may
		// log again.
		cssTheme(buff,Web.getWebApp(request),path,css,media, getCurrentTheme(request, ctx));
		return(buff.toString());
	}

	private static void cssTheme(StringBuilder buff, String webapp, String path, final String css, final String media,
			String theme) {
		// For webapp "/qm", path "/css/", theme "dark" and css "main.css" the href is
		// "/qm/css/dark/main.css?cbr=" followed by the cache id.
		buff.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"").
		       append(webapp).append(path).append(theme).append("/").append(css).append("?cbr=").
		       append(compiledCacheId).
		       append("\"");
		 if (!media.isEmpty())
			 buff.append(" media=\"").append(media).append("\"");
		 buff.append("/>");
	}	

	/**
	 * Like importJs but pick the theme
	 * 
	 * @param request
	 * @param ctx
	 * @param prefix
	 * @param jslist
	 * @return
	 */
	public static String importJsTheme(HttpServletRequest request, LContext ctx, String prefix, String... jslist) {
		final StringBuilder buff = new StringBuilder();
		final String webApp = Web.getWebApp(request);
		// The theme is resolved once before the loop, so every script in the list uses the same
		// theme.
		String theme = NoCache.getCurrentTheme(request, ctx);

		for (String js: jslist) {
			javascriptTheme(buff,webApp,prefix,js,theme);
		}
		return(buff.toString());
	}
	
	private static void javascriptTheme(StringBuilder buff, String webapp, String path, String js, String theme) {
		buff.append("<script src=\"").
		     append(webapp).append(path).append(theme).append("/").append(js).append("?cbr=").
		     append(compiledCacheId). 
		     append("\" language=\"javascript\" type=\"text/javascript\" charset=\"UTF-8\">").
		     append("</script>\n");
	}
	
	private static String getCookie(HttpServletRequest req, String cookieName) {
	    Cookie[] cookies = null;
	    String cookieValue = null;
	    cookies = req.getCookies();
	       // getCookies may return null when the request carries no cookies; that case and a
	       // missing name both yield an empty string.
	       if (cookies != null){
	           for (int i = 0; i < cookies.length; i++){
	               Cookie thisCookie = cookies[i];
	               // The first cookie with a matching name wins; later duplicates are ignored.
	               if (thisCookie.getName().equals(cookieName)){
	                   cookieValue = thisCookie.getValue();
	                   logger.info("Theme cookie called '{}' found, returning value: '{}'", cookieName, cookieValue);
	                   return cookieValue;
	               }
	           }
	       }
	       return "";
	 }
}
