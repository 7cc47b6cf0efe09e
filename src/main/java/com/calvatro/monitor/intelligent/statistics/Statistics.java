/*
 * Collects per-window call statistics for one provider app from ClientBizLog records, converts
 * them to and from AppAnalyse entities, and holds static host-role state kept in ZooKeeper. doAdd
 * folds one log into atomic counters, latency buckets, min/max cost with their request ids, and an
 * error map keyed by error type. toEntity copies this state into an AppAnalyse and stores the
 * error details as JSON in extInfo; toStatistics and toStatisticsWithNoCheck go the other way,
 * adding an analysis's counts and parsed extInfo into an existing instance. The static section
 * lazily reads email-warning settings from ZooKeeper nodes and keeps them current with data
 * listeners. It also picks merge and notify masters by creating ephemeral child nodes named after
 * the local IP.
 */
package com.calvatro.monitor.intelligent.statistics;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.common.JSONUtil;
import com.calvatro.monitor.dto.AppAnalyse;
import com.calvatro.monitor.dto.ClientBizLog;
import com.calvatro.oma.monitor.utils.MonitorConstants;
import com.calvatro.soa.common.exception.SoaException;
import com.calvatro.cal.internal.util.SystemUtil;
import com.calvatro.soa.common.util.ZkUtil;
import com.calvatro.zk.client.IZkDataListener;
import com.calvatro.zk.client.ZkClient;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * add is left to subclasses; doAdd is the accumulation routine this class provides for a single
 * log.
 */
public abstract class Statistics implements Serializable {
    private static Logger log = LoggerFactory.getLogger(Statistics.class);

    static final String split = "#";

    private static final long serialVersionUID = 1L;

    /**
     * begin and end bound the statistics window; toEntity reads both without a null check, and
     * checkConversion rejects any instance where either is null.
     */
    protected Date begin;
    protected Date end;
    protected String appCode; // 提供方appId

    protected AtomicLong callCounts = new AtomicLong(0); // 总请求数
    protected AtomicLong successedCounts = new AtomicLong(0);// 成功请求数
    /**
     * doAdd increments exactly one of successedCounts or failedCounts per log, so for logs added
     * that way their sum equals callCounts; the four per-cause failure counters below change here
     * only through merging or setters.
     */
    protected AtomicLong failedCounts = new AtomicLong(0); // 总失败数
    //服务端失败数量
    protected AtomicLong serverFailedCounts = new AtomicLong(0);
    //soa中心工具包失败数量
    protected AtomicLong clientFailedCounts = new AtomicLong(0);
    //soa中心框架端代码失败数量
    protected AtomicLong frameWorkFailedCounts = new AtomicLong(0);
    //3方异常失败数量
    protected AtomicLong thirdPartyFailedCounts = new AtomicLong(0);

    /**
     * Sum of every log's costTime, in the same unit as the bucket limits below; getAvgCost and
     * getDoubleAvgCost divide it by callCounts.
     */
    protected AtomicLong totalCostTime = new AtomicLong(0); // 总耗时

    /**
     * Cached result of getAvgCost, refreshed after each doAdd and on every getAvgCost call.
     */
    protected int avgCost = 0; // 平均耗时
    protected int tp90Cost = 0; // 90百分位耗时

    // 耗时分布
    protected static final int COST_FAST_TIME = 50; // 50ms以内
    protected static final int COST_COMMON_TIME = 200; // 50ms以上 小于200ms
    protected static final int COST_SLOW_TIME = 500; // 500ms以上

    /**
     * doAdd buckets costs on half-open ranges, so 49 is fast, 50 is common, and 200 or more is
     * slow; negative costs also land in slow.
     */
    protected AtomicLong fastCounts = new AtomicLong(0); // 快耗时
    protected AtomicLong commonCounts = new AtomicLong(0); // 50ms以上 小于200ms请求数
    protected AtomicLong slowCounts = new AtomicLong(0); // 200ms以上请求数

