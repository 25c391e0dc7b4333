/*
 * Collects string labels and an optional business date for one metric key, then passes them with a
 * value to HRMetricPlatform.bizMetrics on submit. A real builder starts with the product label
 * already in its map. The shared NOOP instance overrides every public method to do nothing, so
 * callers can chain freely while the platform is off. Supplier, action and submit failures are
 * logged and swallowed, never thrown.
 */
package kd.bos.ext.hr.metric;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 监控指标构建器。
 *
 * <p>用于构建和提交业务指标值，自动注入产品标签 {@code _hr_product=hr}。
 * 平台禁用时使用 {@link #NOOP}，所有调用静默丢弃。
 *
 * <p>线程安全：自身不可并发使用，支持链式调用。
 *
 * @see HRMetricRecorder
 */
public class HRMetricBuilder {

    private static final Log LOG = LogFactory.getLog(HRMetricBuilder.class);

    /** 空实现 Builder —— 平台禁用时使用，所有方法为 no-op */
    static final HRMetricBuilder NOOP = new NoopBuilder();

    private final String key;
    private final HRMetricPlatform platform;
    /**
     * Insertion-ordered, so the product label comes first and later labels follow call order; a
     * repeated key keeps its first position but takes the new value.
     */
    private final Map<String, String> labels;
    /**
     * Null means the date is taken at submit time.
     */
    private Date bizDate;

    /**
     * Every public method is overridden, so the null fields set by the private constructor are
     * never read.
     */
    private static final class NoopBuilder extends HRMetricBuilder {
        NoopBuilder() {
            super();
        }

        @Override
        public HRMetricBuilder label(String k, Object v) { return this; }

        @Override
        public HRMetricBuilder label(String k, Supplier<?> v) { return this; }

        @Override
        public HRMetricBuilder labels(Map<String, ?> m) { return this; }

        @Override
        public HRMetricBuilder bizDate(Date d) { return this; }

        @Override
        public HRMetricBuilder ifEnabled(Consumer<HRMetricBuilder> action) { return this; }

        @Override
        public void submit(double value) { }

        @Override
        public void submit(DoubleSupplier valueSupplier) { }
    }

    private HRMetricBuilder() {
        // 供 NoopBuilder 使用
        this.key = null;
        this.platform = null;
        this.labels = null;
    }

    HRMetricBuilder(String key, HRMetricPlatform platform) {
        this.key = key;
        this.platform = platform;
        this.labels = new LinkedHashMap<>(4);
        labels.put(HRMetrics.LABEL_PRODUCT, HRMetrics.PRODUCT_VALUE);
    }

    /**
     * 添加静态维度标签。
     *
     * @param k 标签键（null 或空时跳过）
     * @param v 标签值（null 时跳过）
     * @return this builder，支持链式调用
     */
    public HRMetricBuilder label(String k, Object v) {
        if (k != null && !k.isEmpty() && v != null) {
            // There is no reserved-prefix check here, so a key equal to the product label replaces
            // its value.
            labels.put(k, String.valueOf(v));
        }
        return this;
    }

    /**
     * 添加动态维度标签。
     *
     * @param k             标签键（null 或空时跳过）
     * @param valueSupplier 标签值提供者（null 时跳过）
     * @return this builder，支持链式调用
     */
    public HRMetricBuilder label(String k, Supplier<?> valueSupplier) {
        if (k != null && !k.isEmpty() && valueSupplier != null) {
            try {
                // Evaluated immediately, not at submit time.
                Object val = valueSupplier.get();
                if (val != null) {
                    labels.put(k, String.valueOf(val));
                }
            } catch (Exception e) {
                LOG.debug("[HRMetric] metric label '{}' supplier failed: {}", k, e.getMessage());
            }
        }
        return this;
    }

    /**
     * 批量添加维度标签。
     *
     * @param extra 额外标签集合（null 时忽略）
     * @return this builder，支持链式调用
     */
    public HRMetricBuilder labels(Map<String, ?> extra) {
        if (extra != null) {
            // Each entry goes through label(String, Object) and keeps its null and empty-key
            // skipping.
            extra.forEach(this::label);
        }
        return this;
    }

    /**
     * 设置业务发生日期。默认为当前时间。
     *
     * @param date 业务日期（null 时使用当前时间）
     * @return this builder，支持链式调用
     */
    public HRMetricBuilder bizDate(Date date) {
        // Copies the date, so later changes to the caller's Date object do not alter the metric.
        this.bizDate = date != null ? new Date(date.getTime()) : null;
        return this;
    }

    /**
     * 条件执行 —— 平台启用时才执行 action。
     *
     * @param action Builder 变更动作（null 时跳过）
     * @return this builder，支持链式调用
     */
    public HRMetricBuilder ifEnabled(Consumer<HRMetricBuilder> action) {
        if (action != null) {
            try {
                // On a real builder the action always runs; only NOOP skips it, which is what
                // makes the call conditional.
                action.accept(this);
            } catch (Exception e) {
                LOG.debug("[HRMetric] metric ifEnabled action failed: {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * 提交指标值。
     *
     * @param value 指标值
     */
    public void submit(double value) {
        try {
            // Without a bizDate, the date is the moment of this call, not of builder creation.
            Date date = bizDate != null ? bizDate : new Date();
            // Nothing marks the builder as used, so a second call submits again with the same key
            // and labels.
            platform.bizMetrics(key, date, labels, value);
            if (LOG.isDebugEnabled()) {
                LOG.debug("[HRMetric] metric submitted: key={}, value={}, labels={}", key, value, labels);
            }
        } catch (Exception e) {
            LOG.error("[HRMetric] metric submit failed, key={}", key, e);
        }
    }

    /**
     * 提交指标值（延迟求值）。
     *
     * @param valueSupplier 指标值提供者（null 时跳过）
     */
    public void submit(DoubleSupplier valueSupplier) {
        if (valueSupplier == null) {
            return;
        }
        try {
            // Exceptions from getAsDouble are logged at debug level; platform failures are already
            // caught and logged at error inside submit(double).
            submit(valueSupplier.getAsDouble());
        } catch (Exception e) {
            LOG.debug("[HRMetric] metric submit supplier failed, key={}: {}", key, e.getMessage());
        }
    }
}
