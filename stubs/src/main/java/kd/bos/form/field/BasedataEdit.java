// Stand-in for the host platform's class kd.bos.form.field.BasedataEdit.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.data.ParameterHelper;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The editor of a base data field. The F7 button (click) opens the entity's lookup list; when the
 * list closes with picked rows, closedCallBack sets the field by primary key (setItemValueByID).
 */
public class BasedataEdit extends FieldEdit implements ICloseCallBack {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    protected List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    protected List<BasedataFuzzySearchListener> fuzzySearchListeners = new ArrayList<>();
    protected List<BasedataEditListener> basedataEditListeners = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String displayProp;
    private String editSearchProp;
    private String layoutId;
    private boolean showUsed;
    private boolean showFrequent;
    private int displayStyle;
    private boolean f7Click;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** What the host does before it opens the lookup list: it lets each listener change the list. */
    public void fireBeforeF7Select(BeforeF7SelectEvent evt) {
        for (BeforeF7SelectListener listener : new ArrayList<>(beforeF7SelectListeners)) {
            listener.beforeF7Select(evt);
        }
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void addBasedataFuzzySearchListener(BasedataFuzzySearchListener listener) {
        fuzzySearchListeners.add(listener);
    }

    public void addBasedataEditListener(BasedataEditListener listener) {
        basedataEditListeners.add(listener);
    }

    /** The filters the field's lists and lookups are limited by; the list is live. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setQFilter(QFilter qFilter) {
        qFilters.clear();
        qFilters.add(qFilter);
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    /** 0: the type-ahead pages by the entity's page size. */
    protected int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    protected String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /** Whether the list being built was asked for by the F7 button. */
    protected boolean isF7Click() {
        return f7Click;
    }

    /** The number of the referenced entity. */
    protected String getBaseEntityId() {
        IDataEntityProperty property = getProperty();
        if (property instanceof BasedataProp) {
            return ((BasedataProp) property).getBaseEntityId();
        }
        if (property instanceof MulBasedataProp) {
            return ((MulBasedataProp) property).getBaseEntityId();
        }
        return null;
    }

    /** The entity type of the referenced entity. */
    protected BasedataEntityType getMainEntityType() {
        String entityId = getBaseEntityId();
        return entityId == null ? null : (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
    }

    /** What the host does when the user clicks the field's F7 button: it opens the lookup list. */
    @Override
    public void click() {
        super.click();
        f7Click = true;
        try {
            ListShowParameter parameter = createAndSetListShowParameter("click");
            if (parameter != null) {
                getView().showForm(parameter);
            }
        } finally {
            f7Click = false;
        }
    }

    /**
     * The lookup list's parameter: the entity's list, the field's filters, a close callback to this
     * control, then the before-F7 listeners (null when one cancels), then the search filter.
     */
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        IDataEntityProperty property = getProperty();
        String entityId = getBaseEntityId();
        if (property == null || entityId == null) {
            return null;
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm(entityId, property instanceof MulBasedataProp);
        parameter.setShowUsed(isShowUsed());
        setParamUseOrgId(parameter, property);
        addFilter(parameter);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());
        parameter.setCloseCallBack(closeCallBack);
        if (!triggerBeforeF7(parameter, sourceMethod)) {
            return null;
        }
        if (getSearchFilter() != null) {
            parameter.getListFilterParameter().getQFilters().add(getSearchFilter());
        }
        return parameter;
    }

    /** Limits the list to the field's org (the stand-in keeps no org scope). */
    protected void setParamUseOrgId(ListShowParameter parameter, IDataEntityProperty property) {
    }

    /** Adds the field's filters and its property's configured filters to the list. */
    protected void addFilter(ListShowParameter parameter) {
        parameter.getListFilterParameter().getQFilters().addAll(qFilters);
        IDataEntityProperty property = getProperty();
        if (property instanceof BasedataProp) {
            parameter.getListFilterParameter().getQFilters().addAll(((BasedataProp) property).buildCoreFilterByString(getModel()));
        } else if (property instanceof MulBasedataProp) {
            parameter.getListFilterParameter().getQFilters().addAll(((MulBasedataProp) property).buildCoreFilterByString(getModel()));
        }
    }

    /** Lets the before-F7 listeners see and change the list; false when one cancels. */
    protected boolean triggerBeforeF7(ListShowParameter parameter, String sourceMethod) {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, getProperty(), parameter);
        fireBeforeF7Select(evt);
        return !evt.isCancel();
    }

