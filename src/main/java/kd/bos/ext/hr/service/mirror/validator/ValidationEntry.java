/*
 * Holds one validation result whose rule code, level and message are fixed in the constructor and
 * only read afterwards; no argument is checked, so any of them may be null.
 */
package kd.bos.ext.hr.service.mirror.validator;

/**
 * 镜像配置校验的单条结果：规则编码 + 级别 + 提示信息。
 */
public class ValidationEntry {

    /**
     * 校验结果级别：ERROR 阻断，WARN 仅提示。
     */
    public enum Level {
        ERROR, WARN
    }

    private final String ruleCode;
    private final Level level;
    private final String message;

    public ValidationEntry(String ruleCode, Level level, String message) {
        this.ruleCode = ruleCode;
        this.level = level;
        this.message = message;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
