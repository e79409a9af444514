/*
 * Evicts cached task-model definitions when task models are deleted from this list. Before a
 * Delete, the selected ids are used to load each model's number, and the numbers are kept as a
 * JSON list in the view's page cache. After the Delete, the outer task-model sign is cleared and
 * each cached number's definition entry is removed. The two handlers share state only through that
 * page-cache key.
 */
package kd.bos.workflow.task.plugin.model;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Delete;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.constants.PluginConstants;

public class TaskModelConfigListPlugin extends AbstractListPlugin implements IConfirmCallBack {
	/**
	 * Page-cache key that carries the JSON list of numbers from beforeDoOperation to
	 * afterDoOperation.
	 */
	private static final String TASKMODELNUMBERS = "taskModelNumbers";

	/*
	 * 在删除前，记录待删除任务模型的编码，供删除后清理缓存
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		if (args.getSource() instanceof Delete) {
			Object[] primaryKeyValues = args.getListSelectedData().getPrimaryKeyValues();
			// Numbers are loaded before the operation because after a successful delete the rows
			// can no longer be loaded by id.
			QFilter[] filters = new QFilter[] { new QFilter("id", "in", primaryKeyValues) };
			DynamicObject[] taskModels = BusinessDataServiceHelper.load(PluginConstants.WF_TASKMODELDEF, "number", filters);
			List<String> numbers = Stream.of(taskModels).map(item -> item.getString("number"))
					.collect(Collectors.toList());
			// When no rows match, nothing is cached, so afterDoOperation skips per-number
			// eviction.
			if (numbers != null && !numbers.isEmpty()) {
				IPageCache pageCache = this.getView().getPageCache();
				pageCache.put(TASKMODELNUMBERS, SerializationUtils.toJsonString(numbers));
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		if (args.getSource() instanceof Delete) {
			// The outer sign is cleared on every Delete, even when no numbers were cached.
			MsgServiceCacheHelper.removeOuterTaskModelDefintionSign();

			IPageCache pageCache = this.getView().getPageCache();
			String taskModelNumbersJson = pageCache.get(TASKMODELNUMBERS);
			if (WfUtils.isNotEmpty(taskModelNumbersJson)) {
				@SuppressWarnings("unchecked")
				List<String> taskModelNumbers = (List<String>) SerializationUtils.fromJsonString(taskModelNumbersJson, List.class);
				taskModelNumbers.stream().forEach(taskModelNumber -> TaskModelCacheHelper.removeTaskModelDefinitionCacheEntry(taskModelNumber));
				// Dropping the key stops a later Delete that caches nothing from evicting these
				// numbers again.
				pageCache.remove(TASKMODELNUMBERS);
			}
		}
	}

}
