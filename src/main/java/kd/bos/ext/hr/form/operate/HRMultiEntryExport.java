/*
 * Starts an export of entry rows. invokeOperation builds the parameters for a modal export start
 * page, and when an entry key can be resolved from them it checks that entry's row count. If the
 * entry is empty, a tip is shown and the action stops; otherwise HRHiesHelper.sendGetGridInfo is
 * called before the page opens. The page receives the target entity, a caption, permission data,
 * the enabled plugin class names and the operateparam value from the parameter JSON. Closing the
 * page returns control through closedCallBack, which refreshes a list or updates a form.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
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
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.svc.util.OpExistChecker;

public class HRMultiEntryExport extends DefaultDynamicFormOperate implements ICloseCallBack {

	private static Log LOGGER = LogFactory.getLog(HRMultiEntryExport.class);

	/**
	 * The parameters are built before the row check because the entry key is read back from their
	 * custom params. With a blank key the page opens without any row count or sendGetGridInfo
	 * call.
	 */
	public OperationResult invokeOperation() {
		Boolean opExist = OpExistChecker.check(this.getEntityId(),getType(),this.getView());
		if(!opExist){
			return null;
		}
		FormShowParameter showParameter = this.createShowParameter();
		String entryKey = HRHiesHelper.getEntryKey(showParameter.getCustomParams());
		if (StringUtils.isNotBlank(entryKey)) {
			int totalRow = getView().getModel().getEntryRowCount(entryKey);
			if (totalRow == 0) {
				getView().showTipNotification(
						ResManager.loadKDString("分录中无数据无需导出。", "HREntryExport_1", "bos-ext-hr"));
				return null;
			}
			// 发送分录导出信息
			HRHiesHelper.sendGetGridInfo(getView(), entryKey);
		}
		this.getView().showForm(showParameter);
		return null;
	}

	private FormShowParameter createShowParameter() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hies_multientry_exptstar");
		Map<String, Object> parameter = this.getParameter();
		String billFormId = null;
		String listName = null;
		IFormView view = this.getView();
		FormShowParameter formShowParameter = view.getFormShowParameter();

		// A list supplies the entity id and caption from its form config. A bill or form uses its
		// own entity and prefers the show parameter caption, falling back to the config caption or
		// to an empty string.
		if (view instanceof IListView) {
			IListView listview = (IListView) view;
			FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
			billFormId = config.getEntityTypeId();
			listName = config.getCaption().toString();// 列表名称
			showParameter.setCustomParam("BillTypeId", ((ListShowParameter) formShowParameter).getBillTypeId());
		} else if (view instanceof IBillView || view instanceof FormView) {
			billFormId = view.getEntityId();
			String caption = formShowParameter.getCaption();
			if (StringUtils.isNotBlank(caption)) {
				listName = caption;
			} else {
				listName = formShowParameter.getFormConfig() != null
						? formShowParameter.getFormConfig().getCaption().toString() : "";
			}
		}

		List<String> listPlugins = new ArrayList<>();
		Map<String, Object> paramMap = new HashMap<>();
		// With no operation parameters paramMap stays empty, so plugins parses to nothing and
		// exportPlugin becomes an empty string.
		if(parameter!=null && !parameter.isEmpty()){
			paramMap =JSONObject.parseObject((String)parameter.getOrDefault("parameter", "{}"), Map.class);
		}
		List<Map<String, Object>> plugins = JSONObject.parseObject((String) paramMap.get("plugins"),
				new TypeReference<List<Map<String, Object>>>() {
				});
		// Only entries whose Enabled value is the Boolean true are kept, joined by commas with no
		// trailing comma; for example, A enabled and B disabled give "A".
		if (plugins != null && plugins.size() > 0) {
			listPlugins.addAll(plugins.stream().filter(plugin -> Boolean.TRUE.equals(plugin.get("Enabled")))
					.map(plugin -> (String) plugin.get("ClassName")).collect(Collectors.toList()));
		}

		showParameter.setCustomParam("exportPlugin", listPlugins.stream().collect(Collectors.joining(",")));
		showParameter.setCustomParam("ServiceAppId", formShowParameter.getServiceAppId());
		showParameter.setCustomParam("CheckRightAppId", formShowParameter.getCheckRightAppId());
		showParameter.setCustomParam("formId", billFormId);
		showParameter.setCustomParam("ListName", listName);

		showParameter.setCustomParam("OperateKey", this.getOperateKey());
		showParameter.setCustomParam("pageId", this.getView().getPageId());

		showParameter.setCustomParam("PermissionItemId", this.getPermissionItemId());
		showParameter.setCustomParam("RealPermissionEntityId", this.getRealPermissionEntityId());
		showParameter.setCustomParam("RealPermissionEntityId", this.getRealPermissionEntityId());
		showParameter.setCustomParam("OperateName", this.getOperateName().toString());

		Map<String, Object> map = new HashMap<String, Object>();
		if(parameter!=null && !parameter.isEmpty()){
			// The parameter JSON is parsed again here. Its operateparam value becomes hr_entryId,
			// and the entry key resolved from the params set so far becomes hr_entryKey, so both
			// are set only when operation parameters exist.
			map = JSONObject.parseObject((String)parameter.get("parameter"), Map.class);
			// 设置操作备注
			showParameter.setCustomParam("hr_entryId", map.get("operateparam"));
			// 设置分录key
			showParameter.setCustomParam("hr_entryKey", HRHiesHelper.getEntryKey(showParameter.getCustomParams()));
		}

		LOGGER.info("before-show-import-data------billformid=" + billFormId + ", appid=" + formShowParameter.getAppId()
				+ ", service_appid=" + formShowParameter.getServiceAppId() + "hr_entryId:" + map.get("operateparam"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
		showParameter.setCloseCallBack(closeCallBack);
		return showParameter;
	}

	/**
	 * A list that started the export is refreshed and a form has its view updated; any other
	 * source is ignored.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
		Object controller = closedcallbackevent.getSource();
		if (controller instanceof ListController) {
			((IListView) ((ListController) closedcallbackevent.getSource()).getView()).refresh();
		} else if (controller instanceof FormController) {
			((FormController) controller).getView().updateView();
		}
	}
}
