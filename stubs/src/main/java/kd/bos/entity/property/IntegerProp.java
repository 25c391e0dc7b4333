// Stand-in for the host platform's class kd.bos.entity.property.IntegerProp.
package kd.bos.entity.property;

/** An integer field. */
public class IntegerProp extends FieldProp {
    public IntegerProp() {
        propertyType = Integer.class;
    }

    public IntegerProp(String name) {
        super(name, Integer.class, null);
    }
}
