// Stand-in for the workflow engine: runs commands. A command run while another is open on the
// thread shares its context; the outermost one closes the context, running its close listeners.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cfg.TransactionPropagation;
import kd.bos.workflow.engine.impl.context.Context;

public class CommandExecutor {

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    public CommandExecutor(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public <T> T execute(Command<T> command) {
        return execute(new CommandConfig(true, TransactionPropagation.REQUIRED), command);
    }

    public <T> T execute(CommandConfig config, Command<T> command) {
        CommandContext open = Context.getCommandContext();
        if (open != null && config.isContextReusePossible()) {
            return command.execute(open);
        }
        CommandContext commandContext = new CommandContext(processEngineConfiguration);
        Context.setCommandContext(commandContext);
        try {
            T result;
            try {
                result = command.execute(commandContext);
            } catch (RuntimeException e) {
                commandContext.closeFailure();
                throw e;
            }
            commandContext.close();
            return result;
        } finally {
            Context.removeCommandContext();
        }
    }
}
