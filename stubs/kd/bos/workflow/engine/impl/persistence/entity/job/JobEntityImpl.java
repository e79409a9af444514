// Stand-in for the workflow engine: an executable job, by default in "wf_job".
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

public class JobEntityImpl extends AbstractJobEntityImpl implements JobEntity {

    private static final long serialVersionUID = 1L;

    public JobEntityImpl() {
        super("wf_job");
    }

    public JobEntityImpl(String dynObjTypeName) {
        super(dynObjTypeName);
    }

    public JobEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }
}
