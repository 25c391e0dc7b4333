/*
 * Adds mirror copies of chosen source-entity fields to the form being designed, creating each
 * entity field and its UI control through the FormDesigner. The caller constructs it with the
 * source entity, mount type and field entries, supplies the designer's form and entity items and
 * the parent and container IDs through the setters, then calls createMirrorFields. It reuses or
 * creates a field-set panel on the main entity, or an advanced container holding a new entry. It
 * then serializes each matching source element to a map, rewrites its ID, key and ISV flag and
 * passes it to the designer. Generated entity IDs are kept per mirror key so the UI controls
 * created afterwards can reference them.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.FormDesigner;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.StringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 镜像字段创建.
 *
 */
class MirrorFieldCreator {

    private static final Log LOG = LogFactory.getLog(MirrorFieldCreator.class);

    /**
     * Property names read and written in the maps produced by MetadataSerializer; a put or remove
     * under a name the map does not use simply adds or removes nothing that the serializer knows
     * about.
     */
    private static final String PROP_ID = "Id";

    private static final String PROP_KEY = "Key";

    private static final String PROP_PARENT_ID = "ParentId";

    private static final String PROP_FIELD_ID = "FieldId";

    private static final String PROP_FIELD_NAME = "FieldName";

    private static final String PROP_FIELD_TYPE = "FieldType";

    private static final String PROP_ISV_FLAG = "IsvFlag";

    private static final String PROP_INDEX = "Index";

    private static final String PROP_ENTRY_ID = "EntryId";

    private static final String PROP_TYPE = "_Type_";

    /**
     * Type name passed to MetadataUtil.isExist when checking whether the main-entity mount
     * container is already present.
     */
    private static final String TYPE_FIELDSET_PANEL = "FieldsetPanelAp";

    /**
     * Mount type value that selects the entry branch in createMirrorFields; it is also the base
     * key extended with the ISV ID when no entry key was supplied.
     */
    private static final String ENTRY_TYPE = "entry";

    private static final String PROP_SUFFIX = "Suffix";

    private static final String PROP_INHERIT = "Inherit";

    private static final String PROP_TABLE_NAME = "TableName";

    private static final String PROP_MUST_INPUT_CONDITION = "MustInputCondition";

    /**
     * 源实体.
     */
    private final String srcEntityId;

    /**
     * 字段镜像挂接点类型.
     */
    private final String mirrorType;

    /**
     * 待镜像的字段.
     */
    private final List<MirrorFieldEntry> newMirrorFields;

    /**
     * 供字段镜像创建使用的表单设计器.
     */
    private final FormDesigner formDesigner;

    /**
     * ISV-ID.
     */
    private final String isvId;

    /**
     * Source field key to its entry, built once in the constructor; every element read from the
     * source metadata is kept only if its key is here, and the entry then supplies the mirror key.
     * With duplicate source keys the later entry replaces the earlier one.
     */
    private final Map<String, MirrorFieldEntry> srcFieldKeyToEntry;

    /**
     * Map<镜像字段Key, 字段ID>.
     */
    private final Map<String, String> mirFieldKeyToIdMap;

    /**
     * 字段镜像挂点(即镜像字段所载区容器的Key).
     */
    private String mirEntryKey;

    /**
     * 字段镜像挂接点ID（类型为"FieldsetPanelAp"或分录"EntryAp"）.
     */
    private String mirContainerId;

    /**
     * 新建镜像容器的父元素ID.
     */
    private String mirItemId;

    /**
     * Serialized form items of the form being designed; used only to test whether mirContainerId
     * already names a container, so it should be set before createMirrorFields.
     */
    private List<Map<String, Object>> formItems;

    /**
     * Serialized entity items; the Id of the first one is taken as the main entity ID.
     */
    private List<Map<String, Object>> entityItems;

    /**
     * Cached main entity ID, resolved lazily by getMainEntityId.
     */
    private String mainEntityId;

    /**
     * Created on first use by getSerializer and reused for every element serialized afterwards.
     */
    private MetadataSerializer serializer;

    /**
     * The ISV ID is read once here and stamped on every key, database field name and IsvFlag
     * produced later. newMirrorFields must be non-null because its size is read here, before the
     * emptiness check in createMirrorFields.
     */
    public MirrorFieldCreator(String srcEntityId, String mirrorType, List<MirrorFieldEntry> newMirrorFields,
                              FormDesigner formDesigner) {
        this.srcEntityId = srcEntityId;
        this.mirrorType = mirrorType;
        this.newMirrorFields = newMirrorFields;
        this.formDesigner = formDesigner;
        this.isvId = MetadataUtil.getIsvId();
        this.mirFieldKeyToIdMap = new HashMap<>(newMirrorFields.size());
        srcFieldKeyToEntry = new HashMap<>(newMirrorFields.size());
        for (MirrorFieldEntry entry : newMirrorFields) {
            srcFieldKeyToEntry.put(entry.getSrcFieldKey(), entry);
        }
    }

