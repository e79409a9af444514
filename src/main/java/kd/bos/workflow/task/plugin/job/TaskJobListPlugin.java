/*
 * List plugin for task jobs that lets the user retry jobs and view their retry logs. Row clicks
 * enable the retry button unless a selected job is in DEALSUCCESS or UNTREATED state. The retry
 * operation sends all selected ids to the message log service in one call and refreshes. The
 * retry-log operation opens a main tab, reused if already open, and the hyperlink opens a modal;
 * both show the retry-log list filtered by channel log id. Open tabs are tracked in page caches
 * under a key built from the channel log id, user id and root page id.
 */
package kd.bos.workflow.task.plugin.job;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.PageMode;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.IWorkflowCoreService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.service.MessageLogService;

public class TaskJobListPlugin extends AbstractListPlugin {
    /**
     * Resolved lazily by getMessageLogService on first use and then reused.
     */
    MessageLogService messageLogService = null;
    private static final String BTNRETRY = "retry";
    private static final String BTNRETRYLOG = "retrylog";
    private static final String BOS_LISTF7 = "bos_listf7";
    private static final String CHANNELLOGID = "channellogid";

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        controlButtonState(rows);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // The clicked row's key serves as both the channellogid filter and a custom param of the
        // modal retry-log list.
        Long pkValue = (Long) event.getCurrentRow().getPrimaryKeyValue();
        try {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId(BOS_LISTF7);
            parameter.setBillFormId("wf_taskjobretrylog");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setPageMode(PageMode.Default.getPageMode());
            parameter.setShowTitle(false);
            parameter.setMultiSelect(false);
            StyleCss styleCss = new StyleCss();
            // The modal has a fixed size of 960 by 580 pixels.
            styleCss.setWidth("960px");
            styleCss.setHeight("580px");
            parameter.getOpenStyle().setInlineStyleCss(styleCss);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            QFilter qFilter = new QFilter(CHANNELLOGID,"=",pkValue);
            listFilterParameter.setFilter(qFilter);
            parameter.setListFilterParameter(listFilterParameter);
            parameter.setCustomParam(CHANNELLOGID,pkValue);
            getView().showForm(parameter);

        } catch (Exception e) {
            getView().showMessage(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。", "TaskJobListPlugin_1", "bos-wf-task"));
        }finally {
            // Cancelling in finally stops the default hyperlink handling whether or not the modal
            // opened.
            args.setCancel(true);
        }
    }

