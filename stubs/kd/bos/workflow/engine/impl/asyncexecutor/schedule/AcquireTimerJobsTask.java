// Stand-in for the workflow engine: its timer-job schedule, named only as a logger's class.
package kd.bos.workflow.engine.impl.asyncexecutor.schedule;

public class AcquireTimerJobsTask {
}
