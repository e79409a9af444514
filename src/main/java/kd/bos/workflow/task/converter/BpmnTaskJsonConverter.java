/*
 * Extends the BPMN JSON converter so one task-model JSON node can be parsed into a BizTask. The
 * static block adds the business-task converters to the inherited type maps when the class loads.
 * parseJsonNode looks up the converter for the element type, creates the element and lets the
 * converter fill it in.
 */
package kd.bos.workflow.task.converter;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.workflow.bpmn.converter.BaseBpmnJsonConverter;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BaseElement;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.model.BizTask;

/**
 * 任务模型转换器
 */
public class BpmnTaskJsonConverter extends BpmnJsonConverter {

    static {
        // Runs once at class load, so the inherited maps already hold the task element types
        // before the first parse.
        BizTaskJsonConverter.fillTypes(convertersToBpmnMap,convertersToJsonMap);
    }


    /**
     * 解析任务模型
     * @param elemType    		元素类型 用于获取BaseBpmnJsonConverter
     * @param elementNode    任务模型json对象
     * @return BizTask    业务类任务
     */
    public BizTask parseJsonNode(String elemType,JsonNode elementNode){

        try {
            // 获取转换器
            Class<? extends BaseBpmnJsonConverter> converter = convertersToBpmnMap.get(elemType);

            // An unregistered elemType gives a null class and fails here; like any other failure
            // in this block, it ends up in the catch below.
            BizTaskJsonConverter converterInstance = (BizTaskJsonConverter)converter.newInstance();

            // 任务元素
            BaseElement bizTaskElement = converterInstance.newInstanceElement(elementNode);

            BizTask bizTask = (BizTask)converterInstance.parseJsonNode("",elementNode,bizTaskElement,bizTaskElement,null,null);

            return bizTask;
        } catch (Exception e) {
            log.error(String.format("convert TaskModel error, exception is {%s}",WfUtils.getExceptionStacktrace(e)),e);
            // Every failure is logged with its full stack trace and rethrown as a WFException
            // carrying the parse error code and the original message.
            throw new WFException(e, TaskErrorCode.parseTaskModelError(), e.getMessage());
        }
    }

}
