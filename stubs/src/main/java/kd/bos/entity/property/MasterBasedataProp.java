// Stand-in for the host platform's class kd.bos.entity.property.MasterBasedataProp.
package kd.bos.entity.property;

/** The reference of a base data record to its master record. */
public class MasterBasedataProp extends BasedataProp {
    public MasterBasedataProp() {
    }

    public MasterBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
