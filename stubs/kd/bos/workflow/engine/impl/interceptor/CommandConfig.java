// Stand-in for the workflow engine: how a command is run; REQUIRES_NEW opens a context of its own.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.cfg.TransactionPropagation;

public class CommandConfig {

    private final boolean contextReusePossible;
    private final TransactionPropagation propagation;

    public CommandConfig(boolean contextReusePossible, TransactionPropagation propagation) {
        this.contextReusePossible = contextReusePossible;
        this.propagation = propagation;
    }

    public boolean isContextReusePossible() {
        return contextReusePossible && propagation != TransactionPropagation.REQUIRES_NEW;
    }
}
