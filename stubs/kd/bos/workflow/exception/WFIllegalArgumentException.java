// Stand-in for the workflow engine: an illegal argument.
package kd.bos.workflow.exception;

public class WFIllegalArgumentException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFIllegalArgumentException(String message) {
        super(message);
    }
}
