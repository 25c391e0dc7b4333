/*
 * Writes subclass-chosen values into the status and billstatus fields of every record of an
 * operation, saves all records in one call and then gives subclasses a hook. preparePropertys asks
 * for the fields so they are loaded before execute writes them. Both steps skip a field the entity
 * type lacks. auditStatus and billAuditStatus start as null, so a subclass must assign them before
 * execute or null is written.
 */
package kd.bos.ext.hr.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.service.OperateService;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Sets the audit status and the bill status of the operation's records to the values a subclass
 * gives, then saves them.
 */
public class AuditStatusConvertOperateService extends OperateService {

	private static final String AUDIT_STATUS_FIELD = "status";
	private static final String BILL_STATUS_FIELD = "billstatus";

	/** The audit status to write into the "status" field. */
	protected String auditStatus;
	/** The bill status to write into the "billstatus" field. */
	protected String billAuditStatus;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
	}

	@Override
	protected void preparePropertys(List<String> fieldKeys) {
		super.preparePropertys(fieldKeys);
		// Only the status fields the entity has are loaded and written.
		if (hasField(AUDIT_STATUS_FIELD)) {
			fieldKeys.add(AUDIT_STATUS_FIELD);
		}
		if (hasField(BILL_STATUS_FIELD)) {
			fieldKeys.add(BILL_STATUS_FIELD);
		}
	}

	@Override
	protected void execute(DynamicObject[] dataEntities) {
		for (DynamicObject dataEntity : dataEntities) {
			if (hasField(AUDIT_STATUS_FIELD)) {
				dataEntity.set(AUDIT_STATUS_FIELD, auditStatus);
			}
			if (hasField(BILL_STATUS_FIELD)) {
				dataEntity.set(BILL_STATUS_FIELD, billAuditStatus);
			}
		}
		// One save covers the whole array after every record is updated; the hook below runs only
		// if this call returns, so a failed save never reaches it.
		SaveServiceHelper.save(dataEntities);
		afterUpdateAuditStatus(dataEntities);
	}

	/**
	 * Called after the records were saved with their new status.
	 */
	protected void afterUpdateAuditStatus(DynamicObject[] objs) {
	}

	private boolean hasField(String fieldKey) {
		// billEntityType is inherited from OperateService and looked up again on every call, once
		// per record per field in execute.
		return billEntityType.getProperty(fieldKey) != null;
	}
}
