// Stand-in for the workflow engine: its configuration. buildProcessEngine creates the engine's
// parts (with the handlers of its to-do jobs), applies every ProcessEngineConfigurator that
// ServiceLoader finds (by priority) and makes the engine the default one.
package kd.bos.workflow.engine.impl.cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.workflow.engine.ProcessEngine;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.cfg.ProcessEngineConfigurator;
import kd.bos.workflow.engine.delegate.event.ActivitiEventDispatcher;
import kd.bos.workflow.engine.impl.TaskServiceImpl;
import kd.bos.workflow.engine.impl.asyncexecutor.DefaultJobManager;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.calculator.BillSubjectCalculator;
import kd.bos.workflow.engine.impl.calculator.ParticipantCalculator;
import kd.bos.workflow.engine.impl.el.ExpressionManager;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.interceptor.DelegateInterceptor;
import kd.bos.workflow.engine.impl.jobexecutor.JobHandler;
import kd.bos.workflow.engine.impl.jobexecutor.ToDoJobHandler;
import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.ExecuteJobManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.FailedJobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.SuspendedJobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManagerImpl;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.msg.MessageService;

public class ProcessEngineConfigurationImpl {

    private CommandExecutor commandExecutor;
    private Map<String, JobHandler> jobHandlers;
    private final Map<Class<?>, Object> entityManagers = new HashMap<>();
    private final Map<String, Object> entityManagersByNumber = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private JobManager jobManager;
    private ExecuteJobManager executeJobManager;
    private ActivitiEventDispatcher eventDispatcher;
    private DelegateInterceptor delegateInterceptor;
    private ExpressionManager expressionManager;
    private BillSubjectCalculator billSubjectCalculator;
    private ParticipantCalculator participantCalculator;
    private TaskHelper taskHelper;
    private MessageService messageService;

    public ProcessEngine buildProcessEngine() {
        commandExecutor = new CommandExecutor(this);
        jobHandlers = new HashMap<>();
        for (String type : new String[] { DefaultJobManager.TODO_HANDLER, DefaultJobManager.CHECK_TODO_HANDLER, DefaultJobManager.TASK_TRANSFER_HANDLER }) {
            jobHandlers.put(type, new ToDoJobHandler(type));
        }
        new TaskEntityManagerImpl(this);
        new IdentityLinkEntityManager(this);
        new JobEntityManagerImpl(this);
        new TimerJobEntityManagerImpl(this);
        new DeadLetterJobEntityManagerImpl(this);
        new SuspendedJobEntityManagerImpl(this);
        new FailedJobEntityManagerImpl(this);
        new HistoricJobRecordEntityManagerImpl(this);
        DefaultJobManager defaultJobManager = new DefaultJobManager();
        defaultJobManager.setProcessEngineConfiguration(this);
        jobManager = defaultJobManager;
        executeJobManager = new ExecuteJobManager();
        eventDispatcher = new ActivitiEventDispatcher();
        delegateInterceptor = new DelegateInterceptor();
        expressionManager = new ExpressionManager();
        billSubjectCalculator = new BillSubjectCalculator();
        participantCalculator = new ParticipantCalculator();
        taskHelper = new TaskHelper();
        messageService = new MessageService();
        registService(kd.bos.workflow.engine.TaskService.class, new TaskServiceImpl(this));

        List<ProcessEngineConfigurator> configurators = new ArrayList<>();
        ServiceLoader.load(ProcessEngineConfigurator.class).forEach(configurators::add);
        configurators.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (ProcessEngineConfigurator configurator : configurators) {
            configurator.beforeInit(this);
        }
        for (ProcessEngineConfigurator configurator : configurators) {
            configurator.configure(this);
        }
        ProcessEngine processEngine = new ProcessEngine(this);
        ProcessEngines.registerProcessEngine(processEngine);
        return processEngine;
    }

    /**
     * Called by every entity manager when it is constructed; it is found by its class, by the
     * interfaces its own class declares and by its entity name.
     */
    public void registEntityManager(EntityManager<?> entityManager) {
        for (Class<?> type : entityManager.getClass().getInterfaces()) {
            entityManagers.put(type, entityManager);
        }
        entityManagers.put(entityManager.getClass(), entityManager);
        entityManagersByNumber.put(entityManager.getEntityName(), entityManager);
    }

    public Object getEntityManager(Class<?> type) {
        return entityManagers.get(type);
    }

    public Object getEntityManagerByEntityNumber(String entityNumber) {
        return entityManagersByNumber.get(entityNumber);
    }

    /**
     * Names the entity manager class that serves an entity in a separate storage. This stand-in
     * keeps every entity in its one store, so there is no separate storage to serve.
     */
    public void registSeparateStorageEntityManagers(String storageKey, String entityNumber, String entityManagerClassName) {
    }

    public void registService(Class<?> type, Object service) {
        services.put(type, service);
    }

    public Object getService(Class<?> type) {
        return services.get(type);
    }

    public CommandExecutor getCommandExecutor() {
        return commandExecutor;
    }

    public Map<String, JobHandler> getJobHandlers() {
        return jobHandlers;
    }

    public void setJobHandlers(Map<String, JobHandler> jobHandlers) {
        this.jobHandlers = jobHandlers;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public ExecuteJobManager getExecuteJobManager() {
        return executeJobManager;
    }

    public ActivitiEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public DelegateInterceptor getDelegateInterceptor() {
        return delegateInterceptor;
    }

    public ExpressionManager getExpressionManager() {
        return expressionManager;
    }

    public BillSubjectCalculator getBillSubjectCalculator() {
        return billSubjectCalculator;
    }

    public ParticipantCalculator getParticipantCalculator() {
        return participantCalculator;
    }

    public TaskHelper getTaskHelper() {
        return taskHelper;
    }

    public MessageService getMessageService() {
        return messageService;
    }
}
