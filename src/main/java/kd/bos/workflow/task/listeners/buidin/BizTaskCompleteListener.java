/*
 * When a task completes, removes the to-do items of every other user linked to it. handleTask
 * passes only TaskEntity instances to deleteTaskToDo. That method walks the task's identity links
 * and collects the user ids whose to-do should go, leaving out the completing user. It then sends
 * all of them to the message service in one deleteToDo call.
 */
package kd.bos.workflow.task.listeners.buidin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.task.listeners.BizTaskListener;

/**
 * 任务完成,删除其他人的待办
 */
public class BizTaskCompleteListener implements BizTaskListener {

    private Log logger = LogFactory.getLog(getClass());

    @Override
    public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        // Any AgentTask that is not a TaskEntity is ignored, and no to-do is deleted.
        if (agentTask instanceof TaskEntity) {
            TaskEntity taskEntity = (TaskEntity) agentTask;
            deleteTaskToDo(taskEntity, params);
        }
    }

    /**
     * 删除其他人的待办
     *
     * @param taskEntity
     */
    private void deleteTaskToDo(TaskEntity taskEntity, Map<String, Object> params) {
        List<Long> ups = new ArrayList<>();
        List<IdentityLinkEntity> users = taskEntity.getIdentityLinks();
        if (null != users && users.size() > 0) {
            for (IdentityLinkEntity user : users) {
                if ("coordinate".equals(user.getType())) {
                    continue;
                }
                // The assignee is looked up again on each pass, but the result is the same every
                // time; when the task has no assignee, the auditUserId entry in params is used
                // instead.
                Long assigneeId = taskEntity.getAssigneeId();
                if (WfUtils.isEmpty(assigneeId)) {
                    assigneeId = (Long) params.get("auditUserId");
                }
                // The user who completed the task keeps their own to-do, and links without a user
                // id are skipped.
                if (null == user.getUserId() || user.getUserId().equals(assigneeId)) {
                    continue;
                }
                if (!user.isDisplay()) {
                    continue;
                }
                // A link with no delegate is a plain participant; it is collected unless its user
                // id is empty or -1.
                if (WfUtils.isEmpty(user.getDelegateId())) {
                    if (null != user.getUserId() && WfUtils.isNotEmpty(user.getUserId())
                        && -1L != user.getUserId().longValue()) {
                        ups.add(user.getUserId());
                    }
                    continue;
                }
                // For a delegated link, the to-do is removed when the task has no assignee, or
                // when the assignee is not the link's owner. For example, with assignee 100 and a
                // link owned by 100, it is kept; with a link owned by 300, it is removed.
                if (null == taskEntity.getAssigneeId()) {
                    ups.add(user.getUserId());
                    continue;
                }
                if (!taskEntity.getAssigneeId().equals(user.getOwnerId())) {
                    ups.add(user.getUserId());
                }
            }
        }
        // Ids are sent in one batch, and nothing is called when none were collected.
        if (ups.size() > 0) {
            logger.info(String.format("TaskCompleteListener_任务[%s]被[%s]，删除[%s]的待办", taskEntity.getId(),
                taskEntity.getAssigneeId(), ups));
            Context.getCommandContext().getProcessEngineConfiguration().getMessageService()
                .deleteToDo(taskEntity.getId(), ups, false);
        }
    }
}
