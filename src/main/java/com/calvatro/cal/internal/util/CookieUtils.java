/*
 * Finds one cookie value by name in a servlet request, scanning the request's cookies in order.
 */
package com.calvatro.cal.internal.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads cookies of a request.
 */
public class CookieUtils {

	/**
	 * Returns the value of the first cookie of that name, null when the request has none.
	 * @param httpServletRequest the request
	 * @param cookieName the cookie's name
	 * @return the cookie's value
	 */
	public static String getCookieValue(HttpServletRequest httpServletRequest, String cookieName) {
		Cookie[] cookies = httpServletRequest.getCookies();
		// The servlet API returns null, not an empty array, when the request sent no cookies.
		if (null != cookies) {
			for (Cookie cookie : cookies) {
				// Exact, case-sensitive match on the name. A null cookieName throws
				// NullPointerException, but only when the request has cookies.
				if (cookieName.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
