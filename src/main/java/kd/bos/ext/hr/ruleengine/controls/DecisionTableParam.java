/*
 * A parameter list control for a decision table, holding either condition inputs or result
 * outputs. The mode is chosen by paramType, which defaults to "input". The mode selects how the
 * value is validated and whether bindData loads the scene's input or output parameters. bindData
 * also sends the value, comparison operators, default rows and the show-more flag once. The row
 * and move methods each push a single boolean command.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.ext.hr.ruleengine.utils.TypeOperatorsUtil;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.ruleengine.controls.DecisionTableParam")
public class DecisionTableParam extends RuleControl {

    private String paramKeys;

    private String inputParamKeys;
    
    /**
     * Any value other than "input" is treated as the result (output) mode.
     */
    private String paramType = PARAM_TYPE_INPUT;
    
    @Override
    public RuleValidateInfo validate() {
        // Input mode validates the value as condition parameters; every other mode validates it as
        // result parameters.
        return PARAM_TYPE_INPUT.equals(this.getParamType()) ? RuleValidateUtil.validDecisionTableConditionParams(this.getValue()): RuleValidateUtil.validDecisionTableResultParams(this.getValue());
    }

    @Override
    public void bindData(BindingContext bindingContext) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
        data.put(INITING, Boolean.TRUE);
        data.put(VALUE, this.getValue());
        data.put(COMPARISONOPT, TypeOperatorsUtil.getComparisonOperatorsMap());
        data.put(DEFAULTROWS, this.getDefaultRows());
        data.put(PARAMTYPE, this.getParamType());
        data.put(SHOWMORESCENEPARAMS, this.getShowMoreSceneParams());
        // The scene must hold a numeric id: a null or non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        String sceneId = this.getScene();

        if (PARAM_TYPE_INPUT.equals(this.getParamType())) {
            // Input mode filters by inputParamKeys and honours showMoreSceneParams; output mode
            // filters by paramKeys only.
            data.put(PARAM, ParamsUtil.getInputParam(Long.valueOf(Long.parseLong(sceneId)), this.getShowMoreSceneParams(), inputParamKeys));
        } else {
            data.put(PARAM, ParamsUtil.getOutputParam(Long.valueOf(Long.parseLong(sceneId)), paramKeys));
        }
        updateControlDataOnInit(data);
        this.setInited(Boolean.TRUE);
    }

    public void addRow() {
        // Each command sends only a flag with no row data.
        this.updateControlData("addRow", Boolean.TRUE);
    }

    public void deleteRow() {
        this.updateControlData("deleteRow", Boolean.TRUE);
    }

    public void moveUp() {
        this.updateControlData("moveUp", Boolean.TRUE);
    }

    public void moveDown() {
        this.updateControlData("moveDown", Boolean.TRUE);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "paramType")
    public String getParamType() {
        return get(this.paramType);
    }

    public void setParamType(String paramType) {
        // Kept both in the field and through set(...), which the getter reads back via get(...).
        this.paramType = paramType;
        set(paramType);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "paramKeys")
    public String getParamKeys() {
        return get(this.paramKeys);
    }

    public void setParamKeys(String paramKeys) {
        this.paramKeys = paramKeys;
        set(paramKeys);
    }

    @KSMethod
    @SimplePropertyAttribute(name = "inputParamKeys")
    public String getInputParamKeys() {
        return get(this.inputParamKeys);
    }

    public void setInputParamKeys(String inputParamKeys) {
        this.inputParamKeys = inputParamKeys;
        set(inputParamKeys);
    }
    
}
