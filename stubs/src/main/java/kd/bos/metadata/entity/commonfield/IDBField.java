// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.IDBField.
package kd.bos.metadata.entity.commonfield;

/** One database column of a field. */
public interface IDBField {
    String getFieldName();
}
