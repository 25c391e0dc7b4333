// Stand-in for the host platform's class kd.bos.mvc.list.ListModel.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** A list's model over the host rows of its entity, selected by the list's filters. */
public class ListModel implements IListModel {
    private final MainEntityType entityType;
    private final List<QFilter> filters = new ArrayList<>();

    public ListModel(MainEntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    /** The list's filters; the list is live. */
    public List<QFilter> getQFilters() {
        return filters;
    }

    @Override
    public int getRealCount() {
        return QueryServiceHelper.query(entityType.getName(), "", filters.toArray(new QFilter[0])).size();
    }
}
