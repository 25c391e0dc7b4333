package kd.bos.ext.hr.metric;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HR 监控执行器。
 *
 * <p>执行流程：
 * <ol>
 *   <li>{@link HRMetrics#isEnabled()} 前置判断，关闭即返回</li>
 *   <li>入参 null/空列表直接返回</li>
 *   <li>跳过 null 元素，按 Class 去重</li>
 *   <li>逐个调用 {@link #executeSingle(Class, Map)}，单个监控器异常被隔离</li>
 * </ol>
 *
 * @see HRMetricMonitor
 * @see AbstractHRMetricMonitorTask
 */
public final class HRMetricMonitorExecutor {

    private static final Log LOG = LogFactory.getLog(HRMetricMonitorExecutor.class);

    /** 单个监控器执行耗时的指标 key。 */
    private static final String METRIC_KEY = "hr_metric_monitor_execution";

    private HRMetricMonitorExecutor() {
        // 禁止实例化
    }

    /**
     * 按声明列表执行所有监控器。
     *
     * @param monitorClasses 监控器类列表，允许为 null / 空，null 元素被跳过
     * @param configMap      任务配置，按监控器类名取各自参数，允许为 null
     */
    public static void execute(List<Class<? extends HRMetricMonitor>> monitorClasses, Map<String, Object> configMap) {
        // Checked first, so when disabled no monitor class is even instantiated.
        if (!HRMetrics.isEnabled()) {
            LOG.info("[HRMetricMonitor] platform disabled, skip");
            return;
        }
        if (monitorClasses == null || monitorClasses.isEmpty()) {
            LOG.info("[HRMetricMonitor] no monitors to execute");
            return;
        }
        // 按 Class 去重，避免同一监控器重复执行
        Set<Class<?>> executed = new HashSet<>(monitorClasses.size());
        // The first occurrence wins and list order is kept: [A, null, B, A] runs A, then B.
        for (Class<? extends HRMetricMonitor> clazz : monitorClasses) {
            if (clazz == null) {
                continue;
            }
            if (executed.add(clazz)) {
                executeSingle(clazz, configMap);
            }
        }
    }

    /**
     * 实例化并执行单个监控器，执行过程由 {@code HRMetrics.start(METRIC_KEY, "hbp")} 记录。
     * 构造或执行中的异常被记录并标记为失败，不向外抛出。
     *
     * @param monitorClass 监控器实现类，必须提供 public 无参构造器；null 时安全返回
     * @param configMap    任务配置，允许为 null
     */
    public static void executeSingle(Class<? extends HRMetricMonitor> monitorClass, Map<String, Object> configMap) {
        if (monitorClass == null) {
            return;
        }
        String name = monitorClass.getSimpleName();
        LOG.info("[HRMetricMonitor] executing {}", name);

        // One recorder per monitor. The inner try flags failure before the resource closes and
        // submits.
        try (HRMetricRecorder recorder = HRMetrics.start(METRIC_KEY, HRMetrics.SDK_APP)) {
            try {
                recorder.label("monitor", name);
                // A new instance per run. getConstructor finds only public constructors, and an
                // abstract class fails in newInstance; both land in the reflective catch.
                HRMetricMonitor monitor = monitorClass.getConstructor().newInstance();
                monitor.execute(resolveMonitorParams(name, configMap));
                LOG.info("[HRMetricMonitor] {} executed successfully", name);
            } catch (ReflectiveOperationException e) {
                LOG.error("[HRMetricMonitor] {} instantiation failed (missing public no-arg constructor?)", name, e);
                recorder.success(false).errorMsg(e.getMessage());
            } catch (Exception e) {
                // Errors are not caught here. One propagates out of execute, and the remaining
                // monitors do not run.
                LOG.error("[HRMetricMonitor] {} execution error", name, e);
                recorder.success(false).errorMsg(e.getMessage());
            }
        }
    }

    /**
     * 解析监控器专属参数：从 configMap 中按监控器类名取 Map 值。
     *
     * @param monitorName 监控器类名
     * @param configMap   任务配置
     * @return 该监控器的参数 map，永不返回 null；未命中、值不是 Map 或 configMap 为 null 时返回空 Map
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> resolveMonitorParams(String monitorName, Map<String, Object> configMap) {
        if (configMap == null) {
            return Collections.emptyMap();
        }
        Object val = configMap.get(monitorName);
        // Lookup is by simple name, so same-named monitors in different packages share one entry.
        // The map is passed through as is, with its value types unchecked.
        return val instanceof Map ? (Map<String, Object>) val : Collections.emptyMap();
    }
}
