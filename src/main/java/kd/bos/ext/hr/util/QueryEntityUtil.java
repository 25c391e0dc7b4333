/*
 * Turns query-entity metadata into field-name lists and a designer field tree. A select field
 * whose alias starts with a join entity's name is rewritten to go through the main entity's
 * foreign-key property, e.g. "b.name" for a join on FK "job" becomes "job.name". getFieldNames
 * produces the names that buildBillTreeNodes uses as a filter while it walks the entity's fields
 * and recurses into referenced basedata types. The two display-field methods store their sorted
 * result as JSON in the shared app cache under a key built from the entity id, and they return a
 * non-empty cached list instead of recomputing it.
 */
package kd.bos.ext.hr.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.util.CollectionUtils;

/**
 * 查询实体工具类
 *
 */
public class QueryEntityUtil {
    /**
     * The cache is shared by all callers; nothing in this class removes or refreshes its entries,
     * so a cached list stays until the cache itself drops it.
     */
    private static final IAppCache iAppCache = AppCache.get("bos-ext-hr");

    /**
     * 获取实体字段名称清单
     * @param baseEntityId
     * @return
     */
    public static List<String> getFieldNames(String baseEntityId) {
        // The cast requires the id to name a query entity; any other entity type throws
        // ClassCastException.
        QueryEntityType queryEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType(baseEntityId);

        return getFieldNames(queryEntityType, false);
    }

    /**
     * 获取实体字段名称清单，同时转换连接实体
     * @param queryEntityType
     * @param isShowId 是否显示id字段
     * @return
     */
    public static List<String> getFieldNames(QueryEntityType queryEntityType, boolean isShowId) {
        //连接实体Map，key:连接实体的名称，一般来说具名即可，用不到别名，value：连接实体
        List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();
        // Keys are join entity names, and a later join with the same name replaces an earlier one.
        // Lookups below use the first alias segment, so they match a join only when that segment
        // equals its entity name.
        Map<String, JoinEntity> joinEntityMap = joinEntitys.stream().collect(
            Collectors.toMap(JoinEntity::getEntityName, Function.identity(), (x, y) -> y)
        );
        //字段清单
        List<String> fieldNames = Lists.newArrayListWithExpectedSize(queryEntityType.getSelectFields().size());
        String[] aliasParts;
        for (QuerySelectField querySelectField : queryEntityType.getSelectFields()) {
            //基础资料别名 ，考虑以下四个工作职务.b.name，取别名b，字段名name
            aliasParts = querySelectField.getAlias().split("\\.", 2);
            // split with limit 2 keeps everything after the first dot together: "b.name" gives
            // ["b","name"], and "b.org.name" gives ["b","org.name"].
            JoinEntity joinEntity = joinEntityMap.get(aliasParts[0]);
            //如果连接实体为空，即为实体字段
            if (null != joinEntity) {
                //是否需要展示id字段
                if (isShowId && !fieldNames.contains(joinEntity.getFKProperty() + ".id")) {
                    // The contains check adds each FK id column once, ahead of that join's first
                    // name or number column, even when several columns come from the same join.
                    // For "b.name" on FK "job" the list becomes "job.id" then "job.name". Other
                    // columns of that join, such as "b.phone", are dropped.
                    fieldNames.add(joinEntity.getFKProperty() + ".id");
                }
                //如果连接实体中选择了名称或编号
                if ("name".equalsIgnoreCase(aliasParts[1]) || "number".equalsIgnoreCase(aliasParts[1])) {
                    //将字段别名转换成真实字段，并放入fieldNames集合
                    fieldNames.add(querySelectField.getAlias().replaceFirst(aliasParts[0], joinEntity.getFKProperty()));
                }
            } else {
                // Main-entity aliases are kept unchanged, including dotted ones such as
                // "employee.name".
                fieldNames.add(querySelectField.getAlias());
            }
        }
        // The order follows the select fields, with id entries placed just before their join's
        // first column.
        return fieldNames;
    }

