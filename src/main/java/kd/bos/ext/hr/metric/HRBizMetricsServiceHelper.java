/*
 * Builds a BizLogObject from the request context, the instance identity and the caller's values,
 * serialises it to JSON and offers it to the Kafka queue. This only happens when a tenant-scoped
 * or global system property switches metrics on.
 */
package kd.bos.ext.hr.metric;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logging.logback.kafka.KafkaBlockingQueue;
import kd.bos.logging.logback.kafka.KafkaMessage;

class HRBizMetricsServiceHelper {

    protected static final Log LOG = LogFactory.getLog(HRBizMetricsServiceHelper.class);

    /**
     * System property name; it is also the suffix of the tenant-scoped key.
     */
    static final String KEY_ENABLE = "hrBizMetrics.enable";

    // Topic 名称使用 cluster name 前缀
    private static String topicBizLog() {
        // Recomputed on each call; a cluster named c gives topic c-bizlog.
        return HRInstance.getClusterName() + "-bizlog";
    }

    private static String topicBizMetrics() {
        return HRInstance.getClusterName() + "-bizmetrics";
    }

    public HRBizMetricsServiceHelper() {
    }

    /**
     * 记录业务数据，发送kafka至平台侧
     */
    public static void record(String app, String form, String number, Date bizDate, Map<String, String> labels, double value) {
        // isEnable is checked on every call, so a change to the system property applies from the
        // next record on.
        if (isEnable()) {
            BizLogObject bizLog = new BizLogObject();
            RequestContext requestContext = RequestContext.get();
            // Tenant, account and trace id come from the thread's current RequestContext.
            bizLog.setTenantid(requestContext.getTenantId());
            bizLog.setAccountid(requestContext.getAccountId());
            bizLog.setApp(app);
            bizLog.setForm(form);

            bizLog.setFnumber(number);

            bizLog.setCluster(HRInstance.getClusterName());
            bizLog.setInstance(HRInstance.getInstanceId());
            bizLog.setAppName(HRInstance.getAppName());

            bizLog.setBizDate(bizDate);
            bizLog.setLabels(labels);
            bizLog.setTraceid(requestContext.getTraceId());

            bizLog.setValue(value);

            // Goes only to the bizlog topic, unlike bizMetrics.
            KafkaBlockingQueue.offer(new KafkaMessage(topicBizLog(), JSONObject.toJSONString(bizLog)));
        }
    }

    /**
     * 发送到两个 Topic（bizmetrics 与 bizlog）
     */
    public static void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
        if (isEnable()) {
            // app and form are left unset on this path.
            BizLogObject bizLog = new BizLogObject();
            RequestContext requestContext = RequestContext.get();
            bizLog.setTenantid(requestContext.getTenantId());
            bizLog.setAccountid(requestContext.getAccountId());

            bizLog.setFnumber(number);

            bizLog.setCluster(HRInstance.getClusterName());
            bizLog.setInstance(HRInstance.getInstanceId());
            bizLog.setAppName(HRInstance.getAppName());

            bizLog.setBizDate(bizDate);
            bizLog.setLabels(labels);
            bizLog.setTraceid(requestContext.getTraceId());

            bizLog.setValue(value);

            // Serialised once, and the same JSON is queued to both topics, bizmetrics first.
            String jsonString = JSONObject.toJSONString(bizLog);
            KafkaBlockingQueue.offer(new KafkaMessage(topicBizMetrics(), jsonString));
            KafkaBlockingQueue.offer(new KafkaMessage(topicBizLog(), jsonString));
        }
    }

    /**
     * 是否开启，Key：【tenantId】_hrBizMetrics.enable，未配置时回退到 hrBizMetrics.enable，val：true／false
     */
    public static boolean isEnable() {
        // Tenant t1 reads t1_hrBizMetrics.enable and falls back to hrBizMetrics.enable when that
        // is unset; only the exact lowercase string true enables, so TRUE or a missing property
        // both give false.
        String key = RequestContext.get().getTenantId() + "_" + KEY_ENABLE;
        String bizMetrics = System.getProperty(key, System.getProperty(KEY_ENABLE));
        return Boolean.TRUE.toString().equals(bizMetrics);
    }
}
