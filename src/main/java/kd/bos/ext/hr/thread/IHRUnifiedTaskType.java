package kd.bos.ext.hr.thread;

import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

/**
 * 统一线程池的任务类型（分组），由调用方的枚举实现后交给 {@link HRThreadExecutorService}。
 *
 * <p>A type not yet known to the pool is registered under {@link #getName()} with the other values.
 */
public interface IHRUnifiedTaskType {

    /** 任务类型名称，线程池按此名称分组隔离 */
    String getName();

    /** 任务优先级 */
    Priority getPriority();

    /** 线程数限制方式 */
    ThreadLimitedModel getThreadLimitedModel();

    /** 线程数限制值，按 {@link #getThreadLimitedModel()} 解释 */
    int getThreadLimitedValue();

    /** 任务队列最大长度 */
    int getTaskQueueMaxSize();
}
