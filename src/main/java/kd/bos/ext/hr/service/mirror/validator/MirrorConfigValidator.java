/*
 * Validates a mirror field configuration by running ordered rule chains against one
 * ValidationContext built per call. The context carries the parameter, the target metadata, the
 * shared DAO and the metadata cache, and it gathers errors, warnings, and executed and skipped
 * rule names. validate runs only the base chain. validateRuntime adds the runtime chain when the
 * base chain neither aborted nor recorded an error. Both entry points time the run, turn the
 * context into a ValidationResult, log a summary, and report a metric only when there are
 * findings.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.Arrays;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.metric.HRMetricRecorder;
import kd.bos.ext.hr.metric.HRMetrics;
import kd.bos.ext.hr.service.HREntityMetadataCache;
import kd.bos.ext.hr.service.HRMetadataDao;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 镜像配置校验器
 * 负责定义规则链 + 执行 + 汇总，具体校验逻辑分布在各规则类中。
 * <p>
 * 两个校验入口：
 * - validate()：配置层校验 — 检查字段配置合理性，有问题追加 errors / warnings
 * - validateRuntime()：先执行配置层校验，无错误时再追加运行时校验
 * <p>
 * 快速失败策略：
 * - 规则执行时，若 ctx.isAborted() 为 true（前置规则已标记 abort），
 * 后续规则一律不执行，仅调用 recordSkipped 记录跳过。
 * - 严重错误通过 ctx.abort(ruleCode) 标记。
 * - 非致命规则仍然继续执行。
 * <p>
 * 执行顺序由内部两个 List&lt;NamedRule&gt; 常量决定（BASE_RULES / RUNTIME_RULES）。
 * executeRules() 逐条执行，前置失败自动跳过。
 */
public class MirrorConfigValidator {

    private static final Log log = LogFactory.getLog(MirrorConfigValidator.class);

    /**
     * Created once per validator instance and passed into every context it builds, so all rules in
     * both chains share this DAO and cache across calls on the same instance.
     */
    private HRMetadataDao metadataDao = new HRMetadataDao();
    private HREntityMetadataCache entityMetadataCache = new HREntityMetadataCache();

    /**
     * 快速失败规则链：validate() 和 validateRuntime() 共用
     */
    private static final List<NamedRule> BASE_RULES = Arrays.asList(
            new NamedRule("SourceEntityRules", SourceEntityRules::validate),
            new NamedRule("MirrorType", MirrorFieldRules::validateMirrorType),
            new NamedRule("MirrorFields", MirrorFieldRules::validateMirrorFields),
            new NamedRule("MirPkField", MirPkFieldRules::validate),
            new NamedRule("EntryContainer", ContainerRules::validateEntryContainer),
            new NamedRule("MainEntityConstraints", ContainerRules::validateMainEntityConstraints),
            new NamedRule("JoinFields", JoinFieldRules::validateJoinFields),
            new NamedRule("OperationKeys", JoinFieldRules::validateOperationKeys));

    /**
     * 运行时规则链：仅 validateRuntime() 执行
     */
    private static final List<NamedRule> RUNTIME_RULES = Arrays.asList(
            new NamedRule("EntityTypes", RuntimeRules::validateEntityTypes),
            new NamedRule("FieldKeys", RuntimeRules::validateFieldKeys),
            new NamedRule("MirPkFieldKey", RuntimeRules::validateMirPkFieldKey),
            new NamedRule("JoinFieldKeys", RuntimeRules::validateJoinFieldKeys));

    /**
     * 执行配置层校验
     *
     * @param param                镜像参数（非空）
     * @param targetEntityMetadata 目标实体元数据（非空）
     * @param controlKey           镜像控件标识
     * @return 校验结果
     */
    public ValidationResult validate(MirrorFieldParam param, EntityMetadata targetEntityMetadata, String controlKey) {
        logEntry("validate", controlKey, param);
        // Timing starts before the context is created and stops right after the rules finish, so
        // the elapsed value excludes the summary logging and metric reporting that follow.
        long start = System.currentTimeMillis();
        ValidationContext ctx = createContext(param, targetEntityMetadata, controlKey);
        executeRules(BASE_RULES, ctx);
        ValidationResult result = ctx.toResult(System.currentTimeMillis() - start);
        logSummary("validate", controlKey, param.getSrcEntityNumber(), result);
        reportValidationResult("validate", controlKey, param, result);
        return result;
    }

    /**
     * 执行运行时校验（配置层校验无错误时追加运行时规则）
     *
     * @param param                镜像参数（非空）
     * @param targetEntityMetadata 目标实体元数据（非空）
     * @param controlKey           镜像控件标识
     * @return 校验结果
     */
    public ValidationResult validateRuntime(MirrorFieldParam param, EntityMetadata targetEntityMetadata, String controlKey) {
        logEntry("validateRuntime", controlKey, param);
        long start = System.currentTimeMillis();
        ValidationContext ctx = createContext(param, targetEntityMetadata, controlKey);
        executeRules(BASE_RULES, ctx);
        // An error that did not abort still blocks the runtime chain, and so does an abort without
        // an error. When blocked, executeRules is not called, so runtime rules appear neither as
        // executed nor as skipped.
        if (!ctx.isAborted() && !ctx.hasErrors()) {
            executeRules(RUNTIME_RULES, ctx);
        }
        ValidationResult result = ctx.toResult(System.currentTimeMillis() - start);
        logSummary("validateRuntime", controlKey, param.getSrcEntityNumber(), result);
        reportValidationResult("validateRuntime", controlKey, param, result);
        return result;
    }

