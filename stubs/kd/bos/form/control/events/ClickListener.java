// Stand-in for the host platform: listens to clicks on controls; the event's source is the control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject evt);
}
