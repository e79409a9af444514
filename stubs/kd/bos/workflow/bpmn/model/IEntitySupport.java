// Stand-in for the workflow engine: marks a model element bound to a business entity.
package kd.bos.workflow.bpmn.model;

public interface IEntitySupport {
}
