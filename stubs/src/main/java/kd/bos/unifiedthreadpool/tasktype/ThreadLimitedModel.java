// Stand-in for the host platform's class kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel.
package kd.bos.unifiedthreadpool.tasktype;

/** How a task type's thread limit value is read: a number of threads or a percentage of the pool. */
public enum ThreadLimitedModel {
    FIXED,
    PERCENT
}
