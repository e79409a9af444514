/*
 * Names used by the task model: the project name under which its multilingual texts are stored,
 * the business task element type, and four task type codes.
 */
package kd.bos.workflow.task.constants;

public class TaskModelConstants {

    public static final String TASKMODELPROJECT="bos-wf-task";

    public static final String BIZTASK="BizTask";

    /** 后台任务 **/
    public static final String INNERENTITYTASK="innerentitytask";

    /**
     * 前台任务
     * **/
    public static final String OUTERENTITYTASK="outerentitytask";

    /** 不关联实体任务 **/
    public static final String OUTERNOENTITYTASK="outernoentitytask";
    /**
     * 普通任务
     * **/
    public static final String COMMONTASK="commontask";
}
