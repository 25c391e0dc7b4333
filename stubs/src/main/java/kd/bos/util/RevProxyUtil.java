// Stand-in for the host platform's class kd.bos.util.RevProxyUtil.
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

/** The tenant of a request, as the reverse proxy passes it in the "tenantId" header. */
public class RevProxyUtil {
    private RevProxyUtil() {
    }

    public static String getTenantId(HttpServletRequest request) {
        return request.getHeader("tenantId");
    }

    /** The stand-in's tenants are named by their id. */
    public static String getTenantCode(HttpServletRequest request) {
        return getTenantId(request);
    }
}
