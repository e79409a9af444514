/*
 * Static access to two task model caches. Definition entries, keyed by task model number, go
 * through one lazily built TaskModelCache, which is bounded by an LRU limit when the limit is
 * positive. A separate distributed region stores main-logic plugin names per task model and
 * operation. It also stores sets of job ids per business key, and isCurrentExecuting reads these
 * to tell whether a job is marked as running. Distributed keys start with the account id and
 * ".wf.tm.", then the parts passed to WfUtils.strAppend with a dot separator.
 */
package kd.bos.workflow.task.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.job.asyncexecutor.constant.TaskModelLockConstants;

public class TaskModelCacheHelper {
    private static Log logger = LogFactory.getLog(TaskModelCacheHelper.class);

    //***** 本地缓存 ******
    private static TaskModelCache<TaskModelCacheEntry> taskModelDefinitionCache = null;
    // TaskModelDefinition对象数量上限，默认20，小于等于0时无限制
    private static int taskModelDefinitionCacheLimit = 20;

    //***** 分布式缓存 ******
    private static final String TASKMODELDISTRICT = "taskModelDistrict";


    /**
     * 3600, passed as the timeout for plugin entries and job-state sets, so these disappear on
     * their own unless they are written again.
     */
    private static final int TPLTIMEOUT = 60 * 60;

    /**
     * 获取本地任务模型对象Map（taskModelDefinitionCache）
     *
     * @return 本地任务模型对象Map（taskModelDefinitionCache）
     */
    private static TaskModelCache<TaskModelCacheEntry> getTaskModelDefinitionCache() {
        // The limit is read only when the cache is first built; later changes to the field do not
        // resize an existing cache.
        if (taskModelDefinitionCache == null) {
            if (taskModelDefinitionCacheLimit <= 0) {
                taskModelDefinitionCache = new TaskModelCache<>();
            } else {
                taskModelDefinitionCache = new TaskModelCache<>(taskModelDefinitionCacheLimit);
            }
        }
        return taskModelDefinitionCache;
    }

    /**
     * 根据任务模型号获取任务模型本地缓存对象（本地缓存）
     *
     * @param taskModelNumber 任务模型号
     * @return 任务模型本地缓存对象
     */
    public static TaskModelCacheEntry getTaskModelDefinitionCacheEntry(String taskModelNumber) {
        // Returns null when the entry is absent, was evicted, or was invalidated by a newer
        // distributed timestamp; the caller is then expected to load the model and add it again.
        return getTaskModelDefinitionCache().get(taskModelNumber);
    }

    /**
     * 增加任务模型本地缓存对象（本地缓存）
     *
     * @param taskModelNumber 任务模型号
     * @param entry           任务模型本地缓存对象
     */
    public static void addTaskModelDefinitionCacheEntry(String taskModelNumber, TaskModelCacheEntry entry) {
        // String.valueOf on the Long gives "null" for a null update time, and this string is the
        // version that other nodes compare against.
        String lastUpdateTime = String.valueOf(entry.getUpdateTime());
        getTaskModelDefinitionCache().add(taskModelNumber, entry, lastUpdateTime);
    }

    /**
     * 根据任务模型号删除任务模型本地缓存对象（本地缓存）
     *
     * @param taskModelNumber 任务模型号
     */
    public static void removeTaskModelDefinitionCacheEntry(String taskModelNumber) {
        // Removes every language variant of this model number, here and in the distributed
        // timestamps.
        getTaskModelDefinitionCache().remove(taskModelNumber);
    }

    /**
     * 根据任务模型号判断任务模型本地缓存对象是否存在
     *
     * @param taskModelNumber 任务模型号
     * @return 任务模型本地缓存对象是否存在
     */
    public static boolean containsTaskModelDefinitionCacheEntry(String taskModelNumber) {
        // Checks only this node's map, without comparing against the distributed timestamp.
        return getTaskModelDefinitionCache().contains(taskModelNumber);
    }

    /**
     * 清空任务模型的本地缓存对象
     */
    public static void clearTaskModelDefinitionCache() {
        // Besides emptying the local map, this also deletes the distributed timestamps for keys
        // this node knows of, which makes other nodes drop those entries too.
        getTaskModelDefinitionCache().clear();
    }

