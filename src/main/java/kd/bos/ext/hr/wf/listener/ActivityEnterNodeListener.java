/*
 * Execution listener that, when a workflow node is entered, applies the same template and
 * client-configuration filter as the after-task listener before calling notifyActivity, but stops
 * when transtatus is "1" rather than "0". It also offers notifyByWithdraw, which asks the remote
 * activity service to revoke activities for the execution's bill and logs rather than throws on
 * failure.
 */
package kd.bos.ext.hr.wf.listener;

import com.google.common.collect.Lists;

import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.ExecutionListener;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * HRActivity进入节点时调用，触发HR活动识别
 * 作为创建WorkFlow时添加的插件
 * 在单据进入节点后调用
 */
public class ActivityEnterNodeListener extends AbstractActivityListener implements ExecutionListener {

    private static final long serialVersionUID = -8956460042475785119L;

    private static final Log LOGGER = LogFactory.getLog(ActivityEnterNodeListener.class);

    @Override
    public void notify(AgentExecution execution) {
        // The null check comes first so the Long is only unboxed when present.
        if (execution.getCurrentTaskId() == null || execution.getCurrentTaskId() == 0) {
            LOGGER.info("Current task id is null or 0, do not notifyActivity in notify, return. ");
            return;
        }
        // 添加配置信息检验：需要加控制，可能是新架构，也可能不是
        AgentTask agentTask = execution.getCurrentTask();
        // Optional guards against a null current task; a null task and an empty entity number both
        // return before any lookup.
        String entityNumber = Optional.ofNullable(agentTask).map(AgentTask::getEntityNumber).orElse(null);
        if (StringUtils.isEmpty(entityNumber)) {
            LOGGER.info("Current entityNumber is empty, do not notifyActivity in notify, return. ");
            return;
        }
        boolean checkFlag = true;
        WorkflowElement currentFlowElement = execution.getCurrentFlowElement();
        if (currentFlowElement instanceof FlowElement) {
            String nodeTemplate = ((FlowElement)execution.getCurrentFlowElement()).getTemplate();
            LOGGER.info("ActivityEnterNodeListener.notify nodeTemplate: {}", nodeTemplate);
            if (StringUtils.isNotBlank(nodeTemplate)) {
                QFilter qFilter = new QFilter("number", "=", nodeTemplate);
                DynamicObject activityItem = BusinessDataServiceHelper.loadSingle("hrcs_activity",
                        "newtype", new QFilter[] { qFilter });
                // No matching activity, or newtype "0", clears checkFlag, so the configuration
                // check is skipped and notifyActivity runs directly.
                checkFlag = activityItem != null && !"0".equals(activityItem.getString("newtype"));
            }
        }
        if (checkFlag) {
            QFilter entFilter = new QFilter("bizobj", "=", entityNumber);
            DynamicObject mqConfDyObj = BusinessDataServiceHelper.loadSingle("hrcs_activityclientconf",
                    "transtatus", new QFilter[] { entFilter });
            // With checkFlag set, notifying needs a configuration row whose transtatus is not "1";
            // transtatus "0" proceeds here but stops the after-task listener, while "1" does the
            // opposite.
            if (mqConfDyObj == null || "1".equals(mqConfDyObj.getString("transtatus"))) {
                LOGGER.info("BillNo:{}, entityNumber:{}, message status :{}, " +
                                "do not notifyActivity in notify, return. ",
                            agentTask.getBillNo(),
                            entityNumber,
                            mqConfDyObj != null ? mqConfDyObj.getString("transtatus") : "");
                return;
            }
            LOGGER.info("BillNo:{}, entityNumber:{}, message status :{}, " +
                        "to execute notifyActivity in notify. ",
                            agentTask.getBillNo(),
                            entityNumber,
                            mqConfDyObj.getString("transtatus"));
        }
        // 抽象类，主要处理入参和出参，并返回
        super.notifyActivity(execution);
    }

    /**
     * 触发撤回
     * @param execution
     */
    public void notifyByWithdraw(AgentExecution execution) {
        if (null == execution) {
            LOGGER.info("Current null execution.");
            return;
        }
        String billId = execution.getBusinessKey();
        String entityNumber = execution.getEntityNumber();
        long taskId = execution.getCurrentTaskId();
        //防止执行人为空
        Set<Long> participants = execution.getCurrentTask().getParticipants();
        // The revoking user defaults to the current request user and is replaced by the first
        // participant when the task has any; with several participants, which comes first depends
        // on the set's iteration order.
        long userId = RequestContext.get().getCurrUserId();
        if(!participants.isEmpty()){
            userId = participants.iterator().next();
        }else{
            LOGGER.info("Current participants is null with bill[billId: {}, entityNumber: {}] and taskId: {}.",
                        billId, entityNumber, taskId);
        }
        LOGGER.info("Start withdraw bill[id: {},entityNumber:{}] with taskId: {} and userId: {}.",
                    billId, entityNumber, taskId, userId);
        try {
            // The bill id is wrapped in a one-element list and sent with the chosen user id to
            // batchRevocation.
            DispatchServiceHelper.invokeBizService(
                    "hrmp",
                    "hrcs",
                    "IHRCSActivityService",
                    "batchRevocation",
                    new Object[] { Lists.newArrayList(billId), userId });
        } catch (Exception exception) {
            // Any exception from the remote call is logged and not rethrown, so the method returns
            // normally even when revocation fails.
            LOGGER.error("Withdraw failed with bill[id: " + billId + ",entityNumber: " + entityNumber + "], " +
                        "taskId: " + taskId + ".", exception);
        }
        LOGGER.info("Success withdraw bill[id: {},entityNumber:{}] with taskId: {} and userId: {}.",
                    billId, entityNumber, taskId, userId);
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }
}
