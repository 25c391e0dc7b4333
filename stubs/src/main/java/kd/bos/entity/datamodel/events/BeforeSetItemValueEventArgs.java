// Stand-in for the host platform's class kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Raised before a base data field is set from typed text; listeners may add filters or a search key. */
public class BeforeSetItemValueEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObject dataEntity;
    private final transient Object value;
    private final transient List<kd.bos.orm.query.QFilter> qFilters = new ArrayList<>();
    private String searchKey;
    private String[] searchArgs;

    public BeforeSetItemValueEventArgs(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
        super(property);
        this.dataEntity = dataEntity;
        this.value = value;
    }

    public IDataEntityProperty getProperty() {
        return (IDataEntityProperty) getSource();
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue() {
        return value;
    }

    /** Extra filters of the lookup; the list is live. */
    public List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String[] getSearchArgs() {
        return searchArgs;
    }

    public void setSearchArgs(String[] searchArgs) {
        this.searchArgs = searchArgs;
    }
}
