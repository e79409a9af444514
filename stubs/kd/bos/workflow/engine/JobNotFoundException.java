// Stand-in for the workflow engine: no job with the given id.
package kd.bos.workflow.engine;

import kd.bos.workflow.exception.WFException;

public class JobNotFoundException extends WFException {

    private static final long serialVersionUID = 1L;

    public JobNotFoundException(Long jobId) {
        super(String.format("No job found with id '%s'.", jobId));
    }
}
