/*
 * Runs inside a command context: it takes the task job entity manager from the context and hands
 * the ids and field list to getTaskJobsByIds unchanged.
 */
package kd.bos.workflow.task.cmd.job;

import java.util.List;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.entity.TaskJobEntityManager;

/**
 * Reads the task channel's log records with the given ids, holding the named fields.
 */
public class TaskJobsByIdsCmd implements Command<List<TaskJobEntity>> {

    private final List<Long> ids;
    private final String fields;

    public TaskJobsByIdsCmd(List<Long> ids, String fields) {
        this.ids = ids;
        this.fields = fields;
    }

    @Override
    public List<TaskJobEntity> execute(CommandContext commandContext) {
        TaskJobEntityManager taskJobEntityManager = (TaskJobEntityManager) commandContext.getEntityManager(TaskJobEntityManager.class);
        // With TaskJobEntityManagerImpl, a null or empty ids list returns an empty list without
        // loading anything, and an id with no stored row simply gives no entry.
        return taskJobEntityManager.getTaskJobsByIds(ids, fields);
    }
}
