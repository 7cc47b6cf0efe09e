/*
 * Stand-in for the maker's common key helper.
 */
package com.calvatro.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes request ids.
 */
public class KeyUtil {

	private static final AtomicLong sequence = new AtomicLong(0);

	/**
	 * Returns a request id unique to each call in this process: the pool id, the time to the
	 * millisecond and a sequence number.
	 * @param poolId the application's code
	 * @param date the time of the request
	 * @return the request id
	 */
	public static String getReqId(String poolId, Date date) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
		return poolId + "_" + time + "_" + sequence.incrementAndGet();
	}
}
