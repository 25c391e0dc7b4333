// Stand-in for the host platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    protected String name;
    protected String alias;
    protected LocaleString displayName;
    protected IDataEntityType parent;
    protected final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    protected IDataEntityProperty primaryKey;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    /** Adds a property to this type; a collection property's item type gets this type as parent. */
    public <P extends IDataEntityProperty> P addProperty(P property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(this);
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType item = ((DynamicCollectionProperty) property).getItemType();
            if (item != null) {
                item.setParent(this);
            }
        }
        properties.add(property);
        return property;
    }

    /** Adds a simple property; one marked as primary key becomes the type's primary key. */
    public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty property) {
        if (property.isPrimaryKey()) {
            setPrimaryKey(property);
        }
        return addProperty(property);
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(IDataEntityProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }

    private boolean dbIgnore;
    private String dbRouteKey;

    /** Whether the type has no table of its own. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The database route of the type's table. */
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
