/*
 * Uses the inherited external-interface callbacks as they are and declares only a
 * serialVersionUID.
 */
package kd.bos.workflow.task.invocation;

/**
 * 处理插件的业务任务监听器<br>
 *
 */
public class PluginBizTaskListener extends AbstractExtItfBizTaskListener {

    private static final long serialVersionUID = 1L;

}
