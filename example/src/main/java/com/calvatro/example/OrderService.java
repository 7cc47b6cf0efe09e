/*
 * Plain service whose one method either returns a fixed sentence about the item or throws, so
 * callers can exercise both the success and the failure path.
 */
package com.calvatro.example;

/**
 * The example's one service bean, advised by CalAspect.
 */
public class OrderService {

	/**
	 * Describes the order of that item, or fails when asked to.
	 * @param item the ordered item
	 * @param fail whether to fail
	 * @return the description
	 */
	public String describe(String item, boolean fail) {
		if (fail) {
			throw new IllegalStateException("The order of " + item + " failed, as the request asked.");
		}
		// A null item is concatenated as the text null, giving "an order of null".
		return "an order of " + item;
	}
}
