/*
 * Edits an export operation's custom parameters: a plugin list kept as a JSON string in the
 * plugins field, and a main entity field chosen in the mainentityuniqueval combo. When the form
 * opens, afterCreateNewData unpacks the saved JSON into the model and fills the combo. Clicking
 * plugins opens a modal picker, and closedCallBack writes its result back. get() then packs both
 * values into a JSON string. The combo's choices come from the static loader in
 * HRImportParaEditPlugin, so both editors offer the same candidate fields.
 */
package kd.bos.ext.hr.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.OperationParameter;

/**
 * 导出操作参数编辑插件
 */
public class HRExportParaEditPlugin extends CustOpParameterPlugin {

	private static final String PLUGINS = "plugins";
	private static final String FIELD_MAIN_ENTITY_UNIQUE = "mainentityuniqueval";

	// 此事件中，初始化一些全局的东西
	@Override
	public void initialize() {
		this.addClickListeners(new String[]{PLUGINS});
	}

	// 此事件中，model不为null，可以对model进行赋值
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// The custom param "Parameter" is itself a map, and that map's own "Parameter" entry holds
		// the saved JSON text; the two lookups unwrap this nesting.
		Map<String, Object> extParam = (Map<String, Object>) params.get("Parameter");

		if (!ObjectUtils.isEmpty(extParam)) {
			IDataModel model = this.getModel();
			// With no saved text, "{}" parses to an empty map, so both fields are set to null
			// instead of the parse failing.
			String extParamStr = extParam.get("Parameter") == null ? "{}" : extParam.get("Parameter").toString();
			Map<String, Object> extParameterMap = JSONObject.parseObject(extParamStr, Map.class);
			model.setValue(FIELD_MAIN_ENTITY_UNIQUE, extParameterMap.get(FIELD_MAIN_ENTITY_UNIQUE));
			// Runs after the value is set: it clears the combo's items and reloads them from the
			// main entity's fields.
			resetMainEntityUQVal();
			model.setValue(PLUGINS, extParameterMap.get(PLUGINS));
		}

	}

	@Override
	public void click(EventObject evt) {
		Control c = (Control) evt.getSource();
		switch (c.getKey()) {
		case PLUGINS:
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setFormId("ide_plugins");
			Object plugsObj = this.getModel().getValue(PLUGINS);
			// A missing or blank value becomes an empty list, so the picker opens empty instead of
			// parsing blank text.
			List<Map<String, Object>> plugins = (plugsObj == null || StringUtils.isBlank(plugsObj.toString()))
					? new ArrayList<>()
					: (List) SerializationUtils.fromJsonStringToList(plugsObj.toString(),
							Map.class);
			formShowParameter.setCustomParam("value", plugins);
			formShowParameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
			formShowParameter.setCustomParam("showeventtab", Boolean.FALSE);
			// This action id must match the one closedCallBack compares (case ignored), or the
			// picked plugins are never stored.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
			this.getView().showForm(formShowParameter);
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Null return data, as when the picker closes without a result, leaves the current plugins
		// value unchanged.
		if (evt.getReturnData() == null) {
			return;
		}
		final String actionId = evt.getActionId();
		if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
			// Stored as a JSON string, which is the form that click() parses and get() casts to
			// String.
			this.getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

	}

	/**
	 * 返回客户的自定义参数
	 *
	 */
	@Override
	public OperationParameter get() {
		CustOperationParameter parameter = new CustOperationParameter();
		String pluginsJSON = (String) this.getModel().getValue(PLUGINS);
		Map<String, Object> map = new HashMap<>(6);
		map.put(PLUGINS, pluginsJSON);
		map.put(FIELD_MAIN_ENTITY_UNIQUE, this.getModel().getValue(FIELD_MAIN_ENTITY_UNIQUE));
		// These keys are the ones afterCreateNewData reads back, so the saved JSON round-trips
		// into this form.
		String optionStr = JSONObject.toJSONString(map);
		parameter.setParameter(optionStr);
		return parameter;
	}

	@Override
	protected void returnParameter(CustOperationParameter v) {
	}

	private void resetMainEntityUQVal() {
		String entityNumber = this.getMainEntity().getKey();
		ComboEdit field4Combo = this.getControl(FIELD_MAIN_ENTITY_UNIQUE);
		field4Combo.setComboItems(Collections.emptyList());
		HRImportParaEditPlugin.loadImportField4Combo(entityNumber, this.getMainEntity().getId(), field4Combo);
	}

	// 此事件中，model中才有数据
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Puts the view into edit status after binding, whatever status it was opened with.
		this.getView().setStatus(OperationStatus.EDIT);
	}

}
