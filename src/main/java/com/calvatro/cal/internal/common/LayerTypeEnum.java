/*
 * Maps each layer kind to a fixed integer code, 1 for ACTION and 2 for SPRINGBEANSERVICE, and that
 * code is what gets stored instead of the enum name.
 */
package com.calvatro.cal.internal.common;

/**
 * The layer a recorded call belongs to: a web entry point (a servlet, a Spring MVC handler or a
 * Struts2 action) or a method of a Spring bean.
 */
public enum LayerTypeEnum {
	/**
	 * web entry points.
	 */
	ACTION(1),
	/**
	 * methods of Spring beans and user defined method calls.
	 */
	SPRINGBEANSERVICE(2);

	/**
	 * Boxed Integer, matching the Integer layerType field of CalLogInfo.
	 */
	private final Integer code;

	/**
	 * @param code the code written to CalLogInfo and CalAnalyse
	 */
	private LayerTypeEnum(Integer code) {
		this.code = code;
	}

	/**
	 * @return the code written to CalLogInfo and CalAnalyse
	 */
	public Integer getCode() {
		return code;
	}
}
