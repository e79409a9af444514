/*
 * String keys shared by task plugins: a language key, the simplified Chinese locale code and the
 * task model definition entity name.
 */
package kd.bos.workflow.task.constants;

public class PluginConstants {
    public static final String GLANG="GLang";
    public static final String ZH_CN="zh_CN";
    public static final String WF_TASKMODELDEF="wf_task_modeldef";
}
