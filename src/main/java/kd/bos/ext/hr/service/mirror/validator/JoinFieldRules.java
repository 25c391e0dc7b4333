/*
 * Static checks of a mirror control's join and operation settings, reported into the shared
 * ValidationContext. Join fields are checked only when data loading or writeback is enabled: the
 * left field must exist by key in the target entity, and, when source metadata is present, the
 * right field must exist by key in the source entity. Operation keys are checked separately, and
 * only when operation writeback is enabled.
 */
package kd.bos.ext.hr.service.mirror.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.util.StringUtils;

/**
 * 镜像关联字段校验规则集合
 */
final class JoinFieldRules {

    /**
     * Private constructor: the class exposes only static rules.
     */
    private JoinFieldRules() {
    }

    /**
     * 校验关联字段：加载或回写启用时，左关联需在目标实体存在，右关联需在源实体存在
     *
     * @param ctx 校验上下文
     */
    static void validateJoinFields(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        // With both loading and writeback disabled, neither join field is checked; either flag
        // alone turns on both checks.
        if (!param.isLoadMirDataEnabled() && !param.isWritebackEnabled()) {
            return;
        }
        // Left and right are checked independently, so one call can report an error for each side.
        validateLeftJoinField(ctx);
        validateRightJoinField(ctx);
    }

    /**
     * 校验操作回写：操作回写启用时，operationKeys 不能为空
     *
     * @param ctx 校验上下文
     */
    static void validateOperationKeys(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        if (!param.isOpWritebackEnabled()) {
            return;
        }
        // Only emptiness is checked; the content of the keys is not matched against any operation.
        if (StringUtils.isEmpty(param.getOperationKeys())) {
            ctx.addError("OpKeysEmpty",
                    ResManager.loadKDString("【回写操作(OperationKeys)】操作回写方式下操作key不能为空，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                            "MirrorConfigValidator_OpKeysEmpty", "bos-ext-hr", ctx.getControlKey()));
        }
    }

    /**
     * 校验左关联字段：LeftJoinField 必须为目标实体中真实存在的字段
     *
     * @param ctx 校验上下文
     */
    private static void validateLeftJoinField(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();
        if (StringUtils.isEmpty(param.getLeftJoinField())) {
            ctx.addError("LeftJoinEmpty",
                    ResManager.loadKDString("【左关联字段(LeftJoinField)】未配置，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                            "MirrorConfigValidator_LeftJoinEmpty", "bos-ext-hr", controlKey));
            return;
        }
        // Lookup is by field key, not by item id as the container rules use.
        if (targetEntityMetadata.getFieldByKey(param.getLeftJoinField()) == null) {
            ctx.addError("LeftJoinNotFound",
                    ResManager.loadKDString("【左关联字段(LeftJoinField)】在目标实体中不存在，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s，目标实体：%3$s。",
                            "MirrorConfigValidator_LeftJoinNotFound", "bos-ext-hr",
                            controlKey, param.getLeftJoinField(), targetEntityMetadata.getKey()));
        }
    }

    /**
     * 校验右关联字段：源实体存在时，RightJoinField 必须配置且为源实体中真实存在的字段
     *
     * @param ctx 校验上下文
     */
    private static void validateRightJoinField(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata srcEntityMetadata = ctx.getSrcEntityMetadata();
        String controlKey = ctx.getControlKey();
        // Without source metadata the right join is skipped with no error, even when the field is
        // empty.
        if (srcEntityMetadata == null) {
            return;
        }
        if (StringUtils.isEmpty(param.getRightJoinField())) {
            ctx.addError("RightJoinEmpty",
                    ResManager.loadKDString("【右关联字段(RightJoinField)】未配置，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                            "MirrorConfigValidator_RightJoinEmpty", "bos-ext-hr", controlKey));
            return;
        }
        // The message names the source by its configured entity number rather than by the metadata
        // key.
        if (srcEntityMetadata.getFieldByKey(param.getRightJoinField()) == null) {
            ctx.addError("RightJoinNotFound",
                    ResManager.loadKDString("【右关联字段(RightJoinField)】在源实体中不存在，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s，源实体：%3$s。",
                            "MirrorConfigValidator_RightJoinNotFound", "bos-ext-hr",
                            controlKey, param.getRightJoinField(), param.getSrcEntityNumber()));
        }
    }
}
