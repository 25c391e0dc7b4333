// Stand-in for the host platform's class kd.bos.workflow.api.AgentTask.
package kd.bos.workflow.api;

import java.util.LinkedHashSet;
import java.util.Set;

/** A workflow task as listeners and plug-ins see it. */
public class AgentTask {
    private Long id;
    private String entityNumber;
    private String billNo;
    private AgentExecution execution;
    private Set<Long> participants = new LinkedHashSet<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public AgentExecution getExecution() {
        return execution;
    }

    public void setExecution(AgentExecution execution) {
        this.execution = execution;
    }

    public Set<Long> getParticipants() {
        return participants;
    }

    public void setParticipants(Set<Long> participants) {
        this.participants = participants;
    }
}
