// Stand-in for the workflow engine: a task node's bill forms (PC and mobile).
package kd.bos.workflow.bpmn.model;

public class BillSetting {

    protected String formKey;
    protected String mobilFormKey;

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getMobilFormKey() {
        return mobilFormKey;
    }

    public void setMobilFormKey(String mobilFormKey) {
        this.mobilFormKey = mobilFormKey;
    }
}
