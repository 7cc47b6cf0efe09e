/*
 * Stand-in for the maker's message queue client: a producer's settings.
 */
package com.calvatro.mq.producer;

/**
 * A producer's settings. Over ActiveMQ the send mode is applied; the Hessian compression
 * threshold and the thread pool size belong to the maker's own wire format and sender threads,
 * which ActiveMQ replaces with Java serialization and its own transport thread, so they are kept
 * but not applied.
 */
public class ProducerConfig {

	private SendMode mode;

	private int hessianCompressionThreshold;

	private int threadPoolSize;

	/**
	 * @return the send mode, null when not set
	 */
	public SendMode getMode() {
		return mode;
	}

	/**
	 * @param mode the send mode
	 */
	public void setMode(SendMode mode) {
		this.mode = mode;
	}

	/**
	 * @param hessianCompressionThreshold body size above which the maker's client compresses
	 */
	public void setHessianCompressionThreshold(int hessianCompressionThreshold) {
		this.hessianCompressionThreshold = hessianCompressionThreshold;
	}

	/**
	 * @param threadPoolSize sender threads of the maker's client
	 */
	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}
}
