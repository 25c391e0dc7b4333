/*
 * Runs an import action: after a permission check scoped to the selected main organizations, it
 * opens a modal import start page and passes it, through custom parameters, the target entity, a
 * caption, permission items, organization ids, plugin class names and optional preset files.
 * invokeOperation builds the parameters with createShowParameter and shows the page. The
 * CloseCallBack set there brings control back to closedCallBack when the page closes. That method
 * refreshes a calling list, adding a refresh plugin through registerRefreshPlugin when that class
 * can be loaded, or updates a calling form.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.svc.util.OpExistChecker;

import org.apache.commons.lang3.ObjectUtils;

/**
 *
 * 通用excel导入按钮插件
 */
public class HRImport extends DefaultDynamicFormOperate implements ICloseCallBack {

    private static Log log = LogFactory.getLog(HRImport.class);

    // 是否需要选择分录行数据
    // 导入功能不需要选择分录行数据，点击页面上导入按钮时都应该可以弹出导入插件
    public boolean needSelectData() {
        return Boolean.FALSE;
    }
    /**
     * Null organization ids are dropped first, so a list selection made only of nulls is checked
     * like an empty one, against organization 0. Outside a list view the operation's own mainOrgId
     * is used, and it also falls back to 0 when null.
     */
    @Override
    protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
        if (getView() instanceof IListView) {
            List<Long> mainOrgIds = ((IListView)getView()).getSelectedMainOrgIds();
            mainOrgIds.removeIf(id -> id == null);
            if (mainOrgIds.isEmpty()) {
                doPermission(result, getPermissionItemId(), 0L);
            } else {
                doPermission(result, getPermissionItemId(), mainOrgIds);
            }
        } else {
            doPermission(result, getPermissionItemId(), mainOrgId != null ? mainOrgId : 0L);
        }
        return 1;
    }

    /**
     * Returns null on both paths; when OpExistChecker reports the operation absent, no page is
     * shown at all.
     */
    public OperationResult invokeOperation() {
        Boolean opExist = OpExistChecker.check(getEntityId(), getType(), getView());
        if(!opExist){
            return null;
        }
        FormShowParameter showParameter = createShowParameter();
        getView().showForm(showParameter);

        return null;
    }

    protected FormShowParameter createShowParameter() {
        FormShowParameter showParameter = new FormShowParameter();
        //将streamParams放入customParams
        Map<String, Object> parameter = ObjectUtils.defaultIfNull(getParameter(), new HashMap<>());
        // mainentityuniqueval, plugins and cusstartpage are all read from the JSON string held
        // under the "parameter" key; without it none of them is set.
        Map<String,String> map= JSONObject.parseObject((String)parameter.getOrDefault("parameter", "{}"), Map.class);
        String mainentityuniqueval = map.get("mainentityuniqueval");
        showParameter.setCustomParam("mainentityuniqueval",mainentityuniqueval);
        if(parameter!=null && !parameter.isEmpty()){
            showParameter.setCustomParams(parameter);
        }

        String billFormId = null;
        String queryEntityId = null;
        String listName = null;
        IFormView view = getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();

        List<String> listPlugins = null;
        // In a list view the caption comes from the list's form config, and the names of the
        // list's current plugins are collected so they can be handed to the import page.
        if (view instanceof IListView) {
            IListView listview = (IListView) view;
            // 查询当前列表界面插件
            AbstractListViewPluginProxy listViewPluginProxy =
                (AbstractListViewPluginProxy) listview.getService(FormViewPluginProxy.class);
            listPlugins = listViewPluginProxy.getPlugIns().stream().map(plugin -> plugin.getPluginName())
                .collect(Collectors.toList());
            // billFormId为list时，取实体主标识。
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            // For a list whose model type is list and whose entity is a query entity, formId
            // becomes the name of the query's main entity and the query entity id is sent
            // separately as queryEntityId; in every other case queryEntityId stays null.
            if ("list".equalsIgnoreCase(config.getModelType())) {
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(billFormId);
                if (mainType instanceof QueryEntityType) {
                    QueryEntityType queryType = (QueryEntityType) mainType;
                    // 取联查主实体标识，作为导入的主实体对象
                    billFormId = queryType.getMainEntityType().getName();
                    queryEntityId = ((ListView) view).getEntityTypeId();
                }
            }
            listName = config.getCaption().toString();// 列表名称
	    //多类型-区分生成哪个页面
            showParameter.setCustomParam("BillTypeId", ((ListShowParameter) formShowParameter).getBillTypeId());
        } else if (view instanceof IBillView || view instanceof FormView) {
            // For bills and forms the view's own entity is the target. The show parameter caption
            // is preferred, falling back to the form config caption, or to an empty string when
            // there is no config.
            billFormId = view.getEntityId();
            String caption = formShowParameter.getCaption();
            if (StringUtils.isNotBlank(caption)) {
                listName = caption;
            } else {
                listName = formShowParameter.getFormConfig() != null
                    ? formShowParameter.getFormConfig().getCaption().toString() : "";
            }
        }

        showParameter.setCustomParam("ServiceAppId", formShowParameter.getServiceAppId());
        showParameter.setCustomParam("CheckRightAppId", formShowParameter.getCheckRightAppId());
        showParameter.setCustomParam("formId", billFormId);
        showParameter.setCustomParam("queryEntityId", queryEntityId);
        //添加多实体导入判断
        showParameter.setFormId("hies_importstart");

		// The start page id follows a precedence order. The default set just above is replaced
		// when the calling page carries a non-empty multiEntities param, and any non-blank
		// cusstartpage from the parsed JSON replaces both. For example, with multiEntities present
		// and cusstartpage blank, the page is hies_multitplimptstart.
		Object multiEntities = formShowParameter.getCustomParams().get("multiEntities");
        if (ObjectUtils.isNotEmpty(multiEntities)) {
            showParameter.setCustomParam("multiEntities", formShowParameter.getCustomParams().get("multiEntities"));
            showParameter.setCustomParam("multiEntiPermit", formShowParameter.getCustomParams().get("multiEntiPermit"));
            showParameter.setCustomParam("multiEntiAppId", formShowParameter.getCustomParams().get("multiEntiAppId"));
            showParameter.setFormId("hies_multitplimptstart");

        }


        String cusstartpage = map.get("cusstartpage");
        if(StringUtils.isNotBlank(cusstartpage)) {
            showParameter.setFormId(cusstartpage);
        }

        showParameter.setCustomParam("ListName", listName);

        showParameter.setCustomParam("OperateKey", getOperateKey());
        showParameter.setCustomParam("pageId", getView().getPageId());

        showParameter.setCustomParam("PermissionItemId", getPermissionItemId());
        showParameter.setCustomParam("RealPermissionEntityId", getRealPermissionEntityId());

        // Organization ids are sent as a JSON array string; for example, ids 100 and 200 become
        // "[100,200]". The key stays unset when there is no id, such as outside a list with a null
        // mainOrgId.
        List<Long> mainOrgIds = null;
        if (view instanceof IListView) {
            mainOrgIds = ((IListView)getView()).getSelectedMainOrgIds();
        } else if (mainOrgId != null) {
            mainOrgIds = new ArrayList<>();
            mainOrgIds.add(mainOrgId);
        }
        if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
            showParameter.setCustomParam("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
        }
        showParameter.setCustomParam("OperateName", getOperateName().toString());
        log.info("before-show-import-data------billformid=" + billFormId + ", appid=" + formShowParameter.getAppId()
            + ", service_appid=" + formShowParameter.getServiceAppId());
        // importPlugin ends with a comma. Enabled entries of the plugins JSON come first, followed
        // by the calling list's plugins. An entry counts only if its Enabled value is the Boolean
        // true, so the string "true" is skipped. Example: A enabled, B disabled and list plugins X
        // and Y give "A,X,Y,".
        StringBuilder opPlugins = new StringBuilder();
        String pluginstr = map.get("plugins");
        List<Map<String,Object>> plugins= JSONObject.parseObject(pluginstr,new TypeReference<List<Map<String,Object>>>(){});
        if(plugins != null && plugins.size()>0){
            for(Map<String,Object> p: plugins){
                if(Boolean.TRUE.equals(p.get("Enabled"))){
                    opPlugins.append((String)p.get("ClassName")).append(",");
                }
            }
        }
        if (listPlugins != null) {
            opPlugins.append(listPlugins.stream().collect(Collectors.joining(","))).append(",");
        }
        showParameter.setCustomParam("importPlugin", opPlugins.toString());
        // The raw JSON string under parameter is dropped from the start page's params, because the
        // fields used from it have already been read above.
        showParameter.getCustomParams().remove("parameter");


        // Preset files are read straight from the operation parameter map and filtered in place.
        // Only entries whose lowercase enabled key holds the Boolean true are kept, and
        // PreInsFiles stays unset if none remain.
        List<Map<String,Object>> preinsfiles = (List<Map<String,Object>>)parameter.get("preinsfiles");
        if(preinsfiles!=null && !preinsfiles.isEmpty()) {
            preinsfiles.removeIf(p -> !Boolean.TRUE.equals(p.get("enabled")));
            if(!preinsfiles.isEmpty()) {
                showParameter.setCustomParam("PreInsFiles",preinsfiles);
            }
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback names this class and the action id listoperation, so closing the import
        // page calls closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
        showParameter.setCloseCallBack(closeCallBack);
        return showParameter;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
        // The event source shows which kind of page started the import. A list gets the refresh
        // plugin and the ImportRefreshDataCallBack client callback, a form just updates its view,
        // and any other source is ignored.
        Object controller = closedcallbackevent.getSource();
        if(controller instanceof ListController){
            IListView listView = (IListView)((ListController)closedcallbackevent.getSource()).getView();
            this.registerRefreshPlugin(listView);
            listView.addClientCallBack("ImportRefreshDataCallBack");
        }else if(controller instanceof FormController){
            ((FormController)controller).getView().updateView();
        }
    }

    /**
     * Returns at once when the plugin class cannot be loaded. Otherwise the plugin is added as a
     * custom plugin unless the list's form config already declares it; with no form config it is
     * always added. The changed show parameter is then cached again so that it keeps the added
     * plugin.
     */
    private void registerRefreshPlugin(IListView listView) {
        String pluginName = "kd.bos.form.plugin.ImportRefreshListPlugin";
        try{
            Class.forName(pluginName); //判断是否包含此控制插件控制其刷新
        }catch(ClassNotFoundException e){
            return;
        }
        FormShowParameter showParameter = listView.getFormShowParameter();
        Boolean notExists = true;
        if (showParameter.getFormConfig() != null) {
            for (Plugin plugin : showParameter.getFormConfig().getPlugins()) {
                if (StringUtils.equals(plugin.getClassName(), pluginName)) {
                    notExists = false;
                    break;
                }
            }
        }
        if (notExists) {
            listView.getFormShowParameter().addCustPlugin(pluginName);
            listView.cacheFormShowParameter();
        }

    }
}
