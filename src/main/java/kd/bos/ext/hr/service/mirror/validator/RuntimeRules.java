/*
 * Checks a mirror field configuration against runtime entity types from the entity metadata cache
 * and records errors and warnings on a shared ValidationContext. validateEntityTypes resolves the
 * mirror-side type (main or entry) and the source type and stores both in the context; if either
 * cannot be resolved, it aborts instead. The other three checks read those stored types, so they
 * need validateEntityTypes to have completed first. validateFieldKeys also stores a filtered copy
 * of the field mapping, which ValidationContext.toResult later prefers over the raw one.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.metadata.plugin.mirror.MetadataUtil;
import kd.bos.ext.hr.service.HREntityMetadataCache;
import kd.bos.util.StringUtils;

/**
 * 运行时 EntityType 校验规则群。
 */
final class RuntimeRules {

    private RuntimeRules() {
    }

    /** 初始化镜像端/源端运行时 EntityType，无法解析时 abort */
    static void validateEntityTypes(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        String controlKey = ctx.getControlKey();

        // resolveMirEntityType returns null for three cases: the target main type is missing, an
        // entry mirror has no entry key, or the entry key is unknown. All three are reported
        // through this single error.
        EntityType mirEntityType = resolveMirEntityType(param, ctx.getMirEntryKey(),
                ctx.getEntityMetadataCache(), ctx.getTargetEntityMetadata().getKey());
        if (mirEntityType == null) {
            ctx.addError("MirEntityTypeNotFound", ResManager.loadKDString(
                            "【镜像字段运行时校验】镜像端运行时EntityType无法解析，请检查目标实体元数据。镜像控件标识：%1$s。",
                            "MirrorConfigValidator_MirEntityTypeNotFound", "bos-ext-hr",
                            new Object[]{controlKey}));
            // Abort records this code as abortedBy. The early return leaves all type fields on the
            // context unset.
            ctx.abort("MirEntityTypeNotFound");
            return;
        }

        MainEntityType srcEntityType = ctx.getEntityMetadataCache().getDataEntityType(param.getSrcEntityNumber());
        if (srcEntityType == null) {
            ctx.addError("SrcEntityTypeNotFound", ResManager.loadKDString(
                            "【镜像字段运行时校验】源端运行时EntityType无法解析，请检查源实体元数据。镜像控件标识：%1$s，源实体：%2$s。",
                            "MirrorConfigValidator_SrcEntityTypeNotFound", "bos-ext-hr",
                            new Object[]{controlKey, param.getSrcEntityNumber()}));
            ctx.abort("SrcEntityTypeNotFound");
            return;
        }

        // Kept apart from mirEntityType because the join-field checks need the main entity type
        // even when the mirror side is an entry type.
        MainEntityType mirMainEntityType = ctx.getEntityMetadataCache().getDataEntityType(ctx.getTargetEntityMetadata().getKey());
        // All three setters run together, and only after both lookups succeed, so later rules see
        // either every type or none.
        ctx.setMirMainEntityType(mirMainEntityType);
        ctx.setMirEntityType(mirEntityType);
        ctx.setSrcEntityType(srcEntityType);
    }

    /** 字段映射关系 key 运行时 EntityType 校验 + 一致性过滤 */
    static void validateFieldKeys(ValidationContext ctx) {
        Map<String, String> mirKey2SrcKeyRaw = ctx.getMirKey2SrcKeyRaw();
        // With a null or empty mapping nothing is checked and the filtered map stays null, so
        // toResult falls back to the raw map.
        if (mirKey2SrcKeyRaw == null || mirKey2SrcKeyRaw.isEmpty()) {
            return;
        }
        MirrorFieldParam param = ctx.getParam();
        EntityType mirEntityType = ctx.getMirEntityType();
        MainEntityType srcEntityType = ctx.getSrcEntityType();
        String controlKey = ctx.getControlKey();
        for (Map.Entry<String, String> entry : mirKey2SrcKeyRaw.entrySet()) {
            // Missing keys only produce warnings. Each side is checked on its own, so a pair whose
            // keys are both missing yields two warnings.
            if (mirEntityType.getProperty(entry.getKey()) == null) {
                ctx.addWarning("MirKeyNotInType", ResManager.loadKDString(
                                "【镜像字段运行时校验】镜像字段Key在运行时EntityType中不存在，元数据与运行时模型不一致。镜像控件标识：%1$s，mirKey：%2$s。",
                                "MirrorConfigValidator_MirKeyNotInType", "bos-ext-hr",
                                new Object[]{controlKey, entry.getKey()}));
            }
            if (srcEntityType.getProperty(entry.getValue()) == null) {
                ctx.addWarning("SrcKeyNotInType", ResManager.loadKDString(
                                "【镜像字段运行时校验】源字段Key在运行时EntityType中不存在，元数据与运行时模型不一致。镜像控件标识：%1$s，srcKey：%2$s，源实体：%3$s。",
                                "MirrorConfigValidator_SrcKeyNotInType", "bos-ext-hr",
                                new Object[]{controlKey, entry.getValue(), param.getSrcEntityNumber()}));
            }
        }
        // The raw map is kept as it is; the filtered map is what toResult uses for the effective
        // mapping and the reversed source-to-mirror map.
        Map<String, String> filtered = MetadataUtil.filterKeysByEntityType(
                mirKey2SrcKeyRaw, mirEntityType, srcEntityType);
        ctx.setMirKey2SrcKeyFiltered(filtered);
    }

