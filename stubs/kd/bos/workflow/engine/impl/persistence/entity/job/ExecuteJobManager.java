// Stand-in for the workflow engine: saves a job to run into the store, new or changed.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.runtime.ExecuteJob;

public class ExecuteJobManager {

    public void saveOrUpdate(ExecuteJob job) {
        MemoryStore.save(job.getDynamicObject());
    }
}
