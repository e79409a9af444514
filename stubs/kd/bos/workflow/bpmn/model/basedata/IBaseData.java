// Stand-in for the workflow engine: a model element that is a kind of base data.
package kd.bos.workflow.bpmn.model.basedata;

public interface IBaseData {

    String getBaseDataType();
}
