/*
 * Builds, stores and schedules jobs for the task channel by reusing the DefaultJobManager flow and
 * pointing its job, timer and dead-letter storage at task-specific entity managers. Job factory
 * overrides call the base factory, cast the result to a task entity and stamp it with the task id
 * and the "taskMessage" job type. execute routes a TaskJobRecordEntity by that job type to a
 * registered JobHandler. Scheduling inserts the record and then either registers a close listener
 * on the current CommandContext or sends the job to MQ at once. The two move methods turn channel
 * log rows into fresh executable jobs, first deleting rows tied to the same root job ids.
 */
package kd.bos.workflow.task.job.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.asyncexecutor.DefaultEvtJobManager;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.workflow.bpmn.model.TimerEventDefinition;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.event.ActivitiEventType;
import kd.bos.workflow.engine.delegate.event.impl.ActivitiEventBuilder;
import kd.bos.workflow.engine.impl.WfTracerHelper;
import kd.bos.workflow.engine.impl.asyncexecutor.DefaultJobManager;
import kd.bos.workflow.engine.impl.asyncexecutor.RepeatJobModel;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.IJobScheduleCallback;
import kd.bos.workflow.engine.impl.jobexecutor.JobHandler;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.jobexecutor.ScheduleJobAddedNotification;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.runtime.Job;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.service.WfTraceType;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.job.CompensationBizTaskJobHandler;
import kd.bos.workflow.task.job.TaskModelJobManager;
import kd.bos.workflow.task.job.asyncexecutor.constant.TaskModelLockConstants;
import kd.bos.workflow.task.job.asyncexecutor.entity.AbstractTaskJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskTimerJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskTimerJobEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.notity.ScheduleTaskJobNotification;
import kd.bos.workflow.task.job.asyncexecutor.schedule.AcquireAsyncTaskJobsDueTask;
import kd.bos.workflow.task.job.asyncexecutor.schedule.AcquireTaskTimerJobsTask;
import kd.bos.workflow.task.job.asyncexecutor.util.TaskJobUtil;

/**
 * 新任务通道的jobManager
 */
public class DefaultTaskModelJobManager extends DefaultJobManager implements TaskModelJobManager {

    protected static Log logger = LogFactory.getLog(DefaultEvtJobManager.class);

    public DefaultTaskModelJobManager() {
    }

