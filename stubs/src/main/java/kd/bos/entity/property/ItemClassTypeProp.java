// Stand-in for the host platform's class kd.bos.entity.property.ItemClassTypeProp.
package kd.bos.entity.property;

/** The field holding the entity type an item class field refers to. */
public class ItemClassTypeProp extends FieldProp {
    public ItemClassTypeProp() {
        propertyType = String.class;
    }

    public ItemClassTypeProp(String name) {
        super(name, String.class, null);
    }
}
