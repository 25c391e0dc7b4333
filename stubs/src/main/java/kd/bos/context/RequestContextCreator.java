// Stand-in for the host platform's class kd.bos.context.RequestContextCreator.
package kd.bos.context;

import javax.servlet.http.HttpServletRequest;

import kd.bos.session.SessionInfo;

/** Makes the thread's request context for a session. */
public class RequestContextCreator {
    private RequestContextCreator() {
    }

    public static RequestContext create(HttpServletRequest request, String globalSessionId, SessionInfo sessionInfo) {
        RequestContext rc = new RequestContext();
        rc.setTenantId(sessionInfo.getTenantId());
        rc.setAccountId(sessionInfo.getAccountId());
        rc.setUserId(sessionInfo.getUserId());
        RequestContext.set(rc);
        return rc;
    }
}
