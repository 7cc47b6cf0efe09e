/*
 * Stand-in for the maker's message queue client: how a producer sends.
 */
package com.calvatro.mq.producer;

/**
 * ASYNC_MODE: a send returns without waiting for the broker's receipt.
 */
public enum SendMode {
	ASYNC_MODE
}
