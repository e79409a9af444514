// Stand-in for the workflow engine: task permission checks.
package kd.bos.workflow.engine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WfPermUtils {

    /**
     * True when the user has a link ("wf_identitylink") to every one of the tasks.
     */
    public static boolean isTaskParticipant(List<Long> taskIds, long userId) {
        if (taskIds == null || taskIds.isEmpty()) {
            return false;
        }
        Set<Long> linked = new HashSet<>();
        QFilter[] filters = { new QFilter("userid", "=", userId), new QFilter("taskid", "in", taskIds) };
        for (DynamicObject link : QueryServiceHelper.query("wf_identitylink", "taskid", filters)) {
            linked.add(link.getLong("taskid"));
        }
        return linked.containsAll(taskIds);
    }
}
