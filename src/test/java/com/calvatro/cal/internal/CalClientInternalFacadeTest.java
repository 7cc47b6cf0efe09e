/*
 * Checks the facade's two paths for logs that business code builds itself. A user-defined log goes
 * to calUserDefinedLog as given, and a user-defined method call log becomes a CalLogInfo on
 * calqueue. Each test tags its log with a memo and waits for that memo, since other tests share
 * the topics.
 */
package com.calvatro.cal.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.api.dto.CalUserDefinedLog;
import com.calvatro.cal.api.dto.CalUserDefinedMethodCallLog;
import com.calvatro.cal.internal.dto.CalLogInfo;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalClientInternalFacadeTest {

	private final ICalClientInternalFacade facade = CalClientInternalFacade.getCalClientInternalFacade();

	/**
	 * the class whose method business code measured.
	 */
	static class NightlyJob {
	}

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	@Test
	public void aUserDefinedLogReachesItsTopicWithThisApplicationsCode() throws Exception {
		facade.addCalUserDefinedLog(new CalUserDefinedLog("job", new Date(), "{\"rows\":3}", "user-defined-memo"));

		CalUserDefinedLog received = CalTestEnvironment.awaitObject("calUserDefinedLog", CalUserDefinedLog.class,
				log -> "user-defined-memo".equals(log.getMemo()));
		assertEquals("job", received.getType());
		assertEquals("{\"rows\":3}", received.getJsonData());
		// The app code is not passed to the constructor, so the facade must fill in this
		// application's code.
		assertEquals("cal-test", received.getAppCode());
	}

	@Test
	public void aUserDefinedMethodCallLogGivesACallLogUnderTheSimpleClassName() throws Exception {
		CalUserDefinedMethodCallLog methodCallLog = new CalUserDefinedMethodCallLog();
		methodCallLog.setTheClass(NightlyJob.class);
		methodCallLog.setMethodName("run");
		// The null parameter checks that a null is rendered as null rather than skipped.
		methodCallLog.setInParam(new Object[] { "2026-12-15", null });
		methodCallLog.setThrowable(new IllegalStateException("job failed"));
		methodCallLog.setCostTimeInMilliseconds(1500);
		methodCallLog.setMemo("method-call-memo");
		facade.addCalUserDefinedMethodCallLog(methodCallLog, facade.initAndGetCalContextInfo());

		CalLogInfo calLogInfo = CalTestEnvironment.awaitObject("calqueue", CalLogInfo.class, log -> "method-call-memo".equals(log.getMemo()));
		// The simple class name, unlike the full name that an advised call logs.
		assertEquals("NightlyJob", calLogInfo.getActionClassname());
		assertEquals("NightlyJob.run", calLogInfo.getActionMethod());
		assertTrue(calLogInfo.getInParam().contains("\"param[0]\":\"\\\"2026-12-15\\\"\""));
		assertTrue(calLogInfo.getInParam().contains("\"param[1]\":\"null\""));
		assertNull(calLogInfo.getOutParam());
		assertEquals(Integer.valueOf(1500), calLogInfo.getCostTime());
		// The set throwable alone marks the call as failed. No return value was given, hence the
		// null outParam above.
		assertEquals(Integer.valueOf(-1), calLogInfo.getSuccessed());
		assertEquals("java.lang.IllegalStateException", calLogInfo.getExceptionClassname());
	}
}
