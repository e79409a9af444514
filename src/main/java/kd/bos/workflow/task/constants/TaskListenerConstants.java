/*
 * Event names handed to task listeners for notification and for the before, during and after
 * phases of a task operation, plus an operation logic plugin key.
 */
package kd.bos.workflow.task.constants;

public class TaskListenerConstants {

    public static final String EVENTNAME_NOTIFY="notify";

    public final static String EVENTNAME_BEFOREOPERATETASK = "beforeOperateTask";

    public final static String EVENTNAME_OPERATINGTASK = "operatingTask";

    public final static String EVENTNAME_AFTEROPERATETASK = "afterOperateTask";

    public static final String OPERATIONLOGICPLUGIN = "operationLogicPlugin";
}
