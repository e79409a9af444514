// Stand-in for the workflow engine: a command run by the command executor.
package kd.bos.workflow.engine.impl.interceptor;

public interface Command<T> {

    T execute(CommandContext commandContext);
}
