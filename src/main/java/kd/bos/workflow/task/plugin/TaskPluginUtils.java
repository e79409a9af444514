/*
 * Static helpers shared by task plugins. Two helpers build combo-box items and multi-language
 * strings from maps or JSON, and one picks the text for the current request language with
 * fallbacks. openTaskHandlePage decides how a to-do row opens: outer-system business tasks go
 * either to a link from the external task model service in a browser tab or to a floating form,
 * rows with a bill form id open that form through showForm, and all other rows open the row's bill
 * URL with the row index and search parameters appended.
 */
package kd.bos.workflow.task.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageConfigurationUtil;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.constants.PluginConstants;
import kd.bos.workflow.task.mobile.eas.utils.ListUtils;
import kd.bos.workflow.task.mobile.session.ContextSession;
import kd.bos.workflow.task.utils.TaskModelUtils;

public class TaskPluginUtils {
	
    private static Log logger = LogFactory.getLog(TaskPluginUtils.class);

    /**
     * 设置控件的comboItems
     */
    public static void setComboForControl(Map<String, Object> items, ComboEdit operation){
        ComboItem comboItem = null;
        LocaleString localeString = null;
        Set<Map.Entry<String, Object>> entrySet = items.entrySet();
        List<ComboItem> comboItems = new ArrayList<>(entrySet.size());
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Object> entry = iterator.next();
            comboItem = new ComboItem();
            localeString = new LocaleString();
            // Each entry becomes one item with the key as caption text and the value's toString as
            // the stored value, so a null value throws; item order follows the map's iteration
            // order.
            localeString.setLocaleValue(entry.getKey());
            comboItem.setCaption(localeString);
            comboItem.setValue(entry.getValue().toString());
            comboItems.add(comboItem);
        }
        operation.setComboItems(comboItems);
    }

    /**
     * 转换为多语言
     *
     */
    public static ILocaleString getLocaleString(JSONObject properties) {
        ILocaleString localeString = new LocaleString();
        Set<Map.Entry<String, Object>> entries = properties.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            // Each key is set as a locale item and each value must be a String, or the cast throws
            // ClassCastException.
            localeString.setItem(entry.getKey(),(String)entry.getValue());
        }
        return localeString;
    }

    /**
     *获取多语言对应的字段
     *
     */
    public static String getCurrentLocaleString(JSONObject properties) {
        RequestContext context = RequestContext.get();
        Lang currentLang = context.getLang();
        // Lookup order is the request language, then the GLANG key, then the ZH_CN key, and an
        // empty string if none is present; e.g. with language en_US and only the ZH_CN key
        // present, the ZH_CN text is returned.
        if (currentLang != null && properties.containsKey(currentLang.toString())) {
            return properties.getString(currentLang.toString());
        }
        if (properties.containsKey(PluginConstants.GLANG)) {
            return properties.getString(PluginConstants.GLANG);
        }
        if (properties.containsKey(PluginConstants.ZH_CN)) {
            return properties.getString(PluginConstants.ZH_CN);
        }
        return "";
    }

    /**
     * 打开待办界面
     */
	public static void openTaskHandlePage(final IFormView view, Map map, int index, String taskType, String searchMap,
			final CloseCallBack closeCallBack) {

		String formId = (String) map.get("billformid");
		String veid = (String) map.get("veid");
		// The veid is stored in the context session before any branch, so it is set whichever way
		// the page is then opened.
		ContextSession.setCurrentVid(veid);
		String category = null;
		if (map.containsKey("category")) {
			category = (String) map.get("category");
		}
		boolean isBizTask;
		// isBizTask may arrive as a Boolean or as text; a missing value or any text other than a
		// case-insensitive "true" counts as false.
		if (map.get("isBizTask") instanceof Boolean) {
			isBizTask = (Boolean) map.get("isBizTask");
		} else {
			isBizTask = Boolean.parseBoolean((String) map.get("isBizTask"));
		}
		// Only business tasks whose category is an outer-system category take this branch; a
		// configuration switch picks a browser tab or the floating form.
		if (isBizTask && TaskModelUtils.isOuterSystemTask(category)) {
			if (MessageConfigurationUtil.showOuterSystemTaskByBrowserTab()) {
				// taskId must be a numeric string here; the task is reloaded by id and the given
				// type to build the link that opens in a browser tab.
				Long taskId = Long.parseLong((String) map.get("taskId"));
				TaskService taskService = ((WorkflowService) ServiceFactory.getService(WorkflowService.class)).getTaskService();
				TaskInfo taskInfo = taskService.findTaskByIdAndType(taskId, taskType);
				TaskModelExternalService taskModelService = TaskModelExternalService.create();
				String trdSsoUrl = taskModelService.getFormServiceLink(taskInfo, false);
				view.openUrl(trdSsoUrl);
			} else {
				showForm(view, formId, map, searchMap, closeCallBack);
			}
		} else if (WfUtils.isNotEmpty(formId)) {
			showForm(view, formId, map, searchMap, closeCallBack);
		} else {
			// With no bill form id, the bill URL gets the to-do list row index, the search
			// parameters from ListUtils and isnew=yes appended directly with '&', e.g. index 3
			// yields billurl + "&index=3" + params + "&isnew=yes".
			String billUrl = (String) map.get("billurl");
			String param = ListUtils.getUrlParam(searchMap);

			// 1、单据参数
			// 2、waitDoList列表的行索引
			view.openUrl(billUrl + "&index=" + index + param + "&isnew=yes");
		}
	}

	public static void showForm(final IFormView view, String formId, Map<String, String> map, String searchMap,
			final CloseCallBack closeCallBack) {
		// Custom params of the current view are copied first, then formId is set, then every entry
		// of map is applied as a custom param, so map values override inherited params of the same
		// name.
		Map<String, Object> para = new HashMap<>();
		FormShowParameter parameter = view.getFormShowParameter();
		if (parameter != null) {
			para.putAll(parameter.getCustomParams());
		}
		para.put("formId", formId);
		FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(para);
		for (Map.Entry entry : map.entrySet()) {
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			formShowParameter.setCustomParam(key, value);
		}
		// The type param, from map or inherited, adds extras: "handled" asks the client to request
		// after close, and "tohandled" passes the parsed search map and the mobile list flag.
		Object type = formShowParameter.getCustomParam("type");
		if ("handled".equals(type)) {
			formShowParameter.setClientParam("requestAfterClose", true);
		} else if ("tohandled".equals(type)) {
			formShowParameter.setCustomParam("searchmap", JSON.parseObject(searchMap));
			formShowParameter.setCustomParam("mobileMobFlag", "wf_mobilelist_mob");
		}
		// The form opens floating, and the caller's callback is attached for when it closes.
		formShowParameter.setCloseCallBack(closeCallBack);
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		view.showForm(formShowParameter);
	}
}
