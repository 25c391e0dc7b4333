/*
 * Holds shared string keys and values for HR controls: property names (PROP_ prefix and
 * QUERY_MIN_DATE) with their allowed VALUE_ options, plus entity numbers and ids for the admin-org
 * and position base data.
 */
package kd.bos.ext.hr.constants;

public interface HRControlConstants {
    /************************************************** 属性清单 **************************************************/
    String PROP_ADMINCLASSIFY = "adminClassify";
    String PROP_SHWOBASEDATA = "showBasedata";
    String PROP_SHOWSTYLE = "showStyle";
    String PROP_QUERYDATE = "queryDate";
    String PROP_DATEFIELD = "dateField";
    String PROP_RETURNTYPE = "returnType";
    String PROP_ISINCLUDEFUTURE = "isIncludeFuture";
    String QUERY_MIN_DATE = "queryMinDate";
    /**
     * Each VALUE_ group lists the accepted strings of the property with the matching suffix, for
     * example showStyle takes "0" for a list or "1" for a tree list.
     */
    String VALUE_ADMINCLASSIFY_ADMINORG = "1010";
    String VALUE_SHOWSTYLE_LIST = "0";
    String VALUE_SHOWSTYLE_VALUE_TREELIST = "1";
    String VALUE_QUERYDATE_CURRENT = "0";
    String VALUE_QUERYDATE_CUSTOM = "1";
    String VALUE_RETURNTYPE_BO = "boid";
    String VALUE_RETURNTYPE_ID = "id";
    String VALUE_SHOWBASEDATA_POS = "0";
    String VALUE_SHOWBASEDATA_STD = "1";
    String VALUE_SHOWBASEDATA_POS_STD = "2";
    /**
     * Each entity number is paired with the entity id on the line after it.
     */
    String HRADMINORG_BASEENTITY_NUMBER = "haos_adminorghrf7";
    String HRADMINORG_BASEENTITY_ID = "550K+6V39ZBW";
    String HRPOSITION_BASEENTITY_NUMBER = "hbpm_positionhrf7";
    String HRPOSITION_BASEENTITY_ID = "54LGNC+Y+EX5";
    String SET_EFFECTDATE_CONTROL_ENABLE = "set_effectdate_control_enable";
}
