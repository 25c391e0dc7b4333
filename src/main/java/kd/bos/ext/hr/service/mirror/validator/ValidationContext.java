/*
 * Carries the state of one validation run. It holds the fixed constructor inputs, the intermediate
 * results that rules hand to one another through setters, and the collected entries, executed and
 * skipped rule names, and abort status. Rules report through addError, addWarning and abort.
 * toResult then copies everything into a ValidationResult and derives the reversed field mapping.
 * Nothing here is synchronized.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.ext.hr.service.HREntityMetadataCache;
import kd.bos.ext.hr.service.HRMetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 单次校验周期内的上下文容器。
 *
 * <p>保存入参（不可变）与跨规则共享状态（rule 之间通过 setter 传递解析结果）。
 * validator 内部使用，外部不应直接构造本类。
 */
class ValidationContext {

    // 不可变入参
    private final MirrorFieldParam param;
    private final EntityMetadata targetEntityMetadata;
    private final String controlKey;
    private final HRMetadataDao metadataDao;
    private final HREntityMetadataCache entityMetadataCache;

    // 规则间共享状态：规则执行后填充，供后续规则读取
    private EntityMetadata srcEntityMetadata;
    private List<MirrorField> mirrorFieldList;
    private Map<String, String> mirKey2SrcKeyRaw;
    /**
     * Null until validateFieldKeys sets it; toResult and buildSrcKey2MirKey fall back to
     * mirKey2SrcKeyRaw while it is null.
     */
    private Map<String, String> mirKey2SrcKeyFiltered;
    private String mirPkFieldKey;
    /**
     * Selects the entry type when the mirror is an entry mirror; see
     * RuntimeRules.resolveMirEntityType.
     */
    private String mirEntryKey;
    /**
     * Either the main type or an entry type, whereas mirMainEntityType is always the main type of
     * the target entity.
     */
    private EntityType mirEntityType;
    private MainEntityType mirMainEntityType;
    private MainEntityType srcEntityType;

    // 结果收集
    private final List<ValidationEntry> entries = new ArrayList<>();
    /**
     * Rule names in the order they were recorded.
     */
    private final List<String> executedRules = new ArrayList<>();
    private final List<String> skippedRules = new ArrayList<>();

    // 短路状态
    private boolean aborted;
    /**
     * Null until abort is called. A second abort overwrites it with the later code.
     */
    private String abortedBy;

    ValidationContext(MirrorFieldParam param, EntityMetadata targetEntityMetadata,
                      String controlKey, HRMetadataDao metadataDao,
                      HREntityMetadataCache entityMetadataCache) {
        this.param = param;
        this.targetEntityMetadata = targetEntityMetadata;
        this.controlKey = controlKey;
        this.metadataDao = metadataDao;
        this.entityMetadataCache = entityMetadataCache;
    }

    /**
     * Entries keep insertion order, which is the order the result reports messages in.
     */
    void addError(String ruleCode, String msg) {
        entries.add(new ValidationEntry(ruleCode, ValidationEntry.Level.ERROR, msg));
    }

    boolean hasErrors() {
        for (ValidationEntry e : entries) {
            if (e.getLevel() == ValidationEntry.Level.ERROR) {
                return true;
            }
        }
        return false;
    }

    void addWarning(String ruleCode, String msg) {
        entries.add(new ValidationEntry(ruleCode, ValidationEntry.Level.WARN, msg));
    }

    /**
     * Only sets the flag and code. Execution continues in the caller, so the rule itself must
     * return after calling this.
     */
    void abort(String ruleCode) {
        this.aborted = true;
        this.abortedBy = ruleCode;
    }

    boolean isAborted() {
        return aborted;
    }

    String getAbortedBy() {
        return abortedBy;
    }

    void recordExecuted(String ruleName) {
        executedRules.add(ruleName);
    }

    void recordSkipped(String ruleName) {
        skippedRules.add(ruleName);
    }

    /**
     * Returns the live list rather than a copy.
     */
    List<String> getExecutedRules() {
        return executedRules;
    }

    List<String> getSkippedRules() {
        return skippedRules;
    }

