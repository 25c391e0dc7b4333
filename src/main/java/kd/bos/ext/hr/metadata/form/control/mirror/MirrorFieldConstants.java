/*
 * Accepted string values for MirrorFieldParam's mirrorType and writebackType. They are compared
 * with case-sensitive equals, so "Entry" matches neither mirror type.
 */
package kd.bos.ext.hr.metadata.form.control.mirror;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MirrorFieldConstants {

    /**
     * 镜像类型-明细
     */
    String MIRROR_TYPE_ENTRY = "entry";

    /**
     * 镜像类型-主实体
     */
    String MIRROR_TYPE_MAIN_ENTITY = "mainentity";

    /**
     * 回写类型-操作触发回写
     */
    String WRITEBACK_TYPE_OP = "op";

    /**
     * 回写类型-事件触发回写
     */
    String WRITEBACK_TYPE_EVENT = "event";
}
