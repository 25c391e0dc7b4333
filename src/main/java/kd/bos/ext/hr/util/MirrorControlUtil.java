/*
 * Converts between a JSON string and a list of MirrorField objects through the platform
 * serializer, using static helpers on a class that cannot be instantiated. Parsing never passes a
 * RuntimeException to the caller: empty input and parse failures both come back as an empty list.
 */
package kd.bos.ext.hr.util;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * Description: MirrorControl 工具类
 *
 */
public class MirrorControlUtil {

    private static final Log log = LogFactory.getLog(MirrorControlUtil.class);

    private MirrorControlUtil() {

    }

    /**
     * Description: 根据字符串，返回MirrorField集合
     */
    public static List<MirrorField> fromJsonString(String mirrorFieldJson) {
        // Null or empty input returns an immutable empty list, so callers must not add to the
        // result.
        if (StringUtils.isEmpty(mirrorFieldJson)) {
            return Collections.emptyList();
        }
        try {
            return SerializationUtils.fromJsonStringToList(mirrorFieldJson, MirrorField.class);
        } catch (RuntimeException e) {
            // Logs the raw input with the exception and returns the same immutable empty list, so
            // malformed JSON looks the same to callers as having no fields.
            log.warn("MirrorField JSON parse failed, input={}", mirrorFieldJson, e);
            return Collections.emptyList();
        }
    }

    /**
     * Description: 根据MirrorField集合，返回JSON字符串
     */
    public static String toJsonString(List<MirrorField> mirrorFields) {
        return SerializationUtils.toJsonString(mirrorFields, false);
    }
}
