// Stand-in for the host platform's class kd.bos.entity.property.BigIntProp.
package kd.bos.entity.property;

/** A 64-bit integer field. */
public class BigIntProp extends FieldProp {
    public BigIntProp() {
        propertyType = Long.class;
    }

    public BigIntProp(String name) {
        super(name, Long.class, 0L);
    }
}
