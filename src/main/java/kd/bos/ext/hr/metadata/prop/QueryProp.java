/*
 * A basedata property that also implements IQueryProp, keeps a billFormId setting and resolves its
 * name and number field keys from the display property. addProperty is overridden so that adding a
 * property whose name is already on the entity type does nothing, instead of adding a second one.
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.script.annotations.KSMethod;

/**
 * Single-select property bound to a query entity; the counterpart of MulQueryProp. The type name
 * registered here is this class's fully qualified name.
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.prop.QueryProp")
public class QueryProp extends BasedataProp implements IQueryProp {

    private static final long serialVersionUID = 5902147811384029315L;

    private String billFormId;

    @Override
    public void addProperty(IDataEntityType dynamicObjectType, DynamicProperty dynamicProperty) {
        // The first property with a given name wins, and later ones with the same name are
        // dropped.
        if (dynamicObjectType.getProperties().get(dynamicProperty.getName()) == null) {
            // Example: adding "name" twice leaves only the first instance on the type.
            dynamicObjectType.getProperties().add(dynamicProperty);
        }
    }

    /***********************************查询描述************************************/
    public String getNameKey() {
        // A null type makes getNameKey use the complex type.
        return getNameKey(null, getDisplayProp());
    }

    /**
     * Same lookup as getNameKey, with a null type and the display property, but it gives the
     * number field key.
     */
    public String getNumberKey() {
        return getNumberKey(null, getDisplayProp());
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
