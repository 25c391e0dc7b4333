/*
 * Edits an import operation's custom parameters: a JSON plugin list, a cusstartpage value, and a
 * main entity field picked in the mainentityuniqueval combo, using the same open, pick and save
 * flow as the export editor. The static helpers build that combo. loadImportField4Combo reads the
 * entity's runtime metadata, keeps importable fields through isValid, skips property types through
 * ignoreUniqueValField, and matches the remaining properties with isPropertyImport.
 * sortKeyFieldItems then moves the organization and bill number entries forward. The export editor
 * calls loadImportField4Combo as well, so changes here affect both.
 */
package kd.bos.ext.hr.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.PrintCountField;
import kd.bos.metadata.entity.businessfield.UserAvatarField;
import kd.bos.metadata.entity.commonfield.AttachmentCountField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IconField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.OperationParameter;

/**
 * 导入操作参数编辑插件
 */
public class HRImportParaEditPlugin extends CustOpParameterPlugin {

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
		Map<String, Object> extParam = (Map<String, Object>) params.get("Parameter");

		if (StringUtils.isNotBlank(extParam)) {
			IDataModel model = this.getModel();
			// The nested "Parameter" map holds the saved JSON text under its own "Parameter" key;
			// with no text, "{}" yields null for every field.
			String extParamStr = extParam.get("Parameter") == null ? "{}" : extParam.get("Parameter").toString();
			Map<String, Object> extParameterMap = JSONObject.parseObject(extParamStr, Map.class);
			model.setValue(PLUGINS, extParameterMap.get(PLUGINS));
			model.setValue("cusstartpage", extParameterMap.get("cusstartpage"));
			// The stored unique value is set first; resetMainEntityUQVal then clears the combo
			// items and reloads them for the main entity.
			model.setValue(FIELD_MAIN_ENTITY_UNIQUE, extParameterMap.get(FIELD_MAIN_ENTITY_UNIQUE));
			resetMainEntityUQVal();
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
			List<Map<String, Object>> plugins = (plugsObj == null || StringUtils.isBlank(plugsObj.toString()))
					? new ArrayList<>()
					: (List) SerializationUtils.fromJsonStringToList(plugsObj.toString(),
							Map.class);
			formShowParameter.setCustomParam("value", plugins);
			formShowParameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
			formShowParameter.setCustomParam("showeventtab", Boolean.FALSE);
			// The action id must match the one closedCallBack compares (case ignored), or the
			// picked plugins are not stored.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
			this.getView().showForm(formShowParameter);
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Null return data, as when the picker closes without a result, keeps the current plugins
		// value.
		if (evt.getReturnData() == null) {
			return;
		}
		final String actionId = evt.getActionId();
		if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
			this.getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
		}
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
		// cusstartpage is saved only by the import editor, next to plugins and the unique value,
		// under the same keys afterCreateNewData reads back.
		map.put("cusstartpage", this.getModel().getValue("cusstartpage"));
		map.put(FIELD_MAIN_ENTITY_UNIQUE, this.getModel().getValue(FIELD_MAIN_ENTITY_UNIQUE));
		String optionStr = JSONObject.toJSONString(map);
		parameter.setParameter(optionStr);
		return parameter;
	}

	private void resetMainEntityUQVal() {
		String entityNumber = this.getMainEntity().getKey();
		ComboEdit field4Combo = this.getControl(FIELD_MAIN_ENTITY_UNIQUE);
		field4Combo.setComboItems(Collections.emptyList());
		loadImportField4Combo(entityNumber, this.getMainEntity().getId(), field4Combo);
	}

	/*
	 * 操作关键字，适用于单据、基础资料（下拉框）
	 */
	public static void loadImportField4Combo(String billFormId, String entityId, ComboEdit combo) {
		List<ComboItem> keyFieldItems = Lists.newArrayListWithCapacity(16);
		// entityId is read as runtime entity metadata. A non-empty master id means the fields are
		// taken from that master entity, whose key replaces the billFormId that was passed in.
		AbstractMetadata readMeta = MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		if (StringUtils.isNotEmpty(readMeta.getMasterId())) {
			EntityMetadata metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(readMeta.getMasterId(),
					MetaCategory.Entity);
			billFormId = metadata.getKey();
		}
		// Both lookups use the entity number: the runtime type supplies the properties to list,
		// and the designer metadata supplies the field definitions that decide which properties
		// qualify.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(billFormId);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
				MetadataDao.getIdByNumber(billFormId, MetaCategory.Entity), MetaCategory.Entity);
		List<EntityItem<?>> entityItems = entityMetadata.getItems();
		// 遍历单据字段属性，判断是否为需要过滤的类型
		List<EntityItem<?>> newItems = entityItems.stream().filter(item -> {
			boolean flag = item instanceof Field;
			if (flag) {
				return isValid((Field) item);
			}
			return flag;
		}).collect(Collectors.toList());

		// Properties are visited in the entity type's order, which is the combo order before
		// sorting; each entry shows the display name and stores the property name.
		Iterator iterator = entityType.getProperties().iterator();
		while (iterator.hasNext()) {
			IDataEntityProperty prop = (IDataEntityProperty) iterator.next();
			if (ignoreUniqueValField(prop)) {
				continue;
			}
			if (isPropertyImport(newItems, prop)) {
				keyFieldItems.add(new ComboItem(prop.getDisplayName(), prop.getName()));
			}
		}
		// When nothing qualifies, the combo is left untouched; after resetMainEntityUQVal has
		// cleared it, the combo stays empty.
		if (!keyFieldItems.isEmpty()) {
			// 将组织、编号调整到靠前位置
			sortKeyFieldItems(keyFieldItems, entityType);
			combo.setComboItems(keyFieldItems);
		}
	}

	public static boolean isValid(Field field) {
		// A field qualifies only if it has a non-empty field name, has the importable feature set,
		// and is none of the listed field types.
		return StringUtils.isNotEmpty(field.getFieldName()) && field.getFeatures().isImportable()
				&& !(field instanceof BillStatusField) && !(field instanceof CheckBoxField)
				&& !(field instanceof RadioField) && !(field instanceof RadioGroupField)
				&& !(field instanceof ModifierField) && !(field instanceof UserAvatarField)
				&& !(field instanceof PrintCountField) && !(field instanceof PictureField)
				&& !(field instanceof IconField) && !(field instanceof AttachmentCountField)
				&& !(field instanceof AttachmentField) && !(field instanceof MasterIdField);
	}

	public static boolean isPropertyImport(List<EntityItem<?>> newItems, IDataEntityProperty prop) {
		for (EntityItem<?> entityItem : newItems) {
			// Besides matching by its own key, a date range field matches a property named after
			// its start or end date key; the scan returns on the first match.
			if (entityItem instanceof DateRangeField) {
				DateRangeField field = (DateRangeField) entityItem;
				if (StringUtils.equals(field.getStartDateFieldKey(), prop.getName())
						|| StringUtils.equals(field.getEndDateFieldKey(), prop.getName())) {
					return true;
				}
			}
			if (StringUtils.equals(prop.getName(), entityItem.getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将满足条件的字段 编号 组织优先显示在前面
	 *
	 * @param keyFieldItems 关键字下拉项
	 * @param entityType    实体类型
	 */
	private static void sortKeyFieldItems(List<ComboItem> keyFieldItems, MainEntityType entityType) {
		// 校验是否有编号、组织
		String orgKey = "";
		boolean hasOrg = false;
		boolean hasBillNo = false;
		int orgIndex = 0;
		int billNoIndex = 0;
		// A missing entity type or main org leaves orgKey empty, and the isNotEmpty check then
		// keeps any item from counting as the organization.
		if (entityType != null && entityType.getMainOrg() != null) {
			orgKey = entityType.getMainOrg();
		}
		for (int i = 0; i < keyFieldItems.size(); i++) {
			ComboItem comboItem = keyFieldItems.get(i);
			// Because this is an if/else-if, an item counted as the organization is not also
			// tested against billno; if several items match, the last index found wins.
			if (StringUtils.isNotEmpty(orgKey) && StringUtils.equals(orgKey, comboItem.getValue())) {
				hasOrg = true;
				orgIndex = i;
			} else if (StringUtils.equals("billno", comboItem.getValue())) {
				hasBillNo = true;
				billNoIndex = i;
			}

		}
		// Example: [a,b,org,c,billno]. Taking org and billno out gives [a,b,c]; org goes in at 1
		// and billno after it: [a,org,billno,b,c]. From [billno,a,org] it is [a,org,billno].
		ComboItem orgItem = hasOrg ? keyFieldItems.get(orgIndex) : null;
		ComboItem billNoItem = hasBillNo ? keyFieldItems.get(billNoIndex) : null;
		keyFieldItems.removeIf(item -> item == orgItem || item == billNoItem);
		// Math.min keeps the insert point valid when the removal empties the list: from [org,
		// billno] nothing remains, index is 0, and the result is [org, billno] again.
		int index = Math.min(1, keyFieldItems.size());
		if (hasOrg) {
			// The increment places billno right after org; without an org entry, billno takes
			// org's slot.
			keyFieldItems.add(index++, orgItem);
		}
		if (hasBillNo) {
			keyFieldItems.add(index, billNoItem);
		}

	}

	/**
	 * 该实体属性类型被忽略，通常不是唯一的
	 *
	 * @param prop 实体属性
	 * @return 是否忽略
	 */
	public static boolean ignoreUniqueValField(IDataEntityProperty prop) {
		// These types are tested first, so a property that matches both this list and a later one
		// is kept; types in neither list are also kept.
		if ((prop instanceof BigIntProp) || (prop instanceof IntegerProp) || (prop instanceof DateProp)) {
			return false;
		} else if ((prop instanceof MulBasedataProp) || (prop instanceof MulQueryProp) || (prop instanceof MulComboProp)
				|| ((Object) prop instanceof BigDecimal) || (prop instanceof DecimalProp) || (prop instanceof TimeProp)
				|| (prop instanceof DateTimeProp) || (prop instanceof ItemClassProp)
				|| (prop instanceof ItemClassTypeProp) || (prop instanceof AdminDivisionProp)
				|| (prop instanceof RefBillProp)) {
			// Returning true skips the property, so it is never offered in the combo.
			return true;
		}
		return false;

	}

	// 此事件中，model中才有数据
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Puts the view into edit status after binding, whatever status it was opened with.
		this.getView().setStatus(OperationStatus.EDIT);
	}

}
