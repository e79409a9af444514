// Stand-in for the workflow engine: a dead letter job, by default in "wf_deadletterjob".
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

public class DeadLetterJobEntityImpl extends AbstractJobEntityImpl implements DeadLetterJobEntity {

    private static final long serialVersionUID = 1L;

    public DeadLetterJobEntityImpl() {
        super("wf_deadletterjob");
    }

    public DeadLetterJobEntityImpl(String dynObjTypeName) {
        super(dynObjTypeName);
    }

    public DeadLetterJobEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }
}
