// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.CheckBoxField.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
