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

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    public static <T> java.util.List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }
}
