/*
 * Drives a mobile workflow task list: it gathers tasks from each configured virtual enterprise
 * source, merges them into pages, binds them to the card entry "entryentity" and handles opening,
 * searching, filtering, four tabs and multi-row one-tap approval. Its state lives in the page
 * cache as strings, including the search filter ("searchmap"), page numbers, per-source lists and
 * offsets, the shown rows ("modelcache") and the selection ("fassignids"), so each handler
 * rebuilds what it needs from there. loadList resets selection and paging and calls getList, which
 * fills the grid and ends in afterGetList to rebuild the row cache that selection, approval and
 * opening read by row index.
 */
package kd.bos.workflow.task.mobile.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.MobileSearch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.mobile.api.IWFService;
import kd.bos.workflow.task.mobile.api.WFServiceFactory;
import kd.bos.workflow.task.mobile.api.model.ApproveResult;
import kd.bos.workflow.task.mobile.api.model.GetCountParam;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.ListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfCountObject;
import kd.bos.workflow.task.mobile.api.model.WfListObject;
import kd.bos.workflow.task.mobile.eas.utils.ListUtils;
import kd.bos.workflow.task.mobile.enterprise.EntInfoLoader;
import kd.bos.workflow.task.mobile.enterprise.VirtualEntInfo;
import kd.bos.workflow.task.mobile.session.ContextSession;
import kd.bos.workflow.task.plugin.frontend.ClientCommandUtils;
import kd.bos.workflow.task.service.TaskRuntimeService;
import kd.bos.workflow.task.utils.TaskModelUtils;

/**
 * Registered as listener for the card entry's cell clicks, pull-to-refresh and paged binding, for
 * the search box text and for the progress bar, and as close callback for the filter and task
 * forms it opens.
 */
