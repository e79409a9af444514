/*
 * Implements the message-log service as thin wrappers. Each method wraps its arguments in a
 * task-job command, runs it on the commandExecutor inherited from ServiceImpl, and returns the
 * command's result where there is one. Storing an entity, retrying jobs, reading jobs by id and
 * inserting a job from a message context all take this path.
 */
package kd.bos.workflow.task.service.impl;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.task.cmd.job.CreateOrUpdateTaskJobFromEntityCmd;
import kd.bos.workflow.task.cmd.job.InsertTaskJobCmd;
import kd.bos.workflow.task.cmd.job.RetryTaskJobByIdsCmd;
import kd.bos.workflow.task.cmd.job.TaskJobsByIdsCmd;
import kd.bos.workflow.task.service.MessageLogService;

public class MessageLogServiceImpl extends ServiceImpl implements MessageLogService {
    private static Log logger = LogFactory.getLog(MessageLogServiceImpl.class);
    public MessageLogServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    /**
     * 消息或者任务的日志入库
     * @param entity 入库的实体
     */
    public void createOrUpdateTaskJobFromEntity(Entity entity) {
        this.commandExecutor.execute(new CreateOrUpdateTaskJobFromEntityCmd(entity));
    }

    /**
     * 消息或者任务的日志数据入库(指定入库类型)
     * @param entity 入库的实体
     * @param eventType 入库类型
     */
    public void createOrUpdateTaskJobFromEntity(Entity entity, String eventType) {
        // Runs the same command as the one-argument form, with eventType passed along; the other
        // form omits it.
        this.commandExecutor.execute(new CreateOrUpdateTaskJobFromEntityCmd(entity,eventType));
    }

    @Override
    public <T extends Entity> List<T> retryTaskJobByIds(List<Long> taskJobIds) {
        // The raw List cast is unchecked, so the elements are whatever the command returned. A
        // mismatch with T shows up only when the caller reads an element.
        return (List) this.commandExecutor.execute(new RetryTaskJobByIdsCmd(taskJobIds));
    }

    @Override
    public <T extends Entity> List<T> getTaskJobsByIds(List<Long> ids,String fields) {
        return (List) this.commandExecutor.execute(new TaskJobsByIdsCmd(ids,fields));
    }

    public void insertTaskJob(MessageContext ctx, ToDoInfo model, String channelNumber, String todoState) {
        this.commandExecutor.execute(new InsertTaskJobCmd(ctx,model,channelNumber,todoState));
    }
}
