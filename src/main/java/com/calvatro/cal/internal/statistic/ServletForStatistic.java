/*
 * Value object used as a key for per-entry web statistics: one servlet path and HTTP method of one
 * host of one application. GET and POST on the same path therefore count as separate keys. The
 * fields are set only in the constructor and have no setters, so a stored key keeps its hash.
 */
package com.calvatro.cal.internal.statistic;

/**
 * Statistics key for one web filter entry of one application host; equals and hashCode both use
 * all four fields.
 */
public class ServletForStatistic implements ICalStatisticTarget {

	/**
	 * Not final, but no method writes these four fields after the constructor.
	 */
	private String appCode;
	private String appHost;
	private String servletPath;
	private String httpMethod;

	/**
	 * No field is checked, so any of them may be null, and two nulls compare equal.
	 */
	public ServletForStatistic(String appCode, String appHost, String servletPath, String httpMethod) {
		this.appCode = appCode;
		this.appHost = appHost;
		this.servletPath = servletPath;
		this.httpMethod = httpMethod;
	}

	/**
	 * @return the appCode
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * @return the appHost
	 */
	public String getAppHost() {
		return appHost;
	}

	/**
	 * @return the servletPath
	 */
	public String getServletPath() {
		return servletPath;
	}

	/**
	 * @return the httpMethod
	 */
	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Must stay consistent with equals: the same four fields, with null hashing as 0.
	 */
	@Override
	public int hashCode() {
		// Equal keys always hash alike. Keys that differ only in httpMethod, such as GET and POST,
		// differ in the last fold step and so usually land in different buckets.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appCode == null) ? 0 : appCode.hashCode());
		result = prime * result + ((appHost == null) ? 0 : appHost.hashCode());
		result = prime * result + ((servletPath == null) ? 0 : servletPath.hashCode());
		result = prime * result + ((httpMethod == null) ? 0 : httpMethod.hashCode());
		return result;
	}

	/**
	 * Equal when all four fields are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses, so a subclass instance with the same four fields
		// counts as equal.
		if (!(obj instanceof ServletForStatistic))
			return false;
		ServletForStatistic other = (ServletForStatistic) obj;
		if (appCode == null) {
			if (other.appCode != null)
				return false;
		} else if (!appCode.equals(other.appCode))
			return false;
		if (appHost == null) {
			if (other.appHost != null)
				return false;
		} else if (!appHost.equals(other.appHost))
			return false;
		// String.equals is case-sensitive, so "/orders" and "/Orders" are different keys.
		if (servletPath == null) {
			if (other.servletPath != null)
				return false;
		} else if (!servletPath.equals(other.servletPath))
			return false;
		// Also case-sensitive: "get" and "GET" make two separate keys.
		if (httpMethod == null) {
			if (other.httpMethod != null)
				return false;
		} else if (!httpMethod.equals(other.httpMethod))
			return false;
		return true;
	}

	/**
	 * @return the four fields
	 */
	@Override
	public String toString() {
		return "ServletForStatistic [appCode=" + appCode + ", appHost=" + appHost
				+ ", servletPath=" + servletPath + ", httpMethod=" + httpMethod + "]";
	}
}
