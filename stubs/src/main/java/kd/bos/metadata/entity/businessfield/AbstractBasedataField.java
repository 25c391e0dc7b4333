// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.AbstractBasedataField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/** A field referencing base data of one entity. */
public class AbstractBasedataField<T> extends Field<T> {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
