/*
 * Adds a mirror's primary-key field to a form in the designer, creating both its entity element
 * and its layout element from a template when the field is not already present. Callers set the
 * mirror type, the container id and the current form and entity item lists, then call create. Main
 * mirrors place the field under the mirror container, or under the root layout node when that
 * panel is missing. Entry mirrors place it under the entry container and do nothing when the
 * container is missing. Whenever a field is created, its new id replaces mirPkFieldId, which
 * getMirPkFieldId returns.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldConstants;
import kd.bos.form.control.FormDesigner;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.util.StringUtils;

/**
 * 镜像主键字段ID创建器
 * 用于在表单设计中自动创建镜像字段的主键字段(mirdataid或entrymirdataid)
 */
class MirrorPkFieldIdCreator {
    private static final Log LOG = LogFactory.getLog(MirrorPkFieldIdCreator.class);

    /**
     * These are the property names of the serialized metadata maps that this class overwrites or
     * removes.
     */
    private static final String PROP_ID = "Id";
    private static final String PROP_KEY = "Key";
    private static final String PROP_PARENT_ID = "ParentId";
    private static final String PROP_FIELD_ID = "FieldId";
    private static final String PROP_FIELD_NAME = "FieldName";
    private static final String PROP_FIELD_TYPE = "FieldType";
    private static final String PROP_ISV_FLAG = "IsvFlag";
    private static final String PROP_INDEX = "Index";
    private static final String PROP_INHERIT = "Inherit";

    /** 字段ApType类型 */
    private static final String TYPE_FIELD_AP = "FieldAp";
    /** 字段集合面板ApType类型 */
    private static final String TYPE_FIELDSET_PANEL = "FieldsetPanelAp";
    /** 大整型字段类型 */
    private static final String TYPE_BIG_INT_FIELD = "BigIntField";

    /** 镜像主键字段ID */
    private String mirPkFieldId;
    /** 表单设计器 */
    private final FormDesigner formDesigner;
    /** ISV标识 */
    private final String isvId;

    /** 镜像容器ID */
    private String mirContainerId;
    /** 镜像类型 (main/entry) */
    private String mirrorType;
    /** 元数据序列化器 */
    private MetadataSerializer serializer;
    /** 表单模型字段列表 */
    private List<Map<String, Object>> formItems;
    /** 实体元素字段列表 */
    private List<Map<String, Object>> entityItems;

    /**
     * 构造函数
     * @param mirPkFieldId 镜像主键字段ID
     * @param formDesigner 表单设计器
     */
    public MirrorPkFieldIdCreator(String mirPkFieldId, FormDesigner formDesigner) {
        // The given id is only used to check whether the field already exists; it is replaced
        // whenever a new field is created.
        this.mirPkFieldId = mirPkFieldId;
        this.formDesigner = formDesigner;
        // The ISV id is read once here and reused for extended keys, DB field names and IsvFlag.
        this.isvId = MetadataUtil.getIsvId();
    }

    public void setMirrorType(String mirrorType) {
        this.mirrorType = mirrorType;
    }

    public void setMirContainerId(String mirContainerId) {
        this.mirContainerId = mirContainerId;
    }

    public void setFormItems(List<Map<String, Object>> formItems) {
        this.formItems = formItems;
    }

    public void setEntityItems(List<Map<String, Object>> entityItems) {
        this.entityItems = entityItems;
    }

    public String getMirPkFieldId() {
        return mirPkFieldId;
    }

    /**
     * 创建镜像主键字段
     * 根据镜像类型调用不同的创建方法
     * @param mirContainerExist 镜像容器是否已存在
     */
    public void create(boolean mirContainerExist) {
        LOG.info("mirrorPkCreate start, mirrorType: {}, mirContainerExist: {}", mirrorType, mirContainerExist);
        // Any type other than the entry constant, null included, takes the main-entity path.
        if (MirrorFieldConstants.MIRROR_TYPE_ENTRY.equals(mirrorType)) {
            createEntryMirPkFieldId(mirContainerExist);
        } else {
            createMainEntityMirPkFieldId(mirContainerExist);
        }
        LOG.info("mirrorPkCreate finish, mirPkFieldId: {}", mirPkFieldId != null ? mirPkFieldId : "NULL");
    }

    /**
     * 创建主实体镜像主键字段(mirdataid)
     * 如果容器不存在，则放到根节点下
     * @param containerDirectlyExist 容器是否直接存在
     */
    private void createMainEntityMirPkFieldId(boolean containerDirectlyExist) {
        if (MetadataUtil.isExist(mirPkFieldId, TYPE_FIELD_AP, formItems)) {
            LOG.debug("mirrorPkCreate mainEntity skip, field already exists, mirPkFieldId: {}", mirPkFieldId);
            return;
        }
        String targetContainerId = mirContainerId;
        // The container counts as present if the caller says so or a fieldset panel with that id
        // is in formItems. Otherwise the layout parent falls back to the root node, while the
        // entity parent stays the main entity in either case.
        if (!containerDirectlyExist && !MetadataUtil.isExist(mirContainerId, TYPE_FIELDSET_PANEL, formItems)) {
            targetContainerId = getRootApId();
            LOG.debug("mirrorPkCreate mainEntity fallback to rootAp, targetContainerId: {}", targetContainerId);
        }
        createElement(targetContainerId, getMainEntityId(), MirrorTemplateUtil.KEY_MIR_DATA_ID);
    }

