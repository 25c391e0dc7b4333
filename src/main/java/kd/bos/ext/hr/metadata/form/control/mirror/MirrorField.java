/*
 * Serializable pair that maps a mirror field identifier, mirId, to the source field identifier,
 * srcId. mirId is the property flagged as the primary key for serialization. The two deprecated
 * static helpers convert whole lists to and from JSON.
 */
package kd.bos.ext.hr.metadata.form.control.mirror;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;

/**
 * 镜像字段名映射实体
 */
public class MirrorField {

    /**
     * 字段名
     */
    private String mirId;

    /**
     * 关联的来源字段名
     */
    private String srcId;

    public MirrorField() {
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getMirId() {
        return mirId;
    }

    public void setMirId(String mirId) {
        this.mirId = mirId;
    }

    @SimplePropertyAttribute
    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    @Deprecated
    public static List<MirrorField> fromJsonString(String mirrorFieldJson) {
        // Null, empty or whitespace-only input returns Collections.emptyList() without parsing.
        // That list is immutable, so callers must not add to the result.
        if (StringUtils.isBlank(mirrorFieldJson)) {
            return Collections.emptyList();
        }
        return SerializationUtils.fromJsonStringToList(mirrorFieldJson, MirrorField.class);
    }

    @Deprecated
    public static String toJsonString(List<MirrorField> mirrorFields) {
        return SerializationUtils.toJsonString(mirrorFields, false);
    }

}
