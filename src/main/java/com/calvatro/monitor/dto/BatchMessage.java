/*
 * Collects objects bound for one topic until they are sent as lists. Each object goes through
 * putAndSend, which queues it and reports once jms.autoSendSize puts have piled up. The caller
 * then drains the queue through getBizlogsqueue().getSendLogs(), which cuts it into lists of at
 * most jms.defaultCount objects. The counter decides when to send and the queue holds what is
 * sent; draining the queue never touches the counter.
 */
package com.calvatro.monitor.dto;

import com.calvatro.monitor.util.MonitorConfigCenterUtil;
import com.calvatro.oma.monitor.utils.MonitorConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One queue's batch for MonitorJmsSendUtil: objects wait here until the batch is sent, either
 * when jms.autoSendSize of them have come in or when the timer flushes every batch.
 */
public class BatchMessage {

	private final String queueName;

	/**
	 * objects put since the last send was asked for.
	 */
	private final AtomicInteger messagecounts = new AtomicInteger(0);

	private final BizLogsQueue bizlogsqueue;

	private final int autoSendSize;

	/**
	 * Reads jms.autoSendSize and jms.defaultCount from MonitorConfigCenterUtil, whose defaults
	 * apply when monitor.properties does not set them.
	 * @param queueName the topic this batch is sent to
	 */
	public BatchMessage(String queueName) {
		this.queueName = queueName;
		// Both settings are parsed once, here. A value that is not a whole number makes
		// Integer.parseInt throw, so the batch is never built.
		this.autoSendSize = Integer.parseInt(MonitorConfigCenterUtil.getProperty(MonitorConstants.PROP_KEY_AUTO_SEND_SIZE));
		this.bizlogsqueue = new BizLogsQueue(Integer.parseInt(MonitorConfigCenterUtil.getProperty(MonitorConstants.PROP_KEY_DEFAULT_COUNT)));
	}

	/**
	 * Queues the object and counts it. Answers true when the count reaches jms.autoSendSize, and
	 * then starts the count again, so the caller sends the batch now.
	 * @param object the object to send
	 * @return whether the batch should be sent now
	 */
	public boolean putAndSend(Object object) {
		bizlogsqueue.put(object);
		// With autoSendSize 3, the first two puts give counts 1 and 2 and return false. The third
		// reaches 3, resets the count to 0 and returns true. A size of 1 or less makes every put
		// return true.
		if (messagecounts.incrementAndGet() >= autoSendSize) {
			messagecounts.set(0);
			return true;
		}
		return false;
	}

	/**
	 * @return the topic this batch is sent to
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @return the count of objects put since the last send was asked for
	 */
	public AtomicInteger getMessagecounts() {
		return messagecounts;
	}

	/**
	 * @return the queued objects
	 */
	public BizLogsQueue getBizlogsqueue() {
		return bizlogsqueue;
	}

	/**
	 * The objects waiting to be sent, in the order they came in.
	 */
	public static class BizLogsQueue {

		private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		private final int defaultCount;

		/**
		 * @param defaultCount the most objects in one sent list
		 */
		BizLogsQueue(int defaultCount) {
			this.defaultCount = defaultCount;
		}

		/**
		 * @param object the object to queue
		 */
		void put(Object object) {
			queue.offer(object);
		}

		/**
		 * Drains the queue into lists of at most jms.defaultCount objects, one message each.
		 * @return the lists, none when the queue is empty
		 */
		public List<List<Object>> getSendLogs() {
			List<List<Object>> sendLogs = new ArrayList<List<Object>>();
			List<Object> sendLog = new ArrayList<Object>();
			// drainTo moves up to defaultCount objects and returns how many it moved. For example,
			// 7 queued with defaultCount 3 gives lists of 3, 3 and 1; then 0 ends the loop and the
			// last fresh list is dropped. A defaultCount of 0 or less moves nothing, so the result
			// is empty.
			while (queue.drainTo(sendLog, defaultCount) > 0) {
				sendLogs.add(sendLog);
				// A new list is needed each round because the filled one now belongs to sendLogs.
				sendLog = new ArrayList<Object>();
			}
			return sendLogs;
		}
	}
}
