// Stand-in for the workflow engine: a model element kept as a dynamic part of a model.
package kd.bos.workflow.bpmn.model.dynamicpartial;

public interface IDynamicPartial {

    String getPartialType();
}
