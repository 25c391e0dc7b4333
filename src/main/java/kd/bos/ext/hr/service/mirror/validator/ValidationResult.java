/*
 * Outcome of one mirror configuration validation, built by ValidationContext.toResult. Entries,
 * rule lists, abortedBy and elapsed time are fixed at construction. The resolved field list, key
 * mappings and keys are filled in afterwards through package-private setters. Level-based
 * accessors rescan the entries on every call and return messages in recording order.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;

/**
 * 镜像字段配置校验结果。
 *
 * <p>聚合规则级 entries / executedRules / skippedRules / 短路信息，
 * 并提供 {@link #hasErrors()} / {@link #getErrors()} / {@link #hasWarnings()} / {@link #getWarnings()}
 * 等按级别汇总消息的便捷方法。
 */
public class ValidationResult {

    /**
     * Holds a copy made by toResult; getEntries wraps it in an unmodifiable view.
     */
    private final List<ValidationEntry> entries;
    private final List<String> executedRules;
    private final List<String> skippedRules;
    /**
     * Null when no rule aborted.
     */
    private final String abortedBy;
    private final long elapsedMillis;

    private List<MirrorField> mirrorFieldList;
    private Map<String, String> mirKey2SrcKeyRaw;
    /**
     * Equals the raw map when no filtered map was produced.
     */
    private Map<String, String> mirKey2SrcKeyFiltered;
    /**
     * Null when the effective mapping was null or empty.
     */
    private Map<String, String> srcKey2MirKey;
    private String mirEntryKey;
    private String mirPkFieldKey;

    ValidationResult(List<ValidationEntry> entries, List<String> executedRules,
                     List<String> skippedRules, String abortedBy, long elapsedMillis) {
        this.entries = entries;
        this.executedRules = executedRules;
        this.skippedRules = skippedRules;
        this.abortedBy = abortedBy;
        this.elapsedMillis = elapsedMillis;
    }

    // ========== 按级别汇总消息 ==========

    public boolean hasErrors() {
        for (ValidationEntry e : entries) {
            if (e.getLevel() == ValidationEntry.Level.ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only the message texts of ERROR entries, in recording order, as an unmodifiable
     * list.
     */
    public List<String> getErrors() {
        List<String> result = new ArrayList<>();
        for (ValidationEntry e : entries) {
            if (e.getLevel() == ValidationEntry.Level.ERROR) {
                result.add(e.getMessage());
            }
        }
        return Collections.unmodifiableList(result);
    }

    public boolean hasWarnings() {
        for (ValidationEntry e : entries) {
            if (e.getLevel() == ValidationEntry.Level.WARN) {
                return true;
            }
        }
        return false;
    }

    public List<String> getWarnings() {
        List<String> result = new ArrayList<>();
        for (ValidationEntry e : entries) {
            if (e.getLevel() == ValidationEntry.Level.WARN) {
                result.add(e.getMessage());
            }
        }
        return Collections.unmodifiableList(result);
    }

    // ========== 结构化访问 ==========

    public List<ValidationEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Unlike getEntries(), this returns a new mutable list; changing it does not affect the
     * result.
     */
    public List<ValidationEntry> getEntries(ValidationEntry.Level level) {
        List<ValidationEntry> filtered = new ArrayList<>();
        for (ValidationEntry e : entries) {
            if (e.getLevel() == level) {
                filtered.add(e);
            }
        }
        return filtered;
    }

    /**
     * Matches entries of any level. For example, hasRule("MirKeyNotInType") is true even though
     * that rule only adds warnings.
     */
    public boolean hasRule(String ruleCode) {
        for (ValidationEntry e : entries) {
            if (e.getRuleCode().equals(ruleCode)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getExecutedRules() {
        return Collections.unmodifiableList(executedRules);
    }

    public List<String> getSkippedRules() {
        return Collections.unmodifiableList(skippedRules);
    }

    public String getAbortedBy() {
        return abortedBy;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    // ========== 解析结果透传 ==========

    public List<MirrorField> getMirrorFieldList() {
        return mirrorFieldList;
    }

    void setMirrorFieldList(List<MirrorField> mirrorFieldList) {
        this.mirrorFieldList = mirrorFieldList;
    }

    /**
     * Returns the stored map itself, which may be null when no mapping was set on the context.
     */
    public Map<String, String> getMirKey2SrcKeyRaw() {
        return mirKey2SrcKeyRaw;
    }

    void setMirKey2SrcKeyRaw(Map<String, String> mirKey2SrcKeyRaw) {
        this.mirKey2SrcKeyRaw = mirKey2SrcKeyRaw;
    }

    public Map<String, String> getMirKey2SrcKeyFiltered() {
        return mirKey2SrcKeyFiltered;
    }

    void setMirKey2SrcKeyFiltered(Map<String, String> mirKey2SrcKeyFiltered) {
        this.mirKey2SrcKeyFiltered = mirKey2SrcKeyFiltered;
    }

    /**
     * Keyed by source field key. It is null when there was no mapping to invert.
     */
    public Map<String, String> getSrcKey2MirKey() {
        return srcKey2MirKey;
    }

    void setSrcKey2MirKey(Map<String, String> srcKey2MirKey) {
        this.srcKey2MirKey = srcKey2MirKey;
    }

    public String getMirEntryKey() {
        return mirEntryKey;
    }

    void setMirEntryKey(String mirEntryKey) {
        this.mirEntryKey = mirEntryKey;
    }

    public String getMirPkFieldKey() {
        return mirPkFieldKey;
    }

    void setMirPkFieldKey(String mirPkFieldKey) {
        this.mirPkFieldKey = mirPkFieldKey;
    }
}
