// Stand-in for the host platform: an operation (its source: a Save or Delete instance) is about to
// run on the form or on the rows selected in a list.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ListSelectedRowCollection listSelectedData;

    public BeforeDoOperationEventArgs(Object operation, ListSelectedRowCollection listSelectedData) {
        super(operation);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
