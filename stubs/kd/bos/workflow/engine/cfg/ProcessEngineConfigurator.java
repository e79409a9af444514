// Stand-in for the workflow engine: a plug-in that configures the engine while it is built.
package kd.bos.workflow.engine.cfg;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public interface ProcessEngineConfigurator {

    void beforeInit(ProcessEngineConfigurationImpl processEngineConfiguration);

    void configure(ProcessEngineConfigurationImpl processEngineConfiguration);

    int getPriority();
}
