// Stand-in for the host platform's class kd.bos.entity.property.IFieldHandle.
package kd.bos.entity.property;

/** A property that is a field of an entity: its features, group control and system flag. */
public interface IFieldHandle {
    boolean isSysField();

    long getFeatures();

    void setFeatures(long features);

    boolean isGroupControl();

    void setGroupControl(boolean groupControl);
}
