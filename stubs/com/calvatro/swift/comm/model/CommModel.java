/*
 * Stand-in for the maker's communication model; MonitorJmsSendUtil only sends it.
 */
package com.calvatro.swift.comm.model;

import java.io.Serializable;

/**
 * A serializable model sent to the assert_monitor topic.
 */
public class CommModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
