// Stand-in for the workflow engine: a built engine.
package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class ProcessEngine {

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    public ProcessEngine(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        return processEngineConfiguration;
    }
}
