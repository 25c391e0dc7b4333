/*
 * First guard of the validation: it checks that a source entity number is configured and that its
 * runtime metadata can be read through the metadata DAO. On success it stores that metadata on the
 * context. On either failure it adds an error and aborts the context, so abortedBy names the
 * failing check.
 */
package kd.bos.ext.hr.service.mirror.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.util.StringUtils;

/**
 * 源实体运行时元数据校验（产生短路保护）。
 */
final class SourceEntityRules {

    private SourceEntityRules() {
    }

    /** srcEntityNumber 非空 + 运行时元数据可读 → 填充 srcEntityMetadata；短路触发时 abort */
    static void validate(ValidationContext ctx) {
        MirrorFieldParam param = ctx.getParam();
        String controlKey = ctx.getControlKey();

        if (StringUtils.isEmpty(param.getSrcEntityNumber())) {
            ctx.addError("SrcEntityEmpty", ResManager.loadKDString(
                            "【源实体编码(SrcEntityNumber)】未配置，请检查镜像配置。镜像控件标识：%1$s，当前值：空。",
                            "MirrorConfigValidator_SrcEntityEmpty", "bos-ext-hr",
                            new Object[]{controlKey}));
            ctx.abort("SrcEntityEmpty");
            return;
        }

        // A null read means no runtime metadata exists for this number.
        EntityMetadata srcEntityMetadata = ctx.getMetadataDao().readRuntimeMetaByNumber(param.getSrcEntityNumber());
        if (srcEntityMetadata == null) {
            ctx.addError("SrcEntityNotFound", ResManager.loadKDString(
                            "【源实体编码(SrcEntityNumber)】对应的实体不存在，请检查镜像配置。镜像控件标识：%1$s，当前值：%2$s。",
                            "MirrorConfigValidator_SrcEntityNotFound", "bos-ext-hr",
                            new Object[]{controlKey, param.getSrcEntityNumber()}));
            ctx.abort("SrcEntityNotFound");
            return;
        }
        // Set only on success, so an aborted run leaves srcEntityMetadata null.
        ctx.setSrcEntityMetadata(srcEntityMetadata);
    }
}
