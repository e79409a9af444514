/*
 * Lets an administrator complete or delete a batch of business tasks chosen in the tasks field.
 * click requires at least one chosen task, collects each row's fbasedataid id and passes them with
 * the clicked button key to handleBizTask. That method reads the operator and, for completion, the
 * decision option and audit message from the model. It builds the matching operation parameter and
 * calls TaskRuntimeService. A null result means no operation ran, so click stops. Otherwise click
 * reports success with the task ids, or an error listing the operation results.
 */
package kd.bos.workflow.task.plugin.monitor;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.task.service.TaskRuntimeService;

/*
 * 实现功能：
 * 	a) 实现选择的任务集（管理员）的处理及删除功能。
 * 	b) 实现的任务类型为：业务任务
 * 	c) 处理人：单人。
 */
public class AdminMonitorTaskData extends AbstractFormPlugin implements ClickListener {

	/**
	 * Multi-select task field; each row wraps the chosen task in its fbasedataid object.
	 */
	private static final String TASKS = "tasks";

	private static final String COMPLETEUSER = "completeuser";
	private static final String DECOPTIONNUMBER = "decoptionnumber";
	private static final String AUDITMESSAGE = "auditmessage";

	private static final String BTN_COMPLETE = "btn_complete";

	private static final String DELETEUSER = "deleteuser";
	private static final String BTN_DELETE = "btn_delete";

	@Override
	public void registerListener(EventObject e) {
		// Only these two buttons reach click, and handleBizTask tells them apart by key.
		this.addClickListeners(BTN_COMPLETE, BTN_DELETE);
	}

	@Override
	public void click(EventObject evt) {
		Button btn = (Button) evt.getSource();
		IDataModel model = this.getModel();

		DynamicObjectCollection taskInfos = (DynamicObjectCollection) model.getValue(TASKS);
		if (taskInfos == null || taskInfos.isEmpty()) {
			String msg = ResManager.loadKDString("请选择任务数据。", "AdminMonitorTaskData_0", "bos-wf-task");
			this.getView().showTipNotification(msg, 3000);
			return;
		}

		// Each row's fbasedataid object supplies one task id, e.g. rows for tasks 101 and 102 give
		// [101, 102].
		List<Long> taskIds = taskInfos.stream()
				.map(taskInfo -> taskInfo.getDynamicObject("fbasedataid").getLong("id"))
				.collect(Collectors.toList());
		BatchOperateResult batchOperateResult = this.handleBizTask(btn.getKey(), model, taskIds);
		if (batchOperateResult == null) {
			return;
		}
		List<OperateResult> operateResults = batchOperateResult.getOperateResults();
		if (batchOperateResult.isSuccess()) {
			// The ids shown come from the returned results, not from the request; results for 101
			// and 102 print as "101,102".
			List<String> tIds = operateResults.stream().map(result -> String.valueOf(result.getTaskId()))
					.collect(Collectors.toList());
			String tIdInfos = String.join(",", tIds);
			String msg = String.format(ResManager.loadKDString("处理任务[%s]成功。", "AdminMonitorTaskData_1", "bos-wf-task"),
					tIdInfos);
			this.getView().showSuccessNotification(msg, 3000);
		} else {
			List<String> results = operateResults.stream().map(result -> result.toString())
					.collect(Collectors.toList());
			// Results are joined with no separator, so the detail text is each result's toString
			// run together.
			String operateResultInfo = String.join("", results);
			String msg = String.format(
					ResManager.loadKDString("处理任务失败，详细信息如下：%s。", "AdminMonitorTaskData_2", "bos-wf-task"),
					operateResultInfo);
			this.getView().showErrorNotification(msg);
		}
	}

	/**
	 * 按所点按钮完成或删除业务任务，必填项缺失时提示并返回 null
	 */
	private BatchOperateResult handleBizTask(String clickKey, IDataModel model, List<Long> taskIds) {
		// Stays null when the key matches neither button, and click then returns without any
		// message.
		BatchOperateResult batchOperateResult = null;

		// 完成按钮
		if (BTN_COMPLETE.equals(clickKey)) {
			DynamicObject user = (DynamicObject) model.getValue(COMPLETEUSER);
			String decOptionNumber = (String) model.getValue(DECOPTIONNUMBER);
			String audit = (String) model.getValue(AUDITMESSAGE);
			// All three values must be non-null before the completion is sent; otherwise a tip is
			// shown and null makes click stop.
			if (user == null || decOptionNumber == null || audit == null) {
				String msg = ResManager.loadKDString("完成任务前，请检查：处理人、决策项、审批意见是否录入。", "AdminMonitorTaskData_3",
						"bos-wf-task");
				this.getView().showTipNotification(msg, 3000);
				return null;
			}

			CompleteOperationParam completeOperationParam = new CompleteOperationParam();
			completeOperationParam.setTaskIds(taskIds);
			completeOperationParam.setOperaterId(user.getLong("id"));
			completeOperationParam.setDecOptionNumber(decOptionNumber);
			completeOperationParam.setAuditMessage(audit);
			// No process variables are passed with the completion.
			completeOperationParam.setVariables(null);
			batchOperateResult = TaskRuntimeService.create().completeBizTask(completeOperationParam);
		}

		// 删除按钮
		else if (BTN_DELETE.equals(clickKey)) {
			// Deletion reads its operator from the separate deleteuser field, independent of
			// completeuser.
			DynamicObject user = (DynamicObject) model.getValue(DELETEUSER);
			if (user == null) {
				String msg = ResManager.loadKDString("删除任务前，请检查：处理人是否录入。", "AdminMonitorTaskData_4", "bos-wf-task");
				this.getView().showTipNotification(msg, 3000);
				return null;
			}

			DeleteOperationParam deleteOperationParam = new DeleteOperationParam();
			deleteOperationParam.setTaskIds(taskIds);
			deleteOperationParam.setOperaterId(user.getLong("id"));
			batchOperateResult = TaskRuntimeService.create().deleteBizTask(deleteOperationParam);
		}
		return batchOperateResult;
	}

}
