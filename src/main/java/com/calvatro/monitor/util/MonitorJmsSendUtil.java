/*
 * Batches monitoring log records by topic and ships them to a message queue on background threads.
 * Each public send method filters a record and calls sendMessageAwait, which lazily builds the
 * singleton (send pool, flush timer, shutdown hook, ZK setup) and the topic's BatchMessage; when
 * putAndSend reports a batch ready, a send task goes to the pool. A timer also submits every batch
 * on a fixed period, and each send task passes the pending lists to MqMessageSender, which caches
 * one producer per topic. ZK watches keep two values current: the partition count that picks the
 * client-log topic, and the set of filtered apps. Shutdown flushes the batches, drains the pool,
 * stops the timer and closes the producers, in that order.
 */
package com.calvatro.monitor.util;

import com.calvatro.monitor.dto.BatchMessage;
import com.calvatro.monitor.dto.ClientBizLog;
import com.calvatro.monitor.dto.PoolDefinedLog;
import com.calvatro.monitor.dto.ServerBizLog;
import com.calvatro.monitor.intelligent.statistics.Statistics;
import com.calvatro.mq.common.message.Destination;
import com.calvatro.mq.producer.Producer;
import com.calvatro.mq.producer.ProducerConfig;
import com.calvatro.mq.producer.SendMode;
import com.calvatro.mq.producer.impl.ProducerFactoryImpl;
import com.calvatro.oma.monitor.utils.MonitorConstants;
import com.calvatro.soa.common.config.ProperitesContainer;
import com.calvatro.soa.common.util.ZkUtil;
import com.calvatro.swift.comm.model.CommModel;
import com.calvatro.zk.client.IZkDataListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * send message using batch mode 接收异步日志（client和server）
 *
 */
public class MonitorJmsSendUtil {
    private static final Logger logger = Logger.getLogger(MonitorJmsSendUtil.class);
    /**
     * Pool that runs send tasks; built in the constructor, so it is null until the first
     * getInstance call.
     */
    private  static ExecutorService executor;
    /**
     * Single-thread timer that submits every batch on a fixed period.
     */
    private static ScheduledExecutorService scheduledExecutor;
    /**
     * One BatchMessage per topic name. New entries are added only under the map's own lock in
     * sendMessageAwait, so each topic gets exactly one batch.
     */
    private static Map<String, BatchMessage> batchSendMap = new ConcurrentHashMap<String, BatchMessage>();
    /**
     * Keys of apps whose logs are dropped. Client logs are matched as namespace + "_" + app,
     * server logs by the provider app alone. The whole set is replaced from ZK, never edited in
     * place.
     */
    private static Set<String> logFilterApps = new HashSet<String>();
    /**
     * Bounded work queue of the send pool, kept so its capacity is fixed in one place.
     */
    private static BlockingQueue<Runnable> queueToUse;
    /**
     * When true, each ClientBizLog gets formatParamsObjects() before sending.
     */
    private static boolean clientBizLogUpgrade= true;
    /**
     * Set once by getInstance; its constructor starts all the background machinery.
     */
    private static MonitorJmsSendUtil INSTANCE;
    //定义默认topic名称
    private static final List<String> useDefaultNsTopic = Arrays.asList(MonitorConstants.ASSERT_MONITOR);
    /**
     * Cached client-log topic. It is computed once, so a later change to DEFAULT_PARTITIONINGS
     * does not move this host to another topic.
     */
    private static String clientLogTopicName;

