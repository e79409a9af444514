// Stand-in for the workflow engine: how a command joins the running one.
package kd.bos.workflow.engine.impl.cfg;

public enum TransactionPropagation {
    REQUIRED, REQUIRES_NEW, NOT_SUPPORTED
}