    /** The filter of the text typed in the field; none in the base editor. */
    public QFilter getSearchFilter() {
        return null;
    }

    /** The type-ahead setting: the entity's own, else number and name, plus the hidden primary key. */
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
        FuzzySearch setting = billParam.getFuzzySearch();
        if (setting == null) {
            setting = new FuzzySearch();
            ParameterHelper.addItem(setting, refBDType.getNumberProperty(), null, 156.0F, true);
            ParameterHelper.addItem(setting, refBDType.getNameProperty(), null, 156.0F, true);
            ParameterHelper.addItem(setting, refBDType.getPrimaryKey() == null ? "id" : refBDType.getPrimaryKey().getName(),
                    "ID", 0.0F, -1, 0, false);
        }
        setComboFieldCaption(refBDType, setting);
        return setting;
    }

    /** Gives each column without a caption its property's display name. */
    protected void setComboFieldCaption(BasedataEntityType refBDType, FuzzySearch setting) {
        for (ShowColumn column : setting.getComboListFields()) {
            if (column.getCaption() == null && column.getId() != null) {
                IDataEntityProperty property = refBDType.findProperty(column.getId());
                if (property != null && property.getDisplayName() != null) {
                    column.setCaption(property.getDisplayName().toString());
                }
            }
        }
    }

    /** The primary key of the record the field holds in the row. */
    protected Object getPkId(int rowIndex) {
        Object value = getModel().getValue(getFieldKey(), Math.max(rowIndex, 0));
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /**
     * Sets the field to the record with this primary key (for a multi-select field: the records
     * with these keys) that passes the filters; null when none does.
     */
    protected void setItemValueByID(Object pk, int rowIndex, List<QFilter> baseQFilters) {
        List<QFilter> filters = new ArrayList<>(baseQFilters);
        filters.add(new QFilter(pkName(), pk instanceof Object[] ? "in" : "=", pk));
        DynamicObject[] rows = BusinessDataServiceHelper.load(getBaseEntityId(), null, filters.toArray(new QFilter[0]));
        Object value = getProperty() instanceof MulBasedataProp ? rows : rows.length == 0 ? null : rows[0];
        getModel().setValue(getFieldKey(), value, Math.max(rowIndex, 0));
    }

    protected String pkName() {
        BasedataEntityType type = getMainEntityType();
        return type == null || type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
    }

    /** The row the field is edited in: the entry's focused row, 0 for a header field. */
    protected int getEditRowIndex() {
        String entryKey = getEntryKey();
        return entryKey == null ? 0 : getModel().getEntryCurrentRowIndex(entryKey);
    }

    /**
     * What the host calls when the lookup list closes: the picked row (every picked row, for a
     * multi-select field) sets the field.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
        Object pk = getProperty() instanceof MulBasedataProp ? rows.getPrimaryKeyValues() : rows.get(0).getPrimaryKeyValue();
        setItemValueByID(pk, getEditRowIndex(), new ArrayList<>(qFilters));
        fireAfterF7Select(rows);
    }

    protected void fireAfterF7Select(ListSelectedRowCollection rows) {
        AfterF7SelectEvent evt = new AfterF7SelectEvent(this, rows);
        for (AfterF7SelectListener listener : new ArrayList<>(afterF7SelectListeners)) {
            listener.afterF7Select(evt);
        }
    }

    /** What the field shows for a referenced record: {primary key, display text, edit text}. */
    protected Object getBindingBasedataValue(Object val) {
        IDataEntityProperty property = getProperty();
        BasedataProp basedataProp = property instanceof BasedataProp ? (BasedataProp) property
                : property instanceof MulBasedataProp ? (BasedataProp) ((MulBasedataProp) property).getRefBaseProp() : null;
        return basedataProp == null ? null : basedataProp.getBindingBasedataValue((DynamicObject) val, getDisplayProp());
    }
}
