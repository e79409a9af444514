// Stand-in for the host platform: an operation (its source: a Save or Delete instance) has run,
// known also by its operate key ("save", "delete", ...).
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String operateKey;

    public AfterDoOperationEventArgs(Object operation, String operateKey) {
        super(operation);
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
