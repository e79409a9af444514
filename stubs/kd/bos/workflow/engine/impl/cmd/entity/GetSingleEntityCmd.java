// Stand-in for the workflow engine: loads one stored entity by id, through the entity manager
// registered for its entity name; null when there is no such row.
package kd.bos.workflow.engine.impl.cmd.entity;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public class GetSingleEntityCmd implements Command<Entity> {

    private final Long id;
    private final String entityName;

    public GetSingleEntityCmd(Long id, String entityName) {
        this.id = id;
        this.entityName = entityName;
    }

    @Override
    public Entity execute(CommandContext commandContext) {
        EntityManager<?> manager = (EntityManager<?>) commandContext.getEntityManagerByEntityNumber(entityName);
        return manager == null ? null : manager.findById(id);
    }
}
