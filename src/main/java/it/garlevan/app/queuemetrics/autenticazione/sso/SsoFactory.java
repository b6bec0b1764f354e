package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Creates SSO drivers by name and renders the SSO login buttons for the homepage.
 */
public class SsoFactory {
        
    /**
     * Return an SsoDriver based on "driverName" that has been already
     * setup for the current HttpRequest (the URL is passed so that it can
     * create return links using the right address).
     * @param driverName
     * @param props
     * @param req
     * @return 
     */
    public static SsoDriver build(String driverName, LProperties props, HttpServletRequest req) {
        // Names are matched case-insensitively. Any name other than google or microsoft throws
        // IllegalArgumentException.
        SsoDriver drv = null;
        // return the requested driver
        if (driverName.equalsIgnoreCase("google")) {
            drv = new AuthGoogle();
        } else if (driverName.equalsIgnoreCase("microsoft")) {
            drv = new AuthMicrosoft();
        }
        
        // check that drv is correctly set up
        if (drv==null) throw new IllegalArgumentException("Unknown SSO driver: '" + driverName + "'");
        
        // Setup the driver
        String url = "?";   // used when there is no request
        // Without a request, drivers are set up with "?" as their base URL instead of the webapp
        // address.
        if (req!=null) {
            url = Web.getWebappUrl(req, true);
        }
        drv.setup(props, url);
        
        // return to caller
        return drv;
    }
    
    /**
     * Return a list of HomepageLink that represent the homepage access for
     * all SSO configured drivers.
     * @param props
     * @param req
     * @return 
     */
    public static List<SsoDriver.HomepageLink> getAllowedLinks(LProperties props, HttpServletRequest req) {
        List<SsoDriver.HomepageLink> alist = new ArrayList<>();
        // A new driver is built for each configured name, in configuration order. One unknown name
        // makes the whole call throw, and a duplicated name yields a duplicate button.
        List<String> drivers = Props.ssoDriver(props);
        for (String driver : drivers) {
            alist.add(build( driver, props, req).getHomepageLink());
        }
        return alist;
    }
    
    /** 
     *  Call this method to get the HTML for configured SSO logins over
     *  the login page for the homepage. Will generate something like:
    
        <div class="hrtext">
            <div class="hrbefore"><hr></div>
            <div class="hrcontent"><h5>Sign in with</h5></div>
            <div class="hrafter"><hr></div>
        </div>

        <div class="oauth-container">
          <a href="/qm-331/sso">
            <div class="oauth-btn oauth-btn-default">
              <img id="oauth-image" src="https://developers.google.com/identity/images/btn_google_signin_dark_normal_web.png" class="x-icon"></img>
              <div class="oauth-text">Sign in with Google</div>
            </div>
          </a>
        </div>

        <div class="oauth-container">
          <a href="/qm-331/sso">
            <div class="oauth-btn oauth-btn-default">
              <img id="oauth-image" src="https://docs.microsoft.com/en-us/azure/active-directory/develop/media/howto-add-branding-in-azure-ad-apps/the-sign-in-page-with-customized-branding.png" class="x-icon"></img>
              <div class="oauth-text">Sign in with Microsoft</div>
            </div>
          </a>
        </div>

     * @param dec
     * @param props
     * @param req
     * @return 
     */
    public static String getHomepageHtml(LDecoder dec, LProperties props, HttpServletRequest req) {
        
        List<SsoDriver.HomepageLink> alist = getAllowedLinks(props, req);
        
        // With no configured drivers, even the separator block is omitted.
        if (alist.isEmpty()) return "";
        StringBuffer sb = new StringBuffer();
        
        sb.append("<div class=\"hrtext\">\n" +
                "      <div class=\"hrbefore\">\n" +
                "        <hr>\n" +
                "      </div>\n" +
                "\n" +
                "      <div class=\"hrcontent\">\n" +
                "        <h5>"+dec.k("logon_ssoLogInWith")+"</h5>\n" +
                "      </div>\n" +
                "\n" +
                "      <div class=\"hrafter\">\n" +
                "        <hr>\n" +
                "      </div>\n" +
                "    </div>\n");
        
        for (SsoDriver.HomepageLink hpl : alist) {
            // The href is single-quoted. The link URL, image URL and text from each driver are
            // inserted as they are.
            sb.append("<div class=\"oauth-container\">\n" +
                "    <a href='" + hpl.linkUrl + "'>\n" +
                "      <div class=\"oauth-btn oauth-btn-default\">" +
                 "<img id=\"oauth-image\" "+
                "        src=\"" + hpl.imageUrl + "\" class=\"x-icon\">"+
                "</img> \n" +
                "  <div class=\"oauth-text\">" +
                "    " + hpl.linkText + "" +
                "      </div></div>" +
                "</a>\n" +
                "    </div>");
        }
        
            return sb.toString();
    }

}
