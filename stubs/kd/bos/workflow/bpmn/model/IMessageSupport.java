// Stand-in for the workflow engine: a model element that sends messages on entering and leaving.
package kd.bos.workflow.bpmn.model;

import java.util.List;

public interface IMessageSupport {

    List<MessageSendModel> getInMsg();

    List<MessageSendModel> getOutMsg();

    void setInMsg(List<MessageSendModel> messageSendModels);

    void setOutMsg(List<MessageSendModel> messageSendModels);
}
