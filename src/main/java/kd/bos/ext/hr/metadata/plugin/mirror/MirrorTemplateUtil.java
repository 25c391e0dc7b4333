/*
 * Looks up the mirror template "hbp_mirrortemplate" as form or entity metadata and resolves named
 * elements from it through MetadataUtil. A missing template or a missing required element becomes
 * a KDBizException with a localized message. The class keeps no metadata in fields, so every
 * lookup method resolves the template id and reads its runtime metadata again through MetadataDao.
 * getAdvContainerAp differs from the single-element lookups: it reads the form once and collects
 * the advanced container with five related elements into one map keyed by their element keys.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.StringUtils;

/**
 * 镜像模板元数据工具类
 */
class MirrorTemplateUtil {

    /**
     * Resource system type passed to ResManager.loadKDString with each message key, so both error
     * messages are resolved under this module's resources.
     */
    private static final String SYSTEM_TYPE_BOS_EXT_HR = "bos-ext-hr";
    // 镜像模板标识
    private static final String FORM_NUMBER_MIRROR_TEMPLATE = "hbp_mirrortemplate";
    // 错误消息资源标识
    private static final String ERROR_MSG_RES_KEY = "MirrorTemplate_1";
    // 镜像模板不存在资源标识
    private static final String ERROR_MSG_TEMPLATE_NOT_FOUND_KEY = "MirrorTemplate_2";
    
    // 元素关键字（区域名）说明
    //===========================================================================================
    public static final String KEY_ADV_CON_AP = "advconap";                         // 容器面板
    public static final String KEY_FIELD_SET_PANEL_AP = "fieldsetpanelap";          // 字段（群组）面板
    public static final String KEY_ENTRY_AP = "entry";                              // 分录
    public static final String KEY_MIR_DATA_ID = "mirdataid";                       // 镜像数据ID字段
    public static final String KEY_ENTRY_MIR_DATA_ID = "entrymirdataid";            // 分录中镜像数据ID字段
    /**
     * getAdvContainerAp stores what getUIElement returns for this key and the four keys below it
     * without a null check, so these entries may be null.
     */
    public static final String KEY_ADV_CON_SUMMARY_PANEL_AP = "advconsummarypanelap";   // 摘要信息区域
    public static final String KEY_ADV_CON_TOOLBAR_AP = "advcontoolbarap";          // 容器工具栏
    public static final String KEY_ADV_CON_BAR_ITEM_AP = "advconbaritemap";         // 工具栏项
    public static final String KEY_ADV_CON_BAR_ITEM_AP_1 = "advconbaritemap1";      // 工具栏项1
    public static final String KEY_ADV_CON_CHILD_PANEL_AP = "advconchildpanelap";   // 子容器面板
    //===========================================================================================

    private MirrorTemplateUtil() {
        // 防止外部实例化
    }

    /**
     * 获取镜像模板表单元数据
     * @return 镜像模板表单元数据
     */
    private static FormMetadata getTemplateFormMetadata() {
        // Resolves the id under the Form category; an empty or missing id means the template
        // cannot be read, so the method fails before calling readRuntimeMeta.
        String templateId = MetadataDao.getIdByNumber(FORM_NUMBER_MIRROR_TEMPLATE, MetaCategory.Form);
        if (StringUtils.isEmpty(templateId)) {
            // throwTemplateNotFoundException always throws, so the read below only runs with a
            // non-empty id.
            throwTemplateNotFoundException();
        }
        // The cast relies on runtime metadata read under MetaCategory.Form being a FormMetadata.
        return (FormMetadata) MetadataDao.readRuntimeMeta(templateId, MetaCategory.Form);
    }

    /**
     * 抛出镜像模板不存在异常
     */
    private static void throwTemplateNotFoundException() {
        // The single %s placeholder is filled with the template number, so the message names the
        // template that was looked up.
        String errorMessage = ResManager.loadKDString("镜像模板不存在：%s。",
                ERROR_MSG_TEMPLATE_NOT_FOUND_KEY, SYSTEM_TYPE_BOS_EXT_HR, FORM_NUMBER_MIRROR_TEMPLATE);

        throw new KDBizException(errorMessage);
    }

    /**
     * 获取镜像模板实体元数据
     * @return 元数据
     */
    private static EntityMetadata getTemplateEntityMetadata() {
        // Same lookup as the form version but under MetaCategory.Entity; the form id and the
        // entity id are resolved separately by the same number.
        String templateId = MetadataDao.getIdByNumber(FORM_NUMBER_MIRROR_TEMPLATE, MetaCategory.Entity);
        if (StringUtils.isEmpty(templateId)) {
            throwTemplateNotFoundException();
        }
        return (EntityMetadata) MetadataDao.readRuntimeMeta(templateId, MetaCategory.Entity);
    }

