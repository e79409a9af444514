// Stand-in for the workflow engine: model configuration helpers.
package kd.bos.workflow.bpmn.converter.util;

import java.util.List;
import java.util.Objects;

import kd.bos.workflow.bpmn.model.ActivitiListener;

public class ModelConfigUtil {

    /**
     * Adds each source listener that the target does not hold yet; two listeners are the same when
     * event, invocation type, operation, implementation type and implementation are equal.
     */
    public static void addUniqueListeners(List<ActivitiListener> target, List<ActivitiListener> source) {
        if (source == null) {
            return;
        }
        for (ActivitiListener listener : source) {
            boolean present = false;
            for (ActivitiListener held : target) {
                present |= Objects.equals(held.getEvent(), listener.getEvent())
                    && Objects.equals(held.getInvocationType(), listener.getInvocationType())
                    && Objects.equals(held.getOperation(), listener.getOperation())
                    && Objects.equals(held.getImplementationType(), listener.getImplementationType())
                    && Objects.equals(held.getImplementation(), listener.getImplementation());
            }
            if (!present) {
                target.add(listener);
            }
        }
    }
}
