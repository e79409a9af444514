/*
 * Command that returns the timer jobs ready to run, as given by the task timer job entity manager.
 */
package kd.bos.workflow.task.job.asyncexecutor.cmd;

import java.util.List;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskTimerJobEntityManager;

/**
 * 节点时间相关的job的命令类
 *
 */
public class AcquireTaskTimerJobsCmd implements Command<List<TimerJobEntity>> {

    public List<TimerJobEntity> execute(CommandContext commandContext) {
        // The result is returned as is, with no null-to-empty conversion, unlike
        // AcquireTaskJobsCmd.
        List<TimerJobEntity> timerJobs = ((TaskTimerJobEntityManager)commandContext.getEntityManager(TaskTimerJobEntityManager.class)).findTimerJobsToExecute(null);
        return timerJobs;
    }
}
