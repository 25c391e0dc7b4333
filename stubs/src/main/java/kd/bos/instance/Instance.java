// Stand-in for the host platform's class kd.bos.instance.Instance.
package kd.bos.instance;

import kd.bos.standin.Host;

/** This instance's identity (cluster, instance id, app name), as the run set it in {@link Host}. */
public class Instance {
    private Instance() {
    }

    public static String getClusterName() {
        return Host.clusterName();
    }

    public static String getInstanceId() {
        return Host.instanceId();
    }

    public static String getAppName() {
        return Host.appName();
    }
}
