/*
 * Operations that can be performed on a task, each mapped to a lowercase string value. The
 * transfer command passes TRANSFER's value to business-task listeners and into its verification
 * error message.
 */
package kd.bos.workflow.task.enumeration;

public enum TaskOperation {
    /**
     * 创建
     */
    CREATE("create"),
    /**
     * 认领
     */
    ASSIGN("assign"),
    /**
     * 完成
     */
    COMPLETE("complete"),
    /**
     * 关闭
     */
    CLOSE("close"),
    /**
     * 删除
     */
    DELETE("delete"),

    /**
     * 挂起
     */
    SUSPEND("suspend"),
    /**
     * 激活
     */
    ACTIVATE("activate"),
    /**
     * 转交
     */
    TRANSFER("transfer"),
    /**
     * 委托
     */
    DELEGATE("delegate"),
    /**
     * 传阅
     */
    CIRCULATE("circulate"),
    /**
     * 会签
     */
    CORRDINATE("coordinate"),

    /**
     * 扩展
     */
    EXTENDS("extends");

    private String value;

    TaskOperation(String value) {
        this.value = value;
    }

    /**
     * Returns the string form, for example "transfer" for TRANSFER, as used in listener calls and
     * error texts.
     */
    public String getValue() {
        return value;
    }
}
