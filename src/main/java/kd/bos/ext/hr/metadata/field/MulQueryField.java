/*
 * Defines a multi-select field whose values come from a query entity, named by base entity id. Its
 * options include display and edit-search properties, a list or tree picker, optional precise
 * search and base data controller plugins. createEditor adds the query display settings through
 * IQueryField, and createServerEditor builds a MulQueryEdit from the same options. For the runtime
 * model, createDynamicProperty builds a child DynamicObjectType with a pkid key and an fbasedataid
 * QueryProp. setDynamicProperty then fills the MulQueryProp, recording build errors without
 * throwing when the query entity, display property or bill form is invalid. Several steps read
 * entityMetadata, so it must be set before they run.
 */
package kd.bos.ext.hr.metadata.field;

import com.google.common.collect.Lists;

import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.edit.MulQueryEdit;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

public class MulQueryField extends MulBasedataField implements IQueryField {
	String editSearchProp;
	String displayProp;
	/**
	 * "list" is the default picker model, and it is the only model under which preciseSearch
	 * reaches the editor.
	 */
	String listModel = "list";
	// 是否精确搜索
	boolean preciseSearch = false;
	/**
	 * 树形列表使用的表单
	 */
	String treeFormId;
	/**
	 * 查询列表使用的表单
	 */
	String billFormId;
	/**
	 * 基础数据控制插件
	 */
	List<Plugin> basedataControllers = Lists.newArrayListWithExpectedSize(4);
	
	private static final long serialVersionUID = -2421227170858625971L;
	
