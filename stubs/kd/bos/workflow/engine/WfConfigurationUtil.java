// Stand-in for the workflow engine: its settings. Workflow runs unless the host's part turns it
// off; the store of this stand-in is the one the engine's newer queries read.
package kd.bos.workflow.engine;

public class WfConfigurationUtil {

    private static volatile boolean canRunWorkflow = true;

    public static boolean canRunWorkflow() {
        return canRunWorkflow;
    }

    public static void setCanRunWorkflow(boolean canRun) {
        canRunWorkflow = canRun;
    }

    /** The old queries are not forced. */
    public static boolean isNotQueryByNewSql() {
        return false;
    }

    /** Running tasks are kept with their participants. */
    public static boolean isUpdateTaskToParticipantComplete() {
        return true;
    }

    /** Ended tasks are kept in one table ("wf_hitaskinst")... */
    public static boolean isHiTaskSingleTableQuery() {
        return true;
    }

    /** ...with their decisions. */
    public static boolean isUpdateHiTaskToHiCommentComplete() {
        return true;
    }
}
