// Stand-in for the workflow engine: a persistent engine entity backed by a data entity.
package kd.bos.workflow.engine.impl.persistence.entity;

import kd.bos.dataentity.entity.DynamicObject;

public interface Entity {

    Long getId();

    void setId(Long id);

    DynamicObject getDynamicObject();

    Object getPersistentState();
}
