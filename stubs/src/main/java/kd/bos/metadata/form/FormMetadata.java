// Stand-in for the host platform's class kd.bos.metadata.form.FormMetadata.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

/** Form metadata: its control items and the entity metadata it is bound to. */
public class FormMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final List<ControlAp<?>> items = new ArrayList<>();
    private EntityMetadata entityMetadata;
    private String inheritPath;

    /** The control items, in order; the list is live. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** Adds a control item and joins it to this form, as the designer does. */
    public void addItem(ControlAp<?> item) {
        items.add(item);
        item.setFormMetadata(this);
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    /** The ids of the forms this form inherits from, comma separated. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }
}
