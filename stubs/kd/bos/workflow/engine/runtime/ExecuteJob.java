// Stand-in for the workflow engine: a stored job that an executor runs.
package kd.bos.workflow.engine.runtime;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface ExecuteJob extends Entity {
}
