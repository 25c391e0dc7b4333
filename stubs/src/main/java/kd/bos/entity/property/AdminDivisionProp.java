// Stand-in for the host platform's class kd.bos.entity.property.AdminDivisionProp.
package kd.bos.entity.property;

/** An administrative division field. */
public class AdminDivisionProp extends FieldProp {
    public AdminDivisionProp() {
        propertyType = String.class;
    }

    public AdminDivisionProp(String name) {
        super(name, String.class, null);
    }
}