    /**
     * 获取实体字段名称清单
     * @param baseEntityId
     * @return
     */
    public static List<QuerySelectField> getDisplayFieldNames(String baseEntityId) {
        //如果在缓存中有就用缓存的
        String cache = iAppCache.get("displayFieldNames_" +baseEntityId, String.class);
        // A cached empty list counts as a miss, so an entity with no matching fields is recomputed
        // on every call.
        if (StringUtils.isNotEmpty(cache)){
            List<QuerySelectField> displayFieldNamesCache = SerializationUtils.fromJsonStringToList(cache, QuerySelectField.class);
            if (CollectionUtils.isNotEmpty(displayFieldNamesCache)){
                return displayFieldNamesCache;
            }
        }
        // Uses the same cast precondition as getFieldNames(String).
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(baseEntityId);
        //字段清单
        List<QuerySelectField> fieldNames = Lists.newArrayListWithExpectedSize(queryEntityType.getSelectFields().size());
        //连接实体Map，key:连接实体的名称，一般来说具名即可，用不到别名，value：连接实体
        Map<String, JoinEntity> joinEntityMap = queryEntityType.getJoinEntitys().stream().collect(
                Collectors.toMap(JoinEntity::getEntityName, Function.identity(), (x, y) -> y)
        );
        // Fills fieldNames with new QuerySelectField instances that carry only the alias and the
        // display name.
        handleFieldNames(queryEntityType.getSelectFields(), fieldNames, joinEntityMap, queryEntityType.getEntityName());
        // Sorting before caching gives the same alias order whether the list comes from the cache
        // or is freshly built.
        fieldNames.sort(Comparator.comparing(QuerySelectField::getAlias));
        // The key prefix differs from the designer variant's, so the two lists for one entity
        // never overwrite each other.
        iAppCache.put("displayFieldNames_" +baseEntityId,SerializationUtils.toJsonString(fieldNames));
        return fieldNames;
    }

    /**
     * 获取实体字段名称清单
     * @param baseEntityId
     * @return
     */
    public static List<String> getDisplayFieldNames4Designer(String baseEntityId) {
        String cache = iAppCache.get("displayFieldNames4Designer_" +baseEntityId, String.class);
        if (StringUtils.isNotEmpty(cache)){
            List<String> displayFieldNamesCache = SerializationUtils.fromJsonStringToList(cache, String.class);
            if (CollectionUtils.isNotEmpty(displayFieldNamesCache)){
                return displayFieldNamesCache;
            }
        }
        // Reads runtime metadata through MetadataDao rather than the entity-type cache used by
        // getDisplayFieldNames.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
        if (entityMetadata == null) {
            // Missing metadata returns a new empty list and caches nothing, so the lookup is
            // repeated on the next call.
            return Lists.newArrayListWithExpectedSize(1);
        }
        // Assumes the first metadata item is the QueryEntity.
        QueryEntity queryEntity = (QueryEntity)entityMetadata.getItems().get(0);
        //字段清单
        List<String> fieldNames = Lists.newArrayListWithExpectedSize(queryEntity.getSelectFields().size());
        //连接实体Map，key:连接实体的名称，一般来说具名即可，用不到别名，value：连接实体
        Map<String, JoinEntity> joinEntityMap = queryEntity.getJoinEntitys().stream().collect(
                Collectors.toMap(JoinEntity::getEntityName, Function.identity(), (x, y) -> y)
        );
        handleFieldNames4Designer(queryEntity.getSelectFields(), fieldNames, joinEntityMap);
        // Natural string order, matching the alias sort of the non-designer variant.
        Collections.sort(fieldNames);
        iAppCache.put("displayFieldNames4Designer_" +baseEntityId, SerializationUtils.toJsonString(fieldNames));
        return fieldNames;
    }

    /**
     * Keeps only name or number style columns, as defined by checkFieldNames. A main-entity column
     * is copied as is. A joined column gets the FK path as its alias, and its display-name prefix
     * changes from the join entity's display name to the FK property's display name.
     */
    private static void handleFieldNames(List<QuerySelectField> selectFields, List<QuerySelectField> fieldNames,
                                         Map<String, JoinEntity> joinEntityMap, String entityName) {
        String[] aliasParts;
        for (QuerySelectField querySelectField : selectFields) {
            String alias = querySelectField.getAlias();
            // The whole alias is checked, so only "name", "number", "empnumber", "employee.name"
            // and "employee.empnumber" on the main entity pass here.
            if (checkFieldNames(alias)) {
                QuerySelectField field = new QuerySelectField();
                field.setAlias(querySelectField.getAlias());
                field.setDisplayName(querySelectField.getDisplayName());
                fieldNames.add(field);
            } else {
                //基础资料别名 ，考虑以下四个工作职务.b.name，取别名b，字段名name
                aliasParts = querySelectField.getAlias().split("\\.", 2);
                // A joined column passes only when the text after its first segment passes the
                // same check: "b.name" and "b.employee.name" pass, while "b.phone" is dropped.
                JoinEntity joinEntity = joinEntityMap.get(aliasParts[0]);
                //如果连接实体不为空，即为实体字段
                if (null != joinEntity && checkFieldNames(aliasParts[1])) {
                    //获取真实字段名
                    DynamicProperty dynamicProperty = RefEntityTypeCache.getRefEntityType(entityName, true).getProperty(joinEntity.getFKProperty());
                    // If the FK property is absent, the column is skipped without any error.
                    if(dynamicProperty == null)continue;
                    // Falls back to the property name when there is no display name.
                    String displayName = null == dynamicProperty.getDisplayName() ? dynamicProperty.getName() : dynamicProperty.getDisplayName().getLocaleValue();
                    //将字段别名转换成真实字段
                    QuerySelectField field = new QuerySelectField();
                    field.setAlias(querySelectField.getAlias().replaceFirst(aliasParts[0], joinEntity.getFKProperty()));
                    // Quoting makes both display names literal, and only the first occurrence is
                    // replaced: "Position.Name" with join display "Position" and FK display "Job"
                    // becomes "Job.Name".
                    field.setDisplayName(querySelectField.getDisplayName().replaceFirst(Pattern.quote(joinEntity.getDisplayName()), Matcher.quoteReplacement(displayName)));
                    fieldNames.add(field);
                }
            }
        }
    }

