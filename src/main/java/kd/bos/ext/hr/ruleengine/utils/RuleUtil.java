/*
 * Refreshes the display names stored in a serialized rule result. getNewestResultValue parses the
 * JSON and hands each qualifying entry to getNewestName. getNewestName queries that entry's entity
 * for the current names of its ids and returns them joined by commas. The modified object is then
 * serialized again, and nothing is written back to the database.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 规则工具类
 */
public class RuleUtil {

    private static final Log LOGGER = LogFactory.getLog(RuleUtil.class);

    /**
     * 结果值类型：录入值
     */
    private static final String VALUE_TYPE_INPUT = "2";

    /**
     * 取最新名称的结果：引用数据（有实体编码的录入值，值为逗号分隔的 id）的显示名称按数据当前的名称刷新，
     * 已不存在的数据保留原名称。查询失败时原样返回。
     *
     * @param resultJson 结果
     * @return 结果
     */
    public static String getNewestResultValue(String resultJson) {
        try {
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            for (ResultInfo resultInfo : ruleResultInfo.getResultList()) {
                if (VALUE_TYPE_INPUT.equals(resultInfo.getValueType()) && StringUtils.isNotEmpty(resultInfo.getEntityNumber())
                        && StringUtils.isNotEmpty(resultInfo.getValue())) {
                    // The entry is changed in place on the parsed object; if any entry fails, the
                    // catch below discards every change, not just that entry's.
                    resultInfo.setValueName(getNewestName(resultInfo));
                }
            }
            return SerializationUtils.toJsonString(ruleResultInfo);
        } catch (Exception exc) {
            LOGGER.error("getNewestResultValue error", exc);
            return resultJson;
        }
    }

    private static String getNewestName(ResultInfo resultInfo) {
        // Ids are trimmed and keep their order so each name lines up with its id. Numeric ids
        // become Long for the "in" filter, so a blank or non-numeric segment such as "1,,2" throws
        // and the caller returns the input unchanged.
        List<String> ids = Arrays.stream(resultInfo.getValue().split(",")).map(String::trim).collect(Collectors.toList());
        List<Object> pks = ids.stream().map(id -> resultInfo.isValueIdIsString() ? id : (Object) Long.valueOf(id))
                .collect(Collectors.toList());
        Map<String, String> nameMap = Maps.newHashMapWithExpectedSize(ids.size());
        for (DynamicObject row : QueryServiceHelper.query(resultInfo.getEntityNumber(), "id,name",
                new QFilter[] { new QFilter("id", "in", pks) })) {
            // Keys are the id as text, so the lookup below matches against the trimmed ids from
            // the value.
            nameMap.put(row.getString("id"), row.getString("name"));
        }
        String[] oldNames = StringUtils.isEmpty(resultInfo.getValueName()) ? new String[0] : resultInfo.getValueName().split(",");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            String name = nameMap.get(ids.get(i));
            if (name == null) {
                // An id the query no longer finds keeps its old name only when the old name list
                // has exactly as many entries as there are ids; otherwise the id itself is shown.
                // With value "1,2" and valueName "A,B", if only id 1 is found, named "X", the
                // result is "X,B"; with valueName "A" it is "X,2".
                name = ids.size() == oldNames.length ? oldNames[i] : ids.get(i);
            }
            names.append(i == 0 ? "" : ",").append(name);
        }
        return names.toString();
    }
}
