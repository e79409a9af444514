// Stand-in for the workflow engine: the default engine of this process, built on first use when
// the host has not built it.
package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class ProcessEngines {

    private static ProcessEngine defaultProcessEngine;

    public static synchronized ProcessEngine getDefaultProcessEngine() {
        if (defaultProcessEngine == null) {
            new ProcessEngineConfigurationImpl().buildProcessEngine();
        }
        return defaultProcessEngine;
    }

    public static synchronized boolean isInitialized() {
        return defaultProcessEngine != null;
    }

    public static synchronized void registerProcessEngine(ProcessEngine processEngine) {
        defaultProcessEngine = processEngine;
    }
}
