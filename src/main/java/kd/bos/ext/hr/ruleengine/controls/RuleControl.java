/*
 * Base class for rule controls. It keeps each setting both in a field and in the page cache, and
 * finds the cache entry from the name of the accessor that called get or set. So get and set work
 * as meant only when called directly from a method named getX, setX or isX; a call from any other
 * method files the value under that method's name. Non-string settings pass through String.valueOf
 * on the way in and are parsed back in their getters.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.script.annotations.KSMethod;

/**
 * Base of the rule controls. Each property set on the control (through its setX accessor) is also
 * kept in the view's page cache under the control key, so it lasts between requests; the getX
 * accessor gives the kept value, or the field's value when nothing is kept. The client gets the
 * control data through the client proxy: the whole data on init under "data", later changes under
 * "update".
 */
public abstract class RuleControl extends Control implements IRule {

    /**
     * Property names on the control's client entry: one carries the whole data at init, the other
     * later changes.
     */
    private static final String CLIENT_DATA = "data";
    private static final String CLIENT_UPDATE = "update";

    private String value;
    private String scene;
    // 锁定的页面状态（小写，如 "view,edit"）
    private String lock;
    /**
     * These defaults are what the getters return until a value is cached; for example, on a fresh
     * view getHideButton gives false and getDefaultRows gives 1.
     */
    private Boolean hideButton = Boolean.FALSE;
    private Integer defaultRows = 1;
    private Boolean showDeleteOnlyOneRow = Boolean.FALSE;
    private Boolean showMoreSceneParams = Boolean.FALSE;
    private Boolean containTarget = Boolean.FALSE;

    /**
     * 校验控件的值
     */
    public abstract RuleValidateInfo validate();

    @KSMethod
    @SimplePropertyAttribute(name = "value")
    public String getValue() {
        // The field is only the fallback: once setValue has run on a view, the cached text wins,
        // even for a new instance of the control reading that view.
        return get(this.value);
    }

    public void setValue(String value) {
        // The field is set first so the value still holds when there is no view and set returns
        // without caching.
        this.value = value;
        set(value);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "scene")
    public String getScene() {
        return get(this.scene);
    }

    public void setScene(String scene) {
        this.scene = scene;
        set(scene);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "lock")
    public String getLock() {
        return get(this.lock);
    }

    public void setLock(String lock) {
        this.lock = lock;
        set(lock);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "hideButton")
    public Boolean getHideButton() {
        // String.valueOf(null) is "null", and Boolean.valueOf of that is false, so a null field or
        // a null passed to setHideButton reads back as false.
        return Boolean.valueOf(get(String.valueOf(this.hideButton)));
    }

    public void setHideButton(Boolean hideButton) {
        // A null argument is cached as the text "null" and is not removed, because set removes
        // only on a real null.
        this.hideButton = hideButton;
        set(String.valueOf(hideButton));
    }

    @KSMethod
    @SimplePropertyAttribute(name = "defaultRows")
    public Integer getDefaultRows() {
        // defaultRows must not be set to null: the cached text would then be "null", which
        // Integer.valueOf cannot parse.
        return Integer.valueOf(get(String.valueOf(this.defaultRows)));
    }

    public void setDefaultRows(Integer defaultRows) {
        this.defaultRows = defaultRows;
        set(String.valueOf(defaultRows));
    }

    @KSMethod
    @SimplePropertyAttribute(name = "showDeleteOnlyOneRow")
    public Boolean getShowDeleteOnlyOneRow() {
        return Boolean.valueOf(get(String.valueOf(this.showDeleteOnlyOneRow)));
    }

    public void setShowDeleteOnlyOneRow(Boolean showDeleteOnlyOneRow) {
        this.showDeleteOnlyOneRow = showDeleteOnlyOneRow;
        set(String.valueOf(showDeleteOnlyOneRow));
    }

    @KSMethod
    @SimplePropertyAttribute(name = "showMoreSceneParams")
    public Boolean getShowMoreSceneParams() {
        return Boolean.valueOf(get(String.valueOf(this.showMoreSceneParams)));
    }

    public void setShowMoreSceneParams(Boolean showMoreSceneParams) {
        this.showMoreSceneParams = showMoreSceneParams;
        set(String.valueOf(showMoreSceneParams));
    }

    @KSMethod
    @SimplePropertyAttribute(name = "containTarget")
    public Boolean getContainTarget() {
        return Boolean.valueOf(get(String.valueOf(this.containTarget)));
    }

    public void setContainTarget(Boolean containTarget) {
        this.containTarget = containTarget;
        set(String.valueOf(containTarget));
    }

    /**
     * No field backs this value and no getter here reads it; it exists only in the cache, under
     * the key ending in ".inited".
     */
    public void setInited(Boolean inited) {
        set(String.valueOf(inited));
    }

    /**
     * Sends the whole control data to the client when the control is bound.
     */
    public void updateControlDataOnInit(Map<String, Object> data) {
        if (this.clientViewProxy != null) {
            // Without a client proxy nothing is sent and no error is raised.
            this.clientViewProxy.setEntryProperty(this.getKey(), CLIENT_DATA, data);
        }
    }

    /**
     * Sends changed control data to the client.
     */
    public void updateControlData(Map<String, Object> data) {
        if (this.clientViewProxy != null) {
            this.clientViewProxy.setEntryProperty(this.getKey(), CLIENT_UPDATE, data);
        }
    }

    /**
     * Sends one changed item of the control data to the client, as {name: value}.
     */
    public void updateControlData(String name, Object value) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put(name, value);
        updateControlData(data);
    }

    /**
     * The kept value of the property whose getX accessor calls this, or the default when nothing
     * is kept.
     */
    protected String get(String defaultValue) {
        IPageCache pageCache = getPageCache();
        // Example: getScene on a control keyed "rule1" reads the entry "rule1.scene".
        String cached = pageCache == null ? null : pageCache.get(cacheKey(callerProperty()));
        return cached == null ? defaultValue : cached;
    }

    /**
     * Keeps the value of the property whose setX accessor calls this; null removes it.
     */
    protected void set(String value) {
        IPageCache pageCache = getPageCache();
        if (pageCache == null) {
            return;
        }
        String cacheKey = cacheKey(callerProperty());
        if (value == null) {
            // Only setValue, setScene and setLock can pass null here; the other setters always
            // pass text.
            pageCache.remove(cacheKey);
        } else {
            pageCache.put(cacheKey, value);
        }
    }

    private IPageCache getPageCache() {
        // Before the control is bound to a view there is no cache, so get falls back to its
        // default and set keeps nothing.
        return this.getView() == null ? null : this.getView().getPageCache();
    }

    private String cacheKey(String property) {
        return this.getKey() + "." + property;
    }

    /**
     * The property named by the accessor that called get or set: getParamKeys and setParamKeys
     * both give "paramKeys".
     */
    private static String callerProperty() {
        // 0: this method, 1: get or set, 2: the accessor
        String method = new Throwable().getStackTrace()[2].getMethodName();
        // Example: "getShowDeleteOnlyOneRow" loses its prefix to become "ShowDeleteOnlyOneRow",
        // and the first letter is then lowered to give "showDeleteOnlyOneRow".
        String name = method.replaceFirst("^(get|set|is)", "");
        // A method named just "get", "set" or "is" leaves nothing after the prefix, so the whole
        // method name is used instead.
        return name.isEmpty() ? method : name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }
}
