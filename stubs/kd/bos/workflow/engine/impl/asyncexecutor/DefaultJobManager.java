// Stand-in for the workflow engine: the job manager. It creates jobs with their payload (which
// keeps the request context and the storage key), schedules them (stored, then sent to the MQ when
// the command context closes), moves them between the job, timer and dead letter tables (a moved
// job keeps its id), and runs them by their handler. The task channel's manager extends it and
// points it at its own tables.
package kd.bos.workflow.engine.impl.asyncexecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.bpmn.model.TimerEventDefinition;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.IJobScheduleCallback;
import kd.bos.workflow.engine.impl.jobexecutor.JobHandler;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.jobexecutor.ScheduleJobAddedNotification;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.runtime.Job;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.util.WfCommonUtil;

public class DefaultJobManager implements JobManager {

    /** Handler types of the jobs the engine makes. */
    public static final String TODO_HANDLER = "async-sendToDo";
    public static final String MESSAGE_HANDLER = "async-sendMessage";
    public static final String CHECK_TODO_HANDLER = "async-checkToDo";
    public static final String TASK_TRANSFER_HANDLER = "async-taskTransfer";
    public static final String TASK_RULE_ANALYSIS_HANDLER = "async-taskRuleAnalysis";

    /** A to-do is checked this long after it was sent. */
    public static final long CHECK_TODO_DELAY_MILLIS = 10 * 60 * 1000L;

    /** Fields a job keeps when it is copied into another table. */
    private static final String[] COPIED = { "id", "jobtype", "jobhandlertype", "jobhandlerconfiguration", "businesskey", "exclusive",
        "source", "duedate", "retries", "exceptionmessage", "rootjobid", "roottraceno" };

    protected ProcessEngineConfigurationImpl processEngineConfiguration;

    public DefaultJobManager() {
    }

    public void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    protected CommandContext getCommandContext() {
        return Context.getCommandContext();
    }

    /** The async executor is this node, named by its ip and instance id. */
    protected String getAsyncExecutor() {
        return WfCommonUtil.getServiceNodeIpInstanceId(WfUtils.getServerHost(), Instance.getInstanceId());
    }

    protected JobEntityManager getJobEntityManager() {
        return getCommandContext().getJobEntityManager();
    }

    protected TimerJobEntityManager getTimerJobEntityManager() {
        return getCommandContext().getTimerJobEntityManager();
    }

    protected DeadLetterJobEntityManager getDeadLetterJobEntityManager() {
        return getCommandContext().getDeadLetterJobEntityManager();
    }

    /** Pattern of the lock a job runs under; the job id fills the %s. */
    protected String getLockKey() {
        return "wf/jobExecute/%s";
    }

    /** Pattern of the lock a dead letter is made executable under; the job id fills the %s. */
    protected String getExecuteJobLockKey() {
        return "wf/movetojob/%s";
    }

    // ---- creation -------------------------------------------------------------------------

    /** A new async job for the task, locked for this node; not stored yet. */
    protected JobEntity internalCreateLockedAsyncJob(TaskEntity task, boolean exclusive, String handlerType) {
        JobEntity job = getJobEntityManager().create();
        initJob(job, "message", handlerType, task.getBusinessKey());
        job.setExclusive(exclusive);
        JobUtil.setJobLockProperty(job, processEngineConfiguration, getAsyncExecutor());
        return job;
    }

    /** Writes the payload, the request context and the storage key as the job's JSON configuration. */
    protected void fillPayload(AbstractJobEntity job, Map<String, Object> payload) {
        Map<String, Object> configuration = new HashMap<>(payload);
        RequestContext rc = RequestContext.get();
        Map<String, Object> requestContext = new HashMap<>();
        requestContext.put("userId", rc.getUserId());
        requestContext.put("userName", rc.getUserName());
        requestContext.put("accountId", rc.getAccountId());
        requestContext.put("traceId", rc.getTraceId());
        requestContext.put("lang", rc.getLang() == null ? null : rc.getLang().name());
        configuration.put("_requestContext_", requestContext);
        configuration.put("separateStorageKey", ThreadTruck.get("separateStorageKey"));
        job.setJobHandlerConfiguration(SerializationUtils.toJsonString(configuration));
    }

    @Override
    public JobEntity createToDoJob(MessageContext ctx, ToDoInfo todo, String serviceKey) {
        return createMessageJob(TODO_HANDLER, ctx, todo.getTaskId(), todo.getUserIds(), todo.getTitle(), null, serviceKey);
    }

    @Override
    public JobEntity createMessageJob(MessageContext ctx, MessageInfo msg, String serviceKey) {
        return createMessageJob(MESSAGE_HANDLER, ctx, msg.getTaskId(), msg.getUserIds(), msg.getTitle(), msg.getContent(), serviceKey);
    }

    @Override
    public JobEntity createTaskTransferHandler(TaskHandleLogEntity entity) {
        JobEntity job = getJobEntityManager().create();
        initJob(job, "message", TASK_TRANSFER_HANDLER, null);
        fillPayload(job, payload(TASK_TRANSFER_HANDLER, entity.getTaskId()));
        return job;
    }

