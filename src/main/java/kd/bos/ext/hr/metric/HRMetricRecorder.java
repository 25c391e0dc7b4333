package kd.bos.ext.hr.metric;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 监控指标记录器。
 *
 * <p>封装"业务操作耗时 + 成功/失败 + dataCount + 维度标签"为一次提交。
 *
 * <p>线程安全：自身不可并发使用。
 *
 * <h2>使用示例</h2>
 * <pre>
 * try (HRMetricRecorder recorder = HRMetrics.start("my_metric_key", "hbp")) {
 *     // 业务操作...
 *     recorder.label("queue_type", "some_type").dataCount(50);
 * }
 * </pre>
 */
public class HRMetricRecorder implements AutoCloseable {

    private static final Log LOG = LogFactory.getLog(HRMetricRecorder.class);

    /** success 标签 key（预留前缀） */
    static final String LABEL_SUCCESS = "_hr_success";

    /** error_msg 标签 key（预留前缀） */
    static final String LABEL_ERROR_MSG = "_hr_error_msg";

    /** 空实现 Recorder —— 平台禁用时使用，所有方法为 no-op */
    static final HRMetricRecorder NOOP = new NoopRecorder();

    private final String key;
    private final String app;
    private final long startNanos;
    private final String traceId;
    private final HRMetricPlatform platform;

    private final Map<String, String> labels;
    /**
     * Null means unset; close() then uses the measured duration.
     */
    private Long customDurationMs;
    private String formId;
    private Date bizDate;
    /**
     * Null means unset and is submitted as 0.
     */
    private Integer dataCount;

    /** 防止 close() 重复提交 */
    private boolean closed;

    /**
     * Every method that touches the null fields must be overridden here. close() here also skips
     * HRMetrics.popCurrent for this shared instance.
     */
    private static final class NoopRecorder extends HRMetricRecorder {
        private NoopRecorder() { super(); }

        @Override public HRMetricRecorder label(String k, Object v) { return this; }
        @Override public HRMetricRecorder label(String k, Supplier<?> v) { return this; }
        @Override public HRMetricRecorder labels(Map<String, ?> m) { return this; }
        @Override public HRMetricRecorder form(String f) { return this; }
        @Override public HRMetricRecorder form(Supplier<String> f) { return this; }
        @Override public HRMetricRecorder bizDate(Date d) { return this; }
        @Override public HRMetricRecorder dataCount(int c) { return this; }
        @Override public HRMetricRecorder dataCount(Supplier<Integer> c) { return this; }
        @Override public HRMetricRecorder success(boolean s) { return this; }
        @Override public HRMetricRecorder errorMsg(String m) { return this; }
        @Override public HRMetricRecorder ifEnabled(Consumer<HRMetricRecorder> action) { return this; }

        @Override HRMetricRecorder internalLabel(String key, Object value) { return this; }
        @Override void markClosed() { }
        @Override public void submit(long v) { /* 禁用时零开销 */ }
        @Override public void close() { /* 禁用时零开销 */ }
    }

    private HRMetricRecorder() {
        this.key = null;
        this.app = null;
        this.startNanos = 0;
        this.traceId = null;
        this.platform = null;
        this.labels = null;
    }

    HRMetricRecorder(String key, String app, String traceId, HRMetricPlatform platform) {
        this.key = key;
        this.app = app;
        // Timing starts at construction, so the measured duration runs from creation to close.
        this.startNanos = System.nanoTime();
        this.traceId = traceId;
        this.platform = platform;
        this.labels = new LinkedHashMap<>(8);
        // Put directly because label() would drop this reserved key.
        labels.put(HRMetrics.LABEL_PRODUCT, HRMetrics.PRODUCT_VALUE);
    }

