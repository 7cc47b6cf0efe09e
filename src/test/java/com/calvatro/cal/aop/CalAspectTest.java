/*
 * Checks through a Spring context that a call to PriceService still returns the target's value or
 * throws its exception. It also checks that each call leaves a CalLogInfo on calqueue with its
 * class, method, parameters and result.
 */
package com.calvatro.cal.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalLogInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CalAspectTest {

	private static PriceService priceService;

	/**
	 * the advised service.
	 */
	public static class PriceService {

		/**
		 * One shared instance, so assertSame can prove the caller gets the target's own exception
		 * object, not a copy or a wrapper.
		 */
		static final IllegalArgumentException NO_PRICE = new IllegalArgumentException("no price");

		public Integer priceOf(String item, int count) {
			if ("none".equals(item)) {
				throw NO_PRICE;
			}
			// For example, ("apple", 7) gives 21.
			return count * 3;
		}
	}

	@BeforeClass
	public static void startContext() throws Exception {
		CalTestEnvironment.start();
		// not closed: its destroy-method would stop the library for the rest of the run.
		ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext("com/calvatro/cal/aop/cal-aspect-test.xml");
		// Fetched by type from the context, so the test calls the bean as configured there rather
		// than a plain new instance.
		priceService = applicationContext.getBean(PriceService.class);
	}

	private static CalLogInfo awaitCallLog(String inParamPart) throws InterruptedException {
		// The null check skips logs on the shared topic that carry no inParam.
		return CalTestEnvironment.awaitObject("calqueue", CalLogInfo.class,
				log -> null != log.getInParam() && log.getInParam().contains(inParamPart));
	}

	@Test
	public void anAdvisedCallReturnsTheTargetsValueOrRethrowsItsExceptionAndIsLoggedWithItsParams() throws Exception {
		assertEquals(Integer.valueOf(21), priceService.priceOf("apple", 7));
		try {
			// This failing call should produce the second log, which is matched below by none.
			priceService.priceOf("none", 1);
			fail("the target's exception must reach the caller");
		} catch (IllegalArgumentException e) {
			assertSame(PriceService.NO_PRICE, e);
		}

		CalLogInfo calLogInfo = awaitCallLog("apple");
		assertEquals(PriceService.class.getName(), calLogInfo.getActionClassname());
		assertEquals(PriceService.class.getName() + ".priceOf", calLogInfo.getActionMethod());
		// a map keyed by position, in no set order.
		assertTrue(calLogInfo.getInParam().contains("\"param[0]\":\"\\\"apple\\\"\""));
		// Each parameter is written as its own JSON text, so the int 7 appears as the string 7 and
		// apple keeps its quotes escaped.
		assertTrue(calLogInfo.getInParam().contains("\"param[1]\":\"7\""));
		assertEquals("21", calLogInfo.getOutParam());
		assertEquals(Integer.valueOf(2), calLogInfo.getLayerType());
		CalLogInfo failedCalLogInfo = awaitCallLog("none");
		assertEquals("java.lang.IllegalArgumentException", failedCalLogInfo.getExceptionClassname());
		assertEquals(Integer.valueOf(-1), failedCalLogInfo.getSuccessed());
	}
}
