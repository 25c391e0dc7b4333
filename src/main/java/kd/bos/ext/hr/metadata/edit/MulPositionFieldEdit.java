/*
 * Multi-select position field editor built on the standard multi-basedata edit. Its settings (show
 * style, query date, date field, return type, include-future flag and show-basedata) are passed to
 * the F7 list form as custom parameters. The queryDate and returnType strings together decide two
 * things: which column the lookup's "id" combo column is mapped to, and whether base filters are
 * kept when a value is set by id. Before the inherited close callback handles a selection, it sets
 * a skipVerifyIds flag on the model.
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
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.MulPositionFieldEdit")
public class MulPositionFieldEdit extends MulBasedataEdit {
	
	/**
	 * Custom-parameter key, not a value; when queryDate is "1" the list receives selData=false
	 * under this key.
	 */
	private String HIS_F7_TYPE = "selData";
	private String showStyle;
	private String queryDate;
	private boolean isIncludeFuture;
	private String dateField;
	private String returnType;
	private String showBasedata;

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
		ListShowParameter listShowParameter = super.createAndSetListShowParameter(sourceMethod);
		if (Objects.nonNull(listShowParameter)) {
			listShowParameter.setCustomParam("showStyle", showStyle);
			listShowParameter.setCustomParam("queryDate", queryDate);
			listShowParameter.setCustomParam("dateField", dateField);
			listShowParameter.setCustomParam("returnType", returnType);
			listShowParameter.setCustomParam("isIncludeFuture", isIncludeFuture);
			listShowParameter.setCustomParam("showBasedata", showBasedata);
			// Only queryDate "1" forces selData and isShowCurrentNumAndName to false; for "0",
			// null or anything else neither parameter is set here.
			if ("1".equals(queryDate)) {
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
		FuzzySearch setting = super.loadLookUpSetting(refBDType);
		// Only the "id" combo column is rewritten. Query date "1" with return type "boid" maps it
		// to boid, and query date "0" with return type "id" maps it to sourcevid. Every other pair
		// leaves it as id.
		for (ShowColumn comboListField : setting.getComboListFields()) {
			if (!"id".equals(comboListField.getId())) {
				continue;
			}
			if ("1".equals(queryDate) && "boid".equals(returnType)) {
				comboListField.setId("boid");
			}

			if ("0".equals(queryDate) && "id".equals(returnType)) {
				comboListField.setId("sourcevid");
			}
		}
		return setting;
	}
	
	@Override
	protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
		// && binds tighter than ||, so base filters are kept only for ("0","boid") or ("1","id").
		// Any other pair, nulls included, passes an empty filter list so the id lookup is not
		// narrowed by them.
		if("0".equals(queryDate) && "boid".equals(returnType) 
				|| "1".equals(queryDate) && "id".equals(returnType)){
			super.setItemValueByID(pk, index, baseQFilters);
		} else {
			super.setItemValueByID(pk, index, new ArrayList<QFilter>());
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Set before the super call so the flag is already on the model while the inherited
		// callback processes the returned rows.
		getModel().putContextVariable("skipVerifyIds", true);
		super.closedCallBack(e);
	}
}