    public void setEntityItems(List<Map<String, Object>> entityItems) {
        this.entityItems = entityItems;
    }

    public void setFormItems(List<Map<String, Object>> formItems) {
        this.formItems = formItems;
    }

    public void setMirItemId(String mirItemId) {
        this.mirItemId = mirItemId;
    }

    public void setMirEntryKey(String mirEntryKey) {
        this.mirEntryKey = mirEntryKey;
    }

    public void setMirContainerId(String mirContainerId) {
        this.mirContainerId = mirContainerId;
    }

    public String getMirContainerId() {
        return this.mirContainerId;
    }

    /**
     * Returns the live map, so entries added by createMirrorFields are visible to a caller that
     * fetched it earlier.
     */
    public Map<String, String> getMirrorFieldKey2IdMap() {
        return this.mirFieldKeyToIdMap;
    }

    /**
     * 创建字段镜像（包括创建载区容器image、创建image实体字段、以及创建image UI字段），
     * 所创建的image字段的ID记录在镜像字段Key与ID的映射中.
     */
    public void createMirrorFields() {
        // An empty or null field list makes the whole call a no-op, so no container is created
        // either.
        if (CollectionUtils.isNotEmpty(newMirrorFields)) {
            LOG.info("mirrorCreate start, srcEntityId: {}, mirrorType: {}, newFieldCount: {}", srcEntityId,
                    mirrorType, newMirrorFields.size());
            // Only the exact value "entry" selects the entry branch; any other mount type,
            // including null, goes to the main-entity branch.
            if (ENTRY_TYPE.equals(mirrorType)) {
                createEntryMirror();
            } else {
                createMainEntityMirror();
            }
            LOG.info("mirrorCreate finish, mirContainerId: {}, mirFieldCount: {}", mirContainerId,
                    mirFieldKeyToIdMap.size());
        }
    }

    private void createMainEntityMirror() {
        LOG.debug("mirrorCreate mainEntity branch");
        // A container ID that was passed in and found among formItems is reused; otherwise a new
        // field-set panel is created and its ID replaces mirContainerId, so the UI fields below
        // target the container that was just checked or created.
        if (!isMainEntityContainerExists()) {
            createMainEntityContainer();
        }
        createMainEntityMirrorFields();
    }

    /**
     * Creates all entity fields first, then all UI controls, because each control's Id and FieldId
     * are looked up from the IDs generated in the first loop; fieldTypeMap carries each entity
     * element's simple class name into the control's FieldType.
     */
    private void createMainEntityMirrorFields() {
        // Entity fields hang directly on the main entity (the first entity item), while their UI
        // controls go into the mirror container.
        String mainEntityId = getMainEntityId();
        List<AbstractElement> entityFieldElements = getEntityFieldElements();
        Map<String, String> fieldTypeMap = new HashMap<>(entityFieldElements.size());
        for (AbstractElement fieldElement : entityFieldElements) {
            String elementId = MetadataUtil.genElementId();
            // The entry is never null here since getEntityFieldElements only returns elements
            // whose key is in srcFieldKeyToEntry.
            MirrorFieldEntry entry = srcFieldKeyToEntry.get(fieldElement.getKey());
            Map<String, Object> entityElement = buildEntityElement(elementId, mainEntityId,
                    entry.getMirFieldKey(), fieldElement);
            //添加实体字段
            formDesigner.createEntityElement(mainEntityId, entityElement);

            fieldTypeMap.put(entry.getMirFieldKey(), fieldElement.getClass().getSimpleName());
            this.mirFieldKeyToIdMap.put(entry.getMirFieldKey(), elementId);
        }

        final String containerId = getMirContainerId();
        List<AbstractElement> uiElements = getUIElements();
        for (AbstractElement uiElement : uiElements) {
            MirrorFieldEntry entry = srcFieldKeyToEntry.get(uiElement.getKey());
            // The control and entity field are matched by source key: a source key k with mirror
            // key m gets entity ID x in the first loop, and the control for k is then created with
            // Id and FieldId x.
            String elementId = this.mirFieldKeyToIdMap.get(entry.getMirFieldKey());
            Map<String, Object> uiElementData = buildUIElement(elementId, containerId,
                    entry.getMirFieldKey(), uiElement, fieldTypeMap);
            formDesigner.createUIElement(uiElementData, buildContainer(containerId));
        }
        LOG.info("mirrorCreate mainEntityFields created, entityFieldCount: {}, uiFieldCount: {}",
                entityFieldElements.size(), uiElements.size());
    }

