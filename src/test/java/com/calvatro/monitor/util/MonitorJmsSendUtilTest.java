/*
 * Tests MonitorJmsSendUtil: biz logs reaching their topics with their parameters as JSON, a
 * ZooKeeper switch that blocks logs by app, batching driven by monitor.properties, configuration
 * lookup with defaults, and a sending program that still exits. Settings come from
 * MonitorConfigCenterUtil, which is refreshed each time config.folder is set or cleared.
 * sendWithAutoSendSize is shared with the destroy test.
 */
package com.calvatro.monitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.monitor.dto.ClientBizLog;
import com.calvatro.monitor.dto.ServerBizLog;
import com.calvatro.monitor.intelligent.statistics.Statistics;
import com.calvatro.soa.common.util.ZkUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorJmsSendUtilTest {

	/**
	 * ZooKeeper node holding the set of blocked keys.
	 */
	private static final String SWITCH_PATH = "/Trace/monitor/switch";

	/**
	 * A call parameter that does not serialize.
	 */
	public static class OrderParam {
		/**
		 * Exposed only through its getter, which is what the serialized params show.
		 */
		private final String orderNo;

		OrderParam(String orderNo) {
			this.orderNo = orderNo;
		}

		public String getOrderNo() {
			return orderNo;
		}
	}

	/**
	 * A program that sends one log and returns from main.
	 */
	public static class SendOneLogAndReturn {
		public static void main(String[] args) {
			// Sends one log and returns from main; the test below runs this in a child JVM.
			MonitorJmsSendUtil.sendMessageAwait("exit-test", "exit_test_topic");
		}
	}

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	private static ClientBizLog clientBizLog(String reqId, String providerApp) {
		ClientBizLog clientBizLog = new ClientBizLog();
		clientBizLog.setReqId(reqId);
		// A client log's switch key is the namespace and the provider joined by "_", as in
		// "ns1_blocked-provider".
		clientBizLog.setNamespace("ns1");
		clientBizLog.setProviderApp(providerApp);
		clientBizLog.setCallApp("caller-app");
		return clientBizLog;
	}

	private static ServerBizLog serverBizLog(String reqId, String providerApp) {
		ServerBizLog serverBizLog = new ServerBizLog();
		serverBizLog.setReqId(reqId);
		// A server log's switch key is its provider app alone.
		serverBizLog.setProviderApp(providerApp);
		serverBizLog.setSuccessed(-1);
		return serverBizLog;
	}

	@Test
	public void bizLogsReachTheirTopicsUnlessTheSwitchListsTheirApp() throws Exception {
		// The client topic depends on the local IP's hash; the remainder of % 3 lies between -2
		// and 2, so abs gives 0, 1 or 2.
		String clientTopic = "soa_client_log_" + Math.abs(Statistics.getLocalIP().hashCode() % 3);
		ClientBizLog sent = clientBizLog("client-sent", "provider-app");
		sent.setParamsObjects(new Object[] { new OrderParam("o-1") });
		MonitorJmsSendUtil.asyncSendClientBizLog(sent);
		ClientBizLog received = CalTestEnvironment.awaitObject(clientTopic, ClientBizLog.class, log -> "client-sent".equals(log.getReqId()));
		// The params arrive as the JSON of the getter, and the raw objects are not carried to the
		// receiver.
		assertEquals("[{\"orderNo\":\"o-1\"}]", received.getParams());
		assertNull(received.getParamsObjects());

		// Blocks the client key "ns1_blocked-provider" and the server app "blocked-server-app".
		ZkUtil.getRootZkClient().writeData(SWITCH_PATH, new HashSet<String>(Arrays.asList("ns1_blocked-provider", "blocked-server-app")));
		try {
			Thread.sleep(1000); // the switch's listener takes the new set
			MonitorJmsSendUtil.asyncSendClientBizLog(clientBizLog("client-blocked", "blocked-provider"));
			MonitorJmsSendUtil.asyncSendServerBizLog(serverBizLog("server-blocked", "blocked-server-app"));
			// The unblocked logs are sent after the blocked ones; once they arrive, the blocked
			// ones are checked to be absent.
			MonitorJmsSendUtil.asyncSendServerBizLog(serverBizLog("server-sent", "provider-app"));
			MonitorJmsSendUtil.asyncSendClientBizLog(clientBizLog("client-after", "provider-app"));

			CalTestEnvironment.assertAbsentOnceArrived("soa_server_log", ServerBizLog.class,
					log -> "server-sent".equals(log.getReqId()), log -> "server-blocked".equals(log.getReqId()));
			CalTestEnvironment.assertAbsentOnceArrived(clientTopic, ClientBizLog.class,
					log -> "client-after".equals(log.getReqId()), log -> "client-blocked".equals(log.getReqId()));
		} finally {
			// An empty set lifts all blocks for later tests, even if the checks fail.
			ZkUtil.getRootZkClient().writeData(SWITCH_PATH, new HashSet<String>());
		}
	}

	/**
	 * Sends the texts to that topic while monitor.properties sets that auto send size, with lists
	 * of at most two.
	 */
	static void sendWithAutoSendSize(int autoSendSize, String topicName, String... texts) throws Exception {
		// A fresh temporary folder holds calvatro_oma/monitor.properties with the two settings.
		File configFolder = Files.createTempDirectory("cal-test-config").toFile();
		new File(configFolder, "calvatro_oma").mkdir();
		Files.write(new File(configFolder, "calvatro_oma/monitor.properties").toPath(),
				("jms.autoSendSize=" + autoSendSize + "\njms.defaultCount=2\n").getBytes(StandardCharsets.ISO_8859_1));
		// Points the config lookup at the temporary folder; refresh makes the new settings take
		// effect.
		System.setProperty("config.folder", configFolder.getPath());
		try {
			MonitorConfigCenterUtil.refresh();
			for (String text : texts) {
				MonitorJmsSendUtil.sendMessageAwait(text, topicName);
			}
		} finally {
			// Clearing the property and refreshing again brings back the default settings for
			// other tests.
			System.clearProperty("config.folder");
			MonitorConfigCenterUtil.refresh();
		}
	}

	@Test
	public void aBatchGoesOutInListsOfAtMostTheDefaultCount() throws Exception {
		// Five texts with an auto send size of 5 make up one batch, which is split into lists of
		// at most two.
		sendWithAutoSendSize(5, "batch_test_topic", "batched-0", "batched-1", "batched-2", "batched-3", "batched-4");

		CalTestEnvironment.awaitTrue(() -> 5 == CalTestEnvironment.receivedObjects("batch_test_topic", String.class, text -> true).size());
		List<List<?>> lists = CalTestEnvironment.receivedLists("batch_test_topic");
		for (List<?> list : lists) {
			assertTrue("a list of " + list.size(), list.size() <= 2);
		}
		// At least one list must be full, so the cap is reached and not only respected.
		assertTrue(lists.stream().anyMatch(list -> 2 == list.size()));
	}

	@Test
	public void settingsComeFromMonitorPropertiesAndElseFromTheDefaults() {
		// With the defaults in place, jms.defaultCount is "2" and task.period is "3000"; an
		// unknown key gives the supplied default.
		assertEquals("2", MonitorConfigCenterUtil.getProperty("jms.defaultCount"));
		assertEquals("3000", MonitorConfigCenterUtil.getProperty("task.period"));
		assertEquals("given", MonitorConfigCenterUtil.getProperty("no.such.key", "given"));
		assertEquals("1", MonitorConfigCenterUtil.getProperitesByFileName("monitor.properties").getProperty("jms.autoSendSize"));
		// A properties file that does not exist gives null.
		assertNull(MonitorConfigCenterUtil.getProperitesByFileName("missing.properties"));
	}

	@Test
	public void aProgramThatSentALogExitsOnceItsMainReturns() throws Exception {
		// Under surefire the test class path is taken from its property; otherwise the JVM's own
		// class path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath, SendOneLogAndReturn.class.getName()).inheritIO().start();
		try {
			// waitFor returns false if the child is still running after 30 seconds, which fails
			// the test.
			assertTrue("the program is still running", process.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// Kills the child in every case, so a hung program does not outlive the test.
			process.destroyForcibly();
		}
	}
}
