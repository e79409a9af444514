/*
 * Consumes workflow task job messages from a message queue and runs each job on this node.
 * onMessage checks the body, picks a JobHandleStrategy from the job's source and type, and reloads
 * the job through that strategy. It then restores the request context, trace data and storage key
 * and hands the job to execute. execute skips jobs already cached as running or still owned by a
 * live node. Otherwise it runs an ExecuteAsyncRunnable, under a distributed business lock when the
 * repeat model names a lock key. The finally block always acknowledges the message and clears
 * thread-local data, whether or not the job succeeded.
 */
package kd.bos.workflow.task.job.asyncexecutor.consumer;

import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.consumer.BizEventConsumer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.asyncexecutor.ExecuteAsyncRunnable;
import kd.bos.workflow.engine.impl.asyncexecutor.RepeatJobModel;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategy;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.service.WfTraceType;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.util.WfCommonUtil;

/**
 * 从MQ队列获取job消息，进行调度分发
 */
public class TaskJobConsumer {
	
	/**
	 * Entries are written under the BizEventConsumer logger category.
	 */
	private static Log log = LogFactory.getLog(BizEventConsumer.class);

	/**
	 * Filled from the default process engine on the first message and reused by every later call;
	 * execute passes it to each ExecuteAsyncRunnable.
	 */
	private ProcessEngineConfigurationImpl processEngineConfiguration = null;
	
