// Stand-in for the host platform's class kd.bos.unifiedthreadpool.api.ThreadPoolFactory.
package kd.bos.unifiedthreadpool.api;

public class ThreadPoolFactory {
    private ThreadPoolFactory() {
    }

    /** A new pool named {@code poolName} of the owner {@code appName}, built after the strategy. */
    public static ThreadExecutorService create(String appName, String poolName, ThreadPoolStrategy strategy) {
        return new ThreadExecutorService(appName + "/" + poolName, strategy);
    }
}
