/*
 * Static helpers for mirror fields: they resolve field and entry keys from metadata ids, build and
 * filter a mirror-key to source-key map, and find form controls and entity items by key. They also
 * load entity metadata by number or id, list the direct fields of the main entity, and build
 * extension keys with an ISV prefix and a "_mir" suffix. The map helpers form a chain:
 * resolveMirKey2SrcKeyMap turns MirrorField id pairs into keys through resolveFieldKeyById, and
 * filterKeysByEntityType then drops pairs lacking a property in the runtime entity types. Blank or
 * null input yields null, an empty string or an empty collection rather than an exception.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.StringUtils;

/**
 * 镜像字段元数据辅助工具。
 *
 * <p>提供字段 key 解析、镜像映射转换、扩展字段 key 生成和表单/实体元数据查询能力。</p>
 */
public class MetadataUtil {

	/**
	 * Appended by getItemExtKey and getDBFieldExtKey; the endsWith check there keeps repeated
	 * calls from adding it twice.
	 */
	private static final String MIRROR_FIELD_SUFFIX = "_mir";
	/**
	 * This ISV id is treated the same as a blank one by isKingdee, so keys built for it get no ISV
	 * prefix.
	 */
	private static final String KINGDEE_ISV = "kingdee";

	/**
	 * 按元数据 id 解析普通字段 key。
	 *
	 * @param fieldId        字段元数据 id
	 * @param entityMetadata 实体元数据
	 * @return 不存在或入参非法时返回 null；item 为 {@link EntryEntity} 也返回 null（仅支持普通字段）
	 */
	public static String resolveFieldKeyById(String fieldId, EntityMetadata entityMetadata) {
		if (StringUtils.isEmpty(fieldId) || entityMetadata == null) {
			return null;
		}
		EntityItem<?> item = entityMetadata.getItemById(fieldId);
		// getItemById can return an entry entity, which is rejected here so that callers only get
		// field keys; entry keys come from resolveEntryKeyById.
		if (item == null || item instanceof EntryEntity) {
			return null;
		}
		return item.getKey();
	}

	/**
	 * 按 EntryEntity id 解析子实体 key。
	 *
	 * @param entryId        子实体 id
	 * @param entityMetadata 实体元数据
	 * @return id 未命中返回 null
	 */
	public static String resolveEntryKeyById(String entryId, EntityMetadata entityMetadata) {
		if (StringUtils.isEmpty(entryId) || entityMetadata == null) {
			return null;
		}
		EntryEntity entryById = entityMetadata.getEntryById(entryId);
		if (entryById == null) {
			return null;
		}
		return entryById.getKey();
	}

	/**
	 * 将 {@link MirrorField} 列表转为镜像字段 key -> 源字段 key 映射。
	 *
	 * <p>任意一侧 id 在对应元数据中找不到 key 时直接跳过。</p>
	 *
	 * @param mirrorFieldList     字段匹配配置列表
	 * @param mirEntityMetadata   镜像实体元数据
	 * @param srcEntityMetadata   源实体元数据
	 * @return 镜像字段 key -> 源字段 key 映射
	 */
	public static Map<String, String> resolveMirKey2SrcKeyMap(List<MirrorField> mirrorFieldList,
			EntityMetadata mirEntityMetadata, EntityMetadata srcEntityMetadata) {
		if (mirrorFieldList == null || mirrorFieldList.isEmpty()
				|| mirEntityMetadata == null || srcEntityMetadata == null) {
			return Collections.emptyMap();
		}
		Map<String, String> mirKey2SrcKey = new HashMap<String, String>(mirrorFieldList.size());
		for (MirrorField mirrorField : mirrorFieldList) {
			String mirKey = resolveFieldKeyById(mirrorField.getMirId(), mirEntityMetadata);
			String srcKey = resolveFieldKeyById(mirrorField.getSrcId(), srcEntityMetadata);
			if (mirKey == null || srcKey == null) {
				// 任一侧未解析到字段 key，跳过
				continue;
			}
			// If two MirrorField entries resolve to the same mirror key, the later one overwrites
			// the earlier mapping.
			mirKey2SrcKey.put(mirKey, srcKey);
		}
		return mirKey2SrcKey;
	}

