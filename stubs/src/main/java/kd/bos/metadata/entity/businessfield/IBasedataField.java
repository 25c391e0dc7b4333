// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.IBasedataField.
package kd.bos.metadata.entity.businessfield;

/** A designer field that references base data. */
public interface IBasedataField {
    String getBaseEntityId();
}
