/*
 * Hooks the task module into process engine startup. beforeInit only logs, and configure does the
 * setup on the shared ProcessEngineConfigurationImpl. It registers a NOCODE separate-storage
 * entity manager by class name, adds a compensation job handler and creates the task job entity
 * managers. It then registers the runtime, model and message-log services on the configuration,
 * and publishes a task job manager and job handle strategies through static holders. getPriority
 * returns a fixed 0.
 */
package kd.bos.workflow.task.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.cfg.ProcessEngineConfigurator;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobHandler;
import kd.bos.workflow.engine.impl.persistence.separatestorage.SeparateStorageType;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.entity.TaskJobEntityManagerImpl;
import kd.bos.workflow.task.job.CompensationBizTaskJobHandler;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntityManagerImpl;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManagerImpl;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskTimerJobEntityManagerImpl;
import kd.bos.workflow.task.job.asyncexecutor.strategy.LocalTaskJobHandleStrategy;
import kd.bos.workflow.task.job.impl.DefaultTaskModelJobManager;
import kd.bos.workflow.task.service.impl.MessageLogServiceImpl;
import kd.bos.workflow.task.service.impl.TaskModelServiceImpl;
import kd.bos.workflow.task.service.impl.TaskRuntimeServiceImpl;

/**
 * Engine configurator that plugs the task module into the process engine: its separate-storage
 * manager, its compensation job handler, its entity managers, its services and its job manager.
 */
public class TaskEngineConfigurationImpl implements ProcessEngineConfigurator {

    protected static Log logger = LogFactory.getLog(TaskEngineConfigurationImpl.class);

    @Override
    public void beforeInit( ProcessEngineConfigurationImpl processEngineConfiguration) {
        logger.debug("before init TaskJobConfigurationImpl");
    }

    @Override
    public void configure( ProcessEngineConfigurationImpl processEngineConfiguration) {
        // 注册任务独立存储管理器
        processEngineConfiguration.registSeparateStorageEntityManagers(SeparateStorageType.NOCODE.getKey(),"wf_nocode_taskjob","kd.bos.workflow.task.entity.separatestorage.nocode.NoCodeTaskJobEntityManagerImpl");
        // 添加任务JOBHandler
        Map<String,JobHandler> jobHandlers = processEngineConfiguration.getJobHandlers();
        // getJobHandlers may return null, so a new map is made to give the put a target;
        // setJobHandlers below stores whichever map was used.
        if(jobHandlers == null){
            jobHandlers = new HashMap(1);
        }
        // Map.put replaces any handler already held under this key.
        jobHandlers.put("async-compensationBizTaskJob",new CompensationBizTaskJobHandler());
        processEngineConfiguration.setJobHandlers(jobHandlers);
        // 注册实体管理器
        new TaskJobRecordEntityManagerImpl(processEngineConfiguration);
        // Like the record manager above, these managers are built only for what their constructors
        // do with the configuration; no reference to them is kept here.
        new TaskTimerJobEntityManagerImpl(processEngineConfiguration);
        new TaskDeadLetterJobEntityManagerImpl(processEngineConfiguration);
        new TaskJobEntityManagerImpl(processEngineConfiguration);
        // 注册任务服务，任务模型服务对内对外是同一个实例
        processEngineConfiguration.registService(TaskRuntimeService.class, new TaskRuntimeServiceImpl(processEngineConfiguration));
        TaskModelServiceImpl taskModelService = new TaskModelServiceImpl(processEngineConfiguration);
        processEngineConfiguration.registService(TaskModelService.class, taskModelService);
        processEngineConfiguration.registService(TaskModelExternalService.class, taskModelService);
        processEngineConfiguration.registService(MessageLogService.class, new MessageLogServiceImpl(processEngineConfiguration));
        // 注册任务通道的作业管理器及其作业的处理策略
        DefaultTaskModelJobManager taskModelJobManager = new DefaultTaskModelJobManager();
        // The configuration is set before the manager is handed to TaskJobHelper, so the manager
        // is complete by the time the static holder exposes it.
        taskModelJobManager.setProcessEngineConfiguration(processEngineConfiguration);
        TaskJobHelper.setTaskJobManagerProvider(taskModelJobManager);
        // Both task job types, taskMessage and taskTimer, are bound to the same strategy class,
        // which is registered as a class rather than an instance.
        JobHandleStrategyFactory.registJobHandleStrategy("taskMessage", LocalTaskJobHandleStrategy.class);
        JobHandleStrategyFactory.registJobHandleStrategy("taskTimer", LocalTaskJobHandleStrategy.class);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