    private void createMainEntityContainer() {
        // The new panel gets a freshly generated ID, while its key is the template key extended
        // with the ISV ID.
        AbstractElement panelTemplate = MirrorTemplateUtil.getFieldSetPanelAp();
        Map<String, Object> panelData = serializeElement(panelTemplate);
        String id = MetadataUtil.genElementId();
        String key = (String) panelData.get(PROP_KEY);
        String parentId = this.mirItemId;
        panelData.put(PROP_ID, id);
        panelData.put(PROP_KEY, MetadataUtil.getItemExtKey(key, this.isvId));
        panelData.put(PROP_PARENT_ID, parentId);
        formDesigner.createUIElement(panelData, buildContainer(parentId));
        // Must run after the panel is created so that createMainEntityMirrorFields, which reads
        // getMirContainerId, places the controls inside it.
        setMirContainerId(id);

        LOG.info("mirrorCreate mainContainer created, panelId: {}, parentId: {}", id, parentId);
    }

    /**
     * 根据参数"image载区容器ID"来判断容器是否存在.
     */
    private boolean isMainEntityContainerExists() {
        return MetadataUtil.isExist(this.mirContainerId, TYPE_FIELDSET_PANEL, this.formItems);
    }

    private void createEntryMirror() {
        LOG.debug("mirrorCreate entry branch");
        // Same reuse rule as the main branch, but the existing container must be of the entry
        // control type.
        if (!isEntryContainerExists()) {
            createEntryContainer();
        }
        createEntryMirrorFields();
    }

    /**
     * Unlike the main branch, entity fields are parented to the entry itself, since the container
     * ID doubles as the entry entity ID (see createEntryElement), and each UI control's type is
     * overridden to the entry field control type.
     */
    private void createEntryMirrorFields() {
        final String containerId = getMirContainerId();
        List<AbstractElement> entityFieldElements = getEntityFieldElements();
        Map<String, String> fieldTypeMap = new HashMap<>(entityFieldElements.size());
        for (AbstractElement fieldElement : entityFieldElements) {
            MirrorFieldEntry entry = srcFieldKeyToEntry.get(fieldElement.getKey());

            String elementId = MetadataUtil.genElementId();
            Map<String, Object> entityElement = buildEntityElement(elementId, containerId,
                    entry.getMirFieldKey(), fieldElement);
            //添加实体字段
            formDesigner.createEntityElement(containerId, entityElement);

            fieldTypeMap.put(entry.getMirFieldKey(), fieldElement.getClass().getSimpleName());
            this.mirFieldKeyToIdMap.put(entry.getMirFieldKey(), elementId);
        }
        List<AbstractElement> uiElements = getUIElements();
        for (AbstractElement uiElement : uiElements) {
            MirrorFieldEntry entry = srcFieldKeyToEntry.get(uiElement.getKey());
            String elementId = this.mirFieldKeyToIdMap.get(entry.getMirFieldKey());
            Map<String, Object> uiElementData = buildUIElement(elementId, containerId,
                    entry.getMirFieldKey(), uiElement, fieldTypeMap);

            // Replaces the type copied from the source control, since a control inside an entry
            // uses the entry field control type.
            uiElementData.put(PROP_TYPE, MetadataUtil.getEntryFieldApType());

            formDesigner.createUIElement(uiElementData, buildContainer(containerId));
        }
    }

    private void createEntryContainer() {
        // The advanced container is built first so the entry can be placed in its child panel, or
        // in the container itself when the template has no child panel.
        final String childPanelId = this.createAdvContainer();
        final String entryId = this.createEntryElement(childPanelId);
        // 只能在"createEntry"完成后，再执行以下步骤，设置image载区容器ID.
        this.setMirContainerId(entryId);
        LOG.info("mirrorCreate entryContainer created, entryId: {}, childPanelId: {}", entryId,
                childPanelId);
    }

    /**
     * image载区容器（分录）是否存在.
     */
    private boolean isEntryContainerExists() {
        return MetadataUtil.isExist(this.mirContainerId, MetadataUtil.getEntryApType(), this.formItems);
    }

