// Stand-in for the host platform's class kd.bos.unifiedthreadpool.api.ThreadPoolStrategyFactory.
package kd.bos.unifiedthreadpool.api;

public class ThreadPoolStrategyFactory {
    private ThreadPoolStrategyFactory() {
    }

    public static ThreadPoolStrategy create() {
        return new ThreadPoolStrategy();
    }
}
