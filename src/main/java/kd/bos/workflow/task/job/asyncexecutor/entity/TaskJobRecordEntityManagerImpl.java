/*
 * Manages task job records stored as the wf_taskjobrecord entity, reusing the generic job entity
 * manager and overriding its hooks for this record type. create builds record entities, and
 * getEntityName and getSelectFields give the entity and columns to load. getLockKey returns a
 * task-specific lock constant. moveDeadLetterJob guards the dead-letter move with a per-job cache
 * mark, and updateJob writes lock and state changes in its own transaction. checkJobExecutorAlive
 * compares a job's executor with the live service nodes to decide whether the job may be taken
 * over.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManagerImpl;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.entity.TaskJobEntityManagerImpl;
import kd.bos.workflow.task.job.asyncexecutor.cmd.MoveTaskJobToDeadLetterJobCmd;
import kd.bos.workflow.task.job.asyncexecutor.constant.TaskModelLockConstants;
import kd.bos.workflow.util.WfCommonUtil;

/**
 * @description 任务作业实体管理类
 */
public class TaskJobRecordEntityManagerImpl extends JobEntityManagerImpl implements TaskJobRecordEntityManager {


	@Override
	public TaskJobRecordEntityImpl create() {
		// The no-argument form always binds the new record to wf_taskjobrecord, the same name
		// getEntityName returns; the overload below lets the caller choose another dynamic object
		// type.
		return new TaskJobRecordEntityImpl("wf_taskjobrecord");
	}

	@Override
	public TaskJobRecordEntityImpl create(final String dynObjTypeName) {
		return new TaskJobRecordEntityImpl(dynObjTypeName);
	}

	/**
	 * Instantiates a new job entity manager impl.
	 *
	 * @param processEngineConfiguration the process engine configuration
	 */
	public TaskJobRecordEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends TaskJobRecordEntity> getManagedEntityClass() {
		return TaskJobRecordEntityImpl.class;
	}

	public String getSelectFields(){
        // On top of the generic job columns, this list adds tracing, execution outcome (executor,
        // success, endtime, duration), state and business display fields such as billno and
        // entityname; a column left out here is not selected by queries that use this list.
        return "id,jobtype,lockexpirationtime,exclusive,lockownerid,executionid,processinstanceid,"
            + "processdefinitionid,retries,businesskey,operation,exceptionmessage,duedate,repeat,"
            + "jobhandlertype,jobhandlerconfiguration,createdate,modifydate,elementid,"
            + "srcjobid,roottraceno,executor,success,endtime,duration,"
            + "state,source,rootjobid,biztraceno,orgunitid,orgviewid,billno,entityname,activityname,assigneename,"
            + "channelnumber,channelname,entitynumber,taskid,interfacetype,traceid,retrycount,todostate,taskid";
	}

	@Override
	public String getEntityName() {
		return "wf_taskjobrecord";
	}

	protected void moveDeadLetterJob(JobEntity entity, WFEngineException e) {
		// The mark key is formatted from the job id, so only a caller whose cache registration
		// returns a positive value runs the dead-letter command; a zero or negative result skips
		// the move for this call.
		String markId = String.format(TaskModelLockConstants.MOVETOTASKDEADLETTERJOB, entity.getId());
		// flag records that this call set the mark, so the finally block removes the mark only
		// when this call set it, even if the command throws.
		boolean flag = false;
		try {
			if(TaskModelCacheHelper.putCurrentExecuteBySceneAndKey(markId) > 0){
				flag = true;
				// The cast requires the entity to be a TaskJobRecordEntity; otherwise a
				// ClassCastException is thrown after the mark was set, and the finally block still
				// removes it.
				new MoveTaskJobToDeadLetterJobCmd((TaskJobRecordEntity) entity, e).execute(Context.getCommandContext());
			}
		} finally {
			if(flag){
				TaskModelCacheHelper.removeCurrentExecuteBySceneAndKey(markId);
			}
		}
	}

	@Override
	protected String getLockKey() {
		return TaskModelLockConstants.TASKJOBEXECUTE;
	}

	@Override
	protected void updateJob(List<Object[]> params){
		// Each params row must hold, in order, lock expiration time, lock owner id, retries, state
		// and job id; the fstate filter leaves rows in any state other than created, received or
		// executing unchanged.
		String sql = "update t_wf_taskjobrecord set FLOCKEXPTIME = ?,FLOCKOWNERID = ?,FRETRIES=?,FSTATE = ? where fid = ? and fstate in ('created','received','executing')";
		// requiresNew opens a separate transaction, so this update commits or rolls back apart
		// from the caller's transaction.
		TXHandle h = TX.requiresNew();
		try {
			WfDBUtils.executeBatch(DBRoute.of(DBRoute.workflow.getRouteKey()),sql, params, 100);
		} catch (Exception e) {
			// Errors are not rethrown: the new transaction is marked for rollback and only a
			// warning with the message is logged, so callers cannot tell that no rows changed.
			h.markRollback();
			logger.warn(String.format("更新taskjobrecord失败，失败原因：[%s]", e.getMessage()));
		}finally{
			// Runs on both paths, ending the new transaction whether it is to commit or roll back.
			h.close();
		}
	}


	@Override
	protected boolean checkJobExecutorAlive(JobEntity entity, List<ServiceInfo> nodes) {
		// Returns true only when the recorded executor is not among the live nodes, meaning the
		// caller may continue with the job; a live executor leaves the job to it.
		boolean jobContinue = false;
		boolean alive = WfCommonUtil.isServiceNodeAlive(nodes, entity.getExecutor());
		if(alive){
			logger.info(String.format("taskjob[%s] 正在执行中，执行机状态正常，更新缓存。", entity.getId()));
			// Cache entries are keyed by job id and business key: a live executor refreshes the
			// executing-state entry, a dead one removes it.
			TaskModelCacheHelper.putCurrentExecuteJobState(entity.getId(), entity.getBusinessKey());
		}else{
			jobContinue = true;
			logger.info(String.format("taskjob[%s] 正在执行中，原执行机已宕机，删除缓存。", entity.getId()));
			TaskModelCacheHelper.removeCurrentExecuteJobState(entity.getId(), entity.getBusinessKey());
		}
		return jobContinue;
	}

	private static Log log = LogFactory.getLog(TaskJobEntityManagerImpl.class);
}
