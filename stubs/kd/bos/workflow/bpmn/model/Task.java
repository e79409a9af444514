// Stand-in for the workflow engine: a task node of a model, with its decision options.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Task extends FlowElement {

    protected List<DecisionOption> decisionOptions = new ArrayList<>();

    public List<DecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public void setDecisionOptions(List<DecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
    }
}
