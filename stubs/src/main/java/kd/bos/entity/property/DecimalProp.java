// Stand-in for the host platform's class kd.bos.entity.property.DecimalProp.
package kd.bos.entity.property;

/** A decimal field. */
public class DecimalProp extends FieldProp {
    public DecimalProp() {
        propertyType = java.math.BigDecimal.class;
    }

    public DecimalProp(String name) {
        super(name, java.math.BigDecimal.class, null);
    }
}
