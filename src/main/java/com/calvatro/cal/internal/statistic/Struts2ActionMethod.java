/*
 * A value object naming one Struts2 action method within an application and host, passed around as
 * a statistics target. Its four strings are assigned only in the constructor and have no setters,
 * so an instance keeps its values once built. Equality and hash code both cover all four fields,
 * so equal instances collapse to one key in hash-based maps or sets, and toString prints all four
 * for log messages.
 */
package com.calvatro.cal.internal.statistic;

public class Struts2ActionMethod implements ICalStatisticTarget {

	private String appCode;

	private String appHost;

	// Struts2ActionMethod 的唯一键 : (appCode, appHost, actionClassName, actionMethodName)
	private String actionClassName;
	private String actionMethodName;

	public Struts2ActionMethod(String appCode, String appHost,
			String actionClassName, String actionMethodName) {
		this.appCode = appCode;
		this.appHost = appHost;
		this.actionClassName = actionClassName;
		this.actionMethodName = actionMethodName;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination over all four fields, with null counted as 0; for
		// example, with every field null the result goes 1, 31, 961, 29791, 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((actionClassName == null) ? 0 : actionClassName.hashCode());
		result = prime * result + ((actionMethodName == null) ? 0 : actionMethodName.hashCode());
		result = prime * result + ((appCode == null) ? 0 : appCode.hashCode());
		result = prime * result + ((appHost == null) ? 0 : appHost.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, so an instance of a subclass with the same four values also compares
		// equal.
		if (!(obj instanceof Struts2ActionMethod))
			return false;
		Struts2ActionMethod other = (Struts2ActionMethod) obj;
		// Each field pair matches when both are null or both are equal strings; a null on only one
		// side returns false.
		if (actionClassName == null) {
			if (other.actionClassName != null)
				return false;
		} else if (!actionClassName.equals(other.actionClassName))
			return false;
		if (actionMethodName == null) {
			if (other.actionMethodName != null)
				return false;
		} else if (!actionMethodName.equals(other.actionMethodName))
			return false;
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
		return true;
	}

	@Override
	public String toString() {
		return "Struts2ActionMethod [appCode=" + appCode + ", appHost=" + appHost
				+ ", actionClassName=" + actionClassName + ", actionMethodName=" + actionMethodName + "]";
	}

	// 注意：下面是 getter 方法
	public String getAppCode() {
		return appCode;
	}

	public String getAppHost() {
		return appHost;
	}
	
	public String getActionClassName() {
		return actionClassName;
	}
	
	public String getActionMethodName() {
		return actionMethodName;
	}
}
