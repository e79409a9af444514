/*
 * Exercises the message log service, obtained through the workflow core service factory, on the
 * wf_taskjob records it keeps for task jobs, engine jobs and to-dos. setUp completes a new task so
 * that a wf_taskjobrecord row exists for it, wraps that row as a TaskJobRecordEntityImpl and
 * records it once. The tests then check that a record is updated in place under its rootjobid,
 * that to-do records can be inserted and read with only some fields, and that retrying writes one
 * job copy per source. A task record's copy goes to wf_taskjobrecord and an engine record's copy
 * to wf_job, replacing earlier copies; delivering published messages then runs the retried task
 * job.
 */
package kd.bos.workflow.task.service.impl;

import static kd.bos.workflow.task.TaskTestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.service.IWorkflowCoreService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityImpl;
import kd.bos.workflow.task.service.MessageLogService;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class MessageLogServiceImplTest {

    private MessageLogService service;
    private Long taskId;
    private TaskJobRecordEntityImpl job;

    @Before
    public void setUp() {
        start();
        // The service is reached through the core service rather than constructed, so the test
        // uses the same lookup as callers.
        service = (MessageLogService) ((IWorkflowCoreService) ServiceFactory.getService(IWorkflowCoreService.class))
            .getService(MessageLogService.class);
        taskId = createTask(saveModel("commontask", null));
        // Completing the task is what leaves a wf_taskjobrecord row keyed by the task id, and
        // get(0) below needs at least one.
        TaskRuntimeService.create().completeBizTask(completeParam("Agree", taskId));
        job = new TaskJobRecordEntityImpl(rows("wf_taskjobrecord", "taskid", taskId).get(0));
        // The first recording creates a wf_taskjob row whose rootjobid is the job's id.
        service.createOrUpdateTaskJobFromEntity(job);
    }

    @Test
    public void aJobsRecordIsCreatedThenUpdatedAndAToDosIsInsertedAndRead() {
        // A freshly recorded job starts as UNTREATED.
        assertEquals("UNTREATED", rows("wf_taskjob", "rootjobid", job.getId()).get(0).getString("todostate"));
        job.setState("failed");
        // Recording the same job again, now failed and with an event type, updates the existing
        // row instead of adding one; the size check below shows that.
        service.createOrUpdateTaskJobFromEntity(job, "jobFailed");
        List<DynamicObject> records = rows("wf_taskjob", "rootjobid", job.getId());
        assertEquals(1, records.size());
        assertEquals("DEALFAIL", records.get(0).getString("todostate"));
        assertEquals("jobFailed", records.get(0).getString("eventtype"));

        ToDoInfo toDo = new ToDoInfo();
        toDo.setTaskId(taskId);
        // A to-do for the task on the email channel is inserted directly with the state
        // DEALSUCCESS.
        service.insertTaskJob(null, toDo, "email", "DEALSUCCESS");
        DynamicObject toDoRecord = QueryServiceHelper.query("wf_taskjob", "*", new QFilter[] { new QFilter("taskid", "=", taskId),
            new QFilter("channelnumber", "=", "email") }).get(0);
        assertEquals("email", toDoRecord.getString("channelnumber"));
        // A to-do record has no separate root job, so its rootjobid equals its own id.
        assertEquals(toDoRecord.getLong("id"), toDoRecord.getLong("rootjobid"));
        List<TaskJobEntity> read = service.getTaskJobsByIds(Arrays.asList(toDoRecord.getLong("id"), -1L), "todostate");
        assertEquals(1, read.size());
        assertEquals("DEALSUCCESS", read.get(0).getTodoState());
        assertNull(read.get(0).getDynamicObject().get("channelnumber"));
    }

    @Test
    public void retryMakesTaskRecordsTaskJobsAndOthersEngineJobsReplacingEarlierCopies() {
        // An engine job of the message type whose handler configuration carries a request context
        // naming user 7.
        JobEntityImpl engineJob = new JobEntityImpl("wf_job");
        engineJob.setId(MemoryStore.newId());
        engineJob.setJobType("message");
        engineJob.setJobHandlerConfiguration("{\"_requestContext_\":{\"userId\":\"7\"}}");
        // The engine job is recorded under its own id as rootjobid, just like the task job from
        // setUp.
        service.createOrUpdateTaskJobFromEntity(engineJob);
        Long taskRecord = rows("wf_taskjob", "rootjobid", job.getId()).get(0).getLong("id");
        Long engineRecord = rows("wf_taskjob", "rootjobid", engineJob.getId()).get(0).getLong("id");
        // The current user is switched before the retry so the retried engine copy can be checked
        // for 1002 in place of 7.
        RequestContext.get().setUserId("1002");

        // One result comes back for each id given, here 2.
        assertEquals(2, service.retryTaskJobByIds(Arrays.asList(taskRecord, engineRecord)).size());
        // Retrying the task record a second time still leaves a single copy, because the earlier
        // copy is replaced rather than kept.
        service.retryTaskJobByIds(Collections.singletonList(taskRecord));
        List<DynamicObject> taskJobs = rows("wf_taskjobrecord", "rootjobid", job.getId());
        assertEquals(1, taskJobs.size());
        // The copy is written with 3 retries.
        assertEquals(3, taskJobs.get(0).getInt("retries"));
        // The copy's handler configuration is marked as retried by hand, and it keeps the original
        // task id.
        assertTrue(taskJobs.get(0).getString("jobhandlerconfiguration").contains("byHand"));
        assertEquals(taskId, taskJobs.get(0).getLong("taskid"));
        // The engine record's copy goes to wf_job, found by its rootjobid.
        DynamicObject copy = rows("wf_job", "rootjobid", engineJob.getId()).get(0);
        assertEquals(3, copy.getInt("retries"));
        // The copy's request context carries the user who retried, not the user 7 from the
        // original configuration.
        assertTrue(copy.getString("jobhandlerconfiguration").contains("\"userId\":\"1002\""));
        // The retried compensation job completes the task when delivered.
        MessageBussinessPublishUtil.deliver();
        // Running the delivered job completes the task, so its wf_task row is gone.
        assertNull(row("wf_task", taskId));
    }

    /**
     * Queries all fields of the rows of the entity where the field equals the value; an empty list
     * when none match.
     */
    private static List<DynamicObject> rows(String entityName, String field, Long value) {
        return QueryServiceHelper.query(entityName, "*", new QFilter[] { new QFilter(field, "=", value) });
    }
}