	@SimplePropertyAttribute(name = "EditSearchProp")
	public String getEditSearchProp() {
		return this.editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	@SimplePropertyAttribute(name = "DisplayProp")
	public String getDisplayProp() {
		return this.displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@SimplePropertyAttribute(name = "listModel")
	public String getListModel() {
		return this.listModel;
	}

	public void setListModel(String listModel) {
		this.listModel = listModel;
	}

	@SimplePropertyAttribute(name = "preciseSearch")
	public boolean isPreciseSearch() {
		return preciseSearch;
	}

	public void setPreciseSearch(boolean preciseSearch) {
		this.preciseSearch = preciseSearch;
	}

	@SimplePropertyAttribute(name = "treeFormId")
	public String getTreeFormId() {
		return treeFormId;
	}

	public void setTreeFormId(String treeFormId) {
		this.treeFormId = treeFormId;
	}

	@SimplePropertyAttribute(name = "billFormId")
	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	@CollectionPropertyAttribute(name = "BasedataControllers", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getBasedataControllers() {
		return this.basedataControllers;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}

	@Override
	protected FieldEdit createServerEditor() {
		// The editor is filled from this field's own options only. setServerEditorProperties sets
		// the key, display, used-control and frequent flags separately.
		MulQueryEdit mulQueryEdit = new MulQueryEdit();
		mulQueryEdit.setListModel(this.listModel);
		mulQueryEdit.setTreeFormId(this.treeFormId);
		mulQueryEdit.setBillFormId(this.billFormId);
		mulQueryEdit.setDisplayProp(displayProp);
		mulQueryEdit.setEditSearchProp(editSearchProp);
		
		// 精确搜索只对列表有用
		mulQueryEdit.setPreciseSearch("list".equals(listModel) && preciseSearch);
		mulQueryEdit.setBasedataControllers(this.basedataControllers);
		return mulQueryEdit;
	}
	
	@Override
	public Map<String, Object> createEditor() {
		// Starts from the base class control map and adds qan, dsp/con and ep/epcon through
		// IQueryField.
		Map<String, Object> ctlRet = super.createEditor();
		return createQueryEditor(this.getBaseEntityId(), ctlRet, this.getDisplayProp(), this.getEditSearchProp());
	}
	
	/**
	 * Copies the common field settings. setDynamicProperty overwrites the alias and dbIgnore set
	 * here from the field name right afterwards, using the table name instead.
	 */
	private void fieldSetDynamicProperty(MulBasedataProp prop) {
		prop.setName(getKey());
		prop.setDisplayName(getName());
		prop.setAlias(getFieldName() == null ? "": getFieldName());
		prop.setDbIgnore(StringUtils.isBlank(getFieldName()));
		prop.setFeatures(getFeatures().getValue());
		prop.setGroupControl(isGroupControl());
		prop.setCompareTypeConfig(getCompareTypeConfig());
	}
	
	@Override
	protected void setDynamicProperty(MulBasedataProp prop) {
		fieldSetDynamicProperty(prop);
		// A blank table name marks the property dbIgnore.
		prop.setAlias(getTableName());
		prop.setDbIgnore(StringUtils.isBlank(getTableName()));
		
		// The default-language display name labels every build error recorded below.
		String name = prop.getDisplayName().getDefaultItem();
		prop.setOrgFunc(super.getOrgFuncs());
		if (this.getBaseEntityId() != null) {
			// The id is converted to an entity number. When none is found, an error is recorded,
			// but building continues and stores a null number.
			String number = MetadataDao.getEntityNumberById(this.getBaseEntityId());
			if (number == null) {
				addBuildError(2, "BaseEntityId", String.format(Locale.ROOT, ResManager.loadKDString("“%s”关联的“查询实体”不存在。", "MulQueryField_0", "bos-ext-hr", new Object[0]), name));
			}
			prop.setBaseEntityId(number);
			prop.setMustInput(this.isMustInput());
			// Without a display property, the edit-search property is not copied either.
			if (this.getDisplayProp() == null) {
				addBuildError(2, "BaseEntityId", String.format(Locale.ROOT, ResManager.loadKDString("“%s”显示属性不能为空。", "MulQueryField_2", "bos-ext-hr",
						new Object[0]), name));
			}
			else {
				prop.setDisplayProp(this.getDisplayProp());
				prop.setEditSearchProp(this.getEditSearchProp());
			}
			
			// This runs only when a base entity id is present; without one, the only error
			// recorded is the empty-entity message.
			checkBillFormId(name, number);
		}
		else {
			baseEntityIdNonTip(name);
		}
		if (!StringUtils.isBlank(getOrgFieldId())) {
			// The org field is looked up by id and stored by its lower-cased key. An unknown id
			// leaves the org property unset.
			Field<?> field = entityMetadata.getFieldById(getOrgFieldId());
			if (field != null) {
				prop.setOrgProp(field.getKey().toLowerCase());
			}
		}
		if (StringUtils.isNotEmpty(getBillFormId())) { //动态表单
			((MulQueryProp) prop).setBillFormId(this.getBillFormId());
		}
		// Used/disabled control is copied onto the property here. setServerEditorProperties
		// decides the editor's own flag separately.
		prop.setShowUsed(isShowUsed()); //已使用停用控制
	}
	
	/**
	 * Validates billFormId when one is set; each failure records one error and returns. A form
	 * that cannot be loaded, or that loads as null, fails. A form of model type "list" must have
	 * an entity type id equal to the query entity's number, while other model types skip that
	 * check.
	 */
	protected void checkBillFormId(String name, String entityNumber) {
		if (StringUtils.isNotEmpty(this.getBillFormId())) { //动态表单
			FormConfig formConfig = null;
			try {
				formConfig = FormMetadataCache.getFormConfig(this.billFormId); //可能不存在，会报错
			}
			catch (Exception e) {
				addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("“%s”查询列表不存在。", "MulQueryField_3",
						"bos-ext-hr", new Object[0]), name));
				return;
			}
			if (null == formConfig) {
				addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("“%s”查询列表不存在。", "MulQueryField_3",
						"bos-ext-hr", new Object[0]), name));
				return;
			}
			else if (formConfig.getModelType().equals("list") && !formConfig.getEntityTypeId().equals(entityNumber)) {
				addBuildError(2, "BaseEntityId",
						String.format(ResManager.loadKDString("“%s”查询列表关联实体与查询实体不一致。", "MulQueryField_4", "bos-ext-hr",
								new Object[0]), name));
				return;
			}
		}
	}
	
	/**
	 * Records the error used when the field has no base entity id.
	 */
	protected void baseEntityIdNonTip(final String fieldName) {
		addBuildError(2, "BaseEntityId", String.format(Locale.ROOT, ResManager.loadKDString("“%s”关联的“查询实体”不能为空。", "MulQueryField_1", "bos-ext-hr", new Object[0]), fieldName));
	}
	
	protected void setServerEditorProperties(FieldEdit editor) {
		editor.setFieldKey(getKey());
		MulQueryEdit mulQueryEdit = (MulQueryEdit) editor;
		mulQueryEdit.setDisplayProp(this.getDisplayProp());
		// Report filter and report form models never get used/disabled control. The model type
		// comparison ignores case.
		if ("ReportFilterModel".equalsIgnoreCase(entityMetadata.getModelType()) || "ReportFormModel".equalsIgnoreCase(entityMetadata.getModelType())) {
			mulQueryEdit.setShowUsed(false); //报表不做已使用停用控制
		}
		else {
			mulQueryEdit.setShowUsed(isShowUsed()); //已使用停用控制
		}
		mulQueryEdit.setShowFrequent(isShowFrequent());
	}
	
	@Override
	protected MulQueryProp createDynamicProperty() {
		// The values are held in a child type named by the field key and aliased to the field's
		// table. The DB route key is copied only when a table name exists; otherwise it is an
		// empty string.
		DynamicObjectType type = new DynamicObjectType(getKey());
		type.setAlias(getTableName());
		type.setDbIgnore(StringUtils.isBlank(getTableName()));
		type.setDBRouteKey((StringUtils.isNotBlank(getTableName())) ? this.entityMetadata.getDBRouteKey(): "");
		// registerProperties runs before the prop is created, so the type already carries pkid,
		// and fbasedataid when a base entity id is set.
		registerProperties(type);
		MulQueryProp prop = new MulQueryProp(getKey(), type);
		prop.setMustInput(isMustInput());
		return prop;
	}
	
	@Override
	protected void registerProperties(DynamicObjectType type) {
		//创建basedata的子属性，并注册属性
		String pkName = "pkid";
		// pkid is the Long primary key of each row, aliased "Fpkid".
		DynamicSimpleProperty pkProp = new LongProp();
		pkProp.setName(pkName);
		pkProp.setPrimaryKey(true);
		pkProp.setAlias("F" + pkName);
		type.registerSimpleProperty(pkProp);
		
		// fbasedataid, aliased FBasedataId, carries the query entity number and display settings.
		// It is marked dbIgnore and is added only when a base entity id is set.
		if (this.getBaseEntityId() != null) {
			QueryProp baseProp = new QueryProp();
			String number = MetadataDao.getEntityNumberById(this.getBaseEntityId());
			baseProp.setBaseEntityId(number);
			baseProp.setAlias("FBasedataId"); 
			baseProp.setName("fbasedataid");
			baseProp.setDisplayProp(this.getDisplayProp());
			baseProp.setEditSearchProp(this.getEditSearchProp());
			baseProp.setDbIgnore(true);
			
			type.addProperty(baseProp);
		}
	}

	/**
	 * Reads the query entity's metadata and maps the pk type of its first bill or query entity: 0
	 * gives VARCHAR and any other value gives BIGINT. It returns 0 when neither kind of entity is
	 * present.
	 */
	public int getFieldDBType() {
		EntityMetadata baseEntityMetadata = (EntityMetadata)MetadataDao.readMeta(getBaseEntityId(), MetaCategory.Entity);
		int dbType = 0;
        for (Entity<?, ?> entity : baseEntityMetadata.getEntitys()) {
            if (entity instanceof BillEntity) { 
                dbType = ((BillEntity) entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT; break;
            }else if (entity instanceof QueryEntity) {
                dbType = ((QueryEntity) entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT; break;
            }
        }
        return dbType;
	}
}