    /**
     * The min starts at 10000, so a cost of 10000 or more never replaces it; if every log is that
     * slow, fastestReqId stays null.
     */
    protected int maxCostTime = 0; // 最大响应耗时
    protected int minCostTime = 10000; // 最小响应耗时
    /**
     * A HashMap accepts a null key, so logs without an error type share one null-keyed row.
     */
    protected Map<String, ErrorRow> errorMap = new HashMap<String, ErrorRow>();// 按错误类型存错误的信息
    protected String fastestReqId;// 最快响应请求id
    protected String slowestReqId;// 最慢耗时请求id
    /**
     * Set once when the object is built; this class has no setter for it.
     */
    protected Date newTime = new Date(); // 最后一次更新时间


    public abstract void add(ClientBizLog statisticsLog);

    /**
     * 转化当前的信息为一个实体对象
     * @param analyse
     *            待填充的实体对象
     * @return 填充后的实体对象
     */
    public <T extends AppAnalyse> T toEntity(T analyse) {
        // Counts go through addAndGet calls and accumulate onto whatever the entity already holds,
        // while appCode, the times, min/max and extInfo are overwritten.
        analyse.setAppCode(appCode);// 服务应用编码
        analyse.addAndGetCalledCounts(callCounts.longValue());// 请求总数
        analyse.addAndGetClientFailedCounts(clientFailedCounts.longValue());
        analyse.addAndGetCommonCounts(commonCounts.longValue());
        analyse.setEndTime(end);// 结束时间
        analyse.setExtInfo(fetchJSONExtInfo());// 扩展 存错误信息
        analyse.addAndGetFailedCounts(failedCounts.longValue());
        analyse.addAndGetFastCounts(fastCounts.longValue());
        analyse.addAndGetFrameworkFailedCounts(frameWorkFailedCounts.longValue());
        // Window length in milliseconds, end minus begin, narrowed to int; a window from 1000 to
        // 61000 gives 60000.
        analyse.setIntervalTime((int) (end.getTime() - begin.getTime()));
        analyse.setMaxCostTime(maxCostTime);
        analyse.setMinCostTime(minCostTime);
        analyse.setResultType(0);// 固定值
        analyse.addAndGetServerFailedCounts(serverFailedCounts.longValue());
        analyse.addAndGetSlowCounts(slowCounts.longValue());
        analyse.setStartTime(begin);// 开始
        // Uses the cached local IP, which is null if the lookup failed.
        analyse.setStatisticsHost(getLocalIP());// 统计host

        analyse.addAndGetSuccessedCounts(successedCounts.longValue());
        analyse.addAndGetThirdpartyFailedCounts(thirdPartyFailedCounts.longValue());// 3方失败数量
        analyse.addAndGetTotalCostTime(totalCostTime.get());// 总耗时

        // getAvgCost recomputes here, trimming the extremes past 10 calls, and also updates the
        // avgCost field.
        analyse.setAgvCostTime(getAvgCost()); // 平均耗时

        return analyse;
    }

    /**
     * Merges without checking appCode or the time window: counts are added, error maps are
     * combined, and min/max with their request ids are replaced only when the analysis is strictly
     * better; avgCost is taken as is, but any later getAvgCost recomputes it from the combined
     * totals.
     */
    public static <T extends Statistics> T toStatisticsWithNoCheck(T statistics, AppAnalyse analyse) {
        statistics.setAvgCost(analyse.getAgvCostTime());
        statistics.getCallCounts().addAndGet(analyse.getCalledCounts());
        statistics.getClientFailedCounts().addAndGet(analyse.getClientFailedCounts());
        statistics.getCommonCounts().addAndGet(analyse.getCommonCounts());
        //extInfo存错误信息
        ExtInfo extInfo = JSONUtil.parseObject(analyse.getExtInfo(), ExtInfo.class);

        addMapErrorList(statistics.getErrorMap(), extInfo.getErrorMap());
        // Strict comparison keeps the existing request id on ties: with a current min of 30, an
        // analysis min of 30 changes nothing, while 25 sets the min to 25 and takes fastestReqId
        // from extInfo.
        if (statistics.getMinCostTime() > analyse.getMinCostTime()) {
            statistics.setFastestReqId(extInfo.getFastestReqId());
            statistics.setMinCostTime(analyse.getMinCostTime());
        }
        if (statistics.getMaxCostTime() < analyse.getMaxCostTime()) {
            statistics.setSlowestReqId(extInfo.getSlowestReqId());
            statistics.setMaxCostTime(analyse.getMaxCostTime());
        }
        statistics.getFailedCounts().addAndGet(analyse.getFailedCounts());
        statistics.getFastCounts().addAndGet(analyse.getFastCounts());
        statistics.getFrameWorkFailedCounts().addAndGet(analyse.getFrameworkFailedCounts());
        statistics.getServerFailedCounts().addAndGet(analyse.getServerFailedCounts());
        statistics.getSlowCounts().addAndGet(analyse.getSlowCounts());
        statistics.getSuccessedCounts().addAndGet(analyse.getSuccessedCounts());
        statistics.getThirdPartyFailedCounts().addAndGet(analyse.getThirdpartyFailedCounts());
        statistics.getTotalCostTime().addAndGet(analyse.getTotalCostTime());
        return statistics;
    }

