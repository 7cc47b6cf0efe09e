/*
 * Process-wide singleton that turns the shared CalConfig in ZooKeeper into two flags for the
 * running application: whether CAL is enabled and whether successful calls are logged. On first
 * access it creates the config node with an empty config if it is missing, subscribes to changes,
 * then reads the current value. Each change event recomputes both flags. A change to the enabled
 * flag is also pushed to CalAnalyzer, CalStatisticTargetHandler and CalStatisticDataHelper.
 * destroy unsubscribes and drops the instance, so the next access builds and subscribes a new one.
 */
package com.calvatro.cal.internal.common;

import com.calvatro.cal.internal.statistic.CalAnalyzer;
import com.calvatro.cal.internal.statistic.CalStatisticDataHelper;
import com.calvatro.cal.internal.statistic.CalStatisticTargetHandler;
import com.calvatro.configcentre.client.utils.CcGlobalPropertyConfigurer;
import com.calvatro.soa.common.util.ZkUtil;
import com.calvatro.zk.client.IZkDataListener;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CAL相关的管理类，包括：负责动态控制CAL功能及相关数据的开启或关闭
 * 
 */
public class CalConfigCenter implements IZkDataListener {
	private static Logger logger = LoggerFactory.getLogger(CalConfigCenter.class);

	private static CalConfigCenter calConfigCenter;

	/**
	 * Synchronized so only one instance is created and initialised; because init only logs its
	 * errors, a failed init still returns an instance with both flags at their default of true.
	 */
	public static synchronized CalConfigCenter getCalConfigCenter() {
		if (null == calConfigCenter) {
			calConfigCenter = new CalConfigCenter();
			calConfigCenter.init();
		}

		return calConfigCenter;
	}

	/**
	 * Clearing the field after unsubscribing lets a later getCalConfigCenter call start over with
	 * a fresh subscription.
	 */
	public static synchronized void destroy() {
		if (null != calConfigCenter) {
			calConfigCenter.destry();
			calConfigCenter = null;
		}
	}

	private CalConfigCenter() {

	}

	/**
	 * Volatile because the data-change callback may write it while request threads read it; the
	 * default of true keeps CAL on until a config says otherwise.
	 */
	private volatile boolean calEnabled = true;

	public boolean isCalEnabled() {
		return calEnabled;
	}
	
	private volatile boolean needToSendCalLogInfoWhenSuccess = true;

	private void init() {
		try {
			String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
			if (!ZkUtil.getZkClientInstance().exists(CalConstants.CAL_CONFIG_PATH)) {// 如果不存在，则创建，因为后期会动态修改节点的值
				// The true argument creates missing parent nodes. The empty CalConfig written next
				// makes the first read return an object rather than null.
				ZkUtil.getZkClientInstance().createPersistent(CalConstants.CAL_CONFIG_PATH, true);
				CalConfig calConfig = new CalConfig();
				ZkUtil.getZkClientInstance().writeData(CalConstants.CAL_CONFIG_PATH, calConfig);
			}

			// Subscribing before the read means a change made after this point is delivered to
			// handleDataChange rather than missed.
			ZkUtil.getZkClientInstance().subscribeDataChanges(CalConstants.CAL_CONFIG_PATH, this);

			CalConfig calConfig = ZkUtil.getZkClientInstance().readData(CalConstants.CAL_CONFIG_PATH);
			boolean calEnabled = isCalEnabled(calConfig);
			setCalEnabled(calEnabled);
			
			boolean needToSendCalLogInfoWhenSuccess = isNeedToSendCalLogInfoWhenSuccess(calConfig);
			setNeedToSendCalLogInfoWhenSuccess(needToSendCalLogInfoWhenSuccess);

			logger.info("CalConfigCenter initialized. appCode=" + appCode + ",calEnabled=" + calEnabled + ",needToSendCalLogInfoWhenSuccess="
					+ needToSendCalLogInfoWhenSuccess);
		} catch (Exception e) {
			logger.error("init error for CalConfigCenter.", e);
		}
	}

	private void destry() {
		try {
			ZkUtil.getZkClientInstance().unsubscribeDataChanges(CalConstants.CAL_CONFIG_PATH, this);

			String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
			logger.info("CalConfigCenter is destroyed. appCode=" + appCode + ",calEnabled=" + calEnabled);
		} catch (Exception e) {
			logger.error("destry error for CalConfigCenter.", e);
		}
	}

	/**
	 * 判断Cal功能是否开启了
	 */
	private boolean isCalEnabled(CalConfig calConfig) {
		// Enabled unless this app's code is listed; e.g. with disabled set {"a","b"}, app "b" gets
		// false, app "c" gets true, and a null config gives true.
		boolean isCalEnabled = true;

		if (null != calConfig) {
			Set<String> calDisabledAppCodeSet = calConfig.getCalDisabledAppCodeSet();
			String appCode = CcGlobalPropertyConfigurer.getMainPoolId();

			if (calDisabledAppCodeSet.contains(appCode)) {
				isCalEnabled = false;
			}
		}

		return isCalEnabled;
	}

	private void setCalEnabled(boolean calEnabled) {
		this.calEnabled = calEnabled;
		
		// Listeners are notified on every call, even when the value has not changed.
		notifyAll(calEnabled);
	}

	private void notifyAll(boolean calEnabled) {
		logger.info("notifyAll due to calEnabled=" + calEnabled);
		
		CalAnalyzer.notified(calEnabled);
		CalStatisticTargetHandler.notified(calEnabled);
		CalStatisticDataHelper.notified(calEnabled);
	}
	
	public boolean isNeedToSendCalLogInfoWhenSuccess() {
		return needToSendCalLogInfoWhenSuccess;
	}

	private boolean isNeedToSendCalLogInfoWhenSuccess(CalConfig calConfig) {
		// Same rule as isCalEnabled, using the second set: a listed app code gives false, and a
		// null config gives true.
		boolean isNeedToSendCalLogInfoWhenSuccess = true;

		if (null != calConfig) {
			Set<String> noNeedToSendCalLogInfoWhenSuccessAppCodeSet = calConfig.getNoNeedToSendCalLogInfoWhenSuccessAppCodeSet();
			String appCode = CcGlobalPropertyConfigurer.getMainPoolId();

			if (noNeedToSendCalLogInfoWhenSuccessAppCodeSet.contains(appCode)) {
				isNeedToSendCalLogInfoWhenSuccess = false;
			}
		}

		return isNeedToSendCalLogInfoWhenSuccess;
	}

	private void setNeedToSendCalLogInfoWhenSuccess(boolean needToSendCalLogInfoWhenSuccess) {
		this.needToSendCalLogInfoWhenSuccess = needToSendCalLogInfoWhenSuccess;
	}

	@Override
	public void handleDataChange(String dataPath, Object data) throws Exception {
		// A null payload sets both flags back to true, since both checks treat a missing config as
		// all enabled.
		CalConfig calConfig = (CalConfig) data;
		logger.info("handleDataChange,the new calConfig=" + (null == calConfig ? "null" : calConfig.toJsonString()));

		boolean calEnabled = isCalEnabled(calConfig);
		setCalEnabled(calEnabled);
		
		boolean needToSendCalLogInfoWhenSuccess = isNeedToSendCalLogInfoWhenSuccess(calConfig);
		setNeedToSendCalLogInfoWhenSuccess(needToSendCalLogInfoWhenSuccess);
	}

	@Override
	public void handleDataDeleted(String dataPath) throws Exception {
		// A deleted node leaves both flags at their last values.
		logger.info("handleDataDeleted do nothing for dataPath=" + dataPath);
	}
}
