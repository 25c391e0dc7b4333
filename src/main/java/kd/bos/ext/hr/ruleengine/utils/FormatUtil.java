/*
 * Builds string keys: action ids joined with "!", app-and-scene keys, and target-map keys scoped
 * by the current request's tenant and account ids, with the tenant id first cut down to letters,
 * digits and underscores.
 */
package kd.bos.ext.hr.ruleengine.utils;

import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;

/**
 * @description 格式化工具类
 */
public class FormatUtil {

    // 匹配以数字或下划线开头的字符串
    private static final Pattern PAT = Pattern.compile("^([0-9_])(.*)");

    /**
     * 动作id分隔符
     */
    public static final String ACTION_ID_SEPARATOR = "!";

    /**
     * 获取行动id
     *
     * @param keys
     * @return
     */
    public static String getActionId(String... keys) {
        // At least one key is needed, because the trailing separator is deleted afterwards: keys a
        // and b give "a!b!" and then "a!b", while no keys makes deleteCharAt(-1) throw
        // StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(ACTION_ID_SEPARATOR);
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 获取简单key
     *
     * @param bizApp 应用编码
     * @param scene  场景编码
     * @return
     */
    public static String getSimpleKey(String bizApp, String scene){
        return String.format("%s_%s", bizApp, scene);
    }

    /**
     * 获取目标 map 的key
     */
    public static String getTargetMapKey(String targetId){
        return String.format("%s_%s_%s", formatTenantId(RequestContext.get().getTenantId()),
                RequestContext.get().getAccountId(), targetId);
    }

    /**
     * 去除特殊字符后，将为空或以数字、下划线开头的租户id加前缀t
     * @param tenantId
     * @return
     */
    private static String formatTenantId(String tenantId){
        // Example: "9-ab" becomes "9ab", which starts with a digit, so "t9ab" is returned; "ab.c"
        // becomes "abc" and is returned as is; an id made only of removed characters gives "t".
        tenantId = tenantId.replaceAll("[^A-Za-z0-9_]", "");
        if (!StringUtils.isEmpty(tenantId) && !PAT.matcher(tenantId).matches()){
            return tenantId;
        }
        return "t" + tenantId;
    }
}
