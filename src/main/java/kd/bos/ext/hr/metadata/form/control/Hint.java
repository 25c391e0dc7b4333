/*
 * Renders a configurable prompt (hint) inside an HTML control and answers clicks on it. When data
 * is bound, getData copies the form's non-entry field values into a fresh object of the form's
 * entity type and sends it to the hrcs service, which picks a prompt. The chosen prompt's number
 * and content go to the client. Content holds JSON segments wrapped as a circled-digit marker,
 * "#{", the JSON, then "}#". In the pop-up window mode all four marker kinds are stripped, while
 * in normal mode tip and window markers are checked and either filled in or removed. A "tips"
 * click stores the prompt's id, number and selectcontent in the show parameter, and
 * getData(POP_WIN) reads them back.
 */
package kd.bos.ext.hr.metadata.form.control;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.form.control.Hint")
public class Hint extends Html {

    private static final Log LOGGER = LogFactory.getLog(Hint.class);

    /**
     * Fallback content sent to the client when no prompt matches, and afterwards the content of
     * the last prompt bound or set in bindData.
     */
    private String hintContent;

    private boolean hintScrollAp;

    private boolean hintExpandAp;

    private static final String CONTENT_KEY = "content";

    private static final String NUMBER_KEY = "no";

    private static final String POP_WIN = "pop";

    /**
     * All four patterns match lazily across line breaks, so each match stops at the first "}#"
     * after its marker.
     */
    private static final String VAR_REGEX = "①#\\{([\\s\\S]*?)}#";

    private static final String DIY_VAR_REGEX = "②#\\{([\\s\\S]*?)}#";

    private static final String TIP_REGEX = "③#\\{([\\s\\S]*?)}#";

    private static final String DIY_WIN_REGEX = "④#\\{([\\s\\S]*?)}#";

    private static final String SHOW_PROMPT_ID = "showPromptId";

    @KSMethod
    @SimplePropertyAttribute(name = "HtmlContent")
    public String getHintContent() {
        return hintContent;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "HintScroll")
    public boolean isHintScrollAp() {
        return hintScrollAp;
    }

    public void setHintScrollAp(boolean hintScrollAp) {
        this.hintScrollAp = hintScrollAp;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "HintExpand")
    public boolean isHintExpandAp() {
        return hintExpandAp;
    }

    public void setHintExpandAp(boolean hintExpandAp) {
        this.hintExpandAp = hintExpandAp;
    }


