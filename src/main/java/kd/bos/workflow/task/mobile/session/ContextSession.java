package kd.bos.workflow.task.mobile.session;

/**
 * The source (virtual enterprise id) the current request works against: a list sets it before it
 * approves or opens a row of that source, and WFServiceFactory.getService() serves it.
 */
public class ContextSession {

    /**
     * Each thread sees only its own value. It is null until set on that thread, and nothing here
     * clears it, so a reused thread keeps the last source set on it.
     */
    private static final ThreadLocal<String> CURRENT_VID = new ThreadLocal<>();

    public static void setCurrentVid(String vid) {
        CURRENT_VID.set(vid);
    }

    public static String getCurrentVid() {
        return CURRENT_VID.get();
    }
}