    /**
     * 创建分录镜像主键字段(entrymirdataid)
     * 如果容器不存在，则跳过创建
     * @param containerDirectlyExist 容器是否直接存在
     */
    private void createEntryMirPkFieldId(boolean containerDirectlyExist) {
        if (MetadataUtil.isExist(mirPkFieldId, MetadataUtil.getEntryFieldApType(), formItems)) {
            LOG.debug("mirrorPkCreate entry skip, field already exists, mirPkFieldId: {}", mirPkFieldId);
            return;
        }
        // Unlike the main path there is no fallback here: without the container nothing is created
        // and mirPkFieldId keeps its input value.
        if (!containerDirectlyExist && !MetadataUtil.isExist(mirContainerId, MetadataUtil.getEntryApType(), formItems)) {
            LOG.debug("mirrorPkCreate entry skip, container not exists, mirContainerId: {}", mirContainerId != null ? mirContainerId : "NULL");
            return;
        }
        // The same container id serves as the parent in both the layout and the entity model.
        createElement(mirContainerId, mirContainerId, MirrorTemplateUtil.KEY_ENTRY_MIR_DATA_ID);
    }

    /**
     * 创建镜像主键字段
     * 需要同时创建实体元素和表单元素
     * @param parentFormElementId 表单元素的父元素ID
     * @param parentEntityElementId 实体元素的父元素ID
     * @param templateElementKey 模板元素KEY
     */
    private void createElement(String parentFormElementId, String parentEntityElementId, String templateElementKey) {
        // A single generated id is shared by the entity element and the layout element, which
        // refers back to it through FieldId.
        final String elementId = MetadataUtil.genElementId();
        // 创建实体元素
        Map<String, Object> entityElement = buildEntityElement(elementId, parentEntityElementId, templateElementKey);
        // The entity element is created first because its Key, already converted to the
        // ISV-extended form, is read back and reused for the layout element.
        formDesigner.createEntityElement(parentEntityElementId, entityElement);
        final String key = (String) entityElement.get(PROP_KEY);
        // 创建表单元素
        Map<String, Object> formElement = buildFormElement(elementId, key, parentFormElementId, templateElementKey);
        formDesigner.createUIElement(formElement, buildContainer(parentFormElementId));
        // The id is stored only after both elements have been created.
        this.mirPkFieldId = elementId;
    }

    /**
     * 构建实体元素数据
     * @param id 元素ID
     * @param parentId 父元素ID
     * @param templateElementKey 模板元素KEY
     * @return 实体元素Map数据
     */
    private Map<String, Object> buildEntityElement(String id, String parentId, String templateElementKey) {
        AbstractElement templateElement = MirrorTemplateUtil.getEntityElement(templateElementKey);
        // The template's serialized properties form the base. Id, parent, key, DB field name and
        // ISV flag are overwritten, and Inherit is removed.
        Map<String, Object> element = serializeElement(templateElement);
        element.put(PROP_ID, id);
        element.put(PROP_PARENT_ID, parentId);
        // KEY和数据库字段名转换为ISV扩展形式
        String key = (String) element.get(PROP_KEY);
        element.put(PROP_KEY, MetadataUtil.getItemExtKey(key, isvId));
        String fieldName = (String) element.get(PROP_FIELD_NAME);
        // The DB field name is converted only when the template defines one.
        if (StringUtils.isNotEmpty(fieldName)) {
            element.put(PROP_FIELD_NAME, MetadataUtil.getDBFieldExtKey(fieldName, isvId));
        }
        element.put(PROP_ISV_FLAG, isvId);
        element.remove(PROP_INHERIT);
        return element;
    }

    /**
     * 构建表单元素数据
     * @param id 元素ID
     * @param key 元素KEY
     * @param parentId 父元素ID
     * @param templateElementKey 模板元素KEY
     * @return 表单元素Map数据
     */
    private Map<String, Object> buildFormElement(String id, String key, String parentId, String templateElementKey) {
        AbstractElement templateElement = MirrorTemplateUtil.getFormElement(templateElementKey);
        Map<String, Object> element = serializeElement(templateElement);
        element.put(PROP_PARENT_ID, parentId);
        element.put(PROP_ID, id);
        element.put(PROP_FIELD_ID, id);
        element.put(PROP_KEY, key);
        element.put(PROP_ISV_FLAG, isvId);
        // The type is always set to the big-integer field type. The template's Index and Inherit
        // are not passed on.
        element.put(PROP_FIELD_TYPE, TYPE_BIG_INT_FIELD);
        element.remove(PROP_INDEX);
        element.remove(PROP_INHERIT);
        return element;
    }

    /** 构建容器数据 */
    private Map<String, Object> buildContainer(String containerId) {
        Map<String, Object> container = new HashMap<>();
        container.put(PROP_ID, containerId);
        return container;
    }

    /** 获取根节点AP的ID */
    private String getRootApId() {
        // The first form item is taken as the root; an empty string is returned when there are no
        // items.
        if (formItems != null && !formItems.isEmpty()) {
            return (String) formItems.get(0).get(PROP_ID);
        }
        return "";
    }

    /** 获取主实体ID */
    private String getMainEntityId() {
        if (entityItems != null && !entityItems.isEmpty()) {
            return (String) entityItems.get(0).get(PROP_ID);
        }
        return "";
    }

    /** 序列化元素为Map */
    private Map<String, Object> serializeElement(AbstractElement element) {
        return getSerializer().serializeToMap(element);
    }

    private MetadataSerializer getSerializer() {
        // The serializer is created on first use and reused for every later template serialization
        // by this instance.
        if (serializer == null) {
            serializer = new MetadataSerializer("BillFormModel");
        }
        return serializer;
    }
}
