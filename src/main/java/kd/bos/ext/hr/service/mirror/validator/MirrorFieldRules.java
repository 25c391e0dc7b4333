/*
 * Supplies two rules of the base chain. validateMirrorType aborts the whole chain when the
 * parameter is in neither entry nor main-entity mode. validateMirrorFields parses the JSON
 * mapping, stores the list in the context, reports duplicate ids as errors, and warns about ids
 * missing from either entity. It then builds a target-key to source-key map from only those pairs
 * whose field classes match, and whose referenced base entity also matches for base-data fields.
 * That map is stored in the context for later rules.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.util.MirrorControlUtil;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.util.StringUtils;

/**
 * 镜像字段映射规则
 * <p>
 * MirrorType：mirrorType 合法值校验（entry/mainentity）
 * MirrorFields：镜像字段映射校验
 * - 字段存在性检查（警告）
 * - 类型一致性检查（硬校验）
 * - 唯一性检查（硬校验）
 * <p>
 * 注意：MirrorFields 解析后写入 ctx.mirKey2SrcKeyRaw
 */
final class MirrorFieldRules {

    private MirrorFieldRules() {
    }

    static void validateMirrorType(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        if (!param.isMirrorEntry() && !param.isMirrorMainEntity()) {
            ctx.addError("InvalidMirrorType", ResManager.loadKDString(
                    "【镜像方式(MirrorType)】配置错误，必须为entry或mainentity。镜像控件标识：%1$s，当前值：%2$s。",
                    "MirrorConfigValidator_InvalidMirrorType", "bos-ext-hr",
                    ctx.getControlKey(), param.getMirrorType()));
            // This is the only abort in this class, so every rule after it in the chain, including
            // MirrorFields, is recorded as skipped instead of run.
            ctx.abort("InvalidMirrorType");
        }
    }

    static void validateMirrorFields(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        EntityMetadata srcEntityMetadata = ctx.getSrcEntityMetadata();
        String controlKey = ctx.getControlKey();

        // No error or warning is added here, and both the field list and the key map are left
        // unset in the context.
        if (srcEntityMetadata == null) {
            // 源实体元数据不可用时跳过本规则
            return;
        }

        // 解析并校验字段映射
        List<MirrorField> mirrorFields = MirrorControlUtil.fromJsonString(param.getMirrorFields());
        // A parse result of null and an empty list are handled the same way, and the early return
        // leaves the list and key map unset.
        if (mirrorFields == null || mirrorFields.isEmpty()) {
            ctx.addError("FieldsEmpty", ResManager.loadKDString(
                    "【镜像字段映射(MirrorFields)】未配置或解析失败，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s。",
                    "MirrorConfigValidator_FieldsEmpty", "bos-ext-hr",
                    controlKey, param.getMirrorFields()));
            return;
        }
        // The list is stored before any checks, so later rules see it even when this rule goes on
        // to add errors.
        ctx.setMirrorFieldList(mirrorFields);

        // 唯一性检查
        validateUniqueness(mirrorFields, controlKey, ctx);

        // 字段存在性 + 类型一致性检查（解析后写入 ctx）
        Map<String, String> mirKey2SrcKey = new HashMap<>(mirrorFields.size());
        // Each pair is looked up in both entities, so one pair can produce both a MirIdNotFound
        // and a SrcIdNotFound warning.
        for (MirrorField mf : mirrorFields) {
            Field<?> mirField = targetEntityMetadata.getFieldById(mf.getMirId());
            Field<?> srcField = srcEntityMetadata.getFieldById(mf.getSrcId());

            if (mirField == null) {
                ctx.addWarning("MirIdNotFound", ResManager.loadKDString(
                        "【镜像字段映射(MirrorFields)】镜像字段ID在目标实体中不存在，可能已被删除，该字段对将跳过回写和数据加载。镜像控件标识：%1$s，mirId：%2$s。",
                        "MirrorConfigValidator_MirIdNotFound", "bos-ext-hr",
                        controlKey, mf.getMirId()));
            }
            if (srcField == null) {
                ctx.addWarning("SrcIdNotFound", ResManager.loadKDString(
                        "【镜像字段映射(MirrorFields)】源字段ID在源实体中不存在，可能已被删除，该字段对将跳过回写和数据加载。镜像控件标识：%1$s，srcId：%2$s，源实体：%3$s。",
                        "MirrorConfigValidator_SrcIdNotFound", "bos-ext-hr",
                        controlKey, mf.getSrcId(), param.getSrcEntityNumber()));
            }

            // The type check runs only when both fields exist, and a failed pair is left out of
            // the map. For example, three pairs where one srcId is unknown give a two-entry map
            // plus one warning.
            if (mirField != null && srcField != null
                    && validateFieldTypeMatch(mirField, srcField, mf, controlKey, ctx)) {
                mirKey2SrcKey.put(mirField.getKey(), srcField.getKey());
            }
        }
        // 解析结果写入 ctx（不写 param）
        ctx.setMirKey2SrcKeyRaw(mirKey2SrcKey);
    }

