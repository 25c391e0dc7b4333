// Stand-in for the host platform's class kd.bos.servicehelper.parameter.SystemParamServiceHelper.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppCustomParam;
import kd.bos.standin.Host;

/** Reads the system parameters a run set in Host. */
public class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    /** The application's custom parameters, only those searched for when keys are given. */
    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> e : Host.appCustomParams(param.getAppId()).entrySet()) {
            if (param.getSearchKeySet() == null || param.getSearchKeySet().contains(e.getKey())) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }
}
