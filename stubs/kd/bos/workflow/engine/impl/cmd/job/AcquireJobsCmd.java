// Stand-in for the workflow engine: its job acquisition command, named only as a logger's class.
package kd.bos.workflow.engine.impl.cmd.job;

public class AcquireJobsCmd {
}