    private ValidationContext createContext(MirrorFieldParam param,
                                            EntityMetadata targetEntityMetadata, String controlKey) {
        // Null param or target metadata fails with KDBizException before any rule runs; controlKey
        // is not checked and is passed through as given.
        if (param == null) {
            throw new KDBizException("param could not be null");
        }
        if (targetEntityMetadata == null) {
            throw new KDBizException("targetEntityMetadata could not be null");
        }
        return new ValidationContext(param, targetEntityMetadata, controlKey,
                metadataDao, entityMetadataCache);
    }

    /**
     * 按顺序执行规则链。
     * 若上游已 abort，则逐条记录 skipped 而不执行。
     */
    private void executeRules(List<NamedRule> rules, ValidationContext ctx) {
        // Rules run in list order, so a rule can read values that earlier rules stored in the
        // context, such as the key map set by MirrorFields. Each rule is recorded either as
        // executed or as skipped, so the two lists together cover the whole chain.
        for (NamedRule rule : rules) {
            if (ctx.isAborted()) {
                ctx.recordSkipped(rule.getName());
                continue;
            }
            // Recorded before the action runs, so the rule that calls abort is itself listed as
            // executed, while only the rules after it are skipped.
            ctx.recordExecuted(rule.getName());
            rule.getAction().accept(ctx);
        }
    }

    /**
     * 校验结果的结构化日志。
     * <p>
     * 无错误无警告时走 debug，否则走 info。
     */
    private void logSummary(String method, String controlKey, String srcEntity, ValidationResult result) {
        // A result counts as a pass only when it has neither errors nor warnings. A warning alone
        // moves the line to info level and adds counts and abortedBy.
        if (!result.hasErrors() && !result.hasWarnings()) {
            log.debug("MirrorConfigValidator|method={}|controlKey={}|srcEntity={}|result=PASS|elapsed={}ms|executed={}|skipped={}",
                    method, controlKey, srcEntity,
                    result.getElapsedMillis(),
                    result.getExecutedRules(),
                    result.getSkippedRules());
        } else {
            log.info("MirrorConfigValidator|method={}|controlKey={}|srcEntity={}|errors={}|warns={}|abortedBy={}|elapsed={}ms|executed={}|skipped={}",
                    method, controlKey, srcEntity,
                    result.getErrors().size(),
                    result.getWarnings().size(),
                    result.getAbortedBy(),
                    result.getElapsedMillis(),
                    result.getExecutedRules(),
                    result.getSkippedRules());
        }
    }

    /**
     * 校验入口的调试日志（前缀 MirrorConfigValidator）
     */
    private void logEntry(String method, String controlKey, MirrorFieldParam param) {
        // The guard avoids building the parameter text with toLogString when debug output is off.
        if (log.isDebugEnabled()) {
            log.debug("MirrorConfigValidator|method={}|controlKey={}|{}",
                    method, controlKey, param.toLogString());
        }
    }

    /**
     * 校验错误埋点：把 ValidationResult 的 errors/warnings 上报为 HRMetric 标签。
     * <p>
     * 仅在存在错误或警告时上报。
     */
    private void reportValidationResult(String method, String controlKey,
                                        MirrorFieldParam param, ValidationResult result) {
        // A clean pass sends no metric, so the metric covers only runs with findings. Below,
        // success is false when any error exists and true when there are only warnings.
        if (!result.hasErrors() && !result.hasWarnings()) {
            return;
        }
        HRMetricRecorder metric = HRMetrics.start("mirror_config_validate", "hbp");
        // errorRules and warnRules are given as suppliers rather than strings, so building the
        // joined code lists is left to the recorder.
        metric.form(param.getSrcEntityNumber())
                .label("controlKey", controlKey)
                .label("mirrorType", param.getMirrorType())
                .label("errorCount", result.getErrors().size())
                .label("warnCount", result.getWarnings().size())
                .label("abortedBy", result.getAbortedBy())
                .label("method", method)
                .label("errorRules", () -> joinRuleCodes(result, ValidationEntry.Level.ERROR))
                .label("warnRules", () -> joinRuleCodes(result, ValidationEntry.Level.WARN))
                .success(!result.hasErrors())
                .submit(result.getElapsedMillis());
    }

    /**
     * 把指定级别的 entries 的 ruleCode 用逗号拼起来。
     */
    private static String joinRuleCodes(ValidationResult result, ValidationEntry.Level level) {
        // Codes keep entry order and duplicates are not removed. For example, ERROR entries
        // DupMirId, DupMirId and TypeMismatch give "DupMirId,DupMirId,TypeMismatch", and no
        // entries give an empty string.
        StringBuilder sb = new StringBuilder();
        for (ValidationEntry entry : result.getEntries(level)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getRuleCode());
        }
        return sb.toString();
    }
}
