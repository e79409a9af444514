/*
 * Manages historic task job records stored in wf_hitaskjobrecord. copyAndInsert turns a live job
 * into a history row: it creates an entity, copies the shared job fields, adds the task id when
 * the source job carries one, and inserts the row. The select list and entity name tie this
 * manager to that table.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class HistoricTaskJobRecordEntityManagerImpl extends HistoricJobRecordEntityManagerImpl
		implements HistoricTaskJobRecordEntityManager {

	public HistoricTaskJobRecordEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}
	
	public HistoricJobRecordEntity copyAndInsert(JobEntity jobEntity) {
    	// The cast requires create() to return a HistoricTaskJobRecordEntity.
    	HistoricTaskJobRecordEntity historicJobRecordEntity = (HistoricTaskJobRecordEntity) create();
        copyEntity(historicJobRecordEntity, jobEntity);
        // A source job that is not a task job leaves taskid unset in history.
        if (jobEntity instanceof AbstractTaskJobEntity) {
            historicJobRecordEntity.setTaskId(((AbstractTaskJobEntity) jobEntity).getTaskId());
        }
        
        insert(historicJobRecordEntity);
        return historicJobRecordEntity;
    }
	
	public Class<? extends HistoricJobRecordEntity> getManagedEntityClass() {
		return HistoricTaskJobRecordEntityImpl.class;
	}

	public String getSelectFields() {
		// The trailing taskid column is what loads the task id into historic records.
		return "id,jobType,lockExpirationTime,exclusive,lockOwnerId,executionid,processinstanceid,processdefinitionid,retries,entityNumber,businessKey,operation,exceptionmessage,duedate,repeat,jobhandlertype,jobhandlerconfiguration,"
				+ "createdate,modifydate,elementid,srcjobid,rootTraceNo,executor,success,endTime,duration,state,source,rootJobId,biztraceno,orgunitid,orgviewid,taskid";
	}

	public String getEntityName() {
		return "wf_hitaskjobrecord";
	}

}
