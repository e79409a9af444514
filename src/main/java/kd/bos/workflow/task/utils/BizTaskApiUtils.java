/*
 * Validates the parameters for creating, completing and deleting business tasks. Each method
 * returns a failed ResultInfo with a localized message at the first missing field, or a succeeded
 * one when every check passes. The checks run in a fixed order, so only the first problem is
 * reported.
 */
package kd.bos.workflow.task.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;

public class BizTaskApiUtils {
	
	public static ResultInfo verifyCreateBizTaskParam(TaskEntityInfo task,boolean isMicroTask){
		// Micro tasks skip the resource, source business, source system and URL checks, so only
		// the task model number is required of them.
		if(!isMicroTask){
			if(WfUtils.isEmpty(task.getResourceId())){
				return new ResultInfo(false, ResManager.loadKDString("http接口创建任务，入参对象中外部资源ID为空。", "BizTaskApiUtils_0", "bos-wf-task", new Object[0]));
			}
			
			BizType bizType = task.getBizType();
			// A source business counts as missing if the object is null or lacks either its number
			// or its name.
			if(bizType == null || WfUtils.isEmpty(bizType.getNumber()) || WfUtils.isEmpty(bizType.getName())){
				return new ResultInfo(false, ResManager.loadKDString("http接口创建任务，入参对象中来源业务为空。", "BizTaskApiUtils_1", "bos-wf-task", new Object[0]));
			}
			
			if(WfUtils.isEmpty(task.getSource())|| WfUtils.isEmpty(task.getSourceName())){
				return new ResultInfo(false, ResManager.loadKDString("http接口创建任务，入参对象中来源系统为空。", "BizTaskApiUtils_7", "bos-wf-task", new Object[0]));
			}
			
			if(WfUtils.isEmpty(task.getUrl())){
				return new ResultInfo(false, ResManager.loadKDString("http接口创建任务，入参对象中处理链接URL为空。", "BizTaskApiUtils_8", "bos-wf-task", new Object[0]));
			}
		}
		
		// Checked for every task, micro or not, after the HTTP-only checks.
		if(WfUtils.isEmpty(task.getNumber())){
			return new ResultInfo(false, ResManager.loadKDString("创建任务接口中，任务模型标识为空。", "BizTaskApiUtils_2", "bos-wf-task", new Object[0]));
		}
		return new ResultInfo(true);
	}

	public static ResultInfo verifyCompleteBizTaskParam(CompleteOperationParam param){
		if(WfUtils.isEmptyForCollection(param.getTaskIds())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，任务ID集合为空。", "BizTaskApiUtils_3", "bos-wf-task", new Object[0]));
		}
		if(WfUtils.isEmpty(param.getOperaterId())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，处理人为空。", "BizTaskApiUtils_4", "bos-wf-task", new Object[0]));
		}
		// Completion needs an audit message and a decision option on top of task IDs and an
		// operator, while deletion below needs only the latter two.
		if(WfUtils.isEmpty(param.getAuditMessage())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，处理意见为空。", "BizTaskApiUtils_5", "bos-wf-task", new Object[0]));
		}
		if(WfUtils.isEmpty(param.getDecOptionNumber())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，决策项为空。", "BizTaskApiUtils_6", "bos-wf-task", new Object[0]));
		}
		return new ResultInfo(true);
	}
	
	public static ResultInfo verifyDeleteBizTaskParam(DeleteOperationParam param){
		// Reuses the same resource keys as the complete checks, so both operations report
		// identical messages for empty task IDs or operator.
		if(WfUtils.isEmptyForCollection(param.getTaskIds())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，任务ID集合为空。", "BizTaskApiUtils_3", "bos-wf-task", new Object[0]));
		}
		if(WfUtils.isEmpty(param.getOperaterId())){
			return new ResultInfo(false, ResManager.loadKDString("处理任务接口中，处理人为空。", "BizTaskApiUtils_4", "bos-wf-task", new Object[0]));
		}
		return new ResultInfo(true);
	}

}
