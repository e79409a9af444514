/*
 * Error codes for the business task API, each pairing a numeric code string with a multilingual
 * message stored under the task model project. getErrorName loads the message in the current
 * language. The parameter-verification message contains a %s placeholder for the failure reason,
 * which callers must fill in themselves.
 */
package kd.bos.workflow.task.enumeration;

import kd.bos.workflow.engine.MultiLangEnumBridge;
import kd.bos.workflow.task.constants.TaskModelConstants;

public enum BizTaskApiErrorCode {
    /**
     * 调用api错误
     */
    CODE_INVOKEAPIERROR("39800", new MultiLangEnumBridge("调用模型任务api错误。","BizTaskApiErrorCode_0",TaskModelConstants.TASKMODELPROJECT)),

    /**
     * 接口入参为空
     */
    CODE_PARAMISEMPTY("39801", new MultiLangEnumBridge("接口入参为空。","BizTaskApiErrorCode_1",TaskModelConstants.TASKMODELPROJECT)),

    /**
     * 接口入参合法性校验失败
     */
    CODE_PARAMVERIFYERROR("39802", new MultiLangEnumBridge("接口入参合法性校验失败，失败原因：[%s]。","BizTaskApiErrorCode_2",TaskModelConstants.TASKMODELPROJECT))
    ;


    /**
     * The code string is compared by getEnumByCode; the bridge holds the default Chinese text
     * together with its resource key and project.
     */
    String errorCode;
    MultiLangEnumBridge bridge;

    private BizTaskApiErrorCode(String errorCode, final MultiLangEnumBridge bridge) {
        this.errorCode = errorCode;
        this.bridge = bridge;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 返回错误名称
     * @return
     */
    public String getErrorName() {
        // Loads the text through the bridge on every call instead of caching it, so the result
        // follows the language in effect at call time.
        return this.bridge.loadKDString();
    }

    /**
     * 从errorcode获取ErrorCode枚举值
     */
    private static BizTaskApiErrorCode getEnumByCode(String errorCode){
        for(BizTaskApiErrorCode errorCodeEnum:BizTaskApiErrorCode.values()){
            if (errorCodeEnum.errorCode.equals(errorCode)){
                return errorCodeEnum;
            }
        }
        return null;
    }
}
