/*
 * Inherits the external-interface dispatch unchanged and adds only a serialVersionUID.
 */
package kd.bos.workflow.task.invocation;

/**
 * 处理KScript脚本的业务任务监听器<br>
 *
 */
public class KScriptBizTaskListener extends AbstractExtItfBizTaskListener {

    private static final long serialVersionUID = 1L;

}
