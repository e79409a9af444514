/*
 * Builds the error codes for workflow biz tasks. Each public factory loads a localized message
 * template from the bos-wf-task resource bundle under its own key. It passes the template and a
 * short code name to the ILocaleString helper, which prefixes the code with bos.wf.biztask. A new
 * ErrorCode is created on every call. The templates use %s or positional %1$s placeholders, so
 * callers must supply matching arguments when the message is formatted.
 */
package kd.bos.workflow.task.exception;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.workflow.exception.WFErrorCode;

public class TaskErrorCode {

    private static ErrorCode createTaskErrorCode(String code, String message) {
        return new ErrorCode("bos.wf.biztask." + code, message);
    }
    
    /**
     * The ErrorCode stores the single String that WFErrorCode.getAdminLangError picks from the
     * locale string, not the locale string itself, so the message is fixed once the code is built.
     */
    private static ErrorCode createTaskErrorCode(String code, ILocaleString message) {
        String adminLangError = WFErrorCode.getAdminLangError(message);
        return new ErrorCode("bos.wf.biztask." + code, adminLangError);
    }

    public static ErrorCode parseTaskModelError() {
        ILocaleString message = ResManager.getLocaleString("解析任务模型出错，请检查模型参数是否正确。", "TaskErrorCode_0", "bos-wf-task");
        return createTaskErrorCode("parseTaskModelError", message);
    }

    public static ErrorCode notFindModelDefinitionError() {
        ILocaleString message = ResManager.getLocaleString("未发现[%s]对应的任务模型定义。", "TaskErrorCode_1", "bos-wf-task");
        return createTaskErrorCode("notFindModelDefinitionError", message);
    }

    public static ErrorCode commonError() {
        ILocaleString message = ResManager.getLocaleString("执行过程产生错误，错误描述：%s。", "TaskErrorCode_2", "bos-wf-task");
        return createTaskErrorCode("commonError", message);
    }

    public static ErrorCode verifyNotPassError() {
        // Three positional placeholders: the first two name the task and the third is the reason,
        // so exactly three arguments are expected.
        ILocaleString message = ResManager.getLocaleString("[%1$s]任务[%2$s]未通过校验，原因[%3$s]。", "TaskErrorCode_3", "bos-wf-task");
        return createTaskErrorCode("verifyNotPassError", message);
    }

    public static ErrorCode taskOperateDuplicationError() {
        ILocaleString message = ResManager.getLocaleString("任务操作[%1$s]执行重复，错误描述：%2$s。", "TaskErrorCode_4", "bos-wf-task");
        return createTaskErrorCode("taskOperateDuplicationError", message);
    }

    public static ErrorCode taskOperationPluginNotExistError() {
        ILocaleString message = ResManager.getLocaleString("任务操作[%s]主逻辑插件未找到。", "TaskErrorCode_5", "bos-wf-task");
        return createTaskErrorCode("taskOperationPluginNotExsitError", message);
    }

}