    /**
     * Applies the same filter as handleFieldNames but collects plain alias strings. It needs no
     * display names and no reference-type lookup, so FK properties are not checked for existence.
     */
    private static void handleFieldNames4Designer(List<QuerySelectField> selectFields, List<String> fieldNames,
                                         Map<String, JoinEntity> joinEntityMap) {
        String[] aliasParts;
        for (QuerySelectField querySelectField : selectFields) {
            String alias =  querySelectField.getAlias();
            if(checkFieldNames(alias)){
                fieldNames.add(querySelectField.getAlias());
            }else{
                //基础资料别名 ，考虑以下四个工作职务.b.name，取别名b，字段名name
                aliasParts = querySelectField.getAlias().split("\\.", 2);
                JoinEntity joinEntity = joinEntityMap.get(aliasParts[0]);
                //如果连接实体不为空，即为实体字段
                if (null != joinEntity && checkFieldNames(aliasParts[1])) {
                    //将字段别名转换成真实字段
                    fieldNames.add(querySelectField.getAlias().replaceFirst(aliasParts[0], joinEntity.getFKProperty()));
                }
            }
        }
    }

    /**
     * 是否满足要求
     * @param fieldName
     * @return
     */
    private static boolean checkFieldNames(String fieldName) {
        //如果实体字段选择了名称或编号
        return "name".equalsIgnoreCase(fieldName)
            || "number".equalsIgnoreCase(fieldName)
            || "empnumber".equalsIgnoreCase(fieldName)
            || "employee.empnumber".equalsIgnoreCase(fieldName)
            || "employee.name".equalsIgnoreCase(fieldName);
    }


    /**
     * 构建实体树，最后一个参数不参与构建
     * @param entityMetadata 实体元数据
     * @param isShowId  是否显示id字段
     * @param dimensionType  未使用
     * @return
     */
    public static TreeNode buildBillTreeNodes(EntityMetadata entityMetadata, boolean isShowId, String dimensionType) {
        // dimensionType is ignored, and the call goes straight to the two-argument overload.
        return buildBillTreeNodes(entityMetadata,isShowId);
    }

