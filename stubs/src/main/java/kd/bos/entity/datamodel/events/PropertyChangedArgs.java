// Stand-in for the host platform's class kd.bos.entity.datamodel.events.PropertyChangedArgs.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** What the host passes to plug-ins after a field value changed: the changed property. */
public class PropertyChangedArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient IDataEntityProperty property;

    public PropertyChangedArgs(IDataEntityProperty property) {
        super(property);
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
