// Stand-in for the host platform's class kd.bos.entity.property.ItemClassProp.
package kd.bos.entity.property;

/** A reference whose entity type another field chooses. */
public class ItemClassProp extends BasedataProp {
    public ItemClassProp() {
    }

    public ItemClassProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
