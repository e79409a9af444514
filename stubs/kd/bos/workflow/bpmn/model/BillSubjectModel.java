// Stand-in for the workflow engine: a task subject template; "{property}" placeholders name
// properties of the business entity.
package kd.bos.workflow.bpmn.model;

import kd.bos.dataentity.entity.ILocaleString;

public class BillSubjectModel {

    protected ILocaleString subject;

    public ILocaleString getSubject() {
        return subject;
    }

    public void setSubject(ILocaleString subject) {
        this.subject = subject;
    }
}
