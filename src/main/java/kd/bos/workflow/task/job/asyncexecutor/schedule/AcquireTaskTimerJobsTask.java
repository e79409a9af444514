/*
 * Scheduled task that finds due task timer jobs, turns each into an executable job and schedules
 * them together. A distributed lock named from a constant plus the optional index parameter lets
 * only one runner per index work at a time. AcquireTaskTimerJobsCmd fetches the due timers. A
 * second command asks the task job manager to move every timer to an executable job and then
 * passes the whole list to batchScheduleAsyncJob. Exceptions are logged and swallowed, and the
 * elapsed time is logged at the end.
 */
package kd.bos.workflow.task.job.asyncexecutor.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.asyncexecutor.schedule.AcquireTimerJobsTask;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.cmd.AcquireTaskTimerJobsCmd;
import kd.bos.workflow.task.job.asyncexecutor.constant.TaskModelLockConstants;

/**
 * @Description 获取到期的任务定时作业,转为可执行作业并调度执行
 */
public class AcquireTaskTimerJobsTask extends AbstractTask {

    private static Log log = LogFactory.getLog(AcquireTimerJobsTask.class);

    @SuppressWarnings({ "squid:S2095", "rawtypes", "unchecked" })
    @Override
    public void execute(RequestContext context, Map<String, Object> param) throws KDException {
        long start = System.currentTimeMillis();
        log.info("{} starting to acquire async jobs due");
        if(!ProcessEngines.isInitialized()) {
            return;
        }

        try {
            // Defaults when param is null: no mods and an empty index, so the lock name is the
            // bare constant.
            char[] supports = new char[0];
            String index = "";

            if (param != null) {
                // Both values must be strings when present, or a ClassCastException is thrown and
                // then logged by the catch below; a missing index key leaves index null, and the
                // concatenation then appends the text null to the lock name.
                String val = (String)param.get("mods");
                if (null != val) {
                    supports = val.toCharArray();
                }
                index = (String)param.get("index");
            }

            // Different index values give different lock names, so runners for separate indexes
            // can move timers in parallel, while runners sharing an index wait on one lock.
            try (DLock lock = DLock.create(TaskModelLockConstants.MOVETASKTIMERJOBSTOEXECUTE + index, "move tasktimerJobs to executableJob").fastMode()) {
                boolean canLock = lock.tryLock();
                // When the lock is held elsewhere, this run does nothing and only logs its
                // duration.
                if (canLock) {
                    ProcessEngineConfigurationImpl configuration =(ProcessEngineConfigurationImpl) ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
                    CommandExecutor commandExecutor = configuration.getCommandExecutor();
                    List<TimerJobEntity> acquiredJobs = commandExecutor.execute(new AcquireTaskTimerJobsCmd());
                    log.info(String.format("AcquireTaskTimerJobsTask acquiredJobs size is %s,%s,%s",acquiredJobs.size(),String.valueOf(supports), index));
                    if(acquiredJobs != null && !acquiredJobs.isEmpty()) {
                        // Conversion and scheduling run in a second command, started only after
                        // acquisition has returned a non-empty list.
                        commandExecutor.execute(new Command<Void>() {
                            @Override
                            public Void execute(CommandContext commandContext) {
                                List<JobEntity> executeJobs = new ArrayList<>(acquiredJobs.size());
                                JobManager jobManager = TaskJobHelper.getTaskJobManagerProvider();
                                for(TimerJobEntity job : acquiredJobs) {
                                    // Each timer is converted in acquisition order, and the
                                    // executable jobs are collected so they are scheduled in one
                                    // batch call rather than one at a time.
                                    executeJobs.add(jobManager.moveTimerJobToExecutableJob(job));
                                }
                                jobManager.batchScheduleAsyncJob(executeJobs);
                                return null;
                            }
                        });
                    }
                }
            }
        }catch (Exception e){
            // Any failure, including one in acquiring or moving, is logged at info level with its
            // stack trace and not rethrown, so the scheduler sees a normal finish.
            log.info(WfUtils.getExceptionStacktrace(e));
        }

        long end = System.currentTimeMillis();
        // Logged after success, skipped locks and caught failures, but not after the early return
        // for an uninitialized engine; for example start 1000 and end 1250 logs a duration of 250
        // milliseconds.
        log.info(String.format("AcquireTimerJobsTask end%s - start%s = %s", end, start ,end - start));
    }
}
