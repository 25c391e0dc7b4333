/*
 * Builds and reads back the mirrorfieldentry grid, which lists the source-entity fields that can
 * be mirrored along with the target id, key and name of each. reloadMirrorFields runs a fixed
 * pipeline over a per-call list. It collects main-entity items from metadata, minus blacklisted
 * keys and unsupported field types, and gives each a default ISV-extended target key. It then
 * overlays the existing links passed in through setOldMirrorFields, writes the list into the grid
 * and locks the checkbox of rows that are already mirrored. The list is dropped at the end, so
 * getMirrorFields and getNewMirrorFields read the ticked rows back from the grid model instead.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldConstants;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.PrintCountField;
import kd.bos.metadata.entity.businessfield.PrintTimeField;
import kd.bos.metadata.entity.businessfield.PrintUserField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.GeoPointField;
import kd.bos.metadata.entity.commonfield.IDBField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.entity.commonfield.RichTextField;
import kd.bos.metadata.entity.commonfield.SignatureField;
import kd.bos.util.StringUtils;

/**
 * 镜像字段实体加载器
 * 负责加载和管理镜像字段实体的UI数据
 */
class MirrorFieldEntryLoader {
    private static final Log LOG = LogFactory.getLog(MirrorFieldEntryLoader.class);

    // 镜像字段实体Key常量
    static final String KEY_MIRROR_FIELD_ENTRY = "mirrorfieldentry";
    /** 源字段ID */
    static final String KEY_SRC_FIELD_ID = "srcfieldid";
    /** 源字段KEY */
    static final String KEY_SRC_FIELD_KEY = "srcfieldkey";
    /** 源字段名称 */
    static final String KEY_SRC_FIELD_NAME = "srcfieldname";
    /** 是否镜像字段 */
    static final String KEY_IS_MIRROR = "ismirror";
    /** 镜像字段ID */
    static final String KEY_MIRROR_FIELD_ID = "mirfieldid";
    /** 镜像字段KEY */
    static final String KEY_MIRROR_FIELD_KEY = "mirfieldkey";
    /** 镜像字段名称 */
    static final String KEY_MIRROR_FIELD_NAME = "mirfieldname";

    /** 各实体的黑名单字段KEY */
    private static final Map<String, Set<String>> ENTITY_ID_TO_BLACK_FIELD_KEYS;
    /** 不支持的子实体字段类型 */
    private static final Set<Class<? extends Field<?>>> UNSUPPORTED_ENTRY_FIELD_TYPES;

