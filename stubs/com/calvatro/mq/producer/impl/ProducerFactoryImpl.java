/*
 * Stand-in for the maker's message queue client: producers that publish to JMS topics on an
 * Apache ActiveMQ broker. The setting jms.brokerUrl names the broker; by default it is an
 * embedded, non-persistent one in this JVM, without a shutdown hook of its own, so that what is
 * left can still be sent while the JVM stops.
 */
package com.calvatro.mq.producer.impl;

import com.calvatro.mq.common.message.Destination;
import com.calvatro.mq.producer.Producer;
import com.calvatro.mq.producer.ProducerConfig;
import com.calvatro.mq.producer.SendMode;
import com.calvatro.soa.common.config.ProperitesContainer;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.io.Serializable;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Creates producers, one broker connection each.
 */
public class ProducerFactoryImpl {

	/**
	 * the setting that names the broker.
	 */
	public static final String BROKER_URL_KEY = "jms.brokerUrl";

	/**
	 * the broker used when the setting is missing.
	 */
	public static final String DEFAULT_BROKER_URL = "vm://localhost?broker.persistent=false&broker.useJmx=false&broker.useShutdownHook=false";

	private static final ProducerFactoryImpl producerFactoryImpl = new ProducerFactoryImpl();

	/**
	 * @return the one factory
	 */
	public static ProducerFactoryImpl getInstance() {
		return producerFactoryImpl;
	}

	/**
	 * Connects to the broker and makes a producer for the destination's topic.
	 * @param destination the topic to publish to
	 * @param config the producer's settings
	 * @return the producer
	 * @throws JMSException when the broker can not be reached
	 */
	public Producer createProducer(Destination destination, ProducerConfig config) throws JMSException {
		String brokerUrl = ProperitesContainer.provider().getProperty(BROKER_URL_KEY);
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(null != brokerUrl ? brokerUrl : DEFAULT_BROKER_URL);
		connectionFactory.setUseAsyncSend(SendMode.ASYNC_MODE == config.getMode());
		Connection connection = connectionFactory.createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer messageProducer = session.createProducer(session.createTopic(destination.getTopicName()));
			return new JmsTopicProducer(connection, session, messageProducer);
		} catch (JMSException e) {
			connection.close();
			throw e;
		}
	}

	/**
	 * A producer on one JMS topic. A JMS session serves one thread at a time, so sends are
	 * serialized.
	 */
	private static class JmsTopicProducer implements Producer {

		private final Connection connection;
		private final Session session;
		private final MessageProducer messageProducer;

		/**
		 * @param connection the producer's own connection
		 * @param session its session
		 * @param messageProducer the JMS producer on the topic
		 */
		JmsTopicProducer(Connection connection, Session session, MessageProducer messageProducer) {
			this.connection = connection;
			this.session = session;
			this.messageProducer = messageProducer;
		}

		@Override
		public synchronized void sendMessage(Object object) throws JMSException {
			messageProducer.send(session.createObjectMessage((Serializable) object));
		}

		@Override
		public synchronized void close() {
			try {
				connection.close();
			} catch (JMSException e) {
				throw new IllegalStateException("Can not close the connection to the broker.", e);
			}
		}
	}
}
