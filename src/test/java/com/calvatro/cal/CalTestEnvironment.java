/*
 * Starts the shared test fixtures once per run and lets tests wait for what the library sent. The
 * consumer files each received list under its topic name in receivedLists, which awaitObject,
 * receivedObjects and assertAbsentOnceArrived then search. writeCalConfig changes the library's
 * CAL settings through ZooKeeper and blocks until the library reports them, so tests that change
 * settings must reset them afterwards.
 */
package com.calvatro.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.common.CalConfig;
import com.calvatro.cal.internal.common.CalConfigCenter;
import com.calvatro.cal.internal.common.CalConstants;
import com.calvatro.soa.common.config.ProperitesContainer;
import com.calvatro.soa.common.util.ZkUtil;

import jakarta.jms.Connection;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.I0Itec.zkclient.ZkServer;
import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * What the tests need around the library, started once for the whole run: an in-process
 * ZooKeeper at the address in cluster1.serverList, and a consumer on every topic of the broker
 * that the library's producers send to.
 */
public final class CalTestEnvironment {

	/**
	 * Twenty seconds, the limit for both awaitObject and awaitTrue.
	 */
	private static final long WAIT_MILLISECONDS = 20000;

	/**
	 * topic name to the lists received on it, one a message.
	 */
	private static final Map<String, List<List<?>>> receivedLists = new ConcurrentHashMap<String, List<List<?>>>();

	/**
	 * Read and written only inside the synchronized start, so the fixtures start at most once
	 * however many test classes call it.
	 */
	private static boolean started;

