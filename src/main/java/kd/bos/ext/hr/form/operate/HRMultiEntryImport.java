/*
 * Runs as a form or list operation that opens a modal import start page and refreshes the calling
 * view when that page closes. invokeOperation first confirms the operation exists, then builds the
 * show parameter and displays it. createShowParameter fills the parameter with the source entity,
 * list caption, plugin class names, permission ids, main org ids and enabled preinstalled files,
 * all taken from the operation parameter and the current view. After the page opens, the entry key
 * resolved through HRHiesHelper is used to ask the client grid for its information. closedCallBack
 * is registered under this class name and runs when the page closes.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.form.operate.helper.HRHiesHelper;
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
import kd.bos.svc.util.OpExistChecker;

public class HRMultiEntryImport extends DefaultDynamicFormOperate implements ICloseCallBack {
	private static Log LOGGER = LogFactory.getLog(HRMultiEntryImport.class);

	@Override
	public boolean needSelectData() {
		// Returning false lets the import start even when no rows are selected in the list.
		return false;
	}

	@Override
	protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult opr) {
		// In a list view, permission is checked against the main orgs of the selected rows. Null
		// ids are dropped first, and an empty result falls back to org 0. In a bill or form view
		// the single mainOrgId is used, or 0 when it is null.
		if (getView() instanceof IListView) {
			List<Long> mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
			mainOrgIds.removeIf(id -> id == null);
			if (mainOrgIds.isEmpty()) {
				doPermission(opr, getPermissionItemId(), 0L);
			} else {
				doPermission(opr, getPermissionItemId(), mainOrgIds);
			}
		} else {
			doPermission(opr, getPermissionItemId(), mainOrgId != null ? mainOrgId : 0L);
		}
		return 1;
	}

	@Override
	public OperationResult invokeOperation() {
		// 检查操作是否存在
		Boolean opExist = OpExistChecker.check(getEntityId(), getType(), getView());
		// A missing operation ends here with a null result, so no page is opened and no grid
		// request is sent.
		if (!opExist) {
			return null;
		}
		FormShowParameter showParameter = createShowParameter();
		getView().showForm(showParameter);// 弹出界面后，向表格控件请求分录信息
		// The entry key is computed from "formId" and "hr_entryId", which createShowParameter has
		// already put into the custom params. With no matching entry item, no grid request is
		// sent.
		String entryKey = HRHiesHelper.getEntryKey(showParameter.getCustomParams());
		if (StringUtils.isNotBlank(entryKey)) {
			HRHiesHelper.sendGetGridInfo(getView(), entryKey);
		}
		return null;
	}

	protected FormShowParameter createShowParameter() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hies_multientry_imptstart");
		Map<String, Object> parameter = getParameter();
		Map<String, Object> map = new HashMap<>();
		if (parameter != null && !parameter.isEmpty()) {
			// The "parameter" entry holds a JSON string; "{}" stands in when it is absent, which
			// gives an empty map. For example, {"cusstartpage":"x"} replaces the default start
			// page with form x.
			map = (Map<String, Object>) JSONObject.parseObject((String) parameter.getOrDefault("parameter", "{}"), Map.class);
			String cusstartpage = (String) map.get("cusstartpage");
			if (StringUtils.isNotBlank(cusstartpage)) {
				showParameter.setFormId(cusstartpage);
			}
			showParameter.setCustomParams(parameter);

		}
		String billFormId = null;
		String listName = null;
		IFormView view = getView();
		FormShowParameter formShowParameter = view.getFormShowParameter();
		List<String> listPlugins = new ArrayList<>();
		if (view instanceof IListView) {
			IListView listview = (IListView) view;
			AbstractListViewPluginProxy listViewPluginProxy = (AbstractListViewPluginProxy) listview
					.getService(FormViewPluginProxy.class);
			// Class names of the list's own plugins are collected first; enabled plugins from the
			// parameter JSON are appended to them further down.
			listPlugins = listViewPluginProxy.getPlugIns().stream().map(plugin -> plugin.getPluginName())
					.collect(Collectors.toList());
			FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
			billFormId = config.getEntityTypeId();
			listName = config.getCaption().toString();
			// Only a list view has a bill type; bill and form views never set "BillTypeId".
			showParameter.setCustomParam("BillTypeId", ((ListShowParameter) formShowParameter).getBillTypeId());
		} else if (view instanceof IBillView || view instanceof FormView) {
			billFormId = view.getEntityId();
			// A non-blank caption from the show parameter wins. Otherwise the caption comes from
			// the form config, or "" when there is no config.
			String caption = formShowParameter.getCaption();
			if (StringUtils.isNotBlank(caption)) {
				listName = caption;
			} else {
				listName = formShowParameter.getFormConfig() != null
						? formShowParameter.getFormConfig().getCaption().toString()
						: "";
			}
		}

		List<Map<String, Object>> plugins = JSONObject.parseObject((String) map.get("plugins"),
				new TypeReference<List<Map<String, Object>>>() {
				}, new Feature[0]);

		if (plugins != null && plugins.size() > 0) {
			// Only entries whose "Enabled" is Boolean.TRUE count, so the string "true" or a
			// missing flag is skipped. For example, list plugin A plus enabled entry B gives the
			// importPlugin value "A,B".
			listPlugins.addAll(plugins.stream().filter(plugin -> Boolean.TRUE.equals(plugin.get("Enabled")))
					.map(plugin -> (String) plugin.get("ClassName")).collect(Collectors.toList()));
		}

		// 添加自定义值
		showParameter.setCustomParam("importPlugin", listPlugins.stream().collect(Collectors.joining(",")));
		showParameter.setCustomParam("ServiceAppId", formShowParameter.getServiceAppId());
		showParameter.setCustomParam("CheckRightAppId", formShowParameter.getCheckRightAppId());
		showParameter.setCustomParam("formId", billFormId);
		showParameter.setCustomParam("ListName", listName);
		showParameter.setCustomParam("OperateKey", getOperateKey());
		showParameter.setCustomParam("pageId", getView().getPageId());
		showParameter.setCustomParam("PermissionItemId", getPermissionItemId());
		showParameter.setCustomParam("RealPermissionEntityId", getRealPermissionEntityId());
		showParameter.setCustomParam("RealPermissionEntityId", getRealPermissionEntityId());
		showParameter.setCustomParam("hr_entryId", map.get("operateparam"));
		// This must follow the "formId" and "hr_entryId" puts, because getEntryKey reads both
		// values from these same custom params.
		showParameter.setCustomParam("hr_entryKey", HRHiesHelper.getEntryKey(showParameter.getCustomParams()));

		// 主业务组织
		List<Long> mainOrgIds = null;
		if (view instanceof IListView) {
			// Lists send the selected main org ids, while other views send a one-element list only
			// when mainOrgId is set. "MainOrgIds" is written only for a non-empty list, as a JSON
			// array such as [100,200].
			mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
		} else {
			if (mainOrgId != null) {
				mainOrgIds = new ArrayList<Long>();
				mainOrgIds.add(mainOrgId);
			}
		}
		if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
			showParameter.setCustomParam("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
		}

		// 保存当前操作名称
		showParameter.setCustomParam("OperateName", getOperateName().toString());
		LOGGER.info("before-show-import-data------billformid=" + billFormId + ", appid="
				+ formShowParameter.getAppId() + ", service_appid=" + formShowParameter.getServiceAppId() + "hr_entryId:"
				+ map.get("operateparam"));

		// 删除parameter中的json字符串
		showParameter.getCustomParams().remove("parameter");

		// 获取预置附件库文件
		List<Map<String, Object>> preinsfiles = parameter == null ? null : (List) parameter.get("preinsfiles");
		if (!(preinsfiles == null || preinsfiles.isEmpty())) {
			// Only files whose "enabled" is Boolean.TRUE are kept, and this filters the list held
			// in the operation parameter in place. For example, [{enabled:true},{enabled:false}]
			// leaves one entry. When nothing survives, "PreInsFiles" is not set.
			preinsfiles.removeIf(p -> !Boolean.TRUE.equals(p.get("enabled")));
			if (!preinsfiles.isEmpty()) {
				showParameter.setCustomParam("PreInsFiles", preinsfiles);
			}
		}

		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 回调时使用
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
		showParameter.setCloseCallBack(closeCallBack);
		return showParameter;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
		// A list caller is refreshed and a form caller has its view updated. Any other event
		// source is ignored.
		Object source = closedcallbackevent.getSource();
		if (source instanceof ListController) {
			IListView listView = ((IListView) ((ListController) (closedcallbackevent.getSource())).getView());
			listView.refresh();
		} else if (source instanceof FormController) {
			((FormController) source).getView().updateView();
		}
	}
}
