/*
 * Stand-in for the maker's message queue client: a producer bound to one destination.
 */
package com.calvatro.mq.producer;

/**
 * Sends serializable objects to its destination.
 */
public interface Producer {

	/**
	 * Publishes the object, which must be serializable, as one message.
	 * @param object the message body
	 * @throws Exception when it can not be sent
	 */
	void sendMessage(Object object) throws Exception;

	/**
	 * Releases the producer's connection.
	 */
	void close();
}
