/*
 * Value object used as a key for per-method statistics. Two instances built from the same
 * application code, host, class name, and method signature are equal and hash alike, so they work
 * as one entry of a hash-based map. The fields are set only in the constructor and have no
 * setters, so a key's hash does not change while it is stored. It implements ICalStatisticTarget,
 * as ServletForStatistic does.
 */
package com.calvatro.cal.internal.statistic;

/**
 * Statistics key for one method of one application host, advised or user defined; equals and
 * hashCode both use all four fields.
 */
public class GeneralMethod implements ICalStatisticTarget {

	/**
	 * Not final, but no method writes these four fields after the constructor.
	 */
	private String appCode;
	private String appHost;
	private String className;
	private String methodSignature;

	/**
	 * No field is checked, so any of them may be null, and two nulls compare equal.
	 */
	public GeneralMethod(String appCode, String appHost, String className, String methodSignature) {
		this.appCode = appCode;
		this.appHost = appHost;
		this.className = className;
		this.methodSignature = methodSignature;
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
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the methodSignature
	 */
	public String getMethodSignature() {
		return methodSignature;
	}

	/**
	 * Must stay consistent with equals: the same four fields, with null hashing as 0.
	 */
	@Override
	public int hashCode() {
		// Folds the four fields with the multiplier 31. With all four fields null, the result is 1
		// multiplied by 31 four times, which is 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appCode == null) ? 0 : appCode.hashCode());
		result = prime * result + ((appHost == null) ? 0 : appHost.hashCode());
		result = prime * result + ((className == null) ? 0 : className.hashCode());
		result = prime * result + ((methodSignature == null) ? 0 : methodSignature.hashCode());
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
		if (!(obj instanceof GeneralMethod))
			return false;
		GeneralMethod other = (GeneralMethod) obj;
		// For each field, two nulls match, one null against a value fails, and otherwise
		// String.equals decides, case-sensitively.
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
		if (className == null) {
			if (other.className != null)
				return false;
		} else if (!className.equals(other.className))
			return false;
		if (methodSignature == null) {
			if (other.methodSignature != null)
				return false;
		} else if (!methodSignature.equals(other.methodSignature))
			return false;
		return true;
	}

	/**
	 * @return the four fields
	 */
	@Override
	public String toString() {
		return "GeneralMethod [appCode=" + appCode + ", appHost=" + appHost
				+ ", className=" + className + ", methodSignature=" + methodSignature + "]";
	}
}
