/*
 * Serves a mobile workflow client with task counts, four paged task lists, filter options and
 * one-tap batch approval for the current request user. The count, filter and list methods each
 * return an empty result when WfConfigurationUtil.canRunWorkflow() is false. The four list methods
 * share getDatas, which picks a query path from configuration flags, then map each raw row map
 * onto item objects through getStringVal and wrapDate. quickApprove splits the selected ids into
 * platform tasks and business tasks using the caller's immapping, sends them to approveTask and
 * handleBizTask, and merges both outcomes into one ApproveResult.
 */
package kd.bos.workflow.task.mobile.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.impl.cmd.task.processassistant.ProcessAssistantUtil;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.mobile.api.IWFService;
import kd.bos.workflow.task.mobile.api.model.ApproveResult;
import kd.bos.workflow.task.mobile.api.model.FilterObject;
import kd.bos.workflow.task.mobile.api.model.GetCountParam;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.ListItemObject;
import kd.bos.workflow.task.mobile.api.model.MyListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfCountObject;
import kd.bos.workflow.task.mobile.api.model.WfListObject;
import kd.bos.workflow.task.mobile.api.model.WfMyListObject;
import kd.bos.workflow.task.service.TaskRuntimeService;
import kd.bos.workflow.task.utils.TaskModelUtils;

public class WFIErpApiImpl implements IWFService {
    /**
     * Instance logger used for error and diagnostic output by the approval, list and date helpers
     * below.
     */
    private Log logger = LogFactory.getLog(WFIErpApiImpl.class);
    /**
     * Filter id given to the bill-type filter built in getFilter, so the client can tell it apart
     * from the "priority" filter.
     */
    public static final String BILL_FILTER_ID = "bill";
    public static final String GETFILTER_MAP_KEY="pageKey";

    /**
     * Looks the task service up from ServiceFactory on every call rather than caching it, and
     * every data query in this class goes through it.
     */
    protected TaskService getTaskService() {
        return ((WorkflowService) ServiceFactory.getService(WorkflowService.class)).getTaskService();
    }

    /**
     * 获取待办、已办、我的待办、我的已办的数字
     */
    @Override
    public WfCountObject getCount(GetCountParam getCountParam) {
        // Built before the guard so callers get a non-null object even when workflow is disabled;
        // its counts are then left unset.
        WfCountObject countObj = new WfCountObject();
        if (!WfConfigurationUtil.canRunWorkflow()) {
            return countObj;
        }
        // The service returns all four counts in one map keyed by name; a missing key yields null
        // for that count.
        Map<String, Integer> countMap = getTaskService().getTaskCountForProcessAssistant(RequestContext.get().getUserId());
        countObj.setTodoCount(countMap.get("todoCount"));
        countObj.setDoneCount(countMap.get("doneCount"));
        countObj.setMyTodoCount(countMap.get("myTodoCount"));
        countObj.setMyDoneCount(countMap.get("myDoneCount"));

        return countObj;
    }

