// Stand-in for the workflow engine: a task node's expiry settings (none are modelled here).
package kd.bos.workflow.bpmn.model;

public class ExpireModel {
}