    /** 镜像字段数据主键字段 key 运行时 EntityType 校验 */
    static void validateMirPkFieldKey(ValidationContext ctx) {
        String mirPkFieldKey = ctx.getMirPkFieldKey();
        EntityType mirEntityType = ctx.getMirEntityType();
        // A null or empty primary key field is not reported here; only a key that is set but
        // absent from the mirror type is an error.
        if (StringUtils.isNotEmpty(mirPkFieldKey)
                && mirEntityType.getProperty(mirPkFieldKey) == null) {
            ctx.addError("MirPkKeyNotInType", ResManager.loadKDString(
                            "【镜像字段运行时校验】镜像数据主键字段在运行时EntityType中不存在。镜像控件标识：%1$s，mirPkFieldKey：%2$s。",
                            "MirrorConfigValidator_MirPkKeyNotInType", "bos-ext-hr",
                            new Object[]{ctx.getControlKey(), mirPkFieldKey}));
        }
    }

    /** 关联字段 key 运行时主实体/源实体 EntityType 独立校验 */
    static void validateJoinFieldKeys(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        // Join fields are checked only when mirror data loading or writeback is enabled; with both
        // off this rule adds nothing.
        if (!param.isLoadMirDataEnabled() && !param.isWritebackEnabled()) {
            return;
        }
        MainEntityType mirMainEntityType = ctx.getMirMainEntityType();
        MainEntityType srcEntityType = ctx.getSrcEntityType();
        String controlKey = ctx.getControlKey();
        // Both types are set together at the end of validateEntityTypes, so this null check also
        // guards the srcEntityType use below.
        if (mirMainEntityType == null) {
            return;
        }
        // The left join field is checked on the main entity type, not the entry type, even for
        // entry mirrors.
        if (StringUtils.isNotEmpty(param.getLeftJoinField())
                && mirMainEntityType.getProperty(param.getLeftJoinField()) == null) {
            ctx.addError("LeftJoinKeyNotInType", ResManager.loadKDString(
                            "【镜像字段运行时校验】左关联字段Key在运行时主实体EntityType中不存在。镜像控件标识：%1$s，LeftJoinField：%2$s。",
                            "MirrorConfigValidator_LeftJoinKeyNotInType", "bos-ext-hr",
                            new Object[]{controlKey, param.getLeftJoinField()}));
        }
        // The right join field is checked on the source entity type.
        if (StringUtils.isNotEmpty(param.getRightJoinField())
                && srcEntityType.getProperty(param.getRightJoinField()) == null) {
            ctx.addError("RightJoinKeyNotInType", ResManager.loadKDString(
                            "【镜像字段运行时校验】右关联字段Key在运行时EntityType中不存在。镜像控件标识：%1$s，RightJoinField：%2$s，源实体：%3$s。",
                            "MirrorConfigValidator_RightJoinKeyNotInType", "bos-ext-hr",
                            new Object[]{controlKey, param.getRightJoinField(), param.getSrcEntityNumber()}));
        }
    }

    /**
     * 根据参数解析镜像端运行时 EntityType（非分录镜像返回主 EntityType，分录镜像返回分录 EntityType）。
     */
    private static EntityType resolveMirEntityType(
            MirrorFieldParam param, String mirEntryKey,
            HREntityMetadataCache entityMetadataCache, String targetEntityKey) {
        MainEntityType mirMainEntityType = entityMetadataCache.getDataEntityType(targetEntityKey);
        if (mirMainEntityType == null) {
            return null;
        }
        // For an entry mirror the result comes from the main type's getAllEntities() map keyed by
        // mirEntryKey; an empty key, or a key missing from that map, gives null.
        if (param.isMirrorEntry()) {
            if (StringUtils.isNotEmpty(mirEntryKey)) {
                return mirMainEntityType.getAllEntities().get(mirEntryKey);
            }
            return null;
        }
        return mirMainEntityType;
    }
}
