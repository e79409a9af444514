// Stand-in for the workflow engine: failed jobs ("wf_failedjob").
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class FailedJobEntityManagerImpl extends AbstractEntityManager<JobEntity> implements FailedJobEntityManager {

    public FailedJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends JobEntity> getManagedEntityClass() {
        return JobEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_failedjob";
    }
}
