// Stand-in for the workflow engine: the manager of task identity links.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class IdentityLinkEntityManager extends AbstractEntityManager<IdentityLinkEntity> {

    public IdentityLinkEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Class<? extends IdentityLinkEntity> getManagedEntityClass() {
        return IdentityLinkEntity.class;
    }

    @Override
    public String getEntityName() {
        return "wf_identitylink";
    }

    public List<IdentityLinkEntity> findByTaskId(Long taskId) {
        return findByQueryFilters(new QFilter[] { new QFilter("taskid", "=", taskId) });
    }
}
