// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.PrintUserField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class PrintUserField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
