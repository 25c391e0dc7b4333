// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.RichTextField.
package kd.bos.metadata.entity.commonfield;

public class RichTextField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
