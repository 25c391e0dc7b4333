// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.TextField.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
