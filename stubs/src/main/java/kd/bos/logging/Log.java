// Stand-in for the host platform's class kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void warn(Throwable t);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
