/*
 * Manager contract for historic task job records, adding nothing to the historic job manager.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntityManager;

public interface HistoricTaskJobRecordEntityManager extends HistoricJobRecordEntityManager {

}
