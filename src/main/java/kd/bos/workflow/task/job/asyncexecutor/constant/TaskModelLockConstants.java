/*
 * Lock key strings for task-model job work. Keys containing %s are patterns and need an argument
 * through String.format before use.
 */
package kd.bos.workflow.task.job.asyncexecutor.constant;

public class TaskModelLockConstants {
	 
	public static final String MOVETASKTIMERJOBSTOEXECUTE = "wf/moveTaskTimerJobsToExecute";
	 
	 /**
	  * The %s is filled per use, so each formatted value gives a separate key.
	  */
	 public static final String ACQUIRETASKJOB = "wf/acquireTaskJob/%s";
	    ////消息回写任务线程池乱序的执行
	    public static final String TASKJOBEXECUTE="wf/taskJobExecute/%s";
	    ////消息回写任务线程池执行当前
	    public static final String CURRENTTASKEXECUTEJOB="CURRENTTASKEXECUTEJOB";
	    
	    public static final String MOVETOTASKDEADLETTERJOB = "wf/moveToTaskDeadJob/%s";
	   
	    
	    public static final String MOVETOTASKEXECUTABLEJOB = "wf/movtoTaskjob/%s";
	    
	    /**
	     * task model标记，用于jobread jobhandler的job格式,与旧的非task model job进行区分
	     */
	    public static final String TASKMODLE = "taskModle";
}