    /**
     * On a failed check the instance comes back unchanged, so the return value alone does not show
     * whether a merge happened.
     */
    public static <T extends Statistics> T toStatistics(T statistics, AppAnalyse analyse) {
        //检测是否可以转换
        if (!checkConversion(statistics, analyse)) {
            return statistics;
        }
        return toStatisticsWithNoCheck(statistics, analyse);
    }

    /**
     * For a key already in result, the source row's URLs are appended and its count added; a new
     * key stores the source ErrorRow object itself, so later merges into that key also change the
     * row held by the source map.
     */
    private static void addMapErrorList(Map<String, ErrorRow> result, Map<String, ErrorRow> src) {
        for (Map.Entry<String, ErrorRow> entry : src.entrySet()) {
            ErrorRow value = entry.getValue();
            ErrorRow curt = result.get(entry.getKey());
            String key = entry.getKey();
            if (curt != null) {
                curt.getUrlList().addAll(value.getUrlList());
                curt.setErrorCount(curt.getErrorCount() + value.getErrorCount());
                continue;
            }
            result.put(key, value);
        }
    }


    /**
     * 检测层级结构能不能转化
     *
     * @param statistics
     * @param analyse
     * @return
     */
    public static boolean checkConversion(Statistics statistics, AppAnalyse analyse) {
        // True only when both are non-null, the app codes are equal (two nulls count as equal),
        // all four dates are set, and the analysis window lies inside this window with equal edges
        // allowed. Example: statistics from 1000 to 5000 accepts an analysis from 1000 to 3000 but
        // rejects one from 500 to 3000.
        if (statistics == null || analyse == null) {
            return false;
        }
        if (!StringUtils.equals(statistics.getAppCode(), analyse.getAppCode())) {
            return false;
        }
        if (statistics.getBegin() == null || analyse.getStartTime() == null ||
                statistics.getEnd() == null || analyse.getEndTime() == null) {
            return false;
        }
        if (statistics.getBegin().getTime() > analyse.getStartTime().getTime() ||
                statistics.getEnd().getTime() < analyse.getEndTime().getTime()) {
            return false;
        }
        return true;
    }

    public void doAdd(ClientBizLog clientBizLog) {
        // A null log is ignored and changes no counter.
        if (clientBizLog == null) {
            return;
        }

        // Only an explicit FAIL counts as a failure; a null flag or any other value counts as
        // success.
        if (clientBizLog.getSuccessed() != null && clientBizLog.getSuccessed() == MonitorConstants.FAIL) {    //请求失败，计入失败次数
            failedCounts.getAndIncrement();
            String key = clientBizLog.getErrorType();
            // The first failure of a type creates the row with that log's exception description;
            // later failures of the same type only add their request id, so their descriptions are
            // not kept.
            if (errorMap.containsKey(key)) {
                errorMap.get(key).addError(clientBizLog.getReqId());
            } else {
                ErrorRow errorRow = new ErrorRow(key, clientBizLog.getExceptionDesc());
                errorRow.addError(clientBizLog.getReqId());
                errorMap.put(key, errorRow);
            }
        } else {    //请求成功，增加请求成功次数
            successedCounts.getAndIncrement();
        }

        // appCode takes the provider of the most recent log on every call.
        appCode = clientBizLog.getProviderApp();
        callCounts.getAndIncrement(); // 总请求次数
        // The cost is added to the total before bucketing, so totalCostTime includes slow and
        // negative values too.
        totalCostTime.addAndGet(clientBizLog.getCostTime());
        int costTime = clientBizLog.getCostTime();
        if (costTimeIn(costTime, 0, COST_FAST_TIME)) { // 快耗时
            fastCounts.getAndIncrement();
        } else if (costTimeIn(costTime, COST_FAST_TIME,
                COST_COMMON_TIME)) {//比快耗时长 属于常用 50--200
            commonCounts.getAndIncrement();
        } else { //慢
            slowCounts.getAndIncrement();
        }

        // 统计最小和最大耗时
        if (costTime > maxCostTime) {
            maxCostTime = costTime;
            slowestReqId = clientBizLog.getReqId();
        }
        if (costTime < minCostTime) {
            minCostTime = costTime;
            fastestReqId = clientBizLog.getReqId();
        }
        // 平均耗时
        avgCost = getAvgCost();
    }