	/**
	 * 按实体类型的 property 过滤镜像字段 key -> 源字段 key 映射。
	 *
	 * @param mirKey2SrcKey 镜像字段 key -> 源字段 key 映射（{@link #resolveMirKey2SrcKeyMap} 产物）
	 * @param mirEntityType 镜像实体类型
	 * @param srcEntityType 源实体类型
	 * @return 仅保留镜像实体和源实体都存在 property 的子映射
	 */
	public static Map<String, String> filterKeysByEntityType(Map<String, String> mirKey2SrcKey,
			EntityType mirEntityType, EntityType srcEntityType) {
		if (mirKey2SrcKey == null || mirKey2SrcKey.isEmpty()
				|| mirEntityType == null || srcEntityType == null) {
			return Collections.emptyMap();
		}
		Map<String, String> filtered = new HashMap<String, String>(mirKey2SrcKey.size());
		for (Map.Entry<String, String> entry : mirKey2SrcKey.entrySet()) {
			String mirKey = entry.getKey();
			String srcKey = entry.getValue();
			// A pair survives only if both keys are properties of the runtime types. For example,
			// {"a_mir" -> "a"} is dropped when the source type has no property "a".
			if (mirEntityType.getProperty(mirKey) == null || srcEntityType.getProperty(srcKey) == null) {
				continue;
			}
			filtered.put(mirKey, srcKey);
		}
		return filtered;
	}

	static String genElementId() {
		return ID.genStringId();
	}

	static AbstractElement getUIElement(String elementKey, FormMetadata formMetadata) {
		if (formMetadata == null || StringUtils.isEmpty(elementKey)) {
			return null;
		}
		// This is a linear scan over the form's control items, and the first control whose key
		// equals elementKey is returned.
		for (ControlAp<?> item : formMetadata.getItems()) {
			if (elementKey.equals(item.getKey())) {
				return item;
			}
		}
		return null;
	}

	public static AbstractElement getEntityElement(String elementKey, EntityMetadata entityMetadata) {
		if (entityMetadata == null || StringUtils.isEmpty(elementKey)) {
			return null;
		}
		// Same scan as getUIElement, but over entity items instead of form controls.
		for (EntityItem<?> item : entityMetadata.getItems()) {
			if (elementKey.equals(item.getKey())) {
				return item;
			}
		}
		return null;
	}

	public static EntityMetadata getEntityMetadataByNumber(String entityNumber) {
		if (StringUtils.isEmpty(entityNumber)) {
			return null;
		}
		// If the number resolves to an empty id, getEntityMetadata returns null.
		String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
		return getEntityMetadata(entityId);
	}

