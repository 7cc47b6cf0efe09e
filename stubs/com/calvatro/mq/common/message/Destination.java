/*
 * Stand-in for the maker's message queue client: where a producer sends to, a topic by name,
 * in a namespace or in the default one.
 */
package com.calvatro.mq.common.message;

/**
 * A topic, named as the broker knows it: "name", or "namespace.name" inside a namespace.
 */
public class Destination {

	private final String topicName;

	/**
	 * @param topicName the topic's name on the broker
	 */
	private Destination(String topicName) {
		this.topicName = topicName;
	}

	/**
	 * The topic of that name in the default namespace.
	 * @param name the topic's name
	 * @return the destination
	 */
	public static Destination topic(String name) {
		return new Destination(name);
	}

	/**
	 * The topic of that name in that namespace.
	 * @param namespace the namespace
	 * @param name the topic's name
	 * @return the destination
	 */
	public static Destination topic(String namespace, String name) {
		return new Destination(namespace + "." + name);
	}

	/**
	 * @return the topic's name on the broker
	 */
	public String getTopicName() {
		return topicName;
	}
}