    /**
     * 是否在耗时之间
     *
     * @param value
     * @param min
     *            最小时
     * @param max
     *            最大
     * @return
     */
    private boolean costTimeIn(int value, int min, int max) {
        return value >= min && value < max;
    }

    public AtomicLong getCallCounts() {
        return callCounts;
    }

    public void setCallCounts(AtomicLong callCounts) {
        this.callCounts = callCounts;
    }

    /**
     * Past 10 calls the largest and smallest cost are taken out of the total, and the rest is
     * divided by the calls that are left. With 12 calls, a total of 1200, a max of 300 and a min
     * of 20, the result is (1200 - 320) / 10 = 88. With 10 calls or fewer it is a plain mean. This
     * call also overwrites the avgCost field, except when there are no calls.
     */
    public int getAvgCost() {
        long curt = callCounts.get();
        // 超过10个才去掉最大和最小耗时
        if (curt > 10) {
            long totalCostTimeWithoutMaxAndMin = totalCostTime.get() - (maxCostTime + minCostTime);
            avgCost = (int) (totalCostTimeWithoutMaxAndMin / (curt - 2));
            return avgCost;
        }

        if (curt != 0) {
            avgCost = (int) (totalCostTime.get() / curt);
            return avgCost;
        }
        return 0;
    }

    /**
     * Plain mean over all calls with no trimming; 12 calls totalling 1200 give 100.0 here, while
     * getAvgCost gives 88.
     */
    public double getDoubleAvgCost() {
        long curt = callCounts.get();
        if (curt != 0) {
            return (double) totalCostTime.get() / curt;
        }
        return 0;
    }

    /**
     * Overwritten by the next doAdd, getAvgCost or toEntity call, since each recomputes it.
     */
    public void setAvgCost(int avgCost) {
        this.avgCost = avgCost;
    }

    public AtomicLong getFailedCounts() {
        return failedCounts;
    }

    public void setFailedCounts(AtomicLong failedCounts) {
        this.failedCounts = failedCounts;
    }

    public AtomicLong getServerFailedCounts() {
        return serverFailedCounts;
    }

    public void setServerFailedCounts(AtomicLong serverFailedCounts) {
        this.serverFailedCounts = serverFailedCounts;
    }

    public AtomicLong getClientFailedCounts() {
        return clientFailedCounts;
    }

    public void setClientFailedCounts(AtomicLong clientFailedCounts) {
        this.clientFailedCounts = clientFailedCounts;
    }

    public AtomicLong getFrameWorkFailedCounts() {
        return frameWorkFailedCounts;
    }

    public AtomicLong getSuccessedCounts() {
        return successedCounts;
    }

    public void setSuccessedCounts(AtomicLong successedCounts) {
        this.successedCounts = successedCounts;
    }

    public void setFrameWorkFailedCounts(AtomicLong frameWorkFailedCounts) {
        this.frameWorkFailedCounts = frameWorkFailedCounts;
    }

    public AtomicLong getThirdPartyFailedCounts() {
        return thirdPartyFailedCounts;
    }

