// Stand-in for the host platform's class kd.bos.util.NetAddressUtils.
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

public class NetAddressUtils {
    private NetAddressUtils() {
    }

    /** The client's address: the first X-Forwarded-For entry, else the connection's remote address. */
    public static String getRemoteHost(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    /** This machine's address. */
    public static String getLocalIpAddress() {
        try {
            return java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (java.net.UnknownHostException e) {
            return java.net.InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
