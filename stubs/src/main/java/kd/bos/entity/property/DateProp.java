// Stand-in for the host platform's class kd.bos.entity.property.DateProp.
package kd.bos.entity.property;

import java.util.Date;

public class DateProp extends FieldProp {
    public DateProp() {
        propertyType = Date.class;
    }

    public DateProp(String name) {
        super(name, Date.class, null);
    }
}
