/*
 * Discard operation that sets the inherited auditStatus and billAuditStatus to "F" and adds
 * isexistsworkflow to the prepared fields, leaving the rest to the parent service.
 */
package kd.bos.ext.hr.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class Discard extends AuditStatusConvertOperateService {
	
	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		// Both values are assigned before super.initialize so they are already in place when the
		// parent setup runs.
		super.auditStatus = "F";
		super.billAuditStatus = "F";
		super.initialize(entityType, operationKey, dataEntites);
	}

	@Override
	protected void preparePropertys(List<String> fieldKeys) {
		super.preparePropertys(fieldKeys);
	    fieldKeys.add("isexistsworkflow");
	}

	@Override
	 protected void afterUpdateAuditStatus(DynamicObject[] objs) {
		super.afterUpdateAuditStatus(objs);
	  }
	
}
