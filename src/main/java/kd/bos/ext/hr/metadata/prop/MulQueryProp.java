/*
 * A multi-select basedata property whose items reference a query entity. When its item type is
 * set, an unpopulated reference type is filled from the cached QueryEntityType through
 * IQueryProp's default addProperty, and an empty alias is taken from the query type. Name and
 * number keys come from IQueryProp using this property's own display property. It also carries a
 * bill form id exposed as a simple property attribute.
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.prop.MulQueryProp")
public class MulQueryProp extends MulBasedataProp implements IQueryProp {

    private static final long serialVersionUID = 2365210913506182040L;


    private String billFormId;

    public MulQueryProp() {
    }

    public MulQueryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    @Override
    public void setItemType(IDataEntityType itemType) {
        DynamicObjectType refEntityType = (DynamicObjectType) itemType;

        // A null primary key is treated as an unpopulated reference type. The query type cached
        // under the same name supplies its fields, and the cast requires that cached type to be a
        // QueryEntityType.
        if (refEntityType.getPrimaryKey() == null) {
            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(refEntityType.getName());

            this.addProperty(refEntityType, queryEntityType);

            // An alias already set on the reference type is kept.
            if (StringUtils.isEmpty(refEntityType.getAlias())) {
                refEntityType.setAlias(queryEntityType.getAlias());
            }
        }
        // The parent receives the reference type only after it has been populated.
        super.setItemType(refEntityType);
    }

    @Override
    public void addProperty(IDataEntityType dynamicObjectType, DynamicProperty dynamicProperty) {
        // A property whose name already exists is skipped, so when a first path segment repeats,
        // the first copy added is kept.
        if (dynamicObjectType.getProperties().get(dynamicProperty.getName()) == null) {
            dynamicObjectType.getProperties().add(dynamicProperty);
        }
    }

    /***********************************查询描述************************************/
    public String getNameKey() {
        // Passing null as the type makes getNameKey fall back to getComplexType.
        return getNameKey(null, getDisplayProp());
    }

    @Deprecated
    public String getNameKey(String displayProp) {
        return getNameKey(null, displayProp);
    }


    public String getNumberKey() {
        // Same null-type fallback as getNameKey, applied to the number key.
        return getNumberKey(null, getDisplayProp());
    }

    @Deprecated
    public String getNumberKey(String displayProp) {
        return getNumberKey(null, displayProp);
    }

    /***********************************查询描述************************************/


    @KSMethod
    @SimplePropertyAttribute
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
