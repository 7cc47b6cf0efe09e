/*
 * Declares a serializable log type that holds nothing but its fixed serialization version.
 */
package com.calvatro.monitor.dto;

import java.io.Serializable;

/**
 * 应用自定义日志: a log that an application defines itself, sent to the pooldefinedlogqueue topic.
 */
public class PoolDefinedLog implements Serializable {

	private static final long serialVersionUID = 1L;
}
