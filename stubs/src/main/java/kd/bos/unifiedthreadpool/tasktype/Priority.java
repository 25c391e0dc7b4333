// Stand-in for the host platform's class kd.bos.unifiedthreadpool.tasktype.Priority.
package kd.bos.unifiedthreadpool.tasktype;

/** A task type's priority (the level the project uses). */
public enum Priority {
    FIVE
}
