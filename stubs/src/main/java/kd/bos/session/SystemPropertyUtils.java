// Stand-in for the host platform's class kd.bos.session.SystemPropertyUtils.
package kd.bos.session;

import kd.bos.standin.Host;

/** Reads a tenant's system properties (those a run set in Host). */
public class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String getProptyByTenant(String key, String tenantId) {
        return Host.tenantProperties(tenantId).get(key);
    }
}