    static {
        // Each key is an entity id. It is matched against both the entity's own id and every id in
        // its inherit path, so a listed template's blacklist also applies to entities built on it.
        Map<String, Set<String>> blackFieldMap = new HashMap<>();
        // 原始精简模板黑名单字段
        Set<String> originalMinTplBlackKeys = new HashSet<>(
                Arrays.asList("creator", "createtime", "modifier", "modifytime", "initdatasource"));
        blackFieldMap.put("0NKB12K4VH2O", originalMinTplBlackKeys);
        // 时间轴精简模板黑名单字段
        Set<String> timelineMinTplBlackKeys = new HashSet<>(Arrays.asList("isdeleted", "iscurrentdata"));
        blackFieldMap.put("4P3X7D6IF4T1", timelineMinTplBlackKeys);
        // 人员信息时间轴模板黑名单字段 (4S261NBA2/VN)
        Set<String> employeeTimelineTplBlackKeys = new HashSet<>(Arrays.asList("sourcesyskey", "modifyexceptional"));
        blackFieldMap.put("4S261NBA2/VN", employeeTimelineTplBlackKeys);
        // 人员信息模板黑名单字段 (4S1QHXFUTL+B)
        Set<String> employeeTplBlackKeys = new HashSet<>(Arrays.asList("sourcesyskey", "modifyexceptional"));
        blackFieldMap.put("4S1QHXFUTL+B", employeeTplBlackKeys);
        // 任职信息模板黑名单字段 (4S1QMD18NBVI)
        Set<String> assignTplBlackKeys = new HashSet<>(Arrays.asList("sourcesyskey", "modifyexceptional"));
        blackFieldMap.put("4S1QMD18NBVI", assignTplBlackKeys);
        // 任职信息时间轴模板黑名单字段 (4S264WARXWSY)
        Set<String> assignTimelineTplBlackKeys = new HashSet<>(Arrays.asList("sourcesyskey", "modifyexceptional"));
        blackFieldMap.put("4S264WARXWSY", assignTimelineTplBlackKeys);
        // Both lookup tables are wrapped read-only after filling, so nothing that reads them can
        // change the shared static data.
        ENTITY_ID_TO_BLACK_FIELD_KEYS = Collections.unmodifiableMap(blackFieldMap);

        // 初始化不支持的子实体字段类型
        Set<Class<? extends Field<?>>> unsupportedTypes = new HashSet<>();
        unsupportedTypes.add(RadioField.class);      // 单选框字段
        unsupportedTypes.add(RadioGroupField.class); // 单选字段
        unsupportedTypes.add(RichTextField.class);   // 富文本字段
        unsupportedTypes.add(GeoPointField.class);   // 坐标字段
        unsupportedTypes.add(SignatureField.class);  // 签名字段
        unsupportedTypes.add(PrintTimeField.class);  // 打印时间字段
        unsupportedTypes.add(PrintUserField.class);  // 打印用户字段
        unsupportedTypes.add(PrintCountField.class); // 打印次数字段
        // Types are matched with isInstance, so subclasses of any listed type are excluded as
        // well.
        UNSUPPORTED_ENTRY_FIELD_TYPES = Collections.unmodifiableSet(unsupportedTypes);
    }

    /** 实体ID */
    private final String entityId;
    /** 镜像类型 (main/entry) */
    private final String mirrorType;
    /** 表单视图 */
    private final IFormView view;

    /** 镜像字段实体列表 */
    private List<MirrorFieldEntry> mirrorFieldEntries;
    /** 已存在的镜像字段关联 */
    private List<RelMirrorField> oldMirrorFields;

    /**
     * 构造函数
     * @param entityId 实体ID
     * @param mirrorType 镜像类型
     * @param view 表单视图
     */
    public MirrorFieldEntryLoader(String entityId, String mirrorType, IFormView view) {
        // All three are required: the id drives the metadata lookup, the type selects the field
        // filtering, and every public method works through the view's model.
        if (StringUtils.isEmpty(entityId) || StringUtils.isEmpty(mirrorType) || view == null) {
            throw new KDBizException("entityId/mirrorType/view could not be empty or null");
        }
        this.entityId = entityId;
        this.mirrorType = mirrorType;
        this.view = view;
    }

    /**
     * 获取已经完成镜像的镜像字段列表
     * @return 镜像字段列表
     */
    public List<MirrorFieldEntry> getMirrorFields() {
        DynamicObjectCollection entryRows = getModel().getEntryEntity(KEY_MIRROR_FIELD_ENTRY);
        if (entryRows.isEmpty()) {
            return Collections.emptyList();
        }
        // Every ticked row is returned, both rows already linked to a target field and newly
        // ticked ones.
        List<MirrorFieldEntry> result = entryRows.stream()
                .filter((row) -> row.getBoolean(KEY_IS_MIRROR))
                .map(this::convertToEntry)
                .collect(Collectors.toList());
        LOG.debug("mirrorReload getMirrorFields, enabledCount: {}", result.size());
        return result;
    }

