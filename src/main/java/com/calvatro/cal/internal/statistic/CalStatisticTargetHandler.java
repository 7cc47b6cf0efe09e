/*
 * Runs the statistic updates off the caller's thread, on a small bounded pool that exists only
 * while configuration says CAL is enabled. handle wraps each recorded call in a task and submits
 * it to the lazily created singleton. The task hands the wrapper to CalStatisticDataHelper.
 * notified creates the singleton on enable and shuts it down on disable; all of these static entry
 * points share one lock on the class.
 */
package com.calvatro.cal.internal.statistic;

import com.calvatro.cal.internal.common.CalConfigCenter;
import com.calvatro.cal.internal.common.CalConstants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalStatisticTargetHandler {

	private static final int DEFAULT_COREPOOLSIZE = 2;
	/**
	 * With 2 core threads and a queue of 200, ThreadPoolExecutor starts threads beyond the core,
	 * up to 6, only once the queue is full.
	 */
	private static final int DEFAULT_MAXIMUMPOOLSIZE = DEFAULT_COREPOOLSIZE * 3;
	private static final long DEFAULT_KEEPALIVETIME = 60L;
	private static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;
	private static final int DEFAULT_QUEUE_CAPACITY = 200;
	
	private static Logger logger = LoggerFactory.getLogger(CalStatisticTargetHandler.class);
	private static CalStatisticTargetHandler calStatisticTargetHandler = null;
	
	private ExecutorService executor;
	
	/**
	 * When CAL is disabled this returns null and leaves the field null, so every later call reads
	 * the config again.
	 */
	public static synchronized CalStatisticTargetHandler getCalStatisticTargetHandler() {
		if(null == calStatisticTargetHandler) {
			try {
				boolean isCalEnabled = CalConfigCenter.getCalConfigCenter().isCalEnabled();
				if(isCalEnabled) {
					calStatisticTargetHandler =  new CalStatisticTargetHandler();
					calStatisticTargetHandler.init();
				}
				logger.info("CalStatisticTargetHandler initialized. calStatisticTargetHandler=" + calStatisticTargetHandler);
			} catch (Exception e) {
				logger.error("Error occurs when getCalStatisticTargetHandler.", e);
			}
		}
		return calStatisticTargetHandler;
	}
	
	/**
	 * When no handler exists, the task is built but dropped, so the call is not counted.
	 */
	public static void handle(CalStatisticTargetWrapper calStatisticTargetWrapper) {
		CalStatisticTargetHandleTask task = new CalStatisticTargetHandleTask(calStatisticTargetWrapper);
		CalStatisticTargetHandler calStatisticTargetHandler = getCalStatisticTargetHandler();
		if(null != calStatisticTargetHandler) {
			calStatisticTargetHandler.submitTask(task);
		}
	}
	
	/**
	 * executor.shutdown lets queued tasks finish but refuses new ones; the next
	 * getCalStatisticTargetHandler builds a fresh handler.
	 */
	public static synchronized void shutdown(){
		if(null != calStatisticTargetHandler) {
			calStatisticTargetHandler.destroy();
			calStatisticTargetHandler = null;
		}
		logger.info("CalStatisticTargetHandler is shutdown.");
	}
	
	public static synchronized void notified(boolean calEnabled) {
		try {
			if(calEnabled) {
				getCalStatisticTargetHandler();
			} else {
				shutdown();
			}
			logger.info("CalStatisticTargetHandler notified. calStatisticTargetHandler=" + calStatisticTargetHandler);
		} catch (Exception e) {
			logger.error("Error occurs when CalStatisticTargetHandler notified.", e);
		}
	}
	
	private void submitTask(CalStatisticTargetHandleTask task) {
		// Read once: destroy may null the field meanwhile, and a shut executor refuses the task.
		ExecutorService executorToSubmitTo = executor;
		if(null != executorToSubmitTo) {
			try {
				executorToSubmitTo.submit(task);
			} catch(RejectedExecutionException rejectedExecutionException) {
				// With the default abort policy, a task is refused once 6 threads are busy and 200
				// tasks are queued; it is logged and dropped.
				logger.warn("RejectedExecutionException caught when submit task for cal. calStatisticTargetWrapper={}", task.calStatisticTargetWrapper);
			}
		}
	}
	
	private synchronized void init() {
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(DEFAULT_QUEUE_CAPACITY);
		executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE, DEFAULT_MAXIMUMPOOLSIZE, DEFAULT_KEEPALIVETIME, 
				DEFAULT_UNIT, queue, new CalStatisticTargetHandlerThreadFactory());
	}
	
	private synchronized void destroy() {
		if(null != executor) {
			executor.shutdown();
			executor = null;
		}
	}
	
	private CalStatisticTargetHandler() {
		
	}
	
	private static class CalStatisticTargetHandlerThreadFactory implements ThreadFactory {

		/**
		 * Numbers the threads from 1 in creation order, across the life of this factory.
		 */
		final AtomicInteger threadNumber = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, CalConstants.CAL_THREAD_NAME_PREFIX + "CalStatisticTargetHandler worker thread-" + threadNumber.getAndIncrement());
			// Daemon threads do not keep the JVM alive at exit.
			thread.setDaemon(true);
			return thread;
		}
		
	}
	
	/**
	 * Exceptions are caught and logged here, because submit would otherwise hold them in a Future
	 * that nobody reads.
	 */
	private static class CalStatisticTargetHandleTask implements Runnable {
		private static Logger logger = LoggerFactory.getLogger(CalStatisticTargetHandleTask.class);
		private CalStatisticTargetWrapper calStatisticTargetWrapper;
		
		public CalStatisticTargetHandleTask(CalStatisticTargetWrapper calStatisticTargetWrapper) {
			this.calStatisticTargetWrapper = calStatisticTargetWrapper;
		}
		
		@Override
		public void run() {
			long startHandleTime = System.currentTimeMillis();
			try {
				//更新统计数据，必要时上报调用日志
				CalStatisticDataHelper.getCalStatisticDataHelper().updateStatisticForCalStatisticTargetWrapper(calStatisticTargetWrapper);
			} catch (Exception e) {
				logger.error("Error occurs for calStatisticTargetHandleTask task.", e);
			} finally {
				if(logger.isDebugEnabled() && null != calStatisticTargetWrapper) {
					long handleCostTime = System.currentTimeMillis() - startHandleTime;
					logger.debug("It takes {} milliseconds to handle CalStatisticTarget={}", handleCostTime, calStatisticTargetWrapper.getCalStatisticTarget());
				}
			}
		}
	}
	
}
