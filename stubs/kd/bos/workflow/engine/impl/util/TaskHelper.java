// Stand-in for the workflow engine: ending tasks. An ended task leaves "wf_task" with its links
// and is kept in "wf_hitaskinst" under the same id.
package kd.bos.workflow.engine.impl.util;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

public class TaskHelper {

    public void skipTask(TaskEntity taskEntity, Long userId, Map<String, Object> variables) {
        endTask(taskEntity, userId, "skipped", variables);
    }

    /**
     * Keeps the task as ended for the reason given, with its handler and the decision among the
     * variables.
     */
    public void endTask(TaskEntity taskEntity, Long userId, String reason, Map<String, Object> variables) {
        DynamicObject historic = taskEntity.getDynamicObject().copy("wf_hitaskinst", null);
        historic.set("endtime", new Date());
        historic.set("deletereason", reason);
        if (userId != null) {
            historic.set("assigneeid", userId);
        }
        if (variables != null) {
            historic.set("auditnumber", variables.get("auditNumber"));
            historic.set("auditmessage", variables.get("auditMessage"));
        }
        MemoryStore.save(historic);
        deleteTask(taskEntity.getId());
    }

    public void deleteTask(Long taskId) {
        MemoryStore.delete("wf_identitylink", new QFilter[] { new QFilter("taskid", "=", taskId) });
        MemoryStore.delete("wf_task", new QFilter[] { new QFilter("id", "=", taskId) });
    }
}
