// Stand-in for the host platform's class kd.bos.workflow.engine.task.TaskInfo.
package kd.bos.workflow.engine.task;

/** A workflow task of the engine. */
public class TaskInfo {
    private Long id;
    private String name;

    public TaskInfo() {
    }

    public TaskInfo(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
