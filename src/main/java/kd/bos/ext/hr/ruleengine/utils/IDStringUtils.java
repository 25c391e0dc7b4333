/*
 * Holds one static test for id text.
 */
package kd.bos.ext.hr.ruleengine.utils;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @description id 字符串工具类
 */
public class IDStringUtils {

    /**
     * 是否为有效 id：null、空白和 "0" 都不是
     */
    public static boolean idNotEmpty(String id) {
        // trim makes " 0 " count as empty too, while "00" still counts as a valid id.
        return StringUtils.isNotBlank(id) && !"0".equals(id.trim());
    }
}