	public static EntityMetadata getEntityMetadata(String entityId) {
		if (StringUtils.isEmpty(entityId)) {
			return null;
		}
		// Reads runtime metadata under the Entity category and casts the result to EntityMetadata.
		return (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
	}

	/**
	 * 按实体编码获取主实体直属字段。
	 *
	 * @param entityNumber 业务实体编码。
	 * @return 主实体直属字段（不含根实体项和子实体）；实体不存在时返回空列表。
	 */
	public static List<EntityItem<?>> getMainEntityItemsByEntityNumber(String entityNumber) {
		if (StringUtils.isEmpty(entityNumber)) {
			return Collections.emptyList();
		}
		String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
		if (StringUtils.isEmpty(entityId)) {
			return Collections.emptyList();
		}
		return getMainEntityItems(entityId);
	}

	/**
	 * 按实体主键获取主实体直属字段。
	 *
	 * @param entityId 业务实体主键。
	 * @return 主实体直属字段（不含根实体项和子实体）；实体不存在时返回空列表。
	 */
	public static List<EntityItem<?>> getMainEntityItems(String entityId) {
		if (StringUtils.isEmpty(entityId)) {
			return Collections.emptyList();
		}
		// A null metadata result leads to an empty list in the overload below.
		return getMainEntityItems(getEntityMetadata(entityId));
	}

	/**
	 * 从实体元数据中提取主实体直属字段。
	 *
	 * @param entityMetadata 业务实体元数据。
	 * @return 主实体直属字段列表。
	 */
	public static List<EntityItem<?>> getMainEntityItems(EntityMetadata entityMetadata) {
		if (entityMetadata == null) {
			return Collections.emptyList();
		}
		List<EntityItem<?>> allItems = entityMetadata.getItems();
		// The root entity appears in getItems itself, so it is excluded by key.
		String rootEntityKey = entityMetadata.getRootEntity().getKey();
		List<EntityItem<?>> mainItems = new ArrayList<EntityItem<?>>(allItems.size());
		for (EntityItem<?> item : allItems) {
			if (rootEntityKey.equals(item.getKey())) {
				continue;
			}
			// Items with a non-empty parent id sit under another item and are skipped, as are
			// entry entities, leaving only the main entity's own fields.
			if (!StringUtils.isEmpty(item.getParentId()) || item instanceof EntryEntity) {
				continue;
			}
			mainItems.add(item);
		}
		return mainItems;
	}

	/**
	 * Worked example: "name" with isvId "abc" becomes "abc_name" and then "abc_name_mir". With a
	 * blank isvId or "kingdee" it becomes "name_mir". "abc_name_mir" comes back unchanged, and an
	 * empty rawKey gives "".
	 */
	public static String getItemExtKey(String rawKey, String isvId) {
		if (StringUtils.isEmpty(rawKey)) {
			return "";
		}
		String result = rawKey;
		if (!isKingdee(isvId)) {
			String prefix = isvId + "_";
			if (!result.startsWith(prefix)) {
				result = prefix + result;
			}
		}
		if (!result.endsWith(MIRROR_FIELD_SUFFIX)) {
			result = result + MIRROR_FIELD_SUFFIX;
		}
		return result;
	}

	/**
	 * Worked example: "fname" with isvId "abc" loses its leading "f", giving "name", then
	 * "fk_abc_name", then "fk_abc_name_mir". A key that is just "f" keeps it, giving
	 * "fk_abc_f_mir". With a blank isvId or "kingdee", "fname" becomes "fname_mir".
	 */
	public static String getDBFieldExtKey(String rawKey, String isvId) {
		if (StringUtils.isEmpty(rawKey)) {
			return "";
		}
		String result = rawKey;
		if (!isKingdee(isvId)) {
			if (result.startsWith("f") && result.length() > 1) {
				result = result.substring(1);
			}
			result = "fk_" + isvId + "_" + result;
		}
		if (!result.endsWith(MIRROR_FIELD_SUFFIX)) {
			result = result + MIRROR_FIELD_SUFFIX;
		}
		return result;
	}

	static String getIsvId() {
		// Reads the current ISV id from ISVService; the extension key helpers take this value as
		// their isvId argument.
		return ISVService.getISVInfo().getId();
	}

	static boolean isKingdee(String isv) {
		// Null, empty and whitespace-only ids count as this case, just like the "kingdee" id
		// itself.
		return StringUtils.isBlank(isv) || KINGDEE_ISV.equals(isv);
	}

	/**
	 * Matches raw form item maps by their "Id" and "_Type_" values, and both must be equal. A
	 * blank id or type, or a null or empty list, gives false.
	 */
	static boolean isExist(String elementId, String type, List<Map<String, Object>> formItems) {
		if (StringUtils.isEmpty(elementId) || StringUtils.isEmpty(type)) {
			return false;
		}
		if (formItems == null || formItems.isEmpty()) {
			return false;
		}
		for (Map<String, Object> itemMeta : formItems) {
			if (elementId.equals(itemMeta.get("Id")) && type.equals(itemMeta.get("_Type_"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constant type name, usable as the type argument of isExist.
	 */
	public static String getEntryApType() {
		return "EntryAp";
	}

	/**
	 * Constant type name, usable as the type argument of isExist.
	 */
	public static String getEntryFieldApType() {
		return "EntryFieldAp";
	}

	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private MetadataUtil() {
	}
}
