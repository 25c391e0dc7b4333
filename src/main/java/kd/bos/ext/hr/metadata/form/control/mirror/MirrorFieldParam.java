/*
 * Bean holding one mirror control's configuration, with each value exposed as a serializable
 * simple property through its getter. MirrorControlAp copies the values one by one onto the
 * runtime control. The is-prefixed helpers work out the mirror and write-back mode from
 * mirrorType, writebackType and writebackEnabled, using the values in MirrorFieldConstants. Every
 * field is null or false until its setter runs.
 */
package kd.bos.ext.hr.metadata.form.control.mirror;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * <b>镜像字段配置参数</b>
 * <p>
 * 基础元数据（param块）
 */
public class MirrorFieldParam {

    /**
     * 来源单据表单ID
     */
    private String srcFormId;

    /**
     * 来源单据表单标识
     */
    private String srcFormNumber;

    /**
     * 来源单据实体标识
     */
    private String srcEntityNumber;

    /**
     * 镜像类型
     * <p>
     * 明细镜像：entry
     * 单据体镜像：mainentity
     */
    private String mirrorType;

    /**
     * 镜像容器标识
     */
    private String mirContainerId;

    /**
     * 加载镜像数据
     * <p>
     * 默认值为false
     */
    private boolean loadMirDataEnabled;

    /**
     * 参与过滤字段（本单据）
     */
    private String leftJoinField;

    /**
     * 参与过滤字段（来源单据）
     */
    private String rightJoinField;

    /**
     * 过滤条件
     */
    private String filter;


    /**
     * 镜像字段映射
     */
    private String mirrorFields;

    /**
     * 镜像控件主键
     */
    private String mirPkFieldId;

    /**
     * 镜像回写
     */
    private boolean writebackEnabled;

    /**
     * 回写类型
     * <p>
     * 操作触发回写：values=op
     * 事件触发回写：values=event
     */
    private String writebackType;

    /**
     * 触发回写的操作标识
     */
    private String operationKeys;

    @SimplePropertyAttribute
    public String getSrcFormId() {
        return srcFormId;
    }

    public void setSrcFormId(String srcFormId) {
        this.srcFormId = srcFormId;
    }

    @SimplePropertyAttribute
    public String getSrcFormNumber() {
        return srcFormNumber;
    }

    public void setSrcFormNumber(String srcFormNumber) {
        this.srcFormNumber = srcFormNumber;
    }

    @SimplePropertyAttribute
    public String getSrcEntityNumber() {
        return srcEntityNumber;
    }

    public void setSrcEntityNumber(String srcEntityNumber) {
        this.srcEntityNumber = srcEntityNumber;
    }

    @SimplePropertyAttribute
    public String getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(String mirrorType) {
        this.mirrorType = mirrorType;
    }

    @SimplePropertyAttribute
    public String getMirContainerId() {
        return mirContainerId;
    }

    public void setMirContainerId(String mirContainerId) {
        this.mirContainerId = mirContainerId;
    }

    /**
     * This boolean property carries the explicit name LoadMirDataEnabled in its annotation, as
     * WritebackEnabled does further down. Changing either name changes the property name declared
     * to the serialization layer.
     */
    @SimplePropertyAttribute(name = "LoadMirDataEnabled")
    public boolean isLoadMirDataEnabled() {
        return loadMirDataEnabled;
    }

    public void setLoadMirDataEnabled(boolean loadMirDataEnabled) {
        this.loadMirDataEnabled = loadMirDataEnabled;
    }

    @SimplePropertyAttribute
    public String getLeftJoinField() {
        return leftJoinField;
    }

    public void setLeftJoinField(String leftJoinField) {
        this.leftJoinField = leftJoinField;
    }

    @SimplePropertyAttribute
    public String getRightJoinField() {
        return rightJoinField;
    }

    public void setRightJoinField(String rightJoinField) {
        this.rightJoinField = rightJoinField;
    }

    /**
     * Holds a FilterCondition serialized as JSON. The setter does not check it; MirrorControlAp
     * parses it only when it is non-empty, so a malformed value shows up when the runtime control
     * is populated.
     */
    @SimplePropertyAttribute
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Kept as a raw string here and handed to the runtime control unparsed.
     */
    @SimplePropertyAttribute
    public String getMirrorFields() {
        return mirrorFields;
    }

    public void setMirrorFields(String mirrorFields) {
        this.mirrorFields = mirrorFields;
    }

    @SimplePropertyAttribute
    public String getMirPkFieldId() {
        return mirPkFieldId;
    }

    public void setMirPkFieldId(String mirPkFieldId) {
        this.mirPkFieldId = mirPkFieldId;
    }

    @SimplePropertyAttribute(name = "WritebackEnabled")
    public boolean isWritebackEnabled() {
        return writebackEnabled;
    }

    public void setWritebackEnabled(boolean writebackEnabled) {
        this.writebackEnabled = writebackEnabled;
    }

    @SimplePropertyAttribute
    public String getWritebackType() {
        return writebackType;
    }

    public void setWritebackType(String writebackType) {
        this.writebackType = writebackType;
    }

    @SimplePropertyAttribute
    public String getOperationKeys() {
        return operationKeys;
    }

    public void setOperationKeys(String operationKeys) {
        this.operationKeys = operationKeys;
    }

    /**
     * 是否为明细镜像
     */
    public boolean isMirrorEntry() {
        // The constant is the receiver of equals, so a null mirrorType returns false instead of
        // throwing. The same holds for isMirrorMainEntity, and a type that matches neither value
        // makes both return false.
        return MirrorFieldConstants.MIRROR_TYPE_ENTRY.equals(mirrorType);
    }

    public boolean isMirrorMainEntity() {
        return MirrorFieldConstants.MIRROR_TYPE_MAIN_ENTITY.equals(mirrorType);
    }

    public boolean isOpWritebackEnabled() {
        // Both conditions must hold. writebackEnabled true with writebackType "op" gives true;
        // false with "op" gives false, as does true with a null type.
        return writebackEnabled && MirrorFieldConstants.WRITEBACK_TYPE_OP.equals(writebackType);
    }

    public boolean isEventWritebackEnabled() {
        // Same test as isOpWritebackEnabled but for "event". Since writebackType holds a single
        // value, at most one of the two methods can return true.
        return writebackEnabled && MirrorFieldConstants.WRITEBACK_TYPE_EVENT.equals(writebackType);
    }

    public String toLogString() {
        // Builds one pipe-separated line for logging, in which unset fields appear as "null", for
        // example "srcFormId=null". filter and mirrorFields are left out of it.
        return "srcFormId=" + srcFormId +
                "|srcFormNumber=" + srcFormNumber +
                "|srcEntityNumber=" + srcEntityNumber +
                "|mirrorType=" + mirrorType +
                "|mirContainerId=" + mirContainerId +
                "|loadMirData=" + loadMirDataEnabled +
                "|leftJoin=" + leftJoinField +
                "|rightJoin=" + rightJoinField +
                "|mirPkFieldId=" + mirPkFieldId +
                "|writeback=" + writebackEnabled +
                "|writebackType=" + writebackType +
                "|operationKeys=" + operationKeys;
    }
}
