// Stand-in for the host platform's class kd.bos.metadata.entity.EntityItem.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

/** An item of entity metadata: an entity, entry or field. */
public class EntityItem<T> extends AbstractElement {
    private static final long serialVersionUID = 1L;
    private String parentId;

    /** The id of the entity (main entity or entry) this item belongs to. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** The metadata this item belongs to; the host sets it when it builds the metadata. */
    protected transient EntityMetadata entityMetadata;

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
