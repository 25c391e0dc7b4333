/*
 * Checks rule-engine configuration for completeness and valid numbers: decision tables,
 * special-list conditions, result lists, target tables, conditions with their logic expressions,
 * and trial-run inputs. Problems are not thrown. They are collected as localized messages in a
 * fresh RuleValidateInfo, and the caller reads them from its message list. Each JSON-string
 * overload deserializes with SerializationUtils and hands off to a typed overload. Composite
 * validators run their part validators in a fixed order and append each part's messages, so
 * messages come out in check order. Numeric values go through validNumber, whose scene key picks
 * the wording from switch-based message helpers; the class keeps no mutable state.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionConditionParamInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionParamInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableBodyInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableHeadInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RosterInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleRosterConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

/**
 * 规则校验工具类
 */
public class RuleValidateUtil {
    // 无需配值的比较符
    private static final String[] patterns = {"^.+d$", "^.+w$", "^.+m$", "^.+q$", "^.+y$", "is_null", "is_not_null"};

    // 校验场景标识
    private static final String DECISION_TABLE_CONDITION = "decisionTableCondition";
    /**
     * Scene keys, including DECISION_TABLE_CONDITION above, are matched in the message-helper
     * switches. validResult's public wrappers pass RULE_RESULT, DEFAULT_RESULT or ROSTER_RESULT.
     * The target validators pass TARGET_RESULT or TARGET_ELSE, validCondition passes
     * RULE_CONDITION, and validRuleTestCondition passes RULE_TEST. An unknown key falls through to
     * each helper's generic default message.
     */
    private static final String DECISION_TABLE_RESULT = "decisionTableResult";
    private static final String ROSTER_RESULT = "rosterResult";
    private static final String RULE_RESULT = "ruleResult";
    private static final String DEFAULT_RESULT = "defaultResult";
    private static final String TARGET_RESULT = "targetResult";
    private static final String TARGET_ELSE = "targetElse";
    private static final String RULE_CONDITION = "ruleCondition";
    private static final String RULE_TEST = "ruleTest";

    /**
     * 校验决策表配置完整性
     *
     * @param decisionTableJson 决策表
     * @return
     */
    public static RuleValidateInfo validDecisionTable(String decisionTableJson) {
        // The JSON must deserialize into a DecisionTableInfo carrying both a head and a body,
        // because the typed overload dereferences both.
        DecisionTableInfo decisionTableInfo = SerializationUtils.fromJsonString(decisionTableJson, DecisionTableInfo.class);
        return validDecisionTable(decisionTableInfo);
    }

    /**
     * 校验决策表配置完整性
     *
     * @param decisionTableInfo 决策表
     * @return
     */
    public static RuleValidateInfo validDecisionTable(DecisionTableInfo decisionTableInfo) {
        // 校验决策表头
        RuleValidateInfo info = validDecisionTableHead(decisionTableInfo.getTableHead());
        // 校验决策表体
        RuleValidateInfo bodyInfo = validDecisionTableBody(decisionTableInfo.getTableBody());
        // Head messages come first, then body messages are appended to the same info object, so a
        // caller sees head problems before row problems.
        info.addMsgs(bodyInfo.getMsgList());
        return info;
    }

    /**
     * 校验决策表头
     *
     * @param decisionTableHeadJson 决策表头
     * @return
     */
    public static RuleValidateInfo validDecisionTableHead(String decisionTableHeadJson) {
        // Parses only the head portion, so the head can be checked on its own without a body.
        DecisionTableHeadInfo decisionTableHeadInfo = SerializationUtils.fromJsonString(decisionTableHeadJson, DecisionTableHeadInfo.class);
        return validDecisionTableHead(decisionTableHeadInfo);
    }

    /**
     * 校验决策表头
     *
     * @param decisionTableHeadInfo 决策表头
     * @return
     */
    public static RuleValidateInfo validDecisionTableHead(DecisionTableHeadInfo decisionTableHeadInfo) {
        // 校验决策表头条件参数
        RuleValidateInfo info = validDecisionTableConditionParams(decisionTableHeadInfo.getConditionParams());
        // 校验决策表头结果参数
        RuleValidateInfo resultParamsInfo = validDecisionTableResultParams(decisionTableHeadInfo.getResultParams());
        // Condition-parameter messages precede result-parameter messages in the merged list.
        info.addMsgs(resultParamsInfo.getMsgList());
        return info;
    }

