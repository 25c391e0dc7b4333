// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.RadioField.
package kd.bos.metadata.entity.commonfield;

public class RadioField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
