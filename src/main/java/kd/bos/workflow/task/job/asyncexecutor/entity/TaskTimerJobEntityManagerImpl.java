/*
 * Entity manager for task timer jobs that keeps the base timer job manager's behaviour but points
 * it at the wf_tasktimerjob entity and TaskTimerJobEntityImpl. create, getEntityName and
 * getManagedEntityClass all name that entity. getSelectFields lists the columns loaded for it.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManagerImpl;

/**
 * @description 任务异步定时作业实体管理扩展实现类
 */
public class TaskTimerJobEntityManagerImpl extends TimerJobEntityManagerImpl implements TaskTimerJobEntityManager {

	@Override
	public TaskTimerJobEntity create() {
		return new TaskTimerJobEntityImpl("wf_tasktimerjob");
	}

	/**
	 * Instantiates a new job entity manager impl.
	 *
	 * @param processEngineConfiguration the process engine configuration
	 */
	public TaskTimerJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}
	
	@Override
	public Class<? extends TaskTimerJobEntity> getManagedEntityClass() {
		return TaskTimerJobEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return "wf_tasktimerjob";
	}

    @Override
    public String getSelectFields() {
        // Carries taskid after the generic timer job columns, matching the field
        // TaskTimerJobEntityImpl adds to its persistent state.
        return "id,jobType,lockExpirationTime,exclusive,lockOwnerId,executionid,processinstanceid,processdefinitionid,"
            + "retries,entityNumber,businessKey,operation,exceptionmessage,duedate,repeat,jobhandlertype,jobhandlerconfiguration,"
            + "createdate,modifydate,elementid,srcjobid,rootTraceNo,biztraceno,taskid";
    }
}
