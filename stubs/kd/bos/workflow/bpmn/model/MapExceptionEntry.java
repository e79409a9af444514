// Stand-in for the workflow engine: an error-to-event mapping of a delegate (only carried here).
package kd.bos.workflow.bpmn.model;

public class MapExceptionEntry {
}
