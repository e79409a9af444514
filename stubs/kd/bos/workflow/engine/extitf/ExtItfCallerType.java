// Stand-in for the workflow engine: who calls an external interface, each standing for the public
// method of the interface's class that is called.
package kd.bos.workflow.engine.extitf;

public enum ExtItfCallerType {
    TASKOPERATIONPLUGIN("executeTaskOperation"),
    BEFOREHANDLETASK("beforeHandleTask"),
    HANDLETASK("handleTask"),
    AFTERHANDLETASK("afterHandleTask"),
    OPERATION("notify"),
    OPERATION_WITHDRAW("notifyByWithdraw");

    private final String methodName;

    ExtItfCallerType(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
