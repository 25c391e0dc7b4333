/*
 * Drives a form-designer dialog that configures a mirror field: the user picks a source form and
 * entity, a mirror type, join fields, a filter and write-back options. On confirm it creates any
 * missing mirror fields in the designer and returns the packed parameters to the parent. On new
 * data, the parameter map passed by the parent is read once, cached in propValue and replayed into
 * the model, and the source form and mirror type are then locked. Clicks on the join-field and
 * filter labels open pickers whose results come back through closedCallBack, keyed by the same
 * control key used as the action id. Changing the source entity or mirror type reloads or clears
 * the mirror-field entry grid.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.util.MirrorControlUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.ExpressionEditHelper;
import kd.bos.metadata.treebuilder.FieldTreeShowHelper;
import kd.bos.metadata.treebuilder.FilterEditHelper;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @desc
 *       镜像字段参数编辑插件
 */
public class MirrorFieldParamPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(MirrorFieldParamPlugin.class);

    /**
     * Model field keys of this dialog; the label keys also serve as CloseCallBack action ids, so
     * click and closedCallBack must use the same constants.
     */
    private static final String KEY_SRC_FORM_ID = "srcformid";
    private static final String KEY_SRC_ENTITY_ID = "srcentityid";
    private static final String KEY_MIR_TYPE = "mirrortype";
    private static final String KEY_MIR_ENTRY_KEY = "mirentrykey";
    private static final String KEY_MIR_CONTAINER_ID = "mircontainerid";
    private static final String KEY_LOAD_MIR_DATA = "loadmirdataenabled";
    private static final String KEY_LEFT_JOIN_FIELD = "leftjoinfield";
    private static final String KEY_LEFT_JOIN_FIELD_NAME = "leftjoinfieldname";
    private static final String KEY_RIGHT_JOIN_FIELD = "rightjoinfield";
    private static final String KEY_RIGHT_JOIN_FIELD_NAME = "rightjoinfieldname";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_FILTER_DESC = "filterdesc";
    private static final String KEY_BTN_OK = "btnok";

    private static final String KEY_WRITEBACK_ENABLED = "writebackenabled";
    private static final String KEY_WRITE_BACK_TYPE = "writebacktype";
    private static final String KEY_WRITEBACK_OP = "operationkeys";

    /**
     * Property names read from base data objects; "Id" and "Key" are the capitalised keys found in
     * the designer metadata item maps.
     */
    private static final String PROP_ID = "id";
    private static final String PROP_NUMBER = "number";
    private static final String PROP_NAME = "name";
    private static final String PROP_ENTITY_ID = "basedatafield_id";
    private static final String PROP_ELEMENT_ID = "Id";
    private static final String PROP_ELEMENT_KEY = "Key";

    /**
     * Filter fields and values that beforeF7Select appends to the source-form list.
     */
    private static final String FLD_FORM_TYPE = "type";
    private static final String FLD_MODEL_TYPE = "modeltype";
    private static final String FLD_INHERIT_PATH = "inheritpath";
    private static final String VAL_EXCLUDE_FORM_TYPE = "2";
    private static final String VAL_BASE_FORM_MODEL = "BaseFormModel";

    /**
     * Default parent template ids, used when the app parameter is missing, blank or holds only
     * separators.
     */
    private static final String TPL_EMPLOYEE_TIMELINE = "4S261NBA2/VN";
    private static final String TPL_EMPLOYEE_FULL = "4S1QHXFUTL+B";
    private static final String TPL_ASSIGN_FULL = "4S1QMD18NBVI";
    private static final String TPL_ASSIGN_TIMELINE = "4S264WARXWSY";

    /**
     * App id and parameter key used to load a comma-separated list of parent template ids.
     */
    private static final String APP_ID_HBSS = "XYRL3+A8Z+Z";
    private static final String PARAM_KEY_PARENT_TEMPLATES = "mirrorFieldParentTemplates";

    /**
     * Display formats; for example, display name "Employee" with key "name" gives "Employee(name)"
     * and "Employee.name".
     */
    private static final String FORMAT_FIELD_DISPLAY = "%s(%s)";
    private static final String FORMAT_FULL_FIELD_NAME = "%s.%s";
    private static final String CTRL_FORM_DESIGNER = "formdesigner";
    private static final String RETURN_VALUE = "value";
    private static final String RETURN_ALIAS = "alias";
    private static final String MIRROR_TYPE_ENTRY = "entry";

    /**
     * Keys of the parameter map exchanged with the parent; initParam reads the same keys that
     * buildParams writes.
     */
    private static final String PARAM_SRC_FORM_ID = "SrcFormId";
    private static final String PARAM_SRC_FORM_NUMBER = "SrcFormNumber";
    private static final String PARAM_SRC_ENTITY_NUMBER = "SrcEntityNumber";
    private static final String PARAM_MIRROR_TYPE = "MirrorType";
    private static final String PARAM_MIR_CONTAINER_ID = "MirContainerId";
    private static final String PARAM_LOAD_MIR_DATA = "LoadMirDataEnabled";
    private static final String PARAM_LEFT_JOIN_FIELD = "LeftJoinField";
    private static final String PARAM_RIGHT_JOIN_FIELD = "RightJoinField";
    private static final String PARAM_FILTER = "Filter";
    private static final String PARAM_MIR_FIELDS = "MirrorFields";
    private static final String PARAM_SRC_PK_FIELD_ID = "MirPkFieldId";
    private static final String PARAM_WRITEBACK_ENABLED = "WritebackEnabled";
    private static final String PARAM_WRITE_BACK_TYPE = "WritebackType";
    private static final String PARAM_WRITEBACK_OP = "OperationKeys";

    /**
     * Keys of each element in the MirrorFields JSON array.
     */
    private static final String PARAM_SRC_ID = "srcId";
    private static final String PARAM_MIR_ID = "mirId";
    /**
     * Custom params of this dialog that are copied unchanged into the returned data.
     */
    private static final String CUSTOM_PARAM_ITEM_ID = "itemId";
    private static final String CUSTOM_PARAM_META_TYPE = "metaType";
    private static final String CUSTOM_PARAM_PROPERTY_NAME = "propertyName";

    /**
     * Lazily filled by getPropValue; once read it is never null, because a missing or non-map
     * value becomes an empty map.
     */
    private Map<String, Object> propValue = null;
    /**
     * Built once by buildEntityFieldTree and never rebuilt for the life of this plugin.
     */
    private TreeNode entityTreeRoot = null;
    /**
     * Metadata items of the entity being designed, cached by getEntityItems and shared by the tree
     * builder and both creators.
     */
    private List<Map<String, Object>> entityItems = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the source-form picker is filtered; beforeF7Select checks the property name again.
        BasedataEdit refFormEdit = this.getControl(KEY_SRC_FORM_ID);
        refFormEdit.addBeforeF7SelectListener(this);
        addClickListeners(KEY_BTN_OK,KEY_LEFT_JOIN_FIELD_NAME, KEY_RIGHT_JOIN_FIELD_NAME, KEY_FILTER_DESC);
    }

    @Override
    public void click(EventObject evt) {
        // Dispatches on the clicked control key; the OK button commits, and the three labels open
        // their pickers.
        String key = ((Control) evt.getSource()).getKey();
        LOG.debug("mirrorParam click, key: {}", key);
        if (KEY_BTN_OK.equals(key)) {
            createMirrorFieldAndPackageMirrorParams();
        } else if (KEY_LEFT_JOIN_FIELD_NAME.equals(key)) {
            showLeftFields();
        } else if (KEY_RIGHT_JOIN_FIELD_NAME.equals(key)) {
            showRightFields();
        } else if (KEY_FILTER_DESC.equals(key)) {
            showFilterEdit();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        if (StringUtils.isEmpty(returnData)) {
            return;
        }
        LOG.debug("mirrorParam closedCallBack, actionId: {}", actionId);
        if (KEY_LEFT_JOIN_FIELD_NAME.equals(actionId)) {
            setLeftFieldName(returnData);
        } else if (KEY_RIGHT_JOIN_FIELD_NAME.equals(actionId)) {
            setRightFieldName(returnData);
        } else if (KEY_FILTER_DESC.equals(actionId)) {
            setFilterValue(returnData);
        }
    }

    /**
     * Shows a right join field as readable text built from the source entity's property tree.
     * Without a source entity or entity number, the raw key is stored in both fields. For example,
     * display name "Employee", translated text "Name" and key "name" give "Employee.Name(name)".
     */
    private void setRightFieldName(String rightField) {
        if (StringUtils.isEmpty(rightField)) {
            return;
        }
        DynamicObject entityObj = (DynamicObject) getModel().getValue(KEY_SRC_ENTITY_ID);
        if (entityObj == null) {
            this.getModel().setValue(KEY_RIGHT_JOIN_FIELD_NAME, rightField);
            this.getModel().setValue(KEY_RIGHT_JOIN_FIELD, rightField);
            return;
        }
        String entityNumber = entityObj.getString(PROP_NUMBER);
        if (StringUtils.isEmpty(entityNumber)) {
            this.getModel().setValue(KEY_RIGHT_JOIN_FIELD_NAME, rightField);
            this.getModel().setValue(KEY_RIGHT_JOIN_FIELD, rightField);
            return;
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        PropTreeBuildOption option = new PropTreeBuildOption();
        // This translation tree keeps the primary key and physical fields only. It sets fewer
        // exclusions than the picker tree in showRightFields.
        option.setIncludePKField(true);
        option.setOnlyPhysicsField(true);
        option.setCurrentEntity(mainType.getName());
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
        String fieldName = ExpressionEditHelper.tranExpr(root, rightField);
        // The entity display-name prefix is added only when the entity has one.
        if (mainType.getDisplayName() != null) {
            fieldName = String.format(FORMAT_FULL_FIELD_NAME, mainType.getDisplayName().toString(), fieldName);
        }
        this.getModel().setValue(KEY_RIGHT_JOIN_FIELD_NAME, String.format(FORMAT_FIELD_DISPLAY, fieldName, rightField));
        this.getModel().setValue(KEY_RIGHT_JOIN_FIELD, rightField);
    }

    /**
     * The left join field belongs to the form being designed, so its label comes from the
     * designer's own field tree.
     */
    private void setLeftFieldName(String leftField) {
        String fieldName = this.getFieldName(leftField);
        this.getModel().setValue(KEY_LEFT_JOIN_FIELD_NAME, fieldName);
        this.getModel().setValue(KEY_LEFT_JOIN_FIELD, leftField);
    }

    /**
     * Looks the key up in the cached designer entity tree, searching down to depth 10. An unknown
     * key is still prefixed with the root text: a missing key "k" under root "Bill" gives
     * "Bill.k". When the tree can't be built, the raw key is returned unprefixed.
     */
    private String getFieldName(String fieldKey) {
        if (StringUtils.isEmpty(fieldKey)) {
            return fieldKey;
        }
        TreeNode root = this.buildEntityFieldTree();
        if (root == null) {
            return fieldKey;
        }
        TreeNode node = root.getTreeNode(fieldKey, 10);
        String fieldName = (node != null) ? node.getText() : fieldKey;
        return String.format(FORMAT_FULL_FIELD_NAME, root.getText(), fieldName);
    }

    /**
     * Does nothing until a source entity with a number is chosen; the picker lists its physical
     * head fields and primary key, without base-data reference properties or child entities.
     */
    private void showRightFields() {
        DynamicObject entityObj = (DynamicObject) getModel().getValue(KEY_SRC_ENTITY_ID);
        if (entityObj == null) {
            return;
        }
        String entityNumber = entityObj.getString(PROP_NUMBER);
        if (StringUtils.isEmpty(entityNumber)) {
            return;
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setIncludePKField(true);
        option.setOnlyPhysicsField(true);
        option.setTestIncludeFiledNumber(true);
        option.setIncludeBDRefProp(false);
        option.setIncludeChildEntity(false);
        option.setCurrentEntity(mainType.getName());
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);

        FieldTreeShowHelper.showSingleTreeNode(this.getView(), root, new CloseCallBack(this, KEY_RIGHT_JOIN_FIELD_NAME));
    }

    /**
     * The stored filter JSON is parsed back so the editor opens with the current condition; the
     * editor targets the source entity number.
     */
    private void showFilterEdit() {
        DynamicObject entityObj = (DynamicObject) getModel().getValue(KEY_SRC_ENTITY_ID);
        if (entityObj == null) {
            return;
        }
        String entityNumber = entityObj.getString(PROP_NUMBER);

        String filter = (String) this.getModel().getValue(KEY_FILTER);
        FilterCondition filterCondition = this.parseFilterCondition(filter);
        FilterEditHelper.showFilterConditionEdit(this.getView(), entityNumber, (FilterFieldBuildOption) null,
                filterCondition,
                new CloseCallBack(this, KEY_FILTER_DESC));
    }

    /**
     * Returns null for empty or unparseable JSON, so the editor opens blank instead of failing.
     */
    private FilterCondition parseFilterCondition(String filterJson) {
        if (StringUtils.isEmpty(filterJson)) {
            return null;
        }
        try {
            return SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        } catch (RuntimeException exp) {
            LOG.warn("mirrorParam parseFilterCondition failed, filterJson: {}",
                    (filterJson != null ? filterJson.length() : 0), exp);
            return null;
        }
    }

    /**
     * Opens a single-select tree of the designed entity's head fields; no dialog appears when the
     * tree can't be built.
     */
    private void showLeftFields() {
        TreeNode root = this.buildEntityFieldTree();
        if (root != null) {
            FieldTreeShowHelper.showSingleTreeNode(this.getView(), root,
                    new CloseCallBack(this, KEY_LEFT_JOIN_FIELD_NAME));
        }
    }

    /**
     * Builds the designed entity's field tree from the cached metadata items, limited to the bill
     * head and including the primary key. Node text includes the field key. Returns null when no
     * items are available.
     */
    private TreeNode buildEntityFieldTree() {
        if (this.entityTreeRoot != null) {
            return this.entityTreeRoot;
        }
        List<Map<String, Object>> items = this.getEntityItems();
        if (items == null) {
            return null;
        }
        EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
        option.setOnlyBillHead(true);
        option.setIncludePKField(true);
        option.setOutTextWithKey(true);
        option.setIncludeBDRefProp(false);
        option.setIncludeChildEntity(false);
        this.entityTreeRoot = FormTreeBuilder.buildEntityFieldsTree(items, option);
        return this.entityTreeRoot;
    }

    /**
     * Fetches the designed entity's metadata through the property edit helper once and reuses it
     * afterwards.
     */
    private List<Map<String, Object>> getEntityItems() {
        if (this.entityItems != null) {
            return this.entityItems;
        }
        PropertyEditHelper editHelper = new PropertyEditHelper();
        this.entityItems = editHelper.getEntityMeta(this.getView());
        return this.entityItems;
    }



    /**
     * Commits the dialog in a fixed order. First it loads the grid entries and creates the new
     * mirror fields, which may also create the container and change its id. Next it copies the new
     * ids into the entries and resolves the primary-key field inside the (possibly new) container.
     * Finally it packs the parameters, pushes the designer changes and returns them to the parent
     * before closing.
     */
    private void createMirrorFieldAndPackageMirrorParams() {
        LOG.info("mirrorParam createAndPackage start, srcEntityId: {}, mirrorType: {}", this.getSrcEntityId(), this.getMirrorType());
        // 生成镜像字段
        MirrorFieldEntryLoader entryLoader = this.makeMirrorFieldEntryLoader();
        List<MirrorFieldEntry> mirrorFields = entryLoader.getMirrorFields();

        // Both ids come from the parameters the dialog was opened with; they are null for a fresh
        // configuration, because the empty map yields null.
        String mirContainerId = (String) this.getPropValue().get(PARAM_MIR_CONTAINER_ID);
        String mirPkFieldId = (String) this.getPropValue().get(PARAM_SRC_PK_FIELD_ID);

        FormDesigner formDesigner = this.getFormDesigner();
        // True only when fields were created in this run; it is passed to the primary-key creator.
        boolean mirContainerExist = false;

        List<MirrorFieldEntry> newMirrorFields = entryLoader.getNewMirrorFields(); //构建新镜像字段
        if (CollectionUtils.isNotEmpty(newMirrorFields)) {
            MirrorFieldCreator creator = this.makeMirrorFieldCreator(newMirrorFields, formDesigner, mirContainerId);
            creator.createMirrorFields();
            mirContainerId = creator.getMirContainerId();
            // New entries start without a mirror id; this fills them so the returned JSON carries
            // the ids.
            this.updateMirrorFieldIds(mirrorFields, creator.getMirrorFieldKey2IdMap());
            mirContainerExist = true;
        }

        // Runs whenever the grid has rows, including runs with no new fields, so existing
        // configurations still get their primary-key field id resolved.
        if (!entryLoader.getMirrorFields().isEmpty()) {
            MirrorPkFieldIdCreator pkFieldCreator = this.makeMirrorPkFieldIdCreator(formDesigner, mirContainerId, mirPkFieldId);
            pkFieldCreator.create(mirContainerExist);
            mirPkFieldId = pkFieldCreator.getMirPkFieldId();
        }

        //返回参数给父页面
        Map<String, Object> mirrorParams = this.packageMirrorParams(mirContainerId, mirrorFields, mirPkFieldId);
        LOG.info("mirrorParam createAndPackage finish, mirContainerId: {}, newFieldCount: {}, mirPkFieldId: {}",
                new Object[]{mirContainerId, (newMirrorFields != null ? newMirrorFields.size() : 0), (mirPkFieldId != null ? mirPkFieldId : "NULL")});

        // Sends the designer view's pending actions so the fields created above reach the
        // designer; skipped when no designer view was found.
        if (formDesigner != null) {
            this.getView().sendFormAction(formDesigner.getView());
        }

        this.getView().returnDataToParent(mirrorParams);
        this.getView().close();
    }

    /**
     * Entries that already have an id keep it; the others look up their field key in the creator's
     * key-to-id map, and a key missing from the map leaves the id empty.
     */
    private void updateMirrorFieldIds(List<MirrorFieldEntry> mirrorFields, Map<String, String> fieldKeyToIdMap) {
        for (MirrorFieldEntry mirrorField : mirrorFields) {
            if (StringUtils.isNotEmpty(mirrorField.getMirFieldId())) {
                continue;
            }
            String mirFieldId = fieldKeyToIdMap.get(mirrorField.getMirFieldKey());
            if (StringUtils.isNotEmpty(mirFieldId)) {
                mirrorField.setMirFieldId(mirFieldId);
            }
        }
    }

    /**
     * Configures the primary-key creator with the current mirror type, the container id resolved
     * by the field step, and both designer item lists.
     */
    private MirrorPkFieldIdCreator makeMirrorPkFieldIdCreator(FormDesigner formDesigner, String mirContainerId, String mirPkFieldId) {
        MirrorPkFieldIdCreator creator = new MirrorPkFieldIdCreator(mirPkFieldId, formDesigner);
        creator.setMirrorType(this.getMirrorType());
        creator.setMirContainerId(mirContainerId);
        creator.setFormItems(this.getFormItems());
        creator.setEntityItems(this.getEntityItems());
        return creator;
    }

    /**
     * Passes only the new entries, together with the source entity, mirror type, entry key,
     * container id and the item id of the property being edited.
     */
    private MirrorFieldCreator makeMirrorFieldCreator(List<MirrorFieldEntry> newMirrorFields, FormDesigner formDesigner, String mirContainerId) {
        String srcEntityId = this.getSrcEntityId();
        String mirrorType = this.getMirrorType();
        MirrorFieldCreator creator = new MirrorFieldCreator(srcEntityId, mirrorType, newMirrorFields, formDesigner);

        creator.setMirEntryKey(this.getMirEntryKey());
        creator.setMirContainerId(mirContainerId);
        creator.setMirItemId(this.getMirItemId());
        creator.setFormItems(this.getFormItems());
        creator.setEntityItems(this.getEntityItems());
        return creator;
    }

    /**
     * A new loader is built on each call from the current source entity id and mirror type.
     */
    private MirrorFieldEntryLoader makeMirrorFieldEntryLoader() {
        String entityId = this.getSrcEntityId();
        String mirrorType = this.getMirrorType();
        return new MirrorFieldEntryLoader(entityId, mirrorType, this.getView());
    }

    /**
     * True only when a source entity is selected and its id is non-empty.
     */
    private boolean hasSrcEntityId() {
        DynamicObject entityObj = (DynamicObject) getModel().getValue(KEY_SRC_ENTITY_ID);
        return (entityObj != null) && StringUtils.isNotEmpty(entityObj.getString(PROP_ID));
    }

    private boolean hasMirrorType() {
        String mirrorType = (String) getModel().getValue(KEY_MIR_TYPE);
        return StringUtils.isNotEmpty(mirrorType);
    }

    /**
     * Returns null when the property edit helper finds no designer view; that null is passed on to
     * the creators.
     */
    private FormDesigner getFormDesigner() {
        PropertyEditHelper editHelper = new PropertyEditHelper();
        IFormView designerView = editHelper.getDesignFormView(this.getView());
        if (designerView == null) {
            return null;
        }
        return (FormDesigner) designerView.getControl(CTRL_FORM_DESIGNER);
    }

    /**
     * Not cached: designer form metadata is fetched on every call.
     */
    private List<Map<String, Object>> getFormItems() {
        PropertyEditHelper editHelper = new PropertyEditHelper();
        return editHelper.getFormMeta(this.getView());
    }

    private String getMirItemId() {
        return (String) this.getView().getFormShowParameter().getCustomParam(CUSTOM_PARAM_ITEM_ID);
    }

    private Object getValue(String key) {
        return this.getModel().getValue(key);
    }

    /**
     * With no source form, value and alias are both null. The itemId, metaType and propertyName
     * custom params are always copied back to the parent.
     */
    private Map<String, Object> packageMirrorParams(String mirContainerId, List<MirrorFieldEntry> mirrorFields, String mirPkFieldId) {
        Map<String, Object> returnData = new HashMap<>(9);
        DynamicObject formObj = (DynamicObject) getModel().getValue(KEY_SRC_FORM_ID);
        if (formObj != null) {
            returnData.put(RETURN_VALUE, this.buildParams(mirContainerId, mirrorFields, mirPkFieldId));
            returnData.put(RETURN_ALIAS, this.buildAlias());
        } else {
            returnData.put(RETURN_VALUE, null);
            returnData.put(RETURN_ALIAS, null);
        }

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        returnData.put(CUSTOM_PARAM_ITEM_ID, customParams.get(CUSTOM_PARAM_ITEM_ID));
        returnData.put(CUSTOM_PARAM_META_TYPE, customParams.get(CUSTOM_PARAM_META_TYPE));
        returnData.put(CUSTOM_PARAM_PROPERTY_NAME, customParams.get(CUSTOM_PARAM_PROPERTY_NAME));
        return returnData;
    }

    /**
     * Gives "name(number)" of the source form, for example "Leave(hr_leave)", or an empty string
     * when none is selected.
     */
    private String buildAlias() {
        DynamicObject form = (DynamicObject) this.getModel().getValue(KEY_SRC_FORM_ID);
        if (form == null) {
            return "";
        } else {
            return String.format(FORMAT_FIELD_DISPLAY, form.getString(PROP_NAME), form.getString(PROP_NUMBER));
        }
    }

    /**
     * Requires a selected source form (checked by packageMirrorParams). Raw model values are
     * passed through for the join, filter and write-back fields. The MirrorFields key is left out
     * entirely when the grid is empty.
     */
    private Map<String, Object> buildParams(String mirContainerId, List<MirrorFieldEntry> mirrorFields, String mirPkFieldId) {
        Map<String, Object> mirrorParams = new HashMap<>();
        DynamicObject formObj = (DynamicObject) this.getModel().getValue(KEY_SRC_FORM_ID);
        DynamicObject entityObj = (DynamicObject) this.getModel().getValue(KEY_SRC_ENTITY_ID);
        mirrorParams.put(PARAM_SRC_FORM_ID, formObj.getString(PROP_ID));
        mirrorParams.put(PARAM_SRC_FORM_NUMBER, formObj.getString(PROP_NUMBER));
        mirrorParams.put(PARAM_SRC_ENTITY_NUMBER, entityObj.getString(PROP_NUMBER));
        mirrorParams.put(PARAM_MIRROR_TYPE, this.getMirrorType());
        mirrorParams.put(PARAM_MIR_CONTAINER_ID, mirContainerId);
        mirrorParams.put(PARAM_SRC_PK_FIELD_ID, mirPkFieldId);

        mirrorParams.put(PARAM_LOAD_MIR_DATA, this.getValue(KEY_LOAD_MIR_DATA));
        mirrorParams.put(PARAM_LEFT_JOIN_FIELD, this.getValue(KEY_LEFT_JOIN_FIELD));
        mirrorParams.put(PARAM_RIGHT_JOIN_FIELD, this.getValue(KEY_RIGHT_JOIN_FIELD));
        mirrorParams.put(PARAM_FILTER, this.getValue(KEY_FILTER));

        mirrorParams.put(PARAM_WRITEBACK_ENABLED, this.getValue(KEY_WRITEBACK_ENABLED));
        mirrorParams.put(PARAM_WRITE_BACK_TYPE, this.getValue(KEY_WRITE_BACK_TYPE));
        mirrorParams.put(PARAM_WRITEBACK_OP, this.getValue(KEY_WRITEBACK_OP));

        if (!mirrorFields.isEmpty()) {
            mirrorParams.put(PARAM_MIR_FIELDS, this.buildMirrorFieldsJson(mirrorFields));
        }
        return mirrorParams;
    }

    /**
     * Serialises each entry as a srcId/mirId pair, for example [{"srcId":"a1","mirId":"b2"}]; an
     * entry whose id stayed unresolved puts a null mirId into its map.
     */
    private String buildMirrorFieldsJson(List<MirrorFieldEntry> mirrorFields) {
        List<Map<String, String>> mirrorFieldParams = new ArrayList<>(mirrorFields.size());
        for (MirrorFieldEntry mirrorField : mirrorFields) {
            Map<String, String> mirrorFieldParam = new HashMap<>();
            mirrorFieldParam.put(PARAM_SRC_ID, mirrorField.getSrcFieldId());
            mirrorFieldParam.put(PARAM_MIR_ID, mirrorField.getMirFieldId());
            mirrorFieldParams.add(mirrorFieldParam);
        }
        return SerializationUtils.toJsonString(mirrorFieldParams);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (KEY_SRC_ENTITY_ID.equals(propertyName) || KEY_MIR_TYPE.equals(propertyName)) {
            LOG.info("mirrorParam propertyChanged, propertyName: {}, hasSrcEntity: {}, hasMirrorType: {}", new Object[]{propertyName, this.hasSrcEntityId(), this.hasMirrorType()});
            if (this.hasSrcEntityId() && this.hasMirrorType()) {
                this.makeMirrorFieldEntryLoader().reloadMirrorFields();
            } else {
                this.getModel().deleteEntryData(MirrorFieldEntryLoader.KEY_MIRROR_FIELD_ENTRY);
                this.getView().updateView(MirrorFieldEntryLoader.KEY_MIRROR_FIELD_ENTRY);
            }
            // The entry key depends on the mirror type alone, so it is recomputed only when that
            // field changes.
            if (KEY_MIR_TYPE.equals(propertyName)) {
                this.setEntryKeyAndTable();
            }
        }
    }

    /**
     * For the "entry" type, the key is built by MetadataUtil from "entry" and the ISV id; any
     * other type blanks the key.
     */
    private void setEntryKeyAndTable() {
        if (MIRROR_TYPE_ENTRY.equals(this.getValue(KEY_MIR_TYPE))) {
            String mirEntryKey = MetadataUtil.getItemExtKey(MIRROR_TYPE_ENTRY, MetadataUtil.getIsvId());
            getModel().setValue(KEY_MIR_ENTRY_KEY, mirEntryKey);
        } else {
            getModel().setValue(KEY_MIR_ENTRY_KEY, "");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.initParam();
    }

    /**
     * The source form and entity are set first, because the join-field, filter and mirror-field
     * steps translate against the source entity. Nothing happens when the parent passed no
     * parameters. The final step disables the source form and mirror type for an existing
     * configuration.
     */
    private void initParam() {
        Map<String, Object> propValue = this.getPropValue();
        if ((propValue == null) || propValue.isEmpty()) {
            return;
        }
        LOG.debug("mirrorParam initParam, hasPropValue: true");
        this.initSrcFormAndEntity(propValue);
        this.initMirContainerId(propValue);
        this.initEntryKey(propValue);
        this.initLoadMirData(propValue);
        this.initJoinFields(propValue);
        this.initFilter(propValue);
        this.initWritebackConfig(propValue);
        this.getView().setEnable(false, KEY_SRC_FORM_ID, KEY_MIR_TYPE);
    }

    /**
     * Mirror type and mirror fields are initialised only when a source form id is present.
     */
    private void initSrcFormAndEntity(Map<String, Object> propValue) {
        String srcFormId = (String) propValue.get(PARAM_SRC_FORM_ID);
        if (StringUtils.isEmpty(srcFormId)) {
            return;
        }
        // The id is set and the base data object is read back, so its entity property can be
        // inspected.
        this.getModel().setValue(KEY_SRC_FORM_ID, srcFormId);
        DynamicObject srcFormObj = (DynamicObject) this.getModel().getValue(KEY_SRC_FORM_ID);
        if (srcFormObj != null) {
            this.initSrcEntityFromForm(srcFormObj);
        }
        this.initMirrorType(propValue);
        this.initMirrorFields();
    }

    /**
     * Takes the entity id from the form's basedatafield_id property when its type defines one; a
     * runtime error is swallowed and leaves the entity unset.
     */
    private void initSrcEntityFromForm(DynamicObject srcFormObj) {
        try {
            if (srcFormObj.getDataEntityType().getProperties().containsKey(PROP_ENTITY_ID)) {
                String entityId = srcFormObj.getString(PROP_ENTITY_ID);
                getModel().setValue(KEY_SRC_ENTITY_ID, entityId);
            }
        } catch (RuntimeException ignore) {
            // ignore
        }
    }

    private void initMirrorType(Map<String, Object> propValue) {
        String mirrorType = (String) propValue.get(PARAM_MIRROR_TYPE);
        if (StringUtils.isNotEmpty(mirrorType)) {
            getModel().setValue(KEY_MIR_TYPE, mirrorType);
        }
    }

    private void initMirContainerId(Map<String, Object> propValue) {
        String mirContainerId = (String) propValue.get(PARAM_MIR_CONTAINER_ID);
        if (StringUtils.isNotEmpty(mirContainerId)) {
            getModel().setValue(KEY_MIR_CONTAINER_ID, mirContainerId);
        }
    }

    /**
     * Only for the entry type with a known container id: it finds the designed entity item whose
     * Id equals the container id and uses that item's Key. The loop stops at the first match, even
     * when that Key is empty.
     */
    private void initEntryKey(Map<String, Object> propValue) {
        String mirrorType = (String) propValue.get(PARAM_MIRROR_TYPE);
        String mirContainerId = (String) propValue.get(PARAM_MIR_CONTAINER_ID);
        if (!MIRROR_TYPE_ENTRY.equals(mirrorType) || StringUtils.isEmpty(mirContainerId)) {
            return;
        }
        for (Map<String, Object> entityItem : this.getEntityItems()) {
            if (!mirContainerId.equals(entityItem.get(PROP_ELEMENT_ID))) {
                continue;
            }
            String mirEntryKey = (String) entityItem.get(PROP_ELEMENT_KEY);
            if (StringUtils.isNotEmpty(mirEntryKey)) {
                getModel().setValue(KEY_MIR_ENTRY_KEY, mirEntryKey);
            }
            break;
        }
    }

    /**
     * Only Boolean values are copied; a value of any other type leaves the model default.
     */
    private void initLoadMirData(Map<String, Object> propValue) {
        Object loadMirDataObj = propValue.get(PARAM_LOAD_MIR_DATA);
        if (loadMirDataObj instanceof Boolean) {
            getModel().setValue(KEY_LOAD_MIR_DATA, loadMirDataObj);
        }
    }

    /**
     * Each side is set through its display helper so the label text is rebuilt along with the key.
     */
    private void initJoinFields(Map<String, Object> propValue) {
        String leftJoinField = (String) propValue.get(PARAM_LEFT_JOIN_FIELD);
        if (StringUtils.isNotEmpty(leftJoinField)) {
            this.setLeftFieldName(leftJoinField);
        }

        String rightJoinField = (String) propValue.get(PARAM_RIGHT_JOIN_FIELD);
        if (StringUtils.isNotEmpty(rightJoinField)) {
            this.setRightFieldName(rightJoinField);
        }
    }

    private void initFilter(Map<String, Object> propValue) {
        String filter = (String) propValue.get(PARAM_FILTER);
        if (StringUtils.isNotEmpty(filter)) {
            this.setFilterValue(filter);
        }
    }

    /**
     * The enabled flag must be a Boolean, and the type and operations must be non-empty strings;
     * otherwise the model values are kept.
     */
    private void initWritebackConfig(Map<String, Object> propValue) {
        Object writeBackObj = propValue.get(PARAM_WRITEBACK_ENABLED);
        if (writeBackObj instanceof Boolean) {
            getModel().setValue(KEY_WRITEBACK_ENABLED, writeBackObj);
        }

        String writeBackType = (String) propValue.get(PARAM_WRITE_BACK_TYPE);
        if (StringUtils.isNotEmpty(writeBackType)) {
            getModel().setValue(KEY_WRITE_BACK_TYPE, writeBackType);
        }

        String writeBackAction = (String) propValue.get(PARAM_WRITEBACK_OP);
        if (StringUtils.isNotEmpty(writeBackAction)) {
            getModel().setValue(KEY_WRITEBACK_OP, writeBackAction);
        }
    }

    /**
     * Reads the "value" parameter through the property edit helper once. A non-map result becomes
     * an empty map, so later get calls return null instead of failing.
     */
    private Map<String, Object> getPropValue() {
        if (this.propValue != null) {
            return this.propValue;
        }

        PropertyEditHelper editHelper = new PropertyEditHelper();
        Object value = editHelper.getParamValue(this.getView(), RETURN_VALUE);
        this.propValue = (value instanceof Map) ? (Map) value : Collections.emptyMap();
        return this.propValue;
    }

    /**
     * An empty filter clears both fields. Without a source entity, the raw JSON doubles as its
     * description. Otherwise the JSON is parsed and translated into a readable description; unlike
     * parseFilterCondition, no parse error is caught here.
     */
    private void setFilterValue(String filterJson) {
        if (StringUtils.isEmpty(filterJson)) {
            this.getModel().setValue(KEY_FILTER_DESC, null);
            this.getModel().setValue(KEY_FILTER, null);
            return;
        }
        DynamicObject entityObj = (DynamicObject) this.getModel().getValue(KEY_SRC_ENTITY_ID);
        if (entityObj == null) {
            this.getModel().setValue(KEY_FILTER_DESC, filterJson);
            this.getModel().setValue(KEY_FILTER, filterJson);
            return;
        }
        String entityNumber = entityObj.getString(PROP_NUMBER);
        assert entityNumber != null;
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterCondition filterCondition =
                SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        String filterDesc = FilterEditHelper.tranCondition(mainType, filterCondition);
        this.getModel().setValue(KEY_FILTER_DESC, filterDesc);
        this.getModel().setValue(KEY_FILTER, filterJson);
    }

    /**
     * Reads the cached propValue field directly, so getPropValue must already have run, as it does
     * in initParam. The stored fields are handed to the loader before reloadMirrorFields.
     */
    private void initMirrorFields() {
        MirrorFieldEntryLoader entryLoader = this.makeMirrorFieldEntryLoader();
        String mirFieldsJson = (String) this.propValue.get(PARAM_MIR_FIELDS);
        if (StringUtils.isNotEmpty(mirFieldsJson)) {
            List<MirrorField> mirrorFields = MirrorControlUtil.fromJsonString(mirFieldsJson);
            List<MirrorFieldEntryLoader.RelMirrorField> relMirrorFields = this.buildRelMirrorFields(mirrorFields);
            entryLoader.setOldMirrorFields(relMirrorFields);
            LOG.info("mirrorParam initMirrorFields, oldFieldCount: {}", relMirrorFields.size());
        }

        entryLoader.reloadMirrorFields();
    }

    /**
     * Maps stored mirror ids to source ids, then walks the designer form items and keeps only
     * items whose Id is a stored mirror id, taking their Key and Name. Stored fields with no
     * matching item are dropped. Results follow form item order, and a duplicate mirror id keeps
     * its last source id.
     */
    private List<MirrorFieldEntryLoader.RelMirrorField> buildRelMirrorFields(List<MirrorField> mirrorFields) {
        Map<String, String> mirFieldIdToSrcId = new HashMap<>(mirrorFields.size());
        for (MirrorField mirrorField : mirrorFields) {
            mirFieldIdToSrcId.put(mirrorField.getMirId(), mirrorField.getSrcId());
        }

        List<Map<String, Object>> itemFormMetas = this.getFormItems();
        assert itemFormMetas != null;

        List<MirrorFieldEntryLoader.RelMirrorField> relMirrorFields = new ArrayList<>(mirrorFields.size());

        for (Map<String, Object> itemFormMeta : itemFormMetas) {
            String id = (String) itemFormMeta.get(PROP_ELEMENT_ID);
            String srcFieldId = mirFieldIdToSrcId.get(id);
            if (StringUtils.isEmpty(srcFieldId)) {
                continue;
            }

            MirrorFieldEntryLoader.RelMirrorField relMirrorField = new MirrorFieldEntryLoader.RelMirrorField();
            relMirrorField.setMirFieldId(id);
            relMirrorField.setSrcFieldId(srcFieldId);
            relMirrorField.setMirFieldKey((String) itemFormMeta.get(PROP_ELEMENT_KEY));
            relMirrorField.setMirFieldName((String) itemFormMeta.get("Name"));
            relMirrorFields.add(relMirrorField);
        }
        return relMirrorFields;
    }

    /**
     * Returns null when no source entity is selected.
     */
    private String getSrcEntityId() {
        DynamicObject entityObj = (DynamicObject) getModel().getValue(KEY_SRC_ENTITY_ID);
        return (entityObj != null) ? entityObj.getString(PROP_ID) : null;
    }

    private String getMirEntryKey() {
        return (String) getModel().getValue(KEY_MIR_ENTRY_KEY);
    }

    private String getMirrorType() {
        return (String) getModel().getValue(KEY_MIR_TYPE);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (!KEY_SRC_FORM_ID.equals(evt.getProperty().getName())) {
            return;
        }

        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = formShowParameter.getListFilterParameter().getQFilters();

        // 1、 type<>'2'
        filters.add(new QFilter(FLD_FORM_TYPE, "!=", VAL_EXCLUDE_FORM_TYPE));
        // 2、 modeltype = BaseFormModel
        filters.add(new QFilter(FLD_MODEL_TYPE, "=", VAL_BASE_FORM_MODEL));
        // 3、【可选】 按父模板的继承路径过滤
        QFilter inheritFilter = this.buildInheritPathFilter();
        if (inheritFilter != null) {
            filters.add(inheritFilter);
        }
        LOG.debug("mirrorParam beforeF7Select, filterCount: {}", filters.size());
    }

    /**
     * ORs one substring match per template id; for ids A and B the result is inheritpath like
     * '%A%' or inheritpath like '%B%'.
     */
    private QFilter buildInheritPathFilter() {
        List<String> parentTemplateIds = this.loadParentTemplateIdsFromParam();
        if (parentTemplateIds.isEmpty()) {
            return null;
        }

        QFilter filter = null;
        for (String tplId : parentTemplateIds) {
            QFilter tplFilter = new QFilter(FLD_INHERIT_PATH, "like", "%" + tplId + "%");
            filter = (filter == null) ? tplFilter : filter.or(tplFilter);
        }
        return filter;
    }

    /**
     * Loads the app parameter from the parameter cache, splits it on commas, trims each part and
     * drops blanks: " a, ,b" yields [a, b]. A missing or blank value, or one like ",,", falls back
     * to the defaults.
     */
    private List<String> loadParentTemplateIdsFromParam() {
        AppCustomParam appCustomParam = new AppCustomParam();
        appCustomParam.setAppId(APP_ID_HBSS);
        Set<String> searchKeys = new HashSet<>();
        searchKeys.add(PARAM_KEY_PARENT_TEMPLATES);
        appCustomParam.setSearchKeySet(searchKeys);
        Map<String, String> customParams = SystemParamServiceHelper.loadAppCustomParameterFromCache(appCustomParam);

        if (customParams == null || !customParams.containsKey(PARAM_KEY_PARENT_TEMPLATES)) {
            // 参数不存在，使用默认值
            return this.getDefaultParentTemplateIds();
        }

        String templateIdsStr = customParams.get(PARAM_KEY_PARENT_TEMPLATES);
        if (StringUtils.isEmpty(templateIdsStr)) {
            return this.getDefaultParentTemplateIds();
        }

        String[] templateIds = templateIdsStr.split(",");
        List<String> result = new ArrayList<>();
        for (String tplId : templateIds) {
            if (StringUtils.isNotEmpty(tplId.trim())) {
                result.add(tplId.trim());
            }
        }
        return result.isEmpty() ? this.getDefaultParentTemplateIds() : result;
    }

    /**
     * Arrays.asList returns a fixed-size list; callers only iterate it.
     */
    private List<String> getDefaultParentTemplateIds() {
        return Arrays.asList(TPL_EMPLOYEE_TIMELINE, TPL_EMPLOYEE_FULL, TPL_ASSIGN_FULL, TPL_ASSIGN_TIMELINE);
    }


}