    public void setThirdPartyFailedCounts(AtomicLong thirdPartyFailedCounts) {
        this.thirdPartyFailedCounts = thirdPartyFailedCounts;
    }

    public AtomicLong getTotalCostTime() {
        return totalCostTime;
    }

    public void setTotalCostTime(AtomicLong totalCostTime) {
        this.totalCostTime = totalCostTime;
    }

    public AtomicLong getFastCounts() {
        return fastCounts;
    }

    public void setFastCounts(AtomicLong fastCounts) {
        this.fastCounts = fastCounts;
    }

    public AtomicLong getCommonCounts() {
        return commonCounts;
    }

    public void setCommonCounts(AtomicLong commonCounts) {
        this.commonCounts = commonCounts;
    }

    public AtomicLong getSlowCounts() {
        return slowCounts;
    }

    public void setSlowCounts(AtomicLong slowCounts) {
        this.slowCounts = slowCounts;
    }

    public int getMaxCostTime() {
        return maxCostTime;
    }

    public void setMaxCostTime(int maxCostTime) {
        this.maxCostTime = maxCostTime;
    }

    public int getMinCostTime() {
        return minCostTime;
    }

    public void setMinCostTime(int minCostTime) {
        this.minCostTime = minCostTime;
    }

    public Map<String, ErrorRow> getErrorMap() {
        return errorMap;
    }

    public void setErrorMap(Map<String, ErrorRow> errorMap) {
        this.errorMap = errorMap;
    }

    public String getFastestReqId() {
        return fastestReqId;
    }

    public void setFastestReqId(String fastestReqId) {
        this.fastestReqId = fastestReqId;
    }

    public String getSlowestReqId() {
        return slowestReqId;
    }

    public void setSlowestReqId(String slowestReqId) {
        this.slowestReqId = slowestReqId;
    }

