// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.IconField.
package kd.bos.metadata.entity.commonfield;

public class IconField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
