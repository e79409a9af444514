// Stand-in for the workflow engine: one call of a delegate, run by the delegate interceptor.
package kd.bos.workflow.engine.impl.delegate.invocation;

public abstract class DelegateInvocation {

    protected Object invocationResult;

    /**
     * Runs the call and keeps its result.
     */
    public void proceed() {
        invocationResult = invoke();
    }

    protected abstract Object invoke();

    /**
     * The delegate being called.
     */
    public abstract Object getTarget();
}
