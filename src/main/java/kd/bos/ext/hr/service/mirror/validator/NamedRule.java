/*
 * Holds two final fields set once in the constructor: the name the validator records as executed
 * or skipped, and the context consumer it calls in chain order.
 */
package kd.bos.ext.hr.service.mirror.validator;

import java.util.function.Consumer;

/**
 * 命名规则：把规则名与校验动作绑定，执行/跳过记录使用该名字。
 */
final class NamedRule {
    private final String name;
    private final Consumer<ValidationContext> action;

    NamedRule(String name, Consumer<ValidationContext> action) {
        this.name = name;
        this.action = action;
    }

    String getName() {
        return name;
    }

    Consumer<ValidationContext> getAction() {
        return action;
    }
}
