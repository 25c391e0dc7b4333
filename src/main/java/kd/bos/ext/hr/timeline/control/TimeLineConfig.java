/*
 * Runtime form control, an Html subclass, that carries the timeline settings
 * TimeLineConfigAp.createRuntimeControl copies into it. Each setting has a getter marked KSMethod
 * and SimplePropertyAttribute and a plain setter. Only addCarriedData starts with a value (FALSE);
 * the other settings stay null until they are set.
 */
package kd.bos.ext.hr.timeline.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Html;
import kd.bos.script.annotations.KSMethod;

/**
 * 标准控件，人力数据跨度带模型
 */
@DataEntityTypeAttribute(name="kd.bos.ext.hr.timeline.control.TimeLineConfig")
public class TimeLineConfig extends Html {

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
    private Boolean startDateLimit;
    /**
     * 是否覆盖
     */
    private Boolean isCover;

    /**
     * 保存之前是否需要确认框
     */
    private Boolean enableSaveConfirm;

    /**
     * 是否需要构造当前时间数据
     */
    private Boolean needTimerDealCurrent;

    /**
     * 批量删除时是否需要逻辑删除,true时在保存时会将删除的数据默认为无效数据不显示且不持久化到数据库中，false时在保存时会直接物理删除，然后再重新生成
     */
    private Boolean logicDelete;

    /**
     * 结束时间加一天后，是否取其逻辑切片中的最大的生效日期数据，来重构下一段数据，默认false，逻辑字段要全匹配的条件下， true时，生效日期要早于其加一天日期，false时为等于
     */
    private Boolean addCarriedData = Boolean.FALSE;
    
    /**
     * Returns the mode string exactly as it was set; nothing here limits it to the modes listed
     * above.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "timeConstraintMode")
    public String getTimeConstraintMode() {
        return timeConstraintMode;
    }

    public void setTimeConstraintMode(String timeConstraintMode) {
        this.timeConstraintMode = timeConstraintMode;
    }

    /**
     * Returns the same list object that was set, not a copy, so a list passed in from
     * TimeLineConfigAp is shared with that object.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "logicKey")
    public List<Map> getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(List<Map> logicKey) {
        this.logicKey = logicKey;
    }
    /**
     * This is a Boolean wrapper that is null unless set, so callers that unbox it must handle
     * null.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "startDateLimit")
    public Boolean getStartDateLimit() {
        return startDateLimit;
    }

    public void setStartDateLimit(Boolean startDateLimit) {
        this.startDateLimit = startDateLimit;
    }

    /**
     * The property is exposed as "isCover" although the accessors are named getCover and setCover;
     * TimeLineConfigAp uses the same property name.
     */
    @KSMethod
    @SimplePropertyAttribute(name="isCover")
    public Boolean getCover(){
        return isCover;
    }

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

    /**
     * The FALSE default only holds until createRuntimeControl overwrites it with the metadata
     * value, and that value may be null.
     */
    @KSMethod
    @SimplePropertyAttribute(name="addCarriedData")
    public Boolean getAddCarriedData(){
        return addCarriedData;
    }

    public void setAddCarriedData(Boolean addCarriedData){
        this.addCarriedData = addCarriedData;
    }
}
