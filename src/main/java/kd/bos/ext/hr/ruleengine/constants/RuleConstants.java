/*
 * Shared string keys for the rule engine. They cover the system types used for resource lookup,
 * entity numbers, property names, and the keys of the data maps that controls send to the client,
 * plus a default date pattern. ICondition extends this interface, so its implementers use the
 * constants unqualified. A few names share a value, so renaming one does not change the other.
 */
package kd.bos.ext.hr.ruleengine.constants;

public interface  RuleConstants {
    String SYSTEM_TYPE_FORM_PLUGIN = "hrmp-brm-formplugin";
    /**
     * Passed as the system type when ICondition loads its localized group label.
     */
    String SYSTEM_TYPE_EXT_HR = "bos-ext-hr";

    String BRM_EXPRESS_VIEW = "brm_express_view";

    String ENTITY_ROSTER = "brm_special_list";
    String ENTITY_SCENE = "brm_scene";
    String ENTITY_POLICY = "brm_policy_edit";
    String ENTITY_RULE = "brm_ruledesign";
    String ENTITY_TARGET = "brm_target";

    String ID = "id";
    String NAME = "name";
    String ENABLE ="enable";
    String STATUS = "status";

    String ENABLED = "1";
    String STATUS_AUDIT = "C";

    String BIZ_APP = "bizApp";
    String BIZ_APP_ID = "bizappid";
    
    String SCENE = "scene";
    String SCENE_ID = "sceneid";
    String POLICY_ID = "policyid";
    String INDEX = "index";
    String COMPARISONOPT = "comparisonOpt";
    String CONDITIONEXPRESS = "conditionExpress";
    
    String HIDE_BUTTON = "hideButton";
    String DEFAULTROWS = "defaultRows";
    String SHOWDELETEONLYONEROW = "showDeleteOnlyOneRow";
    String SHOWMORESCENEPARAMS = "showMoreSceneParams";
    String GET_MORE_DATA = "getMoreData";
    String FILTER_MAP = "filterMap";
    String PARAMCHANGE = "paramChange";
    String PAGE_STATE = "pageState";
    String DATE = "date";
    /**
     * DecisionTable puts this under PAGE_STATE to put the table in view state.
     */
    String PAGE_STATE_VIEW = "VIEW";
    String INITING = "initing";
    String PARAM = "param";
    String DEFAULT_PARAM = "defaultParam";
    String VALUE_PARAM = "valueParam";
    String CONTAINTARGET = "containTarget";
    
    String TARGET_TYPE_All = "all";
    String SHOW_VALUE_TYPE = "showValueType";
    String SHOW_PARAM = "showParam";
    String PARAM_DISPLAY_MODE = "paramDisplayMode";
    
    String CONDITIONS = "conditions";
    String RESULTS = "results";
    String ELSES = "elses";
    String OPEN_F7_CALLBACK ="openConditionParamF7CallBack";
    String OPEN_TARGET_F7_CALLBACK ="openConditionTargetF7CallBack";
    String OPEN_ROSTER_F7_CALLBACK = "openRosterF7CallBack";
    String DECISION_TABLE_HEAD = "tableHead";
    String DECISION_TABLE_BODY = "tableBody";
    /**
     * PARAM_TYPE below has the same value "paramType"; both produce the same map key.
     */
    String PARAMTYPE= "paramType";
    String PARAM_TYPE_INPUT = "input";

    String CONTROL_TARGET_TYPE_GROUP = "targettypegroup";
    String TARGET_TYPE_FUNCTION = "function";
    /**
     * RETURNTYPE_KEY has the same value "returntype", and ICondition reads target rows with that
     * key.
     */
    String CONTROL_RETURN_TYPE = "returntype";
    String PARAM_NUMBER = "paramNumber";
    String ENTITY_NUMBER = "entityNumber";
    String RETURNTYPE_KEY = "returntype";
    String PARAM_TYPE = "paramType";
    String TARGET_TYPE = "targetType";
    String VALUE = "value";
    String PARAM_VALUE = "paramValue";
    
    
    
    String TYPE = "type";
    String TYPE_DETAIL = "typeDetail";
    String TEXT = "text";
    String CHILDREN = "children";
    String TARGET = "target";
    String ID_LIST = "idList";
    String NAME_LIST = "nameList";
    String NUMBER_LIST = "numberList";
    String VALUE_ID_IS_STRING = "valueIdIsString";
    String IS_MULTI = "isMulti";
    
    String ORG_QUERY_DATE  = "queryDate";
    String ORG_IS_INCLUDE_FUTURE  = "isIncludeFuture";
    String ORG_RETURN_TYPE  = "returnType";

    String LEFT_BRACKET_STR = "(";
    String RIGHT_BRACKET_STR = ")";
    String EXP_AND = "and";
    String EXP_OR = "or";
    String RULE_DATE_FORMAT = "ruleDateFormat";
    String DATE_FORMAT = "dateFormat";
    /**
     * Java date pattern: four-digit year, then two-digit month and day, separated by hyphens.
     */
    String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
}
