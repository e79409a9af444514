// Stand-in for the workflow engine: a timer job, made executable when due.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public interface TimerJobEntity extends AbstractJobEntity {
}
