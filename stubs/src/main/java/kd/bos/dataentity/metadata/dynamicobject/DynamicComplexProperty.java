// Stand-in for the host platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty {
    protected IDataEntityType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name, IDataEntityType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }
}
