/*
 * Reads and writes cookies on servlet requests and responses: getCookie finds a value by name
 * suffix, and setCookie writes a cookie for the whole site that lasts a year.
 */
package be.fenridex.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtils {

    public static String getCookie(HttpServletRequest request, String cookieName) {
        String result = null;

        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }

        for (Cookie cookie : cookies) {
            String name = cookie.getName().trim();
            // Matching is by suffix, so any cookie whose trimmed name ends with cookieName counts;
            // when no match has the prefix, the last match in the array wins.
            if (name.endsWith(cookieName)) {
                if (name.startsWith("AMWEBJCT")) {
                    // a matching cookie with the AMWEBJCT prefix takes precedence over any other match
                    return cookie.getValue();
                } else {
                    result = cookie.getValue();
                }
            }
        }
        return result;
    }

    public static void setCookie(HttpServletResponse response, String cookieName,
            String cookieValue) {
        // A null value is written as an empty string, and the path "/" makes the cookie apply to
        // every path on the host.
        Cookie cookie = new Cookie(cookieName, (cookieValue != null) ? cookieValue : "");
        cookie.setPath("/");
        cookie.setMaxAge(31536000); // 1 year
        response.addCookie(cookie);
    }
}
