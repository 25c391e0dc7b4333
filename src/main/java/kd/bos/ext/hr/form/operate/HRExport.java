/*
 * Starts a personalized export from a bill page, a list page or a plain form. It first checks that
 * the operation exists for the entity. It then writes permission data, the serialized operation
 * parameter and a selection flag into the page cache, and opens a modal export form with a
 * confirmation text and a map of custom parameters. For lists it first works out how many rows
 * would be exported and refuses when that number is zero or above the configured maximum.
 * Subclasses supply the export scene id and menu category, and may override the template type and
 * list permission check; closing the modal refreshes the source list or updates the source form.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.constants.BosExtHrRes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.svc.util.OpExistChecker;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.NetAddressUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 个性化导出
 */
public abstract class HRExport extends DefaultDynamicFormOperate implements ICloseCallBack {
	private static Log log=LogFactory.getLog(HRExport.class);
    /**
     * Page cache key under which each branch of invokeOperation stores the JSON of getParameter()
     * before the export form opens.
     */
    private static final String EXPORT_PARAMETER = "ExportParameter";
    /**
     * Joins a list control key and a suffix, e.g. "billlistap" and "dc" give "billlistap_dc", to
     * read counts the list left in the page cache.
     */
    private static final String TWO_PLACEHOLDER = "%s_%s";
    /**
     * Filled only by initialize with the entries parsed from the operation's JSON parameter
     * string; stays empty when that string is missing or empty.
     */
    private final Map<String, Object> opParameter = new HashMap<>(16);

    /**
     * Delegates to isSelectedRows, so any view that is not a list view counts as having a
     * selection.
     */
    public boolean needSelectData() {
        return isSelectedRows();
    }

    /**
     * 获取个性化导出场景id
     *
     * @return 返回个性化导出场景id
     */
    protected abstract String getExportModule();

    /**
     * 获取操作对应页面操作菜单分类名称
     *
     * @return 返回导出场景标识
     */
    protected abstract String getOprCategory();

    /**
     * 获取模板标识,各业务产品自定义
     *
     * @return
     */
    protected String tplType() {
        // The empty default reaches the export form as "tmpltype"; products that need a template
        // override it.
        return "";
    }

