/*
 * Base for rule-condition controls, built on RuleControl and the parameter builders in ICondition.
 * Its value is the JSON of a RuleConditionInfo. It can open a modal expression view of that value
 * and return the condition expression text. When a scene id is set, it pushes the scene's input
 * parameters and value parameters to the client. The paramKeys field filters the parameters
 * returned.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.script.annotations.KSMethod;

public abstract class ConditionControl extends RuleControl implements ICondition {

    protected String paramKeys;
    
    public void openExpressView() {

        // With null arguments, no comparison-operator parameter is passed to the view.
        this.openExpressView(null);
    	
    }

    public void openExpressView(LinkedHashMap<String, Object> argsJson){
        FormShowParameter showParameter = new FormShowParameter();
        // The view opens in VIEW status and receives the raw condition JSON under "conditions".
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId(BRM_EXPRESS_VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setHasRight(true);
        showParameter.setCustomParam(CONDITIONS, this.getValue());
        if(null != argsJson){
            // Only the COMPARISONOPT entry of the arguments is forwarded, serialized to JSON.
            showParameter.setCustomParam(COMPARISONOPT,SerializationUtils.toJsonString(argsJson.get(COMPARISONOPT)));
        }
        showParameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        this.getView().showForm(showParameter);
    }

    public List<Map<String, String>> getInputParam(Long sceneId) {
        return this.getInputParam(sceneId,null);
    }

    public List<Map<String, String>> getInputParam(Long sceneId, String paramKeys){
        // containTarget decides whether the scene's targets are appended as an extra group; both
        // branches honour showMoreSceneParams and the key filter.
        return this.getContainTarget() ? getInputParamContainTarget(sceneId,this.getShowMoreSceneParams(), paramKeys) : getInputParamNoContainTarget(sceneId, this.getShowMoreSceneParams(), paramKeys) ;
    }

    public Map<String,String> getConditionExpress(){
        
        Map<String,String> conditionExpress =  Maps.newHashMapWithExpectedSize(2);
        // An empty value yields "" under "value" instead of trying to parse it.
        if(StringUtils.isNotEmpty(this.getValue())) {
        	RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(this.getValue(), RuleConditionInfo.class);
        	conditionExpress.put(VALUE, ruleConditionInfo.getConditionExpressStr());
        }else {
        	conditionExpress.put(VALUE,"");
        }
        return conditionExpress;
    }
    
    public void setScene(String scene) {
        // The scene is stored first; an empty scene skips the push, and a non-numeric scene makes
        // Long.parseLong throw NumberFormatException.
        super.setScene(scene);
        if (StringUtils.isNotEmpty(scene)) {
            Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
            // Passes the paramKeys field, so the filter must be set before the scene for it to
            // apply.
            data.put(PARAM, getInputParam(Long.parseLong(scene), paramKeys));
            data.put(VALUE_PARAM, getInputValueParam(Long.parseLong(scene)));
            updateControlData(data);
        }
    }
    
    public RuleValidateInfo validate() {
        return RuleValidateUtil.validCondition(this.getValue());
    }

    @KSMethod
    @SimplePropertyAttribute(name = "paramKeys")
    public String getParamKeys() {
        return get(this.paramKeys);
    }

    public void setParamKeys(String paramKeys) {
        // Kept both in the field and through set(...), which getParamKeys reads back via get(...).
        this.paramKeys = paramKeys;
        this.set(paramKeys);
    }
}
