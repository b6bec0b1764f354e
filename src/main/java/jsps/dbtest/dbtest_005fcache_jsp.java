/*
 * Renders a diagnostics page that shows the in-memory cache statistics and the service thread
 * states, and can empty those caches. _jspService rejects HTTP methods other than GET, POST and
 * HEAD, and answers OPTIONS with only an Allow header. It then obtains a PageContext and prepares
 * the session-held context, decoder, user, one-shot error text and layout preferences. After that
 * it writes a shared header, the cache panel and a shared footer through one buffered writer. The
 * cache singletons are fetched once per request and, when the context's TPF_XPAR1 value is
 * "cleanup", all are reset before their statistics are read.
 */
package jsps.dbtest;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Implements JspSourceDependent and JspSourceImports so the servlet container can ask this page
 * which fragments it includes and which packages and classes it imports, through the three getters
 * below.
 */
public final class dbtest_005fcache_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all requests. It hands out and takes back the per-request PageContext,
   * and it also gives access to the application's expression-language factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Keys are the paths of the three included header and footer fragments, and each maps to a Long
   * value. It is filled only in the static block, and getDependants returns this same map.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports; LinkedHashSet keeps them in the order they were
   * added.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports, kept in insertion order.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The constructor arguments (3, 16, 27) are only initial capacity hints for the 3 dependants,
    // 12 packages and 20 classes added below, not limits.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1792651274801L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1792651274801L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1792651274791L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(27);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.reports.live.Presentialist");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.backend.QmTracker");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Both fields are volatile so that the double-checked locking in the two lazy getters below
   * publishes a fully built object to every thread that reads it.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the factory on first use from the servlet context. The second null test inside the lock
   * stops two threads that both passed the first test from each creating one.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory: the instance manager is created
   * once per page instance from the servlet config.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Empty init and destroy hooks: this page keeps no per-instance resources beyond the two lazily
   * built fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles every request: method filtering, page context setup, session preparation, optional
   * cache reset, then header, body and footer output.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Filtering is skipped for ERROR dispatches so that this page can still render when it is
    // reached through error handling, whatever the failing request's method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets the Allow header and an empty response, with no page output.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 status together with the same
      // Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name "/sys_errore_jsp.jsp" as the error page, require a session, and give an
      // 8192-byte output buffer with autoflush. Output stays in the buffer until it fills or the
      // request ends, so the error handler below can still clear it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
   
	 // The asset bundle markup is computed before any real output and printed later inside the
	 // head element.
	 final java.lang.String bundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request); 

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // These three headers stop browsers and proxies from keeping the page. They still take effect
  // here because only newlines have been written so far, and those are held in the buffer, so the
  // response is not yet committed.
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma","no-cache");
  // Start time in milliseconds. The footer subtracts it to report how long rendering took.
  long renderStart=System.currentTimeMillis();

// Called before the four session attributes below are read, with the session, the application and
// the browser's Accept-Language header. The context, decoder and user read next are used
// throughout the page.
start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

final LContext contesto = (LContext) session.getAttribute( "TPF_CONTESTO" );
final LDecoder decoder = (LDecoder) session.getAttribute( "TPF_DECODER" );
final LUser utente = (LUser) session.getAttribute( "TPF_USER" );
// The error is shown once only: its text is copied and the attribute is removed from the session.
// If TPF_ERRORI holds errors, their getError text reaches doOnLoad in the page script; when the
// attribute is absent, "" is passed instead.
LErrors erroreFromSession = (LErrors) session.getAttribute("TPF_ERRORI");

java.lang.String stringaErrore= "";
if (erroreFromSession!=null) {
  stringaErrore = erroreFromSession.getError();
  erroreFromSession = null;
  session.removeAttribute("TPF_ERRORI");
}

final HtmlGeneratorEx html = new HtmlGeneratorEx(contesto, decoder);

// Layout preferences are cached per session. They are built from the application and the request
// on the first visit, then reused on every later request in that session.
LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (prefs == null) {
  prefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", prefs);
}
// Web application prefix used later in the form action (webApp + "/tpf") and in the spacer image
// source in the footer.
java.lang.String webApp = it.garlevan.tpf.Web.getWebApp(request);
java.lang.String imgPath = webApp + "/img";

final java.lang.String linkSxOpen = "\n<div class=\"link_sx\">\n";
final java.lang.String divClose = "\n</div>\n\n";

NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the system property envMode is set to a value other than "production".
      // An absent property defaults to "production" and gives true; -DenvMode=dev gives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-in users get the plain title. Everyone else gets the same text passed through
