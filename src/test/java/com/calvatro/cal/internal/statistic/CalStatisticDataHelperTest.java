package com.calvatro.cal.internal.statistic;

import static org.junit.Assert.assertEquals;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalAnalyse;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.util.DateUtils;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalStatisticDataHelperTest {

	private static final long ONE_MINUTE = 60000L;

	private final CalStatisticDataHelper calStatisticDataHelper = CalStatisticDataHelper.getCalStatisticDataHelper();

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	/**
	 * Counts one call of that method, logged at that time, as the handler's task does.
	 */
	public static void countCall(CalStatisticDataHelper calStatisticDataHelper, String methodSignature, Date logTime, long costTime, boolean failed) {
		CalLogInfo calLogInfo = new CalLogInfo();
		calLogInfo.setLogTime(logTime);
		calLogInfo.setActionMethod(methodSignature);
		calLogInfo.setExceptionClassname(failed ? "java.lang.IllegalStateException" : null);
		GeneralMethod generalMethod = new GeneralMethod("cal-test", "host", "Minutes", methodSignature);
		calStatisticDataHelper.updateStatisticForCalStatisticTargetWrapper(new CalStatisticTargetWrapper(generalMethod, calLogInfo, costTime, logTime));
	}

	@Test
	public void callsAreCountedIntoTheirMinuteAndFinishedMinutesAreSentOnceAndDropped() throws Exception {
		Date twoMinutesAgo = new Date(System.currentTimeMillis() - 2 * ONE_MINUTE);
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 40, false);
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 80, false);
		countCall(calStatisticDataHelper, "Minutes.finished", twoMinutesAgo, 81, true);
		// a minute that has not ended yet keeps collecting.
		countCall(calStatisticDataHelper, "Minutes.running", new Date(System.currentTimeMillis() + 5 * ONE_MINUTE), 10, false);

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
		assertEquals(DateUtils.getMinuteStartDate(twoMinutesAgo), calAnalyse.getStartTime());
		assertEquals(DateUtils.getNextMinuteDate(calAnalyse.getStartTime()), calAnalyse.getEndTime());
		Thread.sleep(300);
		assertEquals(1, CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> "Minutes.finished".equals(analyse.getActionMethod())).size());
		assertEquals(0, CalTestEnvironment.receivedObjects("calanalyse", CalAnalyse.class, analyse -> "Minutes.running".equals(analyse.getActionMethod())).size());
	}
}
