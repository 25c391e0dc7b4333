/*
 * Runs HR background work on one shared unified thread pool, "hr-threadpool", which is built once
 * when the class loads. Callers pass a task type, and get registers that type on the pool the
 * first time it is used. Registration checks for the type, locks SERVICE and checks again, so
 * concurrent first calls add the type only once. Before execute and submit hand work to the pool,
 * they wrap it in a metric recorder that is labelled with the task type name, records any failure
 * message and rethrows.
 */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.ext.hr.metric.HRMetricRecorder;
import kd.bos.ext.hr.metric.HRMetrics;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.unifiedthreadpool.api.ThreadPoolFactory;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategy;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategyFactory;
import kd.bos.unifiedthreadpool.policy.AbortPolicy;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

/**
 * 执行线程池的封装类
 */
public class HRThreadExecutorService {
    private final static Log LOG = LogFactory.getLog(HRThreadExecutorService.class);
    /**
     * These metric keys separate tasks sent through execute from those sent through submit, and
     * APP is passed with both.
     */
    private static final String KEY_EXEC = "thread_execute";
    private static final String KEY_SUBMIT = "thread_submit";
    private static final String APP = "hbp";

    /**
     * Every task type is registered on this single instance, including the default type and any
     * type that get adds later.
     */
    private static final ThreadExecutorService SERVICE = ThreadPoolFactory.create("hr", "hr-threadpool", getDefaultThreadPoolStrategy());

    /**
     * 统一线程池的策略定义
     * @return ThreadPoolStrategy
     */
    private static ThreadPoolStrategy getDefaultThreadPoolStrategy() {
    	ThreadPoolStrategy threadPoolStrategy = ThreadPoolStrategyFactory.create();
        // Sizes the pool at 20 to 150 threads with 20 overflow threads and a 1-minute idle time,
        // and sends rejected tasks to AbortPolicy.
        threadPoolStrategy.setMinThreadNum(20).setMaxThreadNum(150)
                .setOverflowThreadNum(20).setThreadIdeMinutes(1);
        threadPoolStrategy.setRejectedExecutionHandler(new AbortPolicy());

        // The "hr.commontask" type is registered here so it exists before any call to get.
        threadPoolStrategy.register(new TaskType("hr.commontask", Priority.FIVE));

        return threadPoolStrategy;
    }

    /**
     * Returns SERVICE once the type named by taskTypeEnum is registered; a new TaskType takes its
     * name, priority, thread limit model and value, and queue size from the enum.
     */
    private static ThreadExecutorService get(IHRUnifiedTaskType taskTypeEnum) {
        if (taskTypeEnum == null) {
            throw new NullPointerException("taskTypeEnum is null");
        }

        TaskType taskType = getTaskType(taskTypeEnum);
        // The first lookup runs without the lock, so types that are already registered never wait
        // on SERVICE.
        LOG.info("ThreadExecutorService_taskName:{}, getRst{}", taskTypeEnum.getName(), taskType == null ? "null" : taskType.getName());
        if (taskType == null) {
            synchronized (SERVICE) {
                // 加锁后再判断一次，防止之前进入的线程已添加过该任务类型
                taskType = getTaskType(taskTypeEnum);
                LOG.info("ThreadExecutorService_getRpt_taskName:{}, getRst{}", taskTypeEnum.getName(), taskType == null ? "null" : taskType.getName());
                if (taskType == null) {
                    taskType = new TaskType(taskTypeEnum.getName(), taskTypeEnum.getPriority(), taskTypeEnum.getThreadLimitedModel(), taskTypeEnum.getThreadLimitedValue(), taskTypeEnum.getTaskQueueMaxSize());
                    LOG.info("ThreadExecutorService_addTaskType typeName:{}", taskType.getName());
                    SERVICE.addTaskType(taskType);
                }
            }
        }

        return SERVICE;
    }

    /**
     * Returns null when the name is not registered and also when the pool's lookup throws
     * NullPointerException, which is logged and swallowed; get then treats the type as absent and
     * adds it.
     */
    private static TaskType getTaskType(IHRUnifiedTaskType taskTypeEnum) {
        TaskType taskType = null;
        try {
            taskType = SERVICE.getTaskType(taskTypeEnum.getName());
        } catch (NullPointerException npe) {
            LOG.error("ThreadExecutorService_getTaskType_npe"+taskTypeEnum.getName());
        }

        return taskType;
    }

    /**
     * 提交异步任务
     * @param runnable 执行逻辑
     * @param taskTypeEnum 具体在哪个分组，分组用来做线程池隔离
     * @param requestContext 请求头
     * @param operationContext 操作头
     */
    public static void execute(Runnable runnable, IHRUnifiedTaskType taskTypeEnum, RequestContext requestContext, OperationContext operationContext){
        // A null taskTypeEnum gets through wrap because the wrapper reads it only when it runs;
        // get then throws NullPointerException before anything is queued.
        runnable = wrap(runnable, taskTypeEnum);
        get(taskTypeEnum).execute(runnable, taskTypeEnum.getName(), requestContext, operationContext);
    }

    /**
     * 提交异步任务
     * @param callable 执行逻辑
     * @param taskTypeEnum 具体在哪个分组，分组用来做线程池隔离
     * @param requestContext 请求头
     * @param operationContext 操作头
     * @return java.util.concurrent.Future<T>
     */
    public static <T> Future<T> submit(Callable<T> callable, IHRUnifiedTaskType taskTypeEnum,RequestContext requestContext, OperationContext operationContext){
        callable = wrap(callable, taskTypeEnum);
        return get(taskTypeEnum).submit(callable, taskTypeEnum.getName(),requestContext, operationContext);
    }

    /**
     * Try-with-resources closes the recorder on success and on failure; only a RuntimeException
     * marks it unsuccessful, so an Error propagates without a failure mark.
     */
    private static Runnable wrap(Runnable task, IHRUnifiedTaskType type) {
        return () -> {
            try (HRMetricRecorder recorder = HRMetrics.start(KEY_EXEC, APP)) {
                recorder.label("taskType", type.getName());
                try {
                    task.run();
                } catch (RuntimeException e) {
                    recorder.success(false).errorMsg(e.getMessage());
                    throw e;
                }
            }
        };  
    }

    /**
     * Unlike the Runnable wrapper, this one catches any Exception, including checked ones thrown
     * by call, and records under the "thread_submit" key.
     */
    private static <T> Callable<T> wrap(Callable<T> callable, IHRUnifiedTaskType type) {
        return () -> {
            try (HRMetricRecorder recorder = HRMetrics.start(KEY_SUBMIT, APP)) {
                recorder.label("taskType", type.getName());
                try {
                    return callable.call();
                } catch (Exception e) {
                    recorder.success(false).errorMsg(e.getMessage());
                    throw e;
                }
            }
        };
    }
}
