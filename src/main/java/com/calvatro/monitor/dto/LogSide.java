/*
 * Tells whether an error record was built from a client-side or a server-side log.
 */
package com.calvatro.monitor.dto;

enum LogSide{
	client,
	server,
	
}
