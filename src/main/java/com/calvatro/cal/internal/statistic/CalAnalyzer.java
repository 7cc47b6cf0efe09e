/*
 * Runs CalStatisticDataHelper.analyzeAndRefreshStatisticData once a minute on a single daemon
 * thread, but only while cal is enabled in CalConfigCenter. getCalAnalyzer builds and schedules
 * the singleton only when enabled; otherwise it returns null and checks again on the next call.
 * notified routes an enable flag to getCalAnalyzer and a disable flag to shutdown. shutdown stops
 * the executor and clears the singleton, so a later enable builds a fresh instance and schedule.
 * The static entry points are synchronized on the class, so creation and teardown cannot
 * interleave.
 */
package com.calvatro.cal.internal.statistic;

import com.calvatro.cal.internal.common.CalConfigCenter;
import com.calvatro.cal.internal.common.CalConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalAnalyzer {
    private static Logger logger = LoggerFactory.getLogger(CalAnalyzer.class);

    private static CalAnalyzer calAnalyzer;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * 获取单例，cal启用时创建并初始化（每分钟分析一次Statistic数据）
     */
    public static synchronized CalAnalyzer getCalAnalyzer() {
        // When cal is disabled, or the config lookup throws (the exception is logged), the field
        // stays null and null is returned.
        if (null == calAnalyzer) {
            try {
                boolean isCalEnabled = CalConfigCenter.getCalConfigCenter().isCalEnabled();
                if (isCalEnabled) {
                    calAnalyzer = new CalAnalyzer();
                    calAnalyzer.init();
                }
                logger.info("CalAnalyzer initialized.calAnalyzer=" + calAnalyzer);
            } catch (Exception e) {
                logger.error("Error occurs when getCalAnalyzer.", e);
            }
        }
        return calAnalyzer;
    }

    /**
     * 通知
     */
    public static synchronized void notified(boolean calEnabled) {
        try {
        	if (calEnabled) {
        		// When an instance already exists this returns it unchanged, so repeated enable
        		// notifications do not add schedules.
        		getCalAnalyzer();
            } else {
                shutdown();
            }
        	logger.info("CalAnalyzer notified.calAnalyzer=" + calAnalyzer);
        } catch (Exception e) {
            logger.error("Error occurs when CalAnalyzer notified.", e);
        }
    }

    /**
     * 关闭
     */
    public static synchronized void shutdown() {
        try {
            if (null != calAnalyzer) {
                calAnalyzer.destroy();
            }
        }catch (Exception e) {
			logger.error("Error occurs when shutdown CalAnalyzer.", e);
			return;
		}finally {
            // The finally block runs even after the return in the catch, so the singleton is
            // cleared whether or not destroy throws.
            calAnalyzer = null;
            logger.info("CalAnalyzer is shutdown.");
        }
	}


    /**
     * 析构
     */
    private synchronized void destroy() {
		try {
			if (null != scheduledExecutorService) {
                // Under the default scheduled-executor policy, shutdown cancels future periodic
                // runs but lets a run already in progress finish.
                scheduledExecutorService.shutdown();
            }
		} catch (Exception e) {
			logger.error("Error occurs when destroy CalAnalyzer.", e);
		} finally {
            scheduledExecutorService = null;
			logger.info("CalAnalyzer is destroyed.");
		}
    }

    private CalAnalyzer() {
    }

    /**
     * 初始化
     */
    private void init() {
        try {
            this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new CalAnalyzerThreadFactory());
            // The first analysis runs one minute after init, then every minute. At a fixed rate, a
            // run longer than a minute delays the next one instead of overlapping it, because the
            // executor has one thread.
            this.scheduledExecutorService.scheduleAtFixedRate(new CalAnalyzeTask(), 1L, 1L, TimeUnit.MINUTES);
        } catch (Exception e) {
            logger.error("Error occurs when initialize CalAnalyzer.", e);
        }
    }


    private static class CalAnalyzerThreadFactory implements ThreadFactory {
        final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Each init creates a new factory, so thread numbering restarts at 1 after a shutdown
            // and re-enable.
            Thread thread = new Thread(r, CalConstants.CAL_THREAD_NAME_PREFIX + "CalAnalyzer worker thread-" + this.threadNumber.getAndIncrement());
            // Daemon status keeps this worker from holding the JVM open at exit.
            thread.setDaemon(true);
            return thread;
        }
    }

    private static class CalAnalyzeTask implements Runnable {
        private static Logger logger = LoggerFactory.getLogger(CalAnalyzeTask.class);

        @Override
        public void run() {
            // Catching here matters because scheduleAtFixedRate suppresses all later runs once a
            // run throws.
            try {
                CalStatisticDataHelper.getCalStatisticDataHelper().analyzeAndRefreshStatisticData();
            } catch (Exception e) {
                logger.error("Error occurs when running calAnalyze task.", e);
            }
        }

    }

}
