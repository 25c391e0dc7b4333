// Stand-in for the host platform's class kd.bos.unifiedthreadpool.tasktype.TaskType.
package kd.bos.unifiedthreadpool.tasktype;

/**
 * A named group of tasks of a unified thread pool. The stand-in runs every type on the pool's one
 * executor, so priority, thread limit and queue size are accepted but not enforced.
 */
public class TaskType {
    private final String name;

    public TaskType(String name, Priority priority) {
        this.name = name;
    }

    public TaskType(String name, Priority priority, ThreadLimitedModel threadLimitedModel, int threadLimitedValue,
            int taskQueueMaxSize) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
