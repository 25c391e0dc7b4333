/*
 * Checks the mirror primary-key field id of the parameter. An empty id gives a MirPkEmpty error.
 * Otherwise the id is resolved against the target entity metadata, and an unresolved id gives a
 * MirPkNotFound error. A resolved key is stored in the shared context for later rules. Neither
 * error aborts the chain.
 */
package kd.bos.ext.hr.service.mirror.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.metadata.plugin.mirror.MetadataUtil;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.util.StringUtils;

/**
 * MirPkFieldId 校验规则
 * <p>
 * mirPkFieldId 必填
 * mirPkFieldId 必须能解析到目标实体的 Field
 * 解析后写入 ctx.mirPkFieldKey（不写 param）
 */
final class MirPkFieldRules {

    private MirPkFieldRules() {
    }

    static void validate(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        EntityMetadata targetEntityMetadata = ctx.getTargetEntityMetadata();
        String controlKey = ctx.getControlKey();

        // mirPkFieldId 必填
        if (StringUtils.isEmpty(param.getMirPkFieldId())) {
            ctx.addError("MirPkEmpty", ResManager.loadKDString(
                    "【镜像数据主键字段(MirPkFieldId)】未配置，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                    "MirrorConfigValidator_MirPkEmpty", "bos-ext-hr", controlKey));
            // Returning here skips the metadata lookup, since there is no id to resolve.
            return;
        }

        // 验证 mirPkFieldId 在目标实体中存在
        String mirPkFieldKey = MetadataUtil.resolveFieldKeyById(param.getMirPkFieldId(), targetEntityMetadata);
        // An empty result means the id matched no target field. In that case this rule leaves
        // mirPkFieldKey in the context unset.
        if (StringUtils.isEmpty(mirPkFieldKey)) {
            ctx.addError("MirPkNotFound", ResManager.loadKDString(
                    "【镜像数据主键字段(MirPkFieldId)】在当前实体中不存在，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s。",
                    "MirrorConfigValidator_MirPkNotFound", "bos-ext-hr",
                    controlKey, param.getMirPkFieldId()));
        } else {
            // 解析后写入 ctx（不写 param）
            ctx.setMirPkFieldKey(mirPkFieldKey);
        }
    }
}
