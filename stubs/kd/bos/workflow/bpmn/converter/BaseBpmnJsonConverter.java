// Stand-in for the workflow engine: the base of the model JSON converters, one per element type.
package kd.bos.workflow.bpmn.converter;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.workflow.bpmn.model.BaseElement;

public abstract class BaseBpmnJsonConverter {

    /**
     * A new, empty element of the converter's type.
     */
    public abstract BaseElement newInstanceElement(JsonNode elementNode);

    /**
     * Fills the element from its JSON node and returns it. The shape and element maps belong to an
     * enclosing process model; an element read on its own has none.
     */
    public abstract BaseElement parseJsonNode(String id, JsonNode elementNode, BaseElement element,
        BaseElement parentElement, Map<String, JsonNode> shapeMap, Map<String, BaseElement> elementMap);
}
