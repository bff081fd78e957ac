/*
 * Reads a named cookie from the current JSF request's cookie map and writes one through
 * CookieUtils when the response is a servlet response.
 */
package be.fenridex.util;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class JsfCookieUtils {

    public static String getCookie(FacesContext context, String cookieName) {
        Map<String, Object> cookieMap = context.getExternalContext().getRequestCookieMap();
        Cookie cookie = (Cookie)cookieMap.get(cookieName);
        // Returns null when the request carries no cookie of that name.
        return (cookie != null) ? cookie.getValue() : null;
    }
    
    public static void setCookie(FacesContext context, String cookieName, String cookieValue) {
        Object response = context.getExternalContext().getResponse();
        // With any other response type the value is not set and no error is raised.
        if (response instanceof HttpServletResponse) {
            CookieUtils.setCookie((HttpServletResponse)response, cookieName, cookieValue);
        }
    }
}
