/*
 * Drives the task-job log list plugin over wf_taskjob rows. A row click enables retry by the rows'
 * to-do states; the retry operation runs failed completion jobs and failed to-dos again; retrylog
 * and the hyperlink open a row's retry log. The second test borrows
 * TaskDeadletterJobListPluginTest's failing listener and its static flag to make a real failed
 * completion. record() writes to-do log rows directly, each with a fresh nanoTime task id, so they
 * can be found again.
 */
package kd.bos.workflow.task.plugin.job;

import static kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil.deliver;
import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.service.IWorkflowCoreService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.job.asyncexecutor.schedule.AcquireAsyncTaskJobsDueTask;
import kd.bos.workflow.task.plugin.TaskDeadletterJobListPluginTest;
import kd.bos.workflow.task.service.MessageLogService;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskJobListPluginTest {

    /**
     * The list gets a parent form view; the retry-log checks later find the opened tab with
     * view.getViewNoPlugin.
     */
    private final ListView view = new ListView(new FormShowParameter(), null, new FormView(new FormShowParameter(), null, null));
    private final TaskJobListPlugin plugin = new TaskJobListPlugin();

    @Before
    public void setUp() {
        TaskTestSupport.start();
        plugin.setView(view);
    }

    @Test
    public void rowClickEnablesRetryByToDoStateAndRetryRetriesTheRows() {
        Long failed = record("DEALFAIL");
        // In each case, value 0 is the expected enabled state and the rest are ids to select. A
        // lone DEALFAIL enables retry; DEALFAIL with DEALSUCCESS disables it, as does a lone
        // UNTREATED; an empty selection enables it.
        Object[][] cases = { { true, failed }, { false, failed, record("DEALSUCCESS") }, { false, record("UNTREATED") }, { true } };
        for (Object[] c : cases) {
            select(c);
            plugin.listRowClick(new ListRowClickEvent(view));
            assertEquals(c[0], view.getEnable("retry"));
        }
        // The leading null fills the first value that select skips.
        select(null, failed);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retry"));
        assertEquals("重试执行成功。", view.getNotifications("success").get(0));
        // The retry makes a job record rooted at the log row, with 3 retries; the selection is
        // cleared and the list refreshed once.
        assertEquals(3, rows("wf_taskjobrecord", "rootjobid", failed).get(0).getInt("retries"));
        assertTrue(view.getSelectedRows().isEmpty());
        assertEquals(1, view.getRefreshCount());
    }

    @Test
    public void aFailedCompletionAndAFailedToDoAreLoggedAndRetriedFromTheList() {
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", "{\"taskListeners\":[{\"event\":\"complete\","
            + "\"invocationType\":\"HANDLE\",\"operation\":\"all\",\"implementationType\":\"class\",\"implementation\":\""
            + TaskDeadletterJobListPluginTest.FailingListener.class.getName() + "\"}]}"));
        // The flag stays set until the retries are used up, and is cleared before the retry from
        // the list.
        TaskDeadletterJobListPluginTest.failing = true;
        TaskRuntimeService.create().completeBizTask(TaskTestSupport.completeParam("Agree", taskId));
        Long jobId = QueryServiceHelper.query("wf_taskjobrecord", "id", new QFilter[] { new QFilter("taskid", "=", taskId),
            new QFilter("jobhandlertype", "=", "async-compensationBizTaskJob") }).get(0).getLong("id");
        deliver();
        // After the first delivery, the log row tied to the job records the failure as DEALFAIL
        // with event jobFailed.
        DynamicObject log = rows("wf_taskjob", "rootjobid", jobId).get(0);
        assertEquals("DEALFAIL", log.getString("todostate"));
        assertEquals("jobFailed", log.getString("eventtype"));
        // Two due runs, each followed by delivery, use up the remaining tries and leave one dead
        // letter.
        for (int tries = 2; tries > 0; tries--) {
            new AcquireAsyncTaskJobsDueTask().execute(RequestContext.get(), null);
            deliver();
        }
        assertEquals(1, rows("wf_taskdeadletterjob", "rootjobid", jobId).size());
        TaskDeadletterJobListPluginTest.failing = false;

        // A separate to-do log in DEALFAIL is retried together with the job's log.
        Long toDoLog = record("DEALFAIL");
        select(null, log.getLong("id"), toDoLog);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retry"));
        deliver();
        // Retrying the job's log runs the completion: the task row is gone, the dead letter is
        // removed and the log turns DEALSUCCESS.
        assertNull(TaskTestSupport.row("wf_task", taskId));
        assertTrue(rows("wf_taskdeadletterjob", "rootjobid", jobId).isEmpty());
        assertEquals("DEALSUCCESS", TaskTestSupport.row("wf_taskjob", log.getLong("id")).getString("todostate"));
        // The failed to-do is sent again through the to-do job's handler.
        Long toDoTask = TaskTestSupport.row("wf_taskjob", toDoLog).getLong("taskid");
        // The to-do is sent again to user 1003, the only user record() gives it.
        assertEquals(Collections.singleton(1003L), ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration()
            .getMessageService().getToDoUserIds(toDoTask));
        assertEquals("DEALSUCCESS", TaskTestSupport.row("wf_taskjob", toDoLog).getString("todostate"));
    }

    @Test
    public void retryLogAndTheHyperlinkOpenTheRecordsRetryLog() {
        // With nothing selected, the tip asks for data; with two rows, the tip gives the count.
        // Neither opens a form.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retrylog"));
        select(null, 1L, 2L);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retrylog"));
        assertEquals("请选择要执行的数据。", view.getNotifications("tip").get(0));
        assertEquals("请选择一行数据，您当前选择了[2]行。", view.getNotifications("tip").get(1));

        select(null, 7L);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retrylog"));
        // The second call opens no new form: it activates the tab already open for row 7 and sends
        // it as a form action.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, "retrylog"));
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(1, shown.size());
        assertRetryLog(shown.get(0), ShowType.MainNewTabPage);
        FormView tab = (FormView) view.getViewNoPlugin(shown.get(0).getPageId());
        assertTrue(tab.isActivated());
        assertEquals(tab, view.getSentFormActions().get(0));

        // The hyperlink opens the same retry log as a modal and cancels the click's default
        // handling; shown is read again at index 1, so the same list holds the forms shown after
        // it was taken.
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(view, new ListSelectedRow(7L)));
        plugin.billListHyperLinkClick(args);
        assertRetryLog(shown.get(1), ShowType.Modal);
        assertTrue(args.isCancel());
    }

    /**
     * Checks that the retry log opens as a list of wf_taskjobretrylog with the given show type,
     * with the row id 7 both as the filter value and as the channellogid parameter.
     */
    private static void assertRetryLog(FormShowParameter shown, ShowType showType) {
        ListShowParameter list = (ListShowParameter) shown;
        assertEquals("wf_taskjobretrylog", list.getBillFormId());
        assertEquals(showType, list.getOpenStyle().getShowType());
        assertEquals(7L, list.getListFilterParameter().getFilter().getValue());
        assertEquals(7L, list.getCustomParam("channellogid"));
    }

    /**
     * Inserts a wf_taskjob row on the email channel in the given to-do state for user 1003, then
     * finds its id through the unique nanoTime task id.
     */
    private static Long record(String todoState) {
        ToDoInfo toDo = new ToDoInfo();
        toDo.setTaskId(System.nanoTime());
        toDo.setUserIds(Collections.singletonList(1003L));
        ((MessageLogService) ((IWorkflowCoreService) ServiceFactory.getService(IWorkflowCoreService.class))
            .getService(MessageLogService.class)).insertTaskJob(null, toDo, "email", todoState);
        return rows("wf_taskjob", "taskid", toDo.getTaskId()).get(0).getLong("id");
    }

    private static List<kd.bos.dataentity.entity.DynamicObject> rows(String entityName, String field, Long value) {
        return QueryServiceHelper.query(entityName, "*", new QFilter[] { new QFilter(field, "=", value) });
    }

    /** Selects the ids after the first value. */
    private void select(Object... values) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Starts at 1, so the first value is never selected.
        for (int i = 1; i < values.length; i++) {
            rows.add(new ListSelectedRow(values[i]));
        }
        view.setSelectedRows(rows);
    }
}
