// Stand-in for the host platform's class kd.bos.entity.property.LongProp.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp() {
        propertyType = Long.class;
        defValue = 0L;
    }

    public LongProp(String name) {
        super(name, Long.class, 0L);
    }
}
