// Stand-in for the host platform's class kd.bos.unifiedthreadpool.api.ThreadPoolStrategy.
package kd.bos.unifiedthreadpool.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;

import kd.bos.unifiedthreadpool.tasktype.TaskType;

/** How a unified thread pool is built: thread counts, idle time, rejection and the task types known up front. */
public class ThreadPoolStrategy {
    int minThreadNum;
    int maxThreadNum;
    int overflowThreadNum;
    int threadIdeMinutes;
    RejectedExecutionHandler rejectedExecutionHandler;
    final List<TaskType> taskTypes = new ArrayList<>();

    ThreadPoolStrategy() {
    }

    public ThreadPoolStrategy setMinThreadNum(int minThreadNum) {
        this.minThreadNum = minThreadNum;
        return this;
    }

    public ThreadPoolStrategy setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
        return this;
    }

    public ThreadPoolStrategy setOverflowThreadNum(int overflowThreadNum) {
        this.overflowThreadNum = overflowThreadNum;
        return this;
    }

    public ThreadPoolStrategy setThreadIdeMinutes(int threadIdeMinutes) {
        this.threadIdeMinutes = threadIdeMinutes;
        return this;
    }

    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }

    public void register(TaskType taskType) {
        taskTypes.add(taskType);
    }
}
