// Stand-in for the host platform's class kd.bos.entity.operate.service.OperateService.
package kd.bos.entity.operate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * A service that an entity operation runs on its records. The host runs it with
 * {@link #invokeOperation}: initialize, collect the fields to load, then execute.
 */
public abstract class OperateService {
    protected MainEntityType billEntityType;
    protected String operationKey;
    protected DynamicObject[] dataEntities;

    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
        this.billEntityType = entityType;
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    /** Adds the fields the service needs on the records. */
    protected void preparePropertys(List<String> fieldKeys) {
    }

    /** The service's work on the operation's records. */
    protected abstract void execute(DynamicObject[] dataEntities);

    /** Runs the service as the host does; returns the field keys it asked for. */
    public List<String> invokeOperation(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
        initialize(entityType, operationKey, dataEntities);
        List<String> fieldKeys = new ArrayList<>();
        preparePropertys(fieldKeys);
        execute(this.dataEntities);
        return fieldKeys;
    }
}
