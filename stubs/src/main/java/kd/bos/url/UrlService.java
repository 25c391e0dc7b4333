// Stand-in for the host platform's class kd.bos.url.UrlService.
package kd.bos.url;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;

/** The tenants' domain context URLs (those a run set in Host). */
public class UrlService {
    private UrlService() {
    }

    /** The URL of the current context's tenant. */
    public static String getDomainContextUrl() {
        RequestContext rc = RequestContext.get();
        return getDomainContextUrlByTenantCode(rc == null ? null : rc.getTenantId());
    }

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return Host.domainContextUrls().get(tenantCode);
    }
}