    @Override
    public JobEntity createTaskRuleAnalysisJobHandler(TaskEntity entity) {
        JobEntity job = getJobEntityManager().create();
        initJob(job, "message", TASK_RULE_ANALYSIS_HANDLER, entity.getBusinessKey());
        Map<String, Object> payload = payload(TASK_RULE_ANALYSIS_HANDLER, entity.getId());
        payload.put("taskDefinitionKey", entity.getTaskDefinitionKey());
        fillPayload(job, payload);
        return job;
    }

    /** A timer that checks the to-do later; not stored yet. */
    @Override
    public TimerJobEntity createTimeJobForCheckToDoJob(MessageContext ctx, ToDoInfo todo, String serviceKey) {
        TimerJobEntity timer = getTimerJobEntityManager().create();
        initJob(timer, "timer", CHECK_TODO_HANDLER, ctx.getBusinessKey());
        timer.setDuedate(new Date(System.currentTimeMillis() + CHECK_TODO_DELAY_MILLIS));
        fillPayload(timer, messagePayload(CHECK_TODO_HANDLER, ctx, todo.getTaskId(), todo.getUserIds(), todo.getTitle(), null, serviceKey));
        return timer;
    }

    /** BPMN timer events are not part of this stand-in. */
    public TimerJobEntity createTimerJob(TimerEventDefinition timerEventDefinition, boolean interrupting, ExecutionEntity execution,
        String timerEventType, String jobHandlerConfiguration) {
        throw new WFEngineException("BPMN timer events are not supported by this engine stand-in");
    }

    private JobEntity createMessageJob(String handlerType, MessageContext ctx, Long taskId, List<Long> userIds, String title,
        String content, String serviceKey) {
        JobEntity job = getJobEntityManager().create();
        initJob(job, "message", handlerType, ctx.getBusinessKey());
        fillPayload(job, messagePayload(handlerType, ctx, taskId, userIds, title, content, serviceKey));
        return job;
    }

    private Map<String, Object> messagePayload(String handlerType, MessageContext ctx, Long taskId, List<Long> userIds, String title,
        String content, String serviceKey) {
        Map<String, Object> payload = payload(handlerType, taskId);
        payload.put("userIds", userIds);
        payload.put("title", title);
        payload.put("content", content);
        payload.put("businessKey", ctx.getBusinessKey());
        payload.put("entityNumber", ctx.getEntityNumber());
        payload.put("serviceKey", serviceKey);
        return payload;
    }

