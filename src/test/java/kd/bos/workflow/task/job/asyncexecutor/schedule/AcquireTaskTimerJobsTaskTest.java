/*
 * Checks that AcquireTaskTimerJobsTask turns a due to-do check timer into a task job that then
 * runs. A model with allowSendTodo true gives a new task a send-to-do job and a check-to-do timer,
 * both keyed by the task id. A first acquire leaves the timer alone because it is not yet due.
 * Once its due date is moved into the past, the acquire replaces it with a wf_taskjobrecord row
 * whose rootjobid is the timer's id, and delivering the jobs runs that row and removes it.
 */
package kd.bos.workflow.task.job.asyncexecutor.schedule;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.task.TaskTestSupport;

public class AcquireTaskTimerJobsTaskTest {

    @Test
    public void aDueToDoCheckTimerBecomesATaskJobAndRuns() {
        TaskTestSupport.start();
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", "{\"allowSendTodo\":true}"));
        // The to-do job and its check timer land in the task tables with the task id.
        assertEquals("taskMessage", jobs("wf_taskjobrecord", taskId, "async-sendToDo").get(0).getString("jobtype"));
        DynamicObject timer = jobs("wf_tasktimerjob", taskId, "async-checkToDo").get(0);
        new AcquireTaskTimerJobsTask().execute(RequestContext.get(), null);
        assertEquals(1, jobs("wf_tasktimerjob", taskId, "async-checkToDo").size());

        // One second before now is enough for the next acquire to treat the timer as due.
        timer.set("duedate", new Date(System.currentTimeMillis() - 1000));
        SaveServiceHelper.save(new DynamicObject[] { timer });
        new AcquireTaskTimerJobsTask().execute(RequestContext.get(), null);
        assertTrue(jobs("wf_tasktimerjob", taskId, "async-checkToDo").isEmpty());
        DynamicObject job = jobs("wf_taskjobrecord", taskId, "async-checkToDo").get(0);
        assertEquals(timer.getLong("id"), job.getLong("rootjobid"));
        // Run while its task is open, the job is then removed.
        MessageBussinessPublishUtil.deliver();
        assertTrue(jobs("wf_taskjobrecord", taskId, "async-checkToDo").isEmpty());
    }

    /**
     * Returns the rows of the given job entity for one task and handler type.
     */
    private static List<DynamicObject> jobs(String entityName, Long taskId, String handlerType) {
        return QueryServiceHelper.query(entityName, "*", new QFilter[] { new QFilter("taskid", "=", taskId),
            new QFilter("jobhandlertype", "=", handlerType) });
    }
}
