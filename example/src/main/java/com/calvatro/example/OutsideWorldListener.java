/*
 * Servlet context listener that starts the external services the example depends on. It runs an
 * embedded ZooKeeper server on a port parsed from the cluster1.serverList property, and an
 * ActiveMQ consumer that subscribes to every topic at jms.brokerUrl and logs each object message
 * as JSON. Startup brings up ZooKeeper first and then the JMS connection; shutdown closes the
 * connection first and then stops ZooKeeper. Both resources are kept in fields, so
 * contextDestroyed can release whatever contextInitialized managed to create.
 */
package com.calvatro.example;

import com.alibaba.fastjson.JSON;
import com.calvatro.soa.common.config.ProperitesContainer;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.I0Itec.zkclient.ZkServer;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The outside world that the library talks to, started before any plug-in: a ZooKeeper server on
 * the loopback port of cluster1.serverList, and a consumer on every topic of the broker that
 * logs each message it receives, with its topic, as JSON.
 */
public class OutsideWorldListener implements ServletContextListener {

	private static Logger logger = LoggerFactory.getLogger(OutsideWorldListener.class);

	/**
	 * Stays null until startup reaches it; contextDestroyed checks for null, so a partial startup
	 * can still be torn down.
	 */
	private ZkServer zkServer;

	/**
	 * Null when startup failed before the connection was created; closing it also closes its
	 * session and consumer.
	 */
	private Connection connection;

	/**
	 * Starts ZooKeeper, then the consumer.
	 */
	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		try {
			String serverList = ProperitesContainer.provider().getProperty("cluster1.serverList");
			// Takes the text after the last colon as the port; for example, "localhost:2181" gives
			// 2181, and for "a:2181,b:2182" only 2182 is used. A value with no colon is parsed
			// whole, and non-numeric text throws NumberFormatException, which is not caught here.
			int port = Integer.parseInt(serverList.substring(serverList.lastIndexOf(':') + 1));
			// A fresh temporary directory on every start, so ZooKeeper begins with empty data and
			// log folders.
			File zkFolder = Files.createTempDirectory("cal-example-zk").toFile();
			// The no-op lambda is the default-namespace callback, so nothing is created in
			// ZooKeeper when the server starts.
			zkServer = new ZkServer(new File(zkFolder, "data").getPath(), new File(zkFolder, "log").getPath(), zkClient -> { }, port);
			zkServer.start();
			logger.info("ZooKeeper started on port " + port);

			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(ProperitesContainer.provider().getProperty("jms.brokerUrl"));
			// ActiveMQ deserializes an ObjectMessage body only for classes in the listed packages.
			// These cover the library's DTOs and the java.util and java.lang types they contain,
			// such as Date.
			connectionFactory.setTrustedPackages(Arrays.asList("com.calvatro", "java.util", "java.lang"));
			connection = connectionFactory.createConnection();
			// A non-transacted session with automatic acknowledgement, so each message is
			// acknowledged once the listener returns.
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// ">" is ActiveMQ's wildcard that matches every topic name at any depth.
			session.createConsumer(session.createTopic(">")).setMessageListener(message -> {
				try {
					// Messages of any other type are skipped without a log line.
					if (message instanceof ObjectMessage) {
						// The cast holds because the consumer was created on a topic destination.
						String topicName = ((Topic) message.getJMSDestination()).getTopicName();
						logger.info("received on " + topicName + ": " + JSON.toJSONString(((ObjectMessage) message).getObject()));
					}
				} catch (JMSException e) {
					logger.error("Can not read a message.", e);
				}
			});
			// Delivery begins only after start, so the listener is already in place when the first
			// message arrives.
			connection.start();
			logger.info("Consumer listening on every topic of " + ProperitesContainer.provider().getProperty("jms.brokerUrl"));
		} catch (IOException | JMSException e) {
			// Turned into an unchecked exception so the failure propagates out of the container's
			// startup callback.
			throw new IllegalStateException("The outside world can not start.", e);
		}
	}

	/**
	 * Stops the consumer, then ZooKeeper; runs after the plug-ins have been destroyed.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		try {
			if (null != connection) {
				connection.close();
			}
		} catch (JMSException e) {
			// Logged rather than thrown, so ZooKeeper below is still shut down.
			logger.error("Can not close the consumer.", e);
		}
		if (null != zkServer) {
			zkServer.shutdown();
		}
		logger.info("The outside world is stopped.");
	}
}
