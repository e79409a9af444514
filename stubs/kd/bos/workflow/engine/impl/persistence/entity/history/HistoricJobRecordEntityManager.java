// Stand-in for the workflow engine: the manager of job history records.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface HistoricJobRecordEntityManager extends EntityManager<HistoricJobRecordEntity> {
}
