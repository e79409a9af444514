/*
 * A biz-task completion whose complete listener keeps throwing becomes an async compensation job.
 * The job fails on each delivery, and only the due schedule sends it again; when its retries run
 * out it is turned into a dead letter. The dead-letter list plugin's activate button then turns it
 * back into a job that completes the task. A second test covers activating with nothing selected
 * and the refresh button.
 */
package kd.bos.workflow.task.plugin;

import static kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil.deliver;
import static kd.bos.workflow.task.TaskTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.task.job.asyncexecutor.schedule.AcquireAsyncTaskJobsDueTask;
import kd.bos.workflow.task.listeners.BizTaskListener;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskDeadletterJobListPluginTest {

    /**
     * The listener reads this flag from whichever thread runs the job; volatile makes a change
     * seen there. It is static because the engine creates the listener by class name. Tests must
     * set it back to false, as the finally blocks do.
     */
    public static volatile boolean failing;

    /**
     * Named by class in the model's taskListeners JSON and run on the complete event; throwing
     * makes the completion's job fail.
     */
    public static class FailingListener implements BizTaskListener {
        @Override
        public void handleTask(AgentTask entity, String operation, Map<String, Object> params) {
            if (failing) {
                throw new IllegalStateException("outer system down");
            }
        }
    }

    private final ListView view = new ListView(new FormShowParameter(), null, null);
    private final TaskDeadletterJobListPlugin plugin = new TaskDeadletterJobListPlugin();

    @Before
    public void setUp() {
        // start() runs before the plugin is bound, so the plugin never sees a store left by an
        // earlier test.
        start();
        plugin.setView(view);
    }

    @Test
    public void aCompletionFailingOnEveryTryEndsAsADeadLetterAndRunsAgainWhenActivated() {
        Long taskId = createTask(saveModel("commontask", "{\"taskListeners\":[{\"event\":\"complete\","
            + "\"invocationType\":\"HANDLE\",\"operation\":\"all\",\"implementationType\":\"class\",\"implementation\":\""
            + FailingListener.class.getName() + "\"}]}"));
        failing = true;
        try {
            // The completion does not throw here: it leaves a compensation job record, and the
            // task row is still there afterwards.
            TaskRuntimeService.create().completeBizTask(completeParam("Agree", taskId));
            Long jobId = jobs("wf_taskjobrecord", taskId).get(0).getLong("id");
            // Each try uses up a retry; only the due schedule sends the failed job again.
            for (int retries = 2; retries > 0; retries--) {
                deliver();
                DynamicObject job = row("wf_taskjobrecord", jobId);
                assertEquals("failed", job.getString("state"));
                assertTrue(job.getString("exceptionmessage").contains("outer system down"));
                deliver();
                // The retries field reads 2 after the first failure and 1 after the second; the
                // due run then sends the job once more, and that third failure at the delivery
                // after the loop ends it.
                assertEquals(retries, row("wf_taskjobrecord", jobId).getInt("retries"));
                new AcquireAsyncTaskJobsDueTask().execute(RequestContext.get(), null);
            }
            deliver();
        } finally {
            failing = false;
        }
        // The failed job is gone from the job records and a dead letter with the same message
        // takes its place, while the task itself is still not completed.
        assertTrue(jobs("wf_taskjobrecord", taskId).isEmpty());
        DynamicObject deadLetter = jobs("wf_taskdeadletterjob", taskId).get(0);
        assertTrue(deadLetter.getString("exceptionmessage").contains("outer system down"));
        assertNotNull(row("wf_task", taskId));

        // A real dead letter and the missing id -1 are chosen together, so one activation succeeds
        // and one fails.
        select(deadLetter.getLong("id"), -1L);
        plugin.itemClick(new ItemClickEvent(this, "baractivate"));
        String message = view.getNotifications("message").get(0);
        // The message counts one success and one failure and gives the missing id's reason.
        assertTrue(message, message.contains("成功1条，失败1条") && message.contains("-1:No job found"));
        assertTrue(jobs("wf_taskdeadletterjob", taskId).isEmpty());
        // Activation removes the dead letter and puts back a job record with a full count of 3
        // retries.
        assertEquals(3, jobs("wf_taskjobrecord", taskId).get(0).getInt("retries"));
        deliver();
        // With the listener no longer failing, the delivery completes the task: its row leaves
        // wf_task and its history gives "completed" as the delete reason.
        assertNull(row("wf_task", taskId));
        assertEquals("completed", row("wf_hitaskinst", taskId).getString("deletereason"));
    }

    @Test
    public void activatingNothingShowsTheTipAndRefreshClearsTheSelection() {
        // With no selection, activate only shows a tip and does not refresh the list.
        plugin.itemClick(new ItemClickEvent(this, "baractivate"));
        assertEquals("请选择要执行的数据。", view.getNotifications("tip").get(0));
        assertEquals(0, view.getRefreshCount());
        select(1L);
        // Refresh clears the selection even for an id that matches no dead letter.
        plugin.itemClick(new ItemClickEvent(this, "barrefresh"));
        assertTrue(view.getSelectedRows().isEmpty());
        assertEquals(1, view.getRefreshCount());
    }

    private void select(Long... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Long id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        view.setSelectedRows(rows);
    }

    /**
     * Finds a task's rows in the given table; only the compensation jobs of biz tasks are kept.
     */
    private static List<DynamicObject> jobs(String entityName, Long taskId) {
        return QueryServiceHelper.query(entityName, "*", new QFilter[] { new QFilter("taskid", "=", taskId),
            new QFilter("jobhandlertype", "=", "async-compensationBizTaskJob") });
    }
}
