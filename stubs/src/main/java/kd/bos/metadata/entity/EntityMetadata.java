// Stand-in for the host platform's class kd.bos.metadata.entity.EntityMetadata.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/** Entity metadata with its items (entities, entries, fields). */
public class EntityMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private String inheritPath;

    /** The items, in order; the list is live. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    /** The root entity: the first item that is an entity but not an entry. */
    public Entity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof Entity && !(item instanceof EntryEntity)) {
                return (Entity) item;
            }
        }
        return null;
    }

    public EntryEntity getEntryById(String id) {
        EntityItem<?> item = getItemById(id);
        return item instanceof EntryEntity ? (EntryEntity) item : null;
    }

    public kd.bos.metadata.entity.commonfield.Field<?> getFieldById(String id) {
        EntityItem<?> item = getItemById(id);
        return item instanceof kd.bos.metadata.entity.commonfield.Field
                ? (kd.bos.metadata.entity.commonfield.Field<?>) item : null;
    }

    public kd.bos.metadata.entity.commonfield.Field<?> getFieldByKey(String key) {
        for (EntityItem<?> item : items) {
            if (item instanceof kd.bos.metadata.entity.commonfield.Field && key != null && key.equals(item.getKey())) {
                return (kd.bos.metadata.entity.commonfield.Field<?>) item;
            }
        }
        return null;
    }

    /** The ids of the entities this one inherits from, comma separated. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public EntityItem<?> getItemById(String id) {
        for (EntityItem<?> item : items) {
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private String modelType;
    private String dbRouteKey;

    /** The entities among the items (main entity, entries, query entity), in order. */
    public List<Entity<?, ?>> getEntitys() {
        List<Entity<?, ?>> entities = new ArrayList<>();
        for (EntityItem<?> item : items) {
            if (item instanceof Entity) {
                entities.add((Entity<?, ?>) item);
            }
        }
        return entities;
    }

    /** The model type of the entity (BillFormModel, BaseFormModel, ReportFormModel ...). */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /** The database route of the entity's tables. */
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