    /**
     * 校验决策表头是否配置条件参数
     *
     * @param conditionParamsJson 条件参数
     * @return
     */
    public static RuleValidateInfo validDecisionTableConditionParams(String conditionParamsJson) {
        // The JSON is expected to be an array of condition parameter objects; the typed overload
        // handles a null or empty list.
        List<DecisionConditionParamInfo> conditionParams = SerializationUtils.fromJsonStringToList(conditionParamsJson, DecisionConditionParamInfo.class);
        return validDecisionTableConditionParams(conditionParams);
    }

    /**
     * 校验决策表头是否配置条件参数
     *
     * @param conditionParams 条件参数
     * @return
     */
    public static RuleValidateInfo validDecisionTableConditionParams(List<DecisionConditionParamInfo> conditionParams) {
        // A fresh info is built per call, so messages from separate calls never mix unless a
        // caller merges them.
        RuleValidateInfo info = new RuleValidateInfo();
        // A null or empty list yields exactly one message and skips the per-parameter checks
        // entirely.
        if (conditionParams == null || conditionParams.isEmpty()) {
            info.addMsg(ResManager.loadKDString("请配置条件参数。", "RuleValidateUtil_decisionTable_headCondition_0", "bos-ext-hr"));
        } else {
            for (int i = 0; i < conditionParams.size(); i++) {
                DecisionConditionParamInfo conditionParamInfo = conditionParams.get(i);
                if (StringUtils.isEmpty(conditionParamInfo.getName())) {
                    // The position shown is the parameter's own stored index, not the loop
                    // counter, so it depends on how the index was saved.
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件参数名称。", "RuleValidateUtil_decisionTable_headCondition_1", "bos-ext-hr"), conditionParamInfo.getIndex()));
                }
                // Both a missing opt map and an empty "value" entry in it count as an unset
                // comparison operator. The entry is cast to CharSequence, so it is expected to
                // hold a string.
                if (null == conditionParamInfo.getOpt() || StringUtils.isEmpty((CharSequence) conditionParamInfo.getOpt().get("value"))) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件参数比较符。", "RuleValidateUtil_decisionTable_headCondition_2", "bos-ext-hr"), conditionParamInfo.getIndex()));
                }
            }
        }
        return info;
    }

    /**
     * 校验决策表头是否配置结果
     *
     * @param resultParamsJson 结果参数
     * @return
     */
    public static RuleValidateInfo validDecisionTableResultParams(String resultParamsJson) {
        List<DecisionParamInfo> resultParams = SerializationUtils.fromJsonStringToList(resultParamsJson, DecisionParamInfo.class);
        return validDecisionTableResultParams(resultParams);
    }

    /**
     * 校验决策表头是否配置结果
     *
     * @param resultParams 结果参数
     * @return
     */
    public static RuleValidateInfo validDecisionTableResultParams(List<DecisionParamInfo> resultParams) {
        RuleValidateInfo info = new RuleValidateInfo();
        // As with condition parameters, a null or empty result list gives one message and no
        // per-item checks.
        if (resultParams == null || resultParams.isEmpty()) {
            info.addMsg(ResManager.loadKDString("请配置条件结果。", "RuleValidateUtil_decisionTable_headResult_0", "bos-ext-hr"));
        } else {
            for (int i = 0; i < resultParams.size(); i++) {
                DecisionParamInfo resultParamInfo = resultParams.get(i);
                // Only the name is required for a result parameter; no operator is checked here.
                if (StringUtils.isEmpty(resultParamInfo.getName())) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件结果名称。", "RuleValidateUtil_decisionTable_headResult_1", "bos-ext-hr"), resultParamInfo.getIndex()));
                }
            }
        }
        return info;
    }

    /**
     * 校验决策表体
     *
     * @param decisionTableBodyJson 决策表体
     * @return
     */
    public static RuleValidateInfo validDecisionTableBody(String decisionTableBodyJson) {
        // The JSON is expected to be an array of table-body rows, one row per rule.
        List<DecisionTableBodyInfo> decisionTableBodyList = SerializationUtils.fromJsonStringToList(decisionTableBodyJson, DecisionTableBodyInfo.class);
        return validDecisionTableBody(decisionTableBodyList);
    }

    /**
     * 校验决策表体
     *
     * @param decisionTableBodyList 决策表体
     * @return
     */
    public static RuleValidateInfo validDecisionTableBody(List<DecisionTableBodyInfo> decisionTableBodyList) {
        // The list itself must be non-null because its size is read directly. Row numbers in
        // messages are 1-based (i + 1).
        RuleValidateInfo info = new RuleValidateInfo();
        // valueStr is declared once and reassigned for every cell, in both the condition and the
        // result loops.
        String valueStr;
        for (int i = 0; i < decisionTableBodyList.size(); i++) {
            // Both flags are reset for each row, so one row's configured cells never cover another
            // row's empty ones.
            boolean hasCondition = false;
            boolean hasResult = false;

            // 条件
            Map<String, Map<String, String>> conditionValue = decisionTableBodyList.get(i).getConditionValue();
            if (conditionValue != null && !conditionValue.isEmpty()) {
                for (Map<String, String> cell : conditionValue.values()) {
                    // Values are trimmed first, so a whitespace-only cell counts as empty.
                    valueStr = trim(cell.get("value"));
                    // parseBoolean yields true only for the text "true" in any case, so a missing
                    // flag counts as false. Such a cell gets its own message and marks the row as
                    // having a condition, which keeps the generic "no condition" message from
                    // being added as well.
                    if (Boolean.parseBoolean(cell.get("isMinOrgFirst")) && StringUtils.isEmpty(valueStr)) {
                        info.addMsg(String.format(ResManager.loadKDString("第%1$s个规则条件（%2$s）不能为空。", "RuleValidateUtil_decisionTable_bodyCondition_4", "bos-ext-hr"), i + 1, cell.get("displayCondition")));
                        //标识已经配置条件
                        hasCondition = true;
                    }

                    // Any non-empty cell counts as a configured condition. Only cells whose type
                    // equals the NUMBER enum value are checked as numbers.
                    if (StringUtils.isNotEmpty(valueStr)) {
                        hasCondition = true;
                        // 校验是数字
                        if (ParamTypeEnum.NUMBER.getValue().equals(cell.get("type"))) {
                            validNumber(info, valueStr, DECISION_TABLE_CONDITION, i + 1, cell.get("displayCondition"));
                        }
                    } else {
                        // 比较符无需配值时也视为已配置条件
                        if (!hasCondition) {
                            // An empty cell still counts when its operator needs no value. For
                            // example, with opt "is_null", isNeedValue returns false, so
                            // hasCondition becomes true. The guard keeps a true already set by an
                            // earlier cell from being reset to false.
                            hasCondition = !isNeedValue(cell.get("opt"));
                        }
                    }
                }
                // This is reached only when every cell was empty and every operator needed a
                // value.
                if (!hasCondition) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的条件。", "RuleValidateUtil_decisionTable_bodyCondition_0", "bos-ext-hr"), i + 1));
                }
            } else {
                // A null or empty condition map gives the same message as a map with no usable
                // cell.
                info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的条件。", "RuleValidateUtil_decisionTable_bodyCondition_0", "bos-ext-hr"), i + 1));
            }

            // 结果
            Map<String, Map<String, String>> resultValue = decisionTableBodyList.get(i).getResultValue();
            // Result cells have no operator shortcut, so only a non-empty value counts as
            // configured.
            if (resultValue != null && !resultValue.isEmpty()) {
                for (Map<String, String> cell : resultValue.values()) {
                    valueStr = trim(cell.get("value"));
                    if (StringUtils.isNotEmpty(valueStr)) {
                        // A single non-empty result cell is enough for the row. Each non-empty
                        // number cell is still validated separately.
                        hasResult = true;
                        // 校验是数字
                        if (ParamTypeEnum.NUMBER.getValue().equals(cell.get("type"))) {
                            validNumber(info, valueStr, DECISION_TABLE_RESULT, i + 1, cell.get("displayCondition"));
                        }
                    }
                }
                // An all-empty result map produces the same message as a missing one.
                if (!hasResult) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的结果。", "RuleValidateUtil_decisionTable_bodyResult_0", "bos-ext-hr"), i + 1));
                }
            } else {
                info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的结果。", "RuleValidateUtil_decisionTable_bodyResult_0", "bos-ext-hr"), i + 1));
            }
        }
        return info;
    }

    /**
     * 校验特殊名单条件
     *
     * @param conditionJson 条件
     * @return
     */
    public static RuleValidateInfo validRosterCondition(String conditionJson) {
        // Unlike the decision-table validators, this takes only the JSON form and checks a blank
        // string before parsing.
        RuleValidateInfo info = new RuleValidateInfo();
        // Blank input returns one message immediately, without attempting deserialization.
        if (StringUtils.isEmpty(conditionJson)) {
            info.addMsg(ResManager.loadKDString("请配置特殊名单条件。", "RuleValidateUtil_roster_condition_0", "bos-ext-hr"));
            return info;
        }

        RuleRosterConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleRosterConditionInfo.class);
        List<RosterInfo> conditionList = ruleConditionInfo.getRosterList();
        // The parsed roster list is expected to be non-null, since isEmpty is called on it
        // directly.
        if (conditionList.isEmpty()) {
            info.addMsg(ResManager.loadKDString("请配置特殊名单条件。", "RuleValidateUtil_roster_condition_0", "bos-ext-hr"));
        } else {
            for (RosterInfo conditionInfo : conditionList) {
                if (StringUtils.isEmpty(conditionInfo.getParam())) {
                    // The stored index is shown plus one here, unlike the decision-table head,
                    // which shows its index as stored.
                    info.addMsg(String.format(ResManager.loadKDString("请配置特殊名单第%s个条件的参数。", "RuleValidateUtil_roster_condition_1", "bos-ext-hr"), conditionInfo.getIndex() + 1));
                }
                // Only the value is trimmed; the parameter is tested for emptiness as-is.
                if (StringUtils.isEmpty(trim(conditionInfo.getValue()))) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置特殊名单第%s个条件的值。", "RuleValidateUtil_roster_condition_2", "bos-ext-hr"), conditionInfo.getIndex() + 1));
                }
            }
        }
        return info;
    }

    /**
     * 校验规则结果
     *
     * @param resultJson 结果
     * @return
     */
    public static RuleValidateInfo validRuleResult(String resultJson) {
        // Delegates with the RULE_RESULT key so the messages name rule results.
        return validResult(resultJson, RULE_RESULT);
    }

    /**
     * 校验默认结果
     *
     * @param resultJson 结果
     * @return
     */
    public static RuleValidateInfo validDefaultResult(String resultJson) {
        // Delegates with the DEFAULT_RESULT key so the messages name the default result.
        return validResult(resultJson, DEFAULT_RESULT);
    }

    /**
     * 校验rosterResult结果
     *
     * @param resultJson 结果
     * @return
     */
    public static RuleValidateInfo validRosterResult(String resultJson) {
        // Delegates with the ROSTER_RESULT key so the messages name special-list results.
        return validResult(resultJson, ROSTER_RESULT);
    }

    /**
     * 校验结果
     *
     * @param resultJson 结果
     * @return
     */
    public static RuleValidateInfo validResult(String resultJson, String key) {
        // key chooses the wording of every message this method emits. Keys other than the three
        // result keys fall back to generic result wording.
        RuleValidateInfo info = new RuleValidateInfo();
        if (StringUtils.isEmpty(resultJson)) {
            // A blank JSON string gets the "configure result" message and nothing is parsed.
            info.addMsg(getResultMsg(key));
        } else {
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            // 1.校验参数
            List<ResultInfo> resultList = ruleResultInfo.getResultList();
            // With an empty list the message is added and the loop below simply runs zero times.
            if (resultList.isEmpty()) {
                info.addMsg(getResultMsg(key));
            }

            String param;
            int length = resultList.size();
            // Collects parameters already seen, in list order, so that duplicates can be found.
            List<String> paramList = Lists.newArrayListWithCapacity(length);
            for (int i = 0; i < length; i++) {
                ResultInfo resultInfo = resultList.get(i);
                param = resultInfo.getParam();
                if (StringUtils.isEmpty(param)) {
                    // Positions are 1-based. An empty parameter is still recorded below, so a
                    // second empty parameter is also reported as a repeat.
                    info.addMsg(String.format(getResultParamMsg(key), i + 1));
                }
                // The first occurrence is kept and each later copy is flagged. For params [a, b,
                // a], only position 3 gets the repeat message.
                if (paramList.contains(param)) {
                    info.addMsg(String.format(getResultParamRepeatMsg(key), i + 1));
                } else {
                    paramList.add(param);
                }

                // 2.校验值
                String valueStr = trim(resultInfo.getValue());
                if (StringUtils.isEmpty(valueStr)) {
                    info.addMsg(String.format(getResultValueMsg(key), i + 1));
                } else {
                    // 校验是数字
                    if ("2".equals(resultInfo.getValueType()) && ParamTypeEnum.NUMBER.getValue().equals(resultInfo.getParamType())) {
                        validNumber(info, valueStr, key, i + 1, null);
                    }
                }
            }
        }
        return info;
    }

    /**
     * 校验目标表
     *
     * @param conditionJson 条件
     * @param returnType    返回值类型
     * @param resultJson    结果
     * @param elseJson      否则
     * @return
     */
    public static RuleValidateInfo validTarget(String conditionJson, String returnType, String resultJson, String elseJson) {
        // 条件
        RuleValidateInfo info = validCondition(conditionJson);

        // 结果
        info.addMsgs(validTargetResult(returnType, resultJson).getMsgList());

        // 否则
        info.addMsgs(validTargetElse(returnType, elseJson).getMsgList());

        // Messages are merged in the order condition, result, else. The condition part reports a
        // missing condition, because validCondition is called without ignoreEmpty.
        return info;
    }

    /**
     * 校验目标表结果
     *
     * @param returnType 返回值类型
     * @param resultJson 结果
     * @return
     */
    public static RuleValidateInfo validTargetResult(String returnType, String resultJson) {
        // The result is taken as plain text; it is trimmed and checked but never deserialized.
        RuleValidateInfo info = new RuleValidateInfo();
        // Trimming lets a whitespace-only result count as not configured.
        String value = trim(resultJson);
        if (StringUtils.isEmpty(value)) {
            info.addMsg(ResManager.loadKDString("请配置结果部分。", "RuleValidateUtil_target_result_0", "bos-ext-hr"));
        } else {
            // 校验是数字
            if (ParamTypeEnum.NUMBER.getValue().equals(returnType)) {
                // The index passed is 0 because the TARGET_RESULT messages carry no position.
                validNumber(info, value, TARGET_RESULT, 0, null);
            }
        }
        return info;
    }

    /**
     * 校验目标表否则
     *
     * @param returnType 返回值类型
     * @param elseJson   否则
     * @return
     */
    public static RuleValidateInfo validTargetElse(String returnType, String elseJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        String value = trim(elseJson);
        // Mirrors validTargetResult for the else branch, with its own message keys.
        if (StringUtils.isEmpty(value)) {
            info.addMsg(ResManager.loadKDString("请配置否则部分。", "RuleValidateUtil_target_else_0", "bos-ext-hr"));
        } else {
            // 校验是数字
            if (ParamTypeEnum.NUMBER.getValue().equals(returnType)) {
                // Index 0 is passed for the same reason: TARGET_ELSE messages have no position.
                validNumber(info, value, TARGET_ELSE, 0, null);
            }
        }

        return info;
    }

    /**
     * 校验条件
     *
     * @param conditionJson 条件
     * @return
     */
    public static RuleValidateInfo validCondition(String conditionJson) {
        // An empty condition is treated as an error by default.
        return validCondition(conditionJson, false);
    }

    /**
     * 校验条件，可忽略条件为空的情况
     *
     * @param conditionJson
     * @param ignoreEmpty
     * @return
     */
    public static RuleValidateInfo validCondition(String conditionJson, boolean ignoreEmpty) {
        // The condition JSON is deserialized twice when it is non-empty: once in the emptiness
        // test and again below.
        RuleValidateInfo info = new RuleValidateInfo();
        // Blank JSON and a parsed condition list with no entries are both treated as empty.
        if (isDecisionSetConditionEmpty(conditionJson)) {
            if (!ignoreEmpty) {
                info.addMsg(ResManager.loadKDString("请配置条件部分。", "RuleValidateUtil_condition_0", "bos-ext-hr"));
            }
            // Returns before the expression check, so an empty condition never gets
            // logic-expression messages.
            return info;
        }

        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        // Each condition is named by getName() in its messages rather than by position.
        for (ConditionInfo conditionInfo : conditionList) {
            // 校验参数
            if (StringUtils.isEmpty(conditionInfo.getParam())) {
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的参数。", "RuleValidateUtil_condition_1", "bos-ext-hr"), conditionInfo.getName()));
            }

            // The operator string decides below whether a value is required at all.
            String operators = conditionInfo.getOperators();

            // 校验比较符
            if (StringUtils.isEmpty(operators)) {
                // An empty operator is reported here and still needs a value, because isNeedValue
                // returns true for empty input. Such a condition can collect several messages at
                // once.
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的比较符。", "RuleValidateUtil_condition_2", "bos-ext-hr"), conditionInfo.getName()));
            }

            // Operators such as "is_null" skip the value-type and value checks entirely.
            if (isNeedValue(operators)) {
                // 校验值类型
                if (StringUtils.isEmpty(conditionInfo.getValueType()) || "0".equals(conditionInfo.getValueType())) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值类型。", "RuleValidateUtil_condition_3", "bos-ext-hr"), conditionInfo.getName()));
                }

                // 校验值
                String value = trim(conditionInfo.getValue());
                if (StringUtils.isEmpty(value)) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值。", "RuleValidateUtil_condition_4", "bos-ext-hr"), conditionInfo.getName()));
                } else {
                    // 校验是数字
                    if ("2".equals(conditionInfo.getValueType()) && ParamTypeEnum.NUMBER.getValue().equals(conditionInfo.getParamType())) {
                        // The condition name is passed as the title because RULE_CONDITION
                        // messages show the name, not an index.
                        validNumber(info, value, RULE_CONDITION, 0, conditionInfo.getName());
                    }
                }
            }
        }
        // 校验条件逻辑表达式
        validExpression(ruleConditionInfo, info);
        return info;
    }

    /**
     * 校验规则试算条件配置
     *
     * @param conditionJson 条件配置串
     * @return
     */
    public static RuleValidateInfo validRuleTestCondition(String conditionJson) {
        // Each element is read as a raw map with "type" and "value" entries; no completeness
        // checks are made, only number checks.
        RuleValidateInfo info = new RuleValidateInfo();
        // The JSON is expected to be an array of objects; each element becomes a generic map.
        List<Map<String, Object>> paramList = SerializationUtils.fromJsonStringToList(conditionJson, Map.class);
        for (int i = 0; i < paramList.size(); i++) {
            Map<String, Object> map = paramList.get(i);
            // Entries are skipped unless their type equals the NUMBER enum value and their value
            // is non-null with a non-empty string form. Values are not trimmed here.
            if (ParamTypeEnum.NUMBER.getValue().equals(map.get("type")) && null != map.get("value") && StringUtils.isNotEmpty(map.get("value").toString())) {
                // The position is 1-based. The title is blank because RULE_TEST messages use only
                // the index.
                validNumber(info, map.get("value").toString(), RULE_TEST, i + 1, "");
            }
        }
        return info;
    }

    /**
     * Checks the logic expression in two passes: a whole-string regex check for shape, then a
     * token pass that finds unknown names, invalid tokens and unequal bracket counts. Both passes
     * run, so one bad expression can add several messages.
     */
    protected static void validExpression(RuleConditionInfo ruleConditionInfo, RuleValidateInfo info) {
        List<ConditionExpressInfo> expressList = ruleConditionInfo.getConditionExpressList();
        // The set holds the names of the expression entries that exist; tokens in the expression
        // text are looked up against it.
        Set<String> expressNames = expressList.stream().map(ConditionExpressInfo::getName).collect(Collectors.toSet());

        // 是否符合：T数字 （and　or (　) ）拼接格式
        String expressStr = ruleConditionInfo.getConditionExpressStr();
        // The regex only checks shape. For example, "( T01 and T02 ) or T03" becomes
        // "(T01andT02)orT03" after space removal and matches. It allows any number of brackets
        // around each term but does not pair them, which is why brackets are counted later.
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";

        // All spaces are removed before matching, so spacing alone never fails this check. The
        // expression string must be non-null.
        if (!Pattern.matches(pattern, expressStr.replaceAll(" ", ""))) {
            info.addMsg(ResManager.loadKDString("条件逻辑表达式配置错误。", "RuleValidateUtil_condition_7", "bos-ext-hr"));
        }

        // Splitting on single spaces means each bracket, operator and name must be its own token.
        // Consecutive spaces produce empty tokens, which the loop skips.
        String[] tokens = expressStr.split(" ");

        int leftBracket = 0;
        int rightBracket = 0;

        for (String s : tokens) {
            if (StringUtils.isEmpty(s)) {
                continue;
            } else if (RuleConstants.EXP_AND.equals(s) || RuleConstants.EXP_OR.equals(s)) {
                continue;
            } else if (RuleConstants.LEFT_BRACKET_STR.equals(s)) {
                // Bracket tokens only count when they stand alone; "(T01" written without a space
                // becomes one token and fails the name pattern below.
                leftBracket++;
            } else if (RuleConstants.RIGHT_BRACKET_STR.equals(s)) {
                rightBracket++;
            } else {
                // A name token must be "T" followed by at least two digits to be looked up.
                // Anything else, including "T1", gets the invalid-character message.
                if (Pattern.matches("^T\\d{2,}$", s)) {
                    if (!expressNames.contains(s)) {
                        // A well-formed name with no matching expression entry is reported by
                        // name.
                        info.addMsg(String.format(ResManager.loadKDString("获取条件%s失败，请删除后重新配置。", "RuleValidateUtil_condition_8", "bos-ext-hr"), s));
                    }
                } else {
                    info.addMsg(String.format(ResManager.loadKDString("条件逻辑表达式中存在无效字符%s。", "RuleValidateUtil_condition_9", "bos-ext-hr"), s));
                }
            }
        }
        // Only the totals are compared, not the order of the brackets.
        if (leftBracket != rightBracket) {
            info.addMsg(ResManager.loadKDString("条件逻辑表达式的括号个数不匹配。", "RuleValidateUtil_condition_10", "bos-ext-hr"));
        }
    }

    /**
     * 校验是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // BigDecimal accepts signs, decimals and exponent notation such as "1E3", but not
        // surrounding spaces; callers trim first.
        try {
            new BigDecimal(str);
            return true;
        } catch (Exception e) {
            // BigDecimal throws NumberFormatException for bad text and NullPointerException for
            // null. Catching Exception covers both, so null yields false.
            return false;
        }
    }

    /**
     * 校验数字 校验是数字、长度、范围
     *
     * @param info
     * @param number
     * @param key
     * @param index
     */

    protected static void validNumber(RuleValidateInfo info, String number, String key, int index, String title) {

        // A non-number gets only the type message; the decimal-place and range checks are skipped.
        if (!isNumeric(number)) {
            info.addMsg(getNumberTypeMsg(key, index, title));
            return;
        }
        // Everything after the dot is counted, allowing at most 10 characters. For "1.1234567890"
        // the length is 12 and the dot is at 1, so 12 - 1 = 11 passes. "1.12345678901" gives 12
        // and is flagged.
        if (number.contains(".") && number.length() - number.indexOf('.') > 11) {
            // No early return here, so a value can receive both the decimal-place message and the
            // range message.
            info.addMsg(getNumberDecimalPlacesMsg(key, index, title));
        }
        // The value is parsed again; it is known to be numeric at this point.
        BigDecimal num = new BigDecimal(number);
        // The range is inclusive: Long.MIN_VALUE and Long.MAX_VALUE themselves pass.
        if (num.compareTo(new BigDecimal(Long.MIN_VALUE)) < 0 || num.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0) {
            info.addMsg(getNumberScopeMsg(key, index, title));
        }
    }

    /**
     * title is used only by the two decision-table keys and RULE_CONDITION. The result and
     * RULE_TEST keys use index, and the target keys use neither.
     */
    private static String getNumberTypeMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件（%2$s）的值必须是数字。", "RuleValidateUtil_decisionTable_bodyCondition_1", "bos-ext-hr"), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果（%2$s）的值必须是数字。", "RuleValidateUtil_decisionTable_bodyResult_1", "bos-ext-hr"), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值必须是数字。", "RuleValidateUtil_rosterResult_4", "bos-ext-hr"), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值必须是数字。", "RuleValidateUtil_ruleResult_4", "bos-ext-hr"), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值必须是数字。", "RuleValidateUtil_defaultResult_4", "bos-ext-hr"), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值必须是数字。", "RuleValidateUtil_target_result_1", "bos-ext-hr");
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值必须是数字。", "RuleValidateUtil_target_else_1", "bos-ext-hr");
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值必须是数字。", "RuleValidateUtil_condition_5", "bos-ext-hr"), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值必须是数字。", "RuleValidateUtil_ruleTest_1", "bos-ext-hr"), index);
            default:
                return ResManager.loadKDString("值必须是数字。", "RuleValidateUtil_number_0", "bos-ext-hr");
        }
    }

    /**
     * Same key-to-wording mapping as getNumberTypeMsg, for the 10-place decimal limit.
     */
    private static String getNumberDecimalPlacesMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件（%2$s）的值的小数位数最多10位。", "RuleValidateUtil_decisionTable_bodyCondition_2", "bos-ext-hr"), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果（%2$s）的值的小数位数最多10位。", "RuleValidateUtil_decisionTable_bodyResult_2", "bos-ext-hr"), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值的小数位数最多10位。", "RuleValidateUtil_rosterResult_5", "bos-ext-hr"), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值的小数位数最多10位。", "RuleValidateUtil_ruleResult_5", "bos-ext-hr"), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值的小数位数最多10位。", "RuleValidateUtil_defaultResult_5", "bos-ext-hr"), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值的小数位数最多10位。", "RuleValidateUtil_target_result_2", "bos-ext-hr");
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值的小数位数最多10位。", "RuleValidateUtil_target_else_2", "bos-ext-hr");
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值的小数位数最多10位。", "RuleValidateUtil_condition_6", "bos-ext-hr"), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值的小数位数最多10位。", "RuleValidateUtil_ruleTest_3", "bos-ext-hr"), index);
            default:
                return ResManager.loadKDString("值的小数位数最多10位。", "RuleValidateUtil_decimalPlaces_0", "bos-ext-hr");
        }
    }

    /**
     * Same mapping for the range message. The bounds in the text equal Long.MIN_VALUE and
     * Long.MAX_VALUE used in validNumber.
     */
    private static String getNumberScopeMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件（%2$s）的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_decisionTable_bodyCondition_3", "bos-ext-hr"), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果（%2$s）的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_decisionTable_bodyResult_3", "bos-ext-hr"), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_rosterResult_6", "bos-ext-hr"), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_ruleResult_6", "bos-ext-hr"), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_defaultResult_6", "bos-ext-hr"), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_target_result_3", "bos-ext-hr");
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_target_else_3", "bos-ext-hr");
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_condition_11", "bos-ext-hr"), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_ruleTest_2", "bos-ext-hr"), index);
            default:
                return ResManager.loadKDString("值范围必须位于[-9223372036854775808，9223372036854775807]之间。", "RuleValidateUtil_numberScope_0", "bos-ext-hr");
        }
    }

    /**
     * Only the three result keys have dedicated wording; every other key gets the generic text.
     */
    private static String getResultMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置规则结果。", "RuleValidateUtil_ruleResult_0", "bos-ext-hr");
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置默认结果。", "RuleValidateUtil_defaultResult_0", "bos-ext-hr");
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置特殊名单结果。", "RuleValidateUtil_rosterResult_0", "bos-ext-hr");
            default:
                return ResManager.loadKDString("请配置结果。", "RuleValidateUtil_result_0", "bos-ext-hr");
        }
    }

    /**
     * Returns a pattern with one %s placeholder, which validResult fills with the 1-based
     * position.
     */
    private static String getResultParamMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置第%s条规则结果的参数。", "RuleValidateUtil_ruleResult_1", "bos-ext-hr");
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置第%s条默认结果的参数。", "RuleValidateUtil_defaultResult_1", "bos-ext-hr");
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置第%s条特殊名单结果的参数。", "RuleValidateUtil_rosterResult_1", "bos-ext-hr");
            default:
                return ResManager.loadKDString("请配置第%s条结果的参数。", "RuleValidateUtil_result_1", "bos-ext-hr");
        }
    }

    /**
     * Also a pattern with one %s for the position of the repeated parameter.
     */
    private static String getResultParamRepeatMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("第%s条规则结果的参数重复。", "RuleValidateUtil_ruleResult_2", "bos-ext-hr");
            case DEFAULT_RESULT:
                return ResManager.loadKDString("第%s条默认结果的参数重复。", "RuleValidateUtil_defaultResult_2", "bos-ext-hr");
            case ROSTER_RESULT:
                return ResManager.loadKDString("第%s条特殊名单结果的参数重复。", "RuleValidateUtil_rosterResult_2", "bos-ext-hr");
            default:
                return ResManager.loadKDString("第%s条结果的参数重复。", "RuleValidateUtil_result_2", "bos-ext-hr");
        }
    }

    /**
     * Also a pattern with one %s for the position of the empty value.
     */
    private static String getResultValueMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置第%s条规则结果的值。", "RuleValidateUtil_ruleResult_3", "bos-ext-hr");
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置第%s条默认结果的值。", "RuleValidateUtil_defaultResult_3", "bos-ext-hr");
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置第%s条特殊名单结果的值。", "RuleValidateUtil_rosterResult_3", "bos-ext-hr");
            default:
                return ResManager.loadKDString("请配置第%s条结果的值。", "RuleValidateUtil_result_3", "bos-ext-hr");
        }
    }

    /**
     * Null and empty strings are returned unchanged, so callers can pass the result straight to
     * StringUtils.isEmpty.
     */
    protected static String trim(String str) {
        return StringUtils.isNotEmpty(str) ? str.trim() : str;
    }

    /**
     * 判断是否需要配值
     *
     * @param opt
     * @return
     */
    public static boolean isNeedValue(String opt) {
        // For a null or empty operator no pattern is tried, so the method returns true and a value
        // is required.
        for (String pattern : patterns) {
            // Pattern.matches must cover the whole operator. Any operator ending in d, w, m, q or
            // y, or exactly "is_null" or "is_not_null", returns false.
            if (StringUtils.isNotEmpty(opt) && Pattern.matches(pattern, opt)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 规则集条件是否空
     *
     * @param condition
     * @return
     */
    public static boolean isDecisionSetConditionEmpty(String condition) {
        // A blank string counts as empty without being parsed.
        if (StringUtils.isEmpty(condition)) {
            return true;
        }
        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
        // The parsed condition list must be non-null; an empty list means no conditions are
        // configured.
        return ruleConditionInfo.getConditionList().isEmpty();
    }
}
