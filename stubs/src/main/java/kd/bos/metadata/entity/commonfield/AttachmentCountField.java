// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.AttachmentCountField.
package kd.bos.metadata.entity.commonfield;

public class AttachmentCountField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