    public Date getNewTime() {
        return newTime;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * Serializes the error map, fastest and slowest request ids, and min/max cost with fastjson;
     * toStatisticsWithNoCheck parses this same shape back through ExtInfo.
     */
    public String fetchJSONExtInfo() {
        ExtInfo extInfo = new ExtInfo();
        extInfo.setErrorMap(this.errorMap);
        extInfo.setFastestReqId(this.fastestReqId);
        extInfo.setSlowestReqId(this.slowestReqId);
        extInfo.setMinCostTime(this.minCostTime);
        extInfo.setMaxCostTime(this.maxCostTime);
        return JSONObject.toJSONString(extInfo);
    }

    //邮件监控
    public static String EMAIL_ROOT = "/Warning";
    /**
     * ZooKeeper node paths for the email-warning settings, both children of EMAIL_ROOT.
     */
    public static String EMAIL_IP = EMAIL_ROOT + "/EmailIp";
    public static String EMAIL_JUMP_URL = EMAIL_ROOT + "/JumpUrl";
    /**
     * null means not yet loaded from ZooKeeper; once loaded, the registered listener replaces the
     * value on every node change.
     */
    private static String emailMaterIp = null;
    private static String emailJumpUrl = null;
    private static String notifyMasterIp;

    //服务的服务器ip
    public static boolean isEmailMasterIp(String ip) {
        // The first call loads the setting from ZooKeeper; later calls return the cached value
        // kept current by the listener.
        emailMaterIp = getEmailMaterIp();
        // An empty configured value is logged, and every ip then fails the check.
        if (emailMaterIp.isEmpty()) {
            log.error("邮件预警的ip为空未配置");
            return false;
        }

        // A value with exactly two dot-separated parts must equal the first two parts of ip.
        // Java's split drops trailing empty parts, so a value ending in a dot also falls here. Any
        // other value must equal ip exactly.
        if (emailMaterIp.split("\\.").length == 2) {
            //只配置前两段
            if (ip.startsWith(emailMaterIp.endsWith(".") ? emailMaterIp : emailMaterIp + ".")) {
                // The dot is appended before the prefix test, so a configured a.b matches a.b.c.d
                // but not a.bc.d.e.
                return true;
            } else {
                return false;
            }
        }

        // Values with one part or three or more parts match only by full equality.
        if (emailMaterIp.equals(ip)) {
            return true;
        }
        return false;
    }

    // 监控报表web端的url
    public static synchronized String getEmailJumpUrl() {
        // The synchronized lazy load runs while the cache is null: it creates the root and the
        // node as empty persistent nodes if they are absent, reads the value, and subscribes for
        // changes. A null read leaves the cache unset, so the next call repeats the lookup.
        if (emailJumpUrl == null) {
            ZkClient zkClient = ZkUtil.getRootZkClient();
            if (!zkClient.exists(EMAIL_ROOT)) {
                zkClient.createPersistent(EMAIL_ROOT, "");
            }
            if (!zkClient.exists(EMAIL_JUMP_URL)) {
                log.error("邮件预警跳转的ip未配置");
                zkClient.createPersistent(EMAIL_JUMP_URL, "");
            }
            emailJumpUrl = zkClient.readData(EMAIL_JUMP_URL);
            zkClient.subscribeDataChanges(EMAIL_JUMP_URL, new IZkDataListener() {
                @Override
                public void handleDataChange(String dataPath, Object data) throws Exception {
                    // Later changes to the node replace the cached URL without taking the method's
                    // lock.
                    emailJumpUrl = (String) data;
                }

                @Override
                public void handleDataDeleted(String dataPath) throws Exception {
                    // Deleting the node leaves the cached value as it was.
                    log.warn("handleDataDeleted do nothing.");
                }
            });
        }

        return emailJumpUrl;
    }

    public static synchronized String getEmailMaterIp() {
        // Same lazy pattern as getEmailJumpUrl, applied to the EMAIL_IP node.
        if (emailMaterIp == null) {
            ZkClient zkClient = ZkUtil.getRootZkClient();
            if (!zkClient.exists(EMAIL_ROOT)) {
                zkClient.createPersistent(EMAIL_ROOT, "");
            }
            if (!zkClient.exists(EMAIL_IP)) {
                log.error("邮件预警的ip是null未配置");
                zkClient.createPersistent(EMAIL_IP, "");
            }
            emailMaterIp = zkClient.readData(EMAIL_IP);
            zkClient.subscribeDataChanges(EMAIL_IP, new IZkDataListener() {
                @Override
                public void handleDataChange(String dataPath, Object data) throws Exception {
                    log.info("emailMaterIp changed");
                    emailMaterIp = (String) data;
                }

                @Override
                public void handleDataDeleted(String dataPath) throws Exception {
                    log.warn("handleDataDeleted do nothing.");
                }
            });
        }
        return emailMaterIp;

    }

    /**
     * mergeMasterIp is written by setMergeMasterIp, isMasterAlive and registeMaster; mergeBackUpIp
     * only by its setter.
     */
    private static String mergeMasterIp;
    private static String mergeBackUpIp;


    public static String getMergeBackUpIp() {
        return mergeBackUpIp;
    }

    public static void setMergeBackUpIp(String mergeBackUpIp) {
        // null is ignored, so a backup IP that has been set cannot be cleared here; unlike
        // setNotifyMasterIp, an empty string is accepted.
        if (mergeBackUpIp != null) {
            Statistics.mergeBackUpIp = mergeBackUpIp;
        }
    }

    public static String getNotifyMasterIp() {
        return notifyMasterIp;
    }

    public static void setNotifyMasterIp(String notifyMasterIp) {
        if (StringUtils.isNotEmpty(notifyMasterIp)) {
            Statistics.notifyMasterIp = notifyMasterIp;
        }
    }

    public static String getMasterIp() {
        return mergeMasterIp;
    }

    public static boolean isMergeMasterIp() {
        // StringUtils.equals treats two nulls as equal, so this is true when the local IP lookup
        // failed and no master is known.
        return StringUtils.equals(getLocalIP(), mergeMasterIp);
    }

    public static boolean isMergeBackUpIp() {
        return StringUtils.equals(getLocalIP(), mergeBackUpIp);
    }

    public static boolean isNotifyMasterIp() {
        return StringUtils.equals(getLocalIP(), notifyMasterIp);
    }

    /**
     * Volatile so that other threads see the flag; setMergeMasterIp raises it, and it stays true
     * until setMasterChanged(false) is called.
     */
    public static volatile boolean masterChanged = false;

    public static boolean isMasterChanged() {
        return masterChanged;
    }

    public static void setMasterChanged(boolean masterChanged) {
        Statistics.masterChanged = masterChanged;
    }

    /**
     * null or empty values are ignored; any non-empty value raises masterChanged, even one equal
     * to the current master.
     */
    public static void setMergeMasterIp(String masterIp) {
        if (StringUtils.isNotEmpty(masterIp)) {
            // isMasterAlive and registeMaster write mergeMasterIp directly and do not raise this
            // flag.
            masterChanged = true;
            mergeMasterIp = masterIp;
        }
    }

    /**
     * Local IP cached after the first successful lookup; a failed lookup leaves it null, and the
     * next call tries again.
     */
    private static String ip;

    public static String getLocalIP() {
        try {
            if (ip == null) {
                ip = SystemUtil.getLocalhostIp();
            }
        } catch (Exception e) {
            log.error("getLocalhostIp出错", e);
        }
        return ip;
    }

    /**
     * Returns a fixed label for four specific addresses and the plain IP otherwise; the lookup and
     * caching match getLocalIP.
     */
    public static String getLocalIPDesc() {
        try {
            if (ip == null) {
                ip = SystemUtil.getLocalhostIp();
            }
        } catch (Exception e) {
            log.error("getLocalhostIp出错", e);
        }
        if ("10.140.51.192".equals(ip)) {
            return "一期线上";
        }
        if ("10.140.81.118".equals(ip)) {
            return "一期stg";
        }
        if ("10.10.1.9".equals(ip)) {
            return "二期线上";
        }
        if ("10.10.1.22".equals(ip)) {
            return "二期stg";
        }
        return ip;
    }

    /**
     * Each child of these nodes is named after a host's IP; the register methods create the
     * children as ephemeral nodes.
     */
    private static final String masterPath = "/Trace/monitor/LOG/master";
    private static final String notifyPath = "/Trace/monitor/LOG/notify";


    /**
     * Returns false if the node is missing (it is then created), has no children, or any ZooKeeper
     * call throws; otherwise the first listed child becomes mergeMasterIp.
     */
    public static boolean isMasterAlive() {
        try {
            if (!ZkUtil.getZkClientInstance().exists(masterPath)) {
                ZkUtil.getZkClientInstance().createPersistent(masterPath, true);
                return false;
            }
            List<String> list = ZkUtil.getZkClientInstance().getChildren(masterPath);
            if (list == null || list.size() == 0) {
                return false;
            } else {
                mergeMasterIp = list.get(0);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same steps as isMasterAlive, applied to the notify node and notifyMasterIp.
     */
    public static boolean isNotifyAlive() {
        try {
            if (!ZkUtil.getZkClientInstance().exists(notifyPath)) {
                ZkUtil.getZkClientInstance().createPersistent(notifyPath, true);
                return false;
            }
            List<String> list = ZkUtil.getZkClientInstance().getChildren(notifyPath);
            if (list == null || list.size() == 0) {
                return false;
            } else {
                notifyMasterIp = list.get(0);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registers only when no master child exists: it creates an ephemeral node named after the
     * local IP and records this host as master. Because the node is ephemeral, the role ends with
     * the ZooKeeper session.
     */
    public static void registeMaster() {
        if (!isMasterAlive()) {
            String masterIPPath = "/Trace/monitor/LOG/master/" + getLocalIP();
            try {
                // If creation throws SoaException it is ignored, and mergeMasterIp keeps whatever
                // isMasterAlive left.
                ZkUtil.getZkClientInstance().createEphemeral(masterIPPath);
                mergeMasterIp = getLocalIP();
            } catch (SoaException e) {
            }
        }
    }

    /**
     * Same election as registeMaster on the notify path, except that any Exception from the create
     * call is ignored.
     */
    public static void registeNotify() {
        if (!isNotifyAlive()) {
            String notifyIPPath = "/Trace/monitor/LOG/notify/" + getLocalIP();
            try {
                ZkUtil.getZkClientInstance().createEphemeral(notifyIPPath);
                notifyMasterIp = getLocalIP();
            } catch (Exception e) {
            }
        }
    }
}
