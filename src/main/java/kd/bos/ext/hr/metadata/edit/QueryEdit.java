/*
 * Configures and drives an F7 lookup field whose referenced entity is a query entity, building on
 * the basedata field editor. The serialized settings (list mode, precise search, tree and bill
 * form ids, detail form, extra controller plugins) decide which list form
 * createAndSetListShowParameter opens and which custom params it carries. Typed text flows through
 * getLookUpList, getLookUpData and queryLookUpdata, which build a search filter, fold it into
 * matchSearchFilter, obtain the list parameter and query the entity through QueryEntityHelper
 * before sending rows to the client control. setItemValueByHRNumber turns a typed number or name
 * into a single or multi basedata value, and viewDetail opens or reactivates a detail page for the
 * selected record.
 */
package kd.bos.ext.hr.metadata.edit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.ext.hr.service.query.QueryEntityHelper;
import kd.bos.ext.hr.util.FLikeTransUtil;
import kd.bos.ext.hr.util.FastQueryUtil;
import kd.bos.filter.ICustomController;
import kd.bos.form.BindingContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

/**
 * 查询F7控件元数据对象
 *
 */
@SuppressWarnings({"rawtypes", "unused", "unchecked"})
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.QueryEdit")
public class QueryEdit extends BasedataEdit implements ICloseCallBack {
	private static final Log LOGGER = LogFactory.getLog(QueryEdit.class);
	private static final String BOS_EXT_HR = "bos-ext-hr";

	// viewDetail runs these handlers in insertion order, and any one may cancel the event to stop
	// the detail page from opening; no code in this class adds to the list.
	private List<Consumer<BeforeF7ViewDetailEvent>> beforeF7ViewDetailListeners = new ArrayList<>();

	/**
	 * 打开F7列表的列表模式（list 列表、tree 树形选择）
	 */
	private String listModel = "list";
	/**
	 * 选择精确查询基础资料
	 */
	private boolean preciseSearch;

	/**
	 * 使用树形结构时、可指定弹出树形结构列表的表单id
	 */
	private String treeFormId;

	/**
	 * F7列表使用的单据表单标识
	 */
	private String billFormId;
	// Form id for the detail page in viewDetail; when blank, the query entity's entity name is
	// used, and when its form model type is "form", a plain form parameter is used instead of a
	// bill one.
	private String viewDetailList;

	// Accumulated search filter that getSearchFilter returns in place of the inherited one; once
	// set it stays for the life of the control, and later filters are passed to its and method.
	private QFilter matchSearchFilter = null;

	// Serialized as listModel; "tree" makes createAndSetListShowParameter use treeFormId when set
	// and add the treeType param, while in non-precise mode the value is passed on as the
	// listmodel param.
	@SimplePropertyAttribute(name = "listModel")
	public String getListModel() {
		return this.listModel;
	}

	public void setListModel(String listModel) {
		this.listModel = listModel;
	}

	// When true the list opens in search mode on a precise-query form, and reSetMatchSearchParam
	// folds the list's filters into matchSearchFilter for lookup queries.
	@SimplePropertyAttribute(name = "preciseSearch")
	public boolean isPreciseSearch() {
		return preciseSearch;
	}

	public void setPreciseSearch(boolean preciseSearch) {
		this.preciseSearch = preciseSearch;
	}

	@SimplePropertyAttribute(
			name = "treeFormId"
	)
	public String getTreeFormId() {
		return this.treeFormId;
	}

	public void setTreeFormId(String treeFormId) {
		this.treeFormId = treeFormId;
	}

