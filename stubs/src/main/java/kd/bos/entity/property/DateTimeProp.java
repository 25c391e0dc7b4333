// Stand-in for the host platform's class kd.bos.entity.property.DateTimeProp.
package kd.bos.entity.property;

/** A date and time field. */
public class DateTimeProp extends FieldProp {
    public DateTimeProp() {
        propertyType = java.util.Date.class;
    }

    public DateTimeProp(String name) {
        super(name, java.util.Date.class, null);
    }
}
