// Stand-in for the host platform's class kd.bos.login.utils.AgentUtil.
package kd.bos.login.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import kd.bos.login.LoginClientEnum;

/** Tells the client kind from the request's User-Agent. */
public class AgentUtil {
    private AgentUtil() {
    }

    public static LoginClientEnum getLoginClientEnumType(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent");
        String lower = agent == null ? "" : agent.toLowerCase(Locale.ENGLISH);
        boolean mobile = lower.contains("mobile") || lower.contains("android") || lower.contains("iphone");
        return mobile ? LoginClientEnum.MOBILE : LoginClientEnum.WEB;
    }
}
