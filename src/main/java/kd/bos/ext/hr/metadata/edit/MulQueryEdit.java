/*
 * Multi-select variant of QueryEdit whose field is a MulQueryProp collection; each row holds its
 * referenced object under a QueryProp named fbasedataid. Binding turns every row into an Object[]
 * through that inner prop, preferring master data when the entity's master id type is 2.
 * Fuzzy-search column settings for such entities are built once and cached per entity name in the
 * page cache. The F7 opens a multi-select query list form, either precise or ordinary,
 * pre-selected with the current rows' ids. The extra filter list combines configured filters,
 * data-permission filters and a permission rule for this field; outside F7 clicks it also adds
 * filters from basedata controller plugins.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.MobileFormPosition;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.MulQueryEdit")
public class MulQueryEdit extends QueryEdit {

    private static final Log LOGGER = LogFactory.getLog(MulQueryEdit.class);

    /**
     * Inner per-row prop, resolved lazily by getBasedataProp and reused for the life of this
     * editor.
     */
    private QueryProp bdProp;

    private SelectedDisplayField selectedDisplayField;

    /**
     * Returns a fresh ArrayList copy of the prop's core filters evaluated against the model, so
     * callers may append to it freely.
     */
    public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, MulQueryProp queryProp) {
        // 添加配置的过滤条件
        return new ArrayList<>(queryProp.buildCoreFilterByString(model));
    }

    @ComplexPropertyAttribute
    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }

    /*
     * 提供查询界面对应的原始类型
     * */
    @Override
    protected BasedataEntityType getMainEntityType() {
        // Assumes the bound property is a MulQueryProp and that its base entity is a
        // BasedataEntityType; otherwise the casts throw ClassCastException.
        MulQueryProp prop = (MulQueryProp) getProperty();
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
    }

    protected QueryProp getBasedataProp() {
        // Looked up once from the collection's item type. If no "fbasedataid" property exists it
        // stays null, and the lookup is retried on the next call.
        if (bdProp == null) {
            MulQueryProp prop = (MulQueryProp) getProperty();
            IDataEntityType dType = prop.getDynamicCollectionItemPropertyType();
            bdProp = (QueryProp) dType.getProperties().get("fbasedataid");
        }
        return bdProp;
    }

    @Override
    protected String getBaseEntityId() {
        return ((MulQueryProp) getProperty()).getBaseEntityId();
    }


    public Object getBindingValue(BindingContext bctx) {
        // Null or an empty collection binds as null. Otherwise the result is one Object[] per row,
        // and rows whose inner object is null are skipped. If the inner prop cannot be resolved,
        // the result is an empty list rather than null.
        Object val = super.getFieldValue(bctx);
        if ((val == null) || (((DynamicObjectCollection) val).isEmpty())) {
            return null;
        }
        List<Object[]> returnValues = new ArrayList<>();
        DynamicObjectCollection mulObjs = (DynamicObjectCollection) val;
        QueryProp basedataProp = getBasedataProp();
        if (basedataProp != null) {
            for (DynamicObject obj : mulObjs) {
                DynamicObject basedataObj = (DynamicObject) basedataProp.getValueFast(obj);
                if (basedataObj != null) {
                    returnValues.add((Object[]) getBindingBasedataValue(basedataObj));
                }
            }
        }
        return returnValues;

    }

    /*
     * 取单个基础资料的绑定值，基表资料优先从主资料取值
     * */
    @Override
    protected Object getBindingBasedataValue(Object val) {
        DynamicObject bdObj = (DynamicObject) val;
        BasedataEntityType bdType = null;
        // Uses the object's own type when it is basedata; otherwise falls back to the complex type
        // of the bound property.
        if (bdObj.getDataEntityType() instanceof BasedataEntityType) {
            bdType = (BasedataEntityType) bdObj.getDataEntityType();
        } else {
            bdType = (BasedataEntityType) ((MulBasedataProp) getProperty()).getComplexType();
        }
        Object bindValue = null;
        // Master path only when the master id property name is non-blank, exists among the type's
        // properties, and the master id type is 2. The binding value then comes from the
        // referenced master object.
        if (!StringUtils.isBlank(bdType.getMasteridPropName()) && bdType.getProperties().containsKey(bdType.getMasteridPropName()) && bdType.getMasteridType() == 2) {
            MasterBasedataProp masterProp = null;
            DynamicObject masterObj = null;
            masterProp = (MasterBasedataProp) bdType.findProperty(bdType.getMasteridPropName());
            masterObj = (DynamicObject) bdObj.get(bdType.getMasteridPropName());
            if (masterProp != null && masterObj != null) {
                bindValue = masterProp.getBindingBasedataValue(masterObj, getDisplayProp());
            }
        } else {
            bindValue = getBasedataProp().getBindingBasedataValue(bdObj, getDisplayProp());
        }
        // Also covers the master path returning nothing, e.g. a row whose master object is null,
        // so a bound row still gets a value from the inner prop.
        if (bindValue == null) {//主资料取不到值时，使用基础资料属性取值
            bindValue = getBasedataProp().getBindingBasedataValue(bdObj, getDisplayProp());
        }
        // Listeners run only when the value is an Object[]. A non-blank display prop they set
        // replaces slot 1, and a non-blank edit-search prop replaces slot 2. The array is changed
        // in place.
        if (bindValue instanceof Object[] && basedataEditListeners != null) {
            AfterBindingDataEvent evt = new AfterBindingDataEvent(this, val);
            for (BasedataEditListener l : basedataEditListeners) {//监听可以调整显示列与编辑搜索列信息
                l.afterBindingData(evt);
            }
            Object[] bindValueArr = (Object[]) bindValue;
            if (StringUtils.isNotBlank((Object) evt.getDisplayProp())) {
                bindValueArr[1] = evt.getDisplayProp();
            }
            if (StringUtils.isNotBlank(evt.getEditSearchProp())) {
                bindValueArr[2] = evt.getEditSearchProp();
            }
        }
        return bindValue;
    }

    @Override
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        // Only master id type 2 entities use this cached path. The key is "searchSetting" plus the
        // entity name, so a later call in the same page deserializes the JSON and skips reading
        // the bill parameter.
        if (!StringUtils.isBlank(refBDType.getMasteridPropName()) && refBDType.getMasteridType() == 2) {//基表
            FuzzySearch setting = null;
            //到缓存中查询对应的设置
            IPageCache pageCache = getView().getService(IPageCache.class);
            String cachedKey = "searchSetting" + refBDType.getName();
            String search = pageCache.get(cachedKey);
            if (search == null) {
                BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
                // With a configured fuzzy search and a MasterBasedataProp master id, columns start
                // from the default number/name pair. Configured name/number columns are skipped
                // because they are already present. The configured id becomes the primary-key
                // column with width 0, and every other column gets width 156. Without a
                // MasterBasedataProp, only the defaults are used.
                if (billParam.getFuzzySearch() != null) {//有相关设置
                    IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                    setting = buildDefLookUpSetting(refBDType);
                    if (masteridProp instanceof MasterBasedataProp) {//主资料属性，则处理显示列信息
                        for (ShowColumn column : billParam.getFuzzySearch().getComboListFields()) {
                            if ("name".equals(column.getId()) || "number".equals(column.getId())) {
                                continue;
                            }
                            if ("id".equals(column.getId())) {
                                ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0.0F, -1, 0, column.isVisible());
                                continue;
                            }
                            ParameterHelper.addItem(setting, column.getId(), column.getCaption(), 156.0F, column.isVisible());
                        }
                    }
                } else {//无相关配置，则使用默认显示列
                    setting = buildDefLookUpSetting(refBDType);
                }
                // Appended in both branches before caching, so the cached JSON already carries the
                // hidden ID column.
                ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0.0F, -1, 0, false);//补充隐藏的ID列
                pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
            } else {
                setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
            }
            return setting;
        }
        return super.loadLookUpSetting(refBDType);

    }

    @Override
    protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
        // Number column first, then name unless it is blank or equal to the number key. For
        // example, keys "number" and "name" give two 156-wide columns, while both set to "number"
        // give one.
        FuzzySearch setting = new FuzzySearch();
        String name = getNameKey();
        String number = getNumberKey();
        if (StringUtils.isNotBlank(number)) {
            ParameterHelper.addItem(setting, number, getDisplayName(refBDType, number), 156.0F, true);
        }
        if (StringUtils.isNotBlank(name) && !name.equals(number)) {
            ParameterHelper.addItem(setting, name, getDisplayName(refBDType, name), 156.0F, true);
        }
        return setting;
    }

    private String getDisplayName(BasedataEntityType refBDType, String key) {
        String displayName = null;
        // A dotted key such as "org.name" resolves "org" as a BasedataProp on the entity and reads
        // "name" from its referenced type. Only the first two segments are used, and the first
        // must be a BasedataProp or the cast fails.
        if (key.contains(".")) {
            String[] numbers = key.split("\\.");
            displayName = ((BasedataProp) refBDType.findProperty(numbers[0])).getDynamicComplexPropertyType().getProperty(numbers[1]).getDisplayName().toString();
        } else {
            displayName = refBDType.findProperty(key).getDisplayName().toString();
        }
        return displayName;
    }

    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        // For direct entry rather than an F7 click, the controller settings are pushed onto the
        // main entity type; getOtherFilters later reads them back from that type to build
        // controller filters.
        if (!isF7Click()) {//不是F7触发，即直接录入等，设置基础资料控制插件
            BasedataEntityType dt = getMainEntityType();
            dt.setBasedataControllersProp(getBasedataControllersProp());
        }
        ListShowParameter para = null;
        MulQueryProp prop = (MulQueryProp) getProperty();
        if (prop == null) {
            return para;
        }
        // On a mobile view no list parameter is created here, so the method returns null.
        if (!(this.getView() instanceof IMobileView)) {
            para = ShowFormHelper.createShowListForm(prop.getBaseEntityId(), true);
            para.setShowTitle(false);
        }
        if (para == null) {
            return para;
        }
        // Precise search forces list model "search" and the precise query form. Otherwise the
        // configured list model is used, and the "tree" model may further swap in the configured
        // tree form.
        if (isPreciseSearch()) {
            para.setCustomParam("listmodel", "search");
            para.setFormId("hrcs_precisequerylistf7");
        } else {
            para.setCustomParam("listmodel", getListModel());
            para.setFormId("hrcs_querylistf7");
        }
        if (StringUtils.isNotEmpty(getBillFormId())) {
            para.setBillFormId(getBillFormId());
        }
        if ("tree".equals(getListModel())) {
            if (StringUtils.isNotEmpty(getTreeFormId())) {
                para.setFormId(getTreeFormId());
            }
            para.setCustomParam("treeType", "cloudApp");
        }

        // Pre-selects the ids already in the field so the list opens with them checked.
        para.setSelectedRows(getPkIds());
        para.setMultiSelect(true);
        para.setShowApproved(true);
        para.setShowUsed(isShowUsed());
        super.setParamUseOrgId(para, prop);
        addFilter(para);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        // When used-state filtering is off, selection is done by switching the list's filter
        // conditions.
        if (!isShowUsed()) {
            para.setF7ClickByFilter(true);//通过切换过滤条件的方式来选择基础资料
        }
        // A before-F7 hook returning false cancels opening. Null is returned before the search
        // filter, key parameters or match parameters are applied.
        if (!triggerBeforeF7(para, sourceMethod)) {
            return null;
        }

        if (getSearchFilter() != null) {
            para.getListFilterParameter().getQFilters().add(getSearchFilter());
        }
        para.setHasRight(true);
        para.setCustomParam("nameKey", getNameKey());
        para.setCustomParam("numberKey", getNumberKey());
        LOGGER.error("nameKey:{}", getNameKey());
        LOGGER.error("numberKey:{}", getNumberKey());
        reSetMatchSearchParam(para, sourceMethod);
        return para;
    }

    @Override
    protected String getNameKey() {
        return ((MulQueryProp) getProperty()).getNameKey();
    }

    @Override
    protected String getNumberKey() {
        return ((MulQueryProp) getProperty()).getNumberKey();
    }

    /**
     * Filters are gathered in this order: configured filters, core prop filters, data-permission
     * filters, then special data-permission filters. If the form config has no entity type id, the
     * method returns at that point without the field permission rule or controller filters.
     */
    protected List<QFilter> getOtherFilters() {
        // 添加配置的过滤条件
        List<QFilter> filters = new ArrayList<>();
        if (getQFilters() != null) {
            filters.addAll(getQFilters());
        }
        String appId = getView().getFormShowParameter().getAppId();
        filters.addAll(buildBaseDataPropertyQFilters(getModel(), (MulQueryProp) getProperty()));
        //数据权限过滤
        long userId = Long.parseLong(RequestContext.get().getUserId());
        ITimeService timeService = this.getView().getService(ITimeService.class);
        IUserService userService = this.getView().getService(IUserService.class);
        String entityNumber = getMainEntityType().getName();
        filters.addAll(FilterUtil.buildDataPermFilter(userId, appId, entityNumber));
        filters.addAll(FilterUtil.buildSpecialDataPermFilter(timeService, userService, appId, entityNumber));

        FormShowParameter showParameter = getView().getFormShowParameter();
        String entityNum = showParameter.getFormConfig().getEntityTypeId();
        if (entityNum == null) {
            return filters;
        }

        //权限过滤器的构造
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        QFilter qfilter = permissionService.getDataRuleForBdProp(userId, appId, entityNum, getKey(), getView().getFormShowParameter().getPermissionItemId());
        if (qfilter != null) {
            filters.add(qfilter);
        }

        if (!isF7Click()) {//不是F7触发的过滤，即直接录入等，处理相关业务加工后的过滤条件
            // Controllers write their filters into a throwaway list parameter tagged as a fuzzy
            // source; only its collected QFilters are copied out.
            BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, new ListShowParameter(), BasedataControllerSourceEnum.FUZZY);
            BasedataEntityType dt = getMainEntityType();
            List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
            for (IBasedataController controller : controllers) {
                controller.buildBaseDataCoreFilter(event);
            }
            if (!event.getListShowParameter().getListFilterParameter().getQFilters().isEmpty()) {
                filters.addAll(event.getListShowParameter().getListFilterParameter().getQFilters());
            }
        }
        return filters;
    }

    // 创建移动端列表参数
    protected ListShowParameter createShowMobileListForm(MulQueryProp prop) {
        MobileListShowParameter para = new MobileListShowParameter();
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(getBaseEntityId());
        para.setLookUp(true);
        para.setBillFormId(getBaseEntityId());

        ShowType showType;
        // A list configured as a main new tab opens floating on mobile. Any other show type opens
        // modal, anchored to the bottom.
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        } else {
            showType = ShowType.Modal;
            para.setPosition(MobileFormPosition.Bottom);
        }
        para.getOpenStyle().setShowType(showType);
        para.setMultiSelect(true);
        para.setMustInput(prop.isMustInput());
        para.setSelectedDisplayField(getSelectedDisplayField());
        String formId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        return para;
    }

    protected Object[] getPkIds() {
        IDataModel model = view.getService(IDataModel.class);
        IDataEntityProperty property = getProperty();
        List<Object> pkIds = new ArrayList<>();
        // Reads each row's fbasedataid_id and skips nulls; an empty collection yields an empty
        // array. Assumes the model value for this field is a non-null collection.
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) model.getValue(property.getName());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Object objectValue = dynamicObject.get("fbasedataid_id");
            if (objectValue != null) {
                pkIds.add(objectValue);
            }
        }
        return pkIds.toArray(new Object[]{});
    }

    /**
     * Multi-select does not record frequently used entries, so the override does nothing.
     */
    protected void showFrequent(ListSelectedRowCollection rows) {
        // 多选不处理常用
    }
}
