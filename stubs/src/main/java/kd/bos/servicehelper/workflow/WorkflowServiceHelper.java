// Stand-in for the host platform's class kd.bos.servicehelper.workflow.WorkflowServiceHelper.
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.standin.Host;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

/** Finds the workflow tasks a run registered in Host and records completions and comments there. */
public class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static TaskInfo findTaskById(Long taskId) {
        return Host.workflowTasks().get(taskId);
    }

    public static void completeTask(Long taskId, Long userId, String decisionNumber, String auditMessage,
            Map<String, Object> variables) {
        Map<String, Object> done = new LinkedHashMap<>();
        done.put("taskId", taskId);
        done.put("userId", userId);
        done.put("decisionNumber", decisionNumber);
        done.put("auditMessage", auditMessage);
        done.put("variables", variables);
        // This stub only records the arguments in Host; unlike the platform, it does not complete
        // the task or move the process on.
        Host.completedTasks().add(done);
    }

    public static Comment createNewComment() {
        return new Comment();
    }

    public static void addComment(Comment comment) {
        Host.comments().add(comment);
    }
}