	/**
	 * Starts ZooKeeper and the consumer, once; then the library's config centre.
	 * @throws Exception when either can not start
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		String serverList = ProperitesContainer.provider().getProperty(ZkUtil.SERVER_LIST_KEY);
		// The port is whatever follows the last colon: localhost:2181 gives 2181. With several
		// servers listed, only the last one's port is used.
		int port = Integer.parseInt(serverList.substring(serverList.lastIndexOf(':') + 1));
		File zkFolder = Files.createTempDirectory("cal-test-zk").toFile();
		ZkServer zkServer = new ZkServer(new File(zkFolder, "data").getPath(), new File(zkFolder, "log").getPath(), zkClient -> { }, port);
		zkServer.start();

		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(ProperitesContainer.provider().getProperty("jms.brokerUrl"));
		// Without this, ActiveMQ refuses to deserialize ObjectMessage bodies from packages outside
		// its allowed list, and getObject would fail for the library's classes.
		connectionFactory.setTrustAllPackages(true);
		Connection connection = connectionFactory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// In ActiveMQ, > matches every topic name, so one consumer sees all producers.
		session.createConsumer(session.createTopic(">")).setMessageListener(message -> {
			if (!(message instanceof ObjectMessage)) {
				return; // the broker's advisories
			}
			try {
				String topicName = ((Topic) message.getJMSDestination()).getTopicName();
				// Every object body is taken to be a list; anything else fails the cast and is
				// rethrown from the listener.
				List<?> list = (List<?>) ((ObjectMessage) message).getObject();
				receivedLists.computeIfAbsent(topicName, key -> new ArrayList<List<?>>());
				// The per-topic ArrayList is not thread-safe, so the add here and the copy in
				// receivedLists share this lock.
				synchronized (receivedLists) {
					receivedLists.get(topicName).add(list);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// JMS delivers nothing to the listener until the connection is started.
		connection.start();
		// Runs only after both are up, so ZooKeeper at serverList is already listening and the
		// consumer already subscribed when the library's config centre is first touched.
		CalConfigCenter.getCalConfigCenter();
		// Set last: if any step above throws, a later start tries again.
		started = true;
	}

	/**
	 * Waits for an object of that type on that topic that the matcher accepts.
	 * @return the first such object
	 */
	public static <T> T awaitObject(String topicName, Class<T> type, Predicate<T> matcher) throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_MILLISECONDS;
		while (System.currentTimeMillis() < deadline) {
			List<T> found = receivedObjects(topicName, type, matcher);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			// Polls every 50 ms; each round rescans every list received on the topic.
			Thread.sleep(50);
		}
		// fail throws an AssertionError, so the null below is never returned. The message lists
		// what did arrive on the topic.
		fail("Nothing on " + topicName + " matched within " + WAIT_MILLISECONDS + " ms; received: " + receivedLists.get(topicName));
		return null;
	}

	/**
	 * @return the objects of that type received so far on that topic that the matcher accepts
	 */
	public static <T> List<T> receivedObjects(String topicName, Class<T> type, Predicate<T> matcher) {
		List<T> found = new ArrayList<T>();
		// Iterates a copy, so lists the listener adds meanwhile do not disturb the loop.
		for (List<?> list : receivedLists(topicName)) {
			for (Object object : list) {
				// isInstance is checked first, so the matcher only ever sees objects of the
				// requested type, even on topics that carry several types.
				if (type.isInstance(object) && matcher.test(type.cast(object))) {
					found.add(type.cast(object));
				}
			}
		}
		return found;
	}

	/**
	 * @return a copy of the lists received so far on that topic
	 */
	public static List<List<?>> receivedLists(String topicName) {
		synchronized (receivedLists) {
			// A topic with nothing received yet gives an empty list.
			return new ArrayList<List<?>>(receivedLists.getOrDefault(topicName, new ArrayList<List<?>>()));
		}
	}

	/**
	 * Writes a CalConfig to ZooKeeper and waits until the library has taken it.
	 * @param disabledAppCodes app codes with CAL off
	 * @param noSuccessLogAppCodes app codes that send no success call logs
	 */
	public static void writeCalConfig(List<String> disabledAppCodes, List<String> noSuccessLogAppCodes) throws InterruptedException {
		CalConfig calConfig = new CalConfig();
		calConfig.setCalDisabledAppCodeSet(new HashSet<String>(disabledAppCodes));
		calConfig.setNoNeedToSendCalLogInfoWhenSuccessAppCodeSet(new HashSet<String>(noSuccessLogAppCodes));
		ZkUtil.getZkClientInstance().writeData(CalConstants.CAL_CONFIG_PATH, calConfig);
		String appCode = ProperitesContainer.provider().getProperty("app.code");
		// Waits until both flags agree with the lists for this app's code. For example, a disabled
		// list holding cal-test waits for isCalEnabled to turn false.
		awaitTrue(() -> CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled() != disabledAppCodes.contains(appCode)
				&& CalConfigCenter.getCalConfigCenter().isNeedToSendCalLogInfoWhenSuccess() != noSuccessLogAppCodes.contains(appCode));
	}

	/**
	 * Puts back the CalConfig that enables everything.
	 */
	public static void resetCalConfig() throws InterruptedException {
		writeCalConfig(Arrays.<String>asList(), Arrays.<String>asList());
	}

	/**
	 * Waits until the condition holds.
	 */
	public static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_MILLISECONDS;
		// The condition is checked before the deadline, so one that already holds returns at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("The condition did not hold within " + WAIT_MILLISECONDS + " ms.");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the first object that a positive marker call sent, then a little longer, and
	 * asserts that the objects of the negative matcher did not come.
	 */
	public static <T> void assertAbsentOnceArrived(String topicName, Class<T> type, Predicate<T> arrived, Predicate<T> absent) throws InterruptedException {
		awaitObject(topicName, type, arrived);
		// Gives objects sent before the marker but delivered after it time to arrive before
		// absence is judged.
		Thread.sleep(300);
		// Compared with an empty list so that a failure shows the unwanted objects themselves.
		assertEquals(new ArrayList<T>(), receivedObjects(topicName, type, absent));
	}

	private CalTestEnvironment() {
	}
}
