// Stand-in for the workflow engine: a job that used up its retries.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public interface DeadLetterJobEntity extends AbstractJobEntity {
}