    /**
     * 生成image实体字段元素.
     *
     * @param id image字段ID
     * @param parentId image所在载区容器ID
     * @param key image字段Key
     * @param template image字段模版
     */
    private Map<String, Object> buildEntityElement(String id, String parentId, String key,
            AbstractElement template) {
        // The template is serialized to a map whose Id, ParentId, Key and IsvFlag are then
        // overwritten, so the mirror field keeps the source field's other settings.
        Map<String, Object> element = serializeElement(template);

        element.put(PROP_ID, id);
        element.put(PROP_PARENT_ID, parentId);
        element.put(PROP_KEY, key);

        Object fieldName = element.get(PROP_FIELD_NAME);
        // Only elements whose map carries a FieldName get an ISV-extended database field name;
        // elements without one are left without it.
        if (fieldName != null) {
            element.put(PROP_FIELD_NAME, MetadataUtil.getDBFieldExtKey((String) fieldName, isvId));
        }

        element.put(PROP_ISV_FLAG, isvId);

        // image实体字段属性过滤
        this.entityPropertyFilter(element);
        return element;
    }

    /**
     * Strips the Inherit, Suffix, TableName and MustInputCondition settings so the mirror entity
     * field does not carry them over from the source field; removing a key that is absent leaves
     * the map unchanged.
     */
    private void entityPropertyFilter(Map<String, Object> element) {
        // 移除image实体字段不需要的属性
        element.remove(PROP_INHERIT);
        element.remove(PROP_SUFFIX);

        element.remove(PROP_TABLE_NAME);
        element.remove(PROP_MUST_INPUT_CONDITION);
    }

    /**
     * 生成image表单UI字段元素.
     *
     * @param elementId image字段ID
     * @param parentId image所在载区容器ID
     * @param key image字段Key
     * @param template image字段模版
     * @param fieldTypeMap image字段类型映射
     */
    private Map<String, Object> buildUIElement(String elementId, String parentId, String key,
            AbstractElement template, Map<String, String> fieldTypeMap) {
        Map<String, Object> element = serializeElement(template);

        element.put(PROP_PARENT_ID, parentId);
        element.put(PROP_ID, elementId);
        // The control is bound to its entity field by giving FieldId the same value as the
        // control's own Id, which is the entity field's generated ID.
        element.put(PROP_FIELD_ID, elementId);
        element.put(PROP_KEY, key);
        element.put(PROP_ISV_FLAG, this.isvId);
        element.remove(PROP_INDEX); // 表单的字段不需要Index属性.
        element.remove(PROP_INHERIT);

        // The type is set only when an entity field with the same mirror key was created in this
        // run; otherwise whatever FieldType the source control serialized, if any, is kept.
        String fieldType = fieldTypeMap.get(key);
        if (StringUtils.isNotEmpty(fieldType)) {
            element.put(PROP_FIELD_TYPE, fieldType);
        }
        return element;
    }

    /**
     * Builds the parent reference passed to createUIElement, holding only the container's Id.
     */
    private Map<String, Object> buildContainer(String containerId) {
        Map<String, Object> container = new HashMap<>();
        container.put(PROP_ID, containerId);
        return container;
    }

    private String getMainEntityId() {
        // Resolves once from the first entity item; with no entity items it returns null and tries
        // again on the next call.
        if (this.mainEntityId == null && this.entityItems != null && !this.entityItems.isEmpty()) {
            this.mainEntityId = (String) this.entityItems.get(0).get(PROP_ID);
        }
        return this.mainEntityId;
    }

