/*
 * Tests Statistics: counting client logs, an average that drops the extremes, a round trip through
 * the AppAnalyse record, and this host's roles registered on ZooKeeper. A test subclass fills in
 * the protected app code and window and accepts every log. The environment is started first,
 * because the registration and email checks use ZooKeeper.
 */
package com.calvatro.monitor.intelligent.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.monitor.dto.AppAnalyse;
import com.calvatro.monitor.dto.ClientBizLog;
import com.calvatro.soa.common.util.ZkUtil;
import com.calvatro.zk.client.ZkClient;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class StatisticsTest {

	/**
	 * Statistics of one app, counting every log it is given.
	 */
	static class AppStatisticsForTest extends Statistics {
		private static final long serialVersionUID = 1L;

		AppStatisticsForTest(String appCode, Date begin, Date end) {
			this.appCode = appCode;
			this.begin = begin;
			this.end = end;
		}

		@Override
		public void add(ClientBizLog statisticsLog) {
			doAdd(statisticsLog);
		}
	}

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	/**
	 * A null error type gives success 1, any other gives -1; the error type is also used as the
	 * exception description.
	 */
	private static ClientBizLog clientBizLog(String reqId, int costTime, String errorType) {
		ClientBizLog clientBizLog = new ClientBizLog();
		clientBizLog.setReqId(reqId);
		clientBizLog.setProviderApp("provider-app");
		clientBizLog.setCostTime(costTime);
		clientBizLog.setSuccessed(null == errorType ? 1 : -1);
		clientBizLog.setErrorType(errorType);
		clientBizLog.setExceptionDesc(errorType);
		return clientBizLog;
	}

	@Test
	public void countsAndErrorRowsRoundTripThroughTheAnalysisRecord() {
		Date begin = new Date(1000000L);
		// A 60-second window, which toEntity records as an interval of 60000.
		Date end = new Date(1060000L);
		// App code null, so the record is written without one.
		AppStatisticsForTest statistics = new AppStatisticsForTest(null, begin, end);
		// Thirteen calls: 40, 300, nine of 100 and two failed of 100. The total is 1440, and
		// without 300 and 40 the average is 1100 / 11 = 100.
		statistics.add(clientBizLog("r-fast", 40, null));
		statistics.add(clientBizLog("r-slow", 300, null));
		for (int i = 0; i < 9; i++) {
			statistics.add(clientBizLog("r-" + i, 100, null));
		}
		statistics.add(clientBizLog("r-f1", 100, "SERVICE_TIMEOUT_ERROR"));
		statistics.add(clientBizLog("r-f2", 100, "SERVICE_TIMEOUT_ERROR"));
		// past 10 calls the largest and the smallest cost are left out of the average.
		assertEquals(100, statistics.getAvgCost());

		AppAnalyse appAnalyse = statistics.toEntity(new AppAnalyse());
		assertEquals(13, appAnalyse.getCalledCounts());
		assertEquals(60000, appAnalyse.getIntervalTime());
		// Merges the record into a fresh statistics for "provider-app" over the same window; every
		// count, the extremes and their request ids must survive.
		AppStatisticsForTest merged = Statistics.toStatistics(new AppStatisticsForTest("provider-app", begin, end), appAnalyse);
		assertEquals(13, merged.getCallCounts().get());
		assertEquals(11, merged.getSuccessedCounts().get());
		assertEquals(2, merged.getFailedCounts().get());
		assertEquals(1, merged.getFastCounts().get());
		// The eleven calls of 100 are common, 40 is fast and 300 is slow.
		assertEquals(11, merged.getCommonCounts().get());
		assertEquals(1, merged.getSlowCounts().get());
		assertEquals(1440, merged.getTotalCostTime().get());
		assertEquals(100, merged.getAvgCost());
		assertEquals(40, merged.getMinCostTime());
		assertEquals("r-fast", merged.getFastestReqId());
		assertEquals(300, merged.getMaxCostTime());
		assertEquals("r-slow", merged.getSlowestReqId());
		ErrorRow errorRow = merged.getErrorMap().get("SERVICE_TIMEOUT_ERROR");
		assertEquals(2, errorRow.getErrorCount());
		// The error row keeps the request ids in the order the logs were added.
		assertEquals(Arrays.asList("r-f1", "r-f2"), errorRow.getUrlList());

		// another app's record, or a wider window, is not merged.
		assertEquals(0, Statistics.toStatistics(new AppStatisticsForTest("other-app", begin, end), appAnalyse).getCallCounts().get());
		// A begin only one millisecond later is already enough to skip the record.
		assertEquals(0, Statistics.toStatistics(new AppStatisticsForTest("provider-app", new Date(1000001L), end), appAnalyse).getCallCounts().get());
	}

	@Test
	public void thisHostRegistersAsMergeMasterAndNotifierOnZooKeeper() {
		// Registers this host under the master path, then under the notify path, both keyed by the
		// local IP.
		Statistics.registeMaster();
		Statistics.registeNotify();

		assertTrue(ZkUtil.getZkClientInstance().exists("/Trace/monitor/LOG/master/" + Statistics.getLocalIP()));
		assertTrue(Statistics.isMergeMasterIp());
		assertTrue(Statistics.isMasterAlive());
		assertTrue(ZkUtil.getZkClientInstance().exists("/Trace/monitor/LOG/notify/" + Statistics.getLocalIP()));
		assertTrue(Statistics.isNotifyMasterIp());
	}

	@Test
	public void theEmailMasterIsMatchedByATwoPartPrefixOrByTheFullAddress() throws Exception {
		ZkClient zkClient = ZkUtil.getRootZkClient();
		// Removes the email root, so the unconfigured case is seen first.
		zkClient.deleteRecursive(Statistics.EMAIL_ROOT);
		// on a ZooKeeper without /Warning the email ip is not configured.
		assertFalse(Statistics.isEmailMasterIp("127.0.0.12"));

		zkClient.createPersistent(Statistics.EMAIL_IP, true);
		zkClient.writeData(Statistics.EMAIL_IP, "127.0");
		// Awaited rather than asserted at once, since the check may see the written value only
		// after a delay.
		CalTestEnvironment.awaitTrue(() -> Statistics.isEmailMasterIp("127.0.0.12"));
		assertFalse(Statistics.isEmailMasterIp("127.1.0.1"));

		zkClient.writeData(Statistics.EMAIL_IP, "127.0.0.1");
		CalTestEnvironment.awaitTrue(() -> !Statistics.isEmailMasterIp("127.0.0.12"));
		assertTrue(Statistics.isEmailMasterIp("127.0.0.1"));
	}
}
