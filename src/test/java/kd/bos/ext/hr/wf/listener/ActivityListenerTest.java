/*
 * Runs the HR activity workflow listeners against bill 100 of hrcs_bill, with hrcs services
 * registered as lambdas that record their arguments. The enter-node path first checks the current
 * task, the bill's client config and the scheme string. It then calls
 * IHRCSActivityWorkflowService, which is recorded in notified and returns success pk 300. That pk
 * is looked up through IHRCSActivityService: flow param 2 completes workflow task 9001 of the
 * activity instance and writes a comment, 1 leaves the task alone, and other values throw.
 * Withdrawal calls the same service's other methods, which are recorded in revoked.
 */
package kd.bos.ext.hr.wf.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.standin.Host;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.CustomParam;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impl.WorkflowElementImpl;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

class ActivityListenerTest {
    /**
     * The argument array of each IHRCSActivityWorkflowService call.
     */
    private final List<Object[]> notified = new ArrayList<>();
    /**
     * The argument array of each IHRCSActivityService call other than the two lookups.
     */
    private final List<Object[]> revoked = new ArrayList<>();
    /**
     * Read by the service lambda at call time, so a test can change it between notifications.
     */
    private int flowParam = 2;

    @BeforeEach
    void setUp() {
        Host.reset();
        RequestContext rc = new RequestContext();
        // User 7 is the fallback revoker when the task has no participants.
        rc.setUserId("7");
        RequestContext.set(rc);
        MainEntityType bill = new MainEntityType("hrcs_bill");
        bill.addProperty(new LongProp("id"));
        bill.addProperty(new TextProp("name"));
        bill.addProperty(new TextProp("number"));
        Host.registerEntityType(bill);
        Host.rows("hrcs_bill").add(row(bill, "id", 100L, "name", "Bill A", "number", "B-1"));
        // With transtatus 0 the enter-node listener notifies and the after-task listener doesn't.
        // With 1 it is the other way round.
        clientConf("0");
        MainEntityType ins = new MainEntityType("hrcs_activityins");
        ins.addProperty(new LongProp("wfcurtaskid"));
        Host.registerService("hrmp", "hrcs", "IHRCSActivityGroupInsService", (m, a) -> null);
        Host.registerService("hrmp", "hrcs", "IHRCSActivityWorkflowService", (m, a) -> {
            notified.add(a);
            OperationResult result = new OperationResult();
            // Pk 300 is the id the flow-param and activity-instance lookups answer for.
            result.getSuccessPkIds().add(300L);
            return result;
        });
        Host.registerService("hrmp", "hrcs", "IHRCSActivityService", (m, a) -> {
            switch (m) {
                case "getFlowParam":
                    // The id is the first argument of getFlowParam but the second of
                    // getActivityInsById.
                    return (Long) a[0] == 300L ? flowParam : null;
                case "getActivityInsById":
                    return (Long) a[1] == 300L ? row(ins, "wfcurtaskid", 9001L) : null;
                default:
                    revoked.add(a);
                    return null;
            }
        });
        // Task 9001's name becomes the comment's activity name.
        Host.workflowTasks().put(9001L, new TaskInfo(9001L, "HR node"));
    }

