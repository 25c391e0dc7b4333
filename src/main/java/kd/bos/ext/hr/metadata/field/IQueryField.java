/*
 * Supplies default logic that adds query-entity display and edit-search settings to a field's
 * editor control map. Implementing fields only pass their base entity id and the two property
 * strings.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.util.QueryRefUtils;

public interface IQueryField {
    //查询实体下拉的显示属性与编辑搜索属性
    default Map<String, Object> createQueryEditor(String baseEntityId, Map<String, Object> ctlRet, String displayProp, String editSearchProp) {
        // qan is always written false. The keys dsp and con carry the display property and its
        // connector, and ep and epcon carry the edit-search property.
        ctlRet.put("qan", false);
        setQueryDisplayPropCtl(baseEntityId, ctlRet, displayProp, "dsp", "con");
        setQueryDisplayPropCtl(baseEntityId, ctlRet, editSearchProp, "ep", "epcon");
        
        return ctlRet;
    }
    
    default void setQueryDisplayPropCtl(String baseEntityId, Map<String, Object> ctlRet, String displayPropValue, String type, String con) {
        // A null property value, or an empty base entity id, leaves the map untouched.
        if (displayPropValue != null) {
            if (StringUtils.isEmpty(baseEntityId)) {
                return;
            }
            
            String displayProp = QueryRefUtils.removeConnectorById4Designer(displayPropValue, baseEntityId);
            // For display, each of the first two comma parts keeps only its text after the last
            // dot. If removeConnectorById4Designer yields "org.name,org.number", dsp becomes
            // "name,number"; a value with no comma, such as "org.name", becomes "name".
            if ("dsp".equals(type)) { //只保留最后一段字段名
                if (displayProp.contains(",")) {
                    String[] strs = displayProp.split(",", 2);
                    ctlRet.put(type, strs[0].substring(strs[0].lastIndexOf(".") + 1) + "," + strs[1].substring(strs[1].lastIndexOf(".") + 1));
                }
                else {
                    ctlRet.put(type, displayProp.substring(displayProp.lastIndexOf(".") + 1));
                }
            }
            else {
                ctlRet.put(type, displayProp);
            }
            
            ctlRet.put(con, QueryRefUtils.getConnector4Designer(displayPropValue, baseEntityId));
        }
    }
}
