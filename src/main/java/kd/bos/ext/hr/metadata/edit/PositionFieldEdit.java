/*
 * Configures the position picker control. The designer-set properties held in the fields below are
 * copied into the custom parameters of the list form that opens for selection. The
 * queryDate/returnType pair also decides two more things: which column the lookup binds as its id,
 * and whether the base filters apply when a value is set by primary key. When the picker closes, a
 * model context variable is set before the inherited close handling runs.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;

/**
 * 职位字段编辑控件
 *
 */
@SuppressWarnings("serial")
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.PositionFieldEdit")
public class PositionFieldEdit extends BasedataEdit {

    /**
     * Custom parameter key for the history selection flag. It is only written, and only as false,
     * when queryDate is "1".
     */
    private String HIS_F7_TYPE = "selData";

    private String showStyle;
    private String queryDate;
    private boolean isIncludeFuture;
    private String dateField;
    private String returnType;
    private String showBasedata;

    /**
     * Exposed to script and to metadata serialization under the name showStyle. The value reaches
     * the picker unchanged through createAndSetListShowParameter.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "showStyle")
    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "queryDate")
    public String getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "dateField")
    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "returnType")
    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "showBasedata")
    public String getShowBasedata() {
        return showBasedata;
    }

    public void setShowBasedata(String showBasedata) {
        this.showBasedata = showBasedata;
    }

    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        // The base class builds the list parameter. If it returns null, no custom parameter is
        // added and null is passed back.
        ListShowParameter listShowParameter = super.createAndSetListShowParameter(sourceMethod);
        if (Objects.nonNull(listShowParameter)) {

            // Every property is passed through under its own name, whatever its value, including
            // the boolean isIncludeFuture.
            listShowParameter.setCustomParam("showStyle", this.showStyle);
            listShowParameter.setCustomParam("queryDate", this.queryDate);
            listShowParameter.setCustomParam("dateField", this.dateField);
            listShowParameter.setCustomParam("returnType", this.returnType);
            listShowParameter.setCustomParam("isIncludeFuture", this.isIncludeFuture);
            listShowParameter.setCustomParam("showBasedata", this.showBasedata);
            // Only a queryDate of exactly "1" turns off the two flags below. Any other value, null
            // included, leaves them unset.
            if (Objects.equals("1", queryDate)) {
                listShowParameter.setCustomParam(HIS_F7_TYPE, false);
                listShowParameter.setCustomParam("isShowCurrentNumAndName", false);
            }
        }
        return listShowParameter;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isIncludeFuture")
    public boolean getIsIncludeFuture() {
        return isIncludeFuture;
    }

    public void setIsIncludeFuture(boolean isIncludeFuture) {
        this.isIncludeFuture = isIncludeFuture;
    }

    @Override
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        // The inherited lookup setting is adjusted in place and the same object is returned.
        FuzzySearch setting = super.loadLookUpSetting(refBDType);
        // 根据自定义属性queryDate、returnType重置ComboListFields中id字段的绑定值
        for (ShowColumn comboListField : setting.getComboListFields()) {
            // Only the combo column whose id is "id" is rebound. All other columns pass through
            // untouched.
            if (!("id").equals(comboListField.getId())) {
                continue;
            }
            // Example: queryDate "1" with returnType "boid" binds the column to boid, and
            // queryDate "0" with returnType "id" binds it to sourcevid. Every other pair keeps the
            // id column as it is.
            if (Objects.equals("1", queryDate) && Objects.equals("boid", returnType)) {
                comboListField.setId("boid");
            }
            if (Objects.equals("0", queryDate) && Objects.equals("id", returnType)) {
                comboListField.setId("sourcevid");
            }
        }
        return setting;
    }

    @Override
    protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
        // 仅当queryDate/returnType为0/boid或1/id时保留基础过滤条件
        if (!((Objects.equals("0", queryDate) && Objects.equals("boid", returnType))
                || (Objects.equals("1", queryDate) && Objects.equals("id", returnType)))) {
            // Example: queryDate "1" with returnType "boid" falls here, so the lookup by pk runs
            // with an empty filter list and the base filters are dropped.
            super.setItemValueByID(pk, index, new ArrayList<QFilter>());
        } else {
            // Only the pairs 0/boid and 1/id reach this branch, which forwards the caller's
            // filters unchanged.
            super.setItemValueByID(pk, index, baseQFilters);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // 跳过选中数据的ID校验
        getModel().putContextVariable("skipVerifyIds", true);
        // The skipVerifyIds flag is put into the model context before the base handling, so it is
        // already present while the selection is processed.
        super.closedCallBack(e);
    }
}
