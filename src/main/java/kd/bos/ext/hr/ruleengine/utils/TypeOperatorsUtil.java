/*
 * Builds, for each parameter type, the list of rule operators a condition on that type may use,
 * and caches the whole type-to-list map per language tag. getComparisonOperatorsMapNoCache
 * assembles the map from the per-type getters, and each getter creates a fresh list of
 * RuleOperatorEnum operator maps. getComparisonOperatorsMap serves the map from optMap, building
 * and storing it on a miss for the current language. optMap is static and shared by all threads,
 * and the class initializer seeds it for the language in force when the class loads. The admin-org
 * lists are derived by calling the object getters and then adding to their result.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.lang.Lang;

/**
 * @description 获取字段类型的操作符
 */
public class TypeOperatorsUtil {

    /**
     * Key: language tag from Lang.get(); value: map from ParamTypeEnum value to operator list. The
     * concurrent map lets threads with different languages read and insert at the same time, and
     * nothing in this class ever removes an entry.
     */
    private static Map<String, Map<String, List<Map<String, String>>>> optMap =  Maps.newConcurrentMap();

    static {
        // Runs once, at class load, so only the language of the loading thread is prefilled; every
        // other tag is filled on its first getComparisonOperatorsMap call.
        optMap.put(Lang.get().getLangTag(), getComparisonOperatorsMapNoCache());
    }

