// Stand-in for the host platform's class kd.bos.workflow.api.AgentExecution.
package kd.bos.workflow.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A running process at its current node, as listeners and plug-ins see it. */
public class AgentExecution {
    private String businessKey;
    private String entityNumber;
    private WorkflowElement currentFlowElement;
    private Long startUserId;
    private final Map<String, Object> variables = new HashMap<>();
    private Long processDefinitionId;
    private Long processInstanceId;
    private Long currentTaskId;
    private AgentTask currentTask;
    private List<Long> currentApprover = new ArrayList<>();

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public WorkflowElement getCurrentFlowElement() {
        return currentFlowElement;
    }

    public void setCurrentFlowElement(WorkflowElement currentFlowElement) {
        this.currentFlowElement = currentFlowElement;
    }

    public Long getStartUserId() {
        return startUserId;
    }

    public void setStartUserId(Long startUserId) {
        this.startUserId = startUserId;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(Long processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Long getCurrentTaskId() {
        return currentTaskId;
    }

    public void setCurrentTaskId(Long currentTaskId) {
        this.currentTaskId = currentTaskId;
    }

    public AgentTask getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(AgentTask currentTask) {
        this.currentTask = currentTask;
    }

    public List<Long> getCurrentApprover() {
        return currentApprover;
    }

    public void setCurrentApprover(List<Long> currentApprover) {
        this.currentApprover = currentApprover;
    }
}