	public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
		if (processEngineConfiguration == null) {
			processEngineConfiguration = (ProcessEngineConfigurationImpl) ProcessEngines.getDefaultProcessEngine()
					.getProcessEngineConfiguration();
		}
		long start = System.currentTimeMillis();
		JobHandleStrategy strategy = null;
		Long jobId = null;
		try {
			// A body of any other type is only logged; the finally block still acknowledges it.
			if (body == null || !(body instanceof TaskJobRecordEntity)) {
				log.error("从MQ获取到的job为非法Job，未包含消息配置,消息task[" + messageId + "],调度错了！");
				return;
			}
			TaskJobRecordEntity taskJob = (TaskJobRecordEntity) body;
			log.info(String.format("taskJob【id=%1$d,type=%2$s】分发过来，开始执行：", taskJob.getId(), taskJob.getJobHandlerType()));
			// The strategy depends on both the job's source and its job type; null means no
			// handler is registered for that combination.
			strategy = JobHandleStrategyFactory.getJobHandleStrategy(taskJob.getSource(), taskJob.getJobType());
			if (strategy == null) {
				log.error("从MQ获取到的job为非法Job，source错误，无法找到解析类,消息task" + "[" + messageId + "]" + ",source[" + taskJob.getSource() + "]！");
				return;
			}

			strategy.setSource(taskJob.getSource());
			strategy.setProcessEngineConfiguration(processEngineConfiguration);

			// jobId is assigned only once a strategy exists, so the catch block can record an
			// error only when both are known.
			jobId = taskJob.getId();

			// The job is reloaded by id instead of using the message copy; a null result means the
			// stored job is gone, which the log treats as already processed.
			taskJob = (TaskJobRecordEntity) strategy.findJob(jobId, true);
			if (taskJob == null) {
				log.info("从MQ获取到的job为空，可能job已经被处理了,消息task" + "[" + messageId + "]" + "！");
				return;
			}

			// The request context is restored before the trace and executor steps below, which
			// read RequestContext.get().
			String configuration = taskJob.getJobHandlerConfiguration();
			if (WfUtils.isNotEmpty(configuration)) {
				WfUtils.restoreRequestContext(configuration);
			}

			RepeatJobModel repeatJob = taskJob.getRepeatJobModel();
			// 链路追踪记录job信息
			WfTraceType.getOrCreate().setJobInfo(taskJob, repeatJob);

			// 缓存根节点traceId，记录到作业
			taskJob.setRootTraceNo(RequestContext.get().getTraceId());
			// The executor is this node's host and instance id, the same form execute later checks
			// against the live service nodes.
			taskJob.setExecutor(WfCommonUtil.getServiceNodeIpInstanceId(WfUtils.getServerHost(), Instance.getInstanceId()));

			// Puts the storage key into ThreadTruck before execution;
			// removeExtraVariableFromThreadTruck takes it out again in finally.
			addSeparateStorageKey(taskJob);
			execute(taskJob, strategy);
			log.info(String.format("job[%s],taskId[%s] execute normally,cost [%s]ms", jobId, messageId, System.currentTimeMillis() - start));
		} catch (Throwable exp) {
			long end = System.currentTimeMillis();
			String error = WfUtils.getExceptionStacktrace(exp);
			log.error(String.format("job[%s] is faild to execute with unknow exception,msg is [%s],cost [%s]ms", messageId, error,
					end - start));
			if (strategy != null && WfUtils.isNotEmpty(jobId)) {
				try {
					strategy.updateJobErrorMsg(jobId, error);
				} catch (Exception e) {
					// A failed error update is only logged, so the message is still acknowledged.
					log.error(String.format("update job error message error ! %s", WfUtils.getExceptionStacktrace(e)));
				}
			}
		} finally {
			// Clears trace and thread-local values so the next message handled on this thread does
			// not inherit them.
			WfTraceType.getOrCreate().clear();
			removeExtraVariableFromThreadTruck();
			acker.ack(messageId);// 无论执行是否成功都确认消息
		}
	}
	
	/**
	 * Parses the handler configuration as a JSON map and copies a non-empty separateStorageKey
	 * into ThreadTruck; empty configuration or an empty key adds nothing, and a non-String value
	 * fails the cast and ends in onMessage's catch.
	 */
	private void addSeparateStorageKey(TaskJobRecordEntity taskJob) {
		String configuration = taskJob.getJobHandlerConfiguration();
		if (WfUtils.isNotEmpty(configuration)) {
			// 添加区分环境的key，跨环境时需要使用
			Map<String, Object> payload = SerializationUtils.fromJsonString(configuration, Map.class);
			if (WfUtils.isNotEmptyForMap(payload) && WfUtils.isNotEmpty((String) payload.get("separateStorageKey"))) {
				ThreadTruck.put("separateStorageKey", payload.get("separateStorageKey"));
				log.info(String.format("add separate storage key[%s]", payload.get("separateStorageKey")));
			}
		}
	}
	
	/**
	 * 进行job的执行。先检查job是否正在执行，<br>
	 * 若在执行，则直接返回。否则在业务锁下执行
	 * @param jobEntity
	 */
	private void execute(TaskJobRecordEntity jobEntity, JobHandleStrategy strategy) {
		// Checked before any lock request, so a job already cached as running on some node is
		// dropped at once.
		if (TaskModelCacheHelper.isCurrentExecuting(jobEntity.getId(), jobEntity.getBusinessKey())) {
			log.info(String.format("job[%s]正在执行，因为分布式锁会失效，所以用缓存正在运行的jobId来过滤，同时减轻锁的压力，这种情况很少见！", jobEntity.getId()));//减少分布式锁的请求
			return;
		}

		// 作业处于执行中且执行节点在线时，只更新缓存。否则继续抢占
		if (JobStateEnum.PREEXECUTING.getNumber().equals(jobEntity.getState()) || JobStateEnum.EXECUTING.getNumber().equals(jobEntity.getState())) {
			// Reached only for PREEXECUTING or EXECUTING jobs. If the recorded executor is a live
			// node, only the cache is refreshed; if that node is gone, control falls through and
			// this node takes the job over.
			List<ServiceInfo> nodes = WfCommonUtil.getServiceNodes();
			boolean alive = WfCommonUtil.isServiceNodeAlive(nodes, jobEntity.getExecutor());
			if (alive) {// 执行节点在线
				TaskModelCacheHelper.putCurrentExecuteJobState(jobEntity.getId(), jobEntity.getBusinessKey());
				log.info(String.format("job[%s] 正在执行中，执行机状态正常，更新缓存。", jobEntity.getId()));
				return;
			}
		}

		RepeatJobModel repeatJob = jobEntity.getRepeatJobModel();
		// A job with a repeat model and a lock key runs under a business lock. One with no repeat
		// model or an empty lock key, or any job in sync mode, runs without it.
		if (repeatJob != null && WfUtils.isNotEmpty(repeatJob.getLockKey()) && !WfUtils.isSyncRun()) {//同步模式忽略异步锁
			// The lock path is wf/bizlock/ plus the lock key, and its description holds the job id
			// and handler type that the failure branch below searches. try-with-resources releases
			// the lock on exit.
			try (DLock tlock = DLock.create(String.format("wf/bizlock/%s", repeatJob.getLockKey()),
					String.format(ResManager.loadKDString("业务锁定[%1$s-%2$s]", "WfJobHandler_5", "bos-wf-engine", new Object[0]), jobEntity.getId(),
							jobEntity.getJobHandlerType())).fastMode()) {
				// DISCARD waits at most 3000 ms for the lock; every other strategy blocks in
				// lock() until it is free.
				if (RepeatJobModel.JobLockedStrategy.DISCARD == repeatJob.getRepeatJobStrategy()) {
					boolean lockSuccess = tlock.tryLock(3000);
					if (lockSuccess) {
						try {
							// 缓存根节点traceId，记录到作业
							jobEntity.setRootTraceNo(RequestContext.get().getTraceId());
							jobEntity.setExecutor(WfCommonUtil.getServiceNodeIpInstanceId(WfUtils.getServerHost(), Instance.getInstanceId()));
							// The running-job cache entry exists only while the job runs; finally
							// removes it even if the run throws.
							TaskModelCacheHelper.putCurrentExecuteJobState(jobEntity.getId(), jobEntity.getBusinessKey());
							log.info(String.format("taskJob[%s][%s] is locked to execute", jobEntity.getId(), jobEntity.getRootJobId()));
							// 创建作业执行并启动
							ExecuteAsyncRunnable asyncRunnable = new ExecuteAsyncRunnable(jobEntity, processEngineConfiguration);
							asyncRunnable.run();
						} finally {
							TaskModelCacheHelper.removeCurrentExecuteJobState(jobEntity.getId(), jobEntity.getBusinessKey());
						}
					} else {
						String msg = String.format("Job[%s] type[%s] lockkey[%s] is locked and executing by another thread.", jobEntity.getId(),
								jobEntity.getJobHandlerType(), repeatJob.getLockKey());
						log.info(msg);
						// The holder's lock description decides the outcome. If it names this
						// handler type but not this job id, the job is saved as COMPLETED with a
						// discard note. If it names this id or a different type, nothing is
						// written and the message is simply acknowledged.
						DLockInfo lockInfo = DLock.getLockInfo(String.format("wf/bizlock/%s", repeatJob.getLockKey()));
						boolean sameTypeJob = (lockInfo.getDesc() != null && lockInfo.getDesc().contains(jobEntity.getJobHandlerType()));
						boolean current = (lockInfo.getDesc() != null && lockInfo.getDesc().contains(String.valueOf(jobEntity.getId())));
						if (sameTypeJob && !current) {//同类型的其他作业持有锁时，丢弃本次执行
							jobEntity.setState(JobStateEnum.COMPLETED.getNumber());
							String eMsg = jobEntity.getExceptionMessage();
							if(WfUtils.isNotEmpty(eMsg))
								jobEntity.setExceptionMessage(eMsg + " [discard because of another job thread locked]");
							else
								jobEntity.setExceptionMessage("[discard because of another job thread locked]");
							strategy.updateJobState(jobEntity, true);
						}
					}
				} else {// 等待获取锁后执行
					// This branch waits without a timeout and leaves the running-job cache
					// untouched.
					tlock.lock();
					ExecuteAsyncRunnable asyncRunnable = new ExecuteAsyncRunnable(jobEntity, processEngineConfiguration);
					asyncRunnable.run();
				}
			}
		} else {
			// Jobs with no repeat model, with an empty lock key, or run in sync mode execute
			// directly, without a lock.
			ExecuteAsyncRunnable asyncRunnable = new ExecuteAsyncRunnable(jobEntity, processEngineConfiguration);
			asyncRunnable.run();
		}
	}

	/**
	 * Removes three ThreadTruck keys; only separateStorageKey is put by this class.
	 */
	private void removeExtraVariableFromThreadTruck() {
		ThreadTruck.remove("separateStorageKey");//隔离存储
		ThreadTruck.remove("businessObjectDataSource");
		ThreadTruck.remove("noLoginRequired");//免登录执行线程
	}

}
