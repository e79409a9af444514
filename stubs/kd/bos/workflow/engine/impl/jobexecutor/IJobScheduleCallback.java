// Stand-in for the workflow engine: says, when the command closes, whether a scheduled job is
// still wanted.
package kd.bos.workflow.engine.impl.jobexecutor;

public interface IJobScheduleCallback {

    boolean isValidate();
}