    /**
     * 列表页的导出按钮整体检查一次导出权限
     *
     * @param mainEntityType
     * @param result
     * @return
     */
    protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
        // The permission outcome is recorded into result by checkPermission, and the returned 1
        // does not depend on that outcome.
        this.checkPermission(result);
        return 1;
    }

    @Override
    public OperationResult invokeOperation() {
        // When the checker reports the operation as absent for this entity and view, nothing is
        // shown and null is returned.
        Boolean opExist = OpExistChecker.check(getEntityId(), getType(), getView());
        if(!opExist) {
        	return null;
        }
        
        // Bill views are tested before list views, so the FormView branch below only handles forms
        // that are neither.
        if (this.isBillView()) {
            return this.billViewExport();
        }
        if (this.isListView()) {
            return this.listViewExport();
        }
        // A plain form exports a single record, so the confirmation count is fixed at 1 and the
        // entity number is cached for the export page.
        if (getView() instanceof FormView) {
            this.saveCacheForPermission(getView().getPageCache());
            // 缓存个性导出参数
            getView().getPageCache().put(HRExport.EXPORT_PARAMETER,
                    SerializationUtils.toJsonString(this.getParameter()));
            getView().getPageCache().put("EntityNumber", this.getEntityId());
            Pair<String, String> showMsg = this.getExportConfirmMsg(1, false);
            this.showExportStartPage(showMsg);
        }
        // Every path returns null; the export itself continues in the modal form, not through this
        // OperationResult.
        return null;
    }

    /**
     * listview个性导出
     *
     * @return
     */
    private OperationResult listViewExport() {
        IListView listview = (IListView) this.getView();
        IPageCache pageCache = listview.getPageCache();

        // 将当前页面插件列表保存到缓存中
        AbstractListViewPluginProxy listViewPluginProxy = (AbstractListViewPluginProxy) listview.getService(FormViewPluginProxy.class);
        List<String> listPlugins = listViewPluginProxy.getPlugIns().stream().map(plugin -> plugin.getPluginName()).collect(Collectors.toList());
        pageCache.put("listPlugins", String.join(",", listPlugins));

        // 缓存个性导出参数
        pageCache.put(HRExport.EXPORT_PARAMETER, SerializationUtils.toJsonString(this.getParameter()));

        // Counts the selected primary keys of the "billlistap" list control; with no selection the
        // count stays 0 unless the user option asks to export the whole list.
        BillList billList = (BillList) listview.getControl("billlistap");
        Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
        int billNum = primaryKeyValues.length;
        if (billNum == 0) {
            if (this.isDefaultExportListAll()) {
                FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
                // For list-model forms the count comes from ListCache's private getDataCount,
                // called by reflection; a reflection failure is logged and leaves billNum at 0.
                if ("list".equalsIgnoreCase(config.getModelType())) {
                    ListCache cache = new ListCache(this.getView().getPageCache(), billList.getKey());
                    Method method = null;
                    try {
                        method = ListCache.class.getDeclaredMethod("getDataCount");
                        ReflectionUtils.makeAccessible(method);
                        billNum = (Integer) method.invoke(cache);
                        log.info("ListCache缓存中获取的单据数：" + billNum);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        log.error("[ExportList reflect invoke method getCurrentListAllRowCollection error：]", e);
                    }

                    // If the cached count is still 0, getRealCount is called so the list model
                    // holds a real count. If that throws, the "<key>_dc" page cache value is
                    // parsed instead, e.g. "billlistap_dc" holding "35" gives 35; the "_bdc" value
                    // is only logged.
                    if (billNum == 0) {
                        // 调用查询方法获取一下 保证billlist 中realize_count被设置上值
                        try{
                            billList.getRealCount();
                            billNum = billList.getListModel().getRealCount();
                        }catch (Throwable e){
                            String listDataCountKey = String.format(TWO_PLACEHOLDER, billList.getKey(), "bdc");
                            String listDataCount = this.getView().getPageCache().get(listDataCountKey);
                            String lineCountKey = String.format(TWO_PLACEHOLDER, billList.getKey(), "dc");
                            String lineCount = this.getView().getPageCache().get(lineCountKey);
                            log.info("[导出限流：缓存中获取的单据数：]" + listDataCount +"缓存中获取的单据数：" +lineCount);

                            if(StringUtils.isNotEmpty(lineCount)){
                                billNum = Integer.parseInt(lineCount );
                            }
                        }
                    }

                } else {
                    // Forms of other model types ask the list to query the bill count directly.
                    billNum = billList.queryBillDataCount();
                }

            }
            // This flag is what putCustomParams turns into exportType: "false" gives "Filter",
            // "true" gives "Select".
            pageCache.put("isSelect", Boolean.toString(false));
        } else {
            pageCache.put("isSelect", Boolean.toString(true));
        }
        // The limit is checked before the zero check. With the default 2000000, a count of 2000001
        // is refused with a tip and no export page opens.
        if (billNum > getMaxExportCount()) {
            getView().showTipNotification(
            		String.format(ResManager.loadKDString("暂不支持超%1$s条数据导出，您可缩小数据查询范围后重试。","HRExport_6","bos-ext-hr"),getMaxExportCount())
             );
            return null;
        }
        // Only a positive count caches permission data and opens the confirmation page; a count of
        // 0 shows the "no data" tip.
        if (billNum > 0) {
            this.saveCacheForPermission(pageCache);
            Pair<String, String> showMsg = this.getExportConfirmMsg(billNum, false);
            this.showExportStartPage(showMsg);
        } else {
            getView().showTipNotification(ResManager.loadKDString("暂无数据可以导出。",BosExtHrRes.HRExport_1.resId(),"bos-ext-hr"));
        }
        return null;
    }
    
    /**
     * Reads "hr.hies.maxExportCount" with the default "2000000"; a non-numeric value or any other
     * failure also yields 2000000.
     */
    static int getMaxExportCount() {
    	try {
    		return Integer.parseInt(ConfigurationUtil.getString("hr.hies.maxExportCount", "2000000"));
    	}catch(Throwable e) {
    		return 2000000;
    	}
    }

    /**
     * Opens the modal export form with the confirmation text as "content" and the entity display
     * name as "displayName".
     */
    private void showExportStartPage(Pair<String, String> showMsg) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        IFormView view = this.getView();
        showParameter.setCustomParam("content", showMsg.getLeft());
        showParameter.setCustomParam("displayName", showMsg.getRight());
        String billFormId;
        String queryEntityId = null;
        // A list exports the entity type from its form config. For list-model forms backed by a
        // QueryEntityType, the main entity's name is used instead, and the list's own entity type
        // id is passed on as queryEntityId.
        if (view instanceof ListView) {
            IListView listview = (IListView) view;
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            if ("list".equalsIgnoreCase(config.getModelType())) {
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(billFormId);
                if (mainType instanceof QueryEntityType) {
                    QueryEntityType queryType = (QueryEntityType) mainType;
                    billFormId = queryType.getMainEntityType().getName();
                    queryEntityId = ((ListView) view).getEntityTypeId();
                }
            }
        } else {
            billFormId = view.getEntityId();
        }
        
        // "hies_exportplugin" is the default target and is replaced by "hies_multitplexport" when
        // the caller's custom params carry a non-empty "multiEntities" value.
        showParameter.setFormId("hies_exportplugin");
        
        // 在自定义参数中获取多表列表，动态切换目标外挂列表
        Object multiEntities = view.getFormShowParameter().getCustomParams().get("multiEntities");
        if(ObjectUtils.isNotEmpty(multiEntities)){
        	showParameter.setFormId("hies_multitplexport");
        }

        // 基础入参
        this.putCustomParams(billFormId, queryEntityId, showParameter.getCustomParams());
        // The callback names this class and the action "listoperation", so closing the export form
        // comes back to closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "listoperation"));
        view.showForm(showParameter);
    }

    /**
     * Only records loaded from the database can be exported; a new, unsaved record gets a "save
     * first" tip instead.
     */
    private OperationResult billViewExport() {
        IBillView billView = (IBillView) this.getView();
        boolean isFormDB = billView.getModel().getDataEntity().getDataEntityState().getFromDatabase();
        if (isFormDB) {
            this.saveCacheForPermission(billView.getPageCache());
            billView.getPageCache().put(HRExport.EXPORT_PARAMETER, SerializationUtils.toJsonString(this.getParameter()));
            billView.getPageCache().put("EntityNumber", this.getEntityId());
            //获取单据是否有未保存数据
            boolean isChange = billView.getModel().getDataChanged();
            Pair<String, String> showMsg =this.getExportConfirmMsg(1, isChange);
            this.showExportStartPage(showMsg);
        } else {
            billView.showTipNotification(ResManager.loadKDString("请保存后再导出。",BosExtHrRes.HRExport_2.resId(),"bos-ext-hr"));
        }
        return null;
    }

    /**
     * Fills the first placeholder with billNum and writes the literal "%1$s" back into the second.
     * For example, 5 gives text whose count reads 5 while the display-name slot still holds "%1$s"
     * for later formatting; the display name is returned separately.
     */
    private Pair<String, String> getExportConfirmMsg(int billNum, boolean isChanged) {
        String message = ResManager.loadKDString("当前操作将导出%1$s张%2$s，确认要继续吗？",BosExtHrRes.HRExport_3.resId(),"bos-ext-hr");

        String displayName = ResManager.loadKDString("单据",BosExtHrRes.HRExport_4.resId(),"bos-ext-hr");
        IFormView view = this.getView();
        // Bill views take the name from the entity type; with unsaved changes the name is
        // formatted straight into the warning, which carries no count.
        if (isBillView()) {
            IBillView billView = (IBillView) view;
            EntityType entityType = billView.getModel().getDataEntityType();
            displayName = entityType.getDisplayName().toString();

            // 如果是单据实体页面，获取页面是否修改和数据是否修改
            if (isChanged) {
                return Pair.of(String.format(ResManager.loadKDString("当前%1$s修改后未保存，确认是否导出?",BosExtHrRes.HRExport_5.resId(),"bos-ext-hr"), displayName), displayName);
            }

        } else if (isListView()) {
            IListView listview = (IListView) view;
            EntityType entityType = listview.getListModel().getDataEntityType();
            displayName = entityType.getDisplayName().toString();
        } else if (view instanceof FormView) {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            String caption = formShowParameter.getCaption();
            if (StringUtils.isNotBlank(caption)) {
                displayName = caption;
            } else {
                displayName = formShowParameter.getFormConfig() != null ? formShowParameter.getFormConfig().getCaption().toString() : "";
            }
        }
        return Pair.of(String.format(message, billNum, "%1$s"), displayName);
    }

    /**
     * Non-list views always count as selected. A list view without a BillList control counts as
     * unselected. A select-all grid state counts as selected even before the selected-row
     * collection is checked.
     */
    protected boolean isSelectedRows() {
        IFormView view = this.getView();
        if (view instanceof IListView) {
            BillList billList = this.getBillList();
            if (billList != null) {
                AbstractGrid.GridState state = billList.getEntryState();
                if ((state != null) && state.isSelectAllRows()) {
                    return true;
                }
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                return (selectedRows != null) && !selectedRows.isEmpty();
            }
            return false;
        }
        return true;
    }

    /**
     * 列表界面选择方式
     *
     * @return true: 默认执行列表全部 false：不做处理
     */
    private boolean isDefaultExportListAll() {
        // Only list show parameters carry this option; a missing user option is replaced by a new
        // ListUserOption so its default setting decides.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            ListUserOption listOption = listShowParameter.getListUserOption();
            if (listOption == null) {
                listOption = new ListUserOption();
            }
            return listOption.isDefaultExportListAll();
        }
        return false;
    }

    /**
     * 放置导出所需要用到的参数
     *
     * @param billFormId    单据表单编码
     * @param queryEntityId 实际数据库查询实体id
     */
    private void putCustomParams(String billFormId, String queryEntityId, Map<String, Object> params) {
        // Fills the custom parameters that the export form receives, taking values from the
        // request context, the current view, the page cache and the operation parameter.
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        //基础参数
        // 请求上下文
        params.put("requestContext", RequestContext.get());
        // 源ip
        params.put("sourceIp", NetAddressUtils.getLocalIpAddress());
        // 用户启动时间
        params.put("userStartTime", new Date().getTime());

        // 服务应用id
        params.put("ServiceAppId", formShowParameter.getServiceAppId());
        // 应用id
        params.put("appId", formShowParameter.getAppId());
        // 表单编码
        params.put("formId", billFormId);
        // 多表标识
        params.put("multiEntities", formShowParameter.getCustomParams().get("multiEntities"));
        params.put("multiEntiPermit", formShowParameter.getCustomParams().get("multiEntiPermit"));

        // 扩展参数
        params.put("extParam", formShowParameter.getCustomParams().get("extParam"));
        // 实现查询数据库中的实体id
        params.put("queryEntityId", queryEntityId);

        // 页面id
        params.put("pageId", view.getPageId());

        // A blank page caption falls back to the form config caption in the current locale, or to
        // "" without a form config.
        String entityName = StringUtils.isBlank(formShowParameter.getCaption())
                ? formShowParameter.getFormConfig() != null ? formShowParameter.getFormConfig().getCaption().getLocaleValue() : ""
                : formShowParameter.getCaption();
        // 实体caption名称
        params.put("entityname", entityName);
        // 是否单据页面导出
        params.put("isBillViewExport", view instanceof IBillView);
        // 是否有选中数据
        boolean isSelect = Boolean.parseBoolean(view.getPageCache().get("isSelect"));
        params.put("exportType", isSelect ? "Select" : "Filter");
        // 导出场景标识
        params.put("exportModle", this.getExportModule());
        // 模板标识
        params.put("tmpltype", this.tplType());
        params.put("oprtype", "export");
        // 导出对应页面操作菜单分类名称
        params.put("OprCategory", this.getOprCategory());
        // 是否填充父表
        params.put("isFillParent", String.valueOf(true));
        // 插件信息
        @SuppressWarnings("unchecked") Map<String, Object> map = this.getParameter() == null ? null
                : JSONObject.parseObject((String) this.getParameter().get("parameter"), Map.class);
        String mainentityuniqueval = map != null ? (String) map.get("mainentityuniqueval") : null;
        params.put("mainentityuniqueval", mainentityuniqueval);

        StringBuilder opPlugins = new StringBuilder();
        if (map != null) {
            // Each plugin entry whose "Enabled" is Boolean true adds its ClassName followed by a
            // comma, e.g. enabled A and B give "A,B,". Without a parsed map, "opPlugins" is not
            // put at all.
            String pluginstr = (String) map.get("plugins");
            List<Map<String, Object>> plugins = JSONObject.parseObject(pluginstr, new TypeReference<List<Map<String, Object>>>() {
            });
            if (plugins != null && plugins.size() > 0) {
                for (Map<String, Object> p : plugins) {
                    if (Boolean.TRUE.equals(p.get("Enabled"))) {
                        opPlugins.append((String) p.get("ClassName")).append(",");
                    }
                }
            }
            params.put("opPlugins", opPlugins.toString());
        }
        // Only listViewExport writes "listPlugins" here, so bill and form exports normally pass no
        // value.
        params.put("listPlugins", view.getPageCache().get("listPlugins"));

    }

    /**
     * List views check against the selected main organizations after nulls are removed, and fall
     * back to org 0 when none remain; other views use mainOrgId or 0.
     */
    private void checkPermission(OperationResult result) {
        if (isListView()) {
            // 列表页的导出按钮整体检查一次导出权限
            List<Long> mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
            // 列表选中行业务组织可能存在null的脏数据，先过滤掉
            mainOrgIds.removeIf(Objects::isNull);
            if (mainOrgIds.isEmpty()) {
                doPermission(result, getPermissionItemId(), 0L);
            } else {
                doPermission(result, getPermissionItemId(), mainOrgIds);
            }
        } else {
            doPermission(result, getPermissionItemId(), this.mainOrgId != null ? this.mainOrgId : 0L);
        }
    }

    /**
     * Writes the entity, caption, operation, permission item and organization keys into the page
     * cache before the export form opens, alongside the export parameter.
     */
    private void saveCacheForPermission(IPageCache pageCache) {
        String billFormId = null;
        String listName = null;
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        if (this.isListView()) {
            IListView listview = (IListView) view;
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            listName = config.getCaption().getLocaleValue();
            // The list branch casts the show parameter to ListShowParameter to cache its bill type
            // id; bill and form views cache their entity id under the same key.
            pageCache.put("BillTypeId", String.valueOf(((ListShowParameter) formShowParameter).getBillTypeId()));
        } else if (this.isBillView() || view instanceof FormView) {
            billFormId = view.getEntityId();
            String caption = formShowParameter.getCaption();
            if (StringUtils.isNotBlank(caption)) {
                listName = caption;
            } else {
                listName = formShowParameter.getFormConfig() != null ? formShowParameter.getFormConfig().getCaption().getLocaleValue() : "";
            }
            pageCache.put("BillTypeId", String.valueOf(view.getEntityId()));
        }
        pageCache.put("ServiceAppId", formShowParameter.getServiceAppId());
        pageCache.put("CheckRightAppId", formShowParameter.getCheckRightAppId());
        pageCache.put("BillFormId", billFormId);
        pageCache.put("ListName", listName);
        pageCache.put("OperateKey", this.getOperateKey());
        pageCache.put("PermissionItemId", this.getPermissionItemId());
        pageCache.put("RealPermissionEntityId", this.getRealPermissionEntityId());
        // Organizations are cached as a JSON array, e.g. [100,200], and only when at least one id
        // exists; otherwise "MainOrgIds" is not written.
        List<Long> mainOrgIds = null;
        if (isListView()) {
            mainOrgIds = ((IListView) this.getView()).getSelectedMainOrgIds();
        } else if (mainOrgId != null) {
            mainOrgIds = new ArrayList<>();
            mainOrgIds.add(mainOrgId);
        }
        if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
            pageCache.put("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
        }
        pageCache.put("OperateName", this.getOperateName().toString());
    }

    protected boolean isBillView() {
        return this.getView() instanceof IBillView;
    }

    private boolean isListView() {
        return this.getView() instanceof IListView;
    }

    /**
     * Casts the "billlistap" control to BillList.
     */
    private BillList getBillList() {
        return (BillList) this.getView().getControl("billlistap");
    }

    /**
     * 关闭模板方法
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // A list source reloads its rows after the export form closes, and a form source only
        // updates its view; any other source is ignored.
        Object controller = event.getSource();
        if (controller instanceof ListController) {
            ((IListView) ((ListController) event.getSource()).getView()).refresh();
        } else if (controller instanceof FormController) {
            ((FormController) controller).getView().updateView();
        }
    }

    @Override
    public void initialize(Map<String, Object> opMeta) {
        // The operation metadata holds a "parameter" map whose own "parameter" entry is a JSON
        // string. Its parsed entries are merged into opParameter, and an empty map or string
        // returns early.
        super.initialize(opMeta);

        Map<String, Object> parameters = (Map<String, Object>) opMeta.get("parameter");
        if (parameters == null || parameters.isEmpty()) {
            return;
        }

        String parameterString = (String) parameters.get("parameter");
        Map<String, Object> jsonMap = (Map<String, Object>) SerializationUtils.fromJsonString(parameterString, Map.class);
        if (jsonMap == null || jsonMap.isEmpty()) {
            return;
        }

        this.opParameter.putAll(jsonMap);
    }
}
