// Stand-in for the host platform: message centre settings, set by the host's part.
package kd.bos.message.utils;

public class MessageConfigurationUtil {

    private static volatile boolean showOuterSystemTaskByBrowserTab;

    /** Whether an outer system's task opens in a browser tab; off unless set. */
    public static boolean showOuterSystemTaskByBrowserTab() {
        return showOuterSystemTaskByBrowserTab;
    }

    public static void setShowOuterSystemTaskByBrowserTab(boolean show) {
        showOuterSystemTaskByBrowserTab = show;
    }
}
