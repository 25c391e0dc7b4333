// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.SignatureField.
package kd.bos.metadata.entity.commonfield;

public class SignatureField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
