// Stand-in for the host platform's class kd.bos.workflow.engine.task.Comment.
package kd.bos.workflow.engine.task;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;

/** An approval comment of a task. */
public class Comment {
    private Long taskId;
    private String type;
    private Date time;
    private ILocaleString resultName;
    private String activityName;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public ILocaleString getResultName() {
        return resultName;
    }

    public void setResultName(ILocaleString resultName) {
        this.resultName = resultName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