    /**
     * 获取未完成镜像的镜像字段列表
     * @return 镜像字段列表
     */
    public List<MirrorFieldEntry> getNewMirrorFields() {
        DynamicObjectCollection entryRows = getModel().getEntryEntity(KEY_MIRROR_FIELD_ENTRY);
        if (entryRows.isEmpty()) {
            return Collections.emptyList();
        }
        // A new mirror is a ticked row whose target field id is still blank, meaning
        // relateExistingMirrorFields did not fill it from an old link. isBlank treats null, empty
        // and whitespace-only ids alike, so a ticked row with an id is excluded.
        List<MirrorFieldEntry> result = entryRows.stream()
                .filter((row) -> row.getBoolean(KEY_IS_MIRROR) && StringUtils.isBlank(row.getString(KEY_MIRROR_FIELD_ID)))
                .map(this::convertToEntry)
                .collect(Collectors.toList());
        LOG.debug("mirrorReload getNewMirrorFields, newFieldCount: {}", result.size());
        return result;
    }

    /**
     * 设置已存在的镜像字段关联
     * @param oldMirrorFields 已存在的镜像字段
     */
    public void setOldMirrorFields(List<RelMirrorField> oldMirrorFields) {
        // Takes effect only if called before reloadMirrorFields, where the links are matched to
        // entries by source field id.
        this.oldMirrorFields = oldMirrorFields;
    }

    /**
     * 重新加载镜像字段（整体流程）
     * 初始化 → 设置默认目标字段 → 关联已存在镜像字段 → 刷新分录 → 禁用已镜像字段
     */
    public void reloadMirrorFields() {
        LOG.info("mirrorReload start, entityId: {}, mirrorType: {}", entityId, mirrorType);
        // The order matters. Defaults must exist before existing links overwrite them, and the
        // grid rows must be rewritten before checkboxes are disabled by row index.
        initMirrorFields();
        setDefaultTargetFields();
        relateExistingMirrorFields();
        refreshEntryRows();
        disableMirroredFields();
        LOG.info("mirrorReload finish, fieldCount: {}, mirroredCount: {}",
                mirrorFieldEntries != null ? mirrorFieldEntries.size() : 0,
                mirrorFieldEntries != null ? mirrorFieldEntries.stream().filter(MirrorFieldEntry::isMirror).count() : 0);
        // Once the list is cleared, later reads go through the grid model instead of this
        // in-memory list.
        this.mirrorFieldEntries = null;
    }

    /**
     * 初始化镜像字段实体列表
     * 从元数据中获取主实体字段，过滤黑名单字段和不支持的字段类型
     */
    private void initMirrorFields() {
        EntityMetadata entityMetadata = MetadataUtil.getEntityMetadata(entityId);
        Set<String> blackFieldKeys = getBlackFieldKeys(entityMetadata);
        List<EntityItem<?>> entityItems = MetadataUtil.getMainEntityItems(entityMetadata);
        // Three filters run in turn. An item whose key is blacklisted is dropped. A Field backed
        // by more than one database column is dropped. For entry mirrors only, a Field of an
        // unsupported type is dropped. Items that are not Field instances pass the last two
        // filters, so, for example, a RichTextField survives a main mirror but not an entry
        // mirror.
        this.mirrorFieldEntries = entityItems.stream()
                .filter(item -> !blackFieldKeys.contains(item.getKey()))
                // 仅支持单数据库字段
                .filter(item -> !(item instanceof Field) || isSingleDBField((Field<?>) item))
                // 仅需要过滤子实体字段的类型，不需要过滤主实体字段的类型
                .filter(item -> !isEntryMirror() || !(item instanceof Field) || !isUnsupportedEntryFieldType((Field<?>) item))
                .map(item -> new MirrorFieldEntry(item.getId(), item.getKey(), item.getName().toString()))
                .collect(Collectors.toList());
        LOG.info("mirrorReload initFields, totalFieldCount: {}, blackFieldCount: {}, filteredCount: {}",
                entityItems.size(), blackFieldKeys.size(), mirrorFieldEntries.size());
    }

    /** 判断是否为单数据库字段 */
    private boolean isSingleDBField(Field<?> field) {
        List<IDBField> dbFields = field.getDBFields();
        // A null column list counts as single, so such fields pass; two or more columns fail.
        return dbFields == null || dbFields.size() <= 1;
    }

