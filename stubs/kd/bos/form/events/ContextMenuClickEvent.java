// Stand-in for the host platform: a click on a mobile form's context menu.
package kd.bos.form.events;

import java.util.EventObject;

public class ContextMenuClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ContextMenuClickEvent(Object source) {
        super(source);
    }
}
