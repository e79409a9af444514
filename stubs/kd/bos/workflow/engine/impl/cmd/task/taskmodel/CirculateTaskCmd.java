// Stand-in for the workflow engine: circulating tasks; each circulation to a user is a row of
// "wf_circulaterelation" (taskid, userid, message, operatorid, createdate).
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;

public abstract class CirculateTaskCmd extends HandleTask {

    protected CirculateOperationParam circulateOperationParam;
    protected List<Long> circulateUserIds;
    protected String circulateMsg;
    protected Long operaterId;

    public CirculateTaskCmd() {
    }

    public CirculateTaskCmd(CirculateOperationParam circulateOperationParam, boolean isAutoCirculate) {
        this.circulateOperationParam = circulateOperationParam;
        this.circulateUserIds = circulateOperationParam.getCirculateUserIds();
        this.circulateMsg = circulateOperationParam.getCirculateMsg();
        this.operaterId = circulateOperationParam.getOperaterId();
        this.taskIds = circulateOperationParam.getTaskIds();
    }

    protected void circulateTasks(CommandContext commandContext) {
        for (TaskEntity taskEntity : taskEntitys) {
            Map<String, Object> params = new HashMap<>();
            executeBeforeHandleTaskListeners(taskEntity, params);
            for (Long userId : circulateUserIds) {
                DynamicObject circulation = new DynamicObject("wf_circulaterelation");
                circulation.set("taskid", taskEntity.getId());
                circulation.set("userid", userId);
                circulation.set("message", circulateMsg);
                circulation.set("operatorid", operaterId);
                circulation.set("createdate", new Date());
                MemoryStore.save(circulation);
            }
            executeHandleTaskListeners(taskEntity, params);
            executeAfterHandleTaskListeners(taskEntity, params);
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        }
    }

    protected void triggerCirculateEvent(CommandContext commandContext) {
        logger.info(String.format("tasks %s circulated to %s", taskIds, circulateUserIds));
    }
}