    /** 判断是否为子实体镜像 */
    private boolean isEntryMirror() {
        // Any type other than the entry constant, main included, gets main-entity filtering.
        return MirrorFieldConstants.MIRROR_TYPE_ENTRY.equals(mirrorType);
    }

    /** 判断是否为不支持的子实体字段类型 */
    private boolean isUnsupportedEntryFieldType(Field<?> field) {
        if (field == null) {
            return false;
        }
        // A null field is never reported as unsupported.
        for (Class<? extends Field<?>> unsupportedType : UNSUPPORTED_ENTRY_FIELD_TYPES) {
            if (unsupportedType.isInstance(field)) {
                return true;
            }
        }
        return false;
    }

    /** 获取实体黑名单字段KEY（包括继承的父实体黑名单） */
    private Set<String> getBlackFieldKeys(EntityMetadata entityMetadata) {
        if (entityMetadata == null) {
            return Collections.emptySet();
        }
        Set<String> allBlackKeys = new HashSet<>();
        // The inherit path is a comma-separated list of ancestor entity ids, and each listed
        // ancestor contributes its keys. For example, if the path holds two ids and only the
        // second is in the table, the result is that id's keys plus the entity's own set when its
        // id is listed. Null metadata yields no blacklist.
        String inheritPath = entityMetadata.getInheritPath();
        if (StringUtils.isNotEmpty(inheritPath)) {
            for (String inheritEntityId : inheritPath.split(",")) {
                Set<String> blackKeys = ENTITY_ID_TO_BLACK_FIELD_KEYS.get(inheritEntityId);
                if (blackKeys != null) {
                    allBlackKeys.addAll(blackKeys);
                }
            }
        }
        Set<String> currentBlackKeys = ENTITY_ID_TO_BLACK_FIELD_KEYS.get(entityMetadata.getId());
        if (currentBlackKeys != null) {
            allBlackKeys.addAll(currentBlackKeys);
        }
        return allBlackKeys;
    }

    /** 设置镜像字段的默认目标字段KEY（ISV扩展KEY）和名称 */
    private void setDefaultTargetFields() {
        // Every entry first gets a target key derived from its source key and the current ISV id,
        // and reuses the source name as its target name. relateExistingMirrorFields later
        // overwrites both for fields that are already mirrored.
        String isvId = MetadataUtil.getIsvId();
        for (MirrorFieldEntry entry : mirrorFieldEntries) {
            entry.setMirFieldKey(MetadataUtil.getItemExtKey(entry.getSrcFieldKey(), isvId));
            entry.setMirFieldName(entry.getSrcFieldName());
        }
    }

    /**
     * 关联已存在的镜像字段
     * 匹配源字段ID，复用已有镜像字段的ID、KEY和名称
     */
    private void relateExistingMirrorFields() {
        if (oldMirrorFields == null || oldMirrorFields.isEmpty()) {
            return;
        }
        // Old links are indexed by source field id. Collectors.toMap throws IllegalStateException
        // if two links share the same source id.
        Map<String, RelMirrorField> srcFieldIdToOldField = oldMirrorFields.stream()
                .collect(Collectors.toMap(RelMirrorField::getSrcFieldId, field -> field));

        int relatedCount = 0;
        for (MirrorFieldEntry entry : mirrorFieldEntries) {
            RelMirrorField oldField = srcFieldIdToOldField.get(entry.getSrcFieldId());
            if (oldField != null) {
                // A matched entry takes the old target id, key and name in place of the defaults
                // and is marked mirrored. Unmatched entries keep their defaults, and old links
                // whose source field was filtered out do not appear in the grid.
                entry.setMirFieldId(oldField.getMirFieldId());
                entry.setMirFieldKey(oldField.getMirFieldKey());
                entry.setMirFieldName(oldField.getMirFieldName());
                entry.setMirror(true);
                relatedCount++;
            }
        }
        LOG.info("mirrorReload relateExisting, relatedCount: {}, oldFieldCount: {}", relatedCount, oldMirrorFields.size());
    }

