/*
 * Binds a container control that copies data from a source entity into the current form, either
 * into one of its entries or into its main entity. During bindData each enabled control records
 * its key in a client meta-state list shared by all mirror controls of the view, schedules a
 * client callback delayed by its position in that list, and ensures LoadMirrorDataFormPlugin is
 * registered on the form once; loadMirrorData then hands the control to a new MirrorDataLoader.
 * The other methods resolve designer settings on first use and cache them per instance: the mirror
 * form's metadata, the entry key, the primary key field key, the parsed field mapping, the
 * source-to-mirror key map and the source filters.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.plugin.Plugin;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.metadata.plugin.mirror.LoadMirrorDataFormPlugin;
import kd.bos.ext.hr.metadata.plugin.mirror.MetadataUtil;
import kd.bos.ext.hr.util.MirrorControlUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.MirrorControl")
public class MirrorControl extends Container {

	private static final Log LOG = LogFactory.getLog(MirrorControl.class);

	/**
	 * Meta-state key under which the view keeps one list of mirror control keys;
	 * STATE_MIRROR_CONTROL_KEYS names the entry in that state holding the list.
	 */
	private static final String KEY_MIRROR_CONTROL_STATE = "mirrorcontrol.state";

	private static final String STATE_MIRROR_CONTROL_KEYS = "keys";

	/**
	 * Spacing between callbacks: the control at position n of the key list, counted from zero,
	 * waits n times this many milliseconds.
	 */
	private static final int CALLBACK_INTERVAL_MS = 200;
	private LocaleString name;
	private String srcFormId;
	private String srcFormNumber;
	private String srcEntityNumber;
	private String mirrorType; // 镜像控件类型 {entry,mainentity}
	private String mirContainerId;
	private boolean loadMirDataEnabled; // 是否加载镜像数据
	private String leftJoinField;
	private String rightJoinField;
	private FilterCondition filterCondition;
	/**
	 * JSON text parsed by getMirrorFieldList into mirrorFieldList.
	 */
	private String mirrorFields;
	private String mirPkFieldId; // 镜像主键字段
	/**
	 * 镜像字段映射，由“mirrorFields”字段的json内容解析而来
	 */
	private List<MirrorField> mirrorFieldList;
	// 是否启用数据回写
	private boolean writebackEnabled;
	// 回写类型 {event, op} event:事件触发， op: 操作触发
	private String writebackType;

	private String operationKeys;

	/**
	 * Built once from filterCondition; getQFilters hands out copies of this list.
	 */
	private List<QFilter> qFilters;

	// 用于缓存常用数据
	private RefObject<String> mirPkFieldKeyRef;
	/**
	 * A null reference means not yet resolved, while a reference holding null means resolved
	 * without a result, so a failed lookup is remembered and not retried for the life of this
	 * instance.
	 */
	private RefObject<String> mirEntryKeyRef;
	private RefObject<Map<String, String>> srcKey2MirKeyRef;
	private RefObject<EntityMetadata> entityMetadataRef;

	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
		// A disabled control registers no key, schedules no callback and adds no plugin.
		if (!this.loadMirDataEnabled) {
			LOG.debug("bindData skip, controlKey: {}, loadMirDataEnabled: false", this.getKey());
			return;
		}

		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
		// The state may be absent on the first bind; a fresh map and list are then used, and the
		// list is written back only when this key is new to it.
		Map<String, Object> controlStateMap = clientViewProxy.getControlMetaState(KEY_MIRROR_CONTROL_STATE);
		if (controlStateMap == null) {
			controlStateMap = new HashMap<>(1);
		}

		@SuppressWarnings("unchecked")
		List<String> keys = (List<String>) controlStateMap.get(STATE_MIRROR_CONTROL_KEYS);
		if (keys == null) {
			keys = new ArrayList<>(8);
		}

		// 收集每个镜像控件key，通过add方法来判断同一个控件是否已经处理过
		Set<String> set = new HashSet<>(keys);
		// The set only tests whether this key is already listed, so a control bound again keeps
		// its first position and the list holds no duplicates.
		if (set.add(this.getKey())) {
			keys.add(this.getKey());
			clientViewProxy.setControlMetaState(KEY_MIRROR_CONTROL_STATE, STATE_MIRROR_CONTROL_KEYS, keys);
		}

		// 采用延迟回调机制保证控件按定义顺序执行
		int callbackDelay = keys.indexOf(this.getKey()) * CALLBACK_INTERVAL_MS;
		this.getView().addClientCallBack(this.getKey(), callbackDelay);

		// 插入LoadMirrorDataFormPlugin，避免重复注册插件
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String pluginClass = LoadMirrorDataFormPlugin.class.getName();
		boolean pluginNotExists = true;
		if (showParameter.getFormConfig() != null) {
			// Each configured plugin is cast to Plugin and matched by class name; a null form
			// config counts as no match, so the plugin is added.
			for (Object obj : showParameter.getFormConfig().getPlugins()) {
				Plugin plugin = (Plugin) obj;
				if (pluginClass.equals(plugin.getClassName())) {
					pluginNotExists = false;
					break;
				}
			}
		}
		if (pluginNotExists) {
			showParameter.addCustPlugin(pluginClass);
			// The show parameter is cached again after the change so the added plugin is kept with
			// the view's stored parameter.
			this.getView().cacheFormShowParameter();
		}
		LOG.info("bindData registerPlugin, controlKey: {}, callbackDelay: {}ms, pluginNotExists: {}", this.getKey(),
				callbackDelay, pluginNotExists);
	}

	public void loadMirrorData(boolean clearMirrorFields) {
		if (this.isLoadMirDataEnabled()) {
			LOG.info("loadMirrorData start, controlKey: {}, clearMirrorFields: {}", this.getKey(), clearMirrorFields);
			// A new loader is built on every call, and clearMirrorFields is passed to it
			// unchanged.
			MirrorDataLoader mirrorDataLoader = new MirrorDataLoader(this, clearMirrorFields);
			mirrorDataLoader.load();
		} else {
			LOG.debug("loadMirrorData skip, controlKey: {}, loadMirDataEnabled: false", this.getKey());
		}
	}

	/**
	 * 获取镜像分录标识
	 * 
	 * @return 镜像分录标识
	 */
	public String getMirEntryKey() {
		if (mirEntryKeyRef != null) {
			LOG.debug("getMirEntryKey cacheHit, controlKey: {}, entryKey: {}", this.getKey(), mirEntryKeyRef.getValue());
			return mirEntryKeyRef.getValue();
		}
		// Stays null for a mirrorType other than "entry", an empty container id or an id that does
		// not resolve, and that null is cached like a real key.
		String mirEntryKey = null;
		if (this.isMirrorEntry()) {
			String mirContainerId = this.getMirContainerId();
			if (StringUtils.isNotEmpty(mirContainerId)) {
				EntityMetadata entityMetadata = this.loadEntityMetadata();
				mirEntryKey = MetadataUtil.resolveEntryKeyById(mirContainerId, entityMetadata);
				if (mirEntryKey == null) {
					LOG.warn("getMirEntryKey resolved null, controlKey: {}, mirContainerId: {}", this.getKey(),
							mirContainerId);
				} else {
					LOG.debug("getMirEntryKey resolved, controlKey: {}, entryKey: {}", this.getKey(), mirEntryKey);
				}
			} else {
				LOG.debug("getMirEntryKey skip, controlKey: {}, mirContainerId empty", this.getKey());
			}
		}
		mirEntryKeyRef = new RefObject<>(mirEntryKey);
		return mirEntryKey;
	}

	/**
	 * 获取镜像字段主键字段KEY
	 * 
	 * @return 镜像主键字段KEY
	 */
	public String getMirPkFieldKey() {
		// Resolved once: an empty mirPkFieldId or missing metadata yields a cached null that later
		// calls return without another lookup.
		if (mirPkFieldKeyRef == null) {
			String mirPkFieldId = this.getMirPkFieldId();
			String mirPkFieldKey = null;
			if (StringUtils.isNotEmpty(mirPkFieldId)) {
				EntityMetadata entityMetadata = this.loadEntityMetadata();
				if (entityMetadata != null) {
					mirPkFieldKey = MetadataUtil.resolveFieldKeyById(mirPkFieldId, entityMetadata);
					LOG.debug("getMirPkFieldKey resolved, controlKey: {}, mirPkFieldKey: {}", this.getKey(),
							mirPkFieldKey);
				} else {
					LOG.warn("getMirPkFieldKey entityMetadata null, controlKey: {}, mirPkFieldId: {}", this.getKey(),
							mirPkFieldId);
				}
			} else {
				LOG.debug("getMirPkFieldKey skip, controlKey: {}, mirPkFieldId empty", this.getKey());
			}
			mirPkFieldKeyRef = new RefObject<>(mirPkFieldKey);
		}
		return mirPkFieldKeyRef.getValue();
	}

	public boolean isMirrorEntry() {
		return "entry".equals(this.mirrorType);
	}

	public boolean isMirrorMainEntity() {
		return "mainentity".equals(this.mirrorType);
	}

	public boolean isOpWritebackEnabled() {
		// Both writeback checks need writebackEnabled; a writebackType other than "op" or "event",
		// null included, makes both false.
		return this.writebackEnabled && "op".equals(this.writebackType);
	}

	public boolean isEventWritebackEnabled() {
		return this.writebackEnabled && "event".equals(this.writebackType);
	}

	/**
	 * 获取源字段标识和镜像字段标识映射
	 * 
	 * @return Map<String, String> 源字段标识:镜像字段标识 key:value
	 */
	public Map<String, String> getSrcKey2MirKeyMap() {
		// A cached null is returned as is, so callers must expect null rather than an empty map;
		// every failure path below caches null.
		if (srcKey2MirKeyRef != null) {
			LOG.debug("getSrcKey2MirKeyMap cacheHit, controlKey: {}", this.getKey());
			return srcKey2MirKeyRef.getValue();
		}
		// 解析字段映射
		List<MirrorField> mirrorFields = this.getMirrorFieldList();
		if (mirrorFields == null || mirrorFields.isEmpty()) {
			LOG.warn("getSrcKey2MirKeyMap mirrorFields empty, controlKey: {}", this.getKey());
			srcKey2MirKeyRef = new RefObject<>(null);
			return null;
		}
		// 获取镜像单据元数据
		EntityMetadata mirEntityMetadata = this.loadEntityMetadata();

		// 获取源单据元数据
		EntityMetadata srcEntityMetadata = MetadataUtil.getEntityMetadataByNumber(this.getSrcEntityNumber());
		if (mirEntityMetadata == null || srcEntityMetadata == null) {
			LOG.warn(
					"getSrcKey2MirKeyMap entityMetadata null, controlKey: {}, mirEntityMetadata: {}, srcEntityMetadata: {}",
					this.getKey(), mirEntityMetadata != null, srcEntityMetadata != null);
			srcKey2MirKeyRef = new RefObject<>(null);
			return null;
		}
		// 镜像映射字段转换成镜像key:源单key映射
		Map<String, String> mirKey2SrcKeyMap = MetadataUtil.resolveMirKey2SrcKeyMap(mirrorFields, mirEntityMetadata,
				srcEntityMetadata);
		// An empty mirror-to-source map is handled like a failure and cached as null.
		if (mirKey2SrcKeyMap.isEmpty()) {
			LOG.warn("getSrcKey2MirKeyMap mirKey2SrcKeyMap empty, controlKey: {}", this.getKey());
			srcKey2MirKeyRef = new RefObject<>(null);
			return null;
		}
		// 按镜像和源单实体类型过滤字段映射
		EntityType mirEntityType = this.resolveMirEntityType();
		// The source type comes from srcEntityNumber, while resolveMirEntityType takes the mirror
		// type from the current view's form, or from one of its entries for entry mirrors.
		MainEntityType srcEntityType = EntityMetadataCache.getDataEntityType(this.getSrcEntityNumber());
		if (mirEntityType == null || srcEntityType == null) {
			LOG.warn(
					"getSrcKey2MirKeyMap entityType null, controlKey: {}, mirEntityType: {}, srcEntityType: {}",
					this.getKey(), mirEntityType != null, srcEntityType != null);
			srcKey2MirKeyRef = new RefObject<>(null);
			return null;
		}
		// Only the pairs returned by filterKeysByEntityType are inverted below.
		Map<String, String> filteredMap = MetadataUtil.filterKeysByEntityType(mirKey2SrcKeyMap, mirEntityType,
				srcEntityType);

		// 镜像映射字段转换成源单key:镜像key映射
		Map<String, String> srcKey2MirKeyMap = new HashMap<>(filteredMap.size());
		// Key and value swap places; if two mirror keys share one source key, the entry that comes
		// later in filteredMap's iteration wins.
		for (Map.Entry<String, String> entry : filteredMap.entrySet()) {
			srcKey2MirKeyMap.put(entry.getValue(), entry.getKey());
		}
		LOG.debug("getSrcKey2MirKeyMap resolved, controlKey: {}, mappingCount: {}",
				this.getKey(), srcKey2MirKeyMap.size());
		srcKey2MirKeyRef = new RefObject<>(srcKey2MirKeyMap);
		return srcKey2MirKeyMap;
	}

	public List<MirrorField> getMirrorFieldList() {
		// Only a non-null parse result is kept; an empty mirrorFields or a null parse leaves the
		// field null, so the next call parses again.
		if (mirrorFieldList == null) {
			String mirrorFields = this.getMirrorFields();
			if (StringUtils.isNotEmpty(mirrorFields)) {
				mirrorFieldList = MirrorControlUtil.fromJsonString(mirrorFields);
				LOG.debug("getMirrorFieldList parsed, controlKey: {}, fieldCount: {}",
						this.getKey(), mirrorFieldList == null ? 0 : mirrorFieldList.size());
			} else {
				LOG.debug("getMirrorFieldList mirrorFields empty, controlKey: {}", this.getKey());
			}
		}
		return mirrorFieldList;
	}

	/**
	 * 获取镜像分录或者镜像主单据实体类型
	 * 
	 * @return 镜像实体类型
	 */
	private EntityType resolveMirEntityType() {
		// 获取镜像界面元素主实体
		String formNumber = this.getView().getFormShowParameter().getFormId();
		// Looked up by the current view's form id, the same number loadEntityMetadata uses for the
		// mirror metadata.
		MainEntityType mirMainEntityType = EntityMetadataCache.getDataEntityType(formNumber);
		if (mirMainEntityType == null) {
			LOG.warn("resolveMirEntityType mirMainEntityType null, controlKey: {}, formNumber: {}",
					this.getKey(), formNumber);
			return null;
		}
		if (this.isMirrorEntry()) { // 镜像分录
			String entryKey = this.getMirEntryKey();
			if (StringUtils.isNotEmpty(entryKey)) {
				// The entry type is taken from all entities of the mirror main type by the
				// resolved entry key; a missing entry gives null after a warning.
				EntityType entryEntityType = mirMainEntityType.getAllEntities().get(entryKey);
				if (entryEntityType == null) {
					LOG.warn("resolveMirEntityType entryEntityType null, controlKey: {}, entryKey: {}",
							this.getKey(), entryKey);
				}
				return entryEntityType;
			} else {
				LOG.warn("resolveMirEntityType entryKey empty, controlKey: {}, mirrorType: entry", this.getKey());
				return null;
			}
		} else { // 镜像主单据
			// Any mirrorType other than "entry", null included, falls back to the main entity
			// type.
			return mirMainEntityType;
		}
	}

	/**
	 * 按formNumber加载镜像实体元数据并缓存，避免每次getter都重复加载
	 * @return 镜像单据实体元数据
	 */
	EntityMetadata loadEntityMetadata() {
		// Shared by getMirEntryKey, getMirPkFieldKey and getSrcKey2MirKeyMap, so the metadata
		// lookup by form id runs at most once per instance, a null result included.
		if (entityMetadataRef == null) {
			String formNumber = this.getView().getFormShowParameter().getFormId();
			EntityMetadata entityMetadata = MetadataUtil.getEntityMetadataByNumber(formNumber);
			if (entityMetadata == null) {
				LOG.warn("loadEntityMetadata null, controlKey: {}, formNumber: {}",
						this.getKey(), formNumber);
			} else {
				LOG.debug("loadEntityMetadata loaded, controlKey: {}, formNumber: {}",
						this.getKey(), formNumber);
			}
			entityMetadataRef = new RefObject<>(entityMetadata);
		} else {
			LOG.debug("loadEntityMetadata cacheHit, controlKey: {}", this.getKey());
		}
		return entityMetadataRef.getValue();
	}

	/**
	 * 获取镜像数据加载过滤条件
	 * @return 过滤条件副本
	 */
	public List<QFilter> getQFilters() {
		if (qFilters == null) {
			// Without a filter condition the cache is an empty list, so callers always receive a
			// non-null list.
			if (this.getFilterCondition() == null) {
				LOG.debug("getQFilters noFilter, controlKey: {}", this.getKey());
				qFilters = new ArrayList<>(0);
			} else {
				MainEntityType refType = EntityMetadataCache.getDataEntityType(this.getSrcEntityNumber());
				// The condition is built against the source entity type and yields a single
				// QFilter.
				FilterBuilder filterBuilder = new FilterBuilder(refType, this.getFilterCondition());
				filterBuilder.buildFilter();
				qFilters = new ArrayList<>(1);
				qFilters.add(filterBuilder.getQFilter());
				LOG.debug("getQFilters built, controlKey: {}, srcEntityNumber: {}",
						this.getKey(), this.getSrcEntityNumber());
			}
		}

		// A new list is returned each call, but it holds the same QFilter instances as the cache.
		return new ArrayList<>(qFilters);
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getSrcFormId() {
		return srcFormId;
	}

	public void setSrcFormId(String srcFormId) {
		this.srcFormId = srcFormId;
	}

	@SimplePropertyAttribute
	public String getSrcFormNumber() {
		return srcFormNumber;
	}

	public void setSrcFormNumber(String srcFormNumber) {
		this.srcFormNumber = srcFormNumber;
	}

	@SimplePropertyAttribute
	public String getSrcEntityNumber() {
		return srcEntityNumber;
	}

	public void setSrcEntityNumber(String srcEntityNumber) {
		this.srcEntityNumber = srcEntityNumber;
	}

	@SimplePropertyAttribute
	public String getMirrorType() {
		return mirrorType;
	}

	public void setMirrorType(String mirrorType) {
		// mirrorType also decides which branch getMirEntryKey and resolveMirEntityType take; the
		// cached entry key is not cleared here.
		this.mirrorType = mirrorType;
	}

	@SimplePropertyAttribute
	public String getMirContainerId() {
		return mirContainerId;
	}

	public void setMirContainerId(String mirContainerId) {
		// Setting a new container id does not clear mirEntryKeyRef, so it counts only before the
		// first getMirEntryKey call.
		this.mirContainerId = mirContainerId;
	}

	/**
	 * Exposed to the designer under the name "LoadMirData"; bindData and loadMirrorData both check
	 * this flag.
	 */
	@SimplePropertyAttribute(name = "LoadMirData")
	public boolean isLoadMirDataEnabled() {
		return loadMirDataEnabled;
	}

	public void setLoadMirDataEnabled(boolean loadMirDataEnabled) {
		this.loadMirDataEnabled = loadMirDataEnabled;
	}

	@SimplePropertyAttribute
	public String getLeftJoinField() {
		return leftJoinField;
	}

	public void setLeftJoinField(String leftJoinField) {
		this.leftJoinField = leftJoinField;
	}

	@SimplePropertyAttribute
	public String getRightJoinField() {
		return rightJoinField;
	}

	public void setRightJoinField(String rightJoinField) {
		this.rightJoinField = rightJoinField;
	}

	@ComplexPropertyAttribute
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		// The cached qFilters are not cleared here, so a new condition counts only before the
		// first getQFilters call.
		this.filterCondition = filterCondition;
	}

	@SimplePropertyAttribute
	public String getMirrorFields() {
		return mirrorFields;
	}

	public void setMirrorFields(String mirrorFields) {
		// Neither mirrorFieldList nor srcKey2MirKeyRef is reset here, so a new mapping counts only
		// before they are first built.
		this.mirrorFields = mirrorFields;
	}

	@SimplePropertyAttribute
	public String getMirPkFieldId() {
		return mirPkFieldId;
	}

	public void setMirPkFieldId(String mirPkFieldId) {
		// mirPkFieldKeyRef is not reset here, so a new id counts only before the first
		// getMirPkFieldKey call.
		this.mirPkFieldId = mirPkFieldId;
	}

	/**
	 * Exposed to the designer under the name "WritebackEnabled" and combined with writebackType by
	 * the two writeback checks.
	 */
	@SimplePropertyAttribute(name = "WritebackEnabled")
	public boolean isWritebackEnabled() {
		return writebackEnabled;
	}

	public void setWritebackEnabled(boolean writebackEnabled) {
		this.writebackEnabled = writebackEnabled;
	}

	@SimplePropertyAttribute
	public String getWritebackType() {
		return writebackType;
	}

	public void setWritebackType(String writebackType) {
		this.writebackType = writebackType;
	}

	@SimplePropertyAttribute
	public String getOperationKeys() {
		return operationKeys;
	}

	public void setOperationKeys(String operationKeys) {
		this.operationKeys = operationKeys;
	}

}