    /**
     * Entry and rule lists are copied, so later changes to the context do not alter the result;
     * the field list and the maps are passed by reference.
     */
    ValidationResult toResult(long elapsedMillis) {
        ValidationResult r = new ValidationResult(
                new ArrayList<>(entries), new ArrayList<>(executedRules), new ArrayList<>(skippedRules),
                abortedBy, elapsedMillis);
        r.setMirrorFieldList(mirrorFieldList);
        r.setMirKey2SrcKeyRaw(mirKey2SrcKeyRaw);
        // Example: if validateFieldKeys never ran, the filtered map is null and the result's
        // filtered map becomes the raw map.
        r.setMirKey2SrcKeyFiltered(mirKey2SrcKeyFiltered != null ? mirKey2SrcKeyFiltered : mirKey2SrcKeyRaw);
        r.setSrcKey2MirKey(buildSrcKey2MirKey());
        r.setMirPkFieldKey(mirPkFieldKey);
        r.setMirEntryKey(mirEntryKey);
        return r;
    }

    /**
     * Inverts the effective mapping; for example {a→x, b→y} becomes {x→a, y→b}. If two mirror keys
     * share a source key, only one survives, depending on iteration order. Returns null, not an
     * empty map, when there is nothing to invert.
     */
    private Map<String, String> buildSrcKey2MirKey() {
        Map<String, String> effective = mirKey2SrcKeyFiltered != null ? mirKey2SrcKeyFiltered : mirKey2SrcKeyRaw;
        if (effective == null || effective.isEmpty()) {
            return null;
        }
        Map<String, String> reversed = new HashMap<>(effective.size());
        for (Map.Entry<String, String> e : effective.entrySet()) {
            reversed.put(e.getValue(), e.getKey());
        }
        return reversed;
    }

    // ========== 不可变入参 getter ==========

    MirrorFieldParam getParam() {
        return param;
    }

    EntityMetadata getTargetEntityMetadata() {
        return targetEntityMetadata;
    }

    String getControlKey() {
        return controlKey;
    }

    HRMetadataDao getMetadataDao() {
        return metadataDao;
    }

    HREntityMetadataCache getEntityMetadataCache() {
        return entityMetadataCache;
    }

    // ========== 规则间共享状态 ==========

    EntityMetadata getSrcEntityMetadata() {
        return srcEntityMetadata;
    }

    void setSrcEntityMetadata(EntityMetadata srcEntityMetadata) {
        this.srcEntityMetadata = srcEntityMetadata;
    }

    List<MirrorField> getMirrorFieldList() {
        return mirrorFieldList;
    }

    void setMirrorFieldList(List<MirrorField> mirrorFieldList) {
        this.mirrorFieldList = mirrorFieldList;
    }

    Map<String, String> getMirKey2SrcKeyRaw() {
        return mirKey2SrcKeyRaw;
    }

    void setMirKey2SrcKeyRaw(Map<String, String> mirKey2SrcKeyRaw) {
        this.mirKey2SrcKeyRaw = mirKey2SrcKeyRaw;
    }

    Map<String, String> getMirKey2SrcKeyFiltered() {
        return mirKey2SrcKeyFiltered;
    }

    void setMirKey2SrcKeyFiltered(Map<String, String> mirKey2SrcKeyFiltered) {
        this.mirKey2SrcKeyFiltered = mirKey2SrcKeyFiltered;
    }

    String getMirPkFieldKey() {
        return mirPkFieldKey;
    }

    void setMirPkFieldKey(String mirPkFieldKey) {
        this.mirPkFieldKey = mirPkFieldKey;
    }

    String getMirEntryKey() {
        return mirEntryKey;
    }

    void setMirEntryKey(String mirEntryKey) {
        this.mirEntryKey = mirEntryKey;
    }

    EntityType getMirEntityType() {
        return mirEntityType;
    }

    void setMirEntityType(EntityType mirEntityType) {
        this.mirEntityType = mirEntityType;
    }

    MainEntityType getMirMainEntityType() {
        return mirMainEntityType;
    }

    void setMirMainEntityType(MainEntityType mirMainEntityType) {
        this.mirMainEntityType = mirMainEntityType;
    }

    MainEntityType getSrcEntityType() {
        return srcEntityType;
    }

    void setSrcEntityType(MainEntityType srcEntityType) {
        this.srcEntityType = srcEntityType;
    }
}
