/*
 * After a task event, sends the node messages configured on the task's cached model. For a
 * TaskEntity, sendMessage loads the BizTask by its definition key. It picks the entry messages for
 * a create event and the exit messages for any other event. It keeps only models marked notify
 * that have receivers, then hands them to the message service in one sendMessageForNode call. The
 * protected helpers decide whether a send model matches an event or type, and whether its rule
 * holds; subclasses can override getType.
 */
package kd.bos.workflow.task.listeners.buidin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;
import kd.bos.workflow.task.cache.TaskModelCacheEntry;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.listeners.BizTaskListener;
import kd.bos.workflow.task.model.BizTask;

public class MessageNotifyListener implements BizTaskListener {

    private static Log logger = LogFactory.getLog(MessageNotifyListener.class);

    @Override
    public void afterHandleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        // Only TaskEntity carries the definition key and the data the message service needs; other
        // AgentTask types send nothing.
        if (agentTask instanceof TaskEntity) {
            TaskEntity taskEntity = (TaskEntity) agentTask;
            sendMessage(taskEntity, eventName, params);
        }
    }

    private void sendMessage(TaskEntity taskEntity, String eventName, Map<String, Object> params) {
        String taskModelNumber = taskEntity.getTaskDefinitionKey();
        TaskModelCacheEntry taskModelCacheEntry = TaskModelCacheHelper.getTaskModelDefinitionCacheEntry(taskModelNumber);
        BizTask bizTask = taskModelCacheEntry.getBizTask();
        List<MessageSendModel> messageSendModels = null;
        // For example, eventName "create" selects getInMsg. Any other value, including null,
        // selects getOutMsg.
        if (TaskOperation.CREATE.getValue().equals(eventName)) {
            messageSendModels = bizTask.getInMsg();
        } else {
            messageSendModels = bizTask.getOutMsg();
        }
        // With no configured messages for this direction, nothing is sent.
        if (CollectionUtil.isEmpty(messageSendModels)) {
            return;
        }

        List<MessageSendModel> targetSendModel = new ArrayList<MessageSendModel>();
        for (MessageSendModel messageSendModel : messageSendModels) {
            List<ParticipantModelEntityImpl> receivers = messageSendModel.getReceiver();
            // A model is sent only when its notify flag is set and its receiver list is non-empty.
            if (messageSendModel.isNotify() && WfUtils.isNotEmptyForCollection(receivers)) {
                targetSendModel.add(messageSendModel);
            }
        }
        if (CollectionUtil.isNotEmpty(targetSendModel)) {
            logger.info(String.format("进入节点发送消息,节点名称[%s]", taskModelNumber));
            Context.getCommandContext().getMessageService().sendMessageForNode(taskEntity, taskModelNumber,
                targetSendModel, eventName);
        }
    }

    /**
     * With a null eventName, the model's sendevt is compared to getType(). For example, null with
     * sendevt "start" gives true, while "complete" with sendevt "start" gives false.
     */
    protected boolean canSend(String eventName, MessageSendModel sendModel) {
        boolean send = (eventName == null && this.getType().equals(sendModel.getSendevt()))
            || (eventName != null && eventName.equals(sendModel.getSendevt()));
        return send;
    }

    /**
     * 发送模型的类型为通知时返回true
     *
     * @param sendModel
     * @return
     */
    protected boolean canSend(MessageSendModel sendModel) {
        return "notify".equals(sendModel.getMessagetype());
    }

    /**
     * With no rule, the model always passes. Otherwise the rule is evaluated against the
     * execution, with a condition key built from the element number and "msg".
     */
    protected boolean isFulfillRule(DelegateExecution execution, MessageSendModel sendModel, FlowElement flowElement) {
        ConditionalRuleEntity messageSendRule = sendModel.getRule();
        boolean isFulfillRule = false;
        if (messageSendRule != null) {
            String key = ConditionUtil.getConInstKey(flowElement.getNumber(), "msg");
            isFulfillRule = ConditionUtil.hasTrueCondition(messageSendRule, execution, key);
        } else {
            isFulfillRule = true;
        }

        return isFulfillRule;
    }

    /**
     * Default event type used by canSend when no event name is given; subclasses may return
     * another type.
     */
    protected String getType() {
        return "start";
    }
}
