/*
 * Lets a rule control open a list selection (F7) form for a parameter and turn the closed form's
 * selection into parallel id, name and number lists. openParamF7 resolves the target entity from a
 * dotted parameter path through the getF7Param overloads, builds list filters through getQFilters,
 * filterMap2QFilters and handQFilter, and registers a close callback whose action id carries the
 * control key, action, row index and entity. getF7CallBack must run on that callback: it splits
 * the action id on "!" to recover the entity and, when present, the name and number keys. Filters
 * can come from the caller's JSON and from the per-entity map returned by getFilterMap.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.ext.hr.ruleengine.helper.RuleEngineHelper;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.ext.hr.service.query.QueryEntityHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

public interface IRule extends RuleConstants {
    /**
     * Shared by every implementation; only openParamF7 writes to it, when opening the list form
     * fails.
     */
    Log logger = LogFactory.getLog(IRule.class);

    /**
     * Null by default; ResultControl overrides it to supply target-property filters.
     */
    default Map<String, String> getTargetFilterMap() {
        return null;
    }

    /**
     * OrgProp and the query props are tested before BasedataProp, so they keep their extra
     * parameters if they are also BasedataProp subtypes. A null or unmatched property falls
     * through to an empty F7Param whose entity number is null.
     */
    default F7Param getF7Param(IDataEntityProperty prop) {
        if (prop instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) prop;
            OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
            return new F7Param(orgProp.getBaseEntityId(), orgProp.getOrgFunc(),
                    orgViewScheme == null ? null : orgViewScheme.getNumber());
        } else if (prop instanceof QueryProp) {
            QueryProp queryProp = (QueryProp) prop;
            return new F7Param(queryProp.getBaseEntityId(), queryProp.getBillFormId(), queryProp.getNameKey(),
                    queryProp.getNumberKey());
        } else if (prop instanceof MulQueryProp) {
            MulQueryProp mulQueryProp = (MulQueryProp) prop;
            return new F7Param(mulQueryProp.getBaseEntityId(), mulQueryProp.getBillFormId(), mulQueryProp.getNameKey(),
                    mulQueryProp.getNumberKey());
        } else if (prop instanceof BasedataProp) {
            return new F7Param(((BasedataProp) prop).getBaseEntityId());
        } else if (prop instanceof MulBasedataProp) {
            return new F7Param(((MulBasedataProp) prop).getBaseEntityId());
        } else if(prop instanceof RefBillProp){
            return new F7Param(((RefBillProp) prop).getBillEntityId());
        } else {
            return new F7Param();
        }
    }

    /**
     * Walks the path one segment at a time, looking up entities[i] on entityNumber. When i is the
     * second-to-last index, that property is the target. Otherwise entry props keep the same
     * entity, and basedata and ref-bill props switch to their referenced entity. Example: for
     * a.b.c.d.e the walk starts on entity b at i=2; if c is basedata pointing at X, i=3 looks up d
     * on X and returns its F7Param. The last segment is never looked up, and any other property
     * type stops the walk early.
     */
    default F7Param getF7Param(String[] entities, String entityNumber, int i) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        IDataEntityProperty prop = mainEntityType.findProperty(entities[i]);
        if (i == entities.length - 2) {
            return getF7Param(prop);
        } else {
            if (prop instanceof EntryProp) {
                return getF7Param(entities, entityNumber, i + 1);
            } else if (prop instanceof BasedataProp) {
                entityNumber = ((BasedataProp) prop).getBaseEntityId();
                return getF7Param(entities, entityNumber, i + 1);
            } else if (prop instanceof MulBasedataProp) {
                entityNumber = ((MulBasedataProp) prop).getBaseEntityId();
                return getF7Param(entities, entityNumber, i + 1);
            } else if (prop instanceof RefBillProp) {
                entityNumber = ((RefBillProp) prop).getBillEntityId();
                return getF7Param(entities, entityNumber, i + 1);
            }
        }
        return getF7Param(prop);
    }

    /**
     * Examples: "a" or "a.b" give entity a; "a.b.c" gives entity b with no property lookup; four
     * or more segments resolve through properties, starting on entity b at index 2.
     */
    default F7Param getF7Param(String[] entities) {
        if (entities.length < 3) {
            return new F7Param(entities[0]);
        }
        if (entities.length == 3) {
            return new F7Param(entities[1]);
        }
        return getF7Param(entities, entities[1], 2);
    }

    /**
     * Filter order is fixed: enabled, then audited (each only when the entity has that field),
     * then the caller's filterStr, then the per-entity map filters.
     */
    default List<QFilter> getQFilters(MainEntityType mainEntityType, String filterStr) {
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        if (null != mainEntityType.findProperty(ENABLE)) {
            qFilters.add(new QFilter(ENABLE, "=", ENABLED));
        }
        if (null != mainEntityType.findProperty(STATUS)) {
            qFilters.add(new QFilter(STATUS, "=", STATUS_AUDIT));
        }
        handQFilter(qFilters, filterStr);
        qFilters.addAll(filterMap2QFilters(mainEntityType.getName()));
        return qFilters;
    }

    /**
     * Both a null map and a missing entry add nothing, because handQFilter skips empty strings.
     * Each call deserializes fresh QFilter objects.
     */
    default List<QFilter> filterMap2QFilters(String entityNumber) {
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        Map<String, String> filterMap = getFilterMap();
        if(null != filterMap){
            handQFilter(qFilters, filterMap.get(entityNumber));
        }
        return qFilters;
    }

    /**
     * The JSON array form is decided by its first element only: strings are read as serialized
     * QFilters, and anything else makes the whole text be read again as QFilter objects. Null,
     * empty text or an empty array adds nothing.
     */
    default void handQFilter(List<QFilter> qFilters, String filterStr) {
        if (StringUtils.isNotEmpty(filterStr)) {
            List<Object> filterList = SerializationUtils.fromJsonStringToList(filterStr, Object.class);
            if (!CollectionUtils.isEmpty(filterList)) {
                if (filterList.get(0) instanceof String) {
                    qFilters.addAll(
                            filterList.stream().map(str -> QFilter.fromSerializedString((String) str)).collect(Collectors.toList()));
                } else {
                    qFilters.addAll(SerializationUtils.fromJsonStringToList(filterStr, QFilter.class));
                }
            }
        }
    }

    default void openParamF7(Control control, LinkedHashMap<String, Object> argsJson, String actionId) {
        // ENTITY_NUMBER, INDEX and IS_MULTI must be present. Their toString calls run before the
        // try, so a missing key throws to the caller instead of showing the error notification.
        String entityNumber = argsJson.get(ENTITY_NUMBER).toString(), paramNumber = (String) argsJson.get(PARAM_NUMBER);
        if (StringUtils.isEmpty(paramNumber)) {
            paramNumber = entityNumber;
        }
        String index = argsJson.get(INDEX).toString();
        boolean isMulti = Boolean.parseBoolean(argsJson.get(IS_MULTI).toString());
        // VALUE is optional and holds comma-separated ids that are preselected in multi-select
        // mode.
        String selectedIdStr = null == argsJson.get(VALUE) ? "" : argsJson.get(VALUE).toString();
        String filterStr = (String) argsJson.get("filters");

        try {
            // entityNumber is replaced by the resolved entity, so the form, the filters and later
            // error messages all use it. If resolution itself throws, the message names the
            // original value.
            F7Param f7Param = getF7Param(paramNumber.split("\\."));
            entityNumber = f7Param.getEntityNumber();
            ListShowParameter fsp = ShowFormHelper.createShowListForm(entityNumber, isMulti);
            // getF7CallBack later reads the entity back from this action id, at position 3 after
            // splitting on "!".
            fsp.setCloseCallBack(new CloseCallBack(control.getClass().getName(),
                    FormatUtil.getActionId(control.getKey(), actionId, index, entityNumber)));
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setShowTitle(false);
            fsp.setHasRight(true);
            fsp.setCustomParam("orgFuncId", f7Param.getOrgFunId());
            fsp.setCustomParam("orgViewSchemeNumber", f7Param.getOrgViewSchemeNumber());

            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Query entities opened with a bill form switch to a query-list form. Some bill forms
            // map to dedicated list forms, and any other bill form keeps the generic one.
            if (mainEntityType instanceof QueryEntityType) {
                String billFormId = f7Param.getBillFormId();
                if (StringUtils.isNotEmpty(billFormId)) {
                    fsp.setFormId("hrcs_querylistf7");
                    if ("hrpi_empnewf7querylist".equals(billFormId) || "hrpi_assignf7querylist".equals(billFormId)
                            || "hrpi_empposf7querylist".equals(billFormId)) {
                        fsp.setFormId("hrpi_employeequerylistf7");
                    } else if ("hrpi_emptreef7querylist".equals(billFormId) || "hrpi_empposorgf7querylist".equals(billFormId)) {
                        fsp.setFormId("hrpi_employeorgquerlistf7");
                    } else if ("hsbs_employeef7querylist".equals(billFormId) || "hsbs_assignf7querylist".equals(billFormId)
                            || "hsbs_empposf7querylist".equals(billFormId)) {
                        fsp.setFormId("hsbs_employeequerylistf7");
                    }
                    if ("soebs_cadrefilef7list".equals(billFormId)) {
                        fsp.setFormId("soebs_mngorgtreelistf7");
                    }
                    fsp.setBillFormId(billFormId);
                    fsp.setCustomParam("nameKey", f7Param.getNameKey());
                    fsp.setCustomParam("numberKey", f7Param.getNumberKey());
                    // Replaces the earlier callback so the action id also carries the name and
                    // number keys. getF7CallBack recognises this six-part id and re-reads names
                    // from the query entity.
                    fsp.setCloseCallBack(new CloseCallBack(control.getClass().getName(),
                            FormatUtil.getActionId(control.getKey(), actionId, index, entityNumber, f7Param.getNameKey(),
                                    f7Param.getNumberKey())));
                }
            }

            // The list gets the full filter set, including enabled and audited status.
            List<QFilter> qFilters = getQFilters(mainEntityType, filterStr);
            fsp.setListFilterParameter(new ListFilterParameter(qFilters, null));

            if (ParamsUtil.isAdminOrg(entityNumber)) {
                fsp.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(Collections.singletonList("1010")));

                // Filters are deserialized again here rather than taken from qFilters, because
                // setProperty changes each filter. This keeps the list's own filters without the
                // "adminorg." prefix.
                List<QFilter> orgQFilters = filterMap2QFilters(mainEntityType.getName());
                // Starts from an always-true condition so that an empty map still yields a valid
                // serialized filter, and each map filter is ANDed onto it.
                QFilter qFilter = QFilter.of("1=1");
                orgQFilters.forEach(q -> {
                    q.setProperty("adminorg." + q.getProperty());
                    qFilter.and(q);
                });

                fsp.setCustomParam("bizQFilterKey", qFilter.toSerializedString());
                // 行政组织F7开始展开到最大层级，而不是到指定层级
                fsp.setF7ClickByFilter(true);
            }

            // 行政组织、岗位F7传入查询日期、是否包含未来数据和返回类型
            if (entityNumber.equals("haos_adminorghrf7") || entityNumber.equals("hbpm_positionhrf7")) {
                // Missing values fall back to defaults: query date "1", include future true,
                // return type "boid".
                String queryDate = (String) argsJson.get(ORG_QUERY_DATE);
                String isIncludeFuture = (String) argsJson.get(ORG_IS_INCLUDE_FUTURE);
                String returnType = (String) argsJson.get(ORG_RETURN_TYPE);
                fsp.setCustomParam(ORG_QUERY_DATE, StringUtils.isNotEmpty(queryDate) ? queryDate : "1");
                fsp.setCustomParam(ORG_IS_INCLUDE_FUTURE, StringUtils.isNotEmpty(isIncludeFuture) ? Boolean.parseBoolean(isIncludeFuture) : true);
                fsp.setCustomParam(ORG_RETURN_TYPE, StringUtils.isNotEmpty(returnType) ? returnType : "boid");
            }

            // Preselection happens only in multi-select mode. Example: "101,102" on an entity with
            // a LongProp key becomes [101L, 102L]; with any other key type the strings are passed
            // unchanged.
            if (isMulti && StringUtils.isNotEmpty(selectedIdStr)) {
                String[] selectedIds = selectedIdStr.split(",");
                if (mainEntityType.getPrimaryKey() instanceof LongProp) {
                    fsp.setSelectedRows((Long[]) ConvertUtils.convert(selectedIds, Long.class));
                } else {
                    fsp.setSelectedRows(selectedIds);
                }
            }
            fsp.setShowUsed(true);

            control.getView().showForm(fsp);
        } catch (Exception exc) {
            // Any failure while building or showing the form is reported to the user and logged,
            // not rethrown.
            control.getView().showErrorNotification(
                    ResManager.loadKDString("打开实体%s列表异常", "IRule_0", SYSTEM_TYPE_EXT_HR, new Object[] { entityNumber }));
            logger.error(String.format(Locale.ROOT, "打开实体%s列表异常", entityNumber), exc);
        }
    }

    /**
     * Returns null when the form closed without return data. Otherwise the three lists stay
     * parallel by index, in first-seen order, with duplicate primary keys dropped. A row with a
     * bill number uses it for both name and number. Otherwise a blank name falls back to the id
     * and sets nameIsNull.
     */
    default Map<String, Object> getF7CallBack(String index, ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection selectedCol = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (null == selectedCol) {
            return null;
        }
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(32);
        List<String> idList = Lists.newArrayListWithExpectedSize(32);
        List<String> nameList = Lists.newArrayListWithExpectedSize(32);
        List<String> numberList = Lists.newArrayListWithExpectedSize(32);

        boolean nameIsNull = false;
        for (ListSelectedRow select : selectedCol) {
            String id = select.getPrimaryKeyValue().toString();
            if (!idList.contains(id)) {
                idList.add(id);
                if (StringUtils.isNotEmpty(select.getBillNo())) {
                    // 有单据编号时，名称和编号都取单据编号
                    nameList.add(select.getBillNo());
                    numberList.add(select.getBillNo());
                } else {
                    //如果名称为空
                    nameIsNull = nameIsNull || StringUtils.isEmpty(select.getName());
                    nameList.add(StringUtils.isEmpty(select.getName()) ? id : select.getName());
                    numberList.add(select.getNumber());
                }
            }
        }
        // The entity number is always at position 3. Six parts appear only when the callback was
        // built with name and number keys.
        String[] params = closedCallBackEvent.getActionId().split("!");
        String entityNumber = params[3];

        // 名称为空时，按回调参数中的名称、编号字段从查询实体取值
        if (params.length == 6 && nameIsNull) {
            // Keys arriving as the literal text "null" or as empty text are dropped. If either key
            // remains, id is added so that each queried row can be matched back to its list index.
            String name = params[4];
            String number = params[5];
            List<String> fields = Lists.newArrayListWithExpectedSize(3);
            if (!"null".equals(name) && StringUtils.isNotEmpty(name)) {
                fields.add(name);
            }
            if (!"null".equals(number) && StringUtils.isNotEmpty(number)) {
                fields.add(number);
            }
            if (!fields.isEmpty()) {
                fields.add("id");
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                if (mainEntityType instanceof QueryEntityType) {
                    DynamicObjectCollection queryDyoColl = QueryEntityHelper.getInstance()
                            .getQueryDyoColl((QueryEntityType) mainEntityType, String.join(",", fields),
                                    new QFilter[] { new QFilter("id", "in", idList.toArray()) }, "");
                    for (DynamicObject queryDyo : queryDyoColl) {
                        // Each queried row overwrites its index in both lists, including rows that
                        // had a bill number. Example: if id 7 is at index 2, row 7's name and
                        // number go to index 2.
                        int idx = idList.indexOf(queryDyo.getString("id"));
                        nameList.set(idx, queryDyo.getString(name));
                        numberList.set(idx, queryDyo.getString(number));
                    }
                }
            }
        }

        //如果是行政组织，编号取结构编号
        if (ParamsUtil.isAdminOrg(entityNumber)) {
            // For administrative organisations numbers become structure numbers, looked up by ids
            // parsed as Long, so ids must be numeric. An id missing from the lookup result gives a
            // null number at its index.
            numberList.clear();
            Map<String, String> result = RuleEngineHelper.getStructNumber(idList.stream().map(Long::parseLong).collect(Collectors.toList()));
            for (String id : idList) {
                numberList.add(result.get(id));
            }
        }

        resultMap.put(ID_LIST, idList);
        resultMap.put(NAME_LIST, nameList);
        resultMap.put(NUMBER_LIST, numberList);
        // Only the first selected row decides whether ids are strings, so every row is assumed to
        // share one key type.
        resultMap.put(VALUE_ID_IS_STRING, selectedCol.get(0).getPrimaryKeyValue() instanceof String);
        resultMap.put(INDEX, index);
        return resultMap;
    }

    default Map<String, List<Map<String, String>>> getInputValueParam(Long sceneId) {
        return ParamsUtil.getInputValueParamMap(sceneId);
    }

    /**
     * Carries what openParamF7 needs about the target list. Each constructor matches one property
     * kind handled in getF7Param, and fields not set stay null.
     */
    class F7Param {
        private String entityNumber;
        private String billFormId;
        private String nameKey;
        private String numberKey;
        private String orgFunId;
        private String orgViewSchemeNumber;

        public F7Param() {
        }

        public F7Param(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public F7Param(String entityNumber, String orgFunId, String orgViewSchemeNumber) {
            this.entityNumber = entityNumber;
            this.orgFunId = orgFunId;
            this.orgViewSchemeNumber = orgViewSchemeNumber;
        }

        public F7Param(String entityNumber, String billFormId, String nameKey, String numberKey) {
            this.entityNumber = entityNumber;
            this.billFormId = billFormId;
            this.nameKey = nameKey;
            this.numberKey = numberKey;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public String getOrgFunId() {
            return orgFunId;
        }

        public void setOrgFunId(String orgFunId) {
            this.orgFunId = orgFunId;
        }

        public String getOrgViewSchemeNumber() {
            return orgViewSchemeNumber;
        }

        public void setOrgViewSchemeNumber(String orgViewSchemeNumber) {
            this.orgViewSchemeNumber = orgViewSchemeNumber;
        }

        public String getBillFormId() {
            return billFormId;
        }

        public void setBillFormId(String billFormId) {
            this.billFormId = billFormId;
        }

        public String getNameKey() {
            return nameKey;
        }

        public void setNameKey(String nameKey) {
            this.nameKey = nameKey;
        }

        public String getNumberKey() {
            return numberKey;
        }

        public void setNumberKey(String numberKey) {
            this.numberKey = numberKey;
        }
    }

    /**
     * list过滤信息 json格式
     *
     * @return Map
     */
    default Map<String, String> getFilterMap() {
        // With this null default filterMap2QFilters contributes nothing. An override maps an
        // entity number to a JSON filter array in either form accepted by handQFilter.
        return null;
    }
}
