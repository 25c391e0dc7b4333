// Stand-in for the host platform's class kd.bos.login.utils.LoginUtils.
package kd.bos.login.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.util.RevProxyUtil;

/** Login helpers over the request: the KD session cookie, parameters, the guest context. */
public class LoginUtils {
    /** The cookie that carries the KD global session id. */
    public static final String KD_SESSION_COOKIE = "HOSTSESSIONID";

    private LoginUtils() {
    }

    public static String getKDCookieValue(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (KD_SESSION_COOKIE.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static String getParamerter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    /** Sets a guest context (no user) of the request's tenant and the given account on the thread. */
    public static void createGuestRequestContext(HttpServletRequest request, Account account) {
        RequestContext rc = new RequestContext();
        rc.setTenantId(account != null && account.getTenantId() != null ? account.getTenantId()
                : RevProxyUtil.getTenantId(request));
        rc.setAccountId(account == null ? null : account.getAccountId());
        RequestContext.set(rc);
    }
}
