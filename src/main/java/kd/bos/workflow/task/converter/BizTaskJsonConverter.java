/*
 * Builds a BizTask from its JSON element node and registers itself for the "bizTask" stencil key
 * and the BizTask class. newInstanceElement gives an empty BizTask, and parseJsonNode fills it.
 * Plain text and boolean fields pass through readText and readBoolean, which skip a missing or
 * null key. Every list field is always replaced with a new list, empty when the JSON has no such
 * key. The helpers text and localeText turn leaf nodes into strings and multi-language texts, and
 * the converter holds no state beyond its two constants.
 */
package kd.bos.workflow.task.converter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.bpmn.converter.BaseBpmnJsonConverter;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.bpmn.model.BaseElement;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FieldExtension;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.task.model.BizTask;

/**
 * Turns a task model's JSON (as TaskModelConfigPlugin saves it) into a BizTask. The JSON names are
 * the BizTask field names; a plain field missing from the JSON keeps the BizTask default.
 */
public class BizTaskJsonConverter extends BaseBpmnJsonConverter {

    /**
     * The only sendevt values that place a message; a message with any other or no sendevt goes
     * into neither list.
     */
    private static final String MSG_START = "start";
    private static final String MSG_END = "end";

    /**
     * Adds one entry to each caller-owned map: the stencil key for reading JSON and the model
     * class for writing it; an entry already under either key is replaced.
     */
    public static void fillTypes(Map<String, Class<? extends BaseBpmnJsonConverter>> convertersToBpmnMap,
        Map<Class<? extends BaseElement>, Class<? extends BaseBpmnJsonConverter>> convertersToJsonMap) {
        convertersToBpmnMap.put("bizTask", BizTaskJsonConverter.class);
        convertersToJsonMap.put(BizTask.class, BizTaskJsonConverter.class);
    }

    @Override
    public BaseElement newInstanceElement(JsonNode elementNode) {
        // The JSON is not read here; parseJsonNode fills the returned BizTask afterwards.
        return new BizTask();
    }

    @Override
    public BaseElement parseJsonNode(String id, JsonNode elementNode, BaseElement element, BaseElement parentElement,
        Map<String, JsonNode> shapeMap, Map<String, BaseElement> elementMap) {
        BizTask bizTask = (BizTask) element;
        // A key that is present but JSON null is skipped just like a missing one, so {"name":
        // null} keeps the default, while {"name": ""} sets an empty name.
        readText(elementNode, "number", bizTask::setNumber);
        readText(elementNode, "name", bizTask::setName);
        readText(elementNode, "description", bizTask::setDescription);
        readText(elementNode, "stencilType", bizTask::setStencilType);
        readText(elementNode, "heterosystem", bizTask::setHeterosystem);
        readText(elementNode, "bizType", bizTask::setBizType);
        readText(elementNode, "entityNumber", bizTask::setEntityNumber);
        readText(elementNode, "entityName", bizTask::setEntityName);
        readText(elementNode, "entityId", bizTask::setEntityId);
        readText(elementNode, "processingPage", bizTask::setProcessingPage);
        readText(elementNode, "processingMobilePage", bizTask::setProcessingMobilePage);
        readText(elementNode, "endType", bizTask::setEndType);
        readText(elementNode, "bizIdentifyKey", bizTask::setBizIdentifyKey);
        // Jackson's asBoolean gives true for JSON true, for the text "true" and for a non-zero
        // number, and false for other values.
        readBoolean(elementNode, "allowSendTodo", bizTask::setAllowSendTodo);
        readBoolean(elementNode, "hideTaskInCenter", bizTask::setHideTaskInCenter);
        readBoolean(elementNode, "allowTransfer", bizTask::setAllowTransfer);
        readBoolean(elementNode, "allowDelegate", bizTask::setAllowDelegate);
        readBoolean(elementNode, "allowCirculation", bizTask::setAllowCirculation);

        List<DecisionOption> decisionOptions = new ArrayList<>();
        // path() returns a missing node for an absent key, and iterating it yields nothing, so the
        // list is empty rather than null.
        for (JsonNode optionNode : elementNode.path("decisionOptions")) {
            DecisionOption option = new DecisionOption();
            // Each option field is null when its key is absent or null.
            option.setNumber(text(optionNode, "number"));
            option.setName(text(optionNode, "name"));
            option.setDecisionScene(text(optionNode, "decisionScene"));
            option.setAuditType(text(optionNode, "auditType"));
            decisionOptions.add(option);
        }
        bizTask.setDecisionOptions(decisionOptions);

        // Bill setting and participant are always set, empty when the JSON has none, because task
        // creation reads them without a null check.
        JsonNode billSettingNode = elementNode.path("billSetting");
        // On a missing billSetting node, text() finds no keys, so both form keys stay null.
        BillSetting billSetting = new BillSetting();
        billSetting.setFormKey(text(billSettingNode, "formKey"));
        billSetting.setMobilFormKey(text(billSettingNode, "mobilFormKey"));
        bizTask.setBillSetting(billSetting);

        List<BillSubjectModel> subjects = new ArrayList<>();
        for (JsonNode subjectNode : elementNode.path("subject")) {
            BillSubjectModel subject = new BillSubjectModel();
            // A subject row without a "subject" key gives a null text, and the row is still added.
            subject.setSubject(localeText(subjectNode.get("subject")));
            subjects.add(subject);
        }
        bizTask.setSubject(subjects);

        // "participant": {"participant": [{"type": "person", "value": "1001,1002"}]}
        ParticipatantModel participant = new ParticipatantModel();
        // Either a missing outer object or a missing inner array gives an empty participant list.
        participant.setParticipant(parseParticipants(elementNode.path("participant").path("participant")));
        bizTask.setParticipant(participant);

        parseMessages(elementNode.path("msg"), bizTask);
        bizTask.setTaskListeners(parseListeners(elementNode.path("taskListeners")));
        return bizTask;
    }

