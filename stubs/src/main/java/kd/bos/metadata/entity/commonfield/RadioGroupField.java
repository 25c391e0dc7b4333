// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.RadioGroupField.
package kd.bos.metadata.entity.commonfield;

public class RadioGroupField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
