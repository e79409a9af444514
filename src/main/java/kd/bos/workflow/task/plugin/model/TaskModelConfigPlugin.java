/*
 * Writes a JSON task-model definition into the form's multilingual resource field on Save, then
 * evicts cached definitions after the save. beforeDoOperation forces enable to "1" and builds the
 * definition through getTaskModelDefinitionConfig. That method starts from getTaskModelBaseConfig,
 * which parses the stored resource JSON or, when it is empty, falls back to the defaults from
 * getModelConfig, and then overwrites the header keys with the current field values. After the
 * "save" operation, the outer task-model sign and the cache entry for the form's number are
 * removed.
 */
package kd.bos.workflow.task.plugin.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.constants.PluginConstants;

public class TaskModelConfigPlugin extends AbstractFormPlugin implements ClickListener, ItemClickListener, IConfirmCallBack {
	private static final String ENABLE = "enable";
	private static final String RESOURCE = "resource";

	/*
	 * 在保存时，生成任务模型定义
	 */
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		if (args.getSource() instanceof Save) {
			// Every saved task model is stored as enabled, whatever value the field held before.
			getModel().setValue(ENABLE, "1");

			JSONObject taskModelDefinitionConfig = getTaskModelDefinitionConfig();
			String resourceLocaleValue = taskModelDefinitionConfig.toJSONString();
			OrmLocaleValue resource = (OrmLocaleValue) getModel().getValue(RESOURCE);
			resource.setLocaleValue(resourceLocaleValue);
			// The same JSON is also set under the GLANG item, so the current-locale value and that
			// item hold identical text.
			resource.setItem(PluginConstants.GLANG, resourceLocaleValue);
			// Setting the value back puts the modified OrmLocaleValue into the model before the
			// save proceeds.
			getModel().setValue(RESOURCE, resource);
		}

	}

	/*
	 * 在保存后，删除相应的任务模型定义缓存
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		if ("save".equals(afterDoOperationEventArgs.getOperateKey())) {
			MsgServiceCacheHelper.removeOuterTaskModelDefintionSign();

			String taskModelNumber = (String) getModel().getValue("number");
			// The entry is keyed by the number currently in the model, i.e. the number that was
			// just saved.
			TaskModelCacheHelper.removeTaskModelDefinitionCacheEntry(taskModelNumber);
		}
	}

	/**
	 * 获取当前任务模型定义配置
	 */
	private JSONObject getTaskModelDefinitionConfig() {
		JSONObject baseConfig = getTaskModelBaseConfig();
		// Form fields override whatever the stored JSON held for these keys, so a changed stencil
		// type or number replaces the old value.
		baseConfig.put("stencilType", getModel().getValue("stenciltype"));
		baseConfig.put("number", getModel().getValue("number"));
		ILocaleString name = (ILocaleString) getModel().getValue("name");
		// A null name or description leaves that key as the base config had it: either the
		// previously stored text, or absent when the defaults were used.
		if (name != null) {
			baseConfig.put("name", name.getLocaleValue());
		}
		ILocaleString description = (ILocaleString) getModel().getValue("description");
		if (description != null) {
			baseConfig.put("description", description.getLocaleValue());
		}
		return baseConfig;
	}

	/**
	 * 获取任务模型配置的基础配置
	 */
	private JSONObject getTaskModelBaseConfig() {
		OrmLocaleValue resource = (OrmLocaleValue) this.getModel().getValue(RESOURCE);
		// The resource's string form is parsed as JSON; an empty string selects the built-in
		// defaults instead.
		String resourceLocaleValue = resource.toString();
		if (WfUtils.isNotEmpty(resourceLocaleValue)) {
			return JSONObject.parseObject(resourceLocaleValue);
		} else {
			return getModelConfig();
		}
	}

	/**
	 * Default definition: to-do sending off, blank PC and mobile handle pages, end type pc,
	 * hideTaskInCenter false, and the two decision options Agree and NotAgree with localized
	 * names. The bill setting has empty form keys, and the subject, participant, msg and
	 * taskListeners containers are empty.
	 */
	private JSONObject getModelConfig() {
		JSONObject baseConfig = new JSONObject();

		baseConfig.put("allowSendTodo", false);
		baseConfig.put("processingPage", "wf_task_blankhandlepage");
		baseConfig.put("processingMobilePage", "wf_task_blankhandlepage_mob");
		baseConfig.put("endType", "pc");
		baseConfig.put("hideTaskInCenter", false);

		JSONArray decisionOptions = new JSONArray();

		JSONObject agreeOption = new JSONObject();
		agreeOption.put("number", "Agree");
		agreeOption.put("name", ResManager.loadKDString("同意", "TaskModelConfigPlugin_0", "bos-wf-task"));
		agreeOption.put("defaultDecision", true);

		JSONObject notAgreeOption = new JSONObject();
		notAgreeOption.put("number", "NotAgree");
		notAgreeOption.put("name", ResManager.loadKDString("不同意", "TaskModelConfigPlugin_1", "bos-wf-task"));
		notAgreeOption.put("defaultDecision", true);

		decisionOptions.add(agreeOption);
		decisionOptions.add(notAgreeOption);

		baseConfig.put("decisionOptions", decisionOptions);

		JSONObject billSetting = new JSONObject();
		billSetting.put("formKey", "");
		billSetting.put("mobilFormKey", "");

		baseConfig.put("billSetting", billSetting);

		baseConfig.put("subject", new JSONArray());

		baseConfig.put("participant", new JSONObject());

		baseConfig.put("msg", new JSONArray());

		baseConfig.put("taskListeners", new JSONArray());

		return baseConfig;

	}

}
