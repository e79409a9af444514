// Stand-in for the workflow engine: matching errors to boundary events. Executions here model no
// boundary events, so no error is caught by one (and a biz task has no execution at all).
package kd.bos.workflow.exception;

import kd.bos.exception.KDBizException;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

public class ExceptionUtil {

    public static boolean matchBoundryException(KDBizException exception, ExecutionEntity execution) {
        return false;
    }
}
