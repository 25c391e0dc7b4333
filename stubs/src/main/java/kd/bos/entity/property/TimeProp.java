// Stand-in for the host platform's class kd.bos.entity.property.TimeProp.
package kd.bos.entity.property;

/** A time of day field (seconds). */
public class TimeProp extends FieldProp {
    public TimeProp() {
        propertyType = Integer.class;
    }

    public TimeProp(String name) {
        super(name, Integer.class, null);
    }
}
