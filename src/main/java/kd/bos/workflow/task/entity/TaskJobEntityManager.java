package kd.bos.workflow.task.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

/**
 * Manager contract for the task channel's log records ("wf_taskjob").
 */
public interface TaskJobEntityManager extends EntityManager<TaskJobEntity> {

    /**
     * The records with the given ids, each holding only the named fields (and its id).
     */
    List<TaskJobEntity> getTaskJobsByIds(List<Long> ids, String fields);
}