// prefs.securedString with "-" as the second argument.
if (utente.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.2");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(prefs.securedString("Acme QueueMetrics version 26.10.2", "-"));
      out.write("</title>\n  ");
} 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer context value WEB_DisableBackHistory and the one-shot error
      // text read earlier.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(stringaErrore);
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

String pageId = "";
String path = request.getServletPath();
// The body class is taken from the first file name found in the real path, tested in this order. A
// path ending in reports.jsp gives "qm-reports", even under qm_adm, because the admin suffix is
// added only in the final else. A path matching none of the names gives "qm-plain", or "qm-plain
// qm-admin" when it contains "qm_adm".
final java.lang.String qmPath = application.getRealPath(path);
String bodyClass;
if (qmPath.contains("synchronizer.jsp")) {
  bodyClass = "qm-synchro";
}
else if (qmPath.contains("reports.jsp")) {
  bodyClass = "qm-reports";
}
else if (qmPath.contains("homepage")) {
  bodyClass = "qm-homepage";
}
else if (qmPath.contains("qa.jsp")) {
  bodyClass = "qm-qa";
}
else if (qmPath.contains("qap.jsp")) {
  bodyClass = "qm-qap";
}
else if (qmPath.contains("memo.jsp")) {
  bodyClass = "qm-memo";
} 
else if (qmPath.contains("transcription.jsp")) {
  bodyClass = "qm-transcription";
} 
else {
  bodyClass = "qm-plain";
  if (qmPath.contains("qm_adm")) {
    bodyClass += " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // One POST form to webApp + "/tpf" encloses the header, the page body and the footer, and it
      // is closed only near the end. The hidden TPF_VERBO and TPF_XPAR1 fields start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both logo branches write the same markup. The only difference is that for users who are not
// logged in, the CSS class name passes through prefs.securedString.
if (utente.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");

    } else { 
    
      out.write("\n      <div class=\"");
      out.print(prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
    }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( prefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// The user's real name and class are escaped with Str.safeHtml before being written into the
// header.
if( utente.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(  it.garlevan.tpf.Str.safeHtml(utente.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(  it.garlevan.tpf.Str.safeHtml(utente.getDesClasse()) );
      out.write("\n          </div>\n      ");
} 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The task, RSS, reset, info, licence, home and logoff links are written only for logged-in users.
// The task links also require the user's TASKS key.
if( utente.userLoggedOn()) { 
        
          if (utente.hasKey("TASKS")) {
            
            // A positive TASKS_toBeDone count chooses between the two variants of the task link.
            if (contesto.getI("TASKS_toBeDone") > 0) {
            
            out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
            out.print( decoder.k("hdr_tasks") );
            out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else{ 
            out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
            out.print( decoder.k("hdr_tasks") );
            out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 
            String rssTaskLink = contesto.getS("RSS_TASKS");
            // The RSS link appears only when RSS_TASKS is non-empty, and that value becomes the
            // href as it is.
            if (rssTaskLink.length() > 0) {
      
            out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
            out.print( rssTaskLink );
            out.write("\" title=\"");
            out.print( decoder.k("hdr_tasks_rss") );
            out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
            }
            
          } 
      
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // Builds the flip menu from the context, user and decoder, and prints its HTML inside
      // xMenu1.
      out.println( QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder).drawHtml(contesto) );
      // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the
      // menu unless the pointer position saved at leave time lies inside the menu box, which is
      // stretched 16 px upward. For a menu at left 100, top 50, width 200, height 80, the box is x
      // 100 to 300 and y 34 to 130. Entering the menu cancels the timer, and the script needs
      // jQuery's $ on the page.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween L-align-center\">\n    <h2 style=\"margin: 0;\">RAM caching</h2>\n    ");

// All singletons are fetched before the cleanup test, so the same instances that may be reset are
// the ones queried for statistics further down in this response.
QlogSingletonHandler cacheStats = QlogSingletonHandler.getInstance();
SqlCache sqlCache = SqlCache.getInstance();
PropsCache  propsCache = PropsCache.getInstance();
Presentialist pres = Presentialist.getInstance();
AliasCache aliasCache = AliasCache.getInstance();

// Empty all RAM caches when the page is called with the "cleanup" parameter
if (contesto.getS("TPF_XPAR1").equalsIgnoreCase("cleanup")) {
  // The resets run before any getStats call below, so after a cleanup the panels in this same
  // response already show the emptied state. Interner is reset through a static call, while the
  // other five are instances.
  cacheStats.reset();
  sqlCache.reset();
  Interner.reset();
  propsCache.reset();
  pres.reset();
  aliasCache.reset();
}

      out.write("\n\n    <div class=\"L-flex-1 L-justify-flexend L-gap-16\">\n      ");
      // The buttons send the browser to dbtest_cache.do with cleanup, reload or presentialist
      // query strings. The only value this page itself tests is TPF_XPAR1 in the context.
      out.print( html.buttonScript("Clean caches", true, "", "window.location='dbtest_cache.do?cleanup'", "Q-button-secondary") );
      out.write("\n      ");
      out.print( html.buttonScript("Reload", true, "", "window.location='dbtest_cache.do?reload'", "Q-button-tertiary") );
      out.write("\n    </div>\n  </div>\n\n  <!-- Tab Navigation -->\n  <ul id=\"tabs-menu\" class=\"garlevan-tabs\" role=\"tablist\">\n    <li class=\"garlevan-tab-item active\" role=\"tab\" aria-selected=\"true\" data-tab-target=\"#tab1\">\n      <a href=\"#\">Log cache usage</a>\n    </li>\n    <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab2\">\n      <a href=\"#\">Service threads</a>\n    </li>\n  </ul>\n\n  <!-- Tab Content -->\n  <div class=\"garlevan-tab-content\">\n    <!-- Tab 1 Content -->\n    <div id=\"tab1\" class=\"garlevan-tab-panel active\" role=\"tabpanel\">\n      <li class=\"L-column L-gap-24\">\n        <div class=\"L-column L-gap-8\">\n          <label>\n              Log cache usage\n          </label>\n          <pre>");
      // Each statistics string is escaped with Str.safeHtml before being placed inside pre, so
      // markup characters in cache contents display as text.
      out.print( Str.safeHtml(cacheStats.getStats()) );
      out.write("</pre>\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label>\n            Real-time caching\n          </label>\n          <pre>");
      out.print( Str.safeHtml( pres.readableStats() ) );
      out.write("</pre>\n          <div>\n            ");
      out.print( html.buttonScript("Download JSON", true, "", "window.location='dbtest_cache.do?presentialist'", "Q-button-secondary")  );
      out.write("\n          </div>\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label>\n            SQL cache usage\n          </label>\n          <pre>");
      out.print( Str.safeHtml(sqlCache.getStats()) );
      out.write("</pre>\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label>\n          Other caches\n          </label>\n          <pre>");

// Three plain-text lines inside the pre element. The property count is the number of keys in the
// map returned by propsCache.load(application), and the alias line prints whatever
// aliasCache.stats() returns.
out.println("Cached strings: " + Interner.getCachedEntries());
out.println("Cached properties: " + propsCache.load(application).keySet().size());
out.println("Cached aliases: " + aliasCache.stats());

      out.write("</pre>\n        </div>\n      </li>\n    </div>\n\n    <!-- Tab 2 Content -->\n    <div id=\"tab2\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n      <ol class=\"L-column L-gap-24\">\n        ");

        // The Service threads tab gets one list item, wrapped in pre, for each string returned by
        // QmTracker.currentState(). The strings are written without escaping.
        for (String state : QmTracker.currentState()) {
          out.println("<li><pre>"+state+"</pre></li>");
        }

      out.write("\n      </ol>\n    </div>\n  </div>\n  \n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

    String firma="";
    String sDate = "";
    try {
      // Formats the current date with the locale pattern found under dateformat_completeshort. Any
      // Throwable, such as a bad pattern, falls back to "LOCALE:" plus the decoder's locale, so
      // the footer always shows some text.
      sDate =  it.garlevan.tpf.U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
    } catch (Throwable t) {
      sDate = "LOCALE:" + decoder.getLocale();
    }

  

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// As in the header, logged-in users get a plain footer logo and link. For others, both the class
// name and the link pass through prefs.securedString with "" as the second argument.
if (utente.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");

    } else { 
    
      out.write("\n          <div class=\"");
      out.print(prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(prefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
        // The timing written into this HTML comment covers everything up to this point; the rest
        // of the footer written afterwards is not counted.
        out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - renderStart) + "ms -->");

        // When USER_SESSION_ABANDON is defined, the session is ended after almost the whole page
        // is written. The remaining footer uses only local references already obtained (utente,
        // prefs, sDate), not session reads.
        if (contesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }    
      
      out.write("\n\n      ");
 // The version text goes through prefs.securedString only for users who are not logged in, and the
 // formatted date follows it in both cases.
 if (utente.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.2 - " );
      out.write(' ');
      out.print( sDate );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( prefs.securedString("26.10.2 -") );
      out.write(' ');
      out.print( sDate );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For other throwables, buffered
      // output is discarded if nothing has reached the client yet, so the error page starts clean;
      // if the response is already committed, the buffer is flushed instead. An IOException during
      // this step is ignored so that the first throwable is still handled.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException passes the failure to the error page named when the page context was
        // obtained. If the failure happened before a page context existed, it is wrapped in a
        // ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit from the try, including failures, and hands the per-request page
      // context back to the shared factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
