// Stand-in for the workflow engine: the history record of a job.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

public interface HistoricJobRecordEntity extends AbstractJobEntity {
}
