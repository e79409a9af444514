// Stand-in for the workflow engine: an engine failure.
package kd.bos.workflow.exception;

public class WFEngineException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFEngineException(String message) {
        super(message);
    }

    public WFEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
