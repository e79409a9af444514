// Stand-in for the workflow engine: suspended jobs ("wf_suspendedjob").
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class SuspendedJobEntityManagerImpl extends AbstractEntityManager<JobEntity> implements SuspendedJobEntityManager {

    public SuspendedJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends JobEntity> getManagedEntityClass() {
        return JobEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_suspendedjob";
    }
}
