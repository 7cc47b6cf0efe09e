/*
 * Aggregates per-call timing and outcome into one-minute buckets per statistic target, and sends
 * both raw call logs and per-minute summaries over JMS. Worker threads call
 * updateStatisticForCalStatisticTargetWrapper, which files each call under its minute and target,
 * updates that row's counters, and sends the call log when required.
 * analyzeAndRefreshStatisticData drains every bucket older than the current minute, sending one
 * CalAnalyse per target and removing what it sent. All of this goes through the single eagerly
 * created instance and its shared concurrent map, which clearAll empties.
 */
package com.calvatro.cal.internal.statistic;

import com.calvatro.cal.internal.common.CalConfigCenter;
import com.calvatro.cal.internal.common.CalConstants;
import com.calvatro.cal.internal.common.LayerTypeEnum;
import com.calvatro.cal.internal.dto.CalAnalyse;
import com.calvatro.cal.internal.dto.CalAnalyseDataWrapper;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.util.CalUtils;
import com.calvatro.cal.internal.util.DateUtils;
import com.calvatro.monitor.util.MonitorJmsSendUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalStatisticDataHelper {

	private static Logger logger = LoggerFactory.getLogger(CalStatisticDataHelper.class);
	
	/**
	 * 认为快的响应时间(ms)
	 */
	private static final long COSTTIME_MILISECONDS_FAST_THRESHOLD = 40L;
	/**
	 * 认为正常的响应时间(ms)
	 */
	private static final long COSTTIME_MILISECONDS_COMMON_THRESHOLD = 80L;
	
	/**
	 * Created when the class loads, so getCalStatisticDataHelper never returns null and every
	 * caller shares one map.
	 */
	private static CalStatisticDataHelper calStatisticDataHelper = new CalStatisticDataHelper();
	
	/**
	 * Outer key is the minute date from DateUtils.getMinuteStartDate; inner key is the target, so
	 * targets must implement equals and hashCode for calls to the same target to share one row.
	 */
	private ConcurrentMap<Date, ConcurrentMap<ICalStatisticTarget, CalAnalyseDataWrapper>> timeCalStatisticTargetAnalyseMap = new ConcurrentHashMap<Date, ConcurrentMap<ICalStatisticTarget,CalAnalyseDataWrapper>>();
	
	public static CalStatisticDataHelper getCalStatisticDataHelper() {
		return calStatisticDataHelper;
	}

	/**
	 * A null wrapper is ignored, but a non-null wrapper must carry a non-null CalLogInfo, because
	 * the success test dereferences it.
	 */
	public void updateStatisticForCalStatisticTargetWrapper(CalStatisticTargetWrapper calStatisticTargetWrapper) {
		if(null != calStatisticTargetWrapper) {
			ICalStatisticTarget calStatisticTarget = calStatisticTargetWrapper.getCalStatisticTarget();
			CalLogInfo calLogInfo = calStatisticTargetWrapper.getCalLogInfo();
			long costTime = calStatisticTargetWrapper.getCostTime();
			// A call counts as failed exactly when its log records an exception class name.
			boolean isSuccess = (null == calLogInfo.getExceptionClassname()); 
			Date logTime = calStatisticTargetWrapper.getLogTime();
			// Every call whose log time maps to the same minute date lands in the same bucket.
			Date logTimeAsMinuteStart = DateUtils.getMinuteStartDate(logTime);
			updateStatisticForCalStatisticTarget(calStatisticTarget, costTime, isSuccess, logTimeAsMinuteStart);
			//失败时总是上报调用日志，成功时按配置决定是否上报
			boolean isNeedToSendCalLogInfo = isNeedToSendCalLogInfo(isSuccess);
			if(isNeedToSendCalLogInfo) {
				sendCalLogInfo(calLogInfo);
			}
		}
	}
	
	/**
	 * A failure always returns true; a success returns the config flag, which is read again on
	 * every call so a config change applies at once.
	 */
	private boolean isNeedToSendCalLogInfo(boolean isSuccess) {
		boolean returnValue = false;
		if (isSuccess) {
			boolean isNeedToSendCalLogInfoWhenSuccess = CalConfigCenter.getCalConfigCenter().isNeedToSendCalLogInfoWhenSuccess();
			if(isNeedToSendCalLogInfoWhenSuccess) {
				returnValue = true;
			}
		} else {
			returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * Finds or creates the minute bucket, then the target's row, and then updates that row. Every
	 * step uses putIfAbsent so that racing threads all end up on the same instances.
	 */
	private void updateStatisticForCalStatisticTarget(ICalStatisticTarget calStatisticTarget, long costTime, boolean isSuccess, Date logTimeAsMinuteStart) {
		ConcurrentMap<ICalStatisticTarget, CalAnalyseDataWrapper> newValue = new ConcurrentHashMap<ICalStatisticTarget, CalAnalyseDataWrapper>();
		// A fresh map is built on every call, but it is kept only if no bucket exists yet;
		// otherwise putIfAbsent returns the one already there and newValue is dropped.
		ConcurrentMap<ICalStatisticTarget, CalAnalyseDataWrapper> oldValue = timeCalStatisticTargetAnalyseMap.putIfAbsent(logTimeAsMinuteStart, newValue);
		ConcurrentMap<ICalStatisticTarget, CalAnalyseDataWrapper> calStatisticTargetAnalyseMap = oldValue;
		if(null == calStatisticTargetAnalyseMap) {
			calStatisticTargetAnalyseMap = newValue;
		}
		CalAnalyseDataWrapper calAnalyseDataWrapper = calStatisticTargetAnalyseMap.get(calStatisticTarget);
		// A target seen for the first time in this minute gets a new wrapper, whose minimum starts
		// at this call's cost. putIfAbsent lets threads counting the same target share one row.
		if(null == calAnalyseDataWrapper) {
			calAnalyseDataWrapper = getCalAnalyseByCalStatisticTarget(calStatisticTarget);
			// costTime is narrowed to int to fit the integer minimum.
			calAnalyseDataWrapper.getMinCostTime().set(Long.valueOf(costTime).intValue());
			CalAnalyseDataWrapper existingCalAnalyseDataWrapper = calStatisticTargetAnalyseMap.putIfAbsent(calStatisticTarget, calAnalyseDataWrapper);
			if(null != existingCalAnalyseDataWrapper) {
				calAnalyseDataWrapper = existingCalAnalyseDataWrapper;
			}
		}
		updatedCalAnalyse(calAnalyseDataWrapper, isSuccess, costTime);
		// Puts the same wrapper back under its target; when that entry already exists, the map is
		// left unchanged.
		calStatisticTargetAnalyseMap.put(calStatisticTarget, calAnalyseDataWrapper);
	}

	/**
	 * Copies the target's identity into a new CalAnalyse according to its concrete type. Struts2
	 * actions, Spring web handlers and servlets all get the ACTION layer, and GeneralMethod gets
	 * SPRINGBEANSERVICE. Any other implementation leaves all five fields null.
	 */
	private static CalAnalyseDataWrapper getCalAnalyseByCalStatisticTarget(ICalStatisticTarget calStatisticTarget) {
		CalAnalyse calAnalyse = new CalAnalyse();
		Integer layerType = null;
		String appCode = null;
		String appHost = null;
		String actionClassname = null;
		String actionMethod = null;
		if(calStatisticTarget instanceof Struts2ActionMethod) {
	        layerType = LayerTypeEnum.ACTION.getCode();
	        appCode = ((Struts2ActionMethod)calStatisticTarget).getAppCode();
	        appHost = ((Struts2ActionMethod)calStatisticTarget).getAppHost();
	        actionClassname = ((Struts2ActionMethod)calStatisticTarget).getActionClassName();
	        actionMethod = ((Struts2ActionMethod)calStatisticTarget).getActionMethodName();
		} else 
		if(calStatisticTarget instanceof SpringWebHandler) {
			layerType = LayerTypeEnum.ACTION.getCode();
	        appCode = ((SpringWebHandler)calStatisticTarget).getAppCode();
	        appHost = ((SpringWebHandler)calStatisticTarget).getAppHost();
	        actionClassname = ((SpringWebHandler)calStatisticTarget).getHandlerClassName();
	        actionMethod = ((SpringWebHandler)calStatisticTarget).getHandlerMethodName();
		} else 
		if(calStatisticTarget instanceof ServletForStatistic) {
			layerType = LayerTypeEnum.ACTION.getCode();
			appCode = ((ServletForStatistic)calStatisticTarget).getAppCode();
			appHost = ((ServletForStatistic)calStatisticTarget).getAppHost();
			// For servlets, the servlet path fills the class-name slot and the HTTP method fills
			// the method slot.
			actionClassname = ((ServletForStatistic)calStatisticTarget).getServletPath();
			actionMethod = ((ServletForStatistic)calStatisticTarget).getHttpMethod();
		} else 
		if(calStatisticTarget instanceof GeneralMethod) {
			layerType = LayerTypeEnum.SPRINGBEANSERVICE.getCode();
			appCode = ((GeneralMethod)calStatisticTarget).getAppCode();
			appHost = ((GeneralMethod)calStatisticTarget).getAppHost();
			actionClassname = ((GeneralMethod)calStatisticTarget).getClassName();
			actionMethod = ((GeneralMethod)calStatisticTarget).getMethodSignature();
		}
        calAnalyse.setLayerType(layerType);
        calAnalyse.setAppCode(appCode);
        calAnalyse.setAppHost(appHost);
        calAnalyse.setActionClassname(actionClassname);
        calAnalyse.setActionMethod(actionMethod);
        CalAnalyseDataWrapper calAnalyseDataWrapper = new CalAnalyseDataWrapper(calAnalyse);
		return calAnalyseDataWrapper;
	}
	
	/**
	 * Acts only on disable, and then drops all unsent statistics; enabling needs no work here
	 * because buckets are created on demand. Errors are logged, not thrown.
	 */
	public static synchronized void notified(boolean calEnabled) {
		try {
			if(!calEnabled) {
				clearAll();
			}
		} catch (Exception e) {
			logger.error("Error occurs when CalStatisticDataHelper notified.", e);
		}
	}
	
	/**
	 * Buckets not yet drained are discarded and never sent.
	 */
	public static void clearAll() {
		CalStatisticDataHelper calStatisticDataHelper = getCalStatisticDataHelper();
		calStatisticDataHelper.timeCalStatisticTargetAnalyseMap.clear();
		logger.info("CalStatisticDataHelper is cleared.");
	}
	
	/**
	 * Only minutes strictly before the current one are sent, because the current minute may still
	 * be receiving calls. For example, a run at 10:16:05 sends the 10:15 bucket and earlier, and
	 * keeps 10:16. Iterating the ConcurrentHashMap while removing from it is allowed, because its
	 * iterators are weakly consistent.
	 */
	public void analyzeAndRefreshStatisticData() {
		Date currentTimeAsMinuteStart = DateUtils.getMinuteStartDate(new Date());
		logger.info("currentTimeAsMinuteStart=" + currentTimeAsMinuteStart);
		long startAnalyzeTime = System.currentTimeMillis();
		try {
			Set<? extends Map.Entry<Date, ? extends ConcurrentMap<? extends ICalStatisticTarget, CalAnalyseDataWrapper>>> entrySet = timeCalStatisticTargetAnalyseMap.entrySet();
			if(null != entrySet) {
				Date minuteStartDate = null;
				ConcurrentMap<? extends ICalStatisticTarget, CalAnalyseDataWrapper> calStatisticTargetAnalyseMap = null;
				for (Map.Entry<Date, ? extends ConcurrentMap<? extends ICalStatisticTarget, CalAnalyseDataWrapper>> entry : entrySet) {
					minuteStartDate = entry.getKey();
					calStatisticTargetAnalyseMap = entry.getValue();
					if(minuteStartDate.before(currentTimeAsMinuteStart)) {
						analyzeAndRefreshStatisticData(calStatisticTargetAnalyseMap, minuteStartDate);
						// The bucket is removed only after all its targets are sent. If a send
						// throws, the exception leaves this method, and the bucket stays for the
						// next run, holding only the targets not yet sent.
						timeCalStatisticTargetAnalyseMap.remove(minuteStartDate);
					}
				}
			}
		} finally {
			long analyzeCostTime = System.currentTimeMillis() - startAnalyzeTime;
			logger.info("It takes " + analyzeCostTime + " milliseconds to analyze and refresh cal statistic data.");
		}
	}
	
	/**
	 * Sends one summary per target, covering the window from the bucket's minute to the next
	 * minute. Each row is removed right after its send returns, so a failing send keeps that row
	 * and every row after it.
	 */
	private void analyzeAndRefreshStatisticData(Map<? extends ICalStatisticTarget, CalAnalyseDataWrapper> calStatisticTargetAnalyseMap, Date minuteStartDate) {
		Set<? extends Map.Entry<? extends ICalStatisticTarget, CalAnalyseDataWrapper>> calStatisticTargetAnalyseMapEntrySet = calStatisticTargetAnalyseMap.entrySet();
		if(null != calStatisticTargetAnalyseMapEntrySet) {
			ICalStatisticTarget calStatisticTarget = null;
			CalAnalyseDataWrapper calAnalyseDataWrapper = null;
			for (Map.Entry<? extends ICalStatisticTarget, CalAnalyseDataWrapper> entry : calStatisticTargetAnalyseMapEntrySet) {
				calStatisticTarget = entry.getKey();
				Date startTime = minuteStartDate;
				Date endTime = DateUtils.getNextMinuteDate(startTime);
				calAnalyseDataWrapper = entry.getValue();
				CalAnalyse calAnalyse = calAnalyseDataWrapper.getCalculatedCalAnalyse();
				calAnalyse.setStartTime(startTime);
				calAnalyse.setEndTime(endTime);
				if(logger.isDebugEnabled()) {
					logger.debug("startTime=" + startTime + ",endTime=" + endTime + ",Will send calAnalyse=" + CalUtils.getObjectAsString(calAnalyse));
				}
				long startSendTime = System.currentTimeMillis();
				try {
					// Blocks until the send completes, so a slow broker stretches the whole drain.
					MonitorJmsSendUtil.sendMessageAwait(calAnalyse, CalConstants.CAL_ANALYSE);
				} finally {
					if(logger.isDebugEnabled()) {
						long sendCostTime = System.currentTimeMillis() - startSendTime;
						logger.debug("It takes " + sendCostTime + " milliseconds to send calAnalyse.");
					}
				}
				calStatisticTargetAnalyseMap.remove(calStatisticTarget);
			}
		}
	}
	
	/**
	 * Sends synchronously to the call-log queue. The timing is logged even when the send throws,
	 * and the exception then goes up to the caller.
	 */
	private void sendCalLogInfo(CalLogInfo calLogInfo) {
		long startSendTime = System.currentTimeMillis();
		try {
			MonitorJmsSendUtil.sendMessageAwait(calLogInfo, CalConstants.CAL_QUEUE);
		} finally {
			if(logger.isDebugEnabled()) {
				long sendCostTime = System.currentTimeMillis() - startSendTime;
				logger.debug("It takes " + sendCostTime + " milliseconds to send calLogInfo=" + CalUtils.getObjectAsString(calLogInfo));
			}
		}
	}
	
	/**
	 * Bumps the call count first, so the average's divisor is at least 1. Then it counts success
	 * or failure and places the call in a speed band: 40 ms or less is fast, 41 to 80 is common,
	 * and anything above is slow. For example, 40 counts as fast, 80 as common and 81 as slow.
	 */
	private static void updatedCalAnalyse(CalAnalyseDataWrapper calAnalyseDataWrapper, boolean isSuccess, long costTime) {
		calAnalyseDataWrapper.getCalledCounts().incrementAndGet();
		if(isSuccess) {
			calAnalyseDataWrapper.getSuccessedCounts().incrementAndGet();
		} else {
			calAnalyseDataWrapper.getFailedCounts().incrementAndGet();
		}
		if(costTime <= COSTTIME_MILISECONDS_FAST_THRESHOLD) {
			calAnalyseDataWrapper.getFastCounts().incrementAndGet();
		} else if(costTime <= COSTTIME_MILISECONDS_COMMON_THRESHOLD) {
			calAnalyseDataWrapper.getCommonCounts().incrementAndGet();
		} else {
			calAnalyseDataWrapper.getSlowCounts().incrementAndGet();
		}
		calAnalyseDataWrapper.getTotalCostTime().addAndGet(costTime);
		// Integer division happens before BigDecimal sees the value, so the average is truncated:
		// a total of 250 ms over 3 calls gives 83.
		int agvCostTime = BigDecimal.valueOf(calAnalyseDataWrapper.getTotalCostTime().longValue() / calAnalyseDataWrapper.getCalledCounts().intValue()).intValue();
		calAnalyseDataWrapper.getAgvCostTime().set(agvCostTime);
		// Max and min compare costTime cast to int, atomically, so concurrent calls lose no value.
		calAnalyseDataWrapper.getMaxCostTime().accumulateAndGet(Long.valueOf(costTime).intValue(), Math::max);
		// The row's minimum starts at its first call's cost, so later calls only lower it.
		calAnalyseDataWrapper.getMinCostTime().accumulateAndGet(Long.valueOf(costTime).intValue(), Math::min);
	}
	

	
}
