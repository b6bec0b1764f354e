/*
 * Serves the live real-time monitoring page as a servlet, writing HTML straight into the JSP
 * writer. Each request runs _jspService: unsupported HTTP methods are rejected, a PageContext is
 * opened, and a shared header is written (no-cache headers, per-session context objects, title,
 * body class, top menu and a POST form). Then a RealtimeDO renders the four live tables. A shared
 * footer closes the page with the render time and may invalidate the session. The context,
 * decoder, user and layout objects are read from the session once near the top and reused as
 * locals to the end. Failures go through the PageContext to the error page named when the context
 * is opened.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.RealtimeDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet class for the page; JspSourceDependent lets the JSP runtime see which included fragments
 * the page depends on, and JspSourceImports exposes the import sets declared below.
 */
public final class realtime_005fmgr_005fview_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests: it hands out and takes back the PageContext in _jspService and gives
   * access to the application-level expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Keyed by the three header and footer fragments this page includes, each paired with a long
   * value; returned as-is by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the fragments in the order they are put, and the capacity of 3 matches
    // the three entries.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1792651274801L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1792651274801L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1792651274791L));
  }

  /**
   * Filled once in a static block and returned by getPackageImports, so every request shares the
   * same set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Filled once in a static block and returned by getClassImports; holds fully qualified
   * single-class imports rather than packages.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The 27 is only a sizing hint; the set ends up with the 20 package names added below.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(27);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.liveData");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.liveData.manager");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    // Sizing hint only; eleven class names are added below.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(15);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are volatile because the getters below initialise them lazily with double-checked
   * locking, and a non-volatile field could let another thread see a half-published reference.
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
   * Lazily fetches the expression factory from the application context: the outer null check skips
   * locking once set, and the second check inside the lock stops two threads that both saw null
   * from each creating one.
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
   * Same double-checked pattern as the expression factory getter, here building the instance
   * manager from this servlet's configuration on first use.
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
   * Empty init hook; the page keeps no per-instance state that needs setting up.
   */
  public void _jspInit() {
  }

  /**
   * Empty destroy hook; nothing is held that must be released when the servlet is taken down.
   */
  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in one pass: method check, PageContext setup, header, live tables,
   * footer. Because the writer is buffered, headers set in the header section still reach the
   * client.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here from, say, a
    // PUT request still renders instead of being rejected again.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, with no page rendering at all.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets the same Allow header plus a 405 error.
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
      // Content type is set before the PageContext is obtained so the writer it creates encodes in
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page to forward failures to, true to create or join a session, an
      // 8192-byte output buffer and autoflush on; the buffer is what lets the catch block below
      // discard a partial page.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    
    // Computed before any page output and printed later inside the head element.
    String bundle = AssetManager.basicBundle(session, application, request);
    out.write('\n');

/*
================================================================
=                     00_page_header.jspf                =
================================================================
*/

  out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

  // Start of the render-time measurement printed in the footer.
  long iTimePageStart = System.currentTimeMillis();

  // Runs before the session lookups below, which read the context, decoder, user and error holder
  // by these attribute names.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  LContext  gobContesto   = (LContext)  session.getAttribute("TPF_CONTESTO");
  LDecoder  gobDecoder    = (LDecoder)  session.getAttribute("TPF_DECODER");
  LUser     lobjUser      = (LUser)     session.getAttribute("TPF_USER");
  LErrors   gobErrori     = (LErrors)   session.getAttribute("TPF_ERRORI");
  String    startPageErr  = "";

  // The error message is one-shot: it is read and its attribute removed, so it appears on this
  // page load only and the next request finds no TPF_ERRORI.
  if ( gobErrori != null ) {
      startPageErr = gobErrori.getError() ;
      session.removeAttribute("TPF_ERRORI");
  }

  HtmlGeneratorEx html = new HtmlGeneratorEx( gobContesto, gobDecoder );

  // Layout preferences are built once per session and then reused from the LAYOUT_PREFS attribute
  // on later requests.
  LayoutPrefsContainer layout = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if (layout == null) {
    layout = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layout);
  }


    // Context path prefix, reused below for the form action and the keep-alive image source.
    String webApp = Web.getWebApp(request); 
    String imgPath = webApp + "/img";


    String linkSxOpen = "\n<div class=\"link_sx\">\n";
    String divClose   = "\n</div>\n\n";

    NoCache.getCurrentTheme(request, gobContesto);