    /**
     * Looks the prompt up by id only to get its number, then pushes that number and the caller's
     * content to the client as property "v". If the id matches no prompt, nothing is sent.
     */
    public void setContent(Long id, String content) {
        DynamicObject[] prompts = (DynamicObject[]) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "getPrompts", new Object[]{Collections.singletonList(id)});
        if (prompts.length > 0) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
            map.put(NUMBER_KEY, prompts[0].getString("number"));
            map.put(CONTENT_KEY, content);
            clientViewProxy.setFieldProperty(this.getKey(), "v", map);
        }
    }

    @Override
    public void bindData(BindingContext ctx) {
        super.bindData(ctx);
        // The entity type id is passed on as the formId, so getData takes its normal-form branch
        // unless that id equals "pop".
        String formId = this.view.getFormShowParameter().getFormConfig().getEntityTypeId();
        Map<String, String> data = getData(formId);
        // No matching prompt means the static hintContent is sent as the data instead of a
        // number/content map.
        if (CollectionUtils.isEmpty(data)) {
            clientViewProxy.setEntryProperty(this.getKey(), "data", hintContent);
            return;
        }

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.setEntryProperty(this.getKey(), "data", data);
        // Keeps the resolved content so that a later "tips" click can fall back to it if the
        // pop-up lookup finds nothing.
        setHintContent(data.get(CONTENT_KEY));
    }

    public void getHintScroll() {
        clientViewProxy.invokeControlMethod(this.getKey(), "getHintScroll", new Object[]{hintScrollAp});
    }

    public void getIsExpand() {
        clientViewProxy.invokeControlMethod(this.getKey(), "expand", new Object[]{hintExpandAp});
    }

    /**
     * argMap comes from the client and carries "type", "no" and "name". Types other than "tips"
     * and "diywindow" are ignored.
     */
    public void clickContent(Map<String, String> argMap) {
        String entityId = this.view.getEntityId();
        String type = argMap.get("type");
        String number = argMap.get(NUMBER_KEY);
        if ("tips".equals(type)) {
            DynamicObject prompt = (DynamicObject) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "getPrompt", new Object[]{number});
            // Clicking a tip inside the pop-up form itself, or on an unknown prompt number, only
            // logs and does nothing further.
            if (Objects.equals(POP_WIN, entityId) || prompt == null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("entityId:{} ,number:{}", entityId, number);
                }
                return;
            }

            // These custom params are the input that getData(POP_WIN) reads below, so they must be
            // set before that call.
            this.view.getFormShowParameter().setCustomParam("id", prompt.getLong("id"));
            this.view.getFormShowParameter().setCustomParam("number", prompt.getString("number"));
            this.view.getFormShowParameter().setCustomParam("selectcontent", prompt.getString("selectcontent"));
            Map<String, String> data = getData(POP_WIN);
            // getData returns a mutable empty map when the service has no content, so the fallback
            // fills it in place.
            if (CollectionUtils.isEmpty(data) && !StringUtils.isEmpty(this.hintContent)) {
                data.put(NUMBER_KEY, prompt.getString("number"));
                data.put(CONTENT_KEY, this.hintContent);
            }
            data.put("name", argMap.get("name"));
            clientViewProxy.invokeControlMethod(this.getKey(), "clickContent", new Object[]{data});
        } else if ("diywindow".equals(type)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setCaption(argMap.get("name"));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // For window markers the "no" value is a form number, and that form opens modally with
            // the marker's name as its caption.
            parameter.setFormId(number);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Returns a mutable map holding "no" and "content", or an empty map when the service returns
     * no content or no prompt.
     */
    private Map<String, String> getData(String formId) {
        Map<String, String> data = new HashMap<>();
        Pattern tipPattern = Pattern.compile(TIP_REGEX);
        Pattern winPattern = Pattern.compile(DIY_WIN_REGEX);
        String content;
        // Pop-up mode fetches content by the "id" custom param, and its stripping order below
        // removes tip, variable, window and custom-variable markers.
        if (Objects.equals(POP_WIN, formId)) {
            String result = (String) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "getContent", new Object[]{this.view.getFormShowParameter().getCustomParam("id")});
            if (StringUtils.isEmpty(result)) {
                return data;
            }

            content = result;
            content = replaceByPattern(tipPattern, content);
            content = replaceByPattern(Pattern.compile(VAR_REGEX), content);
            content = replaceByPattern(winPattern, content);
            content = replaceByPattern(Pattern.compile(DIY_VAR_REGEX), content);
            data.put(NUMBER_KEY, this.view.getFormShowParameter().getCustomParam("number"));
        } else {

            DynamicObject toObj = BusinessDataServiceHelper.newDynamicObject(formId);
            DataEntityPropertyCollection toPros = toObj.getDataEntityType().getProperties();
            // Only header-level values are copied: a field whose model property belongs to an
            // entry type, or which is itself an entry, is skipped.
            for (IDataEntityProperty toPro : toPros) {

                IDataEntityProperty property = this.getModel().getProperty(toPro.getName());
                IDataEntityType parentType = property.getParent();
                if (!(parentType instanceof EntryType) && !(toPro instanceof EntryProp)){
                    Object value = this.getModel().getValue(toPro.getName());
                    toObj.set(toPro.getName(), value);
                }
            }
            Map<Long, String> result = (Map) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "queryPromptIdAndContent", new Object[]{formId, this.key, toObj});
            if (CollectionUtils.isEmpty(result)) {
                return data;
            }
            Long promptId;
            // A "showPromptId" custom param selects a prompt from the result. Without it, the
            // first entry in the returned map's iteration order is used.
            Long showPromptId = (Long) this.view.getFormShowParameter().getCustomParam(SHOW_PROMPT_ID);
            if (showPromptId != null) {
                promptId = showPromptId;
                content = result.get(showPromptId);
            } else {
                Map.Entry<Long, String> firstResult = result.entrySet().iterator().next();
                promptId = firstResult.getKey();
                content = firstResult.getValue();
            }
            DynamicObject[] prompts = (DynamicObject[]) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "getPrompts", new Object[]{Collections.singletonList(promptId)});
            // Unlike pop-up mode, variable markers stay in the content and only tip and window
            // markers are resolved.
            content = replaceNotExist(content);
            data.put(NUMBER_KEY, prompts[0].getString("number"));
        }
        data.put(CONTENT_KEY, content);
        return data;

    }

    /**
     * 把当前模式下无用的移除
     */
    private String replaceByPattern(Pattern pattern, String content) {
        // The matcher scans the original string, and each found segment is removed from the
        // working copy at every place it occurs.
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group(0);
            content = content.replace(group, "");
        }
        return content;
    }

    private String replaceNotExist(String content) {
        content = handleEmpty(Pattern.compile(TIP_REGEX), content, TIP_REGEX);
        content = handleEmpty(Pattern.compile(DIY_WIN_REGEX), content, DIY_WIN_REGEX);
        return content;
    }


    /**
     * type must be one of the regex constants, because the switch compares the passed string with
     * TIP_REGEX and DIY_WIN_REGEX.
     */
    private String handleEmpty(Pattern pattern, String content, String type) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group(0);
            Map<String, String> map;
            try {
                // Drops the marker and "#" at the front and the trailing "#". For example, a tip
                // segment carrying {"no":"P01"} becomes just that JSON. Segments that fail to
                // parse are logged and removed.
                String json = group.substring(2, group.length() - 1);
                map = SerializationUtils.fromJsonString(json, Map.class);
            } catch (Exception ex) {
                LOGGER.error(ex);
                content = content.replace(group, "");
                continue;
            }
            String number = map.get(NUMBER_KEY);
            String name = map.get("name");
            switch (type) {
                case TIP_REGEX:
                    DynamicObject prompt = (DynamicObject) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSService", "getPrompt", new Object[]{number});
                    // A tip whose prompt number is unknown is deleted from the content.
                    if (prompt == null) {
                        content = content.replace(group, "");
                        continue;
                    }
                    if (StringUtils.isEmpty(name)) {
                        map.put("name", prompt.getString("name"));
                        // The segment is rebuilt as marker plus "#", then the JSON now carrying
                        // the prompt's name, then "#". Named segments are left unchanged.
                        content = content.replace(group, group.substring(0, 2) + SerializationUtils.toJsonString(map) + "#");
                    }
                    break;
                case DIY_WIN_REGEX:
                    // A window segment whose form number fails MetadataDao.checkNumber is removed.
                    // Otherwise a missing name is filled from the entity type's name.
                    if (!MetadataDao.checkNumber(number)) {
                        content = content.replace(group, "");
                        continue;
                    }
                    if (StringUtils.isEmpty(name)) {
                        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(number);
                        map.put("name", dataEntityType.getName());
                        content = content.replace(group, group.substring(0, 2) + SerializationUtils.toJsonString(map) + "#");
                    }
                    break;
                default:
            }
        }
        return content;
    }

}