    /**
     * 获取对比操作符的map（不走缓存，重新生成）
     * @return
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMapNoCache(){
        // Built once and put under both DYNAMICOBJECT and BASEDATA, so those two keys hold the
        // same list instance, and a change made through one key shows through the other.
        List<Map<String, String>> objectOptList = getObjectComparisonOperators();
        // Eleven types are put, so 16 is the expected size; each call returns a new HashMap and
        // never reads or writes optMap.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = Maps.newHashMapWithExpectedSize(16);
        comparisonOperatorsMap.put(ParamTypeEnum.BOOLEAN.getValue(), getBooleanComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.DATE.getValue(), getDateComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.STRING.getValue(), getStringComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.NUMBER.getValue(), getNumberComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.DYNAMICOBJECT.getValue(), objectOptList);
        comparisonOperatorsMap.put(ParamTypeEnum.MUL_DYNAMICOBJECT.getValue(),getMulObjectComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.BASEDATA.getValue(), objectOptList);
        // ADMINORG gets its own list: getAdminOrgComparisonOperators asks
        // getObjectComparisonOperators for a fresh list before adding its two extra operators, so
        // objectOptList stays at six entries.
        comparisonOperatorsMap.put(ParamTypeEnum.ADMINORG.getValue(), getAdminOrgComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.MUL_ADMINORG.getValue(), getMulAdminOrgComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.ENUM.getValue(), getEnumComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.MUL_ENUM.getValue(),getMulEnumComparisonOperators());
        return comparisonOperatorsMap;
    }

    /**
     * 返回对比操作符的map（优先从缓存中取，缓存为null时重新生成）
     * @return
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap(){
        // 获取缓存数据，为null时则刷新
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = optMap.get(Lang.get().getLangTag());
        // The map returned is the cached instance itself, so any change a caller makes to it or to
        // its lists is seen by later callers with the same language tag.
        if(null != comparisonOperatorsMap){
            return comparisonOperatorsMap;
        }

        // Two threads that miss at the same moment may each build a map; both are stored under the
        // same tag and the later put replaces the earlier one.
        comparisonOperatorsMap = getComparisonOperatorsMapNoCache();
        optMap.put(Lang.get().getLangTag(), comparisonOperatorsMap);
        return comparisonOperatorsMap;
    }

    /**
     * bool类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getBooleanComparisonOperators(){
        // Booleans get only the two equality tests; the capacity of 8 leaves spare room.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(8);
        // 等于, 不等于
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        return paramList;
    }

    /**
     * 日期类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getDateComparisonOperators(){
        // Twenty-seven operators: four equality and null tests, six comparisons (two of them
        // relative to today), then period operators where day, week, month, quarter and year each
        // have this, last and next, and three months has only last and next.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(32);
        // 等于, 不等于, 为空, 不为空
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        // 小于，小于等于，小于等于今天，大于，大于等于，大于等于今天
        paramList.add(RuleOperatorEnum.LESS_THAN.getOperatorMap());
        paramList.add(RuleOperatorEnum.LESS_OR_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.LESS_OR_EQUALS_TODAY.getOperatorMap());
        paramList.add(RuleOperatorEnum.GREATER_THAN.getOperatorMap());
        paramList.add(RuleOperatorEnum.GREATER_OR_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.GREATER_OR_EQUALS_TODAY.getOperatorMap());
        // 日时间操作
        paramList.add(RuleOperatorEnum.TODAY.getOperatorMap());
        paramList.add(RuleOperatorEnum.YESTERDAY.getOperatorMap());
        paramList.add(RuleOperatorEnum.TOMORROW.getOperatorMap());
        // 周时间操作
        paramList.add(RuleOperatorEnum.THIS_WEEK.getOperatorMap());
        paramList.add(RuleOperatorEnum.LAST_WEEK.getOperatorMap());
        paramList.add(RuleOperatorEnum.NEXT_WEEK.getOperatorMap());
        // 月时间操作
        paramList.add(RuleOperatorEnum.THIS_MONTH.getOperatorMap());
        paramList.add(RuleOperatorEnum.LAST_MONTH.getOperatorMap());
        paramList.add(RuleOperatorEnum.NEXT_MONTH.getOperatorMap());
        // 对三个月的操作
        paramList.add(RuleOperatorEnum.LAST3MONTH.getOperatorMap());
        paramList.add(RuleOperatorEnum.NEXT3MONTH.getOperatorMap());
        //季度时间操作
        paramList.add(RuleOperatorEnum.THIS_QUARTER.getOperatorMap());
        paramList.add(RuleOperatorEnum.LAST_QUARTER.getOperatorMap());
        paramList.add(RuleOperatorEnum.NEXT_QUARTER.getOperatorMap());
        //年时间操作
        paramList.add(RuleOperatorEnum.THIS_YEAR.getOperatorMap());
        paramList.add(RuleOperatorEnum.LAST_YEAR.getOperatorMap());
        paramList.add(RuleOperatorEnum.NEXT_YEAR.getOperatorMap());
        return paramList;
    }

    /**
     * 字符串类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getStringComparisonOperators(){
        // Ten operators; strings get IN, NOT_IN and the substring tests, but no ordering
        // comparisons such as LESS_THAN.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 等于, 不等于, 在枚举中, 不在枚举中, 为空, 不为空
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        // 包含, 不包含, 开头为, 结尾为
        paramList.add(RuleOperatorEnum.CONTAINS.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_CONTAINS.getOperatorMap());
        paramList.add(RuleOperatorEnum.STARTS_WITH.getOperatorMap());
        paramList.add(RuleOperatorEnum.ENDS_WITH.getOperatorMap());
        return paramList;
    }

    /**
     * 实体、基础资料、管理组织类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getObjectComparisonOperators(){
        // Returns a new list on each call, which lets getAdminOrgComparisonOperators append to it
        // without touching the shared objectOptList. IN and NOT_IN come first here, while the
        // string and enum lists start with EQUAL.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 在枚举中, 不在枚举中, 等于, 不等于, 为空, 不为空
        paramList.add(RuleOperatorEnum.IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 多选实体、多选管理组织类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getMulObjectComparisonOperators(){
        // Eight operators; equality uses MUL_EQUAL and MUL_NOT_EQUAL rather than EQUAL and
        // NOT_EQUAL, and CONTAINS and NOT_CONTAINS are added. It is also the source for
        // MUL_ADMINORG, which gets its own call and so its own list.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 在枚举中, 不在枚举中, 等于, 不等于,包含，不包含，为空, 不为空
        paramList.add(RuleOperatorEnum.IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.MUL_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.MUL_NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.CONTAINS.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_CONTAINS.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 数字类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getNumberComparisonOperators(){
        // Six operators; unlike strings and dates, numbers get no null tests, and they get no IN,
        // NOT_IN or substring tests either.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 等于, 不等于, 小于, 大于, 小于等于, 大于等于
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.LESS_THAN.getOperatorMap());
        paramList.add(RuleOperatorEnum.GREATER_THAN.getOperatorMap());
        paramList.add(RuleOperatorEnum.LESS_OR_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.GREATER_OR_EQUAL.getOperatorMap());
        return paramList;
    }

    /**
     * 枚举类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getEnumComparisonOperators(){
        // The string operators without the substring tests, in the same order: the equality pair
        // first, then IN and NOT_IN, then the null tests.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 等于, 不等于, 在枚举中, 不在枚举中, 为空, 不为空
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 多选枚举类型枚举操作符
     * @return
     */
    public static List<Map<String, String>> getMulEnumComparisonOperators(){
        // Only four operators: the multi-select equality pair plus the null tests; unlike the
        // multi-select object list, there is no IN, NOT_IN or contains test.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 等于, 不等于, 为空, 不为空
        paramList.add(RuleOperatorEnum.MUL_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.MUL_NOT_EQUAL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(RuleOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 管理组织类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getAdminOrgComparisonOperators(){
        List<Map<String, String>> paramList = getObjectComparisonOperators();
        // 管理组织: 在枚举中, 不在枚举中, 等于, 不等于, 为空, 不为空, 直接隶属或下属于, 不直接隶属或下属于
        paramList.add(RuleOperatorEnum.IS_OR_IS_SUB.getOperatorMap());
        paramList.add(RuleOperatorEnum.NOT_IS_OR_IS_SUB.getOperatorMap());
        return paramList;
    }


    /**
     * 多选管理组织类型参数操作符
     * @return
     */
    public static List<Map<String, String>> getMulAdminOrgComparisonOperators(){
        // Same operators as multi-select entities, but in a separate list instance from the
        // MUL_DYNAMICOBJECT entry.
        // 在枚举中, 不在枚举中, 等于, 不等于,包含，不包含，为空, 不为空
        return getMulObjectComparisonOperators();
    }

}
