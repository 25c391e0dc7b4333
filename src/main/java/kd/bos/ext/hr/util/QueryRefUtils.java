/*
 * Works out the separator between field names in a display-property string. It deletes every known
 * field name, and whatever text remains is treated as the connector. The remove methods then
 * replace that connector with commas, while getConnector4Designer returns it as is. Field lists
 * come either from QueryEntityUtil's designer names, looked up by entity id or number, or from the
 * caller.
 */
package kd.bos.ext.hr.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 查询实体工具类
 *
 */
public class QueryRefUtils {

    public static String removeConnectorByNumber(String displayProp, String baseEntityNumber) {
        // Converts the entity number into the metadata id that the designer lookup needs.
        String baseEntityId = MetadataDao.getIdByNumber(baseEntityNumber, MetaCategory.Entity);
        return removeConnectorById4Designer(displayProp,  baseEntityId);
    }

    public static String removeConnectorById4Designer(String displayProp, String baseEntityId) {
        List<String> displayFieldList = QueryEntityUtil.getDisplayFieldNames4Designer(baseEntityId);
        return removeConnector4Designer(displayProp, displayFieldList);
    }

    public static String removeConnector4Designer(String displayProp, List<String> displayFieldList) {
        String connector = displayProp;
        // Longest names go first so that a name containing a shorter one is removed whole:
        // removing "name" first would turn "employee.name" into "employee.".
        List<String> fieldList = displayFieldList.stream().sorted((o1, o2) -> o2.length() - o1.length()).collect(Collectors.toList());
        //遍历后的到单据体字段名
        for (String fieldName : fieldList) {
            // replace removes every occurrence, not just the first.
            connector = connector.replace(fieldName, "");
        }
        //将单据体字段替换成字符逗号，得到连接符
        if (!"".equals(connector)) {
            if ("()".equals(connector)) {
                // Each "(", space and ")" becomes a comma, and the last character is then dropped:
                // "name(number)" becomes "name,number," and then "name,number".
                return displayProp.replaceAll("[( )]",",").substring(0,displayProp.length() - 1);
            } else {
                // A plain separator is swapped for commas: "name-number" leaves "-", which gives
                // "name,number".
                return displayProp.replace(connector, ",");
            }
        } else {
            return displayProp;
        }
    }

    public static String removeConnector(String displayProp, List<QuerySelectField> displayFieldList) {
        String connector = displayProp;
        // Uses the same algorithm as removeConnector4Designer, with names taken from the select
        // fields' aliases.
        List<String> fieldList = displayFieldList.stream().map(QuerySelectField::getAlias).sorted((o1, o2) -> o2.length() - o1.length()).collect(Collectors.toList());
        //遍历后的到单据体字段名
        for (String fieldName : fieldList) {
            connector = connector.replace(fieldName, "");
        }
        //将单据体字段替换成字符逗号，得到连接符
        if (!"".equals(connector)) {
            if ("()".equals(connector)) {
                return displayProp.replaceAll("[( )]", ",").substring(0, displayProp.length() - 1);
            } else {
                return displayProp.replace(connector, ",");
            }
        } else {
            return displayProp;
        }
    }

    public static String getConnector4Designer(String displayProp, String baseEntityId) {
        String connector = displayProp;
        List<String> displayFieldList = QueryEntityUtil.getDisplayFieldNames4Designer(baseEntityId);
        List<String> fieldList = displayFieldList.stream().sorted((o1, o2) -> o2.length() - o1.length()).collect(Collectors.toList());
        //遍历后的到单据体字段名
        for (String fieldName : fieldList) {
            connector = connector.replace(fieldName, "");
        }
        // Returns the leftover connector, e.g. "-" for "name-number", or an empty string when
        // nothing else remains.
        return connector;
    }
}
