/*
 * Multi-select base-data edit for admin orgs that carries six configured properties to the
 * selection list as custom parameters. The queryDate and returnType pair then decides two things:
 * which id column fuzzy search returns, and whether base filters apply when a value is set by
 * primary key. Each annotated getter publishes its property under the name given in
 * @SimplePropertyAttribute. On close of the picker, a context flag is put on the model before
 * normal handling.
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

@DataEntityTypeAttribute(name="kd.bos.ext.hr.metadata.edit.MulAdminOrgFieldEdit")
public class MulAdminOrgFieldEdit extends MulBasedataEdit
{
	private String adminClassify;
	private String showStyle;
	private String queryDate;
	private boolean isIncludeFuture;
	private String dateField;
	private String returnType;
	@KSMethod
	@SimplePropertyAttribute(name ="showStyle")
	public String getShowStyle()
	{
		return this.showStyle;
	}

	public void setShowStyle(String showStyle)
	{
		this.showStyle = showStyle;
	}
	@KSMethod
	@SimplePropertyAttribute(name ="queryDate")
	public String getQueryDate()
	{
		return this.queryDate;
	}

	public void setQueryDate(String queryDate)
	{
		this.queryDate = queryDate;
	}
	@KSMethod
	@SimplePropertyAttribute(name ="dateField")
	public String getDateField() {
		return this.dateField;
	}

	public void setDateField(String dateField)
	{
		this.dateField = dateField;
	}

	@KSMethod
	@SimplePropertyAttribute(name ="returnType")
	public String getReturnType()
	{
		return this.returnType;
	}

	public void setReturnType(String returnType)
	{
		this.returnType = returnType;
	}

	@KSMethod
	@SimplePropertyAttribute(name ="adminClassify")
	public String getAdminClassify()
	{
		return this.adminClassify;
	}

	public void setAdminClassify(String adminClassify) {
		this.adminClassify = adminClassify;
	}

	@KSMethod
	@SimplePropertyAttribute(name ="isIncludeFuture")
	public boolean isIncludeFuture()
	{
		return this.isIncludeFuture;
	}

	public void setIncludeFuture(boolean isIncludeFuture)
	{
		this.isIncludeFuture = isIncludeFuture;
	}

	/**
	 * All six properties are passed even when null; the boolean is boxed. Only when queryDate is
	 * "1" are the two extra flags sent as false. A null parameter from the parent is returned
	 * unchanged.
	 */
	protected ListShowParameter createAndSetListShowParameter(String sourceMethod)
	{
		ListShowParameter listShowParameter = super.createAndSetListShowParameter(sourceMethod);
		if (Objects.nonNull(listShowParameter)) {
			listShowParameter.setCustomParam("adminClassify", this.adminClassify);
			listShowParameter.setCustomParam("showStyle",this.showStyle);
			listShowParameter.setCustomParam("queryDate", this.queryDate);
			listShowParameter.setCustomParam("dateField", this.dateField);
			listShowParameter.setCustomParam("returnType", this.returnType);
			listShowParameter.setCustomParam("isIncludeFuture", Boolean.valueOf(this.isIncludeFuture));
			if ("1".equals(this.queryDate)) {
				listShowParameter.setCustomParam("selData", Boolean.valueOf(false));
				listShowParameter.setCustomParam("isShowCurrentNumAndName", Boolean.valueOf(false));
			}
		}
		return listShowParameter;
	}

	protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType)
	{
		FuzzySearch setting = super.loadLookUpSetting(refBDType);
		// Only the combo column whose id is "id" can change: queryDate "1" with returnType "boid"
		// turns it into "boid", and queryDate "0" with returnType "id" turns it into "sourcevid".
		// All other pairs leave it as "id".
		for (ShowColumn comboListField : setting.getComboListFields()) {
			if (!("id".equals(comboListField.getId())))
				continue;
			if (("1".equals(this.queryDate)) && ("boid".equals(this.returnType)))
				comboListField.setId("boid");
			if (("0".equals(this.queryDate)) && ("id".equals(this.returnType))) {
				comboListField.setId("sourcevid");
			}
		}
		return setting;
	}

	protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters)
	{
		// Base filters are kept only for the pairs ("0","boid") and ("1","id"); any other pair,
		// for example ("1","boid"), resolves the key with an empty filter list.
		if(((("0".equals(this.queryDate)) && ("boid".equals(this.returnType)))) || (("1".equals(this.queryDate)) && ("id".equals(this.returnType)))){
			super.setItemValueByID(pk, index, baseQFilters);
		}
		else
			super.setItemValueByID(pk, index, new ArrayList());
	}

	@Override
	public void closedCallBack(final ClosedCallBackEvent e) {
		// The flag is set before the parent handles the close, so that handling can read it;
		// nothing here removes it afterwards.
		getModel().putContextVariable("skipVerifyIds",true);
		super.closedCallBack(e);
	}
}
