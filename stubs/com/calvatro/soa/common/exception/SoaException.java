/*
 * Stand-in for the SOA library's exception type; the code here only catches it.
 */
package com.calvatro.soa.common.exception;

/**
 * An unchecked failure of the SOA layer.
 */
public class SoaException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
