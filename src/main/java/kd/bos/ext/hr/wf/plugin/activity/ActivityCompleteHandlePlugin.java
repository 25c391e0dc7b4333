/*
 * Completes the approval-workflow task linked to an activity task when that activity task
 * completes. On a "complete" event it finds the activity instance whose globaltaskid equals the
 * agent task's id and reads the workflow task id stored on it. It then completes that workflow
 * task with the auditor id, decision number and opinion taken from the event params. A "terminal"
 * decision completes it with an empty variable map, and only when params do not set
 * ignoreTerminateWorkFlowTask to "true". Any other decision passes the whole params map on.
 */
package kd.bos.ext.hr.wf.plugin.activity;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.ITaskPlugin;
import kd.bos.workflow.engine.task.TaskInfo;

/**
 * 任务完成时提交对应的审批流任务
 */
public class ActivityCompleteHandlePlugin implements ITaskPlugin {

    private static final Log LOGGER = LogFactory.getLog(ActivityCompleteHandlePlugin.class);

    private static final String ENTITY_NAME = "hrcs_activityins";
    private static final String EVENT_NAME_COMPLETE = "complete";
    private static final String WF_TASK_ID = "wfcurtaskid";
    private static final String GLOBAL_TASK_ID = "globaltaskid";
    private static final String COMMA = ",";
    private static final String HANDLERS = "handlers";

    private static final String DEC_OPTION_NUMBER_KEY = "auditNumber";
    private static final String AUDIT_MESSAGE_KEY = "auditMessage";


    @Override
    public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        try {
            LOGGER.info("Got event name:{} and params:{}.", eventName, params);
            // The match ignores case, so "Complete" also triggers the handling; any other event
            // returns without doing anything.
            if (EVENT_NAME_COMPLETE.equalsIgnoreCase(eventName)) {
                Long globalTaskId = agentTask.getId();
                // Only wfcurtaskid and handlers are loaded; when no instance matches the global
                // task id the result is null, and the method ends after logging.
                DynamicObject activityIns = BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                    WF_TASK_ID + COMMA + HANDLERS,
                    new QFilter[]{new QFilter(GLOBAL_TASK_ID, "=", globalTaskId)});
                LOGGER.info("Got activity instance:{} with global task id:{}.", activityIns, globalTaskId);
                if (null != activityIns) {
                    Long wfTaskId = activityIns.getLong(WF_TASK_ID);
                    // 操作人
                    Long handler = (Long) params.get("auditUserId");
                    // 操作
                    String decOptionNumber = (String) params.get(DEC_OPTION_NUMBER_KEY);
                    // 审批意见
                    String auditMessage = (String) params.get(AUDIT_MESSAGE_KEY);
                    LOGGER.info("Complete workflow task:{}, handler:{}, decOptionNumber:{}, auditMessage:{}, params:{}.",
                        wfTaskId, handler, decOptionNumber, auditMessage, params);
                    TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
                    LOGGER.info("Got taskInfo: {} with wfTaskId:{}.", taskInfo, wfTaskId);
                    // If the stored workflow task id no longer resolves to a task, nothing is
                    // completed, but the success line below is still logged.
                    if (null != taskInfo) {
                        // 终止
                        if ("terminal".equals(decOptionNumber)) {
                            // The flag is read as a string: a missing key defaults to "false", and
                            // parseBoolean treats anything other than "true" (in any case) as
                            // false, so termination proceeds.
                            boolean ignoreTerminateWorkFlowTask = Boolean.parseBoolean(
                                (String) params.getOrDefault("ignoreTerminateWorkFlowTask", "false"));
                            if (!ignoreTerminateWorkFlowTask) {
                                // On termination an empty map is passed, so none of the event
                                // params reach the workflow task as variables.
                                WorkflowServiceHelper.completeTask(wfTaskId, handler, decOptionNumber, auditMessage,
                                    Maps.newHashMap());
                            }
                        } else {
                            WorkflowServiceHelper.completeTask(wfTaskId, handler, decOptionNumber, auditMessage,
                                params);
                        }
                    }
                    LOGGER.info("Complete workflow task success.");
                }
            }
        } catch (Exception e) {
            LOGGER.error("Got handle task exception.", e);
            // The exception is logged and then rethrown, so the workflow engine still sees the
            // failure.
            throw e;
        }
    }
}
