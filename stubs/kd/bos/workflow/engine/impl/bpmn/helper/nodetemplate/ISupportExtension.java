// Stand-in for the workflow engine: marks a node template that can be extended.
package kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate;

public interface ISupportExtension {
}
