// Stand-in for the host platform's class kd.bos.unifiedthreadpool.api.ThreadExecutorService.
package kd.bos.unifiedthreadpool.api;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

/**
 * A unified thread pool over a real {@link ThreadPoolExecutor}. Tasks are given by task type name;
 * a type must be known to the pool (registered in the strategy or added). Each task runs with the
 * given request and operation contexts set on the worker thread.
 */
public class ThreadExecutorService {
    private final Map<String, TaskType> taskTypes = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor;

    ThreadExecutorService(String name, ThreadPoolStrategy strategy) {
        for (TaskType taskType : strategy.taskTypes) {
            taskTypes.put(taskType.getName(), taskType);
        }
        int core = Math.max(1, strategy.minThreadNum);
        int max = Math.max(core, strategy.maxThreadNum + strategy.overflowThreadNum);
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(core, max, Math.max(1, strategy.threadIdeMinutes), TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(), r -> {
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }, strategy.rejectedExecutionHandler != null ? strategy.rejectedExecutionHandler
                        : new ThreadPoolExecutor.AbortPolicy());
        executor.allowCoreThreadTimeOut(true);
    }

    /** The type of that name, or null; a null name throws NullPointerException. */
    public TaskType getTaskType(String name) {
        return taskTypes.get(name);
    }

    public void addTaskType(TaskType taskType) {
        taskTypes.put(taskType.getName(), taskType);
    }

    public void execute(Runnable task, String taskTypeName, RequestContext requestContext,
            OperationContext operationContext) {
        checkTaskType(taskTypeName);
        executor.execute(() -> {
            RequestContext oldRequest = RequestContext.get();
            OperationContext oldOperation = OperationContext.get();
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            try {
                task.run();
            } finally {
                RequestContext.set(oldRequest);
                OperationContext.set(oldOperation);
            }
        });
    }

    public <T> Future<T> submit(Callable<T> task, String taskTypeName, RequestContext requestContext,
            OperationContext operationContext) {
        checkTaskType(taskTypeName);
        return executor.submit(() -> {
            RequestContext oldRequest = RequestContext.get();
            OperationContext oldOperation = OperationContext.get();
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            try {
                return task.call();
            } finally {
                RequestContext.set(oldRequest);
                OperationContext.set(oldOperation);
            }
        });
    }

    private void checkTaskType(String taskTypeName) {
        if (taskTypeName == null || !taskTypes.containsKey(taskTypeName)) {
            throw new KDException("unknown task type of the thread pool: " + taskTypeName);
        }
    }
}
