package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;

/**
 * @description 任务异步定时作业实体扩展接口类
 */
public interface TaskTimerJobEntity extends TimerJobEntity, AbstractTaskJobEntity {

}
