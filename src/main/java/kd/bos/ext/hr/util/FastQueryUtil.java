/*
 * Copies query rows into positional arrays for a fast search result. Each row, up to limit,
 * becomes an array of rowWidth slots. Each listed field's value goes to the index fieldIndexMap
 * gives, other slots stay null, and the array is appended to data. start is not read here, because
 * rows are taken as already positioned.
 */
package kd.bos.ext.hr.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 快速检索工具类
 *
 */
public class FastQueryUtil {

    /**
     * 组装检索数据：每行一个Object[rowWidth]，各字段的值放在fieldIndexMap给出的位置
     * @param fields 查询字段
     * @param start 起始行（rows已按此分页）
     * @param limit 最多行数
     * @param data 结果
     * @param fieldIndexMap 字段位置
     * @param rows 查询结果
     * @param rowWidth 每行宽度
     */
    public static void assembleData(List<String> fields, int start, int limit, List<Object> data,
            Map<String, Integer> fieldIndexMap, DynamicObjectCollection rows, int rowWidth) {
        if (rows == null) {
            return;
        }
        int count = 0;
        for (DynamicObject row : rows) {
            // A limit of 0 or less adds no rows.
            if (count >= limit) {
                break;
            }
            Object[] values = new Object[rowWidth];
            for (String field : fields) {
                Integer index = fieldIndexMap.get(field);
                // Fields missing from the map, or mapped to an index at or past rowWidth, are left
                // out of the array.
                if (index != null && index < rowWidth) {
                    values[index] = row.get(field);
                }
            }
            data.add(values);
            count++;
        }
    }
}
