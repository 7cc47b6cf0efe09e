/*
 * Checks that CAL settings written to ZooKeeper take effect. Disabling this application drops
 * statistics counted before the switch. Listing it under no-success-logs holds back only
 * successful call logs. Each change goes through writeCalConfig, which waits until the library
 * reports it.
 */
package com.calvatro.cal.internal.common;

import static org.junit.Assert.assertFalse;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.dto.CalAnalyse;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.statistic.CalStatisticDataHelper;
import com.calvatro.cal.internal.statistic.CalStatisticDataHelperTest;
import com.calvatro.cal.web.filter.CalFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.servlet.FilterChain;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CalConfigCenterTest {

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	@After
	public void resetCalConfig() throws Exception {
		CalTestEnvironment.resetCalConfig();
	}

	@Test
	public void listingThisAppAsDisabledTurnsCalOffAndDropsTheBufferedMinutes() throws Exception {
		CalStatisticDataHelper calStatisticDataHelper = CalStatisticDataHelper.getCalStatisticDataHelper();
		// A time two minutes back, so the counted calls fall in an earlier minute than the current
		// one.
		Date twoMinutesAgo = new Date(System.currentTimeMillis() - 120000L);
		CalStatisticDataHelperTest.countCall(calStatisticDataHelper, "Switch.buffered", twoMinutesAgo, 10, false);

		// The other app in the list shows that membership switches this one off; it need not be
		// the only entry.
		CalTestEnvironment.writeCalConfig(Arrays.asList("other-app", "cal-test"), Collections.<String>emptyList());
		assertFalse(CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled());
		// CAL is back on, so the second count runs with it enabled.
		CalTestEnvironment.resetCalConfig();
		CalStatisticDataHelperTest.countCall(calStatisticDataHelper, "Switch.afterwards", twoMinutesAgo, 10, false);
		// The analysis result is awaited below on calanalyse.
		calStatisticDataHelper.analyzeAndRefreshStatisticData();

		CalTestEnvironment.assertAbsentOnceArrived("calanalyse", CalAnalyse.class,
				analyse -> "Switch.afterwards".equals(analyse.getActionMethod()),
				analyse -> "Switch.buffered".equals(analyse.getActionMethod()));
	}

	@Test
	public void listingThisAppUnderNoSuccessLogStopsSuccessLogsWhileFailuresStillGo() throws Exception {
		CalTestEnvironment.writeCalConfig(Collections.<String>emptyList(), Arrays.asList("cal-test"));
		CalFilter calFilter = new CalFilter();
		// MockFilterChain returns normally, so this request counts as a success.
		calFilter.doFilter(new MockHttpServletRequest("GET", "/switch/success"), new MockHttpServletResponse(), new MockFilterChain());
		FilterChain failingChain = (request, response) -> {
			throw new IllegalStateException("failed");
		};
		try {
			calFilter.doFilter(new MockHttpServletRequest("GET", "/switch/failure"), new MockHttpServletResponse(), failingChain);
		} catch (IllegalStateException expected) {
			// the chain's own exception
		}

		// String.valueOf turns a null url into the text null, so logs without a url match neither
		// side.
		CalTestEnvironment.assertAbsentOnceArrived("calqueue", CalLogInfo.class,
				log -> String.valueOf(log.getRequestUrl()).endsWith("/switch/failure"),
				log -> String.valueOf(log.getRequestUrl()).endsWith("/switch/success"));
	}
}