    /**
     * 构建实体树
     * @param entityMetadata
     */
    public static TreeNode buildBillTreeNodes(EntityMetadata entityMetadata, boolean isShowId) {
        // The root entity must be a QueryEntity, because the cast fails otherwise.
        QueryEntity queryEntity = (QueryEntity) entityMetadata.getRootEntity();
        // Gives a list holding only the main entity node, with every join entity attached directly
        // beneath it as a child.
        List<QueryEntityTreeNode> queryEntityList = getQueryEntityConditionRelation(queryEntity);
        // The type is looked up by the query entity's key, and the private builder later casts it
        // back to QueryEntityType.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(queryEntity.getKey());
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType, queryEntityList);
        parameter.setIncludePKField(true);
        return buildBillTreeNodes(parameter, isShowId);
    }

    /**
     * 根据构建参数生成单据节点及单据头下的字段节点
     * @param parameter
     * @param isShowId
     * @return
     */
    private static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean isShowId) {
        QueryEntityType queryEntityType = (QueryEntityType)parameter.getMainType();
        // These names decide which fields appear in the tree.
        List<String> fieldNames = getFieldNames(queryEntityType, isShowId);
        // The root node has an empty parent id, and the entity name serves as its id.
        TreeNode billNode = new TreeNode("", queryEntityType.getName(),
            queryEntityType.getDisplayName().toString());
        billNode.setIsOpened(true);
        // A collapsed header node under the root holds all the field nodes.
        TreeNode entityNode = new TreeNode(queryEntityType.getName(), "_headNode_",
            ResManager.loadKDString("单据头", "QueryEntityUtil_0", "bos-ext-hr"));
        entityNode.setIsOpened(false);
        if (isShowId) {
            // The primary-key node is added only when ids are requested, and only to the header.
            TreeNode idNode = new TreeNode(queryEntityType.getName(), "id",
                ResManager.loadKDString("内码(id)", "QueryEntityUtil_1", "bos-ext-hr"));
            entityNode.addChild(idNode);
        }
        // A null prefix marks the top level, and the null matched property and class make
        // isMatchType accept every field.
        List<TreeNode> refNodes = buildBDFldRefPropNodes(queryEntityType, isShowId, null, null, billNode, null,
            parameter.isDynamicText(), fieldNames);
        entityNode.addChildren(refNodes);
        billNode.addChild(entityNode);
        return billNode;
    }

    /**
     * Recurses through basedata references. At the query-entity level, a basedata field is kept
     * when its own name, "name.name" or "name.number" is in fieldNames, and any other field is
     * kept when its bare name is listed. In a referenced type, a field needs "prefix.name" to be
     * listed. For example, when fieldNames has "job.name", top-level "job" passes, and inside
     * job's type with prefix "job" the field "name" passes. Kept fields must also be non-system,
     * non-entry IFieldHandle properties with an alias.
     */
    private static List<TreeNode> buildBDFldRefPropNodes(MainEntityType bdType, boolean isShowId,
                                                         IDataEntityProperty matchedProperty, Class<?> matchedClassType, TreeNode bdFldNode, String prefix,
                                                         boolean isDynamicText, List fieldNames) {
        List<TreeNode> refNodes = Lists.newArrayListWithExpectedSize(16);
        for (IDataEntityProperty property : bdType.getFields().values()) {
            //添加查询过滤逻辑（只显示查询字段已选中的字段）
            if (bdType instanceof QueryEntityType) {
                //基础资料字段，只取代码字段和名称字段
                if (property instanceof BasedataProp) {
                    if (!fieldNames.contains(property.getName())
                        && !fieldNames.contains(property.getName() + ".name")
                        && !fieldNames.contains(property.getName() + ".number")) {
                        continue;
                    }
                } else if (!fieldNames.contains(property.getName())) {
                    continue;
                }
            } else if (!fieldNames.contains(prefix + "." + property.getName())) {
                continue;
            }

            if (!(property instanceof IFieldHandle)) {
                continue;
            }
            if (((IFieldHandle)property).isSysField()) {
                continue;
            }
            if (StringUtils.isBlank(property.getAlias())) {
                continue;
            }
            // 单据体单独处理
            if (property instanceof EntryProp || property instanceof MulBasedataProp) {
                continue;
            }
            TreeNode fldNode = buildFldTreeNode(property, matchedProperty, matchedClassType, bdFldNode, prefix, isDynamicText);
            if (property instanceof BasedataProp) {
                // For basedata, a node is rebuilt without the type filter, so a parent always
                // exists for the id node and the child nodes.
                if (fldNode == null) {
                    fldNode = buildFldTreeNode(property, null, null, bdFldNode, prefix, isDynamicText);
                }

                BasedataProp basedataProp = (BasedataProp)property;
                MainEntityType refType = (MainEntityType)basedataProp.getComplexType();
                // A basedata field with no reference type is left out even though it passed the
                // name filter.
                if (refType != null) {
                    // The dotted path grows with each level: "job", then "job.org".
                    String childPrefix = StringUtils.isBlank(prefix) ? property.getName() : prefix + "." + property.getName();
                    if (isShowId) {
                        // The id node's text fills the localized template with the basedata
                        // field's display name.
                        TreeNode idNode = new TreeNode(basedataProp.getName(), basedataProp.getName() + ".id",
                            String.format(ResManager.loadKDString("%s.内码(id)", "QueryEntityUtil_2", "bos-ext-hr"),
                                basedataProp.getDisplayName().getLocaleValue()));
                        fldNode.addChild(idNode);
                    }
                    List<TreeNode> childRefNodes = buildBDFldRefPropNodes(refType, isShowId, matchedProperty, matchedClassType,
                        fldNode, childPrefix, isDynamicText, fieldNames);
                    // Child nodes are attached only when at least one child field passes the
                    // filter.
                    if (childRefNodes.size() > 0) {
                        fldNode.addChildren(childRefNodes);
                    }

                    refNodes.add(fldNode);
                }
            } else if (fldNode != null) {
                // A non-basedata field is added only when it matched.
                refNodes.add(fldNode);
            }
        }

        return refNodes;
    }

    /**
     * Returns null when the property fails isMatchType. Otherwise it builds a collapsed node under
     * parentNode, using the full dotted property path as the id.
     */
    private static TreeNode buildFldTreeNode(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty,
                                             Class<?> matchedClassType, TreeNode parentNode,
                                             String prefix, boolean isDynamicText) {
        TreeNode fldNode = null;
        boolean isMatch = isMatchType(fldProperty, matchedProperty, matchedClassType);
        DynamicProperty prop = (DynamicProperty)fldProperty;
        if (isMatch && prop != null) {
            //字段Id设置为完整属性名，动态文本时加上花括号
            String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() : prefix + "." + prop.getName();
            String fldNodeId = fullPropName;
            if (isDynamicText) {
                // For dynamic text the id gets braces, e.g. "{job.name}".
                fldNodeId = "{" + fullPropName + "}";
            }
            //字段名称设置为：基础资料名称.字段名称(字段编码)
            String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            // A dotted id takes the parent's text up to its first "(", so the parent text must
            // contain "(". For a parent "Job(job)" and field "Name", the text is "Job.Name(name)".
            if (fldNodeId.contains(".")) {
                String parentNodeText = parentNode.getText();
                String parentNodeName = parentNodeText.substring(0, parentNodeText.indexOf("("));
                fldNodeName = parentNodeName + "." + fldNodeName + "(" + prop.getName() + ")";
            } else {
                // A top-level field gets text such as "Name(name)".
                fldNodeName += ("(" + prop.getName() + ")");
            }
            fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
            fldNode.setIsOpened(false);
        }
        return fldNode;
    }

    /**
     * 检查字段类型（一般为字段对应的Java类型）是否匹配。
     * @param fldProperty 待校验的字段属性
     * @param matchedProperty 已存在的字段属性
     * @param matchedClassType 最终字段对应类型
     * @return 字段类型不匹配返回false
     */
    private static boolean isMatchType(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty,
                                       Class<?> matchedClassType) {

        // Returns true when both filters are null. A class filter requires fldProperty to be an
        // instance of it. A basedata matchedProperty requires the same master, and any other
        // matchedProperty requires an instance of its class.
        boolean isMatch = true;
        if (matchedClassType != null && !matchedClassType.isInstance(fldProperty)) {
            isMatch = false;
        }

        if (matchedProperty != null) {
            if (matchedProperty instanceof BasedataProp) {
                if (!((BasedataProp)matchedProperty).isFromSampleMaster(fldProperty)) {
                    isMatch = false;
                }
            } else if (!matchedProperty.getClass().isInstance(fldProperty)) {
                isMatch = false;
            }
        }

        return isMatch;
    }

    /**
     * Only the main node goes into the returned list, and joins appear as its children at one
     * level regardless of how they chain.
     */
    private static List<QueryEntityTreeNode> getQueryEntityConditionRelation(QueryEntity queryEntity) {
        QueryEntityTreeNode mainEntityNode = new QueryEntityTreeNode();
        mainEntityNode.setEntityAlias(queryEntity.getEntityAlias());
        mainEntityNode.setEntityNumber(queryEntity.getEntityName());

        List<QueryEntityTreeNode> list = Lists.newArrayListWithExpectedSize(16);
        list.add(mainEntityNode);
        List<JoinEntity> joinEntityList = queryEntity.getJoinEntitys();
        for (JoinEntity joinEntity : joinEntityList) {
            addChildQueryEntityToParentQuery(joinEntity, mainEntityNode);
        }

        return list;
    }

    private static void addChildQueryEntityToParentQuery(JoinEntity joinEntity, QueryEntityTreeNode parentNode) {
        QueryEntityTreeNode childNode = new QueryEntityTreeNode();
        childNode.setEntityAlias(joinEntity.getAlias());
        childNode.setEntityNumber(joinEntity.getEntityName());
        childNode.setParent(parentNode);
        // The child list is created when the first child is added.
        if (parentNode.getChildList() == null) {
            List<QueryEntityTreeNode> childList = Lists.newArrayListWithExpectedSize(16);
            parentNode.setChildList(childList);
        }
        parentNode.getChildList().add(childNode);
    }

}
