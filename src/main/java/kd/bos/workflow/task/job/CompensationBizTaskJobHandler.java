/*
 * Runs a queued compensation job that completes one business task. execute parses the job
 * configuration into a payload map and reads the task id and a variables map from it. It takes the
 * auditing user id out of the variables and passes the rest to batchCompleteBizTask, which runs
 * CompleteBizTaskCmd in compensation mode for that single task. A non-empty serialized result is
 * stored on the job as its exception message. A payload without a task id is only logged.
 */
package kd.bos.workflow.task.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.AsyncCompensationTaskJobHandler;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.task.cmd.operatelogic.CompleteBizTaskCmd;

public class CompensationBizTaskJobHandler extends AsyncCompensationTaskJobHandler{

	protected static Log logger = LogFactory.getLog(CompensationBizTaskJobHandler.class);
	
	public static final String TYPE = "async-compensationBizTaskJob";
	public static final String SOURCE = "source";
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void execute(JobEntity job, String configuration, ExecutionEntity execution,
			CommandContext commandContext) {
		//解析job的config
		Map<String, Object> payload = restoreContext(configuration);
		
		//从map中取出所需的对象
		Long taskId = (Long)payload.get("taskId");
		// The key is read exactly as spelled here; if the payload has no entry under it, variables
		// is null.
		Map<String,Object> variables = (Map<String,Object>)payload.get("varaibles");
		if(taskId!=null){
			Object obj = WfUtils.pop(variables, "auditUserId");
			Long userId = null;
			// Any non-null value is parsed from its string form, so 1001 or "1001" both become
			// 1001L; non-numeric text makes Long.valueOf throw NumberFormatException.
			if(obj!=null){
				userId=Long.valueOf(obj.toString());
			}
			
			String ret = batchCompleteBizTask(commandContext, taskId, userId, true, variables);
			// A non-empty serialized result is recorded on the job; a null result leaves the job's
			// exception message unchanged.
			if(WfUtils.isNotEmpty(ret)){
				job.setExceptionMessage(ret);
			}
		}else{
			logger.info(String.format("job[%s] don't have taskid.", job.getId()));
		}
	}
	

	/**
	 * 办理单个任务，返回序列化后的办理结果
	 * @param taskId
	 */
	private String batchCompleteBizTask(CommandContext commandContext,Long taskId,Long userId,boolean isCompensation,Map<String,Object> variables) {
		// CompleteBizTaskCmd takes a list of ids, so the single task is wrapped in a one-element
		// list.
		List<Long> taskIds = new ArrayList<Long>();
		taskIds.add(taskId);
		
		BatchOperateResult operateResult = new CompleteBizTaskCmd(taskIds, userId, isCompensation, variables).execute(commandContext);
		String ret=null;
		// A null command result gives a null return, which execute treats as nothing to record.
		if(operateResult!=null){
			ret = SerializationUtils.toJsonString(operateResult);
		}
		return ret;
	}
}
