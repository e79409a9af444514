/*
 * Drives TaskJobConsumer.onMessage by hand with stored task job records and checks what each
 * message does to the job row, the task and the acknowledgements. setUp completes a fresh model
 * task, which leaves an "async-compensationBizTaskJob" record in wf_taskjobrecord that has not yet
 * run. Each test delivers messages with ids m1, m2 and so on, and the lambda acker collects every
 * acknowledged id into acked, in order.
 */
package kd.bos.workflow.task.job.asyncexecutor.consumer;

import static kd.bos.workflow.task.TaskTestSupport.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityImpl;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskJobConsumerTest {

    private final TaskJobConsumer consumer = new TaskJobConsumer();
    private final List<String> acked = new ArrayList<>();
    /**
     * Appends each acknowledged message id, so acked records both which messages were acked and in
     * what order.
     */
    private final MessageAcker acker = acked::add;
    private Long taskId;
    private TaskJobRecordEntityImpl job;

    /** A completed task whose compensation job is stored and not run yet. */
    @Before
    public void setUp() {
        start();
        taskId = createTask(saveModel("commontask", null));
        TaskRuntimeService.create().completeBizTask(completeParam("Agree", taskId));
        // get(0) relies on the completion above having stored the compensation job for this task.
        job = new TaskJobRecordEntityImpl(QueryServiceHelper.query("wf_taskjobrecord", "*", new QFilter[] {
            new QFilter("taskid", "=", taskId), new QFilter("jobhandlertype", "=", "async-compensationBizTaskJob") }).get(0));
    }

    @Test
    public void aBodyThatIsNoJobAnUnknownSourceAndAJobAlreadyGoneAreDroppedAndAcked() {
        consumer.onMessage("no job", "m1", false, acker);
        job.setSource("bec");
        consumer.onMessage(job, "m2", false, acker);
        TaskJobRecordEntityImpl gone = new TaskJobRecordEntityImpl("wf_taskjobrecord");
        gone.setId(MemoryStore.newId());
        gone.setSource("wf");
        gone.setJobType("taskMessage");
        consumer.onMessage(gone, "m3", false, acker);

        assertEquals(Arrays.asList("m1", "m2", "m3"), acked);
        assertNotNull(row("wf_task", taskId));
        assertEquals("created", row("wf_taskjobrecord", job.getId()).getString("state"));
        assertNull(row("wf_taskjobrecord", gone.getId()));
    }

    @Test
    public void aJobIsDiscardedWhileAnotherJobOfItsTypeHoldsItsLock() {
        // The lock key joins the handler name with the task id. While the lock is held under
        // another job type's label, the job is skipped and stays "created". When it is held under
        // its own type's label, the job is marked completed with the discard message and the task
        // is left in place.
        String key = "wf/bizlock/compensationBizTask-" + taskId;
        try (DLock otherType = DLock.create(key, "业务锁定[1-async-taskTransfer]")) {
            otherType.tryLock();
            consumer.onMessage(job, "m1", false, acker);
        }
        assertEquals("created", row("wf_taskjobrecord", job.getId()).getString("state"));
        // A different user id is set here so the later check can show that the context reads 1001
        // once the job has been handled.
        RequestContext.get().setUserId("42");
        try (DLock sameType = DLock.create(key, "业务锁定[1-async-compensationBizTaskJob]")) {
            sameType.tryLock();
            consumer.onMessage(job, "m2", false, acker);
        }
        assertEquals("completed", row("wf_taskjobrecord", job.getId()).getString("state"));
        assertEquals("[discard because of another job thread locked]", row("wf_taskjobrecord", job.getId()).getString("exceptionmessage"));
        assertNotNull(row("wf_task", taskId));
        assertEquals(Arrays.asList("m1", "m2"), acked);
        // The job's request context was restored, its storage key cleared after.
        assertEquals("1001", RequestContext.get().getUserId());
        assertNull(ThreadTruck.get("separateStorageKey"));
    }

    /**
     * With "_lockKey_" removed from the stored handler configuration, the job runs without the
     * business lock. It finishes the completion: the wf_task row is gone and the history keeps the
     * audit number "Agree".
     */
    @Test
    public void aJobWithoutALockKeyRunsWithoutTheBusinessLock() {
        Map<String, Object> configuration = SerializationUtils.fromJsonString(job.getJobHandlerConfiguration(), Map.class);
        configuration.remove("_lockKey_");
        job.setJobHandlerConfiguration(SerializationUtils.toJsonString(configuration));
        MemoryStore.save(job.getDynamicObject());
        consumer.onMessage(job, "m1", false, acker);
        assertNull(row("wf_task", taskId));
        assertEquals("Agree", row("wf_hitaskinst", taskId).getString("auditnumber"));
    }
}