    /** 刷新镜像字段实体分录数据 */
    private void refreshEntryRows() {
        LOG.debug("mirrorReload refreshEntryRows, rowCount: {}", mirrorFieldEntries.size());
        IDataModel model = view.getModel();
        // The rows are cleared and recreated in one batch, so grid row i matches list index i;
        // both the setValue calls here and disableMirroredFields rely on this. All writes happen
        // between beginInit and endInit, and updateView then refreshes the grid once.
        model.beginInit();
        model.deleteEntryData(KEY_MIRROR_FIELD_ENTRY);
        model.batchCreateNewEntryRow(KEY_MIRROR_FIELD_ENTRY, mirrorFieldEntries.size());
        for (int i = 0; i < mirrorFieldEntries.size(); i++) {
            MirrorFieldEntry entry = mirrorFieldEntries.get(i);
            model.setValue(KEY_SRC_FIELD_ID, entry.getSrcFieldId(), i);
            model.setValue(KEY_SRC_FIELD_NAME, entry.getSrcFieldName(), i);
            model.setValue(KEY_SRC_FIELD_KEY, entry.getSrcFieldKey(), i);
            model.setValue(KEY_IS_MIRROR, entry.isMirror(), i);
            model.setValue(KEY_MIRROR_FIELD_KEY, entry.getMirFieldKey(), i);
            model.setValue(KEY_MIRROR_FIELD_NAME, entry.getMirFieldName(), i);
            model.setValue(KEY_MIRROR_FIELD_ID, entry.getMirFieldId(), i);
        }
        model.endInit();
        view.updateView(KEY_MIRROR_FIELD_ENTRY);
    }

    /** 禁用已镜像字段的「是否镜像」复选框 */
    private void disableMirroredFields() {
        for (int i = 0; i < mirrorFieldEntries.size(); i++) {
            MirrorFieldEntry entry = mirrorFieldEntries.get(i);
            if (entry.isMirror()) {
                // Linked rows get a locked checkbox so an existing mirror cannot be unticked; all
                // other rows stay editable.
                view.setEnable(Boolean.FALSE, i, KEY_IS_MIRROR);
            }
        }
    }

    /** 将动态对象转换为镜像字段实体 */
    private MirrorFieldEntry convertToEntry(DynamicObject row) {
        // mirror is set to true without checking, because both callers pass only rows whose
        // ismirror box is ticked.
        MirrorFieldEntry entry = new MirrorFieldEntry(
                row.getString(KEY_SRC_FIELD_ID),
                row.getString(KEY_SRC_FIELD_KEY),
                row.getString(KEY_SRC_FIELD_NAME));
        entry.setMirFieldId(row.getString(KEY_MIRROR_FIELD_ID));
        entry.setMirFieldKey(row.getString(KEY_MIRROR_FIELD_KEY));
        entry.setMirFieldName(row.getString(KEY_MIRROR_FIELD_NAME));
        entry.setMirror(true);
        return entry;
    }

    private IDataModel getModel() {
        return view.getModel();
    }

    /**
     * 镜像字段关联信息 (源字段与目标字段的关联关系)
     */
    public static class RelMirrorField {
        /** 目标字段ID */
        private String mirFieldId;
        /** 目标字段KEY */
        private String mirFieldKey;
        /** 目标字段名称 */
        private String mirFieldName;
        /** 源字段ID */
        private String srcFieldId;

        public String getMirFieldId() {
            return mirFieldId;
        }

        public void setMirFieldId(String mirFieldId) {
            this.mirFieldId = mirFieldId;
        }

        public String getMirFieldKey() {
            return mirFieldKey;
        }

        public void setMirFieldKey(String mirFieldKey) {
            this.mirFieldKey = mirFieldKey;
        }

        public String getMirFieldName() {
            return mirFieldName;
        }

        public void setMirFieldName(String mirFieldName) {
            this.mirFieldName = mirFieldName;
        }

        public String getSrcFieldId() {
            return srcFieldId;
        }

        public void setSrcFieldId(String srcFieldId) {
            this.srcFieldId = srcFieldId;
        }
    }
}
