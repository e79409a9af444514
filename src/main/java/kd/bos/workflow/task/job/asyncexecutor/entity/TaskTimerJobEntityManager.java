package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManager;

/**
 * @description  任务异步定时作业实体管理扩展类
 */
public interface TaskTimerJobEntityManager extends TimerJobEntityManager {

}
