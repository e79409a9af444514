/*
 * Exposes three POST endpoints on the wftask API controller that create, complete and delete
 * business tasks. Each endpoint follows the same path. A null parameter is rejected with the
 * empty-parameter code. The matching BizTaskApiUtils check runs next, and a failed ResultInfo
 * becomes the verify-error code with its description formatted in. Only then is the work handed to
 * one lazily created TaskRuntimeService. Any Exception along the way is logged with its stack
 * trace at warn level and returned as the invoke-error code, so callers get a failed
 * CustomApiResult instead of a thrown exception.
 */
package kd.bos.workflow.task.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.msg.info.TaskParams;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.task.enumeration.BizTaskApiErrorCode;
import kd.bos.workflow.task.service.TaskRuntimeService;
import kd.bos.workflow.task.utils.BizTaskApiUtils;

@ApiController(value = "wftask", desc = "任务模型")
@ApiMapping(value = "/")
public class BizTaskController implements Serializable {
    private static final long serialVersionUID = -4118963192488957854L;
    private static Log logger = LogFactory.getLog(BizTaskController.class);
    /**
     * Shared by every controller instance and filled on first use by getTaskRuntimeService, so the
     * endpoints must go through that getter rather than read this field.
     */
    private static TaskRuntimeService taskRuntimeService;

    /**
     * Creates the service on the first call and hands back the same instance on later calls.
     */
    private static TaskRuntimeService getTaskRuntimeService() {
        if (taskRuntimeService == null) {
            taskRuntimeService = TaskRuntimeService.create();
        }
        return taskRuntimeService;
    }

    @ApiPostMapping(value = "createBizTask", desc = "创建任务")
    public CustomApiResult<Map<String, Object>> createBizTask(@ApiParam(value = "taskParams", required = true) @Valid TaskParams taskParams) {
        try {
            // Returning the empty-parameter code here gives callers a specific error, instead of
            // the generic invoke error produced by the catch block when convert2TaskEntityInfo is
            // called on null.
            if (taskParams == null) {
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorCode(), BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorName());
            }
            // Conversion comes before verification because the create check and the service both
            // work on TaskEntityInfo, not on the raw request parameters.
            TaskEntityInfo taskEntityInfo = taskParams.convert2TaskEntityInfo();
            ResultInfo resultInfo = BizTaskApiUtils.verifyCreateBizTaskParam(taskEntityInfo, false);
            if (!resultInfo.isSuccess()) {
                // The verify-error name is used as a format template, and the validator's
                // description fills its placeholder so the caller learns which rule failed.
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorCode(), String.format(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorName(), resultInfo.getDescription()));
            }

            TaskInfo taskInfo = getTaskRuntimeService().createBizTask(taskEntityInfo);
            // Unlike complete and delete, create builds its own payload: a map holding
            // success=true and the id of the new task.
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            result.put("taskId", taskInfo.getId());
            return CustomApiResult.success(result);
        } catch (Exception e) {
            //创建任务异常
            logger.warn(String.format("invoke bizTask api occurred exception: %s", WfUtils.getExceptionStacktrace(e)));
            return CustomApiResult.fail(BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorCode(), BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorName());
        }
    }


    @ApiPostMapping(value = "completeBizTask", desc = "处理任务")
    public CustomApiResult<BatchOperateResult> completeBizTask(@ApiParam(value = "completeOperationParam", required = true) @Valid CompleteOperationParam completeOperationParam) {
        try {
            if (completeOperationParam == null) {
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorCode(), BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorName());
            }
            // Validation runs before the service call, so a rejected request never reaches
            // completeBizTask.
            ResultInfo resultInfo = BizTaskApiUtils.verifyCompleteBizTaskParam(completeOperationParam);
            if (!resultInfo.isSuccess()) {
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorCode(), String.format(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorName(), resultInfo.getDescription()));
            }
            BatchOperateResult batchOperateResult = getTaskRuntimeService().completeBizTask(completeOperationParam);
            // The service's BatchOperateResult is returned unchanged as the success payload.
            return CustomApiResult.success(batchOperateResult);
        } catch (Exception e) {
            //处理任务异常
            logger.warn(String.format("invoke bizTask api occurred exception: %s", WfUtils.getExceptionStacktrace(e)));
            return CustomApiResult.fail(BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorCode(), BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorName());
        }
    }


    @ApiPostMapping(value = "deleteBizTask", desc = "删除任务")
    public CustomApiResult<BatchOperateResult> deleteBizTask(@ApiParam(value = "deleteOperationParam", required = true) @Valid DeleteOperationParam deleteOperationParam) {
        try {
            if (deleteOperationParam == null) {
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorCode(), BizTaskApiErrorCode.CODE_PARAMISEMPTY.getErrorName());
            }
            // As with complete, the delete parameters are checked before anything is handed to the
            // service.
            ResultInfo resultInfo = BizTaskApiUtils.verifyDeleteBizTaskParam(deleteOperationParam);
            if (!resultInfo.isSuccess()) {
                return CustomApiResult.fail(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorCode(), String.format(BizTaskApiErrorCode.CODE_PARAMVERIFYERROR.getErrorName(), resultInfo.getDescription()));
            }
            BatchOperateResult batchOperateResult = getTaskRuntimeService().deleteBizTask(deleteOperationParam);
            // The BatchOperateResult from the service is passed through as is.
            return CustomApiResult.success(batchOperateResult);
        } catch (Exception e) {
            //删除任务异常
            logger.warn(String.format("invoke bizTask api occurred exception: %s", WfUtils.getExceptionStacktrace(e)));
            return CustomApiResult.fail(BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorCode(), BizTaskApiErrorCode.CODE_INVOKEAPIERROR.getErrorName());
        }
    }

}
