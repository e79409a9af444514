/*
 * Transfers a batch of business-model tasks to other handlers, building on the generic transfer
 * command it extends. Its inherited fields are filled in one of two ways: from a transfer
 * parameter for a normal transfer (transferer, opinion, subscription flag), or from a
 * participant-update parameter for an admin transfer (participant ids). Either a constructor or
 * executeTaskOperation does the filling. Both entry points then run the same three steps:
 * verification, entity transfer and event triggering. They return the batch result that the
 * inherited logic fills along the way. The listener hooks are overridden to run business-task
 * listeners under the transfer operation value, and the composite-task and history-assignee hooks
 * are overridden with empty bodies.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.TransferTaskCmd;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;
import kd.bos.workflow.task.model.BizTask;

import org.apache.commons.collections.map.HashedMap;

public class TransferBizTaskCmd extends TransferTaskCmd implements Command<BatchOperateResult>,ITaskOperationPlugin{


    Map<Long,BizTask> bizTaskMapping=new HashedMap();

    /**
     * Creates the command with no parameters set; with this constructor, executeTaskOperation must
     * supply them from its argument before any transfer runs.
     */
    public TransferBizTaskCmd(){
    }

    /**
     * Normal transfer: copies the transferer, opinion, task ids, subscription flag and operator
     * from the parameter into the inherited fields, leaving isAdminTransfer at its default.
     */
    public TransferBizTaskCmd(TransferOperationParam transferOperationParam){
        super();
        this.transferOperationParam=transferOperationParam;
        this.transfererId=transferOperationParam.getTransfererId();
        this.transferOpinion = transferOperationParam.getTransferOpinion();
        this.taskIds = transferOperationParam.getTaskIds();
        this.transferSubscribe = transferOperationParam.isTransferSubscribe();
        this.ownerId = transferOperationParam.getOperaterId();

    }

    /**
     * Admin transfer: takes participant ids instead of a transferer, does not set the subscription
     * flag, and marks the command as an admin transfer.
     */
    public TransferBizTaskCmd(UpdateParticipantParam updateParticipantParam){
        super();
        this.updateParticipantParam=updateParticipantParam;
        this.transferOpinion = updateParticipantParam.getTransferOpinion();
        this.taskIds = updateParticipantParam.getTaskIds();
        this.ownerId = updateParticipantParam.getOperaterId();
        this.particpationIds = updateParticipantParam.getParticipantIds();
        this.isAdminTransfer = true;
    }

    /**
     * 执行调用类
     * @param commandContext
     * @return
     */
    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        // Runs verification, transfer and events against the context the command framework passes
        // in.
        transferBizTask(commandContext);
        // The result is the inherited batchOperateResult, populated during the transfer steps
        // rather than built here.
        return batchOperateResult;
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // An update-participant request is handled exactly like the constructor that takes the
        // same type, so it becomes an admin transfer.
        if (taskOperationInfo instanceof UpdateParticipantParam){
            this.updateParticipantParam=(UpdateParticipantParam)taskOperationInfo;
            this.transferOpinion = updateParticipantParam.getTransferOpinion();
            this.taskIds = updateParticipantParam.getTaskIds();
            this.ownerId = updateParticipantParam.getOperaterId();
            this.particpationIds = updateParticipantParam.getParticipantIds();
            this.isAdminTransfer = true;
        }
        else if (taskOperationInfo instanceof TransferOperationParam){
            this.transferOperationParam = (TransferOperationParam) taskOperationInfo;
            this.transfererId=transferOperationParam.getTransfererId();
            this.transferOpinion=transferOperationParam.getTransferOpinion();
            this.taskIds = transferOperationParam.getTaskIds();
            this.transferSubscribe=transferOperationParam.isTransferSubscribe();
            this.ownerId = transferOperationParam.getOperaterId();
        }
        else {
            // Any other kind of operation info is rejected with the parse error code before any
            // state is used.
            throw new KDException(TaskErrorCode.parseTaskModelError(),new Object[0]);
        }
        // This entry point receives no context, so it takes the command context of the current
        // execution from Context.
        transferBizTask(Context.getCommandContext());
        return batchOperateResult;
    }

    /**
     * 转交任务
     * @param commandContext
     */
    private void transferBizTask(CommandContext commandContext){
        // 第一步：参数校验
        ResultInfo resultInfo = verifyTaskEntity(commandContext);
        // A failed check aborts the whole batch before any task is transferred; the message
        // carries the operation name, the comma-joined task ids and the verification's reason.
        if (!resultInfo.isSuccess()) {
            throw new KDException(TaskErrorCode.verifyNotPassError(), TaskOperation.TRANSFER.getValue(), WfUtils.listToString(taskIds,","), resultInfo.getDescription());
        }
        // 第二步：任务转交
        transferTaskEntities(commandContext);
        // 第三步：事件触发
        triggerTransferEvent(commandContext);
    }



    /**
     * 执行业务类任务之前监听器
     * @param taskEntity
     * @param listenerParams
     */
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> listenerParams) {
        // Fills listenerParams through the inherited buildListenerParams before the business-task
        // listeners of this phase receive it.
        buildListenerParams(listenerParams);
        BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity, TaskOperation.TRANSFER.getValue(), listenerParams);
    }

    /**
     * 执行业务类任务监听器
     * @param taskEntity
     * @param listenerParams
     */
    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> listenerParams) {
        // Same parameter building as the before phase, then the handle-phase business-task
        // listeners run with the transfer operation value.
        buildListenerParams(listenerParams);
        BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.TRANSFER.getValue(), listenerParams);
    }

    /**
     * 执行业务类任务监听器之后监听器
     * @param taskEntity
     * @param listenerParams
     */
    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> listenerParams) {
        // After-phase counterpart of the two hooks above, again tagging the listeners with the
        // transfer operation value.
        buildListenerParams(listenerParams);
        BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity, TaskOperation.TRANSFER.getValue(), listenerParams);
    }


    /**
     * 转交组合任务
     * @param commandContext
     * @param taskEntity
     */
    protected void transferCompositeTask(CommandContext commandContext,TaskEntity taskEntity){

    }

    /**
     *流程实例的参与者字段值
     * @param commandContext
     * @param task
     */
    protected void updateHitaskInstPresentAssignee(CommandContext commandContext, TaskEntity task){
    }



}
