// Stand-in for the workflow engine: the task service, as the mobile process assistant uses it.
package kd.bos.workflow.engine;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.task.TaskInfo;

public interface TaskService {

    /** "todoCount", "doneCount", "myTodoCount" and "myDoneCount" of the user. */
    Map<String, Integer> getTaskCountForProcessAssistant(String userId);

    /** One page of the user's rows of the kind the parameters name. */
    List<Map<String, Object>> getProcessAssistantData(ProcessDataEntityQueryParams params);

    /** The to-do page; start is the 1-based number of its first row. */
    List<Map<String, Object>> getTaskForProcessAssistant(long userId, int start, int pageSize, String searchValue,
            String searchTime, String searchBill, boolean isPc, String beginDate, String endDate, String priority);

    List<Map<String, Object>> getHandledTaskForProcessAssistant(long userId, int start, int pageSize, String searchValue,
            String searchTime, String searchBill, String beginDate, String endDate);

    List<Map<String, Object>> getApplyTaskForProcessAssistant(long userId, int start, int pageSize, String searchValue,
            String searchTime, String searchBill, String beginDate, String endDate);

    List<Map<String, Object>> getApplyedTaskForProcessAssistant(long userId, int start, int pageSize, String searchValue,
            String searchTime, String searchBill, String beginDate, String endDate, String priority);

    /** The bills ("entityNumber", "entityName") among the user's rows of a list (pageKey todo, done, mydoing, mydone). */
    List<Map<String, Object>> processAssisantGetEntityNumbers(Long userId, String pageKey);

    /**
     * Completes the tasks (ids comma separated) with the decision "Agree" and the message (null for
     * the default); answers JSON: success, successCount, failedCount, result (the reasons), message.
     */
    String updateBillAndCompleteForBatch(String taskIds, String auditMessage);

    /** The running task ("toHandle"...) or the ended one ("handled", "applyed"); null when none. */
    TaskInfo findTaskByIdAndType(Long taskId, String type);
}
