// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.GeoPointField.
package kd.bos.metadata.entity.commonfield;

public class GeoPointField extends Field<Object> {
    private static final long serialVersionUID = 1L;
}
