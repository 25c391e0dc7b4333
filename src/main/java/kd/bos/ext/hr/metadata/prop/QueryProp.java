package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.script.annotations.KSMethod;

/**
 * The single-select query property, modelled on MulQueryProp.
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.prop.QueryProp")
public class QueryProp extends BasedataProp implements IQueryProp {

    private static final long serialVersionUID = 1L;

    private String billFormId;

    @Override
    public void addProperty(IDataEntityType dynamicObjectType, DynamicProperty dynamicProperty) {
        // The first property with a given name wins.
        if (dynamicObjectType.getProperties().get(dynamicProperty.getName()) == null) {
            dynamicObjectType.getProperties().add(dynamicProperty);
        }
    }

    public String getNameKey() {
        return getNameKey(null, getDisplayProp());
    }

    public String getNumberKey() {
        return getNumberKey(null, getDisplayProp());
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
