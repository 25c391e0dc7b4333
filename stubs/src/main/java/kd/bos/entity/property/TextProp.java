// Stand-in for the host platform's class kd.bos.entity.property.TextProp.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp() {
        propertyType = String.class;
    }

    public TextProp(String name) {
        super(name, String.class, null);
    }
}
