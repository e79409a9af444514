// Stand-in for the workflow engine: its base exception.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class WFException extends KDException {

    private static final long serialVersionUID = 1L;

    public WFException(String message) {
        super(new ErrorCode("bos.wf.common", message));
    }

    public WFException(String message, Throwable cause) {
        super(cause, new ErrorCode("bos.wf.common", message));
    }

    public WFException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
