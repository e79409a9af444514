// Stand-in for the workflow engine: saves an entity's data into the store.
package kd.bos.workflow.engine.impl.cmd.entity;

import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public class SaveEntityCmd implements Command<Void> {

    private final Entity entity;

    public SaveEntityCmd(Entity entity) {
        this.entity = entity;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        MemoryStore.save(entity.getDynamicObject());
        return null;
    }
}
