// Stand-in for the host platform's class kd.bos.param.ParameterReader.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.Host;

/** Reads entity parameters (the ones a run registered in Host). */
public class ParameterReader {
    private ParameterReader() {
    }

    /** The entity's parameter values (searchtype ...); null when none were set. */
    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        Map<String, Object> values = Host.billParams(entityNumber);
        return values.isEmpty() ? null : new HashMap<>(values);
    }
}
