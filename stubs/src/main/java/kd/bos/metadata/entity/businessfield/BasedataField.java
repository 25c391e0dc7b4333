// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.BasedataField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.Host;

/** A single-select base data field; its runtime property is a BasedataProp, its editor a BasedataEdit. */
public class BasedataField extends AbstractBasedataField<BasedataProp> {
    private static final long serialVersionUID = 1L;

    @Override
    protected FieldEdit createServerEditor() {
        return new BasedataEdit();
    }

    @Override
    protected BasedataProp createDynamicProperty() {
        return new BasedataProp();
    }

    /** Gives the property the field's settings: the referenced entity, display and edit properties. */
    @Override
    protected void setDynamicProperty(BasedataProp prop) {
        super.setDynamicProperty(prop);
        prop.setBaseEntityId(getBaseEntityNumber());
        prop.setDisplayProp(getDisplayProp());
        prop.setEditSearchProp(getEditSearchProp());
        prop.setMustInput(isMustInput());
    }

    /** Finishes the property once its settings are in: it gets the registered type of its entity. */
    protected void setBasedataProp(BasedataProp prop) {
        if (prop.getBaseEntityId() != null && Host.entityType(prop.getBaseEntityId()) != null) {
            prop.setComplexType(Host.entityType(prop.getBaseEntityId()));
        }
    }
}
