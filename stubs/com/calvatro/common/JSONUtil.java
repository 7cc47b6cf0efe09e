/*
 * Stand-in for the maker's JSON helper; fastjson does the work.
 */
package com.calvatro.common;

import com.alibaba.fastjson.JSON;

/**
 * JSON helpers.
 */
public class JSONUtil {

	/**
	 * Parses the JSON text into an object of that type.
	 * @param text JSON text
	 * @param type the type to build
	 * @return the object, null for null text
	 */
	public static <T> T parseObject(String text, Class<T> type) {
		return JSON.parseObject(text, type);
	}
}
