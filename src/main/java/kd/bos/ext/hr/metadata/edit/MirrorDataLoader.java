/*
 * Copies data from a source entity into mirror fields of the current form's model, either as rows
 * of a mirror entry or as single values on the main entity. load() first checks the control's
 * configuration at runtime, throws KDBizException on errors, and keeps the ValidationResult. That
 * result's source-to-mirror key map, mirror entry key and mirror primary-key field key drive every
 * later step. Source primary keys are found by matching the left join field's value in the current
 * model against the right join field of the source entity, plus the control's own filters, and the
 * keys are cached on the instance. When no keys or no rows are found, mirror fields are cleared
 * only if clearMirrorData was passed as true.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.metric.HRMetricRecorder;
import kd.bos.ext.hr.metric.HRMetrics;
import kd.bos.ext.hr.service.mirror.validator.MirrorConfigValidator;
import kd.bos.ext.hr.service.mirror.validator.ValidationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.commons.beanutils.ConvertUtils;

class MirrorDataLoader {
    private static final Log LOG = LogFactory.getLog(MirrorDataLoader.class);

    /**
     * Row limit passed as "top" to the key query in entry mode, so in practice it bounds how many
     * mirror entry rows can be created.
     */
    private static final int ENTRY_DATA_QUERY_LIMIT = 10000000;
    /**
     * Main-entity mode needs exactly one key, so it asks for at most two: getting two is enough to
     * detect an ambiguous filter without reading every match.
     */
    private static final int MAIN_ENTITY_QUERY_LIMIT = 2;
    private static final String FIELD_ID = "id";
    private static final String ORDER_BY_ID_DESC = "id desc";

    private final MirrorControl mirrorControl;
    private final boolean clearMirrorData;
    private final IDataModel model;
    private final IFormView view;

    /**
     * Set by load() before either branch runs; the clear and fill methods read it without a null
     * check, so they depend on validation having run first.
     */
    private ValidationResult validationResult;
    /**
     * Holds the first result of getRefPKIds, including an empty list from any early return; later
     * calls return it whatever top they pass, so a second load() on the same instance reuses the
     * first keys.
     */
    private RefObject<List<Object>> refPkValue;

    public MirrorDataLoader( MirrorControl mirrorControl,  boolean clearMirrorData) {
        this.mirrorControl = mirrorControl;
        this.clearMirrorData = clearMirrorData;
        this.model = mirrorControl.getModel();
        this.view = mirrorControl.getView();
    }

    /**
     * Validation must come first: it can throw before the model is touched, and both branches read
     * validationResult.
     */
    public void load() {
        LOG.info("mirrorLoad start, controlKey: {}, isMirrorEntry: {}, srcEntityNumber: {}",
                mirrorControl.getKey(), mirrorControl.isMirrorEntry(), mirrorControl.getSrcEntityNumber());
        this.validationResult = loadMirrorDataValidate();

        if (this.mirrorControl.isMirrorEntry()) {
            loadMirrorEntryData();
        } else {
            loadMirrorMainEntityData();
        }
        LOG.info("mirrorLoad finish, controlKey: {}", mirrorControl.getKey());
    }

    private ValidationResult loadMirrorDataValidate() {

        // The recorder is closed by try-with-resources even when the error branch throws;
        // success(false) is set just before the throw so the failure is recorded.
        try (HRMetricRecorder metric = HRMetrics.start("mirror_load_validate", "hbp")) {
            metric.form(() -> this.view.getFormShowParameter().getFormId())
                .label("controlKey", this.mirrorControl.getKey())
                .label("srcEntityNumber", this.mirrorControl.getSrcEntityNumber());

            LOG.debug("mirrorLoadValidate start, srcFormId: {}, controlKey: {}",
                    this.mirrorControl.getSrcFormId(), this.mirrorControl.getKey());

            EntityMetadata entityMetadata = this.mirrorControl.loadEntityMetadata();
            MirrorFieldParam param = buildParamFromControl(this.mirrorControl);
            ValidationResult result = new MirrorConfigValidator()
                .validateRuntime(param, entityMetadata, this.mirrorControl.getKey());

            // Warnings are only labelled and logged, and loading continues; only errors stop it.
            if (result.hasWarnings()) {
                metric.label("hasWarnings", "true");
                LOG.warn(String.join(System.lineSeparator(), result.getWarnings()));
            }
            if (result.hasErrors()) {
                String errorMsgs = String.join(System.lineSeparator(), result.getErrors());
                LOG.error("mirrorLoadValidate failed, controlKey: {}, errors: {}",
                        this.mirrorControl.getKey(), errorMsgs);
                metric.success(false);
                throw new KDBizException(errorMsgs);
            }
            LOG.debug("mirrorLoadValidate pass, controlKey: {}", this.mirrorControl.getKey());
            return result;
        }
    }

    /**
     * 从MirrorControl构建MirrorFieldParam供校验器使用
     */
    private static MirrorFieldParam buildParamFromControl( MirrorControl control) {
        // Copies the control's mirror settings one to one, so the validator judges the same values
        // the loader will use.
        MirrorFieldParam param = new MirrorFieldParam();
        param.setSrcFormId(control.getSrcFormId());
        param.setSrcFormNumber(control.getSrcFormNumber());
        param.setSrcEntityNumber(control.getSrcEntityNumber());
        param.setMirrorType(control.getMirrorType());
        param.setMirContainerId(control.getMirContainerId());
        param.setLoadMirDataEnabled(control.isLoadMirDataEnabled());
        param.setLeftJoinField(control.getLeftJoinField());
        param.setRightJoinField(control.getRightJoinField());
        param.setMirrorFields(control.getMirrorFields());
        param.setMirPkFieldId(control.getMirPkFieldId());
        param.setWritebackEnabled(control.isWritebackEnabled());
        param.setWritebackType(control.getWritebackType());
        param.setOperationKeys(control.getOperationKeys());
        return param;
    }

    /* ==================== 镜像数据加载 ==================== */
    private void loadMirrorEntryData() {
        // Keys are fetched with the large entry limit; an empty list clears the entry only when
        // clearMirrorData is true.
        List<Object> refPKIds = getRefPKIds(ENTRY_DATA_QUERY_LIMIT);
        if (refPKIds == null || refPKIds.isEmpty()) {
            LOG.debug("mirrorEntryLoad no refPKIds, controlKey: {}, willClearMirror: {}",
                    this.mirrorControl.getKey(), this.clearMirrorData);
            clearMirrorFieldsIfNeeded();
            return;
        }
        // 执行查询
        Map<String, String> srcKey2MirKey = this.validationResult.getSrcKey2MirKey();
        // Without a field mapping there is nothing to select, so this returns without touching the
        // model, even when clearMirrorData is true.
        if (srcKey2MirKey == null || srcKey2MirKey.isEmpty()) {
            LOG.debug("mirrorEntryLoad no srcKey2MirKey mapping, controlKey: {}", this.mirrorControl.getKey());
            return;
        }
        // Map keys are source field names, so a map {name→mirname, number→mirnumber} selects
        // "name,number"; the values are the mirror field keys written later.
        String selectStrings = String.join(",", srcKey2MirKey.keySet());
        LOG.info("mirrorEntryLoad query, controlKey: {}, srcEntityNumber: {}, fieldCount: {}, refPKCount: {}",
                this.mirrorControl.getKey(), this.mirrorControl.getSrcEntityNumber(),
                srcKey2MirKey.size(), refPKIds.size());
        DynamicObject[] dyns = BusinessDataServiceHelper.load(this.mirrorControl.getSrcEntityNumber(),
                selectStrings, new QFilter[] {new QFilter(FIELD_ID, QCP.in, refPKIds)});
        // A query that matches none of the keys is handled like having no keys: clear only if
        // requested.
        if (dyns.length == 0) {
            LOG.info("mirrorEntryLoad queryResult empty, controlKey: {}, willClearMirror: {}",
                    this.mirrorControl.getKey(), this.clearMirrorData);
            clearMirrorFieldsIfNeeded();
            return;
        }
        LOG.info("mirrorEntryLoad queryResult, controlKey: {}, loadedCount: {}",
                this.mirrorControl.getKey(), dyns.length);
        // 仅在查询返回非空结果时才触碰模型
        fillEntryMirrorData(srcKey2MirKey, dyns);
    }

    /**
     * Does nothing unless clearMirrorData is true; entry mode drops every row of the mirror entry,
     * and main-entity mode nulls the primary-key field and each mapped mirror field.
     */
    private void clearMirrorFieldsIfNeeded() {
        if (this.clearMirrorData) {
            if (this.mirrorControl.isMirrorEntry()) {
                String mirEntryKey = this.validationResult.getMirEntryKey();
                LOG.info("clearMirrorFields entry, controlKey: {}, mirEntryKey: {}",
                        this.mirrorControl.getKey(), mirEntryKey);
                // The delete runs between beginInit and endInit, and the view is then refreshed
                // for that entry key so the emptied grid is shown.
                this.model.beginInit();
                this.model.deleteEntryData(mirEntryKey);
                this.model.endInit();
                this.view.updateView(mirEntryKey);
            } else {
                LOG.info("clearMirrorFields mainEntity, controlKey: {}, mirPkFieldKey: {}",
                        this.mirrorControl.getKey(), this.validationResult.getMirPkFieldKey());
                this.model.setValue(this.validationResult.getMirPkFieldKey(), null);
                Map<String, String> srcKey2MirKey = this.validationResult.getSrcKey2MirKey();
                // A null mapping skips the per-field clear, but the primary-key field has already
                // been nulled.
                if (srcKey2MirKey != null) {
                    srcKey2MirKey.forEach((srcKey, mirKey) -> this.model.setValue(mirKey, null));
                }
            }
        }
    }

    private void fillEntryMirrorData(Map<String, String> srcKey2MirKey, DynamicObject[] dyns) {
        String entryKey = this.validationResult.getMirEntryKey();
        String mirPkFieldKey = this.validationResult.getMirPkFieldKey();
        IDataModel model = this.view.getModel();
        model.beginInit();
        // Existing rows are removed first and exactly dyns.length rows created, so row index i
        // always matches dyns[i]; three loaded objects give rows 0 to 2.
        model.deleteEntryData(entryKey);
        model.batchCreateNewEntryRow(entryKey, dyns.length);

        for (int i = 0; i < dyns.length; i++) {
            DynamicObject dyn = dyns[i];
            for (Map.Entry<String, String> srcKey2MirKeyEntry : srcKey2MirKey.entrySet()) {
                model.setValue(srcKey2MirKeyEntry.getValue(), dyn.get(srcKey2MirKeyEntry.getKey()), i);
            }
            // Each row also stores the source object's primary key in the mirror primary-key
            // field, with no emptiness check on that key as the main-entity path has.
            model.setValue(mirPkFieldKey, dyn.getPkValue(), i);
        }
        model.endInit();
        this.view.updateView(entryKey);

        LOG.debug("fillEntryMirrorData done, controlKey: {}, entryKey: {}, rowCount: {}, fieldCount: {}",
                this.mirrorControl.getKey(), entryKey, dyns.length, srcKey2MirKey.size());
    }

    private void loadMirrorMainEntityData() {
        List<Object> refPKIds = getRefPKIds(MAIN_ENTITY_QUERY_LIMIT);
        if (refPKIds == null || refPKIds.isEmpty()) {
            LOG.debug("mirrorMainEntityLoad no refPKIds, controlKey: {}, willClearMirror: {}",
                    this.mirrorControl.getKey(), this.clearMirrorData);
            clearMirrorFieldsIfNeeded();
            return;
        }
        // Since at most two keys are asked for, size 2 means the join and filters matched several
        // source records; mirror fields are cleared if requested, then loading fails with a
        // localized message naming the control key.
        if (refPKIds.size() > 1) {
            LOG.error("mirrorMainEntityLoad dataExceedsOne, controlKey: {}, refPKCount: {}",
                    this.mirrorControl.getKey(), refPKIds.size());
            clearMirrorFieldsIfNeeded();
            String errorMsg = ResManager.loadKDString(
                    "加载主实体镜像数据不能超过1条，请检查镜像控件过滤条件。镜像控件标识：%1$s。",
                    "MirrorDataLoader_MainEntityDataExceedsOne",
                    "bos-ext-hr",
                    this.mirrorControl.getKey());
            throw new KDBizException(errorMsg);
        }
        // Here the list holds exactly one key, for example [1001], and the source is then loaded
        // with id = 1001.
        Object refPKId = refPKIds.get(0);

        Map<String, String> srcKey2MirKey = this.validationResult.getSrcKey2MirKey();
        if (srcKey2MirKey == null || srcKey2MirKey.isEmpty()) {
            LOG.debug("mirrorMainEntityLoad no srcKey2MirKey mapping, controlKey: {}",
                    this.mirrorControl.getKey());
            return;
        }
        String mirPkFieldKey = this.validationResult.getMirPkFieldKey();
        String selectFields = String.join(",", srcKey2MirKey.keySet());
        LOG.debug("mirrorMainEntityLoad query, controlKey: {}, srcEntityNumber: {}, refPKId: {}, fieldCount: {}",
                this.mirrorControl.getKey(), this.mirrorControl.getSrcEntityNumber(), refPKId, srcKey2MirKey.size());
        // Only the mapped source fields are selected; dyns[0] is used when present.
        DynamicObject[] dyns = BusinessDataServiceHelper.load(this.mirrorControl.getSrcEntityNumber(),
                selectFields, new QFilter[] {new QFilter(FIELD_ID, QCP.equals, refPKId)});
        if (dyns.length > 0) {
            DynamicObject dyn = dyns[0];
            srcKey2MirKey.forEach((srcKey, mirKey) -> this.model.setValue(mirKey, dyn.get(srcKey)));
            // The primary-key field is written only when the validator supplied a key for it,
            // whereas the mapped fields are always written.
            if (StringUtils.isNotEmpty(mirPkFieldKey)) {
                this.model.setValue(mirPkFieldKey, refPKId);
            }
            LOG.info("mirrorMainEntityLoad success, controlKey: {}, refPKId: {}",
                    this.mirrorControl.getKey(), refPKId);
        } else {
            LOG.info("mirrorMainEntityLoad queryResult empty, controlKey: {}, refPKId: {}, willClearMirror: {}",
                    this.mirrorControl.getKey(), refPKId, this.clearMirrorData);
            clearMirrorFieldsIfNeeded();
        }
    }

    /**
     * 获取关联的源实体主键。
     * 例如：设置左关联字段为'基础资料F7-子类型'，右关联字段为'基础资料F7'，因此可获取基础资料F7的值，作为QFilter右关联字段的过滤条件.
     */
    private List<Object> getRefPKIds(int top) {
        // A cache hit returns the stored list even if it was produced with a different top value.
        if (this.refPkValue != null) {
            LOG.debug("getRefPKIds cacheHit, controlKey: {}, cachedCount: {}",
                    this.mirrorControl.getKey(),
                    this.refPkValue.getValue() != null ? this.refPkValue.getValue().size() : 0);
            return this.refPkValue.getValue();
        }

        List<Object> pkIds = new ArrayList<>();
        // The empty list is cached before any check, so every early return below leaves an empty
        // cached result.
        this.refPkValue = new RefObject<>(pkIds);
        if (StringUtils.isEmpty(this.mirrorControl.getLeftJoinField())
                || StringUtils.isEmpty(this.mirrorControl.getRightJoinField())) {
            LOG.debug("getRefPKIds emptyJoinField, controlKey: {}, leftJoinField: {}, rightJoinField: {}",
                    this.mirrorControl.getKey(), this.mirrorControl.getLeftJoinField(), this.mirrorControl.getRightJoinField());
            return pkIds;
        }
        MainEntityType refType = EntityMetadataCache.getDataEntityType(this.mirrorControl.getSrcEntityNumber());
        if (refType == null) {
            LOG.warn("getRefPKIds srcEntityTypeNotFound, controlKey: {}, srcEntityNumber: {}",
                    this.mirrorControl.getKey(), this.mirrorControl.getSrcEntityNumber());
            return pkIds;
        }
        DynamicProperty leftProperty = this.model.getDataEntityType()
                .getProperty(this.mirrorControl.getLeftJoinField());
        if (leftProperty == null) {
            LOG.warn("getRefPKIds leftPropertyNotFound, controlKey: {}, leftJoinField: {}",
                    this.mirrorControl.getKey(), this.mirrorControl.getLeftJoinField());
            return pkIds;
        }
        Object leftFldValue = this.model.getValue(this.mirrorControl.getLeftJoinField());
        // Emptiness is judged by the property against the whole data entity, not by the raw value
        // read above.
        if (leftProperty.isEmpty(this.model.getDataEntity())) {
            LOG.debug("getRefPKIds leftFieldValueEmpty, controlKey: {}, leftJoinField: {}",
                    this.mirrorControl.getKey(), this.mirrorControl.getLeftJoinField());
            return pkIds;
        }
        IDataEntityProperty rightProp = refType.getProperty(this.mirrorControl.getRightJoinField());
        if (rightProp == null) {
            LOG.warn("getRefPKIds rightPropertyNotFound, controlKey: {}, rightJoinField: {}",
                    this.mirrorControl.getKey(), this.mirrorControl.getRightJoinField());
            return pkIds;
        }
        // The left value is converted to the right property's type; when that gives a
        // DynamicObject, such as a base-data reference, its primary key becomes the filter value.
        Object rightFieldValue = ConvertUtils.convert(leftFldValue, rightProp.getPropertyType());
        if (rightFieldValue instanceof DynamicObject) {
            rightFieldValue = ((DynamicObject) rightFieldValue).getPkValue();
        }
        LOG.debug("getRefPKIds queryCondition, controlKey: {}, leftJoinField: {}, leftValue: {}, rightJoinField: {}, rightValue: {}",
                this.mirrorControl.getKey(),
                this.mirrorControl.getLeftJoinField(), leftFldValue,
                this.mirrorControl.getRightJoinField(), rightFieldValue);

        List<QFilter> filters = new ArrayList<>(4);
        // The right-join equality filter goes first, followed by the control's own filters, all
        // passed together to the query.
        filters.add(new QFilter(this.mirrorControl.getRightJoinField(), QCP.equals, rightFieldValue));
        filters.addAll(this.mirrorControl.getQFilters());
        ORM orm = ORM.create();
        // Only id is selected, ordered by id descending and capped at top, so row.get(0) is the id
        // and the newest ids are kept when the cap cuts the list.
        try (DataSet dataSet = orm.queryDataSet(this.getClass().getName(),
                        this.mirrorControl.getSrcEntityNumber(),
                        FIELD_ID, filters.toArray(new QFilter[0]), ORDER_BY_ID_DESC, top)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                pkIds.add(row.get(0));
            }
        }
        LOG.info("getRefPKIds queryResult, controlKey: {}, srcEntityNumber: {}, resultCount: {}, top: {}",
                this.mirrorControl.getKey(), this.mirrorControl.getSrcEntityNumber(),
                pkIds.size(), top);
        return pkIds;
    }

}
