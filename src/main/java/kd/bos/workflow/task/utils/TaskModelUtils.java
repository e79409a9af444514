/*
 * Classifies tasks as coming from outer systems by their category and decides whether such
 * business tasks open in a browser tab, which also depends on a message configuration switch.
 */
package kd.bos.workflow.task.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageConfigurationUtil;
import kd.bos.workflow.engine.task.TaskInfo;

public class TaskModelUtils {
	
	private static Log logger = LogFactory.getLog(TaskModelUtils.class);
	
	public static boolean isOuterSystemTask(TaskInfo task){
		String category = task.getCategory();
		return isOuterSystemTask(category);
	}
	
	public static boolean isOuterSystemTask(String category)
	{
		// The match ignores case, and a null category yields false because equalsIgnoreCase
		// returns false for null.
		if (("outerentitytask".equalsIgnoreCase(category)) || 
			("outernoentitytask".equalsIgnoreCase(category))) {
			return true;
		}
		return false;
	}

	

	public static boolean isBizTaskOpenByBrowserTab(TaskInfo task){
		// All three conditions must hold, and the configuration lookup runs last, only when the
		// first two pass.
		if(task.isBizTask() && isOuterSystemTask(task) && MessageConfigurationUtil.showOuterSystemTaskByBrowserTab()){
			return true;
		}
		return false;
	}
	
	public static boolean isBizTaskOpenByBrowserTab(boolean isBizTask, String category){
		if(isBizTask && isOuterSystemTask(category) && MessageConfigurationUtil.showOuterSystemTaskByBrowserTab()){
			return true;
		}
		return false;
	}
}