    // ========== 内部辅助 ==========

    private static void validateUniqueness(List<MirrorField> mirrorFields, String controlKey,
                                           ValidationContext ctx) {
        Set<String> seenMirIds = new HashSet<>(mirrorFields.size());
        Set<String> seenSrcIds = new HashSet<>(mirrorFields.size());

        for (MirrorField mf : mirrorFields) {
            // Empty ids are skipped, so several blank mirIds are never reported as duplicates.
            // Each repeat after the first adds one error, so an id used three times gives two
            // DupMirId errors.
            if (StringUtils.isNotEmpty(mf.getMirId()) && !seenMirIds.add(mf.getMirId())) {
                ctx.addError("DupMirId", ResManager.loadKDString(
                        "【镜像字段映射(MirrorFields)】存在重复的镜像字段ID，镜像字段和源字段必须一一对应。镜像控件标识：%1$s，重复的mirId：%2$s。",
                        "MirrorConfigValidator_DupMirId", "bos-ext-hr",
                        controlKey, mf.getMirId()));
            }
            if (StringUtils.isNotEmpty(mf.getSrcId()) && !seenSrcIds.add(mf.getSrcId())) {
                ctx.addError("DupSrcId", ResManager.loadKDString(
                        "【镜像字段映射(MirrorFields)】存在重复的源字段ID，镜像字段和源字段必须一一对应。镜像控件标识：%1$s，重复的srcId：%2$s。",
                        "MirrorConfigValidator_DupSrcId", "bos-ext-hr",
                        controlKey, mf.getSrcId()));
            }
        }
    }

    private static boolean validateFieldTypeMatch(Field<?> mirField, Field<?> srcField,
                                                  MirrorField mf, String controlKey, ValidationContext ctx) {
        // Exact runtime class equality is required, so a field whose class is a subclass of the
        // other's still counts as a mismatch.
        if (!mirField.getClass().equals(srcField.getClass())) {
            ctx.addError("TypeMismatch", ResManager.loadKDString(
                    "【镜像字段类型】镜像字段与源字段类型不一致，请检查镜像配置。镜像控件标识：%1$s，mirId：%2$s（类型：%3$s），srcId：%4$s（类型：%5$s）。",
                    "MirrorConfigValidator_TypeMismatch", "bos-ext-hr",
                    controlKey, mf.getMirId(), mirField.getClass().getSimpleName(),
                    mf.getSrcId(), srcField.getClass().getSimpleName()));
            return false;
        }
        // The classes are already equal at this point, so srcField is also base-data and the cast
        // below holds. Objects.equals also treats null base entity ids on both sides as equal.
        if (mirField instanceof AbstractBasedataField) {
            String mirBaseEntityId = ((AbstractBasedataField<?>) mirField).getBaseEntityId();
            String srcBaseEntityId = ((AbstractBasedataField<?>) srcField).getBaseEntityId();
            if (!Objects.equals(mirBaseEntityId, srcBaseEntityId)) {
                ctx.addError("BaseEntityMismatch", ResManager.loadKDString(
                        "【镜像字段类型】基础资料字段引用的基础资料不一致，请检查镜像配置。镜像控件标识：%1$s，mirId：%2$s（引用：%3$s），srcId：%4$s（引用：%5$s）。",
                        "MirrorConfigValidator_BaseEntityMismatch", "bos-ext-hr",
                        controlKey, mf.getMirId(), mirBaseEntityId,
                        mf.getSrcId(), srcBaseEntityId));
                return false;
            }
        }
        return true;
    }
}
