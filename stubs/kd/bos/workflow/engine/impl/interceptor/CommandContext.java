// Stand-in for the workflow engine: the context of a running command, with its engine
// configuration, attributes and close listeners.
package kd.bos.workflow.engine.impl.interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.FailedJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.SuspendedJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManager;
import kd.bos.workflow.engine.msg.MessageService;

public class CommandContext {

    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    private final Map<String, Object> attributes = new HashMap<>();

    private final List<CommandContextCloseListener> closeListeners = new ArrayList<>();

    public CommandContext(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        return processEngineConfiguration;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void addCloseListener(CommandContextCloseListener listener) {
        closeListeners.add(listener);
    }

    public Object getEntityManager(Class<?> type) {
        return processEngineConfiguration.getEntityManager(type);
    }

    public Object getEntityManagerByEntityNumber(String entityNumber) {
        return processEngineConfiguration.getEntityManagerByEntityNumber(entityNumber);
    }

    public JobEntityManager getJobEntityManager() {
        return (JobEntityManager) getEntityManager(JobEntityManager.class);
    }

    public TimerJobEntityManager getTimerJobEntityManager() {
        return (TimerJobEntityManager) getEntityManager(TimerJobEntityManager.class);
    }

    public DeadLetterJobEntityManager getDeadLetterJobEntityManager() {
        return (DeadLetterJobEntityManager) getEntityManager(DeadLetterJobEntityManager.class);
    }

    public SuspendedJobEntityManager getSuspendedJobEntityManager() {
        return (SuspendedJobEntityManager) getEntityManager(SuspendedJobEntityManager.class);
    }

    public FailedJobEntityManager getFailedJobEntityManager() {
        return (FailedJobEntityManager) getEntityManager(FailedJobEntityManager.class);
    }

    public TaskEntityManager getTaskEntityManager() {
        return (TaskEntityManager) getEntityManager(TaskEntityManager.class);
    }

    /**
     * While the thread works on the task model's separate storage, the task channel's job manager
     * is used; otherwise the engine's own.
     */
    public JobManager getJobManager() {
        if ("taskModle".equals(ThreadTruck.get("separateStorageKey")) && TaskJobHelper.getTaskJobManagerProvider() != null) {
            return TaskJobHelper.getTaskJobManagerProvider();
        }
        return processEngineConfiguration.getJobManager();
    }

    public MessageService getMessageService() {
        return processEngineConfiguration.getMessageService();
    }

    /**
     * Runs the close listeners, phase by phase; listeners added meanwhile run too. The context is
     * marked closed before the closed phase.
     */
    void close() {
        for (int i = 0; i < closeListeners.size(); i++) {
            closeListeners.get(i).closing(this);
        }
        for (int i = 0; i < closeListeners.size(); i++) {
            closeListeners.get(i).afterSessionsFlush(this);
        }
        attributes.put("isClose", Boolean.TRUE);
        for (int i = 0; i < closeListeners.size(); i++) {
            closeListeners.get(i).closed(this);
        }
    }

    void closeFailure() {
        for (int i = 0; i < closeListeners.size(); i++) {
            closeListeners.get(i).closeFailure(this);
        }
    }
}
