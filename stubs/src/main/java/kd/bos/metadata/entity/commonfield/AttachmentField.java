// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.AttachmentField.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
