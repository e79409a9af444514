// Stand-in for the host platform: a confirmation box was closed.
package kd.bos.form.events;

import java.util.EventObject;

public class MessageBoxClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public MessageBoxClosedEvent(Object source) {
        super(source);
    }
}
