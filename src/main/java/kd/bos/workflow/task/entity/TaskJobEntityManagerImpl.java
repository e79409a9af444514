package kd.bos.workflow.task.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/**
 * The task channel's log records; registered with the engine when constructed.
 */
public class TaskJobEntityManagerImpl extends AbstractEntityManager<TaskJobEntity> implements TaskJobEntityManager {

    public TaskJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public List<TaskJobEntity> getTaskJobsByIds(List<Long> ids, String fields) {
        List<TaskJobEntity> taskJobs = new ArrayList<>();
        // No ids, no records: an empty "in" filter would otherwise be handed to the store.
        if (ids == null || ids.isEmpty()) {
            return taskJobs;
        }
        // The records come back as the store returns them, not necessarily in the order of ids,
        // and an id with no record is simply absent.
        DynamicObject[] rows = BusinessDataServiceHelper.load(getEntityName(), fields, new QFilter[] { new QFilter("id", "in", ids) });
        for (DynamicObject row : rows) {
            taskJobs.add(create(row));
        }
        return taskJobs;
    }

    @Override
    public Class<? extends TaskJobEntity> getManagedEntityClass() {
        return TaskJobEntity.class;
    }

    /**
     * Everything a record needs to be copied back into an executable job on retry, plus its log
     * fields.
     */
    @Override
    public String getSelectFields() {
        // The last five are the log fields TaskJobEntity adds to its persistent state. A field
        // added there should be added here too.
        return "id,jobtype,jobhandlertype,jobhandlerconfiguration,retries,exceptionmessage,state,source,rootjobid,"
            + "businesskey,duedate,exclusive,roottraceno,createdate,taskid,todostate,channelnumber,eventtype,entitynumber";
    }

    @Override
    public String getEntityName() {
        return TaskJobEntity.ENTITYNAME;
    }
}
