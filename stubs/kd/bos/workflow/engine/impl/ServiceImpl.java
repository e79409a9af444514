// Stand-in for the workflow engine: the base of engine services, running commands through the
// engine's command executor.
package kd.bos.workflow.engine.impl;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;

public class ServiceImpl {

    protected ProcessEngineConfigurationImpl processEngineConfiguration;

    protected CommandExecutor commandExecutor;

    public ServiceImpl() {
    }

    public ServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
        this.commandExecutor = processEngineConfiguration.getCommandExecutor();
    }
}
