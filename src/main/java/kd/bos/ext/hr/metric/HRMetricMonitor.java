package kd.bos.ext.hr.metric;

import java.util.Map;

/**
 * HR 业务监控接口。
 *
 * <p>所有 HR 监控器实现此接口，由 {@link HRMetricMonitorExecutor} 统一调度执行。
 *
 * <p>约束：
 * <ul>
 *   <li>实现类需提供 public 无参构造器，由执行器反射实例化</li>
 *   <li>单个监控器内部异常不会阻塞其他监控器——由 {@link HRMetricMonitorExecutor} 统一隔离</li>
 *   <li>{@link #execute(Map)} 的 {@code params} 来自 {@code resolveMonitorParams} 解析的 per-monitor 配置</li>
 * </ul>
 *
 * @see AbstractHRMetricMonitorTask
 * @see HRMetricMonitorExecutor
 */
public interface HRMetricMonitor {

    /**
     * 执行一次完整的监控检测与指标上报。
     *
     * @param params 该监控器的配置参数，按监控器类名从 configMap 中解析；不为 null，未配置时为空 Map
     */
    void execute(Map<String, Object> params);
}
