/*
 * Tests the per-minute call statistics of CalStatisticDataHelper: calls are fed in through
 * countCall, analyzeAndRefreshStatisticData is run, and the CalAnalyse records it sends are
 * awaited on the test environment's "calanalyse" destination. The environment is started once
 * before any test. Both tests share one helper obtained from a static getter, so each test counts
 * under its own method signatures to keep its rows apart from the other's.
 */
package com.calvatro.cal.internal.statistic;

import static org.junit.Assert.assertEquals;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalAnalyse;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalStatisticDataHelperTest {

	/**
	 * Milliseconds in a minute, used to move log times into minutes that have already ended or
	 * have not begun.
	 */
	private static final long ONE_MINUTE = 60000L;

	/**
	 * Comes from a static accessor, so every test instance counts into the same helper and the
	 * same rows.
	 */
	private final CalStatisticDataHelper calStatisticDataHelper = CalStatisticDataHelper.getCalStatisticDataHelper();

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	/**
	 * Counts one call of that method, logged at that time, as the handler's task does.
	 */
	public static void countCall(CalStatisticDataHelper calStatisticDataHelper, String methodSignature, Date logTime, long costTime, boolean failed) {
		// A non-null exception class name is what marks the call as failed, as the failed and
		// successed counts asserted below show.
		CalLogInfo calLogInfo = new CalLogInfo();
		calLogInfo.setLogTime(logTime);
		calLogInfo.setActionMethod(methodSignature);
		calLogInfo.setExceptionClassname(failed ? "java.lang.IllegalStateException" : null);
		// App code "cal-test", host "host" and class "Minutes" are fixed, so the signature alone
		// tells the targets apart; the log time in the wrapper chooses the minute the call lands
		// in.
		GeneralMethod generalMethod = new GeneralMethod("cal-test", "host", "Minutes", methodSignature);
		calStatisticDataHelper.updateStatisticForCalStatisticTargetWrapper(new CalStatisticTargetWrapper(generalMethod, calLogInfo, costTime, logTime));
	}

	@Test
	public void callsAreCountedIntoTheirMinuteAndFinishedMinutesAreSentOnceAndDropped() throws Exception {
		// Two minutes back, so the minute has surely ended when the analysis runs.
		Date twoMinutesAgo = new Date(System.currentTimeMillis() - 2 * ONE_MINUTE);
		// Costs 40, 80 and 81, the last one failed, give a total of 201, an average of 201 / 3 =
		// 67, a max of 81, a min of 40, and one call each in the fast, common and slow counts.
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 40, false);
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 80, false);
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 81, true);
		// a minute that has not ended yet keeps collecting.
		countCall(calStatisticDataHelper, "Minutes.running", new Date(System.currentTimeMillis() + 5 * ONE_MINUTE), 10, false);

		// Analysing twice checks that a finished minute is sent on the first pass and dropped, so
		// the second pass has nothing to resend.
		calStatisticDataHelper.analyzeAndRefreshStatisticData();
		calStatisticDataHelper.analyzeAndRefreshStatisticData();

		CalAnalyse calAnalyse = CalTestEnvironment.awaitObject("calanalyse", CalAnalyse.class, analyse -> "Minutes.finished".equals(analyse.getActionMethod()));
		assertEquals(Integer.valueOf(3), calAnalyse.getCalledCounts());
		assertEquals(Integer.valueOf(2), calAnalyse.getSuccessedCounts());
		assertEquals(Integer.valueOf(1), calAnalyse.getFailedCounts());
		assertEquals(Integer.valueOf(1), calAnalyse.getFastCounts());
		assertEquals(Integer.valueOf(1), calAnalyse.getCommonCounts());
		assertEquals(Integer.valueOf(1), calAnalyse.getSlowCounts());
		assertEquals(Long.valueOf(201), calAnalyse.getTotalCostTime());
		assertEquals(Integer.valueOf(67), calAnalyse.getAgvCostTime());
		assertEquals(Integer.valueOf(81), calAnalyse.getMaxCostTime());
		assertEquals(Integer.valueOf(40), calAnalyse.getMinCostTime());
		assertEquals(Integer.valueOf(2), calAnalyse.getLayerType());
		// The record spans from the start of the logged minute to the start of the next minute.
		assertEquals(DateUtils.getMinuteStartDate(twoMinutesAgo), calAnalyse.getStartTime());
		assertEquals(DateUtils.getNextMinuteDate(calAnalyse.getStartTime()), calAnalyse.getEndTime());
		// Gives a duplicate send time to arrive before the records are counted.
		Thread.sleep(300);
		assertEquals(1, CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> "Minutes.finished".equals(analyse.getActionMethod())).size());
		// The minute five minutes ahead has not ended, so it is not sent.
		assertEquals(0, CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> "Minutes.running".equals(analyse.getActionMethod())).size());
	}

	@Test
	public void callsOfOneNewTargetCountedOnManyThreadsAtOnceAllLandInItsRow() throws Exception {
		Date threeMinutesAgo = new Date(System.currentTimeMillis() - 3 * ONE_MINUTE);
		// One thread per barrier party; with fewer threads than parties, await would never return.
		int threadCount = 8;
		int targetCount = 300;
		// the threads meet before each target, so they all find its row missing at the same time.
		CyclicBarrier barrier = new CyclicBarrier(threadCount);
		ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
		List<Future<?>> futures = new ArrayList<Future<?>>();
		for (int thread = 0; thread < threadCount; thread++) {
			futures.add(executorService.submit(() -> {
				for (int target = 0; target < targetCount; target++) {
					// Every round, all eight threads count the same new target, so they race to
					// create its row.
					barrier.await();
					// The cost varies only with the target; the result must be one call from each
					// thread.
					countCall(calStatisticDataHelper, "Minutes.concurrent" + target, threeMinutesAgo, 10 + target, false);
				}
				return null;
			}));
		}
		// get rethrows whatever a worker threw, so a failed count or a broken barrier fails the
		// test.
		for (Future<?> future : futures) {
			future.get();
		}
		executorService.shutdown();

		calStatisticDataHelper.analyzeAndRefreshStatisticData();

		// Waits until all 300 targets have a record, since they are sent asynchronously.
		CalTestEnvironment.awaitTrue(() -> targetCount == CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> analyse.getActionMethod().startsWith("Minutes.concurrent")).size());
		List<Integer> calledCounts = new ArrayList<Integer>();
		for (CalAnalyse calAnalyse : CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> analyse.getActionMethod().startsWith("Minutes.concurrent"))) {
			calledCounts.add(calAnalyse.getCalledCounts());
		}
		// Each of the 300 targets must show 8 calls: no call may be lost to a racing row insert.
		// Because every expected value is the same, the order of the records does not matter.
		assertEquals(Collections.nCopies(targetCount, threadCount), calledCounts);
	}
}