    // ************************************************************************
    // 供同包类使用的接口
    // ************************************************************************

    /**
     * 获取镜像模板区域面板（字段）
     * @return 字段面板
     */
    static AbstractElement getFieldSetPanelAp() {
        return getFormElement(KEY_FIELD_SET_PANEL_AP);
    }

    /**
     * 获取镜像模板分录
     * @return 分录
     */
    static AbstractElement getEntryAp() {
        // Resolves "entry" in the form layout; getEntryEntity below uses the same key against the
        // entity metadata instead.
        return getFormElement(KEY_ENTRY_AP);
    }

    /**
     * 获取镜像模板分录实体
     * @return 分录实体
     */
    static AbstractElement getEntryEntity() {
        // Same key as getEntryAp, but resolved through getEntityElement on the entity metadata, so
        // it returns the entry's entity element rather than its form element.
        return getEntityElement(KEY_ENTRY_AP);
    }

    /**
     * 获取镜像模板容器面板集合
     * @return 容器面板集合
     */
    static Map<String, AbstractElement> getAdvContainerAp() {
        // The form metadata is read once here and reused for all six element lookups.
        FormMetadata templateFormMeta = getTemplateFormMetadata();

        AbstractElement advConAp = MetadataUtil.getUIElement(KEY_ADV_CON_AP, templateFormMeta);
        // Only the container panel itself is required; it is the one element whose absence throws,
        // so callers must null-check the other five map entries.
        if (advConAp == null) {
            throwElementNotFoundException(KEY_ADV_CON_AP);
        }

        // Ends with six entries, each keyed by the KEY_ADV_CON_* constant used to look it up.
        Map<String, AbstractElement> advContainerGroup = new HashMap<>();
        advContainerGroup.put(KEY_ADV_CON_AP, advConAp);

        AbstractElement advConSummaryPanelAp =
                MetadataUtil.getUIElement(KEY_ADV_CON_SUMMARY_PANEL_AP, templateFormMeta);
        advContainerGroup.put(KEY_ADV_CON_SUMMARY_PANEL_AP, advConSummaryPanelAp);

        AbstractElement advConToolbarAp = MetadataUtil.getUIElement(KEY_ADV_CON_TOOLBAR_AP, templateFormMeta);
        advContainerGroup.put(KEY_ADV_CON_TOOLBAR_AP, advConToolbarAp);

        AbstractElement advConBarItemAp = MetadataUtil.getUIElement(KEY_ADV_CON_BAR_ITEM_AP, templateFormMeta);
        advContainerGroup.put(KEY_ADV_CON_BAR_ITEM_AP, advConBarItemAp);

        AbstractElement advConBarItemAp1 = MetadataUtil.getUIElement(KEY_ADV_CON_BAR_ITEM_AP_1, templateFormMeta);
        advContainerGroup.put(KEY_ADV_CON_BAR_ITEM_AP_1, advConBarItemAp1);

        AbstractElement advConChildPanelAp = MetadataUtil.getUIElement(KEY_ADV_CON_CHILD_PANEL_AP, templateFormMeta);
        advContainerGroup.put(KEY_ADV_CON_CHILD_PANEL_AP, advConChildPanelAp);

        return advContainerGroup;
    }

    /**
     * 获取镜像模板表单元素（指定元素关键字）
     * @param key 元素关键字
     * @return 元素
     */
    static AbstractElement getFormElement(String key) {
        FormMetadata templateFormMeta = getTemplateFormMetadata();

        // A null result throws, so this method never returns null.
        AbstractElement element = MetadataUtil.getUIElement(key, templateFormMeta);
        if (element == null) {
            throwElementNotFoundException(key);
        }
        return element;
    }

    /**
     * 获取镜像模板实体元素（指定元素关键字）
     * @param key 元素关键字
     * @return 元素
     */
    static AbstractElement getEntityElement(String key) {
        EntityMetadata templateEntityMeta = getTemplateEntityMetadata();
        // Uses MetadataUtil.getEntityElement on entity metadata; as with getFormElement, a null
        // result throws instead of being returned.
        AbstractElement element = MetadataUtil.getEntityElement(key, templateEntityMeta);
        if (element == null) {
            throwElementNotFoundException(key);
        }
        return element;
    }

    /**
     * 抛出镜像模板元素不存在异常
     * @param elementKey 元素关键字
     */
    private static void throwElementNotFoundException(String elementKey) {
        // %1$s receives the template number and %2$s the missing element key.
        String errorMessage =
                ResManager.loadKDString("从镜像模板（%1$s）中无法获取元素：%2$s。",
                        ERROR_MSG_RES_KEY,
                        SYSTEM_TYPE_BOS_EXT_HR,
                        FORM_NUMBER_MIRROR_TEMPLATE,
                        elementKey);

        throw new KDBizException(errorMessage);
    }
}
