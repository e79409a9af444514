/*
 * Links the mobile client to outer task models through client commands. initClientListener, only
 * when an outer task model definition exists, asks the client through callAPPApi to run
 * cosmicSystemPostMessage with no arguments. Callback data the client later sends is turned into
 * task ids by getTargetTaskIdsByClient, which reads a taskIds array from a JSON object or a bare
 * JSON array, depending on the callback type.
 */
package kd.bos.workflow.task.plugin.frontend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.task.service.TaskModelService;

/**
 * 任务对接应用-移动端指令集合
 */
public class ClientCommandUtils {

	protected static Log logger = LogFactory.getLog(ClientCommandUtils.class);

	/** 方法*/
	private static final String ARGS = "args";
	private static final String METHOD = "method";

	/** 待办方法*/
	private static final String METHOD_CALLAPPAPI = "callAPPApi";
	
	public static final String METHOD_CALLAPPMETHOD = "callAppMethod";
	
	/** 待办方法*/
	private static final String METHOD_COSMICSYSTEMPOSTMESSAGE = "cosmicSystemPostMessage";

	/** 释放数据实例名称*/
	private static final String METHOD_CLEANTARGETUSERTASKDATA = "cleanTargetUserTaskData";

	/** 获取数据实例名称*/
	private static final String METHOD_GETTHIRDSYSTEMOPERATETASKDATA = "getThridSystemOperateTaskData";

	

	/**
	 * 初始化客户端事件监听器
	 * @param view 视图
	 */
	public static void initClientListener(IFormView view) {
		// Without an outer task model definition no listener is registered, so no postMessage
		// callback is set up.
		boolean existOuterTaskModel = TaskModelService.create().isExistOuterTaskModelDefinition();
		if (!existOuterTaskModel) {
			return;
		}
		try {
			HashMap commandParams = new HashMap();
			// 初始化网关事件监听器
			commandParams.put(METHOD, METHOD_COSMICSYSTEMPOSTMESSAGE);
			commandParams.put(ARGS, null);
			// The command's single argument is a map naming the method to run; any exception is
			// logged and not shown to the user.
			view.executeClientCommand(METHOD_CALLAPPAPI, new Object[] {commandParams});
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 客户端指令获得任务id
	 */

	public static List<Long> getTargetTaskIdsByClient(IFormView view, String type, String data) {
		JSONArray resourceIds = null;
		List<Long> taskIds = new ArrayList<>();
		// The postMessage type is matched ignoring case, the third-party type exactly; any other
		// type leaves resourceIds null and returns an empty list.
		if (METHOD_COSMICSYSTEMPOSTMESSAGE.equalsIgnoreCase(type)) {
			JSONObject callBackData = JSONObject.parseObject(data);
			resourceIds = callBackData.getJSONArray("taskIds");
		} else if (METHOD_GETTHIRDSYSTEMOPERATETASKDATA.equals(type)) {
			resourceIds = JSONArray.parseArray(data);
		}
		if (resourceIds == null || resourceIds.isEmpty()) {
			return taskIds;
		}
		// Each element must be a String holding a decimal long, e.g. "1001" becomes 1001L; a
		// numeric JSON element fails the String cast.
		taskIds = resourceIds.stream().map(item -> Long.parseLong((String) item)).collect(Collectors.toList());
		return taskIds;
	}

}