    /**
     * Private: reached only through getInstance. Any failure is printed and logged, and the
     * instance is still assigned, so a partial start is not retried.
     */
    private MonitorJmsSendUtil(){
        try{
            ThreadFactory senderThreadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r,"bizLog message sender thread");
                    // Daemon sender threads never keep the JVM alive; the shutdown hook's flush
                    // handles what is left.
                    t.setDaemon(true);
                    return t;
                }
            };
            // Queue holds at most 8 waiting tasks.
            queueToUse = new LinkedBlockingQueue<Runnable>(8);
            // Core 2, max 4 threads, idle extras die after 60 s. When 4 threads are busy and 8
            // tasks wait, DiscardOldestPolicy drops the oldest waiting task to admit the new one,
            // so the caller never blocks or gets an exception.
            executor = new ThreadPoolExecutor(2, 4, 60L, TimeUnit.SECONDS, queueToUse, senderThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
            //构造定时任务线程池
            ThreadFactory timerThreadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // A daemon too, so the timer never keeps the JVM from exiting and running
                    // the shutdown hook's flush.
                    Thread t = new Thread(r,"LogCollectionUtil-scheduledExecutor-thread");
                    t.setDaemon(true);
                    return t;
                }
            };
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor(timerThreadFactory);
            // First flush after 3 s, then every 8 s. The task catches its own exceptions, so a
            // failing run does not cancel later runs.
            scheduledExecutor.scheduleAtFixedRate(getScheduleBizLogTask(), 3000, 8000, TimeUnit.MILLISECONDS);
            // The hook runs getDistoryTask, which flushes the batches and then calls destroy.
            Runtime.getRuntime().addShutdownHook(new Thread(getDistoryTask()));
            // Reads the partition count and filter set, and subscribes to their changes, before
            // the topic name is first needed.
            initZKLogFilter();
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Order matters: what is left in the batches is handed to the send executor, which then drains
     * (up to one minute), so queued tasks still find open producers. Producers are closed last in
     * step 3.
     */
    public static void destroy(){
        //0)hand the batches left to the executor, unless an earlier destroy has shut it
        if(null != executor && !executor.isShutdown()){
            // Runs on the calling thread and only submits tasks; the sending itself happens on
            // pool threads.
            getScheduleBizLogTask().run();
        }
        //1)shutdown executor
        try{
            if(null != executor){
                executor.shutdown();
                // Waits at most one minute. Tasks still running after that may meet producers
                // already closed in step 3.
                executor.awaitTermination(1, TimeUnit.MINUTES);
            }
        }catch (Exception e){
            if(null != logger){
                logger.error("Exception occurs when shuting down the executor:\n{}", e);
            }
        }

        //2)shutdown scheduledExecutor
        try{
            if(null != scheduledExecutor){
                scheduledExecutor.shutdown();
                // Stops future flushes; a flush already running may finish.
                scheduledExecutor.awaitTermination(1, TimeUnit.MINUTES);
            }
        }catch (Exception e){
            if(null != logger){
                logger.error("Exception occurs when shuting down the scheduledExecutor:\n{}", e);
            }
        }


        //3)destroy MqMessageSender
        MqMessageSender.destroy();
    }

    /**
     * The shutdown-hook body. It hands each batch to the pool and resets its counter, then calls
     * destroy, whose step 0 submits each batch once more.
     */
    private static Runnable getDistoryTask(){
        return new Runnable() {

            @Override
            public void run() {
                //1)asyncSend the messages in batchSendMap
                try{
                    if(null != batchSendMap){
                        for(Map.Entry<String, BatchMessage> entry : batchSendMap.entrySet()){
                            asyncSendMessage(entry.getValue());
                            // Counter reset after submitting, matching what the timer task does.
                            entry.getValue().getMessagecounts().set(0);
                        }
                    }
                }catch (Exception e){
                    if(null != logger){
                        logger.error("Error occurs for asyncSendMessage for batchSendMap.");
                    }
                }finally {
                    //2)destroy LogCollectionUtil
                    try {
                        // In finally, so pools and producers are shut even when the flush throws.
                        destroy();
                        if(null != logger){
                            logger.info("LogCollectionUtil.destroy() was called.");
                        }
                    } catch (Exception e) {
                        if(null != logger){
                            logger.error("Error occurs for LogCollectionUtil.destroy().", e);
                        }
                    }
                }


            }
        };
    }

    /**
     * 定时任务
     * @return
     */
    private static Runnable getScheduleBizLogTask(){
        // Timer body. One send task per topic per run, so with three topics each run queues three
        // tasks.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    for(Map.Entry<String, BatchMessage> entry : batchSendMap.entrySet()){
                        asyncSendMessage(entry.getValue());
                        // Resets the batch's message counter after handing its contents to the
                        // pool.
                        entry.getValue().getMessagecounts().set(0);
                    }
                } catch (Exception e) {
                    if(null != logger){
                        logger.error("Error occurs for asyncSendMessage for batchSendMap.");
                    }
                }
            }
        };
    }

    /**
     * 获取异步执行动作
     * @param batchMessage
     * @return
     */
    private static Runnable getSendTask(final BatchMessage batchMessage){
        // Task that drains one batch. It runs on a pool thread, so several tasks for the same
        // batch can run at once.
        return new Runnable() {

            @Override
            public void run() {
                try{
                    // Each inner list becomes one MQ message, so a batch split into two lists
                    // costs two sends.
                    List<List<Object>> toSend = batchMessage.getBizlogsqueue().getSendLogs();
                    for(List<Object> list : toSend){
                        // Null or empty lists are skipped, so an idle topic sends nothing.
                        if(null != list && list.size() > 0){
                            if(clientBizLogUpgrade) {
                                for (final Object obj : list) {
                                    if(obj instanceof ClientBizLog) {
                                        ClientBizLog clientBizLog = (ClientBizLog)obj;
                                        clientBizLog.formatParamsObjects();
                                    }
                                }
                            }
                            // Send failures are logged inside MqMessageSender.send and only yield
                            // false. This catch sees errors from getSendLogs or formatting.
                            MqMessageSender.send(list, batchMessage.getQueueName());
                        }
                    }
                }catch (Exception e){
                    logger.error("batch send message error,queueName is" + batchMessage.getQueueName(),e);
                }
            }
        };
    }

    /**
     * Requires that the pool exists, which getInstance guarantees before any batch is created.
     */
    private static void asyncSendMessage(BatchMessage batchMessage){
        executor.execute(getSendTask(batchMessage));
    }

    /**
     * 发送消息
     * @param object
     * @param queueName
     */
    public static void sendMessageAwait(Object object, String queueName){
        // Fast path: a lock-free lookup in the ConcurrentHashMap once the topic's batch exists.
        BatchMessage batchMessage = batchSendMap.get(queueName);
        if(batchMessage == null){
            // Double-checked creation: the second get under the lock stops two threads from each
            // putting a batch for the same topic.
            synchronized (batchSendMap) {
                if(INSTANCE == null ){
                    // Under getInstance's lock too, so the two never build two instances.
                    getInstance();
                }
                batchMessage = batchSendMap.get(queueName);
                if(batchMessage == null){
                    batchMessage = new BatchMessage(queueName);
                    batchSendMap.put(queueName, batchMessage);
                }
            }
        }
        try{
            // putAndSend stores the record and returns true when the batch should go now;
            // otherwise the timer flushes it later.
            if(batchMessage.putAndSend(object)){
                asyncSendMessage(batchMessage);
            }
        }catch (Throwable e){
            // Catches Throwable so logging never throws into the caller's thread.
            logger.error("sendMessageAwait error, queueName:" + queueName, e);
        }
    }

    public static void asyncSendPoolDefinedLog(final PoolDefinedLog poolDefinedLog){
        try{
            // Pool logs are never checked against logFilterApps.
            sendMessageAwait(poolDefinedLog, MonitorConstants.POOL_DEFINEDLOG_TOPIC);
        }catch (Exception e){
            logger.error("asyncSendPoolDefinedLog error.", e);
        }
    }


    public static void asyncSendClientBizLog(final ClientBizLog clientBizLog){
        try{
            // A record is dropped when either the provider or the calling app is filtered. With
            // namespace "ns" and provider "pay", the key tested is "ns_pay".
            if(logFilterApps != null && (logFilterApps.contains(clientBizLog.getNamespace() + "_" + clientBizLog.getProviderApp())
                    || logFilterApps.contains(clientBizLog.getNamespace() + "_" + clientBizLog.getCallApp()))) {
                return;
            }
            sendMessageAwait(clientBizLog,  getClientLogTopicName());
        }catch (Throwable e){
            logger.error("asyncSendClientBizLog error.", e);
        }
    }

    /**
     * Falls back to 3 partitions when the ZK read fails or yields null, so the modulo below never
     * sees a null count.
     */
    private static String getClientLogTopicName() {
        if (DEFAULT_PARTITIONINGS == null) {
            try {
                DEFAULT_PARTITIONINGS =  ZkUtil.getZkClientInstance().readData(MonitorConstants.PARTITIONING_PATHS);
                if (DEFAULT_PARTITIONINGS == null) {
                    DEFAULT_PARTITIONINGS = 3;
                }
            } catch (Exception e) {
                DEFAULT_PARTITIONINGS = 3;
            }
        }
        if (clientLogTopicName == null) {
            try {
                // Hashes the local IP into a partition. The remainder lies in (-n, n), so abs
                // gives [0, n); a hash of -7 with 3 partitions gives -1, then 1, so the topic is
                // "soa_client_log_1".
                int curtHostHashMode = Math.abs(Statistics.getLocalIP().hashCode() % DEFAULT_PARTITIONINGS.intValue());
                clientLogTopicName = "soa_client_log_" + curtHostHashMode;
            } catch (Exception e) {
                // If the local IP cannot be read, a random partition is chosen; it is still
                // cached, so it stays fixed for the process.
                clientLogTopicName =  "soa_client_log_" + getRandomValue(DEFAULT_PARTITIONINGS.intValue());
            }
        }
        return clientLogTopicName;
    }

    /**
     * Partition count for client-log topics. It is public and updated by the ZK listener, but only
     * affects clientLogTopicName until that name is first set.
     */
    public static Integer DEFAULT_PARTITIONINGS = null;

    // partition index in [0, max)
    public static int getRandomValue(int max){
        // Math.random is in [0, 1) and the cast truncates, so max 3 and 0.7 give 2.1, then 2.
        return (int) (Math.random() * max);
    }

    /**
     * Failures here are logged and swallowed; the send path then falls back to 3 partitions and an
     * empty filter set.
     */
    public static void initZKLogFilter(){
        try{
            // Read only to be logged.
            String serverList = ProperitesContainer.provider().getProperty("cluster1.serverList");
            logger.info("found zk server list :+" + serverList);
            // Creates the partition node with the value 3 when it is missing, so the first read
            // below finds a count.
            if (!ZkUtil.getRootZkClient().exists(MonitorConstants.PARTITIONING_PATHS)) {
                ZkUtil.getRootZkClient().createPersistent(MonitorConstants.PARTITIONING_PATHS,true);
                ZkUtil.getRootZkClient().writeData(MonitorConstants.PARTITIONING_PATHS, 3);
            }

            DEFAULT_PARTITIONINGS = ZkUtil.getRootZkClient().readData(MonitorConstants.PARTITIONING_PATHS);
            // Only non-null, positive counts are accepted, so a stored 0 cannot cause a division
            // by zero in the topic hash.
            ZkUtil.getRootZkClient().subscribeDataChanges( MonitorConstants.PARTITIONING_PATHS, new IZkDataListener() {
                @Override
                public void handleDataDeleted(String dataPath) throws Exception {
                    if(logger.isDebugEnabled()){
                        logger.debug("handleDataDeleted do nothing.");
                    }
                }

                @Override
                public void handleDataChange(String dataPath, Object data) throws Exception {
                    try {
                        if(data != null){
                            // A non-Integer value makes the cast fail; it is logged and the old
                            // count stays.
                            Integer newPartitionings = (Integer) data;
                            if(newPartitionings.intValue() > 0)
                            DEFAULT_PARTITIONINGS = newPartitionings;
                        }
                    } catch (Exception e) {
                        logger.error( dataPath + " handleDataChange error." , e);
                    }
                    if(logger.isDebugEnabled()){
                        logger.debug( dataPath + "log filter DataChange,the new log set is: ." + logFilterApps.toString());
                    }
                }

            });

            // Node created empty if missing; a null read then leaves the empty filter set in
            // place.
            if(!ZkUtil.getRootZkClient().exists(MonitorConstants.TRACE_LOG_SWITCH)){
                ZkUtil.getRootZkClient().createPersistent(MonitorConstants.TRACE_LOG_SWITCH, true);
            }
            Set<String> storedLogFilterApps = ZkUtil.getRootZkClient().readData(MonitorConstants.TRACE_LOG_SWITCH);
            if (storedLogFilterApps != null) {
                // The stored set replaces the field wholesale; readers see either the old set or
                // the new one.
                logFilterApps = storedLogFilterApps;
            }
            ZkUtil.getRootZkClient().subscribeDataChanges(MonitorConstants.TRACE_LOG_SWITCH,  new IZkDataListener() {
                @Override
                public void handleDataDeleted(String dataPath) throws Exception {
                    if(logger.isDebugEnabled()){
                        logger.debug("handleDataDeleted do nothing.");
                    }
                }

                @Override
                public void handleDataChange(String dataPath, Object data) throws Exception {
                    try {
                        if(data != null){
                            // Unchecked cast: element types are not verified here, so a wrong type
                            // only shows up on use.
                            Set<String> apps = (Set<String>) data;
                            logFilterApps = apps;
                        }
                    } catch (Exception e) {
                        logger.error( dataPath + " handleDataChange error." , e);
                    }
                    if(logger.isDebugEnabled()){
                        logger.debug( dataPath + "log filter DataChange,the new log set is: ." + logFilterApps.toString());
                    }
                }

            });

            // Covers a null stored count; this read goes through getZkClientInstance rather than
            // the root client.
            if(DEFAULT_PARTITIONINGS == null){
                try {
                    DEFAULT_PARTITIONINGS =  ZkUtil.getZkClientInstance().readData(MonitorConstants.PARTITIONING_PATHS);
                } catch (Exception e) {
                    DEFAULT_PARTITIONINGS = 3;
                }
            }

            // Same choice as getClientLogTopicName, made eagerly here.
            if(clientLogTopicName == null){
                try {
                    int curtHostHashMode = Math.abs(Statistics.getLocalIP().hashCode() % DEFAULT_PARTITIONINGS.intValue());
                    clientLogTopicName = "soa_client_log_" + curtHostHashMode;
                } catch (Exception e) {
                    clientLogTopicName = "soa_client_log_" +  getRandomValue(DEFAULT_PARTITIONINGS.intValue());
                }
            }
        }catch (Exception e){
            logger.error("initZKLogFilter error.", e);
        }

    }


    public static void asyncSendServerBizLog(final ServerBizLog serverBizLog){
        try{
            // Server logs are filtered by provider app without a namespace prefix, unlike client
            // logs.
            if(logFilterApps != null && logFilterApps.contains(serverBizLog.getProviderApp())){
                return;
            }
            // A failed result with a request id is also logged here as an error; the record is
            // still sent.
            if(serverBizLog != null && serverBizLog.getSuccessed() != null && StringUtils.isNotEmpty(serverBizLog.getReqId()) && serverBizLog.getSuccessed() == MonitorConstants.FAIL){
                logger.error("received error ServerBizLog ,reqId :" + serverBizLog.getReqId());
            }
            sendMessageAwait(serverBizLog, MonitorConstants.SERVER_TOPIC);
        }catch (Throwable e){
            logger.error("asyncSendServerBizLog error.", e);
        }
    }

    /**
     * 异步发出 CommModel
     * @param commModel
     */
    public static void asyncSendCommModelLog(final CommModel commModel){
        // Not filtered; sent to ASSERT_MONITOR, the one topic that getProducer places in the
        // "calvatro" namespace.
        try{
            sendMessageAwait(commModel,MonitorConstants.ASSERT_MONITOR);
        }catch (Throwable e){
            logger.error("asyncSendServerBizLog error.", e);
        }
    }

    /**
     * Class-level lock, so concurrent first calls build one instance.
     */
    public synchronized static MonitorJmsSendUtil getInstance(){
        if(INSTANCE == null){
            INSTANCE = new MonitorJmsSendUtil();
        }
        return INSTANCE;
    }





    /**
     * Owns the producers. Every method holding state is synchronized on this class, so the plain
     * HashMap is only touched under that lock.
     */
    static class MqMessageSender{
        //topic---producer的映射
        private static final Map<String, Producer> mqProducerMap = new HashMap<String, Producer>();

        /**
         * Returns false, never throws, when no producer is available or the send fails.
         */
        public static boolean send(Object object,String queueName){
            try{
                Producer producer = getProducer(queueName);
                if(producer == null){
                    logger.warn("not found available omq producer!,please check omq env config");
                    return false;
                }
                producer.sendMessage(object);
                return true;
            }catch (Exception e){
                logger.error("mq send message failed.", e);
                return false;
            }
        }

        /**
         * Synchronized, so two threads asking for a new topic create one producer.
         */
        protected static synchronized Producer getProducer(String queueName){
            // A cached producer is returned as is; the cache is emptied only by destroy.
            if(mqProducerMap.containsKey(queueName)){
                return mqProducerMap.get(queueName);
            }
            try {
                ProducerConfig config = new ProducerConfig();
                // Async mode, compression threshold 128 and 2 sender threads apply to every topic.
                config.setMode(SendMode.ASYNC_MODE);
                config.setHessianCompressionThreshold(128);
                config.setThreadPoolSize(2);
                Producer producer = null;
                // Only "assert_monitor" is created in the "calvatro" namespace. All other topics
                // use the default destination.
                if(useDefaultNsTopic.contains(queueName)){
                    producer = ProducerFactoryImpl.getInstance().createProducer(Destination.topic("calvatro",queueName),config);
                } else {
                    producer = ProducerFactoryImpl.getInstance().createProducer(Destination.topic(queueName),config);
                }
                // A null producer is not cached, so the next call for this topic tries again.
                if(producer == null){
                    return null;
                }
                mqProducerMap.put(queueName, producer);
                return producer;
            } catch (Exception e) {
                logger.error("new mq Producer failed.", e);
                // Wrapped and rethrown; send catches it, logs it and returns false.
                throw new RuntimeException(e);
            }
        }

        /**
         * Closes each producer on its own, so one failing close does not stop the rest.
         */
        public static synchronized void destroy(){
            try{
                if(null != mqProducerMap){
                    for(Map.Entry<String, Producer> entry : mqProducerMap.entrySet()){
                        Producer producer = entry.getValue();
                        if(null != producer){
                            try{
                                producer.close();
                            }catch (Exception e){
                                if(null != logger){
                                    logger.error("Exception occurs when call producer.close(). entry.key=" + entry.getKey() + " and entry.value=" + entry.getValue(), e);
                                }
                            }
                        }
                    }
                    // Clearing lets a later getProducer build fresh producers instead of returning
                    // closed ones.
                    mqProducerMap.clear();
                }
            }catch (Exception e){
                if(null != logger){
                    logger.error("Exception occurs when destroy producers in mqProducerMap. mqProducerMap=" + mqProducerMap, e);
                }
            }
        }
    }


}