public class WfListPlugin extends AbstractMobBillPlugIn implements
		CellClickListener, ICloseCallBack, MobileSearchTextChangeListener, PullRefreshListener, EntryGridBindDataListener, ProgresssListener {

	/**
	 * Rows per page; getList fetches in multiples of it, e.g. a target row index of 25 makes it
	 * request 30 rows per source, and entryGridBindData uses it to estimate the page count.
	 */
	public static final int PAGESIZE = 10;

	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Resolved reflectively in the static block; stays null when that lookup fails, and
	 * setAutoExeNextTaskParameter then catches the failed call and treats the feature as off.
	 */
	private static Method TASK_FEATURE_UTIL_METHOD;

	/**
	 * Class that declares the method above, passed as the invoke target.
	 */
	private static Class<?> TASK_FEATURE_UTIL;
	
	/**
	 * Wires listeners before any data event fires; dynamic "search__" controls get their click
	 * listener in onGetControl instead of here.
	 */
	public void initialize() {
		CardEntry mcGrid = this.getControl("entryentity");
		mcGrid.addCellClickListener(this);
		mcGrid.addPullRefreshlisteners(this);
		mcGrid.addDataBindListener(this);
		addClickListeners(new String[] { "batchapprove", "selectblock",
				"choosecancel", "chooseapprove", "searchitembar", "searchcancel",
				"showfilter", "photofp", "cancelimage", "watingtask",
				"donetask", "mywaiting", "mydone","choosepanel","chooseall" });
		MobileSearch ms = this.getControl("mobilesearchap1");
		ms.addMobileSearchTextChangeListener(this);
		ProgressBar progressbarap = this.getControl("progressbarap");
		progressbarap.addProgressListener(this);
	}

	/**
	 * Dispatches on control key. The row index is read from the model's current row once, before
	 * branching, so the selection branches act on the row that had focus when the button was
	 * pressed.
	 */
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		IDataModel model = this.getModel();
		int index = model.getEntryCurrentRowIndex("entryentity");
		if("mydone".equals(key)||
				"mywaiting".equals(key)||
				"donetask".equals(key)||
				"watingtask".equals(key)){
			// The first visit loads the list with init true; later visits reload only when the row
			// cache is empty, so switching back keeps rows, paging and selection as they were.
			if("watingtask".equals(key)){
				String hasloadlist = getPageCache().get("hasloadlist");
				Map<String, Object> modelMap = this.getModelCache();
				if(!"true".equals(hasloadlist)){
					this.getPageCache().put("hasloadlist", "true");
					getList(new HashMap(), true,0,null);
				}else{
					if(modelMap.isEmpty()){
						loadList(new HashMap());
						getCount();
					}
				}
			}else if("mywaiting".equals(key)){
				getCount();
			}
			chooseTab(key,new HashMap());
		}else if ("batchapprove".equals(key)) {
			showCtls(true);
			Map eidMap = chooseItem(index, getPageCache().get("fassignids"),
					getValueFromCache("assignid", index));
			setCount(eidMap,false);
		} else if ("selectblock".equals(key)) {
			Map eidMap = chooseItem(index, getPageCache().get("fassignids"),
					getValueFromCache("assignid", index));
			setCount(eidMap,false);
		} else if ("choosecancel".equals(key)) {
			showCtls(false);
		} else if ("chooseapprove".equals(key)) {
			// Approval goes ahead only if at least one source entry in the stored selection has a
			// non-empty ids string; an empty selection, or one whose ids were all deselected
			// again, returns without calling any service.
			String idsStr = getPageCache().get("fassignids");
			if (StringUtils.isEmpty(idsStr)) {
				return;
			}else{
				Map<String, Object> map = JSON.parseObject(idsStr);
				boolean hasIds = false;
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					Map eMap = (Map) entry.getValue();
					String ids = (String) eMap.get("ids");
					if (!StringUtils.isEmpty(ids)) {
						hasIds = true;
					}
				}
				if(!hasIds){
					return;
				}
			}
			qApprove(idsStr);
		} else if ("searchitembar".equals(key)) {
			showSearchBar();
		} else if ("searchcancel".equals(key) || "cancelimage".equals(key)) {
			// Removing a search condition restarts at page 1 and reloads with init true using the
			// map ListUtils.removeSearchKey returns for the pressed key.
			this.getPageCache().put("PageNo", "1");
			Map map = ListUtils.removeSearchKey(getPageCache(), key);
			ListUtils.removeSearchKey(getPageCache(), "");
			getList(map, true,0,null);
		} else if ("showfilter".equals(key)||"choosepanel".equals(key)) {
			// The filter panel toggles on the "showfilter" flag; opening sets "getfilter" as close
			// callback so closedCallBack receives the chosen filter, and closeChoosePanel clears
			// the flag.
			String showfilter = this.getPageCache().get("showfilter");
			if("true".equals(showfilter)){
				closeChoosePanel();
			}else{
				showFilter("wf_mobiletaskfilternew", "choosepanel", "getfilter",new HashMap());
				this.getPageCache().put("showfilter", "true");
			}
		} else if ("photofp".equals(key)) {
			String fxtid = getValueFromCache("fxtid", index);
			ListUtils.callYZJApi(fxtid, getView());
		}else if(key.indexOf("search__")>-1){
			Map map = ListUtils.removeSearchKey(getPageCache(), key);
			loadList(map);
		}else if("chooseall".equals(key)){
			chooseAllItem();
		}
	}

	/**
	 * Toggles every cached row. When the "chooseall" flag is "true" each selected row is
	 * deselected, otherwise each unselected row is selected. chooseItem reads the selection from
	 * its argument, so the result is written back to "fassignids" after each row. Example: rows a,
	 * b, c with only a selected and no flag select b and c, giving ids "a,b,c". setCount runs with
	 * ifChooseAll true so even an empty result updates the label rather than leaving selection
	 * mode.
	 */
	private void chooseAllItem() {
		String chooseall = this.getPageCache().get("chooseall");
		Map modellist = this.getModelCache();
		int count = modellist.size();
		Map eidMap = new HashMap();
		for (int i = 0; i < count; i++) {
			String ids = getPageCache().get("fassignids");
			String assignid = getValueFromCache("assignid", i);
			if("true".equals(chooseall)){
				// In deselect mode an empty selection means nothing is left to clear, so the
				// method returns without calling setCount.
				if(StringUtils.isEmpty(ids)){
					return;
				}
				if(ids.indexOf(assignid)>-1){
					eidMap = chooseItem(i, ids,assignid);
					this.getPageCache().put("fassignids",JSON.toJSONString(eidMap));
				}
			}else{
				if(StringUtils.isEmpty(ids)||ids.indexOf(assignid)==-1){
					eidMap = chooseItem(i, ids,assignid);
					this.getPageCache().put("fassignids",JSON.toJSONString(eidMap));
				}
			}
		}
		String ids = getPageCache().get("fassignids");
		// fastjson yields null for an empty or null string, so an empty map is used when nothing
		// is selected.
		eidMap = JSON.parseObject(ids)==null?new HashMap():(Map)JSON.parseObject(ids);
		setCount(eidMap,true);
	}

	/**
	 * The argument is the state being left: "true" removes the flag and shows the select-all
	 * caption, anything else sets the flag and shows the cancel caption. setCount passes "false"
	 * exactly when the selected count equals the cached row count, so the flag means all rows are
	 * selected.
	 */
	private void setChooseAllLabel(String chooseall) {
		if("true".equals(chooseall)){
			this.getPageCache().remove("chooseall");
			setLabelMeta("chooseall", ResManager.loadKDString("全选", "WfListPlugin_0",
					"bos-wf-task", new Object[0]));
		}else{
			this.getPageCache().put("chooseall", "true");
			setLabelMeta("chooseall", ResManager.loadKDString("取消全选", "WfListPlugin_1",
					"bos-wf-task", new Object[0]));
		}
	}

	/**
	 * Colors the tab for key as selected and the other three as unselected, embeds the list form
	 * for the done, my-waiting and my-done tabs into key+"panel" and sets the page caption; the
	 * search bar is shown only for the waiting tab. The visibility calls at the end decide the
	 * final state, e.g. key "donetask" ends with donetaskpanel visible and billpanel hidden.
	 */
	private void chooseTab(String key, Map formShowParameter) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fc", "#768893");
		Map<String, Object> selectedMap = new HashMap<String, Object>();
		selectedMap.put("fc", "#F59C25");
		getView().updateControlMetadata(key, selectedMap);
		if(!"watingtask".equals(key)){
			getView().updateControlMetadata("watingtask", map);
		}
		if(!"donetask".equals(key)){
			getView().updateControlMetadata("donetask", map);
		}
		if(!"mywaiting".equals(key)){
			getView().updateControlMetadata("mywaiting", map);
		}
		if(!"mydone".equals(key)){
			getView().updateControlMetadata("mydone", map);
		}
		
		if("donetask".equals(key)){
			this.showFilter("wf_moverlist_mob", key+"panel", "",formShowParameter);
			this.getView().executeClientCommand("setCaption", new Object[]{ResManager.loadKDString("已办任务", "WfListPlugin_11",
					"bos-wf-task", new Object[0])});
			this.getView().setVisible(false, new String[]{"searchflex"});
		}
		if("mywaiting".equals(key)){
			this.showFilter("wf_mobilemylist_mob", key+"panel", "",formShowParameter);
			this.getView().executeClientCommand("setCaption", new Object[]{ResManager.loadKDString("我的在办申请", "WfListPlugin_12",
					"bos-wf-task", new Object[0])});
			this.getView().setVisible(false, new String[]{"searchflex"});
		}
		if("mydone".equals(key)){
			this.showFilter("wf_mobilemyoverlist_mob", key+"panel", "",formShowParameter);
			this.getView().executeClientCommand("setCaption", new Object[]{ResManager.loadKDString("我的已办申请", "WfListPlugin_13",
					"bos-wf-task", new Object[0])});
			this.getView().setVisible(false, new String[]{"searchflex"});
		}
		if("watingtask".equals(key)){
			this.getView().setVisible(true, new String[]{"billpanel"});
			this.getView().executeClientCommand("setCaption", new Object[]{ResManager.loadKDString("待办任务", "WfListPlugin_14",
					"bos-wf-task", new Object[0])});
			this.getView().setVisible(true, new String[]{"searchflex"});
		}
		// choosepanel stays visible only for the key "choose"; any other key hides it, including a
		// filter panel left open.
		this.getView().setVisible(key.equals("choose"), new String[]{"choosepanel"});
		this.getView().setVisible(key.equals("watingtask"), new String[]{"billpanel"});
		this.getView().setVisible(key.equals("donetask"), new String[]{"donetaskpanel"});
		this.getView().setVisible(key.equals("mywaiting"), new String[]{"mywaitingpanel"});
		this.getView().setVisible(key.equals("mydone"), new String[]{"mydonepanel"});
	}

	private void showSearchBar() {
		this.getView().setVisible(false, new String[] { "mtoolbarap" });
	}

	/**
	 * Approves the stored selection source by source through quickApprove and sums the results.
	 * With any failure, the floating wf_notification form receives the reasons, message, counts
	 * and cached search map; otherwise a success toast shows the count. Example: sources returning
	 * 3 successes and then 1 failure give a message with 3 successes and 1 failure plus that
	 * failure's reason.
	 */
	private void qApprove(String idsStr) {
		// Paging is reset before approving so the reload that follows starts at page 1.
		this.getPageCache().put("PageNo", "1");
		ListUtils.removeSearchKey(getPageCache(), "");
		Map<String, Object> eidMap = JSON.parseObject(idsStr);
		int successCount = 0;
		int failCount = 0;
		StringBuilder failReason=new StringBuilder();
		for (Map.Entry<String, Object> entry : eidMap.entrySet()) {
			Map eMap = (Map) entry.getValue();
			String veid = entry.getKey();
			ApproveResult rm = quickApprove(veid, eMap);
			successCount += rm.getSuccessCount();
			failCount += rm.getFailCount();
			// failCount is cumulative across sources, so once any failure is counted every later
			// non-empty result is joined with a leading comma.
			if (failCount > 0&&!StringUtils.isEmpty(failReason.toString())) {
				if(!StringUtils.isEmpty(rm.getResult())){
					failReason.append(",");
				}
			}
			failReason.append(rm.getResult());
		}
		String resultMessage = String.format(ResManager.loadKDString("成功:%s条","WfListPlugin_2","bos-wf-task",new Object[0]), new Object[]{successCount});
		if(failCount>0){
			resultMessage += String.format(ResManager.loadKDString("；失败:%s条","WfListPlugin_4","bos-wf-task",new Object[0]), new Object[]{failCount});
			Map formMap = new HashMap();
			formMap.put("failReason", failReason);
			formMap.put("message", resultMessage);
			formMap.put("successCount", successCount);
			formMap.put("failCount", failCount);
			formMap.put("searchmap", this.getPageCache().get("searchmap"));
			this.showForm("wf_notification",formMap);
		}else{
			this.getView().showSuccessNotification(resultMessage);
		}
		
		// eidMap holds the approved selection, not search criteria, and is passed on as the search
		// map to reload the list.
		loadList(eidMap);
		getCount();
	}

	/**
	 * Full reload used after search, filter, approval and refresh: zeroes the approve counter,
	 * drops the selection, resets PageNo to 1, fills missing filter keys from the cached search
	 * map via build, leaves selection mode and refetches with init true so the grid rows are
	 * recreated.
	 */
	private void loadList(Map<String, Object> map) {
		setLabelMeta("chooseapprove", ResManager.loadKDString("一键同意(0)", "WfListPlugin_5",
				"bos-wf-task", new Object[0]));
		this.getPageCache().put("fassignids", null);
		this.getPageCache().put("PageNo", "1");
		build(map);
		showCtls(false);
		getList(map, true,0,null);
	}

	/**
	 * Opens formId inside the panel container, starting from the current form's custom params plus
	 * formId. With a callback the new form gets only pageKey and the cached search map and reports
	 * back through closedCallBack; without one paramMap is merged with the current params, whose
	 * values win on equal keys because putAll runs on paramMap. The bill panel and empty-list hint
	 * are hidden so the panel takes their place.
	 */
	private void showFilter(String formId,String panel,String callback,Map paramMap) {
		Map<String, Object> para = new HashMap();
		FormShowParameter parameter = getView().getFormShowParameter();
		if (parameter != null) {
			para = parameter.getCustomParams();
		}
		if (null == para) {
			para = new HashMap();
		}
		para.put("formId", formId);
		FormShowParameter showParameter = FormShowParameter
				.createFormShowParameter(para);
		if(!StringUtils.isEmpty(callback)){
			CloseCallBack closeCallBack = new CloseCallBack(this,callback);
			showParameter.setCloseCallBack(closeCallBack);
			Map map = new HashMap();
			map.put("pageKey", "todo");
			map.put("searchmap", this.getPageCache().get("searchmap"));
			showParameter.setCustomParams(map);			
		}else{
			paramMap.putAll(para);
			showParameter.setCustomParams(paramMap);
		}

		showParameter.getOpenStyle().setShowType(
				ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(panel);
		this.getView().setVisible(false, new String[]{"billpanel"});
		this.getView().setVisible(false, new String[]{"nolist"});
		this.getView().setVisible(true, new String[]{panel});
		this.getView().showForm(showParameter);
	}

	/**
	 * Builds the approval request for one source. Each comma-separated id is matched against the
	 * "taskId" of cached rows so immapping carries the full row for each task; ids without a
	 * cached row are absent from immapping but still sent in assignIds. The source id is set in
	 * ContextSession just before the no-argument service lookup and call. Opinion and ifpass are
	 * sent empty.
	 */
	private ApproveResult quickApprove(String veid, Map eMap) {
		JSONObject modelCaches = (JSONObject) this.getModelCache();
		String taskIdStr = (String) eMap.get("ids");
		String[] taskIds = taskIdStr.split(",");
		Map<String, Object> immapping = new HashMap(taskIds.length);
		for (String taskId : taskIds) {
			for (Map.Entry<String, Object> modelCache : modelCaches.entrySet()) {
				JSONObject model = (JSONObject) modelCache.getValue();
				if (model.getString("taskId").equals(taskId)) {
					immapping.put(taskId, model);
					break;
				}
			}
		}
		Map map = new HashMap();
		map.put("assignIds", eMap.get("ids"));
		map.put("immapping", immapping);
		map.put("veid", veid);
		map.put("flag", eMap.get("flag"));
		map.put("opinion", "");
		map.put("ifpass", "");
		map.put("assigntype", eMap.get("assigntype"));
		ContextSession.setCurrentVid(veid);
		ApproveResult rm = WFServiceFactory.getService().quickApprove(map);
		this.getPageCache().put("PageNo", "1");
		return rm;
	}

	/**
	 * For keys containing "search__" a Vector is created on demand with this plugin as click
	 * listener, so its clicks reach click and remove the matching search condition.
	 */
	public void onGetControl(OnGetControlArgs e) {
		if(e.getKey()!=null && e.getKey().indexOf("search__") > -1){
			Vector vt = new Vector();
			vt.setKey(e.getKey());
			vt.setView(getView());
			vt.addClickListener(this);
			e.setControl(vt);
		}
		super.onGetControl(e);
	}

	public void confirmCallBack(MessageBoxClosedEvent mbce) {
		super.confirmCallBack(mbce);
	}

	/**
	 * Toggles one row in the selection and returns the updated map without saving it; setCount or
	 * chooseAllItem store it. The selection is keyed by the row's veid, each entry holding
	 * comma-separated assign ids, the row's cometype as flag and the accumulated assigntypes.
	 * Example: ids "a,b,c" with assignid "b" become "a,c" and the default checkbox icon; ids "a"
	 * with assignid "d" become "a,d" and the selected icon.
	 */
	private Map chooseItem(int index, String idsStr, String assignid) {
		String flag = getValueFromCache("cometype", index);
		String veid = getValueFromCache("veid", index);
		String assigntype = getValueFromCache("assigntype", index);
		Map<String, Object> map = new HashMap();
		Map propertiesMap = new HashMap();
		// A null parse result, a source with no entry yet or an empty selection all start from
		// empty maps.
		Map<String, Object> eidMap = JSON.parseObject(idsStr)==null?new HashMap():(Map) JSON.parseObject(idsStr);
		if(eidMap==null) eidMap = new HashMap();
		Map idsMap = new HashMap();
		if(eidMap!=null&&!eidMap.isEmpty()){
			idsMap = (Map) eidMap.get(veid);
		}
		if(idsMap==null) idsMap = new HashMap();
		String fassignids = (String) idsMap.get("ids");
		String allAssignType = (String)idsMap.get("assigntype");
		// The row's assigntype is appended to the ones already stored for this source on each
		// call, e.g. stored "x" and row type "y" give "x,y".
		allAssignType = allAssignType==null?assigntype:allAssignType+","+assigntype;
		this.getView().getService(IClientViewProxy.class)
				.invokeControlMethod("entryentity", "setCustomProperties",
						new Object[] { index, map });
		if (fassignids != null && fassignids.indexOf(assignid) > -1) {
			propertiesMap.put("src",
					"/icons/mobile/other/icon_radio_checkbox_default_40_40.png");
			String[] ids = fassignids.trim().split(",");
			fassignids = "";
			for (int i = 0; i < ids.length; i++) {
				if (!ids[i].equals(assignid)) {
					if (StringUtils.isEmpty(fassignids)) {
						fassignids = ids[i];
					} else {
						fassignids = fassignids + "," + ids[i];
					}
				}
			}
		} else {
			propertiesMap.put("src",
					"/icons/mobile/other/icon_checkbox2_selected_40_40.png");
			// A lone space counts as an empty id list, matching the test in setCount.
			if (StringUtils.isEmpty(fassignids) || " ".equals(fassignids)) {
				fassignids = assignid;
			} else {
				fassignids = fassignids + "," + assignid;
			}
		}
		map.put("chooseicon", propertiesMap);
		idsMap.put("ids",fassignids);
		idsMap.put("flag",flag);
		idsMap.put("assigntype",allAssignType);
		eidMap.put(veid, idsMap);
		return eidMap;
	}

	/**
	 * Changes a control's caption on the client through a metadata update rather than through the
	 * data model.
	 */
	private void setLabelMeta(String id, String value) {
		Map<String, Object> amap = new HashMap();
		amap.put("text", new LocaleString(value));
		getView().updateControlMetadata(id, amap);
	}

	/**
	 * Switches selection mode: the "batchapprove" flag records it for cellClick, pullRefesh and
	 * afterGetList, the selection toolbar and bottom margin follow it, and selectApprove swaps the
	 * batch and select buttons. Leaving the mode also zeroes the approve counter and drops the
	 * stored selection.
	 */
	private void showCtls(boolean ifshow) {
		this.getPageCache().put("batchapprove", String.valueOf(ifshow));
		this.getView().setVisible(ifshow, new String[]{"choosetoolbar"});
		this.getView().setVisible(ifshow, new String[]{"botommargin"});
		selectApprove(!ifshow);
		if (!ifshow) {
			setLabelMeta("chooseapprove", ResManager.loadKDString("一键同意(0)",
					"WfListPlugin_5", "bos-wf-task", new Object[0]));
			this.getPageCache().put("fassignids", null);
		}
	}

	private void showOne(String id, boolean show) {
		Map<String, Object> map = new HashMap();
		map.put("vi", show);
		getView().updateControlMetadata(id, map);
	}

	/**
	 * Sets up the first view. For the waiting tab, passed-in filter values (search time with its
	 * date range, bill, search text) become the cached search map and "index" names a row to
	 * scroll to; the literal string "null" counts as absent. Other listType values only switch
	 * panels and leave the waiting list unloaded with hasloadlist unset, so the first waiting-tab
	 * click loads it. The progress bar is started last and its onProgress fetches the tab counts.
	 */
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		ClientCommandUtils.initClientListener(getView());
		this.getPageCache().put("PageNo", "1");
		this.getPageCache().put("searchmap", "");
		String listType = (String) this.getView().getFormShowParameter().getCustomParam("listType");
		Map map = new HashMap();
		int location = 0;
		if("watingtask".equals(listType)){
			FormShowParameter parameterMap = this.getView().getFormShowParameter();
			String index = (String) parameterMap.getCustomParam("index");
			String searchValue = (String) parameterMap.getCustomParam("searchValue");
			String bill = (String) parameterMap.getCustomParam("bill");
			String searchtime = (String) parameterMap.getCustomParam("searchtime");
			if (!StringUtils.isEmpty(searchtime)&&!"null".equals(searchtime)) {
				map.put("searchtime", searchtime);
				map.put("beginDate", parameterMap.getCustomParam("beginDate"));
				map.put("endDate", parameterMap.getCustomParam("endDate"));
			}
			if (!StringUtils.isEmpty(bill)&&!"null".equals(bill)) {
				map.put("bill", bill);
			}
			if (!StringUtils.isEmpty(searchValue)) {
				map.put("searchValue", searchValue);
				MobileSearch ms = this.getView().getControl("mobilesearchap1");
				ms.setText(searchValue);
			}
			build(map);
			// The filter is cached so later reloads, forms and bill URLs reuse it through build,
			// showForm and openUrl.
			this.getPageCache().put("searchmap", JSON.toJSONString(map));
			this.getPageCache().put("PageNo","1");
			if(!StringUtils.isEmpty(index)){
				location = Integer.parseInt(index);
			}
			// Example: index 25 scrolls to row 25 and fetches 30 rows per source, while index 600
			// falls back to 0 and loads the first page.
			if(location>500){
				location =0;
			}
		}
		if(!StringUtils.isEmpty(listType)){
			if("watingtask".equals(listType)){
				this.getPageCache().put("hasloadlist", "true");
				getList(map, true,location,null);
			}
			chooseTab(listType,this.getView().getFormShowParameter().getCustomParams());
		}else{
			this.getPageCache().put("hasloadlist", "true");
			chooseTab("watingtask",new HashMap());
			Object searchMapObj = this.getView().getFormShowParameter().getCustomParam("searchmap");
			if(searchMapObj instanceof Map){
				map.putAll((Map)searchMapObj);
				this.getPageCache().put("searchmap", JSON.toJSONString(searchMapObj));
			}
			getList(map, true,location,null);
		}
		ProgressBar progressbarap = this.getControl("progressbarap");
		progressbarap.start();
	}

	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	/**
	 * Fetches and merges tasks from every virtual enterprise source. Unless init, each source
	 * resumes from its cached "<version>List" at the offset "<version>size" kept in reMap by the
	 * previous merge, with its stored "<version>PageNo". The service is called only when fewer
	 * than newPageSize items are held and either init is true or the cache held a full page.
	 * ListUtils.sort then merges the sources with newPageSize. When resultlist is non-null rows
	 * are returned as arrays for paged binding instead of written to the model.
	 */
	private void getList(Map map, boolean init,int index,List resultlist)  {
		List<VirtualEntInfo> list = EntInfoLoader.getInstance()
				.getVirtualEntList();
		Map reMap = new HashMap();
		if(this.getPageCache().get("reMap")!=null){
			reMap = JSON.parseObject(this.getPageCache().get("reMap"));
		}
		this.getPageCache().put("list","");
		int newPageSize = PAGESIZE;
		List sourceList = new ArrayList();
		// A target row index moves the start page and widens the fetch: index 25 gives PageNo 3
		// and newPageSize 30, so one request covers the rows up to that index.
		if(index>0){
			this.getPageCache().put("PageNo", String.valueOf(index/PAGESIZE+1));
			newPageSize = (index/PAGESIZE+1)*PAGESIZE;
		}
		WfListObject cacheObject = null;
		List cachelist = new ArrayList();
		logger.info(String.format("wf_engine mobileList WFListPlugin，getVirtualEntList=%s",list));
		for (int i = 0; i < list.size(); i++) {
			VirtualEntInfo info = list.get(i);
			logger.info(String.format("wf_engine mobileList WFListPlugin，info=%s",info.getServiceImplClass()));
			String bills = "";
			// With a bill filter, sources for which ListUtils finds no bill are skipped entirely.
			if(map.containsKey("bill")){
				bills = ListUtils.getBillforEid(map, info.getId());
				if(StringUtils.isEmpty(bills)){
					continue;
				}
			}
			WfListObject listObject = null;
			String version = info.getVersion();
			IWFService svc = WFServiceFactory.getService(info.getId());
			if (svc != null) {
				int pageNo = 0;
				int size = 0;
				listObject = new WfListObject();
				if (!init) {
					if (this.getPageCache().get(version + "PageNo") != null) {
						pageNo = Integer.parseInt(this.getPageCache().get(version + "PageNo"));
					}
					if (reMap.get(version + "size") != null) {
						size = (int) reMap.get(version + "size");
					}
					cacheObject = JSON.parseObject(this.getPageCache().get(version + "List"),
							WfListObject.class);
				}
				if (cacheObject != null) {
					cachelist = cacheObject.getIlist();
				} else {
					cachelist = new ArrayList();
				}
				// Items before the offset were already shown; only the rest are copied, each
				// through a JSON round trip into a ListItemObject.
				if (cachelist.size() > 0) {
					int cacheSize = cachelist.size();
					listObject.getIlist().clear();
					for (int j = size; j < cacheSize; j++) {
								listObject.getIlist().add(
										JSON.parseObject(
												JSON.toJSONString(cachelist.get(j)), ListItemObject.class));
					}
				}
				// Example with newPageSize 10: on init nothing is cached, so page 1 is requested;
				// when paging with a cached list of 10 and offset 6, the 4 remaining items are
				// below 10, so the next page is requested and appended.
				if ((listObject == null || listObject.getIlist().size() < newPageSize)
						&& (init ||( !init && cachelist.size() >= newPageSize))) {
					pageNo++;
					loadList(map, listObject, info, svc, newPageSize, pageNo );
					// With a target index the stored page number is the page containing that
					// index, e.g. 3 for index 25, not the incremented value.
					if(index>0){
						pageNo = index/PAGESIZE+1;
					}
					this.getPageCache().put(version + "PageNo",
							String.valueOf(pageNo));
				}
				logger.info(String.format("wf_engine mobileList WFListPlugin，listObject.getIlist656=%s",listObject.getIlist()));
				Map listMap = new HashMap();
				listMap.put("object", listObject);
				listMap.put("veid", info.getId());
				listMap.put("fflag", info.getVersion());
				listMap.put("fname", info.getVersion());
				sourceList.add(listMap);
				// The whole per-source list is cached, including items already shown;
				// DisableCircularReferenceDetect writes repeated objects in full rather than as
				// fastjson references.
				this.getPageCache().put(version + "List", JSON.toJSONString(listObject,
						SerializerFeature.DisableCircularReferenceDetect));
			}
		}
		ListUtils.showConditionLabel(map,getView());
		// The merge result is kept as "reMap" so the next call can read each source's consumed
		// offset from it.
		reMap = ListUtils.sort(sourceList, "",newPageSize);
		this.getPageCache().put("reMap", JSON.toJSONString(reMap,
				SerializerFeature.DisableCircularReferenceDetect));
		List reList = (List) reMap.get("list");
		int newsize = reList.size();
		this.getPageCache().put("thispagesize", String.valueOf(newsize));
		IDataModel dataModel = this.getModel();
		// A full load recreates all rows; paged loads keep existing rows, and setEntryItem shifts
		// indexes by the current page.
		if(init){
			dataModel.deleteEntryData("entryentity");
			if(newsize>0){
				dataModel.batchCreateNewEntryRow("entryentity", newsize);
			}
		}
		for (int i = 0; i < reList.size(); i++) {
			setEntryItem(dataModel, reList, i, newPageSize,resultlist,init);
		}
		afterGetList(init, index, newPageSize, reList, newsize);
	}

	/**
	 * Finishes every load: restores the batch or select button from the "batchapprove" flag, shows
	 * the empty hint only for an empty full load, rebuilds the row cache and scrolls to the target
	 * row.
	 */
	private void afterGetList(boolean init, int index, int newPageSize,
			List reList, int newsize) {
		String batchapprove = this.getPageCache().get("batchapprove");
		if(StringUtils.isEmpty(batchapprove)||!"true".equals(batchapprove)){
			selectApprove(true);
		}else{
			selectApprove(false);
		}
		// Paged loads never show the empty hint, even when they return nothing.
		if (init && newsize == 0) {
			getView().setVisible(true, new String[]{"nolist"});
		} else {
			getView().setVisible(false, new String[]{"nolist"});
		}
		createModelCache(reList, newPageSize,init);
		// index is the target row from afterCreateNewData; the client scrolls the card view to it.
		if(index>0){
			this.getView().getService(IClientViewProxy.class)
			.invokeControlMethod("cardentryviewap1", "setRowVisible",
					new Object[] { index });
		}
		String ifAll = this.getPageCache().get("chooseall");
		// The flag is removed before chooseAllItem runs, so when all rows were selected and a
		// later page arrives it runs in select mode and adds the new rows to the selection.
		this.getPageCache().remove("chooseall");
		if(this.getPage()>1&&"true".equals(ifAll)){
			chooseAllItem();
		}
	}

	/**
	 * true shows the batch-approve button and hides the per-row select block; false does the
	 * reverse.
	 */
	private void selectApprove(boolean select) {
		Map<String, Object> promap = new HashMap();
		promap.put("vi", !select);
		this.getView().updateControlMetadata("selectblock", promap);
		Map<String, Object> promap1 = new HashMap();
		promap1.put("vi", select);
		this.getView().updateControlMetadata("batchapprove", promap1);
	}
	
	/**
	 * Stores each row's fields in the "modelcache" JSON under its absolute row number, which
	 * click, chooseItem, quickApprove and openBill read back by index. Keys are i +
	 * (pageNo-1)*pageSize with pageNo forced to 1 on a full load, e.g. the fourth row of page 3 at
	 * size 10 is "23". The cache is cleared only when PageNo is 1, so later pages add to it.
	 * taskId repeats the assign id, and isBizTask is stored as a string.
	 */
	private void createModelCache(List reList,int pageSize,boolean init){
		int pageNo = this.getPage();
		if(init){
			pageNo = 1;
		}
		if(this.getPage()==1){
			clearModelCache();
		}
		Map modelCache = getModelCache();
		for(int i=0;i<reList.size();i++){
			int index = i + (pageNo-1)*pageSize;
			Map<String,String> object = new HashMap<>(17);
			ListItemObject oj = (ListItemObject) reList.get(i);
			object.put("name", oj.getBillName());
			object.put("time", oj.getDate());
			object.put("sender", oj.getSender());
			object.put("text", oj.getText());
			object.put("senderid", oj.getSenderId());
			object.put("assignid", oj.getId());
			object.put("billid", oj.getBillId());
			object.put("subject", oj.getSubject());
			object.put("cometype", oj.getSourceType());
			object.put("billformid", oj.getFormId());
			object.put("veid", oj.getVeid());
			object.put("assigntype", oj.getAssigntype());
			object.put("billurl", oj.getBillUrl());
			object.put("fxtid", oj.getFxtid());
			object.put("type", "toHandle");
			object.put("taskId",oj.getId());
			object.put("fprodefname", oj.getProDefName());
			object.put("fpriority", getPriorityName(oj.getPriority()));
			object.put("isBizTask", String.valueOf(oj.isBizTask()));
			object.put("category", oj.getCategory());
			modelCache.put(String.valueOf(index), object);
		}
		this.getPageCache().put("modelcache", JSON.toJSONString(modelCache));
	}
	
	/**
	 * Parses the cached rows on every call; an absent or empty cache gives an empty HashMap,
	 * otherwise the fastjson JSONObject that quickApprove casts to.
	 */
	private  Map getModelCache(){
		Map modellist = new HashMap();
		String modelcache = this.getPageCache().get("modelcache");
		if(!StringUtils.isEmpty(modelcache)){
			modellist = JSON.parseObject(modelcache);
		}
		return modellist;
	}
	
	private  void clearModelCache(){
		this.getPageCache().remove("modelcache");
	}
	
	/**
	 * Reads one field of the cached row at absolute index i; that row must be present in the
	 * cache.
	 */
	private String  getValueFromCache(String id,int i){
		Map modellist = getModelCache();
		Map object = (Map) modellist.get(String.valueOf(i));
		String value = (String) object.get(id);
		return value;
	}
	
	/**
	 * Advances PageNo, counting a missing value as page 1, so the first call makes it 2.
	 */
	private void addPage() {
		int pageNo = 1;
		String pageNoStr = this.getPageCache().get("PageNo");
		if (!StringUtils.isEmpty(pageNoStr)) {
			pageNo = Integer.parseInt(pageNoStr);
		}
		pageNo++;
		this.getPageCache().put("PageNo", String.valueOf(pageNo));
	}

	private int getPage() {
		int pageNo = 1;
		String pageNoStr =  this.getPageCache().get("PageNo");
		if (!StringUtils.isEmpty(pageNoStr)) {
			pageNo = Integer.parseInt(pageNoStr);
		}
		return pageNo;
	}

	/**
	 * Shows the error bar with the message, or hides it when the message is empty.
	 */
	private void showErrMsg(String errmsg) {
		if (!StringUtils.isEmpty(errmsg)) {
			getView().setVisible(true, new String[]{"ermsgflex"});
			((Label) getView().getControl("errmsgbar")).setText(errmsg);
		} else {
			getView().setVisible(false, new String[]{"ermsgflex"});
		}
	}

	/**
	 * Requests one page from a source using the filter values in map, with bill and priority
	 * mapped through ListUtils for this source, and appends every returned item to listObject. A
	 * failed call marks listObject unsuccessful with a message naming the source's version string,
	 * and any items it did return are still appended.
	 */
	private void loadList(Map map, WfListObject listObject,
			VirtualEntInfo info, IWFService svc, int size, int pageNo) {
		GetListParam getListParam = new GetListParam();
		getListParam.setPageNo(pageNo);
		getListParam.setPageSize(size);
		getListParam.setFlag(info.getVersion());
		getListParam.setVeid(info.getId());
		getListParam.setUserId(RequestContext.get().getUserId());
		getListParam.setSearchTime((String) map.get("searchtime"));
		getListParam.setSearchValue((String) map.get("searchValue"));
		getListParam.setBeginDate((String) map.get("beginDate"));
		getListParam.setEndDate((String) map.get("endDate"));
		if(map.containsKey("bill")){
			String billId = ListUtils.getBillforEid(map, info.getId());
			if(!StringUtils.isEmpty(billId)){
				getListParam.setSearchBill(billId);
			}
		}
		if(map.containsKey("priority")){
			String priority= ListUtils.getPriority((String)map.get("priority"));
			if(!StringUtils.isEmpty(priority)){
				getListParam.setPriority(priority);
			}
		}
		WfListObject objectEasNew = svc.getList(getListParam);
		if (!objectEasNew.isSuccess()) {
			listObject.setSuccess(false);
			listObject
					.setMessage(String.format(ResManager.loadKDString("获取%1$s数据失败：%2$s","WfListPlugin_6","bos-wf-task",new Object[0]),
							info.getVersion(), objectEasNew.getMessage()));
		}
		for (int j = 0; j < objectEasNew.getIlist().size(); j++) {
			listObject.getIlist().add(objectEasNew.getIlist().get(j));
		}
	}

	/**
	 * Writes one merged item either to the model row or, for paged binding, as an array of row
	 * index, row number, two nulls, bill name, date, text, task id, process name, priority name
	 * and four empty maps; entryGridBindData tests positions 4 to 6 to keep rows. Either way the
	 * row's client properties get the default checkbox icon, photo, subject and priority label.
	 * The index is i on a full load, else i + (page-1)*pageSize, e.g. 13 for i 3 on page 2.
	 */
	private void setEntryItem(IDataModel dataModel, List reList, int i,int pageSize,List resultlist,boolean init) {
		ListItemObject oj = (ListItemObject) reList.get(i);
		int index = i;
		if(!init){
			index = i + (this.getPage()-1)*pageSize;
		}
		String date = ListUtils.parseDate(oj.getDate());
		if (resultlist != null) {
			JSONArray objlist = new JSONArray();
			objlist.add(index);
			objlist.add(index + 1);
			objlist.add(null);
			objlist.add(null);
			objlist.add(oj.getBillName());
			objlist.add(date);
			objlist.add(oj.getText());
			objlist.add(oj.getId());//taskId
			objlist.add(oj.getProDefName());
			objlist.add(getPriorityName(oj.getPriority()));//紧急、重要
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			resultlist.add(objlist);
		} else {
			dataModel.setValue("name", oj.getBillName(), index);
			dataModel.setValue("time", date, index);
			dataModel.setValue("sender", oj.getSender(), index);
			dataModel.setValue("text", oj.getText(), index);
			dataModel.setValue("senderid", oj.getSenderId(), index);
			dataModel.setValue("assignid", oj.getId(), index);
			dataModel.setValue("billid", oj.getBillId(), index);
			dataModel.setValue("subject", oj.getSubject(), index);
			dataModel.setValue("cometype", oj.getSourceType(), index);
			dataModel.setValue("billformid", oj.getFormId(), index);
			dataModel.setValue("veid", oj.getVeid(), index);
			dataModel.setValue("assigntype", oj.getAssigntype(), index);
			dataModel.setValue("billurl", oj.getBillUrl(), index);
			dataModel.setValue("fxtid", oj.getFxtid(), index);
			dataModel.setValue("fprodefname", oj.getProDefName(), index);
			dataModel.setValue("fpriority",getPriorityName(oj.getPriority()), index);
		}
		Map pmap = new HashMap();
		Map srcMap = new HashMap();
		srcMap.put("src",
				"/icons/mobile/other/icon_radio_checkbox_default_40_40.png");
		pmap.put("chooseicon", srcMap);
		Map photoSrcMap = new HashMap();
		photoSrcMap.put("src", oj.getPhoteUrl());
		pmap.put("photo", photoSrcMap);
		Map propertiesMap = new HashMap();
		propertiesMap.put("text", oj.getSubject());
		pmap.put("subjectlabel", propertiesMap);
		Map prioritySrcMap = new HashMap();
		prioritySrcMap.put("text", getPriorityName(oj.getPriority()));
		pmap.put("fpriority1", prioritySrcMap);
		getView().getService(IClientViewProxy.class)
				.invokeControlMethod("entryentity", "setCustomProperties",
						new Object[] { index, pmap });
	}

	/**
	 * Adds one source's pending count to count and returns the sum.
	 */
	private int getCount(int count, VirtualEntInfo info, IWFService svc) {
		GetCountParam getcountParam = new GetCountParam();
		getcountParam.setVeid(info.getId());
		WfCountObject wfCountObject = svc.getCount(getcountParam);
		count += wfCountObject.getTodoCount();
		return count;
	}

	/**
	 * Opens a floating form for fid carrying the current form's custom params, every entry of map,
	 * the cached search map and "mobileMobFlag"; its close returns through closedCallBack under
	 * "getfilter". setAutoExeNextTaskParameter may add the list of following task ids.
	 */
	private void showForm(String fid, Map<String,String> map) {
		Map<String, Object> para = new HashMap();
		FormShowParameter parameter = getView().getFormShowParameter();
		if (parameter != null) {
			para = parameter.getCustomParams();
		}
		if (null == para) {
			para = new HashMap();
		}
		para.put("formId", fid);
		FormShowParameter formShowParameter = FormShowParameter
				.createFormShowParameter(para);
		for (Map.Entry entry : map.entrySet()) {
			formShowParameter.setCustomParam((String) entry.getKey(),
					entry.getValue());
		}
		String searchmapstr = this.getPageCache().get("searchmap");
		Map searchMap = JSON.parseObject(searchmapstr);
		formShowParameter.setCustomParam("searchmap", searchMap);
		formShowParameter.setCustomParam("mobileMobFlag", "wf_mobilelist_mob");
		CloseCallBack closeCallBack = new CloseCallBack(this,"getfilter");
		formShowParameter.setCloseCallBack(closeCallBack);
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		setAutoExeNextTaskParameter(formShowParameter, map);
		getView().showForm(formShowParameter);
	}
	
	/**
	 * 设置继续执行下一条任务的参数
	 * @param formShowParameter 表单参数
	 * @param map 当前任务信息
	 */
	private void setAutoExeNextTaskParameter(FormShowParameter formShowParameter, Map<String,String> map) {
		// 是否是自动执行下一条任务的任务
		boolean autoExeNextTask = false;
		// The method is static, so the target argument is ignored; if the class was not found the
		// method field is null, and the exception is logged with the feature left off.
		try {
			autoExeNextTask = (Boolean) TASK_FEATURE_UTIL_METHOD.invoke(TASK_FEATURE_UTIL);
		} catch (Exception e) {
			logger.info(WfUtils.getExceptionStacktrace(e));
		}
		// Row maps from createModelCache carry type "toHandle", while the empty map from
		// contextMenuClick does not, so only task rows get the list.
		if ("toHandle".equals(map.get("type")) && autoExeNextTask) {
			Map modelCache = this.getModelCache();
			List<Map.Entry<String, Object>> list = new ArrayList<>(modelCache.entrySet());
			// Cache keys are row numbers stored as strings and are sorted numerically, since "10"
			// would otherwise precede "2".
			Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
	            @Override
	            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
	                return Integer.parseInt(o1.getKey()) - Integer.parseInt(o2.getKey());
	            }
	        });
			Iterator<Map.Entry<String, Object>> iteList = list.iterator();
			Map.Entry<String, Object> iteEntry = null;
			Map iteMap = null;
			boolean findCurrentRow = false;
			Object currentRow = map.get("taskId");
			// 在待办任务列表缓存（modelcache，任务参数在此缓存）中找下一条任务，获取taskId参数传入表单
			List<Long> taskIdsList = new ArrayList<>();
			Object taskIdObj = null;
			while(iteList.hasNext()) {
				iteEntry = iteList.next();
				iteMap = (Map)iteEntry.getValue();
				if(null == iteMap || iteMap.isEmpty()) {
					continue;
				}
				taskIdObj = iteMap.get("taskId");
				if(null == taskIdObj) {
					continue;
				}
				// Example: rows 0, 1, 2 with task ids 11, 12, 13 and current task 12 give [12,
				// 13]; rows before the current one are skipped.
				if(findCurrentRow) {
					taskIdsList.add(Long.parseLong(taskIdObj.toString()));
					continue;
				}
				if(taskIdObj.equals(currentRow)) {
					taskIdsList.add(Long.parseLong(taskIdObj.toString()));
					findCurrentRow = true;
				}
			}
			formShowParameter.setCustomParam("autoExeNextTaskList", taskIdsList);
			// 增加关闭前事件
			formShowParameter.addCustPlugin("kd.bos.workflow.autogonext.plugin.ApprovalBeforeClosedPlugin");
		}
		return ;
	}

	/**
	 * In selection mode a tap toggles the row; otherwise it opens the task from the row's cached
	 * fields.
	 */
	public void cellClick(CellClickEvent cellclickevent) {
		IDataModel model = this.getModel();
		int index = cellclickevent.getRow();
		String batchapprove = this.getPageCache().get("batchapprove");
		if(!StringUtils.isEmpty(batchapprove)&&"true".equals(batchapprove)){
			Map eidMap = chooseItem(index,
					this.getPageCache().get("fassignids"),
					getValueFromCache("assignid", index));
			setCount(eidMap,false);
		}else{
			openBill(model, index);
		}
	}

	/**
	 * Saves the selection and counts ids across all sources, e.g. v1 "a,b" and v2 "c" count 3. A
	 * zero count leaves selection mode unless it came from select-all, where the caption and
	 * button still update. A count equal to the cached row count switches the caption to
	 * cancel-select-all and sets the flag. The approve button is clickable and highlighted only
	 * when the count is above zero.
	 */
	private void setCount(Map<String, Object> eidMap, boolean ifChooseAll) {
		this.getPageCache().put("fassignids", JSON.toJSONString(eidMap));
		int count = 0;
		for (Map.Entry<String, Object> entry : eidMap.entrySet()) {
			Map itemMap = (Map)entry.getValue();
			if(!itemMap.isEmpty()){
				String ids = (String) itemMap.get("ids");
				if(StringUtils.isEmpty(ids)||" ".equals(ids)){
					continue;
				}else{
					count += ids.trim().split(",").length;
				}
			}
		}
		if (count == 0&&!ifChooseAll) {
			showCtls(false);
			return;
		}
		if(count==getModelCache().size()){
			setChooseAllLabel("false");
		}else{
			setChooseAllLabel("true");
		}
		setLabelMeta("chooseapprove",
				String.format(ResManager.loadKDString("一键同意(%s)","WfListPlugin_8","bos-wf-task",new Object[0]), new Object[] { count }));
		Map<String, Object> map = new HashMap();
		if (count > 0) {
			map.put("clickable", true);
			map.put("bc", "#F59C25");
		} else {
			map.put("clickable", false);
			map.put("bc", "#FFD59D");
		}
		this.getView().updateControlMetadata("chooseapprove", map);
	}

	/**
	 * Opens the task behind a cached row after making its source current in ContextSession.
	 * Business tasks open only when they come from an outer system, through the form service link
	 * TaskModelExternalService builds; others get a tip. Non-business tasks open as a form when
	 * billformid is set, otherwise as the bill URL with the row index appended.
	 */
	private void openBill(IDataModel model, int index) {
		Map modellist = getModelCache();
		Map map = (Map) modellist.get(String.valueOf(index));
		String formid = (String) map.get("billformid");
		String veid = (String) map.get("veid");
		String billurl = (String) map.get("billurl");
		ContextSession.setCurrentVid(veid);
		String category = null;
		if(map.containsKey("category")){
			category = (String) map.get("category");
		}
		boolean isBizTask;
		// createModelCache stores isBizTask as a string, but a Boolean is accepted too.
		if(map.get("isBizTask") instanceof Boolean){
			isBizTask = (Boolean) map.get("isBizTask");
		}else{
			isBizTask = Boolean.parseBoolean((String) map.get("isBizTask"));
		}
		if(isBizTask) {
			if(!TaskModelUtils.isOuterSystemTask(category)){
				this.getView().showTipNotification("currently unsupported, will be addressed later.", 3000);
			}else {
				Long taskId = Long.parseLong((String) map.get("taskId"));
				TaskService taskService = ((WorkflowService) ServiceFactory.getService(WorkflowService.class)).getTaskService();
				TaskInfo taskInfo = taskService.findTaskByIdAndType(taskId, "toHandle");
				TaskModelExternalService taskModelService = TaskModelExternalService.create();
				String trdSsoUrl = taskModelService.getFormServiceLink(taskInfo,false);
				this.getView().openUrl(trdSsoUrl);
			}
		}else if (!StringUtils.isEmpty(formid)) {
			showForm(formid, map);
		} else {
			openUrl(billurl+"&index="+index, map);
		}
	}

	/**
	 * Appends the cached search map as URL parameters built by ListUtils.getUrlParam, plus
	 * "isnew=yes", before opening.
	 */
	private void openUrl(String billurl, Map<String, String> map) {
		String searchmapstr = this.getPageCache().get("searchmap");
		String param = ListUtils.getUrlParam(searchmapstr);
		this.getView().openUrl(billurl+param+"&isnew=yes");
	}

	/**
	 * Handles results from the filter, notification and task forms: the choose panel is closed
	 * first in every case, then "refresh" reloads list and counts, and "search" caches the
	 * returned filter as the search map and reloads with it.
	 */
	public void closedCallBack(ClosedCallBackEvent e) {
		Object data = e.getReturnData();
		closeChoosePanel();
		if (data != null) {
			String operation = (String) ((Map) data).get("operation");
			if ("refresh".equals(operation)) {
				loadList(new HashMap());
				getCount();
			} else if("search".equals(operation)){
				Map map = (Map) ((Map) data).get("data");
				this.getPageCache().put("searchmap", JSON.toJSONString(map));
				loadList(map);
			}
		}
	}

	/**
	 * Clears the "showfilter" flag so the next filter click opens the panel again, and shows the
	 * empty hint when no rows are cached.
	 */
	private void closeChoosePanel() {
		this.getPageCache().put("showfilter", "");
		getView().setVisible(true, new String[]{"billpanel"});
		getView().setVisible(false, new String[]{"choosepanel"});
		Map<String, Object> modelMap = getModelCache();
		if(modelMap.isEmpty()){
			getView().setVisible(true, new String[]{"nolist"});
		}
	}
	
	/**
	 * New search text replaces searchValue while build keeps other cached filters; reMap is
	 * cleared so no per-source offset from the earlier search carries over.
	 */
	public void click(MobileSearchTextChangeEvent mobilesearchtextchangeevent) {
		String key = mobilesearchtextchangeevent.getText();
		Map map = new HashMap();
		map.put("searchValue", key);
		build(map);
		this.getPageCache().put("searchmap", JSON.toJSONString(map));
		this.getPageCache().put("reMap", null);
		loadList(map);
	}
	
	/**
	 * Any context-menu click opens the mobile menu form floating with no row data, so no next-task
	 * list is attached.
	 */
	public void contextMenuClick(ContextMenuClickEvent contextmenuclickevent) {
		super.contextMenuClick(contextmenuclickevent);
		Map map = new HashMap();
		showForm("wf_mobilemenu_mob", map);
	}

	/**
	 * Fills map with each cached search-map key it lacks, so values already in map win; cached
	 * keys with null values are not copied. Example: map {searchValue: x} with cache {searchValue:
	 * y, bill: b} becomes {searchValue: x, bill: b}.
	 */
	private void build(Map map) {
		String searchmapstr = this.getPageCache().get("searchmap");
		if (!StringUtils.isEmpty(searchmapstr)) {
			Map searchMap = JSON.parseObject(searchmapstr);
			Iterator it = searchMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (!map.containsKey(key)) {
					if (value == null) {
						map.remove(key);
						continue;
					}
					map.put(key, value);
				}
			}
		}
	}

	/**
	 * Pull-to-refresh reloads list and counts only outside selection mode, so it does not discard
	 * a selection in progress.
	 */
	public void pullRefesh(PullRefreshEvent evt) {
		String batchapprove = this.getPageCache().get("batchapprove");
		if(StringUtils.isEmpty(batchapprove)||!"true".equals(batchapprove)){
			reloadList();
		}
	}

	/**
	 * Serves the card entry's paging with an estimated, not counted, total. For page 2 onward with
	 * rows, it advances PageNo and fetches the next slice as row arrays; otherwise it keeps the
	 * first row and drops rows whose bill name, date and text positions 4 to 6 are all empty.
	 */
	@Override
	public void entryGridBindData(EntryGridBindDataEvent entrygridbinddataevent) {
		int pageindex = (int) entrygridbinddataevent.getData().get("pageindex");
		int rowcount = (int) entrygridbinddataevent.getData().get("rowcount");
		int datacount = 1000;
		// A full last load claims 1000 rows in (1000+10)/10 = 101 pages; with thispagesize 7 it
		// becomes (7+10)/10 = 1 page and datacount 0.
		int pagecount = (datacount+PAGESIZE)/PAGESIZE;
		String thispagesize = this.getPageCache().get("thispagesize");
		int nowsize = 0;
		if(!StringUtils.isEmpty(thispagesize)){
			nowsize = Integer.parseInt(thispagesize);
		}
		if(nowsize<PAGESIZE){
			pagecount = (nowsize+PAGESIZE)/PAGESIZE;
			datacount = 0;
		}
		entrygridbinddataevent.getData().replace("pagecount", pagecount);
		List list = new ArrayList();
		if(pageindex>=2&&rowcount!=0){
			addPage();
			Map map = new HashMap();
			build(map);
			// With init false and a result list, existing rows stay and the new items come back as
			// arrays in list rather than as model values.
			getList(map, false,0,list);
		}else{
			List rows = (List) entrygridbinddataevent.getData().get("rows");
			if(rows.size()>0){
				list.add(rows.get(0));
			}
			for(int i=1;i<rows.size();i++){
				List row = (List) rows.get(i);
				String column4 = (String) row.get(4);
				String column5 = (String) row.get(5);
				String column6 = (String) row.get(6);
				if(!StringUtils.isEmpty(column4)||!StringUtils.isEmpty(column5)||!StringUtils.isEmpty(column6)){
					list.add(row);
				}
			}
		}
		entrygridbinddataevent.getData().replace("datacount", datacount);
		entrygridbinddataevent.getData().replace("rows", list);
	}

	/**
	 * Errors from any source are logged and the counting stops there; the tab captions show the
	 * counts reached either way.
	 */
	private void getCount() {
		List<VirtualEntInfo> list = EntInfoLoader.getInstance()
				.getVirtualEntList();
		int myDoingCount = 0;
		int todoCount = 0;
	
		try{
			for (int i = 0; i < list.size(); i++) {
				VirtualEntInfo info = list.get(i);
				IWFService svc = WFServiceFactory.getService(info.getId());
				GetCountParam getcountParam = new GetCountParam();
				getcountParam.setVeid(info.getId());
				WfCountObject wfCountObject = svc.getCount(getcountParam);
				todoCount += wfCountObject.getTodoCount();
				myDoingCount += wfCountObject.getMyTodoCount();
			}
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		setCaption("watingtask", ResManager.loadKDString("待办", "WfListPlugin_9", "bos-wf-task",
				new Object[0]) + "(" + todoCount + ")");
		setCaption("mywaiting", ResManager.loadKDString("我的在办","WfListPlugin_10","bos-wf-task", new Object[0]) + "(" + myDoingCount + ")");
	}

	private void setCaption(String id,String text) {
		Map<String, Object> titlemap = new HashMap();
		titlemap.put("text", new LocaleString(text));
		this.getView().updateControlMetadata(id, titlemap);
	}

	public void loadCustomControlMetas(
			LoadCustomControlMetasArgs loadcustomcontrolmetasargs) {
		super.loadCustomControlMetas(loadcustomcontrolmetasargs);
	}

	/**
	 * Loads the tab counts once the page is shown, then reports 100 percent progress.
	 */
	@Override
	public void onProgress(ProgressEvent evt) {
		getCount();
		evt.setProgress(100);
	}

	@Override
	public void cellDoubleClick(CellClickEvent arg0) {
		logger.info("cellDoubleClick");
	}
	
	/**
	 * Maps priority code "60" to the important label and "100" to the urgent label; any other
	 * value, including null, gives an empty string.
	 */
	private String getPriorityName(String priority){
		if("60".equals(priority)){
			return ResManager.loadKDString("重要", "WFTaskConstanst_0",
					"bos-wf-task", new Object[0]);
		}else if("100".equals(priority)){
			return ResManager.loadKDString("紧急", "WFTaskConstanst_1",
					"bos-wf-task", new Object[0]);
		}
		return "";
	}

	/**
	 * Handles only "callAppMethod" events with non-empty data; the event name goes on as the
	 * client method name used to pick the tasks to hide.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		String data = e.getEventArgs();
		if(!("callAppMethod".equalsIgnoreCase(e.getKey()) && !WfUtils.isEmpty(data))) {
			return;
		}
		hideTask(e.getEventName(), data);
	}
	
	/**
	 * Resolves task ids from the client call, hides them through TaskRuntimeService and reloads;
	 * any failure, including one during the reload, is only logged.
	 */
	private void hideTask(String methodName, String data) {
		try {
			List<Long> taskIds = ClientCommandUtils.getTargetTaskIdsByClient(this.getView(), methodName, data);
			if(taskIds.isEmpty()) {
				return ;
			}
			TaskRuntimeService.create().hideTaskCmd(taskIds);
			// 重新加载列表
			reloadList();
		} catch(Exception e) {
			logger.info(String.format("隐藏第三方任务&刷新列表报错:[%s]", WfUtils.getExceptionStacktrace(e)));
		}
	}
	
	/**
	 * 重新加载列表
	 */
	private void reloadList() {
		loadList(new HashMap());
		getCount();
	}

	static {
		// Looks up the task-feature class by name; any failure is swallowed, leaving both fields
		// null.
		try {
			TASK_FEATURE_UTIL = Class.forName("kd.bos.workflow.autogonext.util.TaskFeatureUtil");
			TASK_FEATURE_UTIL_METHOD = TASK_FEATURE_UTIL.getDeclaredMethod("isAutoExeNextTask");
		} catch (Exception e) {
		}
	}
}
