/*
 * Configures a base-data field edit for administrative organisations by carrying six designer
 * properties into the pick list and adjusting lookup and value resolution around them.
 * createAndSetListShowParameter hands every property to the list form as a custom parameter.
 * loadLookUpSetting renames the combo list's "id" column according to the queryDate and returnType
 * pair, and setItemValueByID uses the same pair to decide whether caller filters apply.
 * closedCallBack flags the model before the superclass handles the returned selection.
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

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.AdminOrgFieldEdit")
public class AdminOrgFieldEdit extends BasedataEdit{
/**
 * 引用范围
 */
private String adminClassify;
/**
 * 展示样式
 */
private String showStyle;
/**
 * 查询范围
 */
private String queryDate;
/**
 * 是否包含未生效组织
 */
private boolean isIncludeFuture;

/**
 * 参照日期
 */
private String dateField;
/**
 * 返回取值
 */
private String returnType;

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
@SimplePropertyAttribute(name = "adminClassify")
public String getAdminClassify() {
    return adminClassify;
}

public void setAdminClassify(String adminClassify) {
    this.adminClassify = adminClassify;
}
@KSMethod
@SimplePropertyAttribute(name = "isIncludeFuture")
public boolean isIncludeFuture() {
    return isIncludeFuture;
}

public void setIncludeFuture(boolean includeFuture) {
    isIncludeFuture = includeFuture;
}

@Override
protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
    ListShowParameter listShowParameter = super.createAndSetListShowParameter(sourceMethod);
    if (Objects.nonNull(listShowParameter)) {
        // The values are copied as they stand, with no null check; isIncludeFuture goes in as a
        // boolean and the rest as strings.
        listShowParameter.setCustomParam( "adminClassify", this.adminClassify );
        listShowParameter.setCustomParam( "showStyle", this.showStyle );
        listShowParameter.setCustomParam( "queryDate", this.queryDate );
        listShowParameter.setCustomParam( "dateField", this.dateField );
        listShowParameter.setCustomParam( "returnType", this.returnType );
        listShowParameter.setCustomParam("isIncludeFuture",this.isIncludeFuture);
        // Only queryDate "1" also turns off selData and isShowCurrentNumAndName; any other value,
        // including null, leaves them unset.
        if("1".equals(queryDate)){
            listShowParameter.setCustomParam( "selData", Boolean.FALSE );
            listShowParameter.setCustomParam( "isShowCurrentNumAndName", Boolean.FALSE );
        }
    }
    return listShowParameter;
}

@Override
protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType){
    FuzzySearch setting=super.loadLookUpSetting(refBDType);
    List<ShowColumn> listFields=setting.getComboListFields();
    for (ShowColumn showColumn : listFields) {
        // Only the column whose id is "id" is changed, and it is changed in place on the setting
        // returned by the superclass.
        if(!"id".equals(showColumn.getId())) {
            continue;
        }
        // Example: queryDate "1" with returnType "boid" renames the column to "boid", and "0" with
        // "id" renames it to "sourcevid"; any other pair, such as "1" with "id", keeps "id".
        if("1".equals(queryDate) && "boid".equals(this.returnType)){
            showColumn.setId("boid");
        }
        if("0".equals(queryDate) && "id".equals(this.returnType)){
            showColumn.setId("sourcevid");
        }
    }
    return setting;
}

@Override
protected void setItemValueByID(Object pk, int row, List<QFilter> qFilterList) {
    // Caller filters are kept only for "0" with "boid" or "1" with "id"; every other pair,
    // including the two that renamed the lookup column, gets an empty filter list.
    if (("0".equals(queryDate) && "boid".equals(this.returnType))
        ||("1".equals(queryDate) && "id".equals(this.returnType))){
        super.setItemValueByID(pk, row, qFilterList);
    }else{
        super.setItemValueByID(pk, row, new ArrayList<>());
    }
    
}
/**
 * 关闭基础资料id合法性验证
 */
@Override
public void closedCallBack(ClosedCallBackEvent e){
    // The flag is set before delegating, so it is already in the model context while the
    // superclass processes the closed list.
    this.getModel().putContextVariable("skipVerifyIds", true); 
    super.closedCallBack(e);
}

}
