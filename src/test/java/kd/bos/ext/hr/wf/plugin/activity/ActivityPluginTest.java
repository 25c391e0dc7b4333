/*
 * Checks two HR activity workflow plugins against data registered in Host.
 * ActivityCompleteHandlePlugin maps the task's global id to the activity instance's workflow task
 * and completes it on a complete operation, with the caller's audit parameters. ActivitySkipPlugin
 * loads the activity group instance for the execution's business key through
 * IHRCSActivityGroupInsService. It then decides from the node's template and the instance's
 * activity entries whether the node's skip condition holds.
 */
package kd.bos.ext.hr.wf.plugin.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.standin.Host;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.engine.impl.WorkflowElementImpl;
import kd.bos.workflow.engine.task.TaskInfo;

class ActivityPluginTest {
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * When ignore is null, the ignoreTerminateWorkFlowTask key is left out of the map.
     */
    private static Map<String, Object> params(String decision, String ignore) {
        Map<String, Object> params = new HashMap<>();
        params.put("auditUserId", 7L);
        params.put("auditNumber", decision);
        params.put("auditMessage", "ok");
        if (ignore != null) {
            params.put("ignoreTerminateWorkFlowTask", ignore);
        }
        return params;
    }

    @Test
    void completeEventCompletesTheActivityWorkflowTask() {
        MainEntityType ins = new MainEntityType("hrcs_activityins");
        // Links global task id 9, the AgentTask's id, to workflow task 9001.
        ins.addProperty(new LongProp("globaltaskid"));
        ins.addProperty(new LongProp("wfcurtaskid"));
        DynamicObject row = new DynamicObject(ins);
        row.set("globaltaskid", 9L);
        row.set("wfcurtaskid", 9001L);
        Host.rows("hrcs_activityins").add(row);
        Host.workflowTasks().put(9001L, new TaskInfo(9001L, "HR node"));
        AgentTask task = new AgentTask();
        task.setId(9L);
        ActivityCompleteHandlePlugin plugin = new ActivityCompleteHandlePlugin();

        Map<String, Object> consent = params("consent", null);
        // "Complete" with a capital C completes the task and "audit" does not, so one completion
        // is expected after both calls.
        plugin.handleTask(task, "Complete", consent);
        plugin.handleTask(task, "audit", consent);
        assertEquals(1, Host.completedTasks().size());
        // For consent, the caller's params map itself is passed on.
        assertEquals(Arrays.asList(9001L, 7L, "consent", "ok", consent),
                Arrays.asList(Host.completedTasks().get(0).values().toArray()));

        // A terminal decision with the TRUE flag completes nothing.
        plugin.handleTask(task, "complete", params("terminal", "TRUE"));
        assertEquals(1, Host.completedTasks().size());
        plugin.handleTask(task, "complete", params("terminal", null));
        // A terminal decision without the flag is completed with an empty map instead of the
        // params.
        assertEquals(Arrays.asList(9001L, 7L, "terminal", "ok", new HashMap<>()),
                Arrays.asList(Host.completedTasks().get(1).values().toArray()));
    }

    private static AgentExecution execution(WorkflowElementImpl node) {
        DynamicObjectType activity = new DynamicObjectType("hrcs_activity");
        activity.setPrimaryKey(activity.addProperty(new LongProp("id")));
        activity.addProperty(new TextProp("number"));
        DynamicObjectType entry = new DynamicObjectType("entryentity");
        entry.addProperty(new TextProp("status"));
        entry.addProperty(new DynamicComplexProperty("activity", activity));
        DynamicObjectType groupIns = new DynamicObjectType("hrcs_activitygroupins");
        groupIns.addProperty(new DynamicCollectionProperty("entryentity", entry));
        DynamicObject instance = new DynamicObject(groupIns);
        // ACT1 is in the instance with status 1 and ACT2 with status 0.
        String[][] entries = {{"1", "ACT1"}, {"0", "ACT2"}};
        for (String[] e : entries) {
            DynamicObject line = instance.getDynamicObjectCollection("entryentity").addNew();
            line.set("status", e[0]);
            DynamicObject act = new DynamicObject(activity);
            act.set("number", e[1]);
            line.set("activity", act);
        }
        Host.registerService("hrmp", "hrcs", "IHRCSActivityGroupInsService",
                (m, a) -> (Long) a[0] == 100L ? instance : null);
        AgentExecution execution = new AgentExecution();
        execution.setBusinessKey("100");
        execution.setEntityNumber("hrcs_bill");
        execution.setCurrentFlowElement(node);
        return execution;
    }

    private static WorkflowElementImpl node(String template) {
        WorkflowElementImpl node = new WorkflowElementImpl("node1");
        node.setPropertyValue("template", template);
        return node;
    }

    @Test
    void aNodeIsSkippedOnlyWhenItsTemplateIsNoEnabledActivityOfTheInstance() {
        ActivitySkipPlugin plugin = new ActivitySkipPlugin();
        // ACT2 has status 0, so the node is skipped. ACT1 has status 1 and is not. A node without
        // a template is never skipped.
        assertTrue(plugin.hasTrueCondition(execution(node("ACT2"))));
        assertFalse(plugin.hasTrueCondition(execution(node("ACT1"))));
        assertFalse(plugin.hasTrueCondition(execution(node(null))));
        AuditTask audit = new AuditTask("node2");
        audit.setTemplate("ACT3");
        // ACT3 is not in the instance at all, and the node is still skipped.
        assertTrue(plugin.hasTrueCondition(execution(audit)));
        AgentExecution noInstance = execution(node("ACT2"));
        noInstance.setBusinessKey("101");
        // With no instance for key 101, the node is not skipped.
        assertFalse(plugin.hasTrueCondition(noInstance));
    }
}
