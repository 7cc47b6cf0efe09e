/*
 * Checks that MonitorJmsSendUtil.destroy sends the logs still waiting in its batches, and that a
 * second destroy sends nothing more.
 */
package com.calvatro.monitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatro.cal.CalTestEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Destroys the sender, so it runs in a JVM of its own (see pom.xml).
 */
public class MonitorJmsSendUtilDestroyTest {

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	@Test
	public void destroySendsWhatIsLeftInTheBatches() throws Exception {
		// An auto send size of 100 keeps the three texts below the batch size, so nothing goes out
		// before destroy, as the next line checks.
		MonitorJmsSendUtilTest.sendWithAutoSendSize(100, "destroy_test_topic", "left-0", "left-1", "left-2");
		assertTrue(CalTestEnvironment.receivedLists("destroy_test_topic").isEmpty());

		MonitorJmsSendUtil.destroy();

		// destroy also stopped the timer, so only destroy itself can have sent them.
		CalTestEnvironment.awaitTrue(() -> 3 == CalTestEnvironment.receivedObjects("destroy_test_topic", String.class, text -> true).size());
		// A second destroy must find nothing left to send, so the count stays at 3.
		MonitorJmsSendUtil.destroy();
		assertEquals(3, CalTestEnvironment.receivedObjects("destroy_test_topic", String.class, text -> true).size());
	}
}
