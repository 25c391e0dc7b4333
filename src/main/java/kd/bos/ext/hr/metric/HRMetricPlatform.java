package kd.bos.ext.hr.metric;

import java.util.Date;
import java.util.Map;

/**
 * 平台适配接口。
 *
 * <p>SDK 核心类通过此接口与平台交互。
 *
 * @see DefaultHRMetricPlatform
 */
public interface HRMetricPlatform {

    /** dataCount 写入 labels 时使用的标签 key。 */
    String LABEL_DATA_COUNT = "dataCount";

    /**
     * 检查平台是否启用指标采集。
     *
     * <p>若平台层异常，实现应降级返回 false。
     *
     * @return true 表示启用
     */
    boolean isEnabled();

    /**
     * 获取当前请求的 traceId。
     *
     * @return traceId，无上下文时返回 {@code null}
     */
    String getCurrentTraceId();

    /**
     * 提交监控指标到平台。
     *
     * @param app     业务标识
     * @param form    指标形态
     * @param key     子指标 key
     * @param bizDate 业务发生日期
     * @param labels  维度标签集合（SDK 自动注入 {@code _hr_product=hr} 后传入）
     * @param value   指标值
     */
    void record(String app, String form, String key, Date bizDate, Map<String, String> labels, double value);

    /**
     * 提交监控指标到平台（扩展版本，带 dataCount 和 cost 参数）。
     *
     * <p>dataCount 大于 0 时写入 labels，cost 作为指标值提交。
     *
     * @param app       业务标识
     * @param form      指标形态
     * @param key       子指标 key
     * @param bizDate   业务发生日期
     * @param labels    维度标签集合（SDK 自动注入 {@code _hr_product=hr} 后传入）
     * @param dataCount 数据量（不大于 0 时不写入 labels）
     * @param cost      耗时（毫秒）
     */
    default void record(String app, String form, String key, Date bizDate, Map<String, String> labels,
                       long dataCount, long cost) {
        // Example: dataCount 50 puts "dataCount"="50" into the caller's map, replacing any caller
        // label of that name. A count of 0 or less leaves an existing one untouched.
        if (dataCount > 0) {
            labels.put(LABEL_DATA_COUNT, String.valueOf(dataCount));
        }
        // The long cost widens to double and selects the abstract overload, so implementations
        // only need the double version.
        record(app, form, key, bizDate, labels, cost);
    }

    /**
     * 提交业务指标（简化版，不涉及 form/app 分类）。
     *
     * @param key     指标 key
     * @param bizDate 业务日期
     * @param labels  维度标签
     * @param value   指标值
     */
    void bizMetrics(String key, Date bizDate, Map<String, String> labels, double value);
}
