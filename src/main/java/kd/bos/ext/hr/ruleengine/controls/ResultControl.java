/*
 * Base control for the result side of a rule. bindData gathers the initial state into one map and
 * sends it once through updateControlDataOnInit: the stored value refreshed for display, the
 * operators, the button and row options, a read-only page state when viewing or when the page
 * state is locked, and the scene's parameter lists. Changing the scene later resends only the
 * parameter lists through updateControlData. Each property setter keeps the value in a field and
 * also passes it to set, and the annotated getters return get applied to that field.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.form.BindingContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;

public abstract class ResultControl extends RuleControl implements IResult {

	private static Log LOGGER = LogFactory.getLog(ResultControl.class);

	protected String policy;
	/**
	 * Defaults to TRUE, so getParamChange works on an unset control without a null toString.
	 */
	private Boolean paramChange = Boolean.TRUE;
	// 规则参数key数组
	private String paramKeys;

	/** 目标属性过滤器 */
	protected Map<String, String> targetFilterMap;

	private HashMap<String, Object> initBindDataMap() {
		return Maps.newHashMapWithExpectedSize(16);
	}

	@Override
	public void bindData(BindingContext bindingContext) {
		Map<String, Object> data = initBindDataMap();
		data.put(INITING, "true");
		data.put(VALUE, getValue(true));
		data.put(COMPARISONOPT, getComparisonOperators());
		data.put(HIDE_BUTTON, getHideButton());
		data.put(DEFAULTROWS, getDefaultRows());
		data.put(SHOWDELETEONLYONEROW, getShowDeleteOnlyOneRow());
		data.put(PARAMCHANGE, getParamChange());
		// 查看时禁用规则填写
		String pageStatus = getView().getPageCache().get("pageStatus");
		// A cached "view" status always locks the control. Otherwise the form status decides:
		// ADDNEW becomes "new", and the control is read-only when getLock contains that
		// lower-cased name.
		if ("view".equals(pageStatus)) {
			data.put(PAGE_STATE, PAGE_STATE_VIEW);
		}else {
			String pageState = getView().getFormShowParameter().getStatus().name();
			pageState =  pageState.equals("ADDNEW") ? "NEW" : pageState;
			if(getLock() != null && getLock().contains(pageState.toLowerCase())){
				data.put(PAGE_STATE, PAGE_STATE_VIEW);
			}
		}
		// Parameter lists are sent only when the scene holds a non-empty id, which is parsed as
		// Long.
		if (IDStringUtils.idNotEmpty(getScene())) {
			Long sceneId = Long.parseLong(getScene());
			data.put(PARAM, getOutputParamData(sceneId, paramKeys));
			data.put(VALUE_PARAM, getInputValueParam(sceneId));
		}
		updateControlDataOnInit(data);
		// Marked inited only after the initial data has been sent.
		setInited(Boolean.TRUE);
	}

	/**
	 * 策略详情
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
		set(policy);
	}

	@KSMethod
	@SimplePropertyAttribute(name = "policy")
	public String getPolicy() {
		return get(policy);
	}

	/**
	 * 参数是否变化
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "paramChange")
	public Boolean getParamChange() {
		// The value comes back through get as text, so anything but "true" (case-insensitive)
		// yields false.
		return Boolean.parseBoolean(get(paramChange.toString()));
	}

	public void setParamChange(Boolean paramChange) {
		this.paramChange = paramChange;
		set(paramChange.toString());
	}

	@Override
	public void setScene(String scene) {
		super.setScene(scene);
		// An empty scene, as when it is cleared, sends nothing.
		if (StringUtils.isEmpty(scene)) {
			return;
		}
		Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
		// Any other scene must be a numeric id or parseLong throws.
		data.put(PARAM, getOutputParamData(Long.parseLong(scene), paramKeys));
		data.put(VALUE_PARAM, getInputValueParam(Long.parseLong(scene)));
		
		updateControlData(data);
	}

	public String getValue(boolean updateDisplayName) {
		String value = super.getValue();
		// With updateDisplayName true, a non-empty stored value is refreshed by RuleUtil. Empty
		// values and false return the raw value.
		if (!StringUtils.isEmpty(value) && updateDisplayName) {
			return RuleUtil.getNewestResultValue(value);
		}
		return value;
	}

	/**
	 * 规则的key数组
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "paramKeys")
	public String getParamKeys() {
		return get(paramKeys);
	}

	public void setParamKeys(String paramKeys) {
		this.paramKeys = paramKeys;
		set(paramKeys);
	}

	@Override
	public Map<String, String> getTargetFilterMap() {
		// A non-empty result of get("") is parsed as a JSON map and takes precedence over the
		// field.
		String filterMapStr = get("");
		if (StringUtils.isNotEmpty(filterMapStr)) {
			return SerializationUtils.fromJsonString(filterMapStr, Map.class);
		} else {
			return targetFilterMap;
		}
	}

	public void setTargetFilterMap(Map<String, String> targetFilterMap) {
		this.targetFilterMap = targetFilterMap;
		set(SerializationUtils.toJsonString(targetFilterMap));
	}

}
