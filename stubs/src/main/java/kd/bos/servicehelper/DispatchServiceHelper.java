// Stand-in for the host platform's class kd.bos.servicehelper.DispatchServiceHelper.
package kd.bos.servicehelper;

import kd.bos.exception.KDException;
import kd.bos.standin.Host;

/** Calls the service of another application that the run registered in Host. */
public class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Host.ServiceHandler handler = Host.service(cloud, app, service);
        if (handler == null) {
            throw new KDException("Service " + cloud + "/" + app + "/" + service + " is not available.");
        }
        return handler.invoke(method, args);
    }
}
