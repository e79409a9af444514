// Stand-in for the workflow engine: the business type of a task.
package kd.bos.workflow.engine.task;

import java.io.Serializable;

public class BizType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