    /**
     * Values come as field name and value pairs.
     */
    private static DynamicObject row(MainEntityType type, Object... values) {
        DynamicObject obj = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private static void clientConf(String transtatus) {
        MainEntityType type = new MainEntityType("hrcs_activityclientconf");
        type.addProperty(new TextProp("bizobj"));
        type.addProperty(new TextProp("transtatus"));
        // Cleared first, so the bill has exactly one client config row.
        Host.rows("hrcs_activityclientconf").clear();
        Host.rows("hrcs_activityclientconf").add(row(type, "bizobj", "hrcs_bill", "transtatus", transtatus));
    }

    private static AgentExecution execution(String scheme) {
        WorkflowElementImpl node = new WorkflowElementImpl("node1");
        node.setPropertyValue("customParams", Arrays.asList(new CustomParam("x", false), new CustomParam("5", true)));
        AgentExecution execution = new AgentExecution();
        // Matches the id of the bill row added in setUp.
        execution.setBusinessKey("100");
        execution.setEntityNumber("hrcs_bill");
        execution.setCurrentFlowElement(node);
        execution.setStartUserId(7L);
        // The scheme must have the $$ separator. A scheme without it is rejected before any
        // notification.
        execution.setVariable("hr_scheme", scheme);
        // A current task id of 0 counts as no task, and no notification is sent.
        execution.setCurrentTaskId(9L);
        AgentTask task = new AgentTask();
        task.setId(9L);
        task.setEntityNumber("hrcs_bill");
        task.setBillNo("B-1");
        task.setExecution(execution);
        execution.setCurrentTask(task);
        return execution;
    }

    @Test
    void enteringTheNodeWithFlowParam2CompletesTheLinkedTaskAndComments() {
        new ActivityEnterNodeListener().notify(execution("S1$$V1"));

        assertEquals(1, notified.size());
        // The first five arguments are the node id, business key, entity, start user and scheme.
        assertEquals(Arrays.asList("node1", "100", "hrcs_bill", 7L, "S1$$V1"), Arrays.asList(notified.get(0)).subList(0, 5));
        Map<String, Object> done = Host.completedTasks().get(0);
        // Task 9001 is completed by user 7 with consent, an empty message and the nocomment
        // option.
        assertEquals(Arrays.asList(9001L, 7L, "consent", "", Collections.singletonMap("nocomment", true)),
                new ArrayList<>(done.values()));
        Comment comment = Host.comments().get(0);
        assertEquals(Arrays.asList(9001L, "comment", "HR node", "处理中"), Arrays.asList(comment.getTaskId(),
                comment.getType(), comment.getActivityName(), comment.getResultName().getLocaleValue()));
    }

    @Test
    void flowParam1LeavesTheTaskToTheWorkflowAndOthersThrow() {
        // Flow param 1 still notifies but completes no task.
        flowParam = 1;
        new ActivityEnterNodeListener().notify(execution("S1$$V1"));
        assertEquals(1, notified.size());
        assertTrue(Host.completedTasks().isEmpty());

        flowParam = 3;
        assertThrows(KDBizException.class, () -> new ActivityEnterNodeListener().notify(execution("S1$$V1")));
    }

    @Test
    void clientConfigAndTaskGuardTheNotification() {
        AgentExecution noTask = execution("S1$$V1");
        noTask.setCurrentTaskId(0L);
        new ActivityEnterNodeListener().notify(noTask);
        // Each of these three calls is expected to send nothing: no task, transtatus 1, and no
        // config row.
        clientConf("1");
        new ActivityEnterNodeListener().notify(execution("S1$$V1"));
        Host.rows("hrcs_activityclientconf").clear();
        new ActivityEnterNodeListener().notify(execution("S1$$V1"));
        assertTrue(notified.isEmpty());

        // an activity of the old kind (newtype "0") is notified whatever the client config says
        MainEntityType activity = new MainEntityType("hrcs_activity");
        activity.addProperty(new TextProp("number"));
        activity.addProperty(new TextProp("newtype"));
        Host.rows("hrcs_activity").add(row(activity, "number", "ACT1", "newtype", "0"));
        FlowElement node = new FlowElement("node1");
        // The node template links the node to activity ACT1.
        node.setTemplate("ACT1");
        node.setPropertyValue("customParams", Arrays.asList(new CustomParam("5", true)));
        AgentExecution execution = execution("S1$$V1");
        execution.setCurrentFlowElement(node);
        new ActivityEnterNodeListener().notify(execution);
        assertEquals(1, notified.size());
    }

    @Test
    void aMalformedSchemeStringIsAnErrorBeforeTheNotification() {
        KDBizException e = assertThrows(KDBizException.class,
                () -> new ActivityEnterNodeListener().notify(execution("S1")));

        assertEquals("方案字符串“S1”解析错误。", e.getMessage());
        assertTrue(notified.isEmpty());
    }

    @Test
    void afterTaskNotifiesOnlyWhenTheClientConfigDefersToIt() {
        AgentExecution execution = execution("S1$$V1");
        // With transtatus 0 the after-task listener does nothing.
        new ActivityAfterTaskListener().afterHandleTask(execution.getCurrentTask(), "audit", null);
        assertTrue(notified.isEmpty());

        clientConf("1");
        new ActivityAfterTaskListener().afterHandleTask(execution.getCurrentTask(), "audit", null);
        assertEquals(1, notified.size());
        // Once notified, the after-task path completes the task with consent too.
        assertEquals("consent", Host.completedTasks().get(0).get("decisionNumber"));
    }

    @Test
    void withdrawRevokesTheBillForTheFirstParticipantElseTheCurrentUser() {
        AgentExecution execution = execution("S1$$V1");
        execution.getCurrentTask().setParticipants(new HashSet<>(Arrays.asList(11L)));
        ActivityEnterNodeListener listener = new ActivityEnterNodeListener();
        // The first call revokes for participant 11, the second for user 7 since the participants
        // are empty, and the null call records nothing.
        listener.notifyByWithdraw(execution);
        execution.getCurrentTask().getParticipants().clear();
        listener.notifyByWithdraw(execution);
        listener.notifyByWithdraw(null);

        assertEquals(Arrays.asList(Arrays.asList("100"), 11L), Arrays.asList(revoked.get(0)));
        assertEquals(Arrays.asList(Arrays.asList("100"), 7L), Arrays.asList(revoked.get(1)));
        assertEquals(2, revoked.size());
    }
}
