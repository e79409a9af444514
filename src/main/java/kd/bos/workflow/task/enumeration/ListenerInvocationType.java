package kd.bos.workflow.task.enumeration;

/**
 * 任务对象监听器调用类型
 */
public enum ListenerInvocationType {
    /**
     * 之前
     */
    BEFOREHANDLE,
    /**
     * 执行
     */
    HANDLE,
    /**
     * 之后
     */
    AFTERHANDLE;
}
