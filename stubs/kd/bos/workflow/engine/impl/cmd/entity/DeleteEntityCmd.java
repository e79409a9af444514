// Stand-in for the workflow engine: deletes a stored entity by id.
package kd.bos.workflow.engine.impl.cmd.entity;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class DeleteEntityCmd implements Command<Void> {

    private final Long id;
    private final String entityName;

    public DeleteEntityCmd(Long id, String entityName) {
        this.id = id;
        this.entityName = entityName;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        MemoryStore.delete(entityName, new QFilter[] { new QFilter("id", "=", id) });
        return null;
    }
}
