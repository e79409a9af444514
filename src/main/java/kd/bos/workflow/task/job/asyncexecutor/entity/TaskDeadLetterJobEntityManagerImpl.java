/*
 * Creates and describes task dead-letter jobs for the wf_taskdeadletterjob table. The no-argument
 * create uses that same type name, so new entities match getEntityName unless a caller passes
 * another type name. The select list adds taskid to the shared dead-letter fields.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManagerImpl;

public class TaskDeadLetterJobEntityManagerImpl extends DeadLetterJobEntityManagerImpl implements TaskDeadLetterJobEntityManager {

	public TaskDeadLetterJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public TaskDeadLetterJobEntity create() {
		// Uses the same type name that getEntityName returns.
		return new TaskDeadLetterJobEntityImpl("wf_taskdeadletterjob");
	}

	@Override
	public TaskDeadLetterJobEntity create(String dynObjTypeName) {
		return new TaskDeadLetterJobEntityImpl(dynObjTypeName);
	}

	public Class<? extends TaskDeadLetterJobEntity> getManagedEntityClass() {
		return TaskDeadLetterJobEntityImpl.class;
	}

	public String getEntityName() {
		return "wf_taskdeadletterjob";
	}

	public String getSelectFields() {
		// taskid comes last in this list; without it, loaded dead-letter jobs would carry no task
		// id.
		return "id,jobType,exclusive,executionId,processInstanceId,processDefinitionId,exceptionMessage,entityNumber,businessKey,operation,errorCode,errorType,solution,exceptionStackMessage,duedate,repeat,"
				+ "jobHandlerType,jobHandlerConfiguration,createdate,modifydate,elementid,subject,entrabillname,keyversion,srcjobid,rootTraceNo,elementName,biztraceno,orgunitid,orgviewid,retries,processtype,taskid";
	}

}