    private void controlButtonState(ListSelectedRowCollection rows) {
        List<Long> rowIds = new ArrayList<>();
        if(rows != null && !rows.isEmpty()){
            for (ListSelectedRow row : rows) {
                rowIds.add((Long)row.getPrimaryKeyValue());
            }
            List<TaskJobEntity> taskJobs = getMessageLogService().getTaskJobsByIds(rowIds,"id,todostate");
            boolean resendEnable = Boolean.TRUE;
            for(TaskJobEntity entity : taskJobs){
                if(TaskJobEntity.TodoState.DEALSUCCESS.name().equals(entity.getTodoState()) || TaskJobEntity.TodoState.UNTREATED.name().equals(entity.getTodoState())){
                    resendEnable = Boolean.FALSE;
                    break;
                }
            }
            getView().setEnable(resendEnable,new String[]{BTNRETRY});
        }else{
            getView().setEnable(Boolean.TRUE,new String[]{BTNRETRY});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // Operation keys match ignoring case; other operations do nothing here.
        if(BTNRETRY.equalsIgnoreCase(operateKey)){
            this.retryJob();
        }else if(BTNRETRYLOG.equalsIgnoreCase(operateKey)){
            this.viewRetryLog();
        }
    }

    public void viewRetryLog(){
            // getSelectedRow returns null, after showing a tip, unless exactly one row is
            // selected.
            ListSelectedRowCollection rows = getSelectedRow();
            if(rows != null) {
                Long pkValue = (Long) rows.get(0).getPrimaryKeyValue();
                // If a tab for this log is already open it is activated instead of opening
                // another.
                if(hasCurrentPageTab(getView(), pkValue)) {
                    return;
                }
                ListShowParameter parameter = new ListShowParameter();
                parameter.setFormId("bos_list");
                parameter.setBillFormId("wf_taskjobretrylog");
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The new page id is cached under the page key before showForm, so later requests
                // for the same log find this tab.
                parameter.setPageId(getPageId(getView(), pkValue));
                ListFilterParameter listFilterParameter = new ListFilterParameter();
                QFilter qFilter = new QFilter(CHANNELLOGID,"=",pkValue);
                listFilterParameter.setFilter(qFilter);
                parameter.setListFilterParameter(listFilterParameter);
                parameter.setCustomParam(CHANNELLOGID,pkValue);
                getView().showForm(parameter);
        }
    }

    public static String getPageId(IFormView view, long channelLogId){
        // A random UUID becomes the page id and is stored in this view's page cache, where
        // hasCurrentPageTab looks it up.
        String pageId = UUID.randomUUID().toString();
        IPageCache pageCache = view.getService(IPageCache.class);
        pageCache.put(TaskJobListPlugin.getPageKey(view, channelLogId), pageId);
        return pageId;
    }

    public static boolean hasCurrentPageTab(IFormView view, long channelLogId) {
        String pageId = "";
        // The parent view's cache is checked first and this view's cache second; a cached id whose
        // view no longer exists returns false, so a new tab is opened.
        IPageCache parentPageCache = view.getParentView().getService(IPageCache.class);
        pageId = parentPageCache.get(getPageKey(view.getParentView(), channelLogId));
        if (WfUtils.isEmpty(pageId)) {
            parentPageCache = view.getService(IPageCache.class);
            pageId = parentPageCache.get(getPageKey(view, channelLogId));
        }
        if (WfUtils.isNotEmpty(pageId)) {
            IFormView formView = view.getViewNoPlugin(pageId);
            if (formView != null) {
                formView.activate();
                view.sendFormAction(formView);
                return true;
            }
        }
        return false;
    }

    private static String getPageKey(IFormView view, long channelLogId) {
        // The key is built from the channel log id, the current user id and the root page id, so
        // it differs per user and per root page.
        String pageKey = channelLogId + RequestContext.get().getUserId() + view.getFormShowParameter().getRootPageId();
        return pageKey;
    }

    public void retryJob(){
        ListSelectedRowCollection rows = getSelectedRows();
        // All selected ids go to the service in one call; success shows a 3000 ms toast, and
        // failure shows the stack trace under a failure title.
        if(rows != null && rows.size()>0) {
            List<Long> taskJobIds = new ArrayList<>(rows.size());
            try {
                for(ListSelectedRow row : rows) {
                    taskJobIds.add((Long)row.getPrimaryKeyValue());
                }
                getMessageLogService().retryTaskJobByIds(taskJobIds);
                getView().showSuccessNotification(ResManager.loadKDString("重试执行成功。", "TaskJobListPlugin_3", "bos-wf-task"), 3000);
            }catch (Exception e){
                getView().showErrMessage(WfUtils.getExceptionStacktrace(e), ResManager.loadKDString("重试执行失败。", "TaskJobListPlugin_2","bos-wf-task"));
            }finally {
                // The refresh runs in finally, so the selection is cleared and the list reloaded
                // after success or failure.
                refresh();
            }
        }
    }

    private MessageLogService getMessageLogService() {
        // The service is fetched through the workflow core service the first time only.
        if(messageLogService == null){
            messageLogService = (MessageLogService)((IWorkflowCoreService) ServiceFactory.getService(IWorkflowCoreService.class)).getService(MessageLogService.class);
        }
        return messageLogService;
    }

    private void refresh(){
        IListView view = (IListView)getView();
        view.clearSelection();
        view.refresh();
    }

    public ListSelectedRowCollection getSelectedRow() {
        ListSelectedRowCollection rows = getSelectedRows();
        // Zero rows or more than one row each show a 2000 ms tip and return null, e.g. selecting 3
        // rows shows the count 3 in the tip.
        if (rows == null || rows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskJobListPlugin_4","bos-wf-task"), 2000);
            rows = null;
        } else if (1 < rows.size()) {
            getView().showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您当前选择了[%s]行。", "TaskJobListPlugin_5",
                    "bos-wf-task"), rows.size()), 2000);
            rows = null;
        }
        return rows;
    }
}
