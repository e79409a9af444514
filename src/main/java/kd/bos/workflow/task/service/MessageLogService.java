package kd.bos.workflow.task.service;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

/**
 * The log of the task channel's messages and to-dos ("wf_taskjob"): written from jobs and
 * to-dos, read by ids, and retried.
 */
public interface MessageLogService {

    /** Creates the log record of a job, or updates the one already made for it. */
    void createOrUpdateTaskJobFromEntity(Entity entity);

    /** As above, recording the event type. */
    void createOrUpdateTaskJobFromEntity(Entity entity, String eventType);

    /** Turns the records into executable jobs again, each with three retries; answers the jobs. */
    <T extends Entity> List<T> retryTaskJobByIds(List<Long> taskJobIds);

    /** The records with the given ids, holding the named fields. */
    <T extends Entity> List<T> getTaskJobsByIds(List<Long> ids, String fields);

    /** Inserts the log record of a to-do sent through a channel, with its to-do state. */
    void insertTaskJob(MessageContext ctx, ToDoInfo model, String channelNumber, String todoState);
}
