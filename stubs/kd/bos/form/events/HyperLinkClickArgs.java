// Stand-in for the host platform: a hyperlink click handed to plugins; a plugin may cancel the
// default action (opening the row).
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs {

    private final EventObject hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(EventObject hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public EventObject getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
