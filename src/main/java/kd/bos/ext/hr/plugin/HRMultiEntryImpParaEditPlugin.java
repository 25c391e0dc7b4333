/*
 * Edits the custom parameter of a multi-entry import operation. When the form opens, it reads the
 * operation's saved JSON and the form's metadata context from the show parameters. It then fills
 * the "operateparam" combo with the form's entry entities and restores the plugins and
 * cusstartpage fields. Clicking the plugins field opens a modal plugin editor seeded with the
 * current list, and its close callback writes the edited list back as JSON. get() packs the three
 * model values into a JSON string under the same keys afterCreateNewData reads, so a saved
 * parameter round-trips.
 */
package kd.bos.ext.hr.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.OperationParameter;

/**
 * description: 多分录导入参数编辑插件
 *
 */
public class HRMultiEntryImpParaEditPlugin extends CustOpParameterPlugin {

	/**
	 * 插件输入框标识
	 */
	private static final String PLUGINS = "plugins";

	@Override
	public void initialize() {
		String[] keys = { PLUGINS };
		this.addClickListeners(keys);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parentParam = this.getView().getFormShowParameter();
		Map<String, Object> customParams = parentParam.getCustomParams();
		List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) customParams.get("MetaContext");// 业务对象上下文元数据

		Map<String, Object> parameterMap = (Map<String, Object>) customParams.get("Parameter");// 选中的操作选项

		// A missing parameter map is replaced with an empty one, so getOrDefault yields "{}" and
		// parsing gives an empty map: plugins then defaults to "[]" and cusstartpage to null.
		if (parameterMap == null) {
			parameterMap = new HashMap<>(16);
		}

		IDataModel model = this.getModel();
		String parameter = parameterMap.getOrDefault("Parameter", "{}").toString();
		Map map = JSONObject.parseObject(parameter, Map.class);

		// Only the first list of the metadata context is scanned for entry entities.
		updateComboItems(formContext.get(0), (String) map.get("operateparam"));
		// The "[]" default lets the click handler parse an empty list instead of treating the
		// field as unset.
		model.setValue(PLUGINS, map.getOrDefault(PLUGINS, "[]"));
		model.setValue("cusstartpage", map.get("cusstartpage"));
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();

		switch (key) {
		case PLUGINS:
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			// 插件编辑表单
			parameter.setFormId("ide_plugins");
			Object plugins = this.getModel().getValue(PLUGINS);
			// A null or blank plugins value gives the editor an empty list; otherwise the stored
			// JSON array is parsed into a list of maps.
			parameter.setCustomParam("value", plugins == null || StringUtils.isBlank(plugins.toString())
					? new ArrayList<Map<String, Object>>()
					: SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class));
			parameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
			/* 此参数用于增加事件tab开关 */
			parameter.setCustomParam("showeventtab", Boolean.FALSE);
			// The action id must match the one checked in closedCallBack, or the returned plugins
			// are ignored.
			parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
			this.getView().showForm(parameter);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Closing the editor without return data leaves the plugins field unchanged.
		if (evt.getReturnData() == null) {
			return;
		}

		String actionId = evt.getActionId();

		if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");

			// The returned list replaces the field as a JSON string, which is the form click()
			// parses and get() saves.
			this.getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
		}
	}

	@Override
	public OperationParameter get() {
		CustOperationParameter parameter = new CustOperationParameter();
		// The field holds JSON text, so it is passed through as a string rather than
		// re-serialized.
		String pluginsJSON = (String) this.getModel().getValue(PLUGINS);

		Map<String, Object> map = new HashMap<>(6);
		map.put(PLUGINS, pluginsJSON);
		map.put("cusstartpage", this.getModel().getValue("cusstartpage"));
		map.put("operateparam", this.getModel().getValue("operateparam"));
		// These keys match the ones afterCreateNewData reads, so reopening the form restores all
		// three values.
		parameter.setParameter(JSONObject.toJSONString(map));

		return parameter;
	}

	/**
	 * 更新下拉框的选项
	 *
	 * @param formContext
	 */
	private void updateComboItems(List<Map<String, Object>> formContext, String operateparam) {
		// A null context leaves the combo's existing items untouched.
		if (formContext == null) {
			return;
		}

		List<ComboItem> operateParamItems = new ArrayList<ComboItem>();
		for (Map<String, Object> field : formContext) {
			// Only fields typed EntryEntity, TreeEntryEntity or SubEntryEntity (case-insensitive)
			// become items, labelled by Name with Id as the value.
			String fieldType = field.get("_Type_").toString();
			// 多分录
			if (fieldType.equalsIgnoreCase("EntryEntity") || fieldType.equalsIgnoreCase("TreeEntryEntity")
					|| fieldType.equalsIgnoreCase("SubEntryEntity")) {
				operateParamItems.add(new ComboItem(new LocaleString(field.get("Name").toString()),
						field.get("Id").toString()));
			}
		}

		// 更新下拉框选项
		ComboEdit cb = (ComboEdit) this.getView().getControl("operateparam");
		// The item list replaces any previous items, so it may be empty if the form has no
		// entries.
		cb.setComboItems(operateParamItems);

		// 回填已选的分录
		if (operateParamItems.size() > 0 && StringUtils.isNotEmpty(operateparam)) {
			// The saved selection is restored only when at least one entry item exists and the
			// saved value is non-empty; it is not checked against the new item ids.
			this.getModel().setValue("operateparam", operateparam);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.getView().setStatus(OperationStatus.EDIT); // 设置当前页面的状态为编辑
	}
}
