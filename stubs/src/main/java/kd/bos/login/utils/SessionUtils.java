// Stand-in for the host platform's class kd.bos.login.utils.SessionUtils.
package kd.bos.login.utils;

import javax.servlet.http.HttpServletRequest;

import kd.bos.standin.Host;

public class SessionUtils {
    private SessionUtils() {
    }

    /** True when the cookie's global session is a live session of the host. */
    public static boolean verifyCookieSession(HttpServletRequest request, String globalSessionId) {
        return globalSessionId != null && Host.sessions().containsKey(globalSessionId);
    }
}