    /**
     * 获取待镜像的字段实体元素列表.
     */
    private List<AbstractElement> getEntityFieldElements() {
        // Reads the source entity's runtime metadata on each call; the result follows the source
        // metadata's order, not the order of newMirrorFields, and source keys absent from the
        // metadata are skipped without error.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(srcEntityId,
                MetaCategory.Entity);
        List<AbstractElement> result = new ArrayList<>(newMirrorFields.size());
        for (EntityItem<?> item : entityMetadata.getItems()) {
            if (srcFieldKeyToEntry.containsKey(item.getKey())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 获取待镜像的UI字段元素列表.
     */
    private List<AbstractElement> getUIElements() {
        // Same filtering as getEntityFieldElements over the source form's controls, so a field
        // with no control gets an entity field but no UI control.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(srcEntityId, MetaCategory.Form);
        List<AbstractElement> result = new ArrayList<>(srcFieldKeyToEntry.size());
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (srcFieldKeyToEntry.containsKey(item.getKey())) {
                result.add(item);
            }
        }
        return result;
    }

    private Map<String, Object> serializeElement(AbstractElement element) {
        return getSerializer().serializeToMap(element);
    }

    private MetadataSerializer getSerializer() {
        if (this.serializer == null) {
            this.serializer = new MetadataSerializer("BillFormModel");
        }
        return this.serializer;
    }

    /**
     * 创建Entry"image容器".
     *
     * @param parentId 父容器ID
     *
     * @return 返回entryEntity ID
     */
    private String createEntryElement(String parentId) {
        // The entry key is the caller-supplied one, or "entry" extended with the ISV ID when none
        // was set.
        String entryKey = getMirEntryKey();
        // 创建EntryAp
        AbstractElement entryApTemplate = MirrorTemplateUtil.getEntryAp();
        Map<String, Object> entryApData = serializeElement(entryApTemplate);
        String entryId = MetadataUtil.genElementId();
        entryApData.put(PROP_ID, entryId);
        entryApData.put(PROP_KEY, entryKey);
        // EntryAp and EntryEntity share the generated entryId, and EntryId also points at it,
        // which ties the control and the entity entry together.
        entryApData.put(PROP_ENTRY_ID, entryId);
        entryApData.put(PROP_PARENT_ID, parentId);
        entryApData.put(PROP_TYPE, MetadataUtil.getEntryApType());

        formDesigner.createUIElement(entryApData, buildContainer(parentId));
        // 创建EntryEntity
        AbstractElement entryEntityTemplate = MirrorTemplateUtil.getEntryEntity();
        Map<String, Object> entryEntityData = serializeElement(entryEntityTemplate);
        entryEntityData.put(PROP_ID, entryId);
        entryEntityData.put(PROP_KEY, entryKey);
        // The entry entity is attached to the main entity, so getMainEntityId must resolve, which
        // needs setEntityItems to have been called with a non-empty list.
        entryEntityData.put(PROP_PARENT_ID, getMainEntityId());
        entryEntityData.remove(PROP_FIELD_NAME);
        formDesigner.createEntityElement(getMainEntityId(), entryEntityData);

        return entryId;
    }

    /**
     * 创建超级对象容器.
     *
     * @return 返回子面板ID，无子面板时返回容器ID
     */
    private String createAdvContainer() {
        // Optional parts are created only when the template group provides them: the summary panel
        // and toolbar under the container, and the two bar items under the toolbar.
        final Map<String, AbstractElement> containerGroup = MirrorTemplateUtil.getAdvContainerAp();

        AbstractElement containerAp = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_AP);
        final String containerId = createAndAddUIElement(containerAp, this.mirItemId);

        AbstractElement summaryPanel = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_SUMMARY_PANEL_AP);
        if (summaryPanel != null) {
            createAndAddUIElement(summaryPanel, containerId);
        }

        AbstractElement toolBar = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_TOOLBAR_AP);
        if (toolBar != null) {
            String toolBarId = createAndAddUIElement(toolBar, containerId);

            AbstractElement barItem = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_BAR_ITEM_AP);
            if (barItem != null) {
                createAndAddUIElement(barItem, toolBarId);
            }

            AbstractElement barItem1 = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_BAR_ITEM_AP_1);
            if (barItem1 != null) {
                createAndAddUIElement(barItem1, toolBarId);
            }
        }

        // The returned ID is the child panel when present, so the entry is placed there; a group
        // with no child panel puts the entry directly in the container.
        AbstractElement childPanel = containerGroup.get(MirrorTemplateUtil.KEY_ADV_CON_CHILD_PANEL_AP);
        if (childPanel != null) {
            return createAndAddUIElement(childPanel, containerId);
        }
        return containerId;
    }

    /**
     * Each element created this way gets a fresh ID and the template key extended with the ISV ID,
     * so repeated calls with one template yield different IDs but the same key.
     */
    private String createAndAddUIElement(AbstractElement template, String parentId) {
        Map<String, Object> elementData = serializeElement(template);
        String id = MetadataUtil.genElementId();
        String key = (String) elementData.get(PROP_KEY);

        elementData.put(PROP_ID, id);
        elementData.put(PROP_PARENT_ID, parentId);
        elementData.put(PROP_KEY, MetadataUtil.getItemExtKey(key, this.isvId));

        formDesigner.createUIElement(elementData, buildContainer(parentId));

        return id;
    }

    /**
     * Lazily fills in the entry key and stores it, so later calls return the same value.
     */
    public String getMirEntryKey() {
        // 暂不判断 已创建控件中key是否重复, 由开发时自行保证
        if (StringUtils.isEmpty(this.mirEntryKey)) {
            this.mirEntryKey = MetadataUtil.getItemExtKey(ENTRY_TYPE, this.isvId);
        }
        return mirEntryKey;
    }
}
