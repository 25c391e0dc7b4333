/*
 * Runs two read-only queries for the rule engine. The first finds the targets that belong to a
 * scene and are both enabled and audited. The second finds the structure numbers of administrative
 * orgs under one fixed structure project. Both use QueryServiceHelper, so they return flat rows of
 * the selected fields rather than loaded entities.
 */
package kd.bos.ext.hr.ruleengine.helper;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 规则引擎数据查询
 */
public class RuleEngineHelper {

    /**
     * 行政组织结构：行政组织 adminorg 在结构方案 structproject 下的结构编号 structnumber
     */
    private static final String ENTITY_ADMIN_ORG_STRUCT = "haos_adminorgstruct";

    /**
     * 行政组织结构方案 id
     */
    private static final Long ADMIN_ORG_STRUCT_PROJECT = 1010L;

    /**
     * 场景下已启用、已审核的指标：id, name, returntype, dateFormat
     */
    public static DynamicObjectCollection queryTargetByScene(Long sceneId) {
        QFilter filter = new QFilter(RuleConstants.SCENE, "=", sceneId);
        // QFilter.and adds to the same filter object, so the three conditions end up ANDed in one
        // filter.
        filter.and(new QFilter(RuleConstants.ENABLE, "=", RuleConstants.ENABLED));
        filter.and(new QFilter(RuleConstants.STATUS, "=", RuleConstants.STATUS_AUDIT));
        return QueryServiceHelper.query(RuleConstants.ENTITY_TARGET,
                String.join(",", RuleConstants.ID, RuleConstants.NAME, RuleConstants.RETURNTYPE_KEY, RuleConstants.DATE_FORMAT),
                new QFilter[] { filter });
    }

    /**
     * 行政组织的结构编号
     *
     * @param adminOrgIds 行政组织id
     * @return key: 行政组织id（字符串）, value: 结构编号
     */
    public static Map<String, String> getStructNumber(List<Long> adminOrgIds) {
        QFilter filter = new QFilter("adminorg", "in", adminOrgIds);
        filter.and(new QFilter("structproject", "=", ADMIN_ORG_STRUCT_PROJECT));
        // All ids go into one in filter, so the lookup is a single query however many ids are
        // passed.
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_ADMIN_ORG_STRUCT, "adminorg,structnumber",
                new QFilter[] { filter });
        Map<String, String> result = Maps.newHashMapWithExpectedSize(rows.size());
        for (DynamicObject row : rows) {
            // If an org has several rows under the project, the last one read is kept, since put
            // replaces; for example, org id 100 becomes the key "100".
            result.put(row.getString("adminorg"), row.getString("structnumber"));
        }
        return result;
    }
}