out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(bundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is absent or equals "production", false for any
// other value.
out.print ( System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
// Logged-in users get the plain title; for others the title text is passed through
// layout.securedString with "-" as its second argument.
if (lobjUser.userLoggedOn()) { 
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.2");
out.write("</title>\n  ");
 } else {
out.write("\n    <title>");
out.print( layout.securedString("Acme QueueMetrics version 26.10.2", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, gobContesto));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The WEB_DisableBackHistory integer and the one-shot error message read earlier become the two
// arguments of doOnLoad, which runs on the window load event.
out.print(gobContesto.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
out.print(startPageErr);
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // definisco la classe del body
  String stClass = "";
  String stC     = "";
  
  // Nella body-tag mi tengo traccia di dove è l'utente 
  String servletPath = application.getRealPath(request.getServletPath());
  if (servletPath.contains("synchronizer.jsp")) stClass = "qm-synchro";
  else if (servletPath.contains("reports.jsp")) {
    stClass = "qm-reports";
  }
  else if (servletPath.contains("homepage")) {
      stClass = "qm-homepage";
  }
  else if (servletPath.contains("qa.jsp")) {
      stClass = "qm-qa";
  }
  else if (servletPath.contains("qap.jsp")) {
      stClass = "qm-qap";
  }
  else if (servletPath.contains("memo.jsp")) {
      stClass = "qm-memo";
  }
  else if (servletPath.contains("transcription.jsp")) {
      stClass = "qm-transcription";
  }
  else {

    // classe di base con stile QM
    stClass = "qm-plain";
    // classe aggiuntiva per le pagine di amministrazione (qm_adm)
    if (servletPath.contains("qm_adm")) {
        stClass += " qm-admin";
    }
  }

 
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(stClass);
out.write(" \" id=\"xBody\" >\n");
// One POST form wraps the whole page and is closed in the footer; its action is the context path
// plus /tpf, and the hidden TPF_VERBO and TPF_XPAR1 fields carry the verb and parameter for each
// submission.
out.write("<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(webApp);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both branches draw the same logo link to the start page; for visitors not logged on, the CSS
// class goes through layout.securedString.
if (lobjUser.userLoggedOn()) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( gobDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
 } else {
out.write("\n      <div class=\"");
out.print( layout.securedString("qm-logo", "") );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( gobDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( gobDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print( layout.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (lobjUser.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Real name and user class are escaped with Str.safeHtml before being written into the header.
out.print( Str.safeHtml(lobjUser.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(lobjUser.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( gobDecoder.k("hdr_links"));
out.write("\">\n\n\n        ");
// The header action links appear only for logged-on users; the task link further requires the
// TASKS key.
if (lobjUser.userLoggedOn()) { 
if (lobjUser.hasKey("TASKS")) {
if ( gobContesto.getI("TASKS_toBeDone") > 0 ) { 
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( gobDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( gobDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
String RSS_TASKS = gobContesto.getS("RSS_TASKS");
// The RSS link is emitted only when RSS_TASKS is non-empty, and it opens in a separate window.
if (RSS_TASKS.length() > 0) { // start if  RSS_TASKS 
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(RSS_TASKS);
out.write("\" title=\"");
out.print( gobDecoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } // end if     RSS_TASKS
} // end if lobjUser.hasKey("TASKS")
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( gobDecoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( gobDecoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( gobDecoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( gobDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( gobDecoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the current context, user and decoder, then drawn as HTML inside the
// xMenu1 container.
out.println(QmFlipMenu.generateQmFlipMenu(gobContesto, lobjUser, gobDecoder).drawHtml(gobContesto));
// Menu script: hovering the hamburger shows the buttons; on leaving, a 300 ms timer hides them
// unless the pointer lies within the menu box, whose top edge is widened by 16 px. Entering the
// menu cancels the timer, and leaving the menu hides it at once.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

// The data object must be initialised with context, decoder, user, application properties and the
// context path before any dispatch call below asks it for a table.
BasicDO dObj = new RealtimeDO();
dObj.initJsp( gobContesto, gobDecoder, lobjUser, FA.props(application), webApp );

new LTimer();
SmartTable st;


// The browser evaluates the printed expression, so a REALTIME_reload_time of 10 gives the script
// variable a value of 20.
out.write("\n\n<script>\nvar page_realtime_mgr_view = true;\nvar oCgetIREALTIME_reload_time = ");
out.print( gobContesto.getI("REALTIME_reload_time") );
out.write(" * 2;\nvar UgetRandomString = \"");
out.print( U.getRandomString(9) );
// onLoadApplicativo resets both hidden form fields to empty strings when the page loads.
out.write("\";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n\n  // startCountdown( ");
out.print( gobContesto.getI("REALTIME_reload_time"));
out.write(" * 2 );\n  // aggiungiEventoOnchangeAComboLocation();\n}\n\n/*\n\nvar inCdown = 0;\nvar inCdownMax = 0;\nfunction countdown() {\n    inCdown=inCdown-1;\n    VuMeter( '#F00', '#CCC', inCdown, inCdownMax );\n    if ( inCdown < 1 ) {\n        startTransaction( \"qm_realtime_live\", \"\" );\n    } else {\n        setTimeout( \"countdown()\", 500 );\n    }\n}\n\nfunction startCountdown( max ) {\n\tinCdown = max-1;\n\tinCdownMax = max;\n\tVuMeter( '#F00', '#CCC', max, max );\n\tsetTimeout( \"countdown()\", 500 );\n}\n\nfunction VuMeter( stCss1, stCss2, nCounter, nMax ) {\n\tvar myT = document.getElementById( \"vmeter\" );\n\tvar rows = myT.rows;\n\tvar cells = rows[0].cells;\n\n\tvar nCells = cells.length;\n\tvar last1  = (nCounter / nMax) * nCells;\n\n\tfor ( var i = 0; i < cells.length; i++ ) {\n\t\tvar cell = cells[i];\n\t\tif ( i < last1 ) {\n\t\t\tcell.style.background = stCss1;\n\t\t} else {\n\t\t\tcell.style.background = stCss2;\n\t\t}\n\t}\n}\n\n//\n// per non incasinare i controlli, aggiungo l'onChange alla combo delle location\n// in maniera programmatica\n//\n\nfunction aggiungiEventoOnchangeAComboLocation() {\n");
out.write("    document.getElementById( \"REALTIME_F_idLocation\" ).onchange = OnChangeCboLocation;\n}\n\nfunction OnChangeCboLocation() {\n    startTransaction('qm_realtime', '');\n}\n\n\nfunction openPopUp( stNumRiga ) {\n    unique = new Date().getTime();\n    stUrl = \"qm_popup_audiomon.do?POPUP_agent=\" + stNumRiga + \"&cachebreak=");
out.print(  U.getRandomString(9) );
out.write("\" + unique;\n    eval(\"page\" + unique + \" = window.open( stUrl, '\" + unique + \"', 'toolbar=0,scrollbars=0,location=0,statusbar=0,menubar=0,resizable=0,width=300,height=300,left = 490,top = 200');\");\n}\n*/\n</script>\n\n<div class=\"qm-form-body\">\n<h1>");
out.print( gobDecoder.k("rt_live_realtime_call_center_monitoring"));
out.write(" - ");
// Heading pairs the translated title with the REALTIME_dataOra value held in the context.
out.print( gobContesto.getS("REALTIME_dataOra"));
out.write("</h1>\n");
out.print( gobDecoder.k("rt_queues"));
out.write("\n");
out.write("\n");
// The included code name comes from the context and is escaped with Str.safeHtml before output.
out.print( Str.safeHtml(gobContesto.getS("REALTIME_includedCodeName")));
out.write("\n<p>\n");
// The reload button's second argument is whether the user holds the REALTIME key; its fourth is
// the verb qm_realtime_live, submitted through the shared form.
out.print( html.button( gobDecoder.k("rt_reload_now"), lobjUser.hasKey("REALTIME"), "", "qm_realtime_live", ""));
out.write("\n<hr>\n");

/*
=====================
=  RtLiveQueues
=====================
*/
st = dObj.dispatch( "RtLiveQueues", "" );
// Each section follows the same steps: dispatch a named table from the data object, set its CSS
// classes, render it, then emit export buttons unless CODA_rt_hideExportButtons is defined in the
// context, whatever its value.
st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
out.println( st.render() );

// esportazione
if ( ! gobContesto.defined("CODA_rt_hideExportButtons") ) {
    // The same section name passed to dispatch is passed here with the data object name, so the
    // exported data matches the table just rendered.
    out.print( dObj.exportButtons(gobDecoder, "RealTimeDO", "RtLiveQueues") );
}

out.write('\n');
out.write("<p>\n");
out.write("<b>");
out.print( gobDecoder.k("rt_calls_being_processed"));
out.write("</b>\n");
/*
===================
=  RtLiveCalls
===================
*/
st = dObj.dispatch( "RtLiveCalls", "" );
// Live calls section, built the same way as the queues table above.
st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
out.println( st.render() );
if ( ! gobContesto.defined("CODA_rt_hideExportButtons") ) {
    out.print( dObj.exportButtons(gobDecoder, "RealTimeDO", "RtLiveCalls") );
}
out.write("\n");
out.write("<p>\n");
out.write("<b>");
out.print( gobDecoder.k("rt_agents_currently_logged_in"));
out.write("</b>\n");
/*
======================
=  RtLiveAgents
======================
*/
st = dObj.dispatch( "RtLiveAgents", "" );
// Logged-in agents section, built the same way as the queues table above.
st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
out.println( st.render() );
if ( ! gobContesto.defined("CODA_rt_hideExportButtons") ) {
    out.print( dObj.exportButtons(gobDecoder, "RealTimeDO", "RtLiveAgents") );
}
out.write("\n");
out.write("<p>\n");
out.write("<b>");
out.print( gobDecoder.k("rt_live_server_status"));
out.write("</b>\n");
/*
====================
=  RtLIveStatus
====================
*/
st = dObj.dispatch( "RtLIveStatus", "" );
// The name RtLIveStatus is used with this exact spelling in both the dispatch call and the export
// call, and the two must stay identical.
st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
out.println( st.render() );
if ( ! gobContesto.defined("CODA_rt_hideExportButtons") ) {
    out.print( dObj.exportButtons(gobDecoder, "RealTimeDO", "RtLIveStatus") );
}
out.write("\n");
out.write("<p>\n");
out.write('\n');
out.write("<!--<font color='red'>This page is experimental. Use it at your own risk.</font>-->\n");
out.write("<center>\n");
out.write("<small>");
out.print( gobDecoder.k("rt_in_order_to_mantain_session_information"));
out.write("</small>\n");
out.write("\n");
// One-row table with id vmeter made of 64 cells of class blk, written in four groups of sixteen.
out.write("<table id=\"vmeter\">\n");
out.write("<tr>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write('\n');
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write('\n');
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write('\n');
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("</tr>\n");
out.write("</table>\n");
out.write('\n');
out.write("</center>\n");
out.write('\n');

out.write("\n\n</div>\n");
out.write('\n');
out.write("\n</div>\n");
out.write("</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // The footer date is formatted with the decoder's dateformat_completeshort pattern; if anything
  // is thrown, the footer shows the decoder's locale instead so the page still completes.
  String footerData = "";
  String garlevan_company = "https://www.acme.example";
  try {
      footerData = U.gtData( gobDecoder.k("dateformat_completeshort"), new Date());
  } catch (Throwable t) {
      footerData = "LOCALE:" + gobDecoder.getLocale(); // in caso di problemi, ne mostro almeno il valore
  }

out.write("\n");
out.write("\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">");
out.write("\n\n      <div class=\"qm-footer\">\n        ");
// For logged-on users the footer logo links to the company site as is; for others both the CSS
// class and the target pass through layout.securedString.
if (lobjUser.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( garlevan_company );
out.write("')\" >\n          </div>  \n        ");
 } else {
out.write("\n          <div class=\"");
out.print( layout.securedString("qm-footer-logo", "") );
out.write("\" onclick=\"myhref('");
out.print( layout.securedString(garlevan_company,"") );
out.write("')\" >\n          </div>\n        ");
 } 
// The one-pixel image has id syskeepalive and is loaded from the context path.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( webApp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Elapsed time since iTimePageStart, for example a start of 1000 and a current time of 1250
  // prints "Page rendering took: 250ms" inside an HTML comment.
  long iMillisecondsRendering = System.currentTimeMillis() - iTimePageStart;

  ////////////////////////////////
  // Qui stampo il tempo di esecuzione della pagina
  ////////////////////////////////
  out.println( "<!-- Page rendering took: " + (iMillisecondsRendering) + "ms -->");

  // se la sessione è da chiudere, la invalido
  if ( gobContesto.defined("USER_SESSION_ABANDON") ) {
        session.invalidate();
        out.println( "<!-- Session abandon -->");
      }

      out.write("\n\n      ");
// Logged-on users see the version text as is; for others it passes through layout.securedString;
// the formatted footer date follows in both cases.
if (lobjUser.userLoggedOn()) { 
out.write("\n          ");
out.print( "26.10.2 - " );
out.write(' ');
out.print( footerData );
out.write("\n      ");
} else { 
out.write("\n          ");
out.print( layout.securedString( "26.10.2 -" ) );
out.write(' ');
out.print( footerData );
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
// Closes the xPanel div and the POST form opened in the header.
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For other throwables, buffered
      // output is discarded if nothing was sent yet, or flushed if the response is already
      // committed, before the PageContext forwards to the error page.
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
        // Without a PageContext, because getPageContext itself failed, there is no error page to
        // forward to, so the throwable is wrapped in a ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the PageContext taken from the factory at the
      // start of the request is always handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
