package kd.bos.ext.hr.metric;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * HR 业务监控定时任务基类。
 *
 * <p>子类只需实现 {@link #getMonitors()} 返回监控器列表，
 * 基类通过 {@link HRMetricMonitorExecutor} 完成构造、参数解析、逐个执行。
 *
 * <h2>使用方式</h2>
 * <pre>
 * public class MyMonitorTask extends AbstractHRMetricMonitorTask {
 *     protected List&lt;Class&lt;? extends HRMetricMonitor&gt;&gt; getMonitors() {
 *         List&lt;Class&lt;? extends HRMetricMonitor&gt;&gt; list = new ArrayList&lt;&gt;();
 *         list.add(MyMonitor.class);
 *         return list;
 *     }
 * }
 * </pre>
 *
 * <h2>配置格式</h2>
 * <p>configMap 中以监控器类名为 key，值为该监控器的参数 Map：
 * <pre>
 * {
 *   "MyMonitor": {
 *     "someParam": 5
 *   }
 * }
 * </pre>
 *
 * @see HRMetricMonitor
 * @see HRMetricMonitorExecutor
 */
public abstract class AbstractHRMetricMonitorTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractHRMetricMonitorTask.class);

    private static final String METRIC_KEY = "hr_metric_monitor_task_execution";

    /**
     * 子类声明要执行的监控器类列表。
     */
    protected abstract List<Class<? extends HRMetricMonitor>> getMonitors();

    @Override
    public final void execute(RequestContext requestContext, Map<String, Object> configMap) throws KDException {
        String taskName = this.getClass().getSimpleName();
        LOG.info("[HRMetricMonitor] {} start", taskName);

        // Resources close before an outer catch could run, so this inner try is what lets a
        // failure be flagged on the recorder before close submits it. A failed run is therefore
        // still recorded, with success false.
        try (HRMetricRecorder recorder = HRMetrics.start(METRIC_KEY, HRMetrics.SDK_APP)) {
            try {
                recorder.label("task", taskName);

                beforeExecute(requestContext, configMap);

                // 执行器自带 isEnabled 判断、null 元素过滤、按 Class 去重及单个监控器的容错
                List<Class<? extends HRMetricMonitor>> monitors = getMonitors();
                if (monitors == null) {
                    // 非法子类（getMonitors 返回 null）：warn 提示并容错为空列表
                    LOG.warn("[HRMetricMonitor] {} getMonitors() returned null, using empty list", taskName);
                    monitors = Collections.emptyList();
                }
                HRMetricMonitorExecutor.execute(monitors, configMap);

                // Runs only if beforeExecute and the executor returned normally. The executor
                // absorbs each monitor's own exceptions, so a failing monitor does not skip this
                // callback.
                afterExecute(requestContext, configMap);

                LOG.info("[HRMetricMonitor] {} end", taskName);
            } catch (Exception e) {
                LOG.error("[HRMetricMonitor] {} KDException", taskName, e);
                recorder.success(false).errorMsg(e.getMessage());
                // Rethrowing e relies on precise rethrow against the declared KDException. A new
                // call in the try body that throws another checked exception would stop this from
                // compiling.
                throw e;
            }
        }
    }

    /**
     * 执行监控器之前的回调，子类可覆盖以添加前置逻辑。
     */
    protected void beforeExecute(RequestContext requestContext, Map<String, Object> configMap) {
    }

    /**
     * 执行监控器之后的回调，子类可覆盖以添加后置逻辑。
     */
    protected void afterExecute(RequestContext requestContext, Map<String, Object> configMap) {
    }
}
