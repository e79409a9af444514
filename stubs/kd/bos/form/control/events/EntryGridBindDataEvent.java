// Stand-in for the host platform: the client asks an entry for a page of rows. The data map holds
// the request ("pageindex", "rowcount", "rows") and is where listeners put the answer ("pagecount",
// "datacount", "rows").
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class EntryGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> data;

    public EntryGridBindDataEvent(Object source, Map<String, Object> data) {
        super(source);
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
