// Stand-in for the workflow engine: the process assistant's task priority marks.
package kd.bos.workflow.engine.impl.cmd.task.processassistant;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

public class ProcessAssistantUtil {

    /**
     * The priorities a task can be marked with, by value: "60" important and "100" urgent; each
     * mark has its "value" and its "name".
     */
    public static Map<Object, DynamicObject> getMarkValueMap() {
        Map<Object, DynamicObject> marks = new LinkedHashMap<>();
        addMark(marks, "60", ResManager.getLocaleString("重要", "ProcessAssistantUtil_0", "bos-wf-engine"));
        addMark(marks, "100", ResManager.getLocaleString("紧急", "ProcessAssistantUtil_1", "bos-wf-engine"));
        return marks;
    }

    private static void addMark(Map<Object, DynamicObject> marks, String value, Object name) {
        DynamicObject mark = new DynamicObject("wf_taskprioritymark");
        mark.set("value", value);
        mark.set("name", name);
        marks.put(value, mark);
    }
}
