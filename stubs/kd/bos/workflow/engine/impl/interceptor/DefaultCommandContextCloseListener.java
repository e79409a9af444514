// Stand-in for the workflow engine: a close listener that does nothing unless a phase is
// overridden; the aim names what it is for.
package kd.bos.workflow.engine.impl.interceptor;

public abstract class DefaultCommandContextCloseListener implements CommandContextCloseListener {

    protected String aim;

    public DefaultCommandContextCloseListener(String aim) {
        this.aim = aim;
    }

    @Override
    public void closing(CommandContext commandContext) {
    }

    @Override
    public void afterSessionsFlush(CommandContext commandContext) {
    }

    @Override
    public void closed(CommandContext commandContext) {
    }

    @Override
    public void closeFailure(CommandContext commandContext) {
    }
}
