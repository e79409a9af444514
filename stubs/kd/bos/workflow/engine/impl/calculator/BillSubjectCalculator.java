// Stand-in for the workflow engine: works out a task's subject from the subject settings: the
// first template, its "{property}" parts filled from the business entity's stored row.
package kd.bos.workflow.engine.impl.calculator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

public class BillSubjectCalculator {

    public ILocaleString getSubjectByBillSubjectModel(List<BillSubjectModel> billSubjectModels, String businessKey,
        String entityNumber, TaskEntity taskEntity) {
        DynamicObject bill = MemoryStore.get(entityNumber, businessKey);
        if (billSubjectModels == null || billSubjectModels.isEmpty() || bill == null) {
            return null;
        }
        ILocaleString template = billSubjectModels.get(0).getSubject();
        LocaleString subject = new LocaleString();
        for (Map.Entry<String, String> item : ((LocaleString) template).entrySet()) {
            String text = item.getValue();
            int start;
            while (text != null && (start = text.indexOf('{')) >= 0 && text.indexOf('}', start) > 0) {
                int end = text.indexOf('}', start);
                Object value = bill.get(text.substring(start + 1, end));
                text = text.substring(0, start) + (value == null ? "" : value) + text.substring(end + 1);
            }
            subject.setItem(item.getKey(), text);
        }
        return subject;
    }
}
