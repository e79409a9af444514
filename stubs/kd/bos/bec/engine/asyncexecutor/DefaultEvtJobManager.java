// Stand-in for the workflow engine: the business event job manager, named only as a logger's class.
package kd.bos.bec.engine.asyncexecutor;

public class DefaultEvtJobManager {
}
