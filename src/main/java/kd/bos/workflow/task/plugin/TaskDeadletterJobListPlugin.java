/*
 * Drives the toolbar of a list of dead-letter task jobs. The activate button sends each selected
 * row's primary key to the task runtime service one job at a time, collects the ids that succeed
 * and a message for each one that fails, then shows either a batch summary or a success notice.
 * The refresh button, and each activation that had rows to work on, ends by clearing the selection
 * and reloading the list.
 */
package kd.bos.workflow.task.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskDeadletterJobListPlugin extends AbstractListPlugin {
	protected Log logger = LogFactory.getLog(this.getClass());

	private static final String BAR_ACTIVATE = "baractivate";
	private static final String BAR_REFRESH = "barrefresh";

	/**
	 * 工具栏按钮：激活或刷新。
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		// Keys other than the two toolbar constants fall to default and do nothing.
		switch (key) {
		case BAR_ACTIVATE:
			activateDeadJob();
			break;
		case BAR_REFRESH:
			refresh();
			break;
		default:
			break;
		}
	}

	private void activateDeadJob() {
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		List<Long> successJobIds = new ArrayList<Long>(10);
		List<String> failJobsTips = new ArrayList<String>(10);
		// With nothing selected the user gets the standard not-selected tip and the method returns
		// before any refresh.
		if (rows == null || rows.isEmpty()) {
			StandardTips.view(getView()).notSelectRow();
			return;
		}
		try {
			for (ListSelectedRow row : rows) {
				Long deadLetterJobId = (Long) row.getPrimaryKeyValue();
				// Each job is activated in its own try, so one failure does not stop the rest; a
				// failure is recorded as id, colon and message, e.g. 42 failing with "timeout"
				// gives "42:timeout".
				try {
					TaskRuntimeService.create().activeSuspendTaskById(deadLetterJobId);
					successJobIds.add(deadLetterJobId);
				} catch (Exception e) {
					failJobsTips.add(deadLetterJobId + ":" + e.getMessage());// 处理失败的任务
				}
			}
		} catch (Exception e) {
			// Reached when iterating the rows or reading a key fails outside the per-job try; the
			// error is shown, the list refreshed, and the batch summary skipped.
			String message = String.format(ResManager.loadKDString("任务模型异常，原因：%s。",
					"TaskDeadletterJobListPlugin_1", "bos-wf-task"), e.getMessage());
			getView().showErrorNotification(message);
			refresh();
			return;
		}
		// A single failure switches to the batch message, which gets both the succeeded ids and
		// the failure texts; with no failures a plain success toast shows for 3000 ms.
		if (failJobsTips.size() > 0) {
			String handleName = ResManager.loadKDString("激活任务。", "TaskDeadletterJobListPlugin_2",
					"bos-wf-task");
			StandardTips.view(getView()).batchOptionMsg(handleName, successJobIds, failJobsTips);
		} else {
			getView().showSuccessNotification(ResManager.loadKDString("激活成功。", "TaskDeadletterJobListPlugin_3",
					"bos-wf-task"), 3000);
		}
		refresh();
	}

	private void refresh() {
		ListView listView = (ListView) getView();
		// The selection is cleared before the reload, so the next action starts with no rows
		// selected.
		listView.clearSelection();
		listView.refresh();
	}
	
	
}
