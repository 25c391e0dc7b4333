// Stand-in for the host platform's class kd.bos.dataentity.serialization.SerializationUtils.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** JSON through fastjson. */
public class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** As toJsonString(obj); the flag (whether to write type names) makes no difference to the stand-in. */
    public static String toJsonString(Object obj, boolean writeClassName) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    /** A list of cls items; the result may be typed more narrowly than cls (List<Map<String, Object>> from Map.class). */
    @SuppressWarnings("unchecked")
    public static <T> java.util.List<T> fromJsonStringToList(String json, Class<? super T> cls) {
        return (java.util.List<T>) JSON.parseArray(json, cls);
    }
}
