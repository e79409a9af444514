// Stand-in for the workflow engine: task utilities. A task created for another system (a biz
// task) carries that system as its source; the engine's own process tasks have none.
package kd.bos.workflow.engine.task;

public class TaskUtils {

    public static boolean isBizTask(String source) {
        return source != null && !source.trim().isEmpty();
    }
}