	// Passed to the list parameter as its bill form id when non-empty; two specific values also
	// replace the list form id chosen in createAndSetListShowParameter.
	@SimplePropertyAttribute(
			name = "billFormId"
	)
	public String getBillFormId() {
		return this.billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	@SimplePropertyAttribute(name = "viewDetailList")
	public String getViewDetailList() {
		return viewDetailList;
	}

	public void setViewDetailList(String viewDetailList) {
		this.viewDetailList = viewDetailList;
	}

	/**
	 * 绑定到F7上的额外附加插件
 	 */
	private List<Plugin> basedataControllers = new ArrayList();

	// Serialized collection of extra plugins; getBasedataControllersProp turns its enabled entries
	// into entity plugins.
	@CollectionPropertyAttribute(
			name = "BasedataControllers",
			collectionItemPropertyType = Plugin.class
	)
	public List<Plugin> getBasedataControllers() {
		return basedataControllers;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}

	// Copies class name, type, script number and row key of each enabled plugin only, then sorts
	// by row key ascending; for example enabled plugins with row keys 3 and 1 plus a disabled one
	// with 2 come back as 1 then 3. Every enabled plugin must carry a row key, since compareTo is
	// called on it.
	public List<kd.bos.entity.plugin.Plugin> getBasedataControllersProp() {
		List<kd.bos.entity.plugin.Plugin> plugins = Lists.newArrayListWithExpectedSize(basedataControllers.size());
		for (Plugin plugin : basedataControllers) {
			if (plugin.isEnabled()) {
				kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
				pl.setClassName(plugin.getClassName());
				pl.setType(plugin.getType());
				pl.setScriptNumber(plugin.getScriptNumber());
				pl.setRowKey(plugin.getRowKey());
				plugins.add(pl);
			}
		}
		Collections.sort(plugins, (o1, o2) -> {
			Integer rowKey1 = o1.getRowKey();
			Integer rowKey2 = o2.getRowKey();
			return rowKey1.compareTo(rowKey2);
		});
		return plugins;
	}

	// Exposes the inherited list-parameter builder so the override below and subclasses can reach
	// it without re-entering the override.
	protected ListShowParameter getSuperAndSetListShowParameter(String sourceMethod){
		return super.createAndSetListShowParameter(sourceMethod);
	}

	// Builds the list parameter for the popup or for a lookup query: the inherited parameter gets
	// a form id chosen by preciseSearch and billFormId, the bill form id, tree settings and the
	// name and number keys. Returns null whenever the inherited builder does, so callers must
	// check before use.
	@Override
	protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
		// 打开过滤条件列表前 设置属性基础资料控件和基础资料控件的关联的插件
		if (!isF7Click()) {
			// Only when the list is not opened by an F7 click are the enabled extra plugins pushed
			// onto the main entity type, before the inherited builder runs.
			BasedataEntityType dt = getMainEntityType();
			dt.setBasedataControllersProp(getBasedataControllersProp());
		}
		ListShowParameter para = getSuperAndSetListShowParameter(sourceMethod);
		if (para == null) {
			return null;
		}
		// Precise and normal mode pick different default list forms, each overridden for specific
		// billFormId values; the tree check further down can replace either choice.
		if (preciseSearch) {
			para.setCustomParam("listmodel", "search");
			para.setFormId("hrcs_precisequerylistf7");
			if ("hrpi_depempf7querylist".equals(billFormId)) {
				para.setFormId("hrpi_personpreciselistf7");
			}
		} else {
			para.setCustomParam("listmodel", this.listModel);
			para.setFormId("hrcs_querylistf7");
			if ("hrpi_depempf7querylist".equals(billFormId)) {
				para.setFormId("hrpi_personquerylistf7");
			}
			if ("soebs_cadrefilef7list".equals(billFormId)) {
				para.setFormId("soebs_mngorgtreelistf7");
			}
		}
		if (StringUtils.isNotEmpty(billFormId)) {
			para.setBillFormId(billFormId);
		}
		// Runs after the form id choice, so a non-empty treeFormId replaces whichever list form
		// was picked above, including in precise mode.
		if ("tree".equals(listModel)) {
			if (StringUtils.isNotEmpty(treeFormId)) {
				para.setFormId(treeFormId);
			}
			para.setCustomParam("treeType", "cloudApp");
		}
		para.setCustomParam("nameKey", getNameKey());
		para.setCustomParam("numberKey", getNumberKey());
		// Only for lookup queries: an empty order falls back to the bound property's number key,
		// so with number key "number" the order becomes "number", while a non-empty order is kept
		// as it is.
		if ("getLookUpList".equals(sourceMethod)) {
			String orderBy = para.getListFilterParameter().getOrderBy();
			if (StringUtils.isEmpty(orderBy)) {
				QueryProp queryProp = (QueryProp)getProperty();
				String numberKey = queryProp.getNumberKey();
				if (StringUtils.isNotEmpty(orderBy) && StringUtils.isNotEmpty(numberKey)) {
					orderBy = orderBy + "," + String.format(Locale.ROOT, "%s", numberKey);
				} else if (StringUtils.isNotEmpty(numberKey)) {
					orderBy = String.format(Locale.ROOT, "%s", numberKey);
				}
			}
			para.getListFilterParameter().setOrderBy(orderBy);
			// Runs after the order is set; in precise mode it merges the list's filters into
			// matchSearchFilter, so every lookup build in precise mode adds to the stored filter.
			reSetMatchSearchParam(para, sourceMethod);
		}
		return para;
	}

	// Acts only for lookup queries in precise mode: the list's QFilters go through
	// FLikeTransUtil.ftlikeTransEq and are then merged into the stored match filter.
	public void reSetMatchSearchParam(ListShowParameter para, String sourceMethod) {
		if ("getLookUpList".equals(sourceMethod) && this.preciseSearch) {
			List<QFilter> filters = para.getListFilterParameter().getQFilters();
			FLikeTransUtil.ftlikeTransEq(filters);
			setMatchSearchFilter(filters);
		}
	}

	/**
	 * 配置精确查找字段
	 */
	public void setMatchSearchFilter(List<QFilter> filters) {
		// The first filter becomes the stored filter and each later one is passed to its and
		// method, so the stored filter accumulates across calls; an empty list leaves it
		// unchanged.
		for (QFilter qFilter : filters) {
			if (matchSearchFilter == null) {
				matchSearchFilter = qFilter;
			} else {
				matchSearchFilter.and(qFilter);
			}
		}
		return;
	}

	// Once a lookup or precise search has set the match filter, it replaces the inherited search
	// filter on every later call.
	@Override
	public QFilter getSearchFilter() {
		if (matchSearchFilter != null) {
			return matchSearchFilter;
		} else {
			return super.getSearchFilter();
		}
	}

