/*
 * Holds one field to mirror: the source field's ID, key and name, the mirror field's ID, key and
 * name, and a mirror flag. MirrorFieldCreator indexes entries by source key and uses each entry's
 * mirror key as the new field's key.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

public class MirrorFieldEntry {

    private String srcFieldId;

    private String srcFieldKey;

    private String srcFieldName;

    private String mirFieldId;

    private String mirFieldKey;

    private String mirFieldName;

    /**
     * 是否创建镜像字段.
     */
    private boolean mirror;

    /**
     * Only the source side is set here; the mirror key, ID and name stay null until their setters
     * are called, and MirrorFieldCreator uses the mirror key as given.
     */
    public MirrorFieldEntry(String srcFieldId, String srcFieldKey, String srcFieldName) {
        this.srcFieldId = srcFieldId;
        this.srcFieldKey = srcFieldKey;
        this.srcFieldName = srcFieldName;
    }

    public String getSrcFieldId() {
        return srcFieldId;
    }

    public void setSrcFieldId(String srcFieldId) {
        this.srcFieldId = srcFieldId;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }

    public void setSrcFieldKey(String srcFieldKey) {
        this.srcFieldKey = srcFieldKey;
    }

    public String getSrcFieldName() {
        return srcFieldName;
    }

    public void setSrcFieldName(String srcFieldName) {
        this.srcFieldName = srcFieldName;
    }

    public String getMirFieldId() {
        return mirFieldId;
    }

    public void setMirFieldId(String mirFieldId) {
        this.mirFieldId = mirFieldId;
    }

    public String getMirFieldKey() {
        return mirFieldKey;
    }

    public void setMirFieldKey(String mirFieldKey) {
        this.mirFieldKey = mirFieldKey;
    }

    public String getMirFieldName() {
        return mirFieldName;
    }

    public void setMirFieldName(String mirFieldName) {
        this.mirFieldName = mirFieldName;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