    @Deprecated
    public DefaultTaskModelJobManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
    }

    /**
     *  执行到期Job进行调度
     * @param context
     * @param param
     */
    @Override
    public void executeDueTaskSchedule(RequestContext context, Map<String, Object> param) {
        // A new acquirer is built on every call, so nothing carries over between runs; context and
        // param are handed on unchanged.
        AcquireAsyncTaskJobsDueTask acquireAsyncTaskJobsDueTask = new AcquireAsyncTaskJobsDueTask();
        acquireAsyncTaskJobsDueTask.execute(context, param);
    }
    @Override
    public void executeTimerTaskSchedule(RequestContext context, Map<String, Object> param) {
        // Timer jobs go through their own acquirer, separate from the due-job acquirer used by
        // executeDueTaskSchedule.
        AcquireTaskTimerJobsTask acquireTaskTimerJobsTask = new AcquireTaskTimerJobsTask();
        acquireTaskTimerJobsTask.execute(context, param);
    }


    /**
     *  重试补偿任务
     */
    @Override
    public List<JobEntity> moveChannelLogToExecutableJob(List<TaskJobEntity> taskJobEntityList) {
        // An empty list is rejected the same way as null, so callers must filter before calling.
        if(CollectionUtil.isEmpty(taskJobEntityList)) {
            throw new WFIllegalArgumentException("Null taskJobEntityList provided");
        }

        CommandContext commandContext = Context.getCommandContext();
        List<JobEntity> jobEntities = new ArrayList<>(taskJobEntityList.size());
        List<Long> rootJobIds = new ArrayList<>(taskJobEntityList.size());

        for (TaskJobEntity taskJobEntity : taskJobEntityList) {
            // 关联的定时任务ID
            Long rootJobId = taskJobEntity.getRootJobId();
            rootJobIds.add(rootJobId);
            String source = JobHandleStrategyFactory.getWFSource();
            // super.getJobEntityManager() runs DefaultJobManager's own implementation, not this
            // class's task-table override, so the new entity comes from the base job manager; the
            // commandContext managers below are likewise not the task-specific ones.
            JobEntity executableJob = super.getJobEntityManager().create();
            copyJobInfo(executableJob, taskJobEntity);
            executableJob.setSource(source);
            // Lock properties are set from the engine configuration and async executor before the
            // handler configuration is rewritten.
            JobUtil.setJobLockProperty(executableJob, processEngineConfiguration, getAsyncExecutor());
            // The configuration is rewritten to carry the current user and retryType "byHand"; see
            // packageRequestContextUserInfo.
            executableJob.setJobHandlerConfiguration(packageRequestContextUserInfo(executableJob.getJobHandlerConfiguration()));
            executableJob.setRootJobId(rootJobId);
            // Every regenerated job starts with exactly 3 retries, whatever the source row had
            // left.
            executableJob.setRetries(3);
            jobEntities.add(executableJob);
        }

        // Timer, dead-letter, suspended and failed rows are matched on their own id, while
        // executable jobs on the next line are matched on rootJobId.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", rootJobIds)};
        // Deleting executable jobs already derived from the same root ids happens before the
        // inserts below, so the new jobs are not removed by this step.
        commandContext.getJobEntityManager().deleteByFilters(new QFilter[]{new QFilter("rootJobId", "in", rootJobIds)});
        commandContext.getTimerJobEntityManager().deleteByFilters(qFilters);
        commandContext.getDeadLetterJobEntityManager().deleteByFilters(qFilters);
        commandContext.getSuspendedJobEntityManager().deleteByFilters(qFilters);
        commandContext.getFailedJobEntityManager().deleteByFilters(qFilters);

        List<JobEntity> batchScheduleJobEntities = new ArrayList<>(jobEntities.size());
        for (JobEntity jobEntity : jobEntities) {
            // Only jobs for which insertJobEntity returns true are scheduled and returned; a job
            // it refuses still sits in jobEntities but is dropped from the result.
            if(commandContext.getJobEntityManager().insertJobEntity(jobEntity)){
                batchScheduleJobEntities.add(jobEntity);
            }
        }

        if(WfUtils.isNotEmptyForCollection(batchScheduleJobEntities)) {
            // The trace span wraps only the listener registration; the MQ send itself happens
            // later, when the command context closes.
            try (TraceSpan tracerForMQ = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue("prepareSendJobsToMQ"))) {
                logger.info("addCloseListener to sendMQ when flush DB...");
                ScheduleJobAddedNotification jobAddedNotification = new ScheduleJobAddedNotification(batchScheduleJobEntities);
                // The notification is attached to the command context, so the jobs go to MQ only
                // when it closes, after the inserts above are flushed.
                getCommandContext().addCloseListener(jobAddedNotification);
            }
            logger.info("moveChannelLogToExecutableJob is success");
        }
        return batchScheduleJobEntities;
    }

    /**
     * Parses the JSON configuration into a map. If the map is non-empty, an existing
     * "_requestContext_" map gets its userId and userName overwritten with the current
     * RequestContext user, "retryType" is set to "byHand", and the map is serialized again.
     * Example: {"a":1} becomes {"a":1,"retryType":"byHand"}. A configuration that parses to an
     * empty map is returned unchanged.
     */
    private String packageRequestContextUserInfo(String configuration) {
        Map<String, Object> payload = SerializationUtils.fromJsonString(configuration, Map.class);
        if(WfUtils.isNotEmptyForMap(payload)) {
            Object obj = payload.get("_requestContext_");
            if(payload.get("_requestContext_") != null) {
                // The raw cast assumes the deserialized "_requestContext_" value is a map; any
                // other JSON type would fail here.
                Map<String, Object> requestContext = (Map)obj;

                // RequestContext.get() is the caller's context, so the retried job runs as the
                // user who triggered the retry, not the user who first created the job.
                requestContext.put("userId", RequestContext.get().getUserId());
                requestContext.put("userName", RequestContext.get().getUserName());
            }
            payload.put("retryType", "byHand");
            configuration = SerializationUtils.toJsonString(payload);
        }
        return configuration;
    }

    @Override
    public void execute(Job job) {
        // A TaskJobRecordEntity whose job type is neither "taskMessage" nor "taskTimer" passes
        // through with nothing executed and no error.
        if(job instanceof TaskJobRecordEntity) {
            if (("taskMessage").equals(((TaskJobRecordEntity)job).getJobType()))
                executeTaskJobHandler((TaskJobRecordEntity) job);
            else if (("taskTimer").equals(((TaskJobRecordEntity)job).getJobType()))
                executeTaskTimerJob((TaskJobRecordEntity) job);
        }
        else {
            // Any Job that is not a TaskJobRecordEntity is rejected, including plain engine
            // JobEntity instances.
            throw new WFEngineException("Only jobs with type JobEntity are supported to be executed");
        }
    }

    protected void executeTaskJobHandler(TaskJobRecordEntity jobEntity){
        // Handlers are looked up by handler type in the engine-wide registry shared with the
        // standard job manager.
        Map<String, JobHandler> jobHandlers = getCommandContext().getProcessEngineConfiguration().getJobHandlers();
        JobHandler jobHandler = jobHandlers.get(jobEntity.getJobHandlerType());
        if (jobHandler == null) {
            // A missing handler is only logged at debug level and the method returns normally, so
            // the caller sees the job as finished.
            logger.debug(String.format("handle type is %s executeJobHandler is null",jobEntity.getJobHandlerType()));
            return;
        }
        logger.debug("executeTaskJobHandler in " + jobHandler.getClass().getName() + ",with configuration[" + jobEntity.getJobHandlerConfiguration() + "]");
        // The variable scope argument is passed as null, so handlers used here must not rely on an
        // execution scope.
        jobHandler.execute(jobEntity, jobEntity.getJobHandlerConfiguration(), null, getCommandContext());
    }

    /**
     * 执行定时job，执行后删除
     * @param timerEntity
     */
    protected void executeTaskTimerJob(TaskJobRecordEntity timerEntity){
        // The record manager is fetched by the entity number "wf_taskjobrecord", not by class as
        // elsewhere in this class.
        TaskJobRecordEntityManager taskJobEntityManager = (TaskJobRecordEntityManager)getCommandContext().getEntityManagerByEntityNumber("wf_taskjobrecord");
        // The handler runs before the delete, so if it throws, the delete is skipped and the timer
        // record stays in place.
        executeTaskJobHandler(timerEntity);
        taskJobEntityManager.delete(timerEntity);
        logger.debug("TaskTimerJob {" + timerEntity.getId() + "} fired. Deleting timer.");
    }


    /**
     * 提交异步job
     * @param job
     */
    @Override
    public void scheduleAsyncJob(JobEntity job) {
        // The cast requires the job to be a TaskJobRecordEntity; any other JobEntity raises
        // ClassCastException before anything is inserted.
        TaskJobRecordEntityManager taskJobRecordEntityManager = (TaskJobRecordEntityManager)getCommandContext().getEntityManager(TaskJobRecordEntityManager.class);
        taskJobRecordEntityManager.insert((TaskJobRecordEntity)job);

        try (TraceSpan tracerForMQ = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue("saveToLocalJob", String.valueOf(job.getId())))) {
            //埋点
            if(Context.getProcessEngineConfiguration().getEventDispatcher().isEnabled()
                    && WfTraceType.get() != null && WfTraceType.get().getJobInfo() != null) {
                Context.getProcessEngineConfiguration().getEventDispatcher().dispatchEvent(
                        ActivitiEventBuilder.createAsyncMessageEvent(ActivitiEventType.JOB_CREATE, job.getJobHandlerType(),
                                job.getJobHandlerConfiguration(), job));
            }

            // Called inside the "saveToLocalJob" span, so the MQ hand-off step is traced under the
            // job id.
            hintAsyncExecutor(job);
        }
    }


    /**
     * Chooses how the job reaches MQ. With no active command context, or one already carrying the
     * "isClose" attribute, it sends at once through TaskJobUtil. Otherwise it registers a
     * ScheduleTaskJobNotification as a close listener, so the send waits until the context closes.
     */
    protected void hintAsyncExecutor(JobEntity job){
        try (TraceSpan tracerForMQ = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue("prepareMessageToSend", String.valueOf(job.getId())))) {
            logger.info("addCloseListener to sendMQ when flush DB.");
            CommandContext commandContext = Context.getCommandContext();
            if(commandContext == null || commandContext.getAttribute("isClose") != null) {
                TaskJobUtil.sendJobToMQ(job);
            } else {
                ScheduleTaskJobNotification jobAddedNotification = new ScheduleTaskJobNotification(job);
                getCommandContext().addCloseListener(jobAddedNotification);
            }
        }
    }

    /**
     * Does not insert anything; callers must persist the jobs first. The whole list goes into one
     * notification registered on the current command context.
     */
    @Override
    public void batchScheduleAsyncJob(List<JobEntity> jobs) {
        try (TraceSpan tracerForMQ = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue( "prepareSendJobsToMQ"))) {
            logger.info("Taskjob addCloseListener to sendMQ when flush DB...");
            ScheduleTaskJobNotification jobAddedNotification = new ScheduleTaskJobNotification(jobs);
            getCommandContext().addCloseListener(jobAddedNotification);
        }
    }

    @Override
    public TimerJobEntity createTimerJob(TimerEventDefinition timerEventDefinition, boolean interrupting, ExecutionEntity execution, String timerEventType, String jobHandlerConfiguration) {
        // Returns null, so callers of this manager get no timer job from a timer event definition.
        return null;
    }

    @Override
    public void scheduleTimerJob(TimerJobEntity timerJob) {
        logger.debug("not execute");
    }

    /**
     * Same insert and optional JOB_CREATE event as the single-argument overload, but it always
     * defers through a close listener, passing the callback into the notification. It never takes
     * the immediate-send path.
     */
    @Override
    public void scheduleAsyncJob(JobEntity jobEntity, IJobScheduleCallback callBack) {
        TaskJobRecordEntityManager taskJobRecordEntityManager = (TaskJobRecordEntityManager)getCommandContext().getEntityManager(TaskJobRecordEntityManager.class);
        taskJobRecordEntityManager.insert((TaskJobRecordEntity)jobEntity);
        try (TraceSpan tracerForMQ = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue("saveToLocalJob", String.valueOf(jobEntity.getId())))) {
            //埋点
            if (Context.getProcessEngineConfiguration().getEventDispatcher().isEnabled() &&
                    WfTraceType.get() != null && WfTraceType.get().getJobInfo() != null) {
                Context.getProcessEngineConfiguration().getEventDispatcher().dispatchEvent(ActivitiEventBuilder.createAsyncMessageEvent(ActivitiEventType.JOB_CREATE, jobEntity.getJobHandlerType(),
                        jobEntity.getJobHandlerConfiguration(), jobEntity));
            }
            ScheduleTaskJobNotification jobAddedNotification = new ScheduleTaskJobNotification(jobEntity, callBack);
            getCommandContext().addCloseListener(jobAddedNotification);
        }
    }

    /**
     * Each storage getter in this group hands the inherited DefaultJobManager logic a task-table
     * manager through a cast, so inherited operations read and write task tables.
     */
    @Override
    protected JobEntityManager getJobEntityManager() {
        return (JobEntityManager) getCommandContext().getEntityManager(TaskJobRecordEntityManager.class);
    }

    @Override
    protected TimerJobEntityManager getTimerJobEntityManager() {
        return (TimerJobEntityManager) getCommandContext().getEntityManager(TaskTimerJobEntityManager.class);
    }

    @Override
    protected String getLockKey() {
        // Lock key for job execution on the task channel, kept apart from the key used by the
        // standard manager.
        return TaskModelLockConstants.TASKJOBEXECUTE;
    }

    @Override
    protected DeadLetterJobEntityManager getDeadLetterJobEntityManager() {
        return (DeadLetterJobEntityManager) getCommandContext().getEntityManager(TaskDeadLetterJobEntityManager.class);
    }

    @Override
    protected String getExecuteJobLockKey() {
        // Separate lock key for moving jobs to executable state on the task channel.
        return TaskModelLockConstants.MOVETOTASKEXECUTABLEJOB;
    }

    @Override
    protected TaskTimerJobEntity createTimerJobFromOtherJob(AbstractJobEntity otherJob) {
        // The cast relies on the overridden timer manager producing TaskTimerJobEntity instances;
        // the task id is copied only when the source job is a task job entity.
        TaskTimerJobEntity timerJob = (TaskTimerJobEntity) super.createTimerJobFromOtherJob(otherJob);
        if ((otherJob instanceof AbstractTaskJobEntity)) {
            timerJob.setTaskId(((AbstractTaskJobEntity) otherJob).getTaskId());
        }
        return timerJob;
    }

    @Override
    protected TaskDeadLetterJobEntity createDeadLetterJobFromOtherJob(AbstractJobEntity otherJob, Throwable exception) {
        // Same pattern as the timer case: the base class builds the dead-letter job and the task
        // id is carried over from a task job source.
        TaskDeadLetterJobEntity deadLetterJob = (TaskDeadLetterJobEntity) super.createDeadLetterJobFromOtherJob(otherJob, exception);
        if ((otherJob instanceof AbstractTaskJobEntity)) {
            deadLetterJob.setTaskId(((AbstractTaskJobEntity) otherJob).getTaskId());
        }
        return deadLetterJob;
    }

    @Override
    protected TaskJobRecordEntity createExecutableJobFromOtherJob(AbstractJobEntity job){
        // Used by moveChannelLogToTaskExecutableJob; a non-task source leaves the task id unset
        // here.
        TaskJobRecordEntity taskJobRecordEntity = (TaskJobRecordEntity) super.createExecutableJobFromOtherJob(job);
        if ((job instanceof AbstractTaskJobEntity)) {
            taskJobRecordEntity.setTaskId(((AbstractTaskJobEntity) job).getTaskId());
        }
        return taskJobRecordEntity;
    }

    @Override
    public JobEntity createCompensationBizTaskJob(TaskEntity task, Map<String, Object> variables) {
        // The base class creates an already-locked async job with the compensation handler type;
        // the cast needs the task job manager to have produced a TaskJobRecordEntity.
        TaskJobRecordEntity jobEntity = (TaskJobRecordEntity) super.internalCreateLockedAsyncJob(task, true, CompensationBizTaskJobHandler.TYPE);
        // Setting "taskMessage" makes execute route this job to executeTaskJobHandler.
        jobEntity.setJobType("taskMessage");
        jobEntity.setTaskId(task.getId());
        Map<String, Object> payload = new HashMap();
        // Variables are stored under the key "varaibles" as spelled here, and left out entirely
        // when null.
        if (variables != null) {
            payload.put("varaibles", variables);
        }
        // The repeat-lock key is built from the task id, e.g. task 1001 gives
        // "compensationBizTask-1001", with the DISCARD strategy for the "CompensationTask" group.
        RepeatJobModel repeatJobModel = new RepeatJobModel(String.format("compensationBizTask-%s", task.getId()), RepeatJobModel.JobLockedStrategy.DISCARD, "CompensationTask");
        payload.put("_lockKey_", repeatJobModel);
        payload.put("taskId", task.getId());
        payload.put("_billno_", task.getBillNo());
        payload.put("source", task.getSource());
        // The base class writes the assembled payload into the job.
        super.fillPayload(jobEntity, payload);
        return jobEntity;
    }

    @Override
    public JobEntity createTaskRuleAnalysisJobHandler(TaskEntity entity){
        // Like the other create methods here, it keeps the base job and only adds the task id and
        // the "taskMessage" type that execute dispatches on.
        TaskJobRecordEntity jobEntity = (TaskJobRecordEntity) super.createTaskRuleAnalysisJobHandler(entity);
        jobEntity.setTaskId(entity.getId());
        jobEntity.setJobType("taskMessage");
        return jobEntity;
    }

    @Override
    public JobEntity createToDoJob(MessageContext ctx, ToDoInfo todo, String serviceKey) {
        TaskJobRecordEntity jobEntity = (TaskJobRecordEntity) super.createToDoJob(ctx,todo,serviceKey);
        jobEntity.setTaskId(todo.getTaskId());
        jobEntity.setJobType("taskMessage");
        return jobEntity;
    }

    @Override
    public JobEntity createTaskTransferHandler(TaskHandleLogEntity entity) {
        // The task id is read from the handle log entity.
        TaskJobRecordEntity jobEntity = (TaskJobRecordEntity)super.createTaskTransferHandler(entity);
        jobEntity.setTaskId(entity.getTaskId());
        jobEntity.setJobType("taskMessage");
        return jobEntity;
    }

    @Override
    public JobEntity createMessageJob(MessageContext ctx, MessageInfo msg, String serviceKey){
        // The task id is taken from the MessageInfo.
        TaskJobRecordEntity jobEntity = (TaskJobRecordEntity)super.createMessageJob(ctx,msg,serviceKey);
        jobEntity.setTaskId(msg.getTaskId());
        jobEntity.setJobType("taskMessage");
        return jobEntity;
    }

    /**
     * Convenience overload that passes an empty service key to the three-argument version.
     */
    public JobEntity createMessageJob(MessageContext ctx, MessageInfo msg) {
        return createMessageJob(ctx, msg, "");
    }

    @Override
    public TimerJobEntity createTimeJobForCheckToDoJob(MessageContext ctx, ToDoInfo model, String serviceKey) {
        // A timer entity is also tagged "taskMessage", so when it is later run as a record it goes
        // to the handler path, not executeTaskTimerJob.
        TaskTimerJobEntity timerJobEntity  = (TaskTimerJobEntity)super.createTimeJobForCheckToDoJob(ctx,model,serviceKey);
        timerJobEntity.setTaskId(model.getTaskId());
        timerJobEntity.setJobType("taskMessage");
        return timerJobEntity;
    }


    /**
     * 移动到jobtask表中
     * @param taskJobEntities
     * @return
     */
    @Override
    public List<JobEntity> moveChannelLogToTaskExecutableJob(List<TaskJobEntity> taskJobEntities) {
        // Empty input is rejected like null, as in moveChannelLogToExecutableJob.
        if (CollectionUtil.isEmpty(taskJobEntities)) {
            throw new WFIllegalArgumentException("Null taskJobRecordEntities provided");
        } else {
            CommandContext commandContext = Context.getCommandContext();
            List<TaskJobRecordEntity> jobEntities = new ArrayList(taskJobEntities.size());
            List<Long> rootJobIds = new ArrayList(taskJobEntities.size());
            Iterator<TaskJobEntity> taskJobIterator = taskJobEntities.iterator();

            while(taskJobIterator.hasNext()) {
                TaskJobEntity taskJobEntity = taskJobIterator.next();
                Long rootJobId = taskJobEntity.getRootJobId();
                rootJobIds.add(rootJobId);
                // createExecutableJobFromOtherJob copies the task id only for
                // AbstractTaskJobEntity sources; the next line sets it again straight from the
                // TaskJobEntity.
                TaskJobRecordEntity executableJob = this.createExecutableJobFromOtherJob(taskJobEntity);
                executableJob.setTaskId(taskJobEntity.getTaskId());
                executableJob.setJobHandlerConfiguration(this.packageRequestContextUserInfo(executableJob.getJobHandlerConfiguration()));
                executableJob.setRootJobId(rootJobId);
                // Regenerated task jobs also reset to exactly 3 retries.
                executableJob.setRetries(3);
                jobEntities.add(executableJob);
            }

            // Unlike moveChannelLogToExecutableJob, only the task record, task timer and task
            // dead-letter tables are cleared; no suspended or failed job tables are touched.
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", rootJobIds)};
            ((TaskJobRecordEntityManager)commandContext.getEntityManager(TaskJobRecordEntityManager.class)).deleteByFilters(new QFilter[]{new QFilter("rootJobId", "in", rootJobIds)});
            ((TaskTimerJobEntityManager)commandContext.getEntityManager(TaskTimerJobEntityManager.class)).deleteByFilters(qFilters);
            ((TaskDeadLetterJobEntityManager)commandContext.getEntityManager(TaskDeadLetterJobEntityManager.class)).deleteByFilters(qFilters);
            List<JobEntity> batchScheduleJobEntities = new ArrayList(jobEntities.size());
            Iterator<TaskJobRecordEntity> jobEntityIterator = jobEntities.iterator();

            while(jobEntityIterator.hasNext()) {
                TaskJobRecordEntity jobEntity = jobEntityIterator.next();
                // Only jobs whose insert returns true are kept for scheduling and returned.
                if (((TaskJobRecordEntityManager)commandContext.getEntityManager(TaskJobRecordEntityManager.class)).insertJobEntity(jobEntity)) {
                    batchScheduleJobEntities.add(jobEntity);
                }
            }

            if (WfUtils.isNotEmptyForCollection(batchScheduleJobEntities)) {
                // Scheduling goes through batchScheduleAsyncJob, so the task-channel notification
                // sends the jobs to MQ when the command context closes.
                this.batchScheduleAsyncJob(batchScheduleJobEntities);
                logger.info("moveChannelLogToExecutableJob is success");
            }

            return batchScheduleJobEntities;
        }
    }


}
