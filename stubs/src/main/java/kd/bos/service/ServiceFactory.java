// Stand-in for the host platform's class kd.bos.service.ServiceFactory.
package kd.bos.service;

import kd.bos.exception.KDException;
import kd.bos.standin.Host;

/** Serves the host's own services by interface (the implementations a run registered in Host). */
public class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        T service = Host.serviceImpl(serviceClass);
        if (service == null) {
            throw new KDException("Service " + serviceClass.getName() + " is not available.");
        }
        return service;
    }
}