    /**
     * 分布式缓存
     */
    private static DistributeSessionlessCache taskModelDistrictCache = null;

    private static final String TASKOPERATIONLOGICPLUGIN = "taskOpLogicPlugin";

    /**
     * 获取分布式缓存实例
     *
     * @return 分布式缓存实例
     */
    private static DistributeSessionlessCache getTaskModelCache() {
        if (taskModelDistrictCache == null) {
            taskModelDistrictCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(TASKMODELDISTRICT,
                new DistributeCacheHAPolicy());
        }
        return taskModelDistrictCache;
    }

    private static String getAccountId() {
        // 读取租户ID
        return CacheKeyUtil.getAcctId();
    }

    private static String getWholeKey(String... args) {
        StringBuilder key = new StringBuilder();
        // The account prefix keeps each tenant's entries apart within the shared distributed
        // region.
        key.append(getAccountId()).append(".wf.tm.");
        return WfUtils.strAppend(key.toString(), ".", args);
    }

    /**
     * 对任务中的主逻辑插拔件的更新
     */
    public static void putOperationMainLogicPlugin(String taskModelNumber, TaskOperation taskOperation, String plugin) {
        String key = getWholeKey(TASKOPERATIONLOGICPLUGIN, taskModelNumber, taskOperation.getValue());
        // Stored with the timeout, so getOperationMainLogicPlugin returns null once the entry
        // expires or is removed.
        getTaskModelCache().put(key, plugin, TPLTIMEOUT);
    }

    /**
     * 对任务中的主逻辑插拔件的删除
     */
    public static void removeOperationMainLogicPlugin(String taskModelNumber, TaskOperation taskOperation) {
        String key = getWholeKey(TASKOPERATIONLOGICPLUGIN, taskModelNumber, taskOperation.getValue());
        getTaskModelCache().remove(key);
    }

    /**
     * 获取任务中的主逻辑插拔件
     */
    public static String getOperationMainLogicPlugin(String taskModelNumber, TaskOperation taskOperation) {
        String key = getWholeKey(TASKOPERATIONLOGICPLUGIN, taskModelNumber, taskOperation.getValue());
        return (String) getTaskModelCache().get(key);
    }


    /**
     * 向缓存中置入当前正在执行的任务状态
     */
    public static void putCurrentExecuteJobState(Long id, String businessKey) {
        String key = getWholeKey(TaskModelLockConstants.CURRENTTASKEXECUTEJOB, businessKey);
        // Stored as a set member, so several job ids can be marked under one business key at the
        // same time.
        getTaskModelCache().addToSet(key, new String[] { String.valueOf(id) }, TPLTIMEOUT);
    }

    /**
     * 删除缓存中当前正在执行的任务状态
     */
    public static void removeCurrentExecuteJobState(Long id, String businessKey) {
        String key = getWholeKey(TaskModelLockConstants.CURRENTTASKEXECUTEJOB, businessKey);
        // Removes only this id and leaves other jobs marked under the same business key.
        getTaskModelCache().removeSetValues(key, new String[] { String.valueOf(id) });
    }

    public static int putCurrentExecuteBySceneAndKey(String markId) {
        String key = getWholeKey(markId);
        // The markId serves both as the key suffix and as the only member, and addToSet's int
        // result is passed back to the caller.
        return getTaskModelCache().addToSet(key, new String[] { markId }, TPLTIMEOUT);
    }

    public static void removeCurrentExecuteBySceneAndKey(String markId) {
        String key = getWholeKey(markId);
        // Deletes the whole key, unlike removeCurrentExecuteJobState, which removes a single
        // member.
        getTaskModelCache().remove(key);
    }


    /**
     * 判断是当前是否有任务正在执行
     */
    public static boolean isCurrentExecuting(Long id, String businessKey) {
        String key = getWholeKey(TaskModelLockConstants.CURRENTTASKEXECUTEJOB, businessKey);
        String[] ids = getTaskModelCache().getSetValues(key);
        // True only when this exact id is in the set stored for the business key.
        return WfUtils.inArray(ids, String.valueOf(id));
    }


}
