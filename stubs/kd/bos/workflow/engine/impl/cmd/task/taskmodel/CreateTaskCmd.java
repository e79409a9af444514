// Stand-in for the workflow engine: the template of task creation. createTask builds the task
// from the TaskEntityInfo (the entity's name from the metadata the host's part saved as
// "bos_entityobject" rows, else its number), calls afterBuildTaskEntity, stores it, assigns its
// participants, runs the three listener hooks and plans its to-do.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManager;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.TaskInfo;

public abstract class CreateTaskCmd extends HandleTask {

    protected TaskEntityInfo taskEntityInfo;

    protected TaskInfo createTask(CommandContext commandContext) {
        TaskEntityManager taskEntityManager = commandContext.getTaskEntityManager();
        TaskEntity taskEntity = taskEntityManager.create();
        DynamicObject task = taskEntity.getDynamicObject();
        task.set("name", taskEntityInfo.getSubject());
        if (taskEntityInfo.getSubject() != null) {
            task.set("subject", new LocaleString(taskEntityInfo.getSubject()));
        }
        task.set("billno", taskEntityInfo.getBillNo());
        task.set("businesskey", taskEntityInfo.getBusinessKey());
        task.set("entitynumber", taskEntityInfo.getEntityNumber());
        List<DynamicObject> entities = MemoryStore.find("bos_entityobject", "name",
            new QFilter[] { new QFilter("number", "=", taskEntityInfo.getEntityNumber()) });
        task.set("entityname", entities.isEmpty() ? taskEntityInfo.getEntityNumber() : entities.get(0).getString("name"));
        task.set("resourceid", taskEntityInfo.getResourceId());
        task.set("source", taskEntityInfo.getSource());
        task.set("sourcename", taskEntityInfo.getSourceName());
        task.set("url", taskEntityInfo.getUrl());
        task.set("mobileurl", taskEntityInfo.getMobileUrl());
        task.set("formkey", taskEntityInfo.getFormKey());
        task.set("mobileformkey", taskEntityInfo.getMobileFormKey());
        task.set("processingpage", taskEntityInfo.getProcessingPage());
        task.set("processingmobilepage", taskEntityInfo.getProcessingMobilePage());
        task.set("endtype", taskEntityInfo.getEndType());
        task.set("params", SerializationUtils.toJsonString(taskEntityInfo.getParams()));
        task.set("createdate", new Date());
        task.set("display", Boolean.TRUE);
        task.set("suspensionstate", "active");
        task.set("starterid", RequestContext.get().getCurrUserId());
        task.set("startname", RequestContext.get().getUserName());
        afterBuildTaskEntity(taskEntity);
        taskEntityManager.insert(taskEntity);
        assignTaskParticipants(taskEntity);
        Map<String, Object> params = new HashMap<>();
        executeBeforeHandleTaskListeners(taskEntity, params);
        executeHandleTaskListeners(taskEntity, params);
        executeAfterHandleTaskListeners(taskEntity, params);
        taskEntityManager.update(taskEntity);
        planToDoJob(commandContext, taskEntity.getId());
        return taskEntity;
    }

    protected ResultInfo checkValidity() {
        return new ResultInfo(true);
    }

    protected void afterBuildTaskEntity(TaskEntity taskEntity) {
    }

    protected void assignTaskParticipants(TaskEntity taskEntity) {
        if (taskEntityInfo.getParticipantInfos() != null) {
            List<Long> userIds = new ArrayList<>();
            for (ParticipantInfo participantInfo : taskEntityInfo.getParticipantInfos()) {
                userIds.add(participantInfo.getUserId());
            }
            taskEntity.addUserIdentityLinks(userIds, "participant");
        }
    }

    protected void planToDoJob(CommandContext commandContext, Long taskId) {
        commandContext.getMessageService().createToDo(taskId);
    }
}
