/*
 * Stand-in for the SOA library's class name helper.
 */
package com.calvatro.soa.common.util;

/**
 * Helpers around classes.
 */
public class SoaUtil {

	private static final String PROXY_CLASS_NAME_MARK = "$$";

	/**
	 * Returns the object's full class name, or the class's own name when given a Class, without
	 * the "$$..." tail that a CGLIB proxy adds.
	 * @param object an object or a Class
	 * @return the class name
	 */
	public static String getRawClassName(Object object) {
		Class<?> theClass = (object instanceof Class) ? (Class<?>) object : object.getClass();
		String className = theClass.getName();
		int proxyMarkIndex = className.indexOf(PROXY_CLASS_NAME_MARK);
		if (proxyMarkIndex > 0) {
			className = className.substring(0, proxyMarkIndex);
		}
		return className;
	}
}
