// Stand-in for the workflow engine: the business event due-job schedule, named only as a logger's class.
package kd.bos.bec.engine.asyncexecutor.schedule;

public class AcquireAsyncEvtJobsDueTask {
}
