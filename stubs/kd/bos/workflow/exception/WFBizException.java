// Stand-in for the workflow engine: a business failure wrapping its cause.
package kd.bos.workflow.exception;

public class WFBizException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFBizException(String message, Throwable cause) {
        super(message, cause);
    }
}
