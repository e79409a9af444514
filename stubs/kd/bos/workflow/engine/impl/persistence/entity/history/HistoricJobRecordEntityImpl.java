// Stand-in for the workflow engine: a job history record, by default in "wf_hijobrecord".
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntityImpl;

public class HistoricJobRecordEntityImpl extends AbstractJobEntityImpl implements HistoricJobRecordEntity {

    private static final long serialVersionUID = 1L;

    public HistoricJobRecordEntityImpl() {
        super("wf_hijobrecord");
    }

    public HistoricJobRecordEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }
}