    /**
     * Message settings sent on entering the task ("sendevt" "start") become the incoming messages,
     * those sent on leaving it ("end") the outgoing ones.
     */
    private void parseMessages(JsonNode msgNodes, BizTask bizTask) {
        List<MessageSendModel> inMsg = new ArrayList<>();
        List<MessageSendModel> outMsg = new ArrayList<>();
        for (JsonNode msgNode : msgNodes) {
            MessageSendModel message = new MessageSendModel();
            // A missing "notify" key reads as false.
            message.setNotify(msgNode.path("notify").asBoolean());
            message.setReceiver(parseParticipants(msgNode.path("receiver")));
            message.setSendevt(text(msgNode, "sendevt"));
            message.setMessagetype(text(msgNode, "messagetype"));
            String rule = text(msgNode, "rule");
            // The rule is wrapped only when present; an object or array rule arrives as its JSON
            // text through text().
            message.setRule(rule == null ? null : new ConditionalRuleEntity(rule));
            message.setTitle(localeText(msgNode.get("title")));
            message.setContent(localeText(msgNode.get("content")));
            // Sorting uses the value just stored, so a null sendevt falls through both checks.
            if (MSG_START.equals(message.getSendevt())) {
                inMsg.add(message);
            } else if (MSG_END.equals(message.getSendevt())) {
                outMsg.add(message);
            }
        }
        bizTask.setInMsg(inMsg);
        bizTask.setOutMsg(outMsg);
    }

    private List<ParticipantModelEntityImpl> parseParticipants(JsonNode participantNodes) {
        List<ParticipantModelEntityImpl> participants = new ArrayList<>();
        for (JsonNode participantNode : participantNodes) {
            ParticipantModelEntityImpl participant = new ParticipantModelEntityImpl();
            participant.setType(text(participantNode, "type"));
            participant.setValue(text(participantNode, "value"));
            participants.add(participant);
        }
        return participants;
    }

    /**
     * The model's own listeners, all user defined.
     */
    private List<ActivitiListener> parseListeners(JsonNode listenerNodes) {
        List<ActivitiListener> listeners = new ArrayList<>();
        for (JsonNode listenerNode : listenerNodes) {
            ActivitiListener listener = new ActivitiListener();
            listener.setEvent(text(listenerNode, "event"));
            listener.setInvocationType(text(listenerNode, "invocationType"));
            listener.setOperation(text(listenerNode, "operation"));
            listener.setImplementationType(text(listenerNode, "implementationType"));
            listener.setImplementation(text(listenerNode, "implementation"));
            listener.setUserDefinied(true);
            // Each extension is added to the listener's own field extension list in JSON order; a
            // listener without "fieldExtensions" keeps an empty list.
            for (JsonNode fieldNode : listenerNode.path("fieldExtensions")) {
                FieldExtension field = new FieldExtension();
                field.setFieldName(text(fieldNode, "fieldName"));
                field.setStringValue(text(fieldNode, "stringValue"));
                field.setExpression(text(fieldNode, "expression"));
                listener.getFieldExtensions().add(field);
            }
            listeners.add(listener);
        }
        return listeners;
    }

    private static void readText(JsonNode node, String name, Consumer<String> setter) {
        // hasNonNull is false both for an absent key and for a JSON null.
        if (node.hasNonNull(name)) {
            setter.accept(text(node, name));
        }
    }

    private static void readBoolean(JsonNode node, String name, Consumer<Boolean> setter) {
        if (node.hasNonNull(name)) {
            setter.accept(node.get(name).asBoolean());
        }
    }

    /**
     * A value's text; an object or array (e.g. an external-interface implementation) gives its JSON
     * text. Null when missing.
     */
    private static String text(JsonNode node, String name) {
        JsonNode value = node.get(name);
        if (value == null || value.isNull()) {
            return null;
        }
        // Number 5 gives "5" and true gives "true"; an object such as {"a":1} gives its JSON text
        // {"a":1}.
        return value.isValueNode() ? value.asText() : value.toString();
    }

    /**
     * A multi-language text given as one text for every language, or as an object lang -> text.
     */
    private static ILocaleString localeText(JsonNode value) {
        if (value == null || value.isNull()) {
            return null;
        }
        LocaleString localeString = new LocaleString();
        // {"zh_CN":"审批","en_US":"Approve"} gives two items keyed by language; a plain "Approve" is
        // stored once under "GLang".
        if (value.isObject()) {
            for (Map.Entry<String, JsonNode> item : value.properties()) {
                localeString.setItem(item.getKey(), item.getValue().asText());
            }
        } else {
            localeString.setItem("GLang", value.asText());
        }
        return localeString;
    }
}
