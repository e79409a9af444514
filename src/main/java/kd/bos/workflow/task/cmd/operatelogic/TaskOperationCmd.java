/*
 * Dispatches a task model operation on business tasks to the main logic plugin configured for the
 * tasks' model, and keeps the same request from running twice. execute takes a cache mark built
 * from the operation and the task ids. It then validates and filters the tasks, reads the model
 * number, and resolves the plugin class name through the cache, the model definition or a built-in
 * default. Finally it calls that class through the external interface utility. The mark is
 * released in the finally block only when this call took it. CREATE and ASSIGN skip the task
 * query; their model number comes from the TaskEntityInfo or the task entity.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExtItfCallerType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.HandleTask;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.engine.task.operation.TaskOperationParam;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.model.BizTaskOperate;
import kd.bos.workflow.task.service.TaskModelService;

public class TaskOperationCmd implements Command<TaskOperateResult> {

	private static Log logger = LogFactory.getLog(TaskOperationCmd.class);

	private TaskOperation taskOperation;

	private TaskOperationInfo taskOperationInfo;

	/**
	 * Set only by the three-argument constructor. ASSIGN reads its definition key, and when
	 * present it is passed to the plugin and used for the request mark.
	 */
	private TaskEntity taskEntity;
	
	/**
	 * Kept as a field so the finally block in execute removes the same key that was put.
	 */
	private String requestMarkId = "";
	
	/**
	 * Marker stored in the model or cache meaning the built-in command for the operation should be
	 * used.
	 */
	private static final String USEDEFAULT = "useDefault";

	public TaskOperationCmd(TaskOperation taskOperation, TaskOperationInfo taskOperationInfo) {
		this.taskOperation = taskOperation;
		this.taskOperationInfo = taskOperationInfo;
	}
	
	public TaskOperationCmd(TaskOperation taskOperation, TaskOperationInfo taskOperationInfo,TaskEntity taskEntity) {
		this.taskOperation = taskOperation;
		this.taskOperationInfo = taskOperationInfo;
		this.taskEntity = taskEntity;
	}

	@Override
	public TaskOperateResult execute(CommandContext commandContext) {
		String taskModelNumber ="";
		boolean markTaken = false;
		try {
			// The mark is taken before validation removes any ids, so the finally block releases
			// the same key, and only when this request took it.
			requestMarkId = getRequestMarkId();
			if (WfUtils.isNotEmpty(requestMarkId)) {
				long current = WfCacheHelper.putCurrentExecuteBySceneAndKey(requestMarkId);
				// A result of zero or less means another request holds the same key, so this one
				// stops before touching any task.
				if (current <= 0) {
					String validateMsg = ResManager.loadKDString("请求已在执行，请勿重复操作。", "CompleteTaskCmd_0", "bos-wf-engine");
					throw new KDException(TaskErrorCode.taskOperateDuplicationError(), taskOperation.getValue(), validateMsg);
				}
				markTaken = true;
			}
			
			ResultInfo resultInfo = validateTaskInfo();
			// On failure the result already carries a BatchOperateResult that reports every task
			// as failed, and it is returned as is instead of throwing.
			if (!resultInfo.isSuccess()) {
				return (TaskOperateResult) resultInfo.getData().get("batchOperateResult");
			}
			Map<String, Object> data = resultInfo.getData();
			DynamicObjectCollection taskInfos = (DynamicObjectCollection) data.get("taskInfos");
			taskModelNumber = getTaskModelNumber(taskInfos);
			String traceId = RequestContext.get().getTraceId();
			String taskOperationPlugin = getTaskOperationLogicPlugin(taskModelNumber);
			logger.info("使用模型定义[%s]操作[%s]的主逻辑插件[%s],[%s]", taskModelNumber, taskOperation.getValue(),
					taskOperationPlugin, traceId);
			// Reached when neither the model nor the defaults name a class, for example for an
			// operation outside the default switch.
			if (WfUtils.isEmpty(taskOperationPlugin)) {
				throw new KDException(TaskErrorCode.taskOperationPluginNotExistError(), taskOperation.getValue());
			}
			return invokePlugin(taskOperationPlugin);
		}
		catch(Exception e) {
			// Every exception from the try, including the duplicate and verification errors raised
			// above, is logged with its stack trace. It is then rethrown as a common error that
			// carries only the original message.
			logger.info(String.format("使用模型定义[%s]操作[%s]的主逻辑插件异常[%s]", taskModelNumber,taskOperation.getValue(), WfUtils.getExceptionStacktrace(e)));
			throw new KDException(TaskErrorCode.commonError(),e.getMessage());
		}finally {
			if (markTaken) {
				WfCacheHelper.removeCurrentExecuteBySceneAndKey(requestMarkId);
			}
		}
	}

	/**
	 * 校验参数
	 */
	private ResultInfo validateTaskInfo() {
		// CREATE and ASSIGN are not checked against existing wf_task rows and return no task list.
		if (TaskOperation.CREATE == taskOperation || TaskOperation.ASSIGN == taskOperation) {
			return new ResultInfo(true);
		}
		TaskOperationParam taskOperationParam = (TaskOperationParam) taskOperationInfo;
		List<Long> taskIds = taskOperationParam.getTaskIds();
		int size = taskIds.size();
		String fields = "id, taskdefinitionkey, billno, source";
		// Reads only the fields needed to check each task's source and to pick the model number.
		DynamicObjectCollection taskInfos = QueryServiceHelper.query("wf_task", fields,
				new QFilter[] { new QFilter("id", "in", taskIds) });

		if (taskInfos == null || taskInfos.isEmpty()) {
			throw new KDException(TaskErrorCode.verifyNotPassError(), taskOperation.getValue(),
					WfUtils.listToString(taskIds, ","), "tasks is not exist");
		}
		StringBuilder logMsg = new StringBuilder();
		Iterator<DynamicObject> iterator = taskInfos.iterator();
		// Non-business tasks are dropped from both the query result and the id list. remove gets a
		// Long object, so it removes that id rather than an index. For ids [1,2,3] where 2 is not
		// a business task, the log gets 2 and its bill number, and the work continues with 1 and
		// 3.
		while(iterator.hasNext()) {
			DynamicObject next = iterator.next();
			if(!TaskUtils.isBizTask(next.getString("source"))) {
				long taskId = next.getLong("id");
				String billno = next.getString("billno");
				logMsg.append("[").append(taskId).append("-").append(billno).append("]").append(",");
				taskIds.remove(Long.valueOf(taskId));
				iterator.remove();
			}
		}
		if(WfUtils.isNotEmpty(logMsg.toString())) {
			logMsg.append(" is not bizTasks");
			logger.warn(logMsg.toString());
		}
		Map<String, Object> data = new HashMap<>();
		// failedCount uses size, taken before filtering, so three ids that are all non-business
		// tasks report 0 succeeded and 3 failed.
		if(taskInfos.isEmpty()) {
			BatchOperateResult batchOperateResult = new BatchOperateResult();
			batchOperateResult.setValidateMsg("All tasks do not belong to bizTasks");
			batchOperateResult.setSucessCount(0);
			batchOperateResult.setFailedCount(size);
			data.put("batchOperateResult", batchOperateResult);
			return new ResultInfo(false, "All tasks do not belong to bizTasks", data);
		}
		data.put("taskInfos", taskInfos);
		return new ResultInfo(true, "", data);
	}

	private TaskOperateResult invokePlugin(String taskOperationPlugin) {
		Map<String, Object> classInfo = new HashMap<>();
		classInfo.put("type", "class");
		classInfo.put("value", taskOperationPlugin);
		String impl = SerializationUtils.toJsonString(classInfo);
		Object[] args = null;
		// The plugin arguments follow what is set: the operation info and the entity together, or
		// whichever one is present. With both absent, args stays null.
		if(taskOperationInfo!=null && taskEntity!=null) {
			args = new Object[] { taskOperationInfo,taskEntity };
		}else {
			if (taskOperationInfo != null) {
				args = new Object[] { taskOperationInfo };
			} 
			if(taskEntity!=null) {
				args = new Object[] { taskEntity };
			}
		}
		Object result = ExternalInterfaceUtil.executeExtItf(ExtItfCallerType.TASKOPERATIONPLUGIN, impl, args);
		// Only BatchOperateResult and TaskInfo results are passed back; any other return value
		// yields null.
		if (result instanceof BatchOperateResult) {
			return (BatchOperateResult) result;
		}
		if (result instanceof TaskInfo) {
			return (TaskInfo) result;
		}
		return null;
	}

	private String getTaskOperationLogicPlugin(String taskModelNumber) {
		// The cache is read first. On a miss the model definition is read, and its plugin, or
		// useDefault when it names none, is cached. Later calls for the same model and operation
		// then skip the model lookup.
		String taskOperationPlugin = TaskModelCacheHelper.getOperationMainLogicPlugin(taskModelNumber, taskOperation);
		if (WfUtils.isEmpty(taskOperationPlugin)) {
			BizTaskOperate bizTaskOperate = TaskModelService.create().getTaskModelOperateDefinition(taskModelNumber,
					taskOperation);
			taskOperationPlugin = USEDEFAULT;
			if (bizTaskOperate != null && WfUtils.isNotEmpty(bizTaskOperate.getOperateMainLogicPlugin())) {
				taskOperationPlugin = bizTaskOperate.getOperateMainLogicPlugin();
			}
			logger.info(String.format("操作[%s]的逻辑插件[%s].and from model", taskOperation.getValue(), taskOperationPlugin));
			TaskModelCacheHelper.putOperationMainLogicPlugin(taskModelNumber, taskOperation, taskOperationPlugin);
		} else {
			logger.info(String.format("操作[%s]的逻辑插件[%s].and from cache", taskOperation.getValue(), taskOperationPlugin));
		}
		// useDefault is resolved after caching, so the cache keeps the marker and the built-in
		// class is picked again on each call.
		if (USEDEFAULT.equalsIgnoreCase(taskOperationPlugin)) {
			taskOperationPlugin = getOperationDefaultLogicPlugin();
		}
		return taskOperationPlugin;
	}
	
	private String getOperationDefaultLogicPlugin() {
		Class<? extends HandleTask> operationPlugin;
		// SUSPEND and ACTIVATE share one command, which takes its direction from the parameter.
		// Any other unlisted operation yields null.
		switch (taskOperation) {
		case CREATE:
			operationPlugin = CreateBizTaskCmd.class;
			break;
		case ASSIGN:
			operationPlugin = AssignBizTaskCmd.class;
			break;
		case COMPLETE:
			operationPlugin = CompleteBizTaskCmd.class;
			break;
		case DELETE:
			operationPlugin = DeleteBizTaskCmd.class;
			break;
		case CLOSE:
			operationPlugin = CloseBizTaskCmd.class;
			break;
		case TRANSFER:
			operationPlugin = TransferBizTaskCmd.class;
			break;
		case CIRCULATE:
			operationPlugin = CirculateBizTaskCmd.class;
			break;
		case SUSPEND:
		case ACTIVATE:
			operationPlugin = SuspendActiveBizTaskCmd.class;
			break;
		default:
			operationPlugin = null;
			break;
		}

		if (operationPlugin != null) {
			return operationPlugin.getCanonicalName();
		} else {
			return null;
		}
	}

	private String getTaskModelNumber(DynamicObjectCollection taskInfos) {

		String taskModelNumber = "";
		if (TaskOperation.CREATE == taskOperation) {
			taskModelNumber = ((TaskEntityInfo) taskOperationInfo).getNumber();
		} else if (TaskOperation.ASSIGN == taskOperation) {
			taskModelNumber = taskEntity.getTaskDefinitionKey();
		} else {
			// Other operations use the first remaining task's definition key, so a whole batch is
			// treated as belonging to one model.
			taskModelNumber = taskInfos.get(0).getString("taskdefinitionkey");
		}
		return taskModelNumber;
	}
	
	private String getRequestMarkId() {
		// CREATE has no existing task ids, so it gets no mark and no guard against repeated
		// requests.
		if (TaskOperation.CREATE == taskOperation) {
			return null;
		}
		if(taskEntity!=null) {
			return getRequestMarkId(taskEntity.getId());
		}
		TaskOperationParam taskOperationParam = (TaskOperationParam) taskOperationInfo;
		List<Long> taskIds = taskOperationParam.getTaskIds();
		return getRequestMarkId(taskIds);
	}
	
	/**
	 * Lets a single entity use the same key format as an id list.
	 */
	private String getRequestMarkId(Long taskId) {
		List<Long> taskIds = new ArrayList<>();
		taskIds.add(taskId);
		return getRequestMarkId(taskIds);
	}
	
	private String getRequestMarkId(List<Long> taskIds) {
		// The id list is wrapped as the only element passed to listToString. The key then joins
		// the operation value and that text under the wf/taskmodeloperate prefix, so the same
		// operation on the same id list maps to the same key.
		String requestKey = WfUtils.listToString(Collections.singletonList(taskIds), ",");
		return String.format("wf/taskmodeloperate/%s/%s", taskOperation.getValue(), requestKey);
	}
}
