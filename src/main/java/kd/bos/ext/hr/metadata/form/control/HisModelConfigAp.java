/*
 * Design-time layout element for the history-model control. Its eight settings are persisted as
 * simple properties under the same names that HisModelConfig uses. When a form runs,
 * createRuntimeControl builds a new HisModelConfig and copies every setting onto it. The lists are
 * passed by reference, so the runtime control and this element share the same list objects. Any
 * new setting must be added here, to HisModelConfig, and to the copy in createRuntimeControl, or
 * it will not reach the runtime.
 */
package kd.bos.ext.hr.metadata.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(
        name = "HisModelConfigAp"
)
public class HisModelConfigAp extends ControlAp<HisModelConfig> {

    /**
     * Fixed serialization id. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1555162021232261135L;

    private String modelType;

    private Boolean reviseCover;

    private Boolean allowSetDisableDate;

    private Boolean enableChangeConfirm;

    private List<Map<String, String>> noUpdateFields;

    private List<Map<String, String>> compareFields;

    private List<Map<String, Object>> customPlugins;

    private Boolean needSynBo;


    /**
     * A new control is built on every call. Null Boolean settings stay null on the runtime
     * control.
     */
    @Override
    public HisModelConfig createRuntimeControl() {
        HisModelConfig hisModelConfig = new HisModelConfig();
        hisModelConfig.setModelType(this.modelType);
        hisModelConfig.setReviseCover(this.reviseCover);
        hisModelConfig.setAllowSetDisableDate(this.allowSetDisableDate);
        hisModelConfig.setEnableChangeConfirm(this.enableChangeConfirm);
        hisModelConfig.setNoUpdateFields(this.noUpdateFields);
        hisModelConfig.setCompareFields(this.compareFields);
        hisModelConfig.setCustomPlugins(this.customPlugins);
        hisModelConfig.setNeedSynBo(this.needSynBo);
        return hisModelConfig;
    }

    /**
     * Returning true marks this as a custom control.
     */
    protected boolean getIsCustom() {
        return true;
    }


    /**
     * Property names here must match the ones in HisModelConfig so that design-time and runtime
     * use the same keys.
     */
    @KSMethod
    @SimplePropertyAttribute(
            name = "modelType"
    )
    public String getModelType() {
        return this.modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    @KSMethod
    @SimplePropertyAttribute(
            name = "reviseCover"
    )
    public Boolean getReviseCover() {
        return this.reviseCover;
    }

    public void setReviseCover(Boolean reviseCover) {
        this.reviseCover = reviseCover;
    }


    @KSMethod
    @SimplePropertyAttribute(
            name = "allowSetDisableDate"
    )
    public Boolean getAllowSetDisableDate() {
        return this.allowSetDisableDate;
    }

    public void setAllowSetDisableDate(Boolean allowSetDisableDate) {
        this.allowSetDisableDate = allowSetDisableDate;
    }


    @KSMethod
    @SimplePropertyAttribute(
            name = "enableChangeConfirm"
    )
    public Boolean getEnableChangeConfirm() {
        return this.enableChangeConfirm;
    }

    public void setEnableChangeConfirm(Boolean enableChangeConfirm) {
        this.enableChangeConfirm = enableChangeConfirm;
    }

    @KSMethod
    @SimplePropertyAttribute(
            name = "noUpdateFields"
    )
    public List<Map<String, String>> getNoUpdateFields() {
        return noUpdateFields;
    }

    public void setNoUpdateFields(List<Map<String, String>> noUpdateFields) {
        this.noUpdateFields = noUpdateFields;
    }

    @KSMethod
    @SimplePropertyAttribute(
            name = "compareFields"
    )
    public List<Map<String, String>> getCompareFields() {
        return compareFields;
    }


    public void setCompareFields(List<Map<String, String>> compareFields) {
        this.compareFields = compareFields;
    }


    @KSMethod
    @SimplePropertyAttribute(
            name = "customPlugins"
    )
    public List<Map<String, Object>> getCustomPlugins() {
        return customPlugins;
    }

    public void setCustomPlugins(List<Map<String, Object>> customPlugins) {
        this.customPlugins = customPlugins;
    }


    @KSMethod
    @SimplePropertyAttribute(
            name = "needSynBo"
    )
    public Boolean getNeedSynBo() {
        return needSynBo;
    }

    public void setNeedSynBo(Boolean needSynBo) {
        this.needSynBo = needSynBo;
    }
}
