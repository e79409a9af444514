/*
 * Loads task jobs by id and splits them into message and timer jobs versus all other jobs. It then
 * moves each group from the channel log into executable jobs, under a cache marker keyed by
 * MARKID. The marker is taken first; if putCurrentExecuteBySceneAndKey returns zero or less,
 * nothing is moved and an empty list is returned. Jobs produced by both moves go into one list,
 * which is returned with an unchecked cast to the caller's element type.
 */
package kd.bos.workflow.task.cmd.job;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.entity.TaskJobEntityManager;
import kd.bos.workflow.task.job.TaskModelJobManager;

import org.apache.commons.collections.CollectionUtils;

/**
 * 按ID重试任务Job
 */
public class RetryTaskJobByIdsCmd<T extends Entity> implements Command<List<T>> {

    private static final long serialVersionUID = -8205191735752830826L;

    /**
     * Key used both to take and to release the run marker in the cache helper.
     */
    public static final String MARKID = "moveChannelLogJobToExecutableJob";

    protected static Log log = LogFactory.getLog(RetryTaskJobByIdsCmd.class);

    /**
     * Ids to look up; the list is read in execute and its size presizes the result list.
     */
    private List<Long> taskJobIds;

    public RetryTaskJobByIdsCmd(List<Long> taskJobIds) {
        this.taskJobIds = taskJobIds;
    }

    @Override
    public List<T> execute(CommandContext commandContext) {
        List<JobEntity> jobEntities = new ArrayList<>(taskJobIds.size());

        TaskJobEntityManager taskJobEntityManager =
            (TaskJobEntityManager)commandContext.getEntityManager(TaskJobEntityManager.class);
        List<TaskJobEntity> taskJobEntityList =
            taskJobEntityManager.getTaskJobsByIds(taskJobIds, taskJobEntityManager.getSelectFields());
        List<TaskJobEntity> taskJobRecordEntities = new ArrayList<>();
        List<TaskJobEntity> taskJobEntities = new ArrayList<>();
        // A null or empty lookup leaves both groups empty, so the run only takes and releases the
        // marker and returns an empty list.
        if (CollectionUtil.isNotEmpty(taskJobEntityList)) {
            for (TaskJobEntity taskJobEntity : taskJobEntityList) {
                // 消息/定时器 归于一类
                if (taskJobEntity.getJobType().equals("taskMessage")
                    || taskJobEntity.getJobType().equals("taskTimer")) {
                    taskJobRecordEntities.add(taskJobEntity);
                } else {
                    // 其余归于另一类
                    taskJobEntities.add(taskJobEntity);
                }
            }
        }
        boolean markTaken = false;
        try {
            // A positive return means the marker was taken; otherwise both moves are skipped and
            // the result stays empty.
            if (WfCacheHelper.putCurrentExecuteBySceneAndKey(MARKID) > 0) {
                // markTaken ensures only a run that set the marker removes it, so a skipped run
                // never clears another run's marker.
                markTaken = true;
                // Only non-message, non-timer jobs go through moveChannelLogToExecutableJob.
                if (taskJobEntities.size() > 0) {
                    List<JobEntity> jobs = TaskModelJobManager.create().moveChannelLogToExecutableJob(taskJobEntities);
                    if (CollectionUtils.isNotEmpty(jobs)) {
                        jobEntities.addAll(jobs);
                    }
                }
                // Message and timer jobs use the task-specific move,
                // moveChannelLogToTaskExecutableJob.
                if (taskJobRecordEntities.size() > 0) {
                    List<JobEntity> taskJobs =
                        TaskModelJobManager.create().moveChannelLogToTaskExecutableJob(taskJobRecordEntities);
                    if (CollectionUtils.isNotEmpty(taskJobs)) {
                        jobEntities.addAll(taskJobs);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from either move, is rethrown as WFException carrying the
            // stack trace text; the finally block still releases the marker first.
            throw new WFException(WfUtils.getExceptionStacktrace(e));
        } finally {
            if (markTaken) {
                WfCacheHelper.removeCurrentExecuteBySceneAndKey(MARKID);
            }
        }
        // The double cast through the raw List changes the element type without a check, so
        // callers must read the elements as JobEntity.
        return (List<T>)(List)jobEntities;
    }
}
