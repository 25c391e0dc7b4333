// Stand-in for the host platform's class kd.bos.unifiedthreadpool.policy.AbortPolicy.
package kd.bos.unifiedthreadpool.policy;

import java.util.concurrent.ThreadPoolExecutor;

/** Rejects a task the full pool cannot take by throwing {@link java.util.concurrent.RejectedExecutionException}. */
public class AbortPolicy extends ThreadPoolExecutor.AbortPolicy {
}
