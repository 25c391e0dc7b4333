// Stand-in for the host platform's class kd.bos.form.FormConfig.
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityTypeId;
    private String modelType;
    private LocaleString caption;
    private final List<Plugin> plugins = new ArrayList<>();

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    /** The form's model type, e.g. "bill", "list", "form". */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** The plug-ins of the form's metadata; the list is live. */
    public List<Plugin> getPlugins() {
        return plugins;
    }

    private ShowType showType;
    private ShowType viewShowType;
    private String f7ListFormId;

    /** How the form opens. */
    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** How the form opens to view a record. */
    public ShowType getViewShowType() {
        return viewShowType;
    }

    public void setViewShowType(ShowType viewShowType) {
        this.viewShowType = viewShowType;
    }

    /** The form of the entity's F7 list; null for the host's own. */
    public String getF7ListFormId() {
        return f7ListFormId;
    }

    public void setF7ListFormId(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }
}
