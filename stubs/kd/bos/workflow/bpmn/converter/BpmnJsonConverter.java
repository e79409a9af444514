// Stand-in for the workflow engine: the model JSON converter, holding the converters by element
// type (to the model) and by element class (to JSON).
package kd.bos.workflow.bpmn.converter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.BaseElement;

public class BpmnJsonConverter {

    protected static final Log log = LogFactory.getLog(BpmnJsonConverter.class);

    protected static final Map<String, Class<? extends BaseBpmnJsonConverter>> convertersToBpmnMap = new HashMap<>();

    protected static final Map<Class<? extends BaseElement>, Class<? extends BaseBpmnJsonConverter>> convertersToJsonMap = new HashMap<>();
}
