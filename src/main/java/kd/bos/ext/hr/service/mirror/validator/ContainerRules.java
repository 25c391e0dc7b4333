/*
 * Holds static checks of a mirror control's container settings against the target entity's
 * metadata, and reports problems into a shared ValidationContext as coded errors and warnings.
 * validateEntryContainer applies only to entry mirrors: it requires MirContainerId to name an
 * existing entry, stores that entry's key in the context, and then runs three private checks that
 * rely on the container id being non-empty. validateMainEntityConstraints applies only to
 * main-entity mirrors and rejects a container, mirror field or primary key field that resolves to
 * an entry. Checks add findings without throwing, so one call can report several problems.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.util.StringUtils;

/**
 * 分录容器校验规则集合
 */
final class ContainerRules {

    /**
     * Private constructor: the class exposes only static rules.
     */
    private ContainerRules() {
    }

    /**
     * 校验分录容器配置
     * <ul>
     *   <li>MirContainerId 不能为空</li>
     *   <li>MirContainerId 必须指向目标实体中真实存在的分录</li>
     *   <li>分录内的镜像字段（MirId）必须属于该分录容器</li>
     *   <li>分录内的非镜像字段应识别为 Warning（镜像不会覆盖）</li>
     *   <li>分录的 mirPkFieldId 应属于该分录</li>
     * </ul>
     *
     * @param ctx 校验上下文
     */
    static void validateEntryContainer(ValidationContext ctx) {
        // Configurations not flagged as entry mirrors get no findings from this method.
        if (!ctx.getParam().isMirrorEntry()) {
            return;
        }
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();

        if (StringUtils.isEmpty(param.getMirContainerId())) {
            ctx.addError("EntryContainerEmpty",
                    ResManager.loadKDString("【分录容器(MirContainerId)】未配置，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                            "MirrorConfigValidator_EntryContainerEmpty", "bos-ext-hr", controlKey));
            // Returning here matters, because the helper methods call equals on the container id
            // and would fail on null.
            return;
        }

        EntryEntity entry = targetEntityMetadata.getEntryById(param.getMirContainerId());
        // A non-empty id that matches no entry, such as a plain field id, stops validation here
        // after one error.
        if (entry == null) {
            ctx.addError("EntryContainerInvalid",
                    ResManager.loadKDString("【分录容器(MirContainerId)】配置错误，未找到对应分录控件，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s。",
                            "MirrorConfigValidator_EntryContainerInvalid", "bos-ext-hr", controlKey, param.getMirContainerId()));
            return;
        }

        // The entry key is stored in the context only after the container has resolved to a real
        // entry.
        ctx.setMirEntryKey(entry.getKey());
        // The three checks are independent: each may add findings, and none stops the others.
        validateEntryFieldsBelongToContainer(ctx);
        validateNonMirrorFieldsInEntry(ctx);
        validateEntryMirPkFieldBelongsToContainer(ctx);
    }

    /**
     * 主实体镜像约束
     * <ul>
     *   <li>MirContainerId 不能指向分录子实体（主实体字段不能是分录字段）</li>
     *   <li>MirId / MirPkFieldId 所标识的字段不能是分录字段</li>
     * </ul>
     *
     * @param ctx 校验上下文
     */
    static void validateMainEntityConstraints(ValidationContext ctx) {
        if (!ctx.getParam().isMirrorMainEntity()) {
            return;
        }
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();

        // 主实体镜像，MirContainerId 不应指向分录
        if (StringUtils.isNotEmpty(param.getMirContainerId())) {
            // Unlike the entry path, a container id is optional here. It fails only if it resolves
            // to an entry, and checking continues afterwards so field errors are still reported.
            EntryEntity entryEntity = targetEntityMetadata.getEntryById(param.getMirContainerId());
            if (entryEntity != null) {
                ctx.addError("MainEntityHasEntry",
                        ResManager.loadKDString("【主实体镜像约束】主实体镜像的MirContainerId不能指向分录，请检查镜像配置。镜像控件标识：%1$s，MirContainerId：%2$s（分录Key：%3$s）。",
                                "MirrorConfigValidator_MainEntityHasEntry", "bos-ext-hr", controlKey, param.getMirContainerId(), entryEntity.getKey()));
            }
        }

        // 主实体镜像，镜像字段不能属于分录
        List<MirrorField> mirrorFields = ctx.getMirrorFieldList();
        // A null mapping list skips this loop. Fields with an empty MirId, or with an id unknown
        // to the target entity, are ignored.
        if (mirrorFields != null) {
            for (MirrorField mf : mirrorFields) {
                if (StringUtils.isEmpty(mf.getMirId())) {
                    continue;
                }
                EntityItem<?> item = targetEntityMetadata.getItemById(mf.getMirId());
                // A field is rejected only when its parent id resolves to an entry; a non-empty
                // parent that is not an entry passes.
                if (item != null && StringUtils.isNotEmpty(item.getParentId())) {
                    EntryEntity parentEntry = targetEntityMetadata.getEntryById(item.getParentId());
                    if (parentEntry != null) {
                        ctx.addError("MainFieldInEntry",
                                ResManager.loadKDString("【主实体镜像约束】主实体镜像的字段不能是分录字段，请检查镜像配置。镜像控件标识：%1$s，mirId：%2$s（字段Key：%3$s），所属分录：%4$s。",
                                        "MirrorConfigValidator_MainFieldInEntry", "bos-ext-hr", controlKey, mf.getMirId(), item.getKey(), parentEntry.getKey()));
                    }
                }
            }
        }

        // 主实体镜像，数据主键字段不能属于分录
        if (StringUtils.isNotEmpty(param.getMirPkFieldId())) {
            // The primary key field follows the same rule as mirror fields: it passes if it is
            // unknown, has no parent, or has a parent that is not an entry.
            EntityItem<?> pkItem = targetEntityMetadata.getItemById(param.getMirPkFieldId());
            if (pkItem != null && StringUtils.isNotEmpty(pkItem.getParentId())) {
                EntryEntity parentEntry = targetEntityMetadata.getEntryById(pkItem.getParentId());
                if (parentEntry != null) {
                    ctx.addError("MainPkInEntry",
                            ResManager.loadKDString("【主实体镜像约束】主实体镜像的数据主键字段不能是分录字段，请检查镜像配置。镜像控件标识：%1$s，MirPkFieldId：%2$s（字段Key：%3$s），所属分录：%4$s。",
                                    "MirrorConfigValidator_MainPkInEntry", "bos-ext-hr", controlKey, param.getMirPkFieldId(), pkItem.getKey(), parentEntry.getKey()));
                }
            }
        }
    }

    /**
     * 校验分录容器中字段的归属关系：镜像字段必须属于 MirContainerId 指向的分录
     *
     * @param ctx 校验上下文
     */
    private static void validateEntryFieldsBelongToContainer(ValidationContext ctx) {
        // There is nothing to check when the mapping list is null or empty.
        List<MirrorField> mirrorFields = ctx.getMirrorFieldList();
        if (mirrorFields == null || mirrorFields.isEmpty()) {
            return;
        }
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();
        for (MirrorField mf : mirrorFields) {
            if (StringUtils.isEmpty(mf.getMirId())) {
                continue;
            }
            EntityItem<?> item = targetEntityMetadata.getItemById(mf.getMirId());
            // Ids that do not resolve are skipped here rather than reported.
            if (item == null) {
                continue;
            }
            // Membership means a direct parent match. Example: with container E1, a field whose
            // parent is E1 passes, while a header field or a field of entry E2 each produce one
            // FieldNotInEntry error.
            if (param.getMirContainerId().equals(item.getParentId())) {
                continue;
            }
            ctx.addError("FieldNotInEntry",
                    ResManager.loadKDString("【分录镜像字段归属】镜像字段不属于指定的分录容器，请检查镜像配置。镜像控件标识：%1$s，mirId：%2$s（字段Key：%3$s），分录容器：%4$s。",
                            "MirrorConfigValidator_FieldNotInEntry", "bos-ext-hr", controlKey, mf.getMirId(), item.getKey(), param.getMirContainerId()));
        }
    }

    /**
     * 识别分录中的非镜像字段：分录中存在未被镜像映射覆盖的字段，镜像不会对其加载或回写
     *
     * @param ctx 校验上下文
     */
    private static void validateNonMirrorFieldsInEntry(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();

        // The entry is looked up again rather than passed in; a null result ends the check without
        // findings.
        EntryEntity entry = targetEntityMetadata.getEntryById(param.getMirContainerId());
        if (entry == null) {
            return;
        }

        // 需要排除的已映射字段 id
        List<MirrorField> mirrorFields = ctx.getMirrorFieldList();
        // Ids counted as covered are every non-empty MirId plus the primary key field id, so the
        // key field is never warned about.
        Set<String> mirrorFieldIds = new HashSet<>();
        if (mirrorFields != null) {
            for (MirrorField mf : mirrorFields) {
                if (StringUtils.isNotEmpty(mf.getMirId())) {
                    mirrorFieldIds.add(mf.getMirId());
                }
            }
        }
        if (StringUtils.isNotEmpty(param.getMirPkFieldId())) {
            mirrorFieldIds.add(param.getMirPkFieldId());
        }

        // 排除分录系统字段（序号、分录主键、父KeyFK）
        Set<String> systemFieldNames = new HashSet<>(4);
        if (StringUtils.isNotEmpty(entry.getSeqFieldName())) {
            systemFieldNames.add(entry.getSeqFieldName());
        }
        if (StringUtils.isNotEmpty(entry.getEntryPkFieldName())) {
            systemFieldNames.add(entry.getEntryPkFieldName());
        }
        if (StringUtils.isNotEmpty(entry.getFkFieldName())) {
            systemFieldNames.add(entry.getFkFieldName());
        }

        // Walks every item of the target entity and warns about each direct child of the container
        // that is not covered. Example: entry E1 with fields a (mapped), b (its seq field) and c
        // gives one warning, for c.
        for (EntityItem<?> item : targetEntityMetadata.getItems()) {
            // Entries are skipped, so a sub-entry under the container is not reported as an
            // unmapped field.
            if (item instanceof EntryEntity) {
                continue;
            }
            if (!param.getMirContainerId().equals(item.getParentId())) {
                continue;
            }
            if (mirrorFieldIds.contains(item.getId())) {
                continue;
            }
            // System fields are matched by field name, not by id, and only for items that are
            // Field instances.
            if (item instanceof Field) {
                String fieldName = ((Field) item).getFieldName();
                if (systemFieldNames.contains(fieldName)) {
                    continue;
                }
            }
            ctx.addWarning("UnmappedEntryField",
                    ResManager.loadKDString("【分录非镜像字段】分录容器中存在未被镜像映射覆盖的字段，该字段不参与数据加载和回写。镜像控件标识：%1$s，分录容器：%2$s，未覆盖字段：%3$s（ID：%4$s）。",
                            "MirrorConfigValidator_UnmappedEntryField", "bos-ext-hr", controlKey, entry.getKey(), item.getKey(), item.getId()));
        }
    }

    /**
     * 分录镜像校验：MirPkFieldId 应属于分录
     *
     * @param ctx 校验上下文
     */
    private static void validateEntryMirPkFieldBelongsToContainer(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        // An entry mirror may leave the primary key field unset.
        if (StringUtils.isEmpty(param.getMirPkFieldId())) {
            return;
        }
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();
        EntityItem<?> item = targetEntityMetadata.getItemById(param.getMirPkFieldId());
        // An id that does not resolve is not reported.
        if (item == null) {
            return;
        }
        // The key field must be a direct child of the container; any other parent, including none,
        // gives an error.
        if (!param.getMirContainerId().equals(item.getParentId())) {
            ctx.addError("MirPkNotInEntry",
                    ResManager.loadKDString("【分录镜像约束】镜像数据主键字段不属于指定的分录容器，请检查镜像配置。镜像控件标识：%1$s，MirPkFieldId：%2$s（字段Key：%3$s），分录容器：%4$s。",
                            "MirrorConfigValidator_MirPkNotInEntry", "bos-ext-hr", controlKey, param.getMirPkFieldId(), item.getKey(), param.getMirContainerId()));
        }
    }
}
