/*
 * Workflow task listener that, once a task has been handled, filters the case and then calls the
 * shared notifyActivity with the task's execution. Filtering depends on the node template's
 * hrcs_activity record and on the entity's hrcs_activityclientconf transtatus; notify itself only
 * logs.
 */
package kd.bos.ext.hr.wf.listener;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.delegate.TaskListener;

/**
 * HR活动监听器
 * 作为创建WorkFlow时添加的插件
 * 在单据处理完成后调用
 */
public class ActivityAfterTaskListener extends AbstractActivityListener implements TaskListener {
    private static final long serialVersionUID = -4087478690012898620L;

    private static final Log LOGGER = LogFactory.getLog(ActivityAfterTaskListener.class);

    @Override
    public void notify(AgentTask agentTask) {
        LOGGER.info("notify");
    }

    @Override
    public void afterHandleTask(AgentTask task, String evtName, Map<String, Object> executeParam) {
        AgentExecution execution = task.getExecution();
        // Null is tested first so the comparison with 0, which unboxes the Long, is only reached
        // for a present id.
        if (execution.getCurrentTaskId() == null || execution.getCurrentTaskId() == 0) {
            LOGGER.info("currentTaskId is null, do not notifyActivity in afterHandleTask, return. ");
            return;
        }
        // 添加配置信息检验：需要加控制，不是新架构的业务，走以前的流程
        String entityNumber = task.getEntityNumber();
        if (StringUtils.isEmpty(entityNumber)) {
            LOGGER.info("entityNumber is empty, do not notifyActivity in afterHandleTask, return. ");
            return;
        }
        boolean checkFlag = true;
        WorkflowElement currentFlowElement = execution.getCurrentFlowElement();
        if (currentFlowElement instanceof FlowElement) {
            String nodeTemplate = ((FlowElement)execution.getCurrentFlowElement()).getTemplate();
            LOGGER.info("ActivityAfterTaskListener.notify nodeTemplate: {}", nodeTemplate);
            if (StringUtils.isNotBlank(nodeTemplate)) {
                QFilter qFilter = new QFilter("number", "=", nodeTemplate);
                DynamicObject activityItem = BusinessDataServiceHelper.loadSingle("hrcs_activity",
                        "newtype", new QFilter[] { qFilter });
                // checkFlag ends false when no activity matches the template or its newtype is
                // "0"; the configuration check below is then skipped and notifyActivity runs
                // directly, while a missing or blank template keeps the check.
                checkFlag = activityItem != null && !"0".equals(activityItem.getString("newtype"));
            }
        }
        if (checkFlag) {
            QFilter entFilter = new QFilter("bizobj", "=", entityNumber);
            DynamicObject mqConfDyObj = BusinessDataServiceHelper.loadSingle("hrcs_activityclientconf",
                    "transtatus", new QFilter[] { entFilter });
            // With checkFlag set, a missing configuration row or transtatus "0" stops here; any
            // other value, including "1", continues to notifyActivity, the opposite test to the
            // entering-node listener.
            if (mqConfDyObj == null || "0".equals(mqConfDyObj.getString("transtatus"))) {
                LOGGER.info(
                        "BillNo:{}, entityNumber:{}, message status :{}, do not notifyActivity in afterHandleTask, return. ",
                        task.getBillNo(), entityNumber, mqConfDyObj != null ? mqConfDyObj.getString("transtatus") : "");
                return;
            }
            LOGGER.info(
                    "BillNo:{}, entityNumber:{}, message status :{}, to execute notifyActivity in afterHandleTask. ",
                    task.getBillNo(), entityNumber, mqConfDyObj.getString("transtatus"));
        }

        // 抽象类，主要处理入参和出参，并返回
        super.notifyActivity(execution);
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }
}
