package kd.bos.workflow.task.cmd.job;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.entity.TaskJobEntityManager;

/**
 * Writes the log record of a job: the record already made for the job (matched by its root job
 * id) is updated, otherwise a new one is inserted. The record takes the job's values, the event
 * type when one is given, and a to-do state from the job's state.
 */
public class CreateOrUpdateTaskJobFromEntityCmd implements Command<TaskJobEntity> {

    private final Entity entity;
    private final String eventType;

    public CreateOrUpdateTaskJobFromEntityCmd(Entity entity) {
        this(entity, null);
    }

    public CreateOrUpdateTaskJobFromEntityCmd(Entity entity, String eventType) {
        this.entity = entity;
        this.eventType = eventType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TaskJobEntity execute(CommandContext commandContext) {
        // Only a job entity carries the root job id and the job state that the record is keyed on
        // and stated from. Any other entity is refused before anything is read or written.
        if (!(entity instanceof AbstractJobEntity)) {
            throw new WFIllegalArgumentException("Only jobs are logged, not " + entity);
        }
        AbstractJobEntity job = (AbstractJobEntity) entity;
        // A job without a root is the root of its retries.
        Long rootJobId = job.getRootJobId() != null ? job.getRootJobId() : job.getId();
        TaskJobEntityManager taskJobEntityManager = (TaskJobEntityManager) commandContext.getEntityManager(TaskJobEntityManager.class);
        // Matching on the root id makes every retry of one job update the same record. If several
        // records match, only the first is updated.
        List<TaskJobEntity> existing = taskJobEntityManager.findByQueryFilters(new QFilter[] { new QFilter("rootjobid", "=", rootJobId) });
        TaskJobEntity taskJob = existing.isEmpty() ? taskJobEntityManager.create() : existing.get(0);

        // Every persistent field of the job is copied except "id", so an existing record keeps its
        // own id rather than taking the job's.
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) job.getPersistentState()).entrySet()) {
            if (!"id".equals(entry.getKey())) {
                taskJob.getDynamicObject().set(entry.getKey(), entry.getValue());
            }
        }
        // This is set after the copy, so a null rootjobid copied from a root job is replaced by
        // the job's own id.
        taskJob.setRootJobId(rootJobId);
        // Without an event type, an updated record keeps the one it already had.
        if (eventType != null) {
            taskJob.setEventType(eventType);
        }
        taskJob.setTodoState(todoStateOf(job).name());

        // The earlier lookup decides this, not the record itself: a record created above is
        // inserted, a found one updated.
        if (existing.isEmpty()) {
            taskJobEntityManager.insert(taskJob);
        } else {
            taskJobEntityManager.update(taskJob);
        }
        return taskJob;
    }

    /** A dead letter or a failed job failed; a completed job succeeded; any other is not handled yet. */
    private static TaskJobEntity.TodoState todoStateOf(AbstractJobEntity job) {
        // The dead letter check comes first, so a dead letter counts as failed whatever state
        // number it holds.
        if (job instanceof DeadLetterJobEntity || JobStateEnum.FAILED.getNumber().equals(job.getState())) {
            return TaskJobEntity.TodoState.DEALFAIL;
        }
        if (JobStateEnum.COMPLETED.getNumber().equals(job.getState())) {
            return TaskJobEntity.TodoState.DEALSUCCESS;
        }
        return TaskJobEntity.TodoState.UNTREATED;
    }
}