    /** The task id, and a business lock so that the jobs of one kind for one task run one at a time. */
    private Map<String, Object> payload(String handlerType, Long taskId) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("taskId", taskId);
        payload.put("_lockKey_", new RepeatJobModel(handlerType + "-" + taskId, RepeatJobModel.JobLockedStrategy.WAIT, handlerType));
        return payload;
    }

    /** A new job is its own root; it is due now with three retries. */
    private void initJob(AbstractJobEntity job, String jobType, String handlerType, String businessKey) {
        job.setId(MemoryStore.newId());
        job.setRootJobId(job.getId());
        job.setJobType(jobType);
        job.setJobHandlerType(handlerType);
        job.setSource(JobHandleStrategyFactory.getWFSource());
        job.setRetries(3);
        job.setState(JobStateEnum.CREATED.getNumber());
        job.setBusinessKey(businessKey);
        job.setDuedate(new Date());
        job.getDynamicObject().set("createdate", new Date());
    }

    // ---- scheduling -----------------------------------------------------------------------

    /** Stores the job and sends it to the MQ when the command context closes. */
    @Override
    public void scheduleAsyncJob(JobEntity job) {
        getJobEntityManager().insert(job);
        getCommandContext().addCloseListener(new ScheduleJobAddedNotification(Collections.singletonList(job)));
    }

    /** Schedules the job when the callback (asked now) still wants it. */
    public void scheduleAsyncJob(JobEntity job, IJobScheduleCallback callBack) {
        if (callBack == null || callBack.isValidate()) {
            scheduleAsyncJob(job);
        }
    }

    /** Sends the jobs, already stored by the caller, to the MQ when the command context closes. */
    @Override
    public void batchScheduleAsyncJob(List<JobEntity> jobs) {
        getCommandContext().addCloseListener(new ScheduleJobAddedNotification(jobs));
    }

    public void scheduleTimerJob(TimerJobEntity timerJob) {
        getTimerJobEntityManager().insert(timerJob);
    }

    /** Sends the due jobs of the job table to the MQ. */
    @Override
    public void executeDueTaskSchedule(RequestContext context, Map<String, Object> param) {
        processEngineConfiguration.getCommandExecutor().execute((Command<Void>) commandContext -> {
            List<JobEntity> jobs = getJobEntityManager().findJobsToExecute(null);
            if (!jobs.isEmpty()) {
                commandContext.addCloseListener(new ScheduleJobAddedNotification(jobs));
            }
            return null;
        });
    }

    /** Makes the due timers executable jobs and schedules them. */
    @Override
    public void executeTimerTaskSchedule(RequestContext context, Map<String, Object> param) {
        processEngineConfiguration.getCommandExecutor().execute((Command<Void>) commandContext -> {
            List<JobEntity> jobs = new ArrayList<>();
            for (TimerJobEntity timer : getTimerJobEntityManager().findTimerJobsToExecute(null)) {
                jobs.add(moveTimerJobToExecutableJob(timer));
            }
            if (!jobs.isEmpty()) {
                batchScheduleAsyncJob(jobs);
            }
            return null;
        });
    }

    // ---- moves between tables -------------------------------------------------------------

    /** Copies what a job keeps from one table to another; a job without a root is the root. */
    protected void copyJobInfo(AbstractJobEntity copyToJob, AbstractJobEntity copyFromJob) {
        for (String field : COPIED) {
            copyToJob.getDynamicObject().set(field, copyFromJob.getDynamicObject().get(field));
        }
        if (copyToJob.getRootJobId() == null) {
            copyToJob.setRootJobId(copyFromJob.getId());
        }
    }

    protected TimerJobEntity createTimerJobFromOtherJob(AbstractJobEntity otherJob) {
        TimerJobEntity timerJob = getTimerJobEntityManager().create();
        copyJobInfo(timerJob, otherJob);
        timerJob.setState(JobStateEnum.CREATED.getNumber());
        return timerJob;
    }

    /** A dead letter copy of the job with the exception's message. */
    protected DeadLetterJobEntity createDeadLetterJobFromOtherJob(AbstractJobEntity otherJob, Throwable exception) {
        DeadLetterJobEntity deadLetterJob = getDeadLetterJobEntityManager().create();
        copyJobInfo(deadLetterJob, otherJob);
        if (exception != null) {
            deadLetterJob.setExceptionMessage(exception.getMessage() != null ? exception.getMessage() : exception.toString());
        }
        return deadLetterJob;
    }

    protected JobEntity createExecutableJobFromOtherJob(AbstractJobEntity job) {
        JobEntity executableJob = getJobEntityManager().create();
        copyJobInfo(executableJob, job);
        executableJob.setState(JobStateEnum.CREATED.getNumber());
        return executableJob;
    }

    /** The timer becomes a stored executable job; the timer is deleted. */
    @Override
    public JobEntity moveTimerJobToExecutableJob(TimerJobEntity timerJob) {
        JobEntity job = createExecutableJobFromOtherJob(timerJob);
        getJobEntityManager().insert(job);
        getTimerJobEntityManager().delete(timerJob);
        return job;
    }

    /** Stores a dead letter copy of the job; deleting the job is the caller's part. */
    @Override
    public DeadLetterJobEntity moveJobToDeadLetterJob(AbstractJobEntity job, Throwable exception) {
        DeadLetterJobEntity deadLetterJob = createDeadLetterJobFromOtherJob(job, exception);
        getDeadLetterJobEntityManager().insert(deadLetterJob);
        return deadLetterJob;
    }

    /** The dead letter becomes a stored executable job with the retries given, sent to the MQ when the context closes. */
    @Override
    public JobEntity moveDeadLetterJobToExecutableJob(DeadLetterJobEntity deadLetterJob, int retries) {
        try (DLock lock = DLock.create(String.format(getExecuteJobLockKey(), deadLetterJob.getId()), "move dead letter job").fastMode()) {
            if (!lock.tryLock()) {
                throw new WFEngineException(String.format("dead letter job %s is being moved already", deadLetterJob.getId()));
            }
            JobEntity job = createExecutableJobFromOtherJob(deadLetterJob);
            job.setRetries(retries);
            getJobEntityManager().insert(job);
            getDeadLetterJobEntityManager().delete(deadLetterJob);
            batchScheduleAsyncJob(new ArrayList<>(Collections.singletonList(job)));
            return job;
        }
    }

    // ---- execution ------------------------------------------------------------------------

    /** Runs the job's handler (by its handler type), under the job's lock. */
    @Override
    public void execute(Job job) {
        if (!(job instanceof JobEntity)) {
            throw new WFEngineException("Only jobs with type JobEntity are supported to be executed");
        }
        JobHandler jobHandler = getCommandContext().getProcessEngineConfiguration().getJobHandlers().get(job.getJobHandlerType());
        if (jobHandler == null) {
            throw new WFEngineException(String.format("No job handler registered for type %s", job.getJobHandlerType()));
        }
        try (DLock lock = DLock.create(String.format(getLockKey(), job.getId()), "execute job " + job.getId()).fastMode()) {
            if (!lock.tryLock()) {
                throw new WFEngineException(String.format("job %s is being executed already", job.getId()));
            }
            jobHandler.execute((JobEntity) job, job.getJobHandlerConfiguration(), null, getCommandContext());
        }
    }
}
