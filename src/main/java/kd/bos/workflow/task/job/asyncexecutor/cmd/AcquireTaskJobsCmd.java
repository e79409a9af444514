/*
 * Command that fetches the task jobs ready to run from the task job record table. It logs how many
 * were found. It returns either the found list or an empty list, never null.
 */
package kd.bos.workflow.task.job.asyncexecutor.cmd;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.cmd.job.AcquireJobsCmd;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;

public class AcquireTaskJobsCmd implements Command<List<JobEntity>> {

    /**
     * The logger is registered under AcquireJobsCmd, so its messages appear under that class's
     * logger name.
     */
    protected static Log logger = LogFactory.getLog(AcquireJobsCmd.class);

    public List<JobEntity> execute(CommandContext commandContext) {
        List<JobEntity> ret = ((TaskJobRecordEntityManager)commandContext.getEntityManager(TaskJobRecordEntityManager.class)).findJobsToExecute(null);
        // A null or empty result becomes Collections.emptyList(), which is immutable, so callers
        // need no null check but must not add to it.
        if(ret==null || ret.size()==0){
            logger.info("no taskjob from taskjobrecord");
            return Collections.emptyList();
        }else{
            // ret is non-null in this branch, so the conditional always takes ret.size().
            logger.info(String.format("acquire taskjob from taskjobrecord,size:[%s]",ret==null?0:ret.size()));
            return ret;
        }
    }

}
