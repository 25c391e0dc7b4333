/*
 * Loads a rule scene and turns its parameter rows into the string maps that the rule controls
 * show. Rows are filtered by input or output side, by the more flag and by an optional key list.
 * Every public method loads the scene again, so calling two of them loads it twice. A null or
 * unknown scene gives empty results rather than an error.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 规则场景参数工具类
 * <p>
 * The parameters come from the scene (brm_scene): each row of its entry "paramentry" is one
 * parameter, with paramnumber (its key), paramname, paramtype ("input" or "output"), datatype
 * (a ParamTypeEnum value), entitynumber (the referenced entity of data parameters), ismulti,
 * dateformat and ismore (a further parameter, listed only when more scene parameters are shown).
 * The client gets each parameter as a map of strings: id, text, type, typeDetail, paramNumber,
 * entityNumber, isMulti and dateFormat.
 */
public class ParamsUtil {

    private static final String PARAM_ENTRY = "paramentry";

    /**
     * 行政组织实体
     */
    private static final List<String> ADMIN_ORG_ENTITIES = Arrays.asList("haos_adminorghr", "haos_adminorghrf7");

    /**
     * 是否行政组织实体
     */
    public static boolean isAdminOrg(String entityNumber) {
        // An exact, case-sensitive match against the two entity numbers; null gives false.
        return ADMIN_ORG_ENTITIES.contains(entityNumber);
    }

    /**
     * 场景的输入参数（可修改的新列表）
     *
     * @param sceneId   场景id
     * @param hasMore   是否包含更多参数
     * @param paramKeys 参数key数组，为空时取全部
     */
    public static List<Map<String, String>> getInputParam(Long sceneId, boolean hasMore, String paramKeys) {
        // Parsed once per call; an empty list turns off the key filter.
        List<String> keys = parseKeys(paramKeys);
        // Rows keep their entry order. A row passes when paramtype is the input code, when hasMore
        // is true or the row is not ismore, and when no keys are given or its paramnumber is
        // listed. For example, keys "a,b" with hasMore false keep a and b only if neither is
        // ismore. The ArrayList collector lets the caller change the result.
        return getParamRows(sceneId).stream()
                .filter(row -> RuleConstants.PARAM_TYPE_INPUT.equals(row.getString("paramtype")))
                .filter(row -> hasMore || !row.getBoolean("ismore"))
                .filter(row -> keys.isEmpty() || keys.contains(row.getString("paramnumber")))
                .map(ParamsUtil::toParamMap).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 场景的输出参数
     *
     * @param sceneId   场景id
     * @param paramKeys 参数key数组，为空时取全部
     */
    public static List<Map<String, String>> getOutputParam(Long sceneId, String paramKeys) {
        List<String> keys = parseKeys(paramKeys);
        // Any row not marked input counts as output, including one with an empty or unknown
        // paramtype; ismore is ignored here.
        return getParamRows(sceneId).stream()
                .filter(row -> !RuleConstants.PARAM_TYPE_INPUT.equals(row.getString("paramtype")))
                .filter(row -> keys.isEmpty() || keys.contains(row.getString("paramnumber")))
                .map(ParamsUtil::toParamMap).collect(Collectors.toList());
    }

    /**
     * 可作为值的输入参数，按参数类型分组
     */
    public static Map<String, List<Map<String, String>>> getInputValueParamMap(Long sceneId) {
        // A linked map keeps the groups in the order in which each data type first appears.
        Map<String, List<Map<String, String>>> result = Maps.newLinkedHashMap();
        for (DynamicObject row : getParamRows(sceneId)) {
            // ismore rows are not filtered out here, unlike in getInputParam with hasMore false.
            if (!RuleConstants.PARAM_TYPE_INPUT.equals(row.getString("paramtype"))) {
                continue;
            }
            // Example: input rows a (date), b (string) and c (date) give {date: [a, c], string:
            // [b]}.
            result.computeIfAbsent(row.getString("datatype"), k -> Lists.newArrayList()).add(toParamMap(row));
        }
        return result;
    }

    private static List<DynamicObject> getParamRows(Long sceneId) {
        // A null id skips the load; in either case a null scene gives an empty list, which
        // Collections.emptyList makes unmodifiable.
        DynamicObject scene = sceneId == null ? null : BusinessDataServiceHelper.loadSingle(sceneId, RuleConstants.ENTITY_SCENE);
        if (scene == null) {
            return Collections.emptyList();
        }
        return scene.getDynamicObjectCollection(PARAM_ENTRY);
    }

    private static Map<String, String> toParamMap(DynamicObject row) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
        String number = row.getString("paramnumber");
        String dataType = row.getString("datatype");
        // id and paramNumber both carry paramnumber, and type and typeDetail both carry datatype,
        // so either key of a pair gives the same value.
        map.put(RuleConstants.ID, number);
        map.put(RuleConstants.TEXT, row.getString("paramname"));
        map.put(RuleConstants.TYPE, dataType);
        map.put(RuleConstants.TYPE_DETAIL, dataType);
        map.put(RuleConstants.PARAM_NUMBER, number);
        map.put(RuleConstants.ENTITY_NUMBER, row.getString("entitynumber"));
        // ismulti becomes "true" or "false", because the map holds only strings.
        map.put(RuleConstants.IS_MULTI, String.valueOf(row.getBoolean("ismulti")));
        map.put(RuleConstants.DATE_FORMAT, row.getString("dateformat"));
        return map;
    }

    /**
     * paramKeys is a JSON array of keys or a comma-separated list; empty means no limit.
     */
    private static List<String> parseKeys(String paramKeys) {
        if (StringUtils.isBlank(paramKeys)) {
            return Collections.emptyList();
        }
        String keys = paramKeys.trim();
        // A leading [ selects JSON, as in ["a","b"]; otherwise "a, b,,c" splits into a, b and c,
        // each trimmed, with the empty piece dropped.
        if (keys.startsWith("[")) {
            return SerializationUtils.fromJsonStringToList(keys, String.class);
        }
        return Arrays.stream(keys.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
    }
}
