// Stand-in for the host platform's class kd.bos.login.http.KDHttpServletRequestWrapper.
package kd.bos.login.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The host's wrapper around an incoming request. */
public class KDHttpServletRequestWrapper extends HttpServletRequestWrapper {
    public KDHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
