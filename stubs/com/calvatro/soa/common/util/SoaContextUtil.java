/*
 * Stand-in for the SOA library's per-thread call context: the global id of the current call
 * chain, its hop and its attributes.
 */
package com.calvatro.soa.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SOA context of the current thread.
 */
public class SoaContextUtil {

	private static final ThreadLocal<SoaContext> soaContextThreadLocal = new ThreadLocal<SoaContext>();

	/**
	 * Returns the current chain's global id; a thread with no chain yet starts one with a new
	 * unique id.
	 * @return the global id
	 */
	public static String getGlobalId() {
		return getSoaContext().globalId;
	}

	/**
	 * Joins the current thread to the chain of that global id.
	 * @param globalId the chain's global id
	 */
	public static void setGlobalId(String globalId) {
		getSoaContext().globalId = globalId;
	}

	/**
	 * Returns the hop of this call on its chain, 0 for a chain that started on this thread.
	 * @return the request hop
	 */
	public static Integer getRequestHop() {
		return getSoaContext().requestHop;
	}

	/**
	 * Stores an attribute in the current context.
	 * @param key the attribute's name
	 * @param value its value, may be null
	 */
	public static void setAttribute(String key, Object value) {
		getSoaContext().attributes.put(key, value);
	}

	/**
	 * Drops the current thread's context.
	 */
	public static void clean() {
		soaContextThreadLocal.remove();
	}

	/**
	 * Returns the thread's context, creating it when missing.
	 * @return the context
	 */
	private static SoaContext getSoaContext() {
		SoaContext soaContext = soaContextThreadLocal.get();
		if (null == soaContext) {
			soaContext = new SoaContext();
			soaContextThreadLocal.set(soaContext);
		}
		return soaContext;
	}

	/**
	 * One thread's context.
	 */
	private static class SoaContext {
		private String globalId = UUID.randomUUID().toString().replace("-", "");
		private Integer requestHop = Integer.valueOf(0);
		private final Map<String, Object> attributes = new HashMap<String, Object>();
	}
}
