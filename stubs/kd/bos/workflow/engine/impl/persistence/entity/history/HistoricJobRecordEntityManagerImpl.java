// Stand-in for the workflow engine: job history records ("wf_hijobrecord").
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

public class HistoricJobRecordEntityManagerImpl extends AbstractEntityManager<HistoricJobRecordEntity>
    implements HistoricJobRecordEntityManager {

    public HistoricJobRecordEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    /** A new record in this manager's table. */
    @Override
    public HistoricJobRecordEntity create() {
        return create(new DynamicObject(getEntityName()));
    }

    /** Copies the job's persisted values, all but its id, into the record. */
    @SuppressWarnings("unchecked")
    protected void copyEntity(HistoricJobRecordEntity record, AbstractJobEntity job) {
        for (Map.Entry<String, Object> value : ((Map<String, Object>) job.getPersistentState()).entrySet()) {
            if (!"id".equals(value.getKey())) {
                record.getDynamicObject().set(value.getKey(), value.getValue());
            }
        }
    }

    @Override
    public Class<? extends HistoricJobRecordEntity> getManagedEntityClass() {
        return HistoricJobRecordEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_hijobrecord";
    }
}
