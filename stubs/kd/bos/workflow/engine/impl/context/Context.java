// Stand-in for the workflow engine: the command contexts open on this thread.
package kd.bos.workflow.engine.impl.context;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class Context {

    private static final ThreadLocal<Deque<CommandContext>> CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

    public static CommandContext getCommandContext() {
        return CONTEXTS.get().peek();
    }

    public static void setCommandContext(CommandContext commandContext) {
        CONTEXTS.get().push(commandContext);
    }

    public static void removeCommandContext() {
        CONTEXTS.get().pop();
    }

    public static ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        CommandContext commandContext = getCommandContext();
        return commandContext != null ? commandContext.getProcessEngineConfiguration()
            : ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
    }
}