	// For a field inside an entry grid, cell updates are suspended while the inherited callback
	// writes the selection, then the grid is rebound from the whole data entity in one pass;
	// without a grid control of that name the inherited callback runs alone.
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		EntryGrid entryGrid = getView().getControl(getProperty().getParent().getName());
		if (entryGrid == null) {
			super.closedCallBack(event);
			return;
		}
		entryGrid.setStopUpdateCell(true);
		super.closedCallBack(event);
		entryGrid.setStopUpdateCell(false);
		entryGrid.bindData(new BindingContext(getModel().getDataEntity()));
	}

	@Override
	protected Object getPkId(int rowIndex) {
		return super.getPkId(rowIndex);
	}

	// rowKey is read from param and cast to int, so it must be present and hold an Integer. A
	// missing primary key shows a tip and stops, and listeners may cancel. If a page with id
	// pageId+primary key already exists, its tab in the main page is activated; otherwise a new
	// view page is opened with that same id, so a repeated request for one record reuses the open
	// tab.
	public void viewDetail(Map<String, Object> param) {
		int rowKey = (int) param.get("rowKey");
		Object pkObject = getPkId(rowKey);
		if (pkObject == null) {
			getView().showTipNotification(
					ResManager.loadKDString("请先输入基础资料。", "QueryEdit_2", BOS_EXT_HR, new Object[0]));
			return;
		}
		BeforeF7ViewDetailEvent beforeF7ViewDetailEvent = new BeforeF7ViewDetailEvent(this, rowKey, pkObject);
		for (Consumer<BeforeF7ViewDetailEvent> consumer : beforeF7ViewDetailListeners) {
			consumer.accept(beforeF7ViewDetailEvent);
		}
		if (beforeF7ViewDetailEvent.isCancel()) {
			return;
		}
		String baseEntityId = getBaseEntityId();
		Object source = beforeF7ViewDetailEvent.getSource();

		if (source instanceof ItemClassEdit && rowKey != -1) {
			LOGGER.error("((ItemClassEdit) source).getBaseEntityId(rowKey)没有访问权限，需要框架修改修饰符权限！！！");
		}
		String objId = String.valueOf(pkObject);
		String pageId = getView().getPageId();
		// The detail page id is the current page id followed by the record's primary key, which is
		// how an open detail page is found again.
		IFormView view = getView().getView(pageId + objId);
		if (Objects.nonNull(view)) {
			// The main page is taken from the mainPageId custom param, falling back to the parent
			// page id when that is blank.
			String mainPageId = getView().getFormShowParameter().getCustomParam("mainPageId");
			if (StringUtils.isBlank(mainPageId)) {
				mainPageId = getView().getFormShowParameter().getParentPageId();
			}
			IFormView viewNoPlugin = getView().getViewNoPlugin(mainPageId);
			Tab tab = viewNoPlugin.getControl("_submaintab_");
			if (tab != null) {
				tab.activeTab(pageId + objId);
				// Sends the tab activation, made on the main page's view, to the client.
				getView().sendFormAction(viewNoPlugin);
			}
		} else {
			FormConfig formConfig = FormMetadataCache.getFormConfig(baseEntityId);
			LocaleString caption = formConfig.getCaption();
			IDataModel model = this.view.getService(IDataModel.class);
			QueryProp property = (QueryProp) getProperty();
			// The record is read back from the model so the caption can append its name-key value;
			// a form caption "Employee" and name "Alpha" give "Employee-Alpha".
			DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowKey);
			FormShowParameter showParameter;
			// A configured detail form whose model type is "form" opens as a plain form that gets
			// the id only through the id custom param; otherwise a bill parameter opens on the
			// primary key in view status.
			if (StringUtils.isNotBlank(this.viewDetailList)
					&& "form".equals(FormMetadataCache.getFormConfig(this.viewDetailList).getModelType())) {
				showParameter = new FormShowParameter();
			} else {
				showParameter = new BillShowParameter();
				((BillShowParameter) showParameter).setPkId(objId);
				((BillShowParameter) showParameter).setBillStatus(BillOperationStatus.VIEW);
			}
			showParameter.setFormId(
					StringUtils.isNotBlank(this.viewDetailList) ? this.viewDetailList : ((QueryEntityType) EntityMetadataCache.getDataEntityType(baseEntityId)).getEntityName()
			);
			showParameter.setCustomParam("id", objId);
			showParameter.setParentFormId(this.view.getFormShowParameter().getParentFormId());
			showParameter.setStatus(OperationStatus.VIEW);
			showParameter.getOpenStyle().setShowType(formConfig.getViewShowType());
			// Non-modal views open in the tabap target; modal ones get no target key.
			if (formConfig.getViewShowType() != ShowType.Modal) {
				showParameter.getOpenStyle().setTargetKey("tabap");
			}
			showParameter.setPageId(pageId + objId);
			showParameter.setCaption(caption.toString() + "-" + baseObject.get(property.getNameKey()));
			getView().showForm(showParameter);
		}
	}

	/**
	 * 是否设置了自定义布局
	 */
	private boolean hasLayout() {
		return StringUtils.isNotEmpty(getLayoutId());
	}

	/**
	 * 构建默认的模糊查询设置（编码列、名称列）
	 */
	protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
		// Default fuzzy setting used when the entity's bill parameter has none: a number column
		// and, when different, a name column, each 156 wide with captions taken from the entity
		// type. Blank keys are skipped and a name key equal to the number key is added once, so
		// the setting holds zero, one or two columns.
		FuzzySearch setting = new FuzzySearch();
		String nameKey = this.getNameKey();
		String numberKey = this.getNumberKey();
		if (StringUtils.isNotBlank(numberKey)) {
			ParameterHelper.addItem(setting, numberKey, this.getDisplayName(refBDType, numberKey), 156.0F, true);
		}
		if (StringUtils.isNotBlank(nameKey) && !nameKey.equals(numberKey)) {
			ParameterHelper.addItem(setting, nameKey, this.getDisplayName(refBDType, nameKey), 156.0F, true);
		}
		return setting;
	}

	// Loads the fuzzy setting once per page and entity: the first call takes the bill parameter's
	// setting or the default, appends the primary key column captioned ID and caches the JSON
	// under "searchSetting" plus the entity name; later calls deserialize a new copy. Combo
	// captions and the default sort flag are applied after caching, so they run on every call.
	@Override
	protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		String cachedKey = "searchSetting" + refBDType.getName();
		String search = pageCache.get(cachedKey);
		FuzzySearch setting;
		if (search == null) {
			BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
			if (billParam.getFuzzySearch() != null) {
				setting = billParam.getFuzzySearch();
			} else {
				setting = this.buildDefLookUpSetting(refBDType);
			}
			// Appended before the setting is cached, so later cache hits already contain the ID
			// column and do not add it again.
			ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0.0F, -1, 0, false);
			pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
		} else {
			setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
		}
		this.setComboFieldCaption(refBDType, setting);
		setting.setDefaultSort(false);
		return setting;
	}

	protected String getNameKey() {
		return ((QueryProp) getProperty()).getNameKey();
	}

	protected String getNumberKey() {
		return ((QueryProp) getProperty()).getNumberKey();
	}

	// Resolves a key's caption on the referenced entity; a dotted key such as "org.name" is looked
	// up as the name property of the basedata type referenced by org. Only the first two segments
	// are used, and the first must be a basedata property or the cast fails.
	private String getDisplayName(BasedataEntityType refBDType, String key) {
		String displayName;
		if (key.contains(".")) {
			String[] numbers = key.split("\\.");
			displayName = ((BasedataProp) refBDType.findProperty(numbers[0])).getDynamicComplexPropertyType()
					.getProperty(numbers[1]).getDisplayName().toString();
		} else {
			displayName = refBDType.findProperty(key).getDisplayName().toString();
		}
		return displayName;
	}

	/**
	 * 按编码或名称设置字段值
	 */
	public void setItemValueByHRNumber(String value, int rowKey, List<QFilter> baseQFilters) {
		// A locked field is rejected with a business exception naming its caption before anything
		// is resolved. baseQFilters is extended in place, so callers must pass a mutable list.
		if (!checkEditFieldStatus()) {
			throw new KDBizException(BosErrorCode.variableNotValid,
					String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "BasedataEdit_6", "bos-form-metadata"), getDisplayName()));
		}
		setItemValue(value, rowKey, baseQFilters);
	}

	// Resolves typed text into a value on the current entry row for entry fields or on the header
	// entity otherwise; blank text clears the value. Before-set listeners may add filters, a
	// search key and search arguments, which join the number and name filters from
	// addSearchQFilter.
	private void setItemValue(String value, int rowKey, List<QFilter> qFilters) {
		IDataEntityProperty property = getProperty();
		if (property == null) {
			return;
		}
		IDataModel model = getDataModel();
		DynamicObject dataEntity;
		if (isEntryProperty(property)) {
			dataEntity = model.getEntryRowEntity(property.getParent().getName(), rowKey);
		} else {
			dataEntity = model.getDataEntity();
		}

		if (StringUtils.isBlank(value)) {
			model.setValue(property, dataEntity, null);
			return;
		}
		// 触发值设置之前事件
		BeforeSetItemValueEventArgs e = new BeforeSetItemValueEventArgs(property, dataEntity, value);
		ModelEventProxy modelEventProxy = model.getService(ModelEventProxy.class);
		modelEventProxy.fireBeforeSetItemValueByNumber(e);

		qFilters.addAll(e.getQFilters());
		if (property instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) property;
			BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType(dataEntity);
			if (basedataEntityType != null) {
				addSearchQFilter(qFilters, basedataEntityType, e, value, 2);
			}
			if (qFilters.isEmpty()) {
				return;
			}
			DynamicObjectCollection queryCollection = getQueryDynamicObjects(qFilters);
			// Exactly one hit sets the id; zero hits or several, such as two records sharing a
			// typed name, clear the field.
			if (queryCollection != null && queryCollection.size() == 1) {
				model.setValue(basedataProp, dataEntity, queryCollection.get(0).get("id"));
			} else {
				model.setValue(basedataProp, dataEntity, null);
			}
		} else if (property instanceof MulBasedataProp) {
			BasedataProp basedataProp = (BasedataProp) ((MulBasedataProp) property).getRefBaseProp();
			BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
			if (basedataEntityType == null) {
				return;
			}
			// Splits on comma, semicolon or full-width semicolon, so "A01;A02,A03" gives three
			// values searched with in filters.
			String[] numberArr = value.split(",|;|；");
			addSearchQFilter(qFilters, basedataEntityType, e, numberArr, 2);
			if (qFilters.isEmpty()) {
				return;
			}
			DynamicObjectCollection queryCollection = getQueryDynamicObjects(qFilters);
			// Duplicate ids from the query are dropped before the full basedata objects are
			// loaded.
			Object[] ids = queryCollection.stream().map(dy -> dy.get("id")).distinct().toArray();
			DynamicObject[] baseDataDys = BusinessDataServiceHelper.load(ids, basedataEntityType);

			// A listener-supplied search key and arguments take precedence over the entity's
			// search number key and the split text when ordering the result.
			String searchKey = StringUtils.isNotBlank(e.getSearchKey()) ? e.getSearchKey()
					: basedataEntityType.getSearchNumberKey();
			numberArr = e.getSearchArgs() != null ? e.getSearchArgs() : numberArr;

			Map<Object, DynamicObject> sortBaseData = sortBaseDataBySelectionOrder(baseDataDys, basedataEntityType,
					numberArr, searchKey, true);

			model.setValue(property, dataEntity, sortBaseData);
		}
	}

	protected FuzzySearch getFuzzySearch() {
		BasedataEntityType dt = getMainEntityType();
		return loadLookUpSetting(dt);
	}

	@Override
	protected BasedataEntityType getMainEntityType() {
		return super.getMainEntityType();
	}

	// Runs the query behind setItemValue: from the cached fuzzy setting it keeps only show fields
	// that are the primary key or end with the number or name property. The list parameter is
	// rebuilt only to reuse its order, and building it also runs reSetMatchSearchParam, so in
	// precise mode the list filters are merged into matchSearchFilter.
	protected DynamicObjectCollection getQueryDynamicObjects(List<QFilter> qFilters) {
		FuzzySearch setting = getFuzzySearch();
		List<String> showFields = setting.getComboListFields().stream().map(ShowColumn::getId)
				.collect(Collectors.toList());
		QueryEntityType queryEntityType = (QueryEntityType) (Object) getMainEntityType();
		// A set, so duplicate field names collapse and the selected field order is not kept.
		Set<String> newFields = Sets.newHashSetWithExpectedSize(16);
		for (String sField : showFields) {
			String newField = sField;
			String[] field = sField.split("\\.");
			if (sField.contains(".")) {// 关联属性字段，取实际的序号名称字段
				// Every join on id whose foreign key equals the prefix rewrites the field, so the
				// last match wins; "org.name" with such a join to entity orgentity becomes
				// "orgentity.name".
				for (JoinEntity joinEntity : queryEntityType.getJoinEntitys()) {
					if ("id".equals(joinEntity.getProperty()) && field[0].equals(joinEntity.getFKProperty())) {
						newField = joinEntity.getEntityName() + "." + field[1];
					}
				}
			}
			if (sField.equals(queryEntityType.getPrimaryKey().getName())) {
				newFields.add(newField);
			} else if (sField.endsWith(queryEntityType.getNumberProperty())) {
				newFields.add(newField);
			} else if (sField.endsWith(queryEntityType.getNameProperty())) {
				newFields.add(newField);
			}
		}
		ListShowParameter para = createAndSetListShowParameter("getLookUpList");
		String orderBy = para.getListFilterParameter().getOrderBy();
		return QueryEntityHelper.getInstance().getQueryDyoColl(queryEntityType, String.join(",", newFields),
				qFilters.toArray(new QFilter[0]), orderBy);
	}

	// Returns the loaded records keyed by id in the order the user typed them. No records give
	// null; one record, or neither a number key nor a search key, keeps the load order. Otherwise
	// each record is indexed by its search key, number or name value, taking the first one found
	// in the typed list; typed ["B","A"] with records loaded A then B gives B then A.
	private Map<Object, DynamicObject> sortBaseDataBySelectionOrder(DynamicObject[] baseDataDys,
																	BasedataEntityType baseDataEntityType, String[] numberArr, String searchKey, boolean isCover) {
		if (baseDataDys.length < 1) {
			return null;
		}
		Map<Object, DynamicObject> sortedBaseData = new LinkedHashMap(16);
		String numberKey = baseDataEntityType.getSearchNumberKey();
		if (baseDataDys.length == 1 || (StringUtils.isBlank(numberKey) && StringUtils.isBlank(searchKey))) {
			// 无需排序，按加载结果返回
			for (DynamicObject dynamicObject : baseDataDys) {
				sortedBaseData.put(dynamicObject.get("id"), dynamicObject);
			}
			return sortedBaseData;
		} else {
			String searchNameKey = getSearchNameKey(baseDataEntityType);
			Map<String, DynamicObject> transferData = new HashMap(16);

			List<String> list = Arrays.asList(numberArr);
			List<String> needRemoveId = new ArrayList<>(10);
			for (DynamicObject dynamicObject : baseDataDys) {
				boolean isSearchName = false;
				String searchKeyId = dynamicObject.getString(searchKey);
				if (!list.contains(searchKeyId)) {
					searchKeyId = dynamicObject.getString(numberKey);
				}
				// Falling back to the name: when a record already indexed under this name carries
				// the same name, the name is marked for removal, so a name shared by several
				// records selects none of them.
				if (!list.contains(searchKeyId)) {
					searchKeyId = dynamicObject.getString(searchNameKey);
					DynamicObject data = transferData.get(searchKeyId);
					if (data != null && StringUtils.equals(data.getString(searchNameKey), searchKeyId)) {
						isSearchName = true;
					}
				}
				if (isSearchName) {
					needRemoveId.add(searchKeyId);
					continue;
				}
				// With isCover true, the only value passed here, a later record with the same key
				// replaces the earlier one.
				if (isCover || !transferData.containsKey(searchKeyId)) {
					transferData.put(searchKeyId, dynamicObject);
				}
			}
			for (String value : needRemoveId) {
				transferData.remove(value);
			}
			// Typed values with no indexed record are skipped, so the result can be shorter than
			// the input.
			for (String id : numberArr) {
				DynamicObject dynamicObject = transferData.get(id);
				if (dynamicObject != null) {
					sortedBaseData.put(dynamicObject.get("id"), dynamicObject);
				}
			}
			return sortedBaseData;
		}
	}

	// Builds one OR-combined filter from the listener's search key and arguments, the entity's
	// search number key and, when type is 2, the name key, using = for a string and in for a
	// string array. With number key "number", name key "name" and value "A01" it adds number = A01
	// or name = A01; nothing is added when no part exists.
	private void addSearchQFilter(List<QFilter> qFilters, BasedataEntityType basedataEntityType,
								  BeforeSetItemValueEventArgs event, Object value, int type) {
		if (basedataEntityType == null) {
			return;
		}
		QFilter searchKeyFilter = null;
		if (StringUtils.isNotBlank(event.getSearchKey()) && event.getSearchArgs() != null) {
			searchKeyFilter = new QFilter(event.getSearchKey(), "in", event.getSearchArgs());
		}
		String searchNumberKey = basedataEntityType.getSearchNumberKey();
		if (StringUtils.isNotBlank(searchNumberKey)) {
			QFilter numberQFilter = null;
			if (value instanceof String) {
				numberQFilter = new QFilter(searchNumberKey, "=", value);
			} else if (value instanceof String[]) {
				numberQFilter = new QFilter(searchNumberKey, "in", value);
			}
			if (searchKeyFilter == null) {
				searchKeyFilter = numberQFilter;
			} else {
				searchKeyFilter.or(numberQFilter);
			}
		}
		String searchNameKey = getSearchNameKey(basedataEntityType);
		if (type == 2 && StringUtils.isNotBlank(searchNameKey)) {
			QFilter nameQFilter = null;
			if (value instanceof String) {
				nameQFilter = new QFilter(searchNameKey, "=", value);
			} else if (value instanceof String[]) {
				nameQFilter = new QFilter(searchNameKey, "in", value);
			}
			if (searchKeyFilter == null) {
				searchKeyFilter = nameQFilter;
			} else {
				searchKeyFilter.or(nameQFilter);
			}
		}
		if (searchKeyFilter != null) {
			qFilters.add(searchKeyFilter);
		}
	}

	// Uses the entity's own name property unless its master id type is 2; then, when the master id
	// property references a basedata type, the name is reached through it as that property's name
	// plus the referenced name property.
	private String getSearchNameKey(BasedataEntityType basedataEntityType) {
		if (basedataEntityType.getMasteridType() != 2) {
			return basedataEntityType.getNameProperty();
		}
		MasterBasedataProp masterIdProp = (MasterBasedataProp) basedataEntityType
				.findProperty(basedataEntityType.getMasteridPropName());
		if (masterIdProp == null || masterIdProp.getComplexType() == null) {
			return basedataEntityType.getNameProperty();
		}
		BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
		if (refMasterType == null) {
			return basedataEntityType.getNameProperty();
		}
		return masterIdProp.getName() + "." + refMasterType.getNameProperty();
	}

	// Raises the inherited after-select event to each registered listener in order; a null
	// listener list does nothing.
	public void fireAfterHRF7SelectListeners(AfterF7SelectEvent afterF7SelectEvent) {
		if (this.afterF7SelectListeners != null) {
			for (AfterF7SelectListener l : this.afterF7SelectListeners) {
				l.afterF7Select(afterF7SelectEvent);
			}
		}
	}

	/**
	 * 检索列表信息
	 */
	public void getLookUpList(final List<Object> list) {
		// Entry point for client lookup requests: checks the base entity and its list form, then
		// sends an empty map when the entity type is missing or the rows from getLookUpData. A
		// null argument list sends nothing, and encoding failures surface as business exceptions.
		this.checkNullException();
		if (list != null) {
			BasedataEntityType dt = getMainEntityType();
			if (dt == null) {
				sendLookUpListValue(Maps.newHashMapWithExpectedSize(4));
			} else {
				try {
					sendLookUpListValue(this.getLookUpData(list, dt));
				} catch (UnsupportedEncodingException e) {
					throw new KDBizException(e.getMessage());
				}
			}
		}
	}

	/**
	 * 获取检索类基础资料F7列表的数据
	 */
	private Map<String, Object> getLookUpData(List<Object> list, BasedataEntityType entityType)
			throws UnsupportedEncodingException {
		// The search text is read from index 1, so the client arguments need at least two elements
		// with a string there.
		String searchKey = (String) list.get(1);
		FuzzySearch setting = loadLookUpSetting(entityType);
		int topNumber;
		// Display style 0 requests one page of rows; other styles request 50.
		if (getDisplayStyle() == 0) {
			topNumber = setting.getPageSize();
		} else {
			topNumber = 50;
		}
		List<String> showFields = setting.getComboListFields().stream().map(ShowColumn::getId)
				.collect(Collectors.toList());
		List<Object> allData = queryLookUpdata(entityType, setting.getSearchFields(), showFields, searchKey.trim(), 0,
				topNumber, false);
		List<Object> queryData = Lists.newArrayListWithExpectedSize(16);
		boolean hasNext = false;
		// A full result signals more data: with 50 requested and 50 returned, 49 rows are shown
		// and next is true, while 30 returned shows all 30 with next false.
		if (!allData.isEmpty()) {
			if (allData.size() < topNumber) {
				topNumber = allData.size();
			} else {
				topNumber = allData.size() - 1;
				hasNext = true;
			}
			for (int i = 0; i < topNumber; i++) {
				queryData.add(allData.get(i));
			}
		}
		// Fuzzy search listeners may replace the rows before the reply map is built.
		if (this.fuzzySearchListeners != null) {
			BasedataFuzzySearchEvent evt = new BasedataFuzzySearchEvent(this, queryData);
			for (BasedataFuzzySearchListener bl : this.fuzzySearchListeners) {
				bl.handleData(evt);
			}
			queryData = evt.getQueryData();
		}
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(8);
		map.put("columns", setting.getComboListFields());
		map.put("data", queryData);
		map.put("next", hasNext);
		map.put("k", this.key);
		map.put("size", setting.getPageSize());
		map.put("args", list);
		return map;
	}

	/**
	 * 将检索结果发送到前端控件
	 */
	private void sendLookUpListValue(final Map<String, Object> objectMap) {
		// Entry fields reply through the entry grid control with the current row index in r;
		// header fields reply through this control with r set to 0.
		if (getProperty().getParent() instanceof EntryType) {
			int rowIndex = getCurrentRowIndexByThis();
			objectMap.put("r", rowIndex);
			clientViewProxy.invokeControlMethod(getEntryKey(), "setLookUpListValue", new Object[]{objectMap});
		} else {
			objectMap.put("r", 0);
			clientViewProxy.invokeControlMethod(this.key, "setLookUpListValue", new Object[]{objectMap});
		}
	}

	// Returns -1 for a header field, otherwise the entry's current row index.
	private int getCurrentRowIndexByThis() {
		int index = -1;
		if (this.isEntryProperty(this.getProperty())) {
			index = this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
		}
		return index;
	}

	/**
	 * 校验F7基础资料是否维护了输入/选择的列表
	 */
	private void checkNullException() {
		// Checked before any query: a blank base entity id throws with the class name as message,
		// and an entity with no list form config throws a localized message.
		if (StringUtils.isBlank(this.getBaseEntityId())) {
			String name = this.getClass().getName();
			throw new KDBizException(name);
		}
		if (FormMetadataCache.getListFormConfig(this.getBaseEntityId()) == null) {
			throw new KDBizException(ResManager.loadKDString("当前基础资料未设计选择弹窗列表。", "ExactMatchBasedataEdit_1", BOS_EXT_HR, new Object[0]));
		}
	}

	/**
	 * 添加检索过滤条件
	 */
	private QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
		// Returns null for blank text or no search fields. The entity's searchtype parameter
		// defaults to "1"; "2" appends %, so "A01" becomes "A01%". Encrypted fields leave the
		// ftlike filter and are OR-ed in as exact matches on the unmodified text.
		QFilter searchQFilter = null;
		if (StringUtils.isNotBlank(searchKey) && !searchFields.isEmpty()) {
			Map<String, Object> pubSysParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
			String searchtype = "1";
			if (pubSysParam != null) {
				searchtype = (String) pubSysParam.get("searchtype");
			}
			String finalSearchKey = searchKey;
			if ("2".equals(searchtype)) {
				finalSearchKey = searchKey + '%';
			}
			// 过滤加密字段
			searchFields = new ArrayList<>(searchFields);
			List<String> encryptFields = splitEncryptProp(searchFields);
			searchQFilter = QFilter.ftlike(finalSearchKey, searchFields.toArray(new String[0]));
			for (String encryptField : encryptFields) {
				searchQFilter.or(new QFilter(encryptField, "=", searchKey));
			}
		}
		return searchQFilter;
	}

	// Removes encrypted fields from searchFields in place and returns them. A field is looked up
	// on the query entity, then on a joined entity named by its prefix, then again after mapping a
	// foreign-key prefix to its join entity name, where the first matching join wins; a field
	// found nowhere reaches the privacy check as null.
	private List<String> splitEncryptProp(List<String> searchFields) {
		QueryEntityType queryEntityType = (QueryEntityType) (Object) getMainEntityType();
		List<String> encryptFields = new ArrayList<>(6);
		for (Iterator iterator = searchFields.iterator(); iterator.hasNext();) {
			String searchField = (String)iterator.next();

			IDataEntityProperty prop = queryEntityType.findProperty(searchField);
			if (prop == null) {
				prop = getAssEntityProp(queryEntityType, searchField);
				if (prop == null) {
					String newField = searchField;
					String[] field = searchField.split("\\.");
					if (searchField.contains(".")) {
						for (final JoinEntity joinEntity : queryEntityType.getJoinEntitys()) {
							if ("id".equals(joinEntity.getProperty()) && field[0].equals(joinEntity.getFKProperty())) {
								newField = joinEntity.getEntityName() + "." + field[1];
								break;
							}
						}
					}
					prop = getAssEntityProp(queryEntityType, newField);
				}
			}
			boolean isEncrypt = PrivacyCenterServiceHelper.isEncryptField(prop);
			if (isEncrypt) {
				iterator.remove();
				encryptFields.add(searchField);
			}
		}
		return encryptFields;
	}

	/**
	 * 打开F7列表查看更多数据
	 */
	public void showMore(String searchValue) {
		// Opens the full F7 list seeded with the typed text: search fields are cleared on this
		// copy of the setting, a before-select listener passes the value map and the empty field
		// list as custom params, and click opens the list. Blank text sends an empty map.
		BasedataEntityType dt = this.getMainEntityType();
		if (dt == null) {
			return;
		}
		final FuzzySearch setting = loadLookUpSetting(dt);
		setting.setSearchFields(new ArrayList<>());
		final Map<String, List<Object>> searchValueMap = Maps.newHashMapWithExpectedSize(4);
		final List<Object> valueList = Lists.newArrayListWithExpectedSize(4);
		if (!StringUtils.isBlank(searchValue)) {
			valueList.add(searchValue);
			searchValueMap.put("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f", valueList);
		}
		this.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchValueMap", searchValueMap);
			beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchFields", setting.getSearchFields());
		});
		this.click();
	}

	/**
	 * 获取关联子实体中的字段属性
	 */
	private IDataEntityProperty getAssEntityProp(QueryEntityType queryEntityType, String field) {
		// For a field such as "sub.prop" whose prefix names a joined entity, loads that entity's
		// type and looks up the remainder on it; returns null when the prefix is not a join, the
		// type is missing or the field has no dot.
		String subEntityName = getSubEntityName(field, queryEntityType);
		MainEntityType subEntityType;
		if (!org.apache.commons.lang.StringUtils.isEmpty(subEntityName)
				&& (subEntityType = EntityMetadataCache.getDataEntityType(subEntityName)) != null) {
			String[] nameKeys = field.split("\\.");
			String prex = nameKeys[0] + ".";
			if (!field.contains(prex)) {
				return null;
			}
			String newPropertyName = field.replace(prex, "");
			return subEntityType.findProperty(newPropertyName);
		} else {
			return null;
		}
	}

	/**
	 * 获取关联子实体名称
	 */
	private String getSubEntityName(String fullPropertyName, QueryEntityType queryEntity) {
		// Returns the first dot segment when it matches a join entity name, ignoring case,
		// otherwise null.
		String[] nameKeys = fullPropertyName.split("\\.");
		String subEntityName = fullPropertyName;
		if (nameKeys.length > 0) {
			subEntityName = nameKeys[0];
		}

		for (JoinEntity joinEntity : queryEntity.getJoinEntitys()) {
			if (subEntityName.equalsIgnoreCase(joinEntity.getEntityName())) {
				return subEntityName;
			}
		}

		return null;
	}

	/**
	 * 查询检索数据
	 */
	private List<Object> queryLookUpdata(BasedataEntityType basedataEntityType, List<String> searchFields,
										 List<String> showFields, String fullSearchKey, int start, int limit, boolean defaultSort)
			throws UnsupportedEncodingException {
		// The text filter is merged into the stored match filter before the list parameter is
		// built, then the entity's custom controller class, created by reflection, may add filters
		// to that parameter. A class that cannot be created only shows an error notification and
		// the query still runs; no list parameter gives an empty list.
		List<Object> data = Lists.newArrayListWithExpectedSize(16);
		String entityName = basedataEntityType.getName();
		setMatchSearchFilter(Collections.singletonList(getSearchFilter(fullSearchKey, searchFields, entityName)));
		ListShowParameter listShowParameter = createAndSetListShowParameter("getLookUpList");
		if (listShowParameter == null) {
			return data;
		}
		// 自定义控件插件设置额外过滤条件
		String customControllerProperty = basedataEntityType.getCustomControllerProperty();
		if (customControllerProperty != null) {
			try {
				Class<?> clz = Class.forName(customControllerProperty);
				Object cl = clz.newInstance();
				if (cl instanceof ICustomController) {
					ICustomController controller = (ICustomController) cl;
					controller.setCustomQFilters(listShowParameter);
				}
			} catch (Exception e) {
				getView().showErrorNotification(ResManager.loadKDString("创建实例失败。", "ExactMatchBasedataEdit_2", BOS_EXT_HR, new Object[0]));
			}
		}
		queryLookUpdataSub(searchFields, showFields, fullSearchKey, start, limit, defaultSort, data, entityName,
				listShowParameter);
		return data;
	}

	// Runs only when search fields exist. Show fields are reduced to the primary key, number and
	// name fields, mapped through joins as elsewhere, and fieldIndexMap records their slots 0, 1
	// and 2; every other show field raises keyFieldsCount from 3. The query uses the list
	// parameter's own filters.
	private void queryLookUpdataSub(List<String> searchFields, List<String> showFields, String fullSearchKey, int start,
									int limit, boolean defaultSort, List<Object> data, String entityName, ListShowParameter listShowParameter)
			throws UnsupportedEncodingException {
		List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
		if (!searchFields.isEmpty()) {
			QueryEntityType queryEntityType = (QueryEntityType) (Object) getMainEntityType();
			Map<String, Integer> fieldIndexMap = Maps.newHashMapWithExpectedSize(3);
			List<String> newFields = Lists.newArrayListWithExpectedSize(showFields.size());
			int keyFieldsCount = 3;
			for (String sField : showFields) {
				String newField = sField;
				String[] field = sField.split("\\.");
				if (sField.contains(".")) {// 关联属性字段，取实际的序号名称字段
					for (final JoinEntity joinEntity : queryEntityType.getJoinEntitys()) {
						if ("id".equals(joinEntity.getProperty()) && field[0].equals(joinEntity.getFKProperty())) {
							newField = joinEntity.getEntityName() + "." + field[1];
						}
					}
				}
				if (sField.equals(queryEntityType.getPrimaryKey().getName())) {
					fieldIndexMap.put(newField, 0);
					newFields.add(newField);
				} else if (sField.endsWith(queryEntityType.getNumberProperty())) {
					fieldIndexMap.put(newField, 1);
					newFields.add(newField);
				} else if (sField.endsWith(queryEntityType.getNameProperty())) {
					fieldIndexMap.put(newField, 2);
					newFields.add(newField);
				} else {
					++keyFieldsCount;
				}
			}
			String orderBy = listShowParameter.getListFilterParameter().getOrderBy();
			// getLookUpData passes false, so there the list order is used as is; with true, the
			// number property is appended, turning "createtime" into "createtime,number".
			if (defaultSort) {
				if (StringUtils.isNotEmpty(orderBy) && StringUtils.isNotEmpty(queryEntityType.getNumberProperty())) {
					orderBy = orderBy + "," + String.format(Locale.ROOT, "%s", queryEntityType.getNumberProperty());
				} else if (StringUtils.isEmpty(orderBy) && StringUtils.isNotEmpty(queryEntityType.getNumberProperty())) {
					orderBy = String.format(Locale.ROOT, "%s", queryEntityType.getNumberProperty());
				}
			}
			DynamicObjectCollection queryCollection = QueryEntityHelper.getInstance().getQueryDyoColl(queryEntityType,
					String.join(",", newFields), filters.toArray(new QFilter[0]), orderBy, start, limit);
			/**
			 * 组装data数据
			 */
			FastQueryUtil.assembleData(newFields, start, limit, data, fieldIndexMap, queryCollection, keyFieldsCount);
		}
	}
}
