/*
 * Identifies a Spring web handler as a statistic target by app code, host, handler class and
 * handler method. equals and hashCode cover all four fields, null-safely, so two instances with
 * the same values share one per-minute row when used as map keys. The setters change those fields,
 * so an instance changed while it is a key is no longer found under its old hash.
 */
package com.calvatro.cal.internal.statistic;

public class SpringWebHandler implements ICalStatisticTarget {

	private String appCode;
	private String appHost;
	private String handlerClassName;
	private String handlerMethodName;
	
	public SpringWebHandler(String appCode, String appHost, String handlerClassName, String handlerMethodName) {
		this.appCode = appCode;
		this.appHost = appHost;
		this.handlerClassName = handlerClassName;
		this.handlerMethodName = handlerMethodName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppHost() {
		return appHost;
	}

	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

	public String getHandlerMethodName() {
		return handlerMethodName;
	}

	public void setHandlerMethodName(String handlerMethodName) {
		this.handlerMethodName = handlerMethodName;
	}

	/**
	 * Combines the four fields with multiplier 31, and a null field adds 0. Equal objects get
	 * equal hashes because equals compares the same four fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appCode == null) ? 0 : appCode.hashCode());
		result = prime * result + ((appHost == null) ? 0 : appHost.hashCode());
		result = prime * result + ((handlerClassName == null) ? 0 : handlerClassName.hashCode());
		result = prime * result + ((handlerMethodName == null) ? 0 : handlerMethodName.hashCode());
		return result;
	}

	/**
	 * getClass rather than instanceof, so an instance of a subclass never equals a
	 * SpringWebHandler. Two null fields count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SpringWebHandler other = (SpringWebHandler) obj;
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
		if (handlerClassName == null) {
			if (other.handlerClassName != null)
				return false;
		} else if (!handlerClassName.equals(other.handlerClassName))
			return false;
		if (handlerMethodName == null) {
			if (other.handlerMethodName != null)
				return false;
		} else if (!handlerMethodName.equals(other.handlerMethodName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SpringWebHandler [appCode=" + appCode + ", appHost=" + appHost + ", handlerClassName=" + handlerClassName
				+ ", handlerMethodName=" + handlerMethodName + "]";
	}

	public static void main(String[] args) {
	}
	
}
