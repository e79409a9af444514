// Stand-in for the workflow engine: the states of a job.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public enum JobStateEnum {
    CREATED("created"),
    PREEXECUTING("preexecuting"),
    EXECUTING("executing"),
    COMPLETED("completed"),
    FAILED("failed");

    private final String number;

    JobStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
