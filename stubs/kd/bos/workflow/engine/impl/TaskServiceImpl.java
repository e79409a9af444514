// Stand-in for the workflow engine: the task service, answering the process assistant from the
// store: to-do ("toHandle": running tasks, not yet handled, the user is a shown participant of),
// handled (ended tasks the user handled), my applications in progress ("toApply": running tasks
// the user started) and finished ("applyed": ended tasks the user started whose process has
// nothing left running).
package kd.bos.workflow.engine.impl;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;

public class TaskServiceImpl extends ServiceImpl implements TaskService {

    private static final String TO_HANDLE = "toHandle";
    private static final String HANDLED = "handled";
    private static final String TO_APPLY = "toApply";
    private static final String APPLYED = "applyed";

    public TaskServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public Map<String, Integer> getTaskCountForProcessAssistant(String userId) {
        long user = Long.parseLong(userId);
        Map<String, Integer> counts = new HashMap<>();
        counts.put("todoCount", rows(user, TO_HANDLE, null).size());
        counts.put("doneCount", rows(user, HANDLED, null).size());
        counts.put("myTodoCount", rows(user, TO_APPLY, null).size());
        counts.put("myDoneCount", rows(user, APPLYED, null).size());
        return counts;
    }

    @Override
    public List<Map<String, Object>> getProcessAssistantData(ProcessDataEntityQueryParams params) {
        List<DynamicObject> rows = rows(params.getUserId(), params.getType(), params.getSqlFilterMap());
        List<Map<String, Object>> page = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (WfUtils.isEmpty(params.getEntityNumber()) || params.getEntityNumber().equals(row.getString("entitynumber"))) {
                page.add(toMap(row, params.getEndType()));
            }
        }
        int from = Math.min(Math.max(params.getStart(), 0), page.size());
        return new ArrayList<>(page.subList(from, Math.min(from + Math.max(params.getLimit(), 0), page.size())));
    }

    @Override
    public List<Map<String, Object>> getTaskForProcessAssistant(long userId, int start, int pageSize, String searchValue,
            String searchTime, String searchBill, boolean isPc, String beginDate, String endDate, String priority) {
        Map<String, String> filters = filters(searchValue, searchTime, searchBill, beginDate, endDate, priority);
        return getProcessAssistantData(new ProcessDataEntityQueryParams(userId, start - 1, pageSize, TO_HANDLE, "")
                .setEndType(isPc ? "pc" : "mobile").setSqlFilterMap(filters));
    }

    @Override
    public List<Map<String, Object>> getHandledTaskForProcessAssistant(long userId, int start, int pageSize,
            String searchValue, String searchTime, String searchBill, String beginDate, String endDate) {
        Map<String, String> filters = filters(searchValue, searchTime, searchBill, beginDate, endDate, null);
        return getProcessAssistantData(new ProcessDataEntityQueryParams(userId, start - 1, pageSize, HANDLED, "").setSqlFilterMap(filters));
    }

    @Override
    public List<Map<String, Object>> getApplyTaskForProcessAssistant(long userId, int start, int pageSize,
            String searchValue, String searchTime, String searchBill, String beginDate, String endDate) {
        Map<String, String> filters = filters(searchValue, searchTime, searchBill, beginDate, endDate, null);
        return getProcessAssistantData(new ProcessDataEntityQueryParams(userId, start - 1, pageSize, TO_APPLY, "").setSqlFilterMap(filters));
    }

    @Override
    public List<Map<String, Object>> getApplyedTaskForProcessAssistant(long userId, int start, int pageSize,
            String searchValue, String searchTime, String searchBill, String beginDate, String endDate, String priority) {
        Map<String, String> filters = filters(searchValue, searchTime, searchBill, beginDate, endDate, priority);
        return getProcessAssistantData(new ProcessDataEntityQueryParams(userId, start - 1, pageSize, APPLYED, "").setSqlFilterMap(filters));
    }

    @Override
    public List<Map<String, Object>> processAssisantGetEntityNumbers(Long userId, String pageKey) {
        String type = "todo".equals(pageKey) ? TO_HANDLE : "done".equals(pageKey) ? HANDLED
                : "mydoing".equals(pageKey) ? TO_APPLY : "mydone".equals(pageKey) ? APPLYED : pageKey;
        Map<String, Map<String, Object>> entities = new LinkedHashMap<>();
        for (DynamicObject row : rows(userId, type, null)) {
            String entityNumber = row.getString("entitynumber");
            if (!WfUtils.isEmpty(entityNumber) && !entities.containsKey(entityNumber)) {
                Map<String, Object> entity = new HashMap<>();
                entity.put("entityNumber", entityNumber);
                entity.put("entityName", text(row, "entityname"));
                entities.put(entityNumber, entity);
            }
        }
        return new ArrayList<>(entities.values());
    }

    @Override
    public String updateBillAndCompleteForBatch(String taskIds, String auditMessage) {
        String message = auditMessage != null ? auditMessage : ResManager.loadKDString("同意", "TaskServiceImpl_0", "bos-wf-engine");
        return commandExecutor.execute(commandContext -> {
            long userId = RequestContext.get().getCurrUserId();
            int successCount = 0;
            List<String> failures = new ArrayList<>();
            for (String taskId : taskIds.split(",")) {
                if (taskId.trim().isEmpty()) {
                    continue;
                }
                TaskEntity task = commandContext.getTaskEntityManager().findById(Long.valueOf(taskId.trim()));
                if (task == null) {
                    failures.add(ResManager.loadKDString("任务%s不存在或已处理。", "TaskServiceImpl_1", "bos-wf-engine", taskId.trim()));
                    continue;
                }
                Map<String, Object> variables = new HashMap<>();
                variables.put("auditNumber", "Agree");
                variables.put("auditMessage", message);
                commandContext.getProcessEngineConfiguration().getTaskHelper().endTask(task, userId, "completed", variables);
                successCount++;
            }
            JSONObject result = new JSONObject();
            result.put("success", failures.isEmpty());
            result.put("successCount", successCount);
            result.put("failedCount", failures.size());
            result.put("result", String.join("\r\n", failures));
            result.put("message", ResManager.loadKDString("成功%1$s条，失败%2$s条。", "TaskServiceImpl_2", "bos-wf-engine",
                    successCount, failures.size()));
            return result.toJSONString();
        });
    }

    @Override
    public TaskInfo findTaskByIdAndType(Long taskId, String type) {
        if (HANDLED.equals(type) || APPLYED.equals(type)) {
            DynamicObject row = MemoryStore.get("wf_hitaskinst", taskId);
            return row == null ? null : new HistoricTaskInstanceEntityImpl(row);
        }
        DynamicObject row = MemoryStore.get("wf_task", taskId);
        return row == null ? null : new TaskEntityImpl(row);
    }

    /**
     * The user's rows of a kind that meet the conditions, newest first (by creation for running
     * tasks, by end for ended ones); the applications once per process.
     */
    private List<DynamicObject> rows(long userId, String type, Map<String, String> filters) {
        List<DynamicObject> rows = new ArrayList<>();
        if (TO_HANDLE.equals(type)) {
            Set<Long> taskIds = new HashSet<>();
            for (DynamicObject link : MemoryStore.find("wf_identitylink", null, new QFilter[] { new QFilter("userid", "=", userId) })) {
                DynamicObject task = shown(link) && taskIds.add(link.getLong("taskid")) ? MemoryStore.get("wf_task", link.get("taskid")) : null;
                if (task != null && shown(task) && !"handled".equals(task.getString("handlestate"))) {
                    task.set("assigntype", link.getString("type"));
                    rows.add(task);
                }
            }
        } else if (HANDLED.equals(type)) {
            rows.addAll(MemoryStore.find("wf_hitaskinst", null, new QFilter[] { new QFilter("assigneeid", "=", userId) }));
        } else if (TO_APPLY.equals(type)) {
            rows.addAll(MemoryStore.find("wf_task", null, new QFilter[] { new QFilter("starterid", "=", userId) }));
        } else if (APPLYED.equals(type)) {
            Set<String> running = new HashSet<>();
            for (DynamicObject task : MemoryStore.find("wf_task", null, null)) {
                running.add(processId(task));
            }
            for (DynamicObject task : MemoryStore.find("wf_hitaskinst", null, new QFilter[] { new QFilter("starterid", "=", userId) })) {
                if (!running.contains(processId(task))) {
                    rows.add(task);
                }
            }
        }
        String dateField = TO_HANDLE.equals(type) || TO_APPLY.equals(type) ? "createdate" : "endtime";
        rows.removeIf(row -> !matches(row, row.getDate(dateField), filters));
        rows.sort(Comparator.comparing((DynamicObject row) -> row.getDate(dateField), Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
                .thenComparing(row -> row.getLong("id")).reversed());
        if (TO_APPLY.equals(type) || APPLYED.equals(type)) {
            Set<String> processes = new HashSet<>();
            rows.removeIf(row -> !processes.add(processId(row)));
        }
        return rows;
    }

    /** The search conditions (see ProcessDataEntityQueryParams.getSqlFilterMap). */
    private static boolean matches(DynamicObject row, Date date, Map<String, String> filters) {
        if (filters == null) {
            return true;
        }
        String search = filters.get("starterOrSubjectFilter");
        if (!WfUtils.isEmpty(search) && !text(row, "startname").toLowerCase().contains(search.trim().toLowerCase())
                && !text(row, "subject").toLowerCase().contains(search.trim().toLowerCase())) {
            return false;
        }
        if (!inList(filters.get("entityFilter"), row.getString("entitynumber")) || !inList(filters.get("priorityFilter"), row.getString("priority"))) {
            return false;
        }
        String days = filters.get("timeFilter");
        if (days != null && days.trim().matches("\\d+")
                && (date == null || date.getTime() < System.currentTimeMillis() - Long.parseLong(days.trim()) * 86400000L)) {
            return false;
        }
        Date begin = day(filters.get("beginDate"));
        Date end = day(filters.get("endDate"));
        return (begin == null || date != null && !date.before(begin)) && (end == null || date != null && date.getTime() < end.getTime() + 86400000L);
    }

    private static boolean inList(String list, String value) {
        return WfUtils.isEmpty(list) || value != null && Arrays.stream(list.split(",")).anyMatch(item -> item.trim().equals(value));
    }

    private static Date day(String date) {
        try {
            return WfUtils.isEmpty(date) ? null : new SimpleDateFormat("yyyy-MM-dd").parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Map<String, String> filters(String searchValue, String searchTime, String searchBill, String beginDate,
            String endDate, String priority) {
        Map<String, String> filters = new HashMap<>();
        filters.put("starterOrSubjectFilter", searchValue);
        filters.put("timeFilter", searchTime);
        filters.put("entityFilter", searchBill);
        filters.put("beginDate", beginDate);
        filters.put("endDate", endDate);
        filters.put("priorityFilter", priority);
        return filters;
    }

    /** A row as the mobile lists read it; the form is the mobile one unless the client is "pc". */
    private static Map<String, Object> toMap(DynamicObject row, String endType) {
        Map<String, Object> map = new HashMap<>();
        map.put("taskId", row.getString("id"));
        map.put("procinstid", processId(row));
        map.put("businesskey", row.getString("businesskey"));
        map.put("billId", row.getString("businesskey"));
        map.put("billName", text(row, "entityname"));
        map.put("text", text(row, "billno"));
        map.put("subject", text(row, "subject"));
        map.put("name", text(row, "name"));
        map.put("activityname", text(row, "name"));
        map.put("initiator", text(row, "startname"));
        map.put("initiatorId", row.getString("starterid"));
        map.put("createDate", row.getDate("createdate"));
        map.put("endTime", row.getDate("endtime"));
        map.put("formId", row.getString("pc".equals(endType) ? "formkey" : "mobileformkey"));
        map.put("type", row.getString("assigntype"));
        map.put("priority", row.getString("priority"));
        map.put("isBizTask", TaskUtils.isBizTask(row.getString("source")));
        map.put("category", row.getString("category"));
        return map;
    }

    /**
     * The task's process instance; a biz task has none and stands for itself (the store's ids are
     * unique across tables).
     */
    private static String processId(DynamicObject row) {
        Long processInstanceId = row.getLong("processinstanceid");
        return processInstanceId == null || processInstanceId == 0L ? row.getString("id") : processInstanceId.toString();
    }

    /** A row or link not hidden: display missing or true. */
    private static boolean shown(DynamicObject row) {
        return row.get("display") == null || row.getBoolean("display");
    }

    private static String text(DynamicObject row, String field) {
        Object value = row.get(field);
        return value == null ? "" : value.toString();
    }
}
