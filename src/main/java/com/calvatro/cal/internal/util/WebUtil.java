/*
 * Static helpers that turn parts of a servlet request into text: the client address, the full URL,
 * the request line, the headers, and the parameters. Each method builds a new string from what the
 * request returns and leaves the request's headers and URL unchanged.
 */
package com.calvatro.cal.internal.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Reads the parts of a request that a call log keeps.
 */
public class WebUtil {

	private static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";

	/**
	 * Returns the client's address: the first address in X-Forwarded-For when a proxy set it,
	 * else the remote address.
	 * @param httpServletRequest the request
	 * @return the client's address
	 */
	public static String getClientIp(HttpServletRequest httpServletRequest) {
		String forwardedFor = httpServletRequest.getHeader(HEADER_X_FORWARDED_FOR);
		// isNotBlank sends a missing, empty, or whitespace-only header to the remote-address
		// fallback.
		if (StringUtils.isNotBlank(forwardedFor)) {
			// Keeps only the text before the first comma, trimmed; for example, "client, proxy1"
			// gives "client", and a header with no comma is returned whole.
			return StringUtils.substringBefore(forwardedFor, ",").trim();
		}
		// The address of the immediate peer, which is the proxy itself when a proxy sets no
		// X-Forwarded-For header.
		return httpServletRequest.getRemoteAddr();
	}

	/**
	 * Returns the request's URL with its query string, when it has one.
	 * @param httpServletRequest the request
	 * @return the full URL
	 */
	public static String getRequestFullUrl(HttpServletRequest httpServletRequest) {
		StringBuffer requestUrl = httpServletRequest.getRequestURL();
		String queryString = httpServletRequest.getQueryString();
		if (null != queryString) {
			requestUrl.append('?').append(queryString);
		}
		return requestUrl.toString();
	}

	/**
	 * Returns the request line as text, such as "method=GET, protocol=HTTP/1.1, uri=/a".
	 * @param httpServletRequest the request
	 * @return the method info
	 */
	public static String getRequestMethodInfo(HttpServletRequest httpServletRequest) {
		// getRequestURI has neither the scheme and host nor the query string; for example, it
		// gives "/mvc/orders".
		return "method=" + httpServletRequest.getMethod() + ", protocol=" + httpServletRequest.getProtocol()
				+ ", uri=" + httpServletRequest.getRequestURI();
	}

	/**
	 * Returns the request's headers as text, such as "headers={Host=a, Accept=b}".
	 * @param httpServletRequest the request
	 * @return the headers info
	 */
	public static String getRequestHeadersInfo(HttpServletRequest httpServletRequest) {
		StringBuilder sb = new StringBuilder("headers={");
		Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
		// getHeaderNames may return null when the container allows no access to headers, which
		// yields "headers={}".
		while (null != headerNames && headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			// getHeader returns only the first value of a repeated header, so later values of the
			// same name are not shown.
			sb.append(headerName).append('=').append(httpServletRequest.getHeader(headerName));
			// Looking ahead with hasMoreElements adds a separator only between entries, so no
			// trailing comma appears.
			if (headerNames.hasMoreElements()) {
				sb.append(", ");
			}
		}
		return sb.append('}').toString();
	}

	/**
	 * Returns the request's parameters as text, such as "parameters={a=[1], b=[2, 3]}".
	 * @param httpServletRequest the request
	 * @return the parameters info
	 */
	public static String getRequestParamtersInfo(HttpServletRequest httpServletRequest) {
		StringBuilder sb = new StringBuilder("parameters={");
		// Empty before the first entry and ", " after it; a request with no parameters yields
		// "parameters={}".
		String separator = "";
		for (Map.Entry<String, String[]> entry : httpServletRequest.getParameterMap().entrySet()) {
			// Arrays.toString prints every value, so item=pen&item=ink gives item=[pen, ink].
			// Calling getParameterMap makes the container parse a form-encoded POST body.
			sb.append(separator).append(entry.getKey()).append('=').append(Arrays.toString(entry.getValue()));
			separator = ", ";
		}
		return sb.append('}').toString();
	}
}