    /**
     * 添加监控标签。
     *
     * @param k 标签键（null、空字符串时跳过；以 {@code _hr_} 开头的预留 key 被忽略）
     * @param v 标签值（null 时跳过）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder label(String k, Object v) {
        if (StringUtils.isNotEmpty(k) && v != null) {
            // Keeps callers from overwriting _hr_product, _hr_success or _hr_error_msg. Those
            // change only via success(), errorMsg() or internalLabel().
            if (k.startsWith(HRMetrics.LABEL_PREFIX)) {
                LOG.warn("[HRMetric] label key '{}' uses reserved prefix '{}', ignored. "
                        + "This prefix is reserved for SDK internal use.", k, HRMetrics.LABEL_PREFIX);
                return this;
            }
            labels.put(k, String.valueOf(v));
        }
        return this;
    }

    /**
     * 添加动态标签。
     *
     * @param k             标签键（null、空字符串时跳过；以 {@code _hr_} 开头的预留 key 被忽略）
     * @param valueSupplier 标签值提供方（null 时跳过，其结果为 null 时自动跳过）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder label(String k, Supplier<?> valueSupplier) {
        if (StringUtils.isNotEmpty(k) && valueSupplier != null) {
            // Checked before evaluation, so a reserved key never runs the supplier.
            if (k.startsWith(HRMetrics.LABEL_PREFIX)) {
                LOG.warn("[HRMetric] label key '{}' uses reserved prefix '{}', ignored. "
                        + "This prefix is reserved for SDK internal use.", k, HRMetrics.LABEL_PREFIX);
                return this;
            }
            try {
                Object val = valueSupplier.get();
                if (val != null) {
                    labels.put(k, String.valueOf(val));
                }
            } catch (Exception e) {
                LOG.debug("[HRMetric] label '{}' supplier evaluation failed: {}", k, e.getMessage());
            }
        }
        return this;
    }

    /**
     * 内部 label 注入，不受预留前缀限制。
     *
     * @param k 标签键（null、空字符串时跳过）
     * @param v 标签值（null 时跳过）
     * @return this recorder，支持链式调用
     */
    HRMetricRecorder internalLabel(String k, Object v) {
        if (StringUtils.isNotEmpty(k) && v != null) {
            labels.put(k, String.valueOf(v));
        }
        return this;
    }

    /**
     * 条件标签注入。
     *
     * <p>平台禁用时（使用 {@link #NOOP}）不执行，适用于标签值获取成本较高的场景。
     *
     * @param action 标签注入逻辑（null 时跳过）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder ifEnabled(Consumer<HRMetricRecorder> action) {
        if (action != null) {
            try {
                // On a real recorder the action always runs; only NOOP skips it.
                action.accept(this);
            } catch (Exception e) {
                LOG.debug("[HRMetric] ifEnabled action failed: {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * 批量添加监控标签。
     *
     * @param extra 额外标签集合（null 时忽略）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder labels(Map<String, ?> extra) {
        if (extra != null) {
            // Goes through label(String, Object): reserved keys are dropped with one warning each,
            // and Supplier values are stringified, not evaluated.
            extra.forEach(this::label);
        }
        return this;
    }

    /**
     * 设置指标 form 键。
     *
     * <p>未设置时使用 {@code key} 作为 formId。
     *
     * @param formId 指标 form 键
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder form(String formId) {
        // Null restores the fallback to key at close.
        this.formId = formId;
        return this;
    }

    /**
     * 通过提供方设置指标 form 键，调用时立即求值。
     *
     * @param formIdSupplier form key 提供方（null 时跳过；求值异常时保留原 formId）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder form(Supplier<String> formIdSupplier) {
        if (formIdSupplier != null) {
            try {
                // A supplier returning null also falls back to key. Only an exception keeps the
                // previous formId.
                this.formId = formIdSupplier.get();
            } catch (Exception e) {
                LOG.debug("[HRMetric] form supplier evaluation failed: {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * 设置业务发生日期。默认为当前时间。
     *
     * @param date 业务日期（null 时使用当前时间）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder bizDate(Date date) {
        // Copied so later changes to the caller's Date do not alter the submitted date.
        this.bizDate = date != null ? new Date(date.getTime()) : null;
        return this;
    }

    /**
     * 设置数据量。
     *
     * @param count 涉及的数据量
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder dataCount(int count) {
        // Zero or a negative count is kept, but it adds no dataCount label, since only counts
        // above 0 are written.
        this.dataCount = count;
        return this;
    }

    /**
     * 通过提供方设置数据量，调用时立即求值。
     *
     * @param countSupplier 数据量提供方（null 时跳过，求值为 null 时保留原 dataCount）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder dataCount(Supplier<Integer> countSupplier) {
        if (countSupplier != null) {
            try {
                Integer count = countSupplier.get();
                if (count != null) {
                    this.dataCount = count;
                }
            } catch (Exception e) {
                LOG.debug("[HRMetric] dataCount supplier evaluation failed: {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * 设置操作是否成功。
     *
     * <p>对应预留标签 key 为 {@value #LABEL_SUCCESS}。
     *
     * @param success true 表示成功，false 表示失败
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder success(boolean success) {
        // Last call wins. If this is never called, no _hr_success label is sent at all, rather
        // than "true".
        labels.put(LABEL_SUCCESS, String.valueOf(success));
        return this;
    }

    /**
     * 设置错误信息（操作失败时填写）。
     *
     * <p>对应预留标签 key 为 {@value #LABEL_ERROR_MSG}。
     *
     * @param msg 错误描述（null 或空时忽略）
     * @return this recorder，支持链式调用
     */
    public HRMetricRecorder errorMsg(String msg) {
        // Stored verbatim as a label value, whatever its length.
        if (StringUtils.isNotEmpty(msg)) {
            labels.put(LABEL_ERROR_MSG, msg);
        }
        return this;
    }

