/*
 * Design-time metadata for the timeline control that holds the same eight settings as
 * TimeLineConfig. createRuntimeControl builds a new TimeLineConfig and copies every setting into
 * it. Adding a setting therefore needs a field and annotated accessors in both classes, plus a
 * copy line in createRuntimeControl. Defaults here are FALSE for startDateLimit, isCover,
 * logicDelete and addCarriedData and TRUE for needTimerDealCurrent; timeConstraintMode, logicKey
 * and enableSaveConfirm start as null.
 */
package kd.bos.ext.hr.timeline.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSMethod;

/**
 * 标准控件，人力数据跨度带模型
 */
@DataEntityTypeAttribute(name="TimeLineConfigAp")
public class TimeLineConfigAp extends ControlAp<TimeLineConfig> {

	/**
	 * Under standard Java serialization, changing this value makes earlier serialized forms of the
	 * class incompatible.
	 */
	private static final long serialVersionUID = 8337474448692595693L;

	/**
     * 时间轴模式 "not":默认，非约束模式，不能删除已有的数据，"doubleCoverage": 允许同一个开始/结束时间重叠，"nodouble": 不能重复，同样的开始/结束时间不能有多条记录，"interval":不能间隔
     */
    private String timeConstraintMode;
    /**
     * 逻辑切片标识，内容为：字段标识+字段编码
     */
    private List<Map> logicKey;
    /**
     * 是否约束，多人时，不限制第一条时间等于开始时间，一人一条时：限制最后一个时间等于结束时间
     */
    private Boolean startDateLimit = Boolean.FALSE;
    /**
     * 是否覆盖，默认false
     */
    private Boolean isCover = Boolean.FALSE;

    /**
     * 保存之前是否需要确认框
     */
    private Boolean enableSaveConfirm;

    /**
     * 是否需要构造当前时间数据，默认带true
     */
    private Boolean needTimerDealCurrent = Boolean.TRUE;

    /**
     * 批量删除时是否需要逻辑删除,true时在保存时会将删除的数据默认为无效数据不显示且不持久化到数据库中，false时在保存时会直接物理删除，然后再重新生成
     */
    private Boolean logicDelete = Boolean.FALSE;

    /**
     * 结束时间加一天后，是否取其逻辑切片中的最大的生效日期数据，来重构下一段数据，默认false，逻辑字段要全匹配的条件下， true时，生效日期要早于其加一天日期，false时为等于
     */
    private Boolean addCarriedData = Boolean.FALSE;

	/**
	 * Each call returns a fresh control filled with this object's values; for example,
	 * needTimerDealCurrent arrives as TRUE even though TimeLineConfig would otherwise leave it
	 * null.
	 */
	@Override
	public TimeLineConfig createRuntimeControl() {
		TimeLineConfig timeLineConfig = new TimeLineConfig();
		timeLineConfig.setTimeConstraintMode(timeConstraintMode);
		// Copies the list reference, so the runtime control and this metadata share one list.
		timeLineConfig.setLogicKey(logicKey);
		timeLineConfig.setStartDateLimit(startDateLimit);
		timeLineConfig.setCover(isCover);
		timeLineConfig.setEnableSaveConfirm(enableSaveConfirm);
		timeLineConfig.setNeedTimerDealCurrent(needTimerDealCurrent);
		timeLineConfig.setLogicDelete(logicDelete);
		timeLineConfig.setAddCarriedData(addCarriedData);
		return timeLineConfig;
	}
	
	/**
	 * For each setting, the name given in SimplePropertyAttribute is the same here as in
	 * TimeLineConfig.
	 */
	@KSMethod
    @SimplePropertyAttribute(name = "timeConstraintMode")
    public String getTimeConstraintMode() {
        return timeConstraintMode;
    }

    public void setTimeConstraintMode(String timeConstraintMode) {
        this.timeConstraintMode = timeConstraintMode;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "logicKey")
    public List<Map> getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(List<Map> logicKey) {
        this.logicKey = logicKey;
    }
    @KSMethod
    @SimplePropertyAttribute(name = "startDateLimit")
    public Boolean getStartDateLimit() {
        return startDateLimit;
    }

    public void setStartDateLimit(Boolean startDateLimit) {
        this.startDateLimit = startDateLimit;
    }

    @KSMethod
    @SimplePropertyAttribute(name="isCover")
    public Boolean getCover(){
        return isCover;
    }

    /**
     * Null is accepted here and is copied as null to the runtime control.
     */
    public void setCover(Boolean cover){
        isCover = cover;
    }

    @KSMethod
    @SimplePropertyAttribute(name="enableSaveConfirm")
    public Boolean getEnableSaveConfirm(){
        return enableSaveConfirm;
    }

    public void setEnableSaveConfirm(Boolean enableSaveConfirm){
        this.enableSaveConfirm = enableSaveConfirm;
    }

    /**
     * Always returns true, and unlike the setting accessors it carries no property annotation.
     */
    protected boolean getIsCustom() {
        return true;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "needTimerDealCurrent")
    public Boolean getNeedTimerDealCurrent() {
        return needTimerDealCurrent;
    }

    public void setNeedTimerDealCurrent(Boolean needTimerDealCurrent) {
        this.needTimerDealCurrent = needTimerDealCurrent;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "logicDelete")
    public Boolean getLogicDelete() {
        return logicDelete;
    }

    public void setLogicDelete(Boolean logicDelete) {
        this.logicDelete = logicDelete;
    }

    @KSMethod
    @SimplePropertyAttribute(name="addCarriedData")
    public Boolean getAddCarriedData(){
        return addCarriedData;
    }

    /**
     * Passing null replaces the FALSE default, and createRuntimeControl then hands null to
     * TimeLineConfig.
     */
    public void setAddCarriedData(Boolean addCarriedData){
        this.addCarriedData = addCarriedData;
    }
}
