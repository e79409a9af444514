// Stand-in for the workflow engine: a timer job, by default in "wf_timerjob".
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

public class TimerJobEntityImpl extends AbstractJobEntityImpl implements TimerJobEntity {

    private static final long serialVersionUID = 1L;

    public TimerJobEntityImpl() {
        super("wf_timerjob");
    }

    public TimerJobEntityImpl(String dynObjTypeName) {
        super(dynObjTypeName);
    }

    public TimerJobEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }
}