    /**
     * 以指定耗时提交并关闭记录器，用于不使用 try-with-resources 的场景。
     *
     * @param durationMs 操作耗时（毫秒）
     */
    public void submit(long durationMs) {
        // After close this value is ignored and nothing is sent again. For example, close() then
        // submit(120) submits once, with the measured time.
        this.customDurationMs = durationMs;
        close();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set before submitting, so a platform failure is not retried by a second close(). The
        // flag is unsynchronized, so use one thread only.
        closed = true;
        try {
            // bizDate 缺省时用当前时间
            Date date = bizDate != null ? bizDate : new Date();
            // Integer division truncates: 1_999_999 ns gives 1 ms. It is computed even when a
            // custom cost overrides it, and is then only logged.
            long durationMs = (System.nanoTime() - startNanos) / 1_000_000;
            // formId 缺省用 key
            String form = formId != null ? formId : key;
            // dataCount 缺省填 0
            long dc = dataCount != null ? dataCount : 0L;
            // submit(long) 显式传入的耗时优先于自测耗时
            long cost = customDurationMs != null ? customDurationMs : durationMs;
            // dataCount > 0 时由平台写入 labels，cost 作为指标值
            platform.record(app, form, key, date, labels, dc, cost);

            // The platform may have added a dataCount entry to this recorder's own labels map, so
            // this log shows it.
            if (LOG.isDebugEnabled()) {
                LOG.debug("[HRMetric] record: key={}, app={}, duration={}ms, dataCount={}, cost={}, labels={}",
                        key, app, durationMs, dc, cost, labels);
            }
        } catch (Exception e) {
            // Only Exception reaches here. An Error still propagates, though the finally block
            // runs.
            LOG.error("[HRMetric] submit failed, key={}", key, e);
        } finally {
            // Runs even when submission fails, so the recorder is always popped once closed.
            HRMetrics.popCurrent(this);
        }
    }

    /**
     * 标记为已关闭，之后 close() 不再提交。
     */
    void markClosed() {
        // Stops close() from submitting, but unlike close() it does not call HRMetrics.popCurrent.
        this.closed = true;
    }

    String getKey() {
        return key;
    }

    String getApp() {
        return app;
    }

    String getTraceId() {
        return traceId;
    }
}
