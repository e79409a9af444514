// Stand-in for the workflow engine: a listener on the closing of a command context.
package kd.bos.workflow.engine.impl.interceptor;

public interface CommandContextCloseListener {

    void closing(CommandContext commandContext);

    void afterSessionsFlush(CommandContext commandContext);

    void closed(CommandContext commandContext);

    void closeFailure(CommandContext commandContext);
}
