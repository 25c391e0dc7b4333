/*
 * Adapts the metric SDK to the platform. It forwards enable checks, trace lookups and metric
 * submissions to HRBizMetricsServiceHelper and RequestContext, and catches every Throwable, so a
 * platform failure never reaches the caller; failures turn into false, null or a warning log.
 */
package kd.bos.ext.hr.metric;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 默认平台实现，委托给现有 {@link HRBizMetricsServiceHelper}。
 *
 * @see HRMetricPlatform
 */
class DefaultHRMetricPlatform implements HRMetricPlatform {

    private static final Log LOG = LogFactory.getLog(DefaultHRMetricPlatform.class);

    @Override
    public boolean isEnabled() {
        try {
            return HRBizMetricsServiceHelper.isEnable();
        } catch (Throwable t) {
            LOG.warn("[HRMetric] platform isEnabled check failed, degrading to disabled", t);
            // Any failure, including a missing request context, reads as disabled.
            return false;
        }
    }

    @Override
    public String getCurrentTraceId() {
        try {
            RequestContext ctx = RequestContext.get();
            return ctx == null ? null : ctx.getTraceId();
        } catch (Throwable t) {
            // 吞掉异常且不打日志，避免高频调用产生日志噪音
            return null;
        }
    }

    @Override
    public void record(String app, String form, String key, Date date,
                       Map<String, String> labels, double value) {
        try {
            HRBizMetricsServiceHelper.record(app, form, key, date, labels, value);
        } catch (Throwable t) {
            LOG.warn("[HRMetric] record submit failed, key={}", key, t);
        }
    }

    // 将 dataCount 拼入 labels 后委托到以 cost 为指标值的版本
    @Override
    public void record(String app, String form, String key, Date date,
                       Map<String, String> labels, long dataCount, long cost) {
        // This writes into the caller's map, so the map must be mutable; dataCount 50 with cost
        // 120 adds dataCount=50 and records 120.0, while dataCount 0 adds nothing.
        if (dataCount > 0) {
            labels.put(LABEL_DATA_COUNT, String.valueOf(dataCount));
        }
        // The long cost widens to double and goes through the overload above, so submit failures
        // are logged, not thrown.
        record(app, form, key, date, labels, cost);
    }

    @Override
    public void bizMetrics(String key, Date date, Map<String, String> labels, double value) {
        try {
            HRBizMetricsServiceHelper.bizMetrics(key, date, labels, value);
        } catch (Throwable t) {
            LOG.warn("[HRMetric] bizMetrics submit failed, key={}", key, t);
        }
    }
}
