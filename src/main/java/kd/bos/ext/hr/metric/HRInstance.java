/*
 * Static pass-through to Instance for the cluster name, instance id and app name stamped on each
 * message and used in topic names.
 */
package kd.bos.ext.hr.metric;

import kd.bos.instance.Instance;

/**
 * 实例信息门面，向 {@link HRBizMetricsServiceHelper} 暴露 clusterName/instanceId/appName 的只读访问。
 *
 * @see HRBizMetricsServiceHelper
 */
class HRInstance {

    static String getClusterName() {
        return Instance.getClusterName();
    }

    static String getInstanceId() {
        return Instance.getInstanceId();
    }

    static String getAppName() {
        return Instance.getAppName();
    }
}
