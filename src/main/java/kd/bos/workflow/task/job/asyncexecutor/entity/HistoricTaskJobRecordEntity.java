/*
 * Marks historic job records that also carry the task id field.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntity;

public interface HistoricTaskJobRecordEntity extends HistoricJobRecordEntity, AbstractTaskJobEntity {

}
