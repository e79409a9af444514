/*
 * Serves task-model definitions and task links. A definition is found by model number in the
 * TaskModelCacheHelper cache, or on a miss loaded from the PluginConstants.WF_TASKMODELDEF entity,
 * where its resource JSON becomes a BizTask and the entry is cached. Operation lookups search the
 * same entry's operate list. getFormServiceLink builds a task URL carrying task, resource and
 * account ids and passes it to TrdSSOUtils. isExistOuterTaskModelDefinition caches a true/false
 * flag for outer task models.
 */
package kd.bos.workflow.task.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.task.cache.TaskModelCacheEntry;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.constants.PluginConstants;
import kd.bos.workflow.task.constants.TaskModelConstants;
import kd.bos.workflow.task.converter.BpmnTaskJsonConverter;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.model.BizTaskOperate;
import kd.bos.workflow.task.service.TaskModelService;
import kd.bos.workflow.task.sso.TrdSSOUtils;

public class TaskModelServiceImpl extends ServiceImpl implements TaskModelService {
    
    public TaskModelServiceImpl() {
        
    }
    
    public TaskModelServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }
    
    // 获取任务模型定义（缓存）
    @Override
    public BizTask getTaskModelDefinition(String taskModelNumber) {
        TaskModelCacheEntry taskModelDefinitionCache = getTaskModelDefinitionCache(taskModelNumber);
        if (taskModelDefinitionCache == null) {
            return null;
        }
        return  taskModelDefinitionCache.getBizTask();
    }

    // 获取任务模型操作按钮定义（缓存）
    private List<BizTaskOperate> getTaskModelOperateDefinition(String taskModelNumber) {
        TaskModelCacheEntry taskModelDefinitionCache = getTaskModelDefinitionCache(taskModelNumber);
        if (taskModelDefinitionCache == null) {
            return null;
        }
        return taskModelDefinitionCache.getBizTaskOperates();
    }
    
    @Override
    public BizTaskOperate getTaskModelOperateDefinition(String taskModelNumber, TaskOperation taskOperation) {
        // Entries built by getTaskModelDefinitionFromDB carry a null operate list, so for a model
        // first read from the database this returns null. Only cache entries that already hold
        // operates are searched.
        List<BizTaskOperate> bizTaskOperates = getTaskModelOperateDefinition(taskModelNumber);
        if (bizTaskOperates == null) {
            return null;
        }
        for (BizTaskOperate bizTaskOperate : bizTaskOperates) {
            // The first operate whose number equals the operation's value is returned.
            // taskOperation must not be null, since getValue is called on it for every operate.
            if(taskOperation.getValue().equals(bizTaskOperate.getOpNumber())) {
                return bizTaskOperate;
            }
        }
        return null;
    }
    
    // 获取任务模型定义（数据级，缓存）
    private TaskModelCacheEntry getTaskModelDefinitionCache(String taskModelNumber) {
        // 获取任务模型定义（数据级）
        TaskModelCacheEntry taskModelDefinitionCacheEntry =
            TaskModelCacheHelper.getTaskModelDefinitionCacheEntry(taskModelNumber);
        // On a cache miss the database is read. A number with no matching row is not cached, so
        // every later call for it queries again.
        if (taskModelDefinitionCacheEntry == null) {
            // 从数据库中加载
            taskModelDefinitionCacheEntry = getTaskModelDefinitionFromDB(taskModelNumber);
            if (taskModelDefinitionCacheEntry == null) {
                return null;
            }

            // 将任务模型加入到数据级缓存
            TaskModelCacheHelper.addTaskModelDefinitionCacheEntry(taskModelNumber, taskModelDefinitionCacheEntry);

        }
        return taskModelDefinitionCacheEntry;
    }

    private TaskModelCacheEntry getTaskModelDefinitionFromDB(String taskModelNumber) {
        QFilter[] filters = new QFilter[]{
            new QFilter("number", "=", taskModelNumber)
        };

        // 获取任务模型定义
        DynamicObject[] taskModels = BusinessDataServiceHelper.load(PluginConstants.WF_TASKMODELDEF, "id,number,resource,stenciltype,modifydate", filters);
        if (taskModels == null || taskModels.length == 0) {
            return null;
        }

        // If several rows share the number, only the first is used.
        DynamicObject taskModel = taskModels[0];
        // 获取任务模型定义对应的资源
        String resource = taskModel.getLocaleString("resource").toString();
        // 解析JSON对象
        JSONObject taskModelResource = JSONObject.parseObject(resource);
        // The fastjson object is turned into a Jackson JsonNode because the converter parses
        // Jackson trees; a new ObjectMapper is made on each load.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode taskModelJsonNode = mapper.convertValue(taskModelResource,JsonNode.class);
        BpmnTaskJsonConverter converter = new BpmnTaskJsonConverter();
        BizTask bizTask = converter.parseJsonNode("bizTask",taskModelJsonNode);
        // 拼成缓存实体类
        TaskModelCacheEntry cacheEntry = new TaskModelCacheEntry();
        // 任务模型的更新时间
        Date modifydate = taskModel.getDate("modifydate");
        // modifydate must be present, since getTime on null throws. The update time is kept as
        // epoch milliseconds.
        cacheEntry.setUpdateTime(modifydate.getTime());
        cacheEntry.setBizTask(bizTask);
        cacheEntry.setBizTaskOperates(null);
        return cacheEntry;
    }

    /**
     * 获取操作链接
     * @param taskInfo 任务
     * @param isPc 是否PC端
     * @return 操作链接，无链接时返回空串
     */
    private String getOperationLink(TaskInfo taskInfo, boolean isPc) {
        String operateUrl;
        String resourceId;
        // A TaskEntityImpl is read through TaskEntity, and any other TaskInfo must be a
        // HistoricTaskInstanceEntity for the cast below. isPc chooses the PC or the mobile URL.
        if (taskInfo instanceof TaskEntityImpl) {
            TaskEntity taskEntity = (TaskEntity) taskInfo;
            operateUrl = isPc ? taskEntity.getUrl() : taskEntity.getMobileUrl();
            resourceId = taskEntity.getResourceId();
        } else {
            HistoricTaskInstanceEntity historicTaskEntity = (HistoricTaskInstanceEntity)taskInfo;
            operateUrl = isPc ? historicTaskEntity.getUrl() : historicTaskEntity.getMobileUrl();
            resourceId = historicTaskEntity.getResourceId();
        }

        // No URL for the chosen device gives an empty string, which getFormServiceLink returns
        // unchanged.
        if (operateUrl == null) {
            return "";
        }

        StringBuilder url = new StringBuilder(operateUrl);
        // Example: operateUrl "/form?x=1" with task id 5, resource id 7 and account 9 gives
        // "/form?x=1&taskId=5&resourceId=7&accountId=9". With no "?" in the URL, the first
        // separator is "?". Values are appended as they are, so a null resourceId becomes the text
        // "null".
        url.append(operateUrl.contains("?") ? "&" : "?")
            .append("taskId=").append(taskInfo.getId())
            .append("&resourceId=").append(resourceId)
            .append("&accountId=").append(RequestContext.get().getAccountId());

        return url.toString();
    }

    @Override
    public String getFormServiceLink(TaskInfo taskInfo, boolean isPc) {
        String operationLink = getOperationLink(taskInfo, isPc);
        if(WfUtils.isEmpty(operationLink)){
            return "";
        }

        // The task definition key is passed to TrdSSOUtils as the third-party app id, along with
        // the link.
        String thirdAppId = taskInfo.getTaskDefinitionKey();
        return TrdSSOUtils.getTrdUrl(thirdAppId,operationLink);
    }

    @Override
    public boolean isExistOuterTaskModelDefinition() {
        // 优先读取缓存
        String isExist = MsgServiceCacheHelper.getOuterTaskModelDefinitionSign();
        // Any non-empty cached string ends the lookup here. parseBoolean treats everything except
        // "true", in any letter case, as false.
        if(MessageUtils.isNotEmpty(isExist)){
            return Boolean.parseBoolean(isExist);
        }
        String[] types = new String[]{TaskModelConstants.OUTERNOENTITYTASK, TaskModelConstants.OUTERENTITYTASK};
        QFilter[] filters = {new QFilter("stenciltype", "in", types)};
        // The result is cached as "true" or "false", both non-empty, so the query runs again only
        // while the cache holds no flag.
        boolean exists = QueryServiceHelper.exists(PluginConstants.WF_TASKMODELDEF, filters);
        // 进行缓存
        MsgServiceCacheHelper.putOuterTaskModelDefintionSign(String.valueOf(exists));
        return exists;
    }

}
