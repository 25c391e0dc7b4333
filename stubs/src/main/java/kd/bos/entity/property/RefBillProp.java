// Stand-in for the host platform's class kd.bos.entity.property.RefBillProp.
package kd.bos.entity.property;

/** A reference to a bill. */
public class RefBillProp extends BasedataProp {
    public RefBillProp() {
    }

    public RefBillProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The number of the referenced bill entity (the base entity id). */
    public String getBillEntityId() {
        return getBaseEntityId();
    }

    public void setBillEntityId(String billEntityId) {
        setBaseEntityId(billEntityId);
    }
}
