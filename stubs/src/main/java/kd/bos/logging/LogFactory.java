// Stand-in for the host platform's class kd.bos.logging.LogFactory.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging. */
public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            public void debug(String msg, Object... args) {
                log(Level.FINE, msg, args);
            }

            public void info(String msg, Object... args) {
                log(Level.INFO, msg, args);
            }

            public void warn(String msg, Object... args) {
                log(Level.WARNING, msg, args);
            }

            public void warn(String msg, Throwable t) {
                logger.log(Level.WARNING, msg, t);
            }

            public void warn(Throwable t) {
                logger.log(Level.WARNING, String.valueOf(t), t);
            }

            public void error(String msg, Object... args) {
                log(Level.SEVERE, msg, args);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            private void log(Level level, String msg, Object... args) {
                if (logger.isLoggable(level)) {
                    String text = String.valueOf(msg);
                    for (Object arg : args) {
                        text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                    }
                    logger.log(level, text);
                }
            }
        };
    }
}
