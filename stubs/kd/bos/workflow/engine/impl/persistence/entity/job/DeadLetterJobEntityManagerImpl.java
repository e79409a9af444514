// Stand-in for the workflow engine: dead letter jobs ("wf_deadletterjob"); a dead letter of the
// task channel is logged when stored.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class DeadLetterJobEntityManagerImpl extends AbstractEntityManager<DeadLetterJobEntity> implements DeadLetterJobEntityManager {

    public DeadLetterJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    public DeadLetterJobEntity create(String dynObjTypeName) {
        return new DeadLetterJobEntityImpl(dynObjTypeName);
    }

    @Override
    public void insert(DeadLetterJobEntity job) {
        super.insert(job);
        TaskJobHelper.logTaskJob(processEngineConfiguration, job, null);
    }

    @Override
    public Class<? extends DeadLetterJobEntity> getManagedEntityClass() {
        return DeadLetterJobEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_deadletterjob";
    }
}
