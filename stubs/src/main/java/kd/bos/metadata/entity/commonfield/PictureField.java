// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.PictureField.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
