// Stand-in for the host platform's class kd.bos.util.ConfigurationUtil.
package kd.bos.util;

/** The instance's configuration: its system properties. */
public class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
