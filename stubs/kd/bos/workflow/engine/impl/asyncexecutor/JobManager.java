// Stand-in for the workflow engine: creates, schedules, moves and runs jobs.
package kd.bos.workflow.engine.impl.asyncexecutor;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.runtime.Job;

public interface JobManager {

    JobEntity createToDoJob(MessageContext ctx, ToDoInfo todo, String serviceKey);

    JobEntity createMessageJob(MessageContext ctx, MessageInfo msg, String serviceKey);

    JobEntity createTaskTransferHandler(TaskHandleLogEntity entity);

    JobEntity createTaskRuleAnalysisJobHandler(TaskEntity entity);

    TimerJobEntity createTimeJobForCheckToDoJob(MessageContext ctx, ToDoInfo todo, String serviceKey);

    void scheduleAsyncJob(JobEntity job);

    void batchScheduleAsyncJob(List<JobEntity> jobs);

    void execute(Job job);

    JobEntity moveTimerJobToExecutableJob(TimerJobEntity timerJob);

    DeadLetterJobEntity moveJobToDeadLetterJob(AbstractJobEntity job, Throwable exception);

    JobEntity moveDeadLetterJobToExecutableJob(DeadLetterJobEntity deadLetterJob, int retries);

    void executeDueTaskSchedule(RequestContext context, Map<String, Object> param);

    void executeTimerTaskSchedule(RequestContext context, Map<String, Object> param);
}
