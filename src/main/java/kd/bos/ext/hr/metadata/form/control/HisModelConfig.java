/*
 * Runtime HTML control that only carries settings for a history model. There is one field per
 * setting, and each is exposed to scripts through a getter marked @KSMethod under a serialized
 * property name. The setters store values exactly as given, including list references and nulls.
 * The Boolean settings are boxed, so an unset value stays null rather than false, and anyone
 * reading them must handle null. Values are usually filled in by
 * HisModelConfigAp.createRuntimeControl.
 */
package kd.bos.ext.hr.metadata.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Html;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.form.control.HisModelConfig")
public class HisModelConfig extends Html {

    private String modelType;

    private Boolean reviseCover;

    private Boolean allowSetDisableDate;

    private Boolean enableChangeConfirm;

    /**
     * Each field entry is a string-to-string map. The map's keys are defined by whoever consumes
     * this setting.
     */
    private List<Map<String, String>> noUpdateFields;

    private List<Map<String, String>> compareFields;

    /**
     * Plugin entries allow Object values, unlike the string-only field lists.
     */
    private List<Map<String, Object>> customPlugins;

    private Boolean needSynBo;


    /**
     * The name in SimplePropertyAttribute is the serialized key, so renaming it breaks metadata
     * that is already saved.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "modelType")
    public String getModelType() {
        return this.modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }


    @KSMethod
    @SimplePropertyAttribute(name = "reviseCover")
    public Boolean getReviseCover() {
        return this.reviseCover;
    }

    public void setReviseCover(Boolean reviseCover) {
        this.reviseCover = reviseCover;
    }


    @KSMethod
    @SimplePropertyAttribute(name = "compareFields")
    public List<Map<String, String>> getCompareFields() {
        return compareFields;
    }

    public void setCompareFields(List<Map<String, String>> compareFields) {
        this.compareFields = compareFields;
    }




    @KSMethod
    @SimplePropertyAttribute(name = "enableChangeConfirm")
    public Boolean getEnableChangeConfirm() {
        return this.enableChangeConfirm;
    }

    public void setEnableChangeConfirm(Boolean enableChangeConfirm) {
        this.enableChangeConfirm = enableChangeConfirm;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "noUpdateFields")
    public List<Map<String, String>> getNoUpdateFields() {
        return this.noUpdateFields;
    }

    public void setNoUpdateFields(List<Map<String, String>> noUpdateFields) {
        this.noUpdateFields = noUpdateFields;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "allowSetDisableDate")
    public Boolean getAllowSetDisableDate() {
        return allowSetDisableDate;
    }

    public void setAllowSetDisableDate(Boolean allowSetDisableDate) {
        this.allowSetDisableDate = allowSetDisableDate;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "customPlugins")
    public List<Map<String, Object>> getCustomPlugins() {
        return customPlugins;
    }

    public void setCustomPlugins(List<Map<String, Object>> customPlugins) {
        this.customPlugins = customPlugins;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "needSynBo")
    public Boolean getNeedSynBo() {
        return needSynBo;
    }

    public void setNeedSynBo(Boolean needSynBo) {
        this.needSynBo = needSynBo;
    }

}