	/**
	 * Expects "assignIds" as a comma-separated id string and "immapping" mapping each id string to
	 * a JSONObject whose "isBizTask" is the text "true" or "false". Any exception is logged and
	 * the partly filled result is returned instead of being thrown.
	 */
	@Override
	public ApproveResult quickApprove(Map map) {
		ApproveResult approveResult = new ApproveResult();
		try {
			String taskIdStr = (String) map.get("assignIds");
			Map<String, Object> immapping = (Map<String, Object>) map.get("immapping");
			// Example: "101,102,103" with only 102 marked isBizTask "true" leaves taskIds as [101,
			// 103] and bizTaskIds as [102].
			String[] taskIdArray = taskIdStr.split(",");
			List<String> taskIds = new ArrayList<>(Arrays.asList(taskIdArray));
			List<Long> bizTaskIds = new ArrayList<>(taskIdArray.length);
			// An explicit iterator is used so business task ids can be removed from taskIds while
			// scanning; afterwards the two lists never share an id.
			for (Iterator<String> iterator = taskIds.iterator(); iterator.hasNext();) {
				String taskId = iterator.next();
				JSONObject taskInfo = (JSONObject) immapping.get(taskId);
				if (Boolean.parseBoolean((String) taskInfo.get("isBizTask"))) {
					bizTaskIds.add(Long.valueOf(taskId));
					iterator.remove();
				}
			}
			// 处理非外部系统任务
			if (!taskIds.isEmpty()) {
				// Platform tasks set every field first, so the business-task block below can add
				// its counts on top of them.
				JSONObject result = approveTask(map, taskIds);
				approveResult.setSuccess(result.getBoolean("success"));
				approveResult.setFailCount(result.getIntValue("failedCount"));
				approveResult.setSuccessCount(result.getIntValue("successCount"));
				approveResult.setResult(result.getString("result"));
				approveResult.setMessage(result.getString("message"));
			}
			// 处理外部系统任务
			if (!bizTaskIds.isEmpty()) {
				BatchOperateResult batchResult = handleBizTask(bizTaskIds, immapping);
				// Success holds only if both groups succeeded; counts are summed and the business
				// messages follow any platform message on a new line.
				approveResult.setSuccess(approveResult.isSuccess() && batchResult.isSuccess());
				approveResult.setSuccessCount(approveResult.getSuccessCount() + batchResult.getSucessCount());
				approveResult.setFailCount(approveResult.getFailCount() + batchResult.getFailedCount());
				approveResult.setResult(WfUtils.isNotEmpty(approveResult.getResult())
						? approveResult.getResult() + "\r\n" + batchResult.getValidateMsg()
						: batchResult.getValidateMsg());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return approveResult;
	}

	/**
	 * Completes business tasks with a fixed "Agree" decision and builds one text message from all
	 * failures. It removes outer-system tasks from the passed list itself, so the caller's
	 * bizTaskIds shrinks too, and counts each of them as failed without trying to complete it.
	 */
	private BatchOperateResult handleBizTask(List<Long> taskIds, Map<String, Object> immapping) {
		BatchOperateResult batchOperateResult = new BatchOperateResult();
		// 排除处理人api任务
		List<Long> outerBizTaskIds = new ArrayList<Long>();
		StringBuilder resultInfo = new StringBuilder();
		Iterator<Long> iterator = taskIds.iterator();
		while (iterator.hasNext()) {
			Long taskId = iterator.next();
			// immapping is keyed by the id as text, so the Long is turned back into a string for
			// the lookup.
			JSONObject taskInfo = (JSONObject) immapping.get(taskId + "");
			if (TaskModelUtils.isOuterSystemTask((String) taskInfo.get("category"))) {
				// Each skipped task's name is written as "[name]"; the shared suffix is appended
				// after the completion attempt so the names and their reason stay together.
				resultInfo.append("[").append(taskInfo.get("name")).append("]");
				outerBizTaskIds.add(taskId);
				iterator.remove();
			}
		}
		// The same localized opinion fills both the auditMessage variable and the param's audit
		// message, so the two always agree.
		LocaleString opinion = ResManager.getLocaleString("同意", "WFIErpApiImpl_4", "bos-wf-task");
		String decOptionNumber = "Agree";
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("terminal", "mobile");
		variables.put("batchOpType", decOptionNumber);
		variables.put("auditType", decOptionNumber);
		variables.put("auditMessage", opinion);
		// 执行任务
		try {
			// Only the ids left after the outer-system filter are sent; the current user is
			// recorded as operator.
			CompleteOperationParam completeOperationParam = new CompleteOperationParam();
			completeOperationParam.setTaskIds(taskIds);
			completeOperationParam.setOperaterId(RequestContext.get().getCurrUserId());
			completeOperationParam.setAuditMessage(opinion.getLocaleValue());
			completeOperationParam.setDecOptionNumber(decOptionNumber);
			completeOperationParam.setVariables(variables);
			batchOperateResult = TaskRuntimeService.create().completeBizTask(completeOperationParam);
		} catch (Exception e) {
			// If the whole batch throws, every remaining task counts as failed and the exception
			// text is put in front of the message.
			batchOperateResult.setFailedCount(taskIds.size());
			batchOperateResult.setSucessCount(0);
			resultInfo.insert(0, e.getMessage() + "\r\n");
			logger.error("handleBizTask occur error:" + WfUtils.getExceptionStacktrace(e));
		}
		
		// Example: two outer tasks plus a batch result of one failure give a failed count of 3.
		if (!outerBizTaskIds.isEmpty()) {
			batchOperateResult.setFailedCount(batchOperateResult.getFailedCount() + outerBizTaskIds.size());
			resultInfo
					.append(ResManager.loadKDString("属于外部任务，不能批量处理。", "WFIErpApiImpl_3", "bos-wf-task", new Object[0]))
					.append("\r\n");
		}
		// Per-task failures are listed one per line, each tagged by bill number or, if that is
		// empty, by task id followed by a space.
		List<OperateResult> operateResults = batchOperateResult.getOperateResults();
		operateResults.stream().forEach(operateResult -> {
			if ("failed".equals(operateResult.getOperateStatus())) {
				String taskSign = WfUtils.isNotEmpty(operateResult.getBillno()) ? operateResult.getBillno() : operateResult.getTaskId() + " ";
				resultInfo.append(taskSign)
						.append(ResManager.loadKDString("原因：", "WFIErpApiImpl_5", "bos-wf-task", new Object[0]))
						.append(operateResult.getOperateMsg()).append("\r\n");
			}
		});
		batchOperateResult.setValidateMsg(resultInfo.toString());
		return batchOperateResult;
	}

	/**
	 * Returns a JSONObject whose keys "success", "failedCount", "successCount", "result" and
	 * "message" are the ones quickApprove reads. The two early returns fill only success,
	 * failedCount and result.
	 */
	private JSONObject approveTask(Map map, List<String> taskIds) {
		JSONObject result = new JSONObject();
		String assignType = (String) map.get("assigntype");

		// A non-numeric id throws NumberFormatException here, which ends up in quickApprove's
		// catch.
		List<Long> taskIdList = taskIds.stream().map(taskId -> Long.valueOf(taskId)).collect(Collectors.toList());

		// 权限校验
		if (!WfPermUtils.isTaskParticipant(taskIdList, RequestContext.get().getCurrUserId())) {
			result.put("success", Boolean.valueOf(false));
			// The failed count comes from the comma-separated assigntype entries when given, else
			// from the number of task ids.
			result.put("failedCount", Integer.valueOf(assignType == null ? taskIds.size() : assignType.split(",").length));
			result.put("result",
					ResManager.loadKDString("您不是所选任务处理人。", "WFIErpApiImpl_2", "bos-wf-task", new Object[0]));
			return result;
		}

		// Any assigntype entry containing "coordinate" blocks the whole batch; this runs only
		// after the permission check has passed.
		if (StringUtils.isNotBlank(assignType) && assignType.indexOf("coordinate") != -1) {
			result.put("success", Boolean.valueOf(false));
			result.put("failedCount", Integer.valueOf(assignType.split(",").length));
			result.put("result",
					ResManager.loadKDString("当前包含协办任务，不能批量审批。", "WFIErpApiImpl_1", "bos-wf-task", new Object[0]));
			return result;
		}
		// The service takes ids as one comma-joined string and answers with JSON text, which is
		// parsed back into an object here.
		String taskIdsJoin = String.join(",", taskIds);
		// 非业务任务执行complete
		String resultJson = getTaskService().updateBillAndCompleteForBatch(taskIdsJoin, null);
		return (JSONObject) JSON.parse(resultJson);
	}

    /**
     * 获取筛选条件
     * pageKey:待办 todo/已办 done
     */
    @Override
    public List<FilterObject> getFilter(Map map) {
        // An empty immutable list is returned here, unlike the mutable list built below.
        if (!WfConfigurationUtil.canRunWorkflow()) {
            return Collections.emptyList();
        }
        List<FilterObject> list = new ArrayList<>();
        FilterObject filterObject = new FilterObject();
        filterObject.setFilterName(WFMultiLangConstants.getBillFilterNname());
        filterObject.setFilterId(BILL_FILTER_ID);

        String pageKey = (String) map.get(GETFILTER_MAP_KEY);
        // The bill filter is added only when a page key is given; its options are the entity types
        // the user has tasks for on that page.
        if(WfUtils.isNotEmpty(pageKey)) {
            List<Map<String, Object>> entityMaps = getTaskService().processAssisantGetEntityNumbers(Long.valueOf(RequestContext.get().getUserId()), pageKey);

            List<Map<String, String>> filterValue = new ArrayList<>(entityMaps.size());
            for(Map<String, Object>entityMap: entityMaps) {
                Map<String,String >m = new HashMap<>();
                // Each option is a two-entry map: "key" holds the entity number and "value" holds
                // the display name; null source values become empty strings.
                m.put("value", getStringVal(entityMap.get("entityName")));
                m.put("key",getStringVal(entityMap.get("entityNumber")));
                filterValue.add(m);
            }
            filterObject.setFilterValue(filterValue);
            list.add(filterObject);
        }

        //优先级过滤
        if ("todo".equals(pageKey)) {
            FilterObject priorityObj = new FilterObject();
            priorityObj.setFilterName(ResManager
                    .loadKDString("优先级", "WorkflowListFilterPlugin_2", "bos-wf-task", new Object[] {}));
            priorityObj.setFilterId("priority");
            List<Map<String,String >> priorityFilterValue = new ArrayList<>(2);
            Map<Object, DynamicObject> markValueMap = ProcessAssistantUtil.getMarkValueMap();
            if (null != markValueMap && !markValueMap.isEmpty()) {
                for (Map.Entry<Object, DynamicObject> entry : markValueMap.entrySet()) {
                    DynamicObject dynObj = entry.getValue();
                    if (null == dynObj) {
                        continue;
                    }
                    Map<String,String> m = new HashMap<>();
                    m.put("key", dynObj.getString("value"));
                    ILocaleString name = dynObj.getLocaleString("name");
                    // A missing localized name becomes an empty display value rather than null.
                    m.put("value", WfUtils.isNotEmpty(name) ? name.toString(): "");
                    priorityFilterValue.add(m);
                }
                priorityObj.setFilterValue(priorityFilterValue);
                list.add(priorityObj);
            }
        }
        return list;
    }

	/**
	 * Fetches one page of rows for the given type ("list", "overlist", "mylist" or "myoverlist");
	 * any other type returns an empty list. The current user id from the request context must be
	 * numeric.
	 */
	public List<Map<String, Object>> getDatas(GetListParam getListParam, String type) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		int pageSize = getListParam.getPageSize();
		// start is 1-based: pageNo 3 with pageSize 20 gives start 41; the new-style query receives
		// start - 1 = 40 as a 0-based offset.
		int start = (getListParam.getPageNo() - 1) * pageSize + 1;
		String searchTime = getListParam.getSearchTime();
		String searchValue = getListParam.getSearchValue();
		String searchBill = getListParam.getSearchBill();
		String beginDate = getListParam.getBeginDate();
		String endDate = getListParam.getEndDate();
		String priority = getListParam.getPriority();
		List<Map<String, Object>> taskList = new ArrayList<>();
		Map<String, String> sqlFilterMap = new HashMap<>();
		// The map is filled only when the new SQL query path is enabled, and its size is the
		// switch the branches test. Null values still count, so an enabled path gives size 5 even
		// with no filters entered.
		if (!WfConfigurationUtil.isNotQueryByNewSql()) {
    		sqlFilterMap.put("starterOrSubjectFilter", searchValue);
    		sqlFilterMap.put("timeFilter", searchTime);
    		sqlFilterMap.put("entityFilter", searchBill);
    		sqlFilterMap.put("beginDate", beginDate);
    		sqlFilterMap.put("endDate", endDate);
		}
		switch (type) {
			case "list":
			    // The to-do list uses the new query only if the participant-completion update flag
			    // is also on; only this path adds the priority filter.
			    if (sqlFilterMap.size() > 0 && WfConfigurationUtil.isUpdateTaskToParticipantComplete()) {
			        sqlFilterMap.put("priorityFilter", priority);
			        ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(userId, start - 1, pageSize, "toHandle", "").setEndType("mobile").setSqlFilterMap(sqlFilterMap);
                    taskList = getTaskService().getProcessAssistantData(processDataEntityQueryParams);
			    } else {
			        taskList = getTaskService().getTaskForProcessAssistant(userId,
	                        start, pageSize, searchValue, searchTime, searchBill, false, beginDate, endDate, priority);
			    }
				break;
			case "overlist":
			    // The handled list needs both history-task flags on besides the new-SQL switch;
			    // its legacy call takes no priority.
			    if (sqlFilterMap.size() > 0 && WfConfigurationUtil.isHiTaskSingleTableQuery() && WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
			        ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(userId, start - 1, pageSize, "handled", "").setEndType("mobile").setSqlFilterMap(sqlFilterMap);
                    taskList = getTaskService().getProcessAssistantData(processDataEntityQueryParams);
			    } else {
	                taskList = getTaskService().getHandledTaskForProcessAssistant(userId,
	                        start, pageSize, searchValue, searchTime, searchBill, beginDate, endDate);
			    }
				break;
			case "mylist":
			    // The two "my" lists depend on the new-SQL switch alone and, unlike the other two,
			    // set no "mobile" end type.
			    if (sqlFilterMap.size() > 0) {
			        ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(userId, start - 1, pageSize, "toApply", "").setSqlFilterMap(sqlFilterMap);
                    taskList = getTaskService().getProcessAssistantData(processDataEntityQueryParams);
			    } else {
	                taskList = getTaskService().getApplyTaskForProcessAssistant(userId,
	                        start, pageSize, searchValue, searchTime, searchBill, beginDate, endDate);
			    }
				break;
			case "myoverlist":
			    if (sqlFilterMap.size() > 0) {
			        ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(userId, start - 1, pageSize, "applyed", "").setSqlFilterMap(sqlFilterMap);
                    taskList = getTaskService().getProcessAssistantData(processDataEntityQueryParams);
			    } else {
	                // The last legacy argument is passed as null.
	                taskList = getTaskService().getApplyedTaskForProcessAssistant(userId,
	                        start, pageSize, searchValue, searchTime, searchBill, beginDate, endDate, null);
			    }
				break;
		}
		return taskList;

	}

	/**
	 * Lists the user's pending tasks; each row becomes a ListItemObject whose id is the task id
	 * and whose date is the creation date.
	 */
	@Override
	public WfListObject getList(GetListParam getListParam) {
		WfListObject wfListObject = new WfListObject();
		if (!WfConfigurationUtil.canRunWorkflow()) {
			return wfListObject;
		}

		List<Map<String, Object>> taskList = getDatas(getListParam, "list");

		// The raw rows and the built items are both logged at info level on every call.
		logger.info(String.format("wf_engine mobileList getList() taskList=%s", taskList));

		taskList.forEach((m) -> {
			ListItemObject item = new ListItemObject();
			item.setBillName(getStringVal( m.get("billName")));
			item.setDate(wrapDate(m.get("createDate")));
			item.setId(getStringVal( m.get("taskId")));
			item.setBillId(getStringVal( m.get("billId")));
			item.setSender(getStringVal( m.get("initiator")));
			item.setSenderId(getStringVal( m.get("initiatorId")));
			item.setPhoteUrl(getStringVal( m.get("userImgUrl")));
			item.setSubject(getStringVal( m.get("subject")));
			item.setText(getStringVal( m.get("text")));
			item.setSourceType(getListParam.getFlag());
			item.setFormId(getStringVal( m.get("formId")));
			item.setAssigntype(getStringVal( m.get("type")));
			// fxtid is set only when openId is present, so it keeps the item's default otherwise.
			Object o = m.get("openId");
			if (o != null) {
				item.setFxtid(o.toString());
			}
			// The bill URL is always empty here.
			item.setBillUrl("");
			item.setVeid(getListParam.getVeid());
			item.setProDefName(getStringVal( m.get("name")));
			item.setPriority(getStringVal( m.get("priority")));
			// 设置外部系统任务标志
			if (m.containsKey("isBizTask")) {
				// isBizTask is read as a Boolean object here, unlike the string form quickApprove
				// reads from immapping.
				item.setBizTask((Boolean) m.get("isBizTask"));
			}
			// 设置任务分类
			if (m.containsKey("category")) {
				item.setCategory(getStringVal(m.get("category")));
			}
			wfListObject.addIlist(item);
		});
		logger.info(String.format("wf_engine mobileList wfListObject=%s", wfListObject.getIlist()));
		return wfListObject;
	}

	/**
	 * Lists tasks the user has handled; it differs from getList in dating items by "endTime" and
	 * taking the process name from "activityname".
	 */
	@Override
	public WfListObject getOverList(GetListParam getListParam) {
		WfListObject wfListObject = new WfListObject();
		if (!WfConfigurationUtil.canRunWorkflow()) {
			return wfListObject;
		}
		List<Map<String, Object>> taskList = getDatas(getListParam, "overlist");
		taskList.forEach((m) -> {
			ListItemObject item = new ListItemObject();
			item.setBillName(getStringVal( m.get("billName")));
			item.setDate(wrapDate(m.get("endTime")));
			item.setId(getStringVal( m.get("taskId")));
			item.setBillId(getStringVal( m.get("billId")));
			item.setSender(getStringVal( m.get("initiator")));
			item.setSenderId(getStringVal( m.get("initiatorId")));
			item.setPhoteUrl(getStringVal( m.get("userImgUrl")));
			item.setSubject(getStringVal( m.get("subject")));
			item.setText(getStringVal( m.get("text")));
			Object o = m.get("openId");
			if (o != null) {
				item.setFxtid(o.toString());
			}
			item.setFormId(getStringVal( m.get("formId")));
			item.setSourceType(getListParam.getFlag());
			item.setVeid(getListParam.getVeid());
			// The handled-task rows carry the node name under "activityname" rather than "name".
			item.setProDefName(getStringVal( m.get("activityname")));
			// 设置外部系统任务标志
			if (m.containsKey("isBizTask")) {
				item.setBizTask((Boolean) m.get("isBizTask"));
			}
			// 设置任务分类
			if (m.containsKey("category")) {
				item.setCategory(getStringVal(m.get("category")));
			}
			wfListObject.addIlist(item);
		});

		return wfListObject;
	}

	/**
	 * Lists processes the user started that are still pending; the item id is the process instance
	 * id and the bill id comes from "businesskey".
	 */
	@Override
	public WfMyListObject getMyList(GetListParam getListParam) {
		WfMyListObject wfMyListObject = new WfMyListObject();
		if (!WfConfigurationUtil.canRunWorkflow()) {
			return wfMyListObject;
		}
		List<Map<String, Object>> taskList = getDatas(getListParam, "mylist");
		taskList.forEach((m) -> {
			MyListItemObject item = new MyListItemObject();
			item.setBillName(getStringVal( m.get("billName")));
			item.setDate(wrapDate(m.get("createDate")));
			item.setId(getStringVal( m.get("procinstid")));
			item.setBillId(getStringVal( m.get("businesskey")));
			item.setSender(getStringVal( m.get("initiator")));
			item.setSenderId(getStringVal( m.get("initiatorId")));
			item.setPhoteUrl(getStringVal( m.get("userImgUrl")));
			item.setSubject(getStringVal( m.get("subject")));
			item.setText(getStringVal( m.get("text")));
			item.setFormId(getStringVal( m.get("formId")));
			item.setSourceType(getListParam.getFlag());
			item.setVeid(getListParam.getVeid());
			wfMyListObject.addIlist(item);
		});
		return wfMyListObject;
	}

	/**
	 * Lists processes the user started that have ended; like getMyList, but the date is "endTime".
	 */
	@Override
	public WfMyListObject getMyOverList(GetListParam getListParam) {
		WfMyListObject wfMyListObject = new WfMyListObject();
		if (!WfConfigurationUtil.canRunWorkflow()) {
			return wfMyListObject;
		}

		List<Map<String, Object>> taskList = getDatas(getListParam, "myoverlist");
		taskList.forEach((m) -> {
			MyListItemObject item = new MyListItemObject();
			item.setBillName(getStringVal( m.get("billName")));
			item.setDate(wrapDate(m.get("endTime")));
			item.setId(getStringVal( m.get("procinstid")));
			item.setBillId(getStringVal( m.get("businesskey")));
			item.setSender(getStringVal( m.get("initiator")));
			item.setSenderId(getStringVal( m.get("initiatorId")));
			item.setPhoteUrl(getStringVal( m.get("userImgUrl")));
			item.setSubject(getStringVal( m.get("subject")));
			item.setText(getStringVal( m.get("text")));
			item.setFormId(getStringVal( m.get("formId")));
			item.setSourceType(getListParam.getFlag());
			item.setVeid(getListParam.getVeid());
			wfMyListObject.addIlist(item);
		});
		return wfMyListObject;
	}

	@Override
	public String getApproveUrl() {
		// No approval URL is supplied; the client is given only the form id below.
		return null;
	}

	@Override
	public String getApproveFormId() {
		// Form id the mobile client opens for approval.
		return "wf_approvalpagemobile_bac";
	}


	/**
	 * Null becomes an empty string so item setters never receive null from a missing map key.
	 */
	public String getStringVal(Object o) {
	    if(o == null) {
	        return "";
	    }
		return o.toString();
	}

    /**
     * Turns a user-entered "yyyy-MM-dd" day into the start or end of that day in the server's
     * default time zone and date-time format. Empty input is returned unchanged; on any parse
     * failure the input is returned, possibly already extended with a time.
     */
    public String getSysZoneDateStr(String dateStr, boolean isEndDate) {
        if(WfUtils.isEmpty(dateStr)) {
            return dateStr;
        }

        //param 前端是用户时区
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parseObject with a ParsePosition-free call throws only when no date prefix parses,
            // so trailing text after a valid date still passes.
            sdf.parseObject(dateStr);
            // End dates become 23:59:59 and start dates 00:00:00, so a range of one day covers the
            // whole day.
            if(isEndDate) {
                dateStr = dateStr + " 23:59:59";
            } else {
                dateStr = dateStr + " 00:00:00";
            }

            //database  是系统时区；
            //1.获取前台的相应的格林威治时间
            DateFormat userZoneDateFormat = KDDateFormatUtils.getUserZoneDateFormat();
            // The text is read as the user's local time, so the resulting Date is the matching
            // instant.
            Date dateParse = userZoneDateFormat.parse(dateStr);

            //2.转换成系统时区对应的时间;
            return DateFormat.getDateTimeInstance().format(dateParse);
        }catch (Exception e) {
            logger.info("Date Parser Error!Reason:" + e.getMessage());
            return dateStr;
        }
    }

    /**
     * Formats a row's date value in the user's zone using the JVM's default date-time style. Null,
     * or any value that is not a Date, gives an empty string, since the failed cast lands in the
     * catch.
     */
    public String wrapDate(Object date) {
        if(date!= null) {
        try {
            Date createDate = WfUtils.getUserZoneDate((Date)date);
            String dateString = DateFormat.getDateTimeInstance().format(createDate);
                return dateString;
            } catch (Exception e) {
            logger.info("CreateDate Parser Error!Reason:" + e.getMessage());
                return "";
            }
        }
        return "";
    }
}
