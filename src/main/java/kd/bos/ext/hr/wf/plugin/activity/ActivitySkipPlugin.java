/*
 * Decides whether the workflow should skip its current node, by comparing the node's template with
 * the active activities of an activity group instance. The business key is taken as the id of that
 * instance, which is fetched through a remote hrcs service. The method returns true, meaning skip,
 * only when the template is absent from the activity numbers of entries whose status is "1". A
 * blank template, a blank or zero key, a missing instance or any exception all yield false, so the
 * node runs normally.
 */
package kd.bos.ext.hr.wf.plugin.activity;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.WorkflowElementImpl;

/**
 * 活动组实例跳过校验 当前节点的活动不在活动组实例状态为1的活动中时跳过
 */
public class ActivitySkipPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(ActivitySkipPlugin.class);

    @Override
    public boolean hasTrueCondition(AgentExecution execution) {
        try {
            WorkflowElement currentFlowElement = execution.getCurrentFlowElement();
            String template = "";
            // The template comes from the AuditTask getter or from the generic "template"
            // property; any other element type leaves it empty, which leads to false below.
            if (currentFlowElement instanceof AuditTask) {
                template = ((AuditTask) currentFlowElement).getTemplate();
            } else if (currentFlowElement instanceof WorkflowElementImpl) {
                // 从节点属性中取模板
                template = (String) currentFlowElement.getPropertyValue("template");
            }
            String entityNumber = execution.getEntityNumber();
            String businessKey = execution.getBusinessKey();
            LOGGER.info("Got data: {} with current activity number: {}, entity number: {}.", businessKey, template,
                entityNumber);
            // billId
            Long billId = StringUtils.isEmpty(businessKey) ? 0L : Long.parseLong(execution.getBusinessKey());
            if (0L == billId || StringUtils.isEmpty(template)) {
                LOGGER.info("Mismatch current activity: {} and billId: {}.", template, billId);
                return false;
            }
            try {
                // 查询活动组实例
                DynamicObject instanceDyn = (DynamicObject) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                    "IHRCSActivityGroupInsService", "queryActivityGroupInsById", new Object[]{billId});
                if (instanceDyn == null) {
                    LOGGER.info("Can not find activity group instance with bill id: {}.", billId);
                    return false;
                }
                DynamicObjectCollection entryentity = instanceDyn.getDynamicObjectCollection("entryentity");
                // 状态为1的活动编号
                List<String> activityNumbers = entryentity.stream().filter(entry -> "1".equals(entry.getString("status"))).map(entry -> entry.getString("activity.number")).collect(Collectors.toList());
                LOGGER.info("Got activity group instance activity numbers: {} with current activity number: {}, entity number: {}, billId: {}.",
                    activityNumbers, template, entityNumber, billId);
                if (activityNumbers.contains(template)) {
                    return false;
                } else {
                    LOGGER.info("Mismatch current activity number: {}, entity number: {}, billId: {}. Result: skip.",
                        template, entityNumber, billId);
                    return true;
                }
            } catch (Exception exception) {
                // A failed remote call is only logged; control falls through to the final false,
                // so the node is not skipped.
                LOGGER.error("Got exception when invoke rpc method.", exception);
            }
        } catch (Exception exception) {
            LOGGER.error("Got exception when invoke method.", exception);
        }
        // Reached only after one of the caught exceptions.
        return false;
    }
}
