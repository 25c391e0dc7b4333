// Stand-in for the host platform's class kd.bos.entity.property.MulComboProp.
package kd.bos.entity.property;

/** A multi-select combo field (values comma separated). */
public class MulComboProp extends FieldProp {
    public MulComboProp() {
        propertyType = String.class;
    }

    public MulComboProp(String name) {
        super(name, String.class, null);
    }
}
