/*
 * Shows a mobile list of workflow items gathered from each virtual enterprise that EntInfoLoader
 * returns, optionally narrowed by a bill condition, and handles paging, filtering and opening
 * those items. getList does the main work. For each enterprise it joins items left over in the
 * page cache with the next backend page and lets ListUtils sort the merged result. It then writes
 * the rows into the entryentity card entry on a first load, or into the grid-binding row list on
 * later pages. It also records each item in a JSON model cache keyed by absolute row index. The
 * page cache holds the shared state: PageNo, searchmap, reMap, thispagesize, modelcache, plus a
 * PageNo and a List entry per version. Every fresh load resets PageNo to "1" before calling
 * getList, entryGridBindData advances it before each further page, and cellClick reads the model
 * cache to decide how to open the tapped item.
 */
package kd.bos.workflow.task.mobile.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.MobileSearch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.mobile.api.IWFService;
import kd.bos.workflow.task.mobile.api.WFServiceFactory;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.MyListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfMyListObject;
import kd.bos.workflow.task.mobile.eas.utils.ListUtils;
import kd.bos.workflow.task.mobile.enterprise.EntInfoLoader;
import kd.bos.workflow.task.mobile.enterprise.VirtualEntInfo;
import kd.bos.workflow.task.mobile.session.ContextSession;
import kd.bos.workflow.task.utils.TaskModelUtils;

import org.apache.commons.lang.StringUtils;

public class WfMyListPlugin extends AbstractMobBillPlugIn implements CellClickListener, ICloseCallBack,
		MobileSearchTextChangeListener, PullRefreshListener ,EntryGridBindDataListener{

	protected static Log logger = LogFactory.getLog(WfMyListPlugin.class);

	/**
	 * Items requested per backend page per enterprise. It is also the stride that turns a row's
	 * position within a page into its absolute row index, and the divisor for the grid page count.
	 */
	public static final int PAGESIZE = 10;

	public void initialize() {

		// The card entry's cell click, pull refresh and data binding events all come back to this
		// plugin. The listed keys route to click(EventObject) and the search box routes to
		// click(MobileSearchTextChangeEvent).
		CardEntry mcGrid = (CardEntry)this.getControl("entryentity");
		mcGrid.addCellClickListener(this);
		mcGrid.addPullRefreshlisteners(this);
		mcGrid.addDataBindListener(this);
		addClickListeners("chooseicon", "searchitembar", "searchcancel", "showfilter","cancelimage");

		MobileSearch ms = (MobileSearch)this.getControl("mobilesearchap1");
		ms.addMobileSearchTextChangeListener(this);

	}



	@Override
	public void onGetControl(OnGetControlArgs e) {
		// Keys containing search__ are not fixed controls: each one is built on demand as a Vector
		// with this plugin as click listener, so tapping one reaches the search__ branch of click.
		if(e.getKey() != null && e.getKey().indexOf("search__") > -1){
			Vector vt = new Vector();
			vt.setKey(e.getKey());
			vt.setView(this.getView());
			vt.addClickListener(this);
			e.setControl(vt);
		}
		super.onGetControl(e);
	}
	public void click(EventObject evt) {
		Control source =(Control)evt.getSource();
		String key = source.getKey();
		// Entering search hides the toolbar; cancelling brings it back.
		if("searchitembar".equals(key)){
			this.getView().setVisible(false, new String[]{"mtoolbarap"});
		}else if( "searchcancel".equals(key) || "cancelimage".equals(key) ){
			this.getView().setVisible(true, new String[]{"mtoolbarap"});
			// Cancelling drops every saved condition: it goes to page 1, empties searchmap and
			// does a fresh load with an empty map.
			this.getPageCache().put("PageNo", "1");
			this.getPageCache().put("searchmap", "");
			this.getList(new HashMap(),true,0,null);
		}
		else if("showfilter".equals(key)){
			// showfilter holds "true" while the filter form is embedded; tapping again hides that
			// form and restores the list panel without reloading.
			String showfilter = this.getPageCache().get("showfilter");
			if("true".equals(showfilter)){
				this.getPageCache().put("showfilter", "");
				this.getView().setVisible(true, new String[]{"billpanel"});
				this.getView().setVisible(false, new String[]{"choosepanel"});
			}else{
				// The form id picks the filter page key: mydoing for the wf_mobilemylist_mob form,
				// mydone for any other form that hosts this plugin.
				if("wf_mobilemylist_mob".equals(getView().getFormShowParameter().getFormId()))
				{
					showFilter("wf_mobiletaskfilternew","choosepanel","getfilter","mydoing");
				}else
				{
					showFilter("wf_mobiletaskfilternew","choosepanel","getfilter","mydone");
				}
				this.getPageCache().put("showfilter", "true");
			}
		}else if(key.indexOf("search__") > -1){
			this.getPageCache().put("PageNo", "1");
			// Reloads page 1 with the map that ListUtils returns after removing the tapped key
			// from the cached search.
			Map map =ListUtils.removeSearchKey(this.getPageCache(),key);
			getList(map,true,0,null);
		}
	}


	/**
	 * Embeds formId inside panel and swaps it in for billpanel and nolist. With a non-empty
	 * callback name, the close comes back to this plugin and the child gets pageKey plus the
	 * current searchmap JSON; with an empty name neither is set.
	 */
	public void showFilter(String formId,String panel,String callback,String pageKey){
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("formId", formId);
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		if(!StringUtils.isEmpty(callback)){
			CloseCallBack closeCallBack = new CloseCallBack(this.getPluginName(), callback);
			showParameter.setCloseCallBack(closeCallBack);
			Map map = new HashMap();
			map.put("pageKey",pageKey);
			map.put("searchmap",this.getPageCache().get("searchmap"));
			showParameter.setCustomParams(map);
		}
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(panel);
		this.getView().setVisible(false, new String[]{"billpanel"});
		this.getView().setVisible(false, new String[]{"nolist"});
		this.getView().setVisible(true, new String[]{panel});

		getView().showForm(showParameter);

	}

	public void confirmCallBack(MessageBoxClosedEvent mbce) {
		super.confirmCallBack(mbce);
	}


	/**
	 * Sets the vi entry of control id's metadata to show, changing it through control metadata
	 * rather than setVisible.
	 */
	public void showOne(String id,boolean show){
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("vi", show);
		this.getView().updateControlMetadata(id, map);
	}
	/** 初始化方法，绑定个人代办及已办列表数据 */

	public void afterCreateNewData(EventObject e) {
		// Paging and the saved search are reset before the launch parameters are read, so build
		// below merges nothing because searchmap is empty.
		this.getPageCache().put("PageNo", "1");
		this.getPageCache().put("searchmap", "");
		super.afterCreateNewData(e);
		FormShowParameter parameterMap = this.getView().getFormShowParameter();
		String index = (String) parameterMap.getCustomParam("index");
		// When present, index must parse as an int; values above 500 fall back to 0 before
		// location is passed to getList.
		int location = 0;
		if (!StringUtils.isEmpty(index)) {
			if (!StringUtils.isEmpty(index)) {
				location = Integer.parseInt(index);
			}
		}
		if (location > 500) {
			location = 0;
		}
		String bill = (String) parameterMap.getCustomParam("bill");
		Map<String,Object> map = new HashMap<String,Object>();
		// The literal string "null" counts as no bill, as it does for searchtime below.
		if (!StringUtils.isEmpty(bill) && !"null".equals(bill)) {
			map.put("bill", bill);
		}
		String searchValue = (String) parameterMap.getCustomParam("searchValue");
		// A launch-time search value is also put into the search box so the visible text matches
		// the active filter.
		if (!StringUtils.isEmpty(searchValue)) {
			map.put("searchValue", searchValue);
			MobileSearch ms = (MobileSearch)this.getView().getControl("mobilesearchap1");
			ms.setText(searchValue);
		}
		String searchtime = (String) parameterMap.getCustomParam("searchtime");
		if (!StringUtils.isEmpty(searchtime)&&!"null".equals(searchtime)) {
			map.put("searchtime", searchtime);
			map.put("beginDate", parameterMap.getCustomParam("beginDate"));
			map.put("endDate", parameterMap.getCustomParam("endDate"));
		}
		// Saved as searchmap so later pages, pull refresh and filter forms reuse the same
		// conditions.
		build(map);
		this.getPageCache().put("searchmap", JSON.toJSONString(map));
		getList(map,true,location,null);
	}
	/**
	 * With init true, each enterprise starts at backend page 1 and entryentity is rebuilt. With
	 * init false, loading continues from the per-version counters and rows go to resultlist
	 * instead of the model. Items fetched earlier but not yet shown are reused from the
	 * version+"List" cache before the backend is asked again.
	 */
	public void getList(Map map,boolean init, int index,List resultlist) {
		List<VirtualEntInfo> list = EntInfoLoader.getInstance().getVirtualEntList();
		Map reMap = new HashMap();
		// reMap is the previous sorted result; only its per-version size counts are read, and only
		// when init is false.
		if (this.getPageCache().get("reMap") != null) {
			reMap = JSON.parseObject(this.getPageCache().get("reMap"));
		}
		this.getPageCache().put("list", "");
		List<Map<String, Object>> sourceList = new ArrayList<Map<String, Object>>(list.size());
		List cachelist = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			WfMyListObject listObject = new WfMyListObject();
				VirtualEntInfo info = list.get(i);
				String bills = "";
				// Without a bill condition every enterprise is queried; with one, only enterprises
				// for which ListUtils finds a bill id.
				if(!map.containsKey("bill") || !StringUtils.isEmpty(bills = ListUtils.getBillforEid(map,info.getId())) ){
					//取到列表中有多少数据
					String version = info.getVersion();
					int pageNo = 0;
					int size = 0;
					WfMyListObject cacheObject = null;
					// On a fresh load pageNo and size stay 0 and cacheObject stays null, so
					// nothing is reused.
					if(!init){
						//取出 当前已加载 的数量和现在需要返回到的页数
						if (this.getPageCache().get(version+"PageNo") != null) {
							pageNo = Integer.parseInt(this.getPageCache().get(version+"PageNo"));
						}

						if (reMap.get(version+"size") != null) {
							size = (int) reMap.get(version+"size");
						}

						cacheObject = JSON.parseObject(this.getPageCache().get(version+"List"), WfMyListObject.class);
					}
					//判断 每一页需要显示的
					if(cacheObject != null){
						cachelist = cacheObject.getIlist();
					}else{
						cachelist = new ArrayList();
					}
					if( cachelist.size() > 0 ){
						int cacheSize = cachelist.size();
						listObject.getIlist().clear();
						// Copies cached items from offset size to the end, where size is the count
						// stored for this version in the previous reMap. Example: 10 cached items
						// with size 7 carry over items 7 to 9.
						for(int j = size;j<cacheSize;j++){
							listObject.getIlist().add(JSON.parseObject(JSON.toJSONString(cachelist.get(j)), MyListItemObject.class));
						}
					}

					IWFService svc = WFServiceFactory.getService(info.getId());

					//从后台取数据回来
					if(listObject == null || listObject.getIlist().size() < PAGESIZE){
						if(init || (!init && cachelist.size() >= PAGESIZE)){
							pageNo += 1;
							// The incremented page number is stored before the request, so the
							// next pass asks for the following page.
							this.getPageCache().put(version+"PageNo",String.valueOf(pageNo));

							GetListParam  getListParam = new GetListParam();
							if(map.containsKey("bill")){
								String billId = ListUtils.getBillforEid(map,info.getId());
								if(!StringUtils.isEmpty(billId)){
									getListParam.setSearchBill(billId);
								}
							}
							getListParam.setPageNo(pageNo);
							getListParam.setPageSize(PAGESIZE);
							getListParam.setFlag(version);
							getListParam.setVeid(info.getId());
							getListParam.setUserId( RequestContext.get().getUserId() );
							getListParam.setSearchTime((String)map.get("searchtime"));
							getListParam.setBeginDate((String)map.get("beginDate"));
							getListParam.setEndDate((String)map.get("endDate"));
							getListParam.setSearchValue((String)map.get("searchValue"));
							if(map.containsKey("bill")){
								String billId = ListUtils.getBillforEid(map,info.getId());
								if(!StringUtils.isEmpty(billId)){
									getListParam.setSearchBill(billId);
								}
							}
							// The wf_mobilemylist_mob form uses getMyList; any other form id uses
							// getMyOverList.
							WfMyListObject objectEasNew = "wf_mobilemylist_mob".equals(getView().getFormShowParameter().getFormId()) ? svc.getMyList(getListParam) : svc.getMyOverList(getListParam);
							for(int j = 0;j<objectEasNew.getIlist().size();j++){
								listObject.getIlist().add(objectEasNew.getIlist().get(j));
							}
						}
					}
					ListUtils.showConditionLabel(map, getView());

					Map<String,Object> listMap = new HashMap<String,Object>();
					listMap.put("object", listObject);
					listMap.put("veid", info.getId());
					listMap.put("fflag", info.getVersion());
					listMap.put("fname", info.getVersion());
					sourceList.add(listMap);

					//赋值到缓存中
					getPageCache().put(version+"List", JSON.toJSONString(listObject, SerializerFeature.DisableCircularReferenceDetect));
				}

		}


		//根据数据时间对数据进行排序
		IDataModel dataModel = this.getModel();
		// ListUtils merges every enterprise's list. Its result holds the rows under list plus the
		// per-version size counts read on the next non-initial call.
		reMap = ListUtils.sortMyList(sourceList,"");
		getPageCache().put("reMap", JSON.toJSONString(reMap, SerializerFeature.DisableCircularReferenceDetect));

		List reList = (List) reMap.get("list");
		int newsize = reList.size();
		// thispagesize tells entryGridBindData whether this load came back shorter than a page.
		getPageCache().put("thispagesize", String.valueOf(newsize));
		// Only a fresh load clears the card entry and creates one row per item; later pages are
		// delivered through resultlist.
		if(init ){
			dataModel.deleteEntryData("entryentity");
			if(newsize>0)
			{
				dataModel.batchCreateNewEntryRow("entryentity",newsize);
			}
		}
		if(init && newsize == 0){
			this.getView().setVisible(true, new String[]{"nolist"});
		}else{
			this.getView().setVisible(false, new String[]{"nolist"});
		}
		for (int i = 0; i < reList.size(); i++) {
			setModel(dataModel, reList, i,resultlist ,init);
		}
		// Relies on PageNo already being set for this load, as the row indexes in setModel do.
		createModelCache(reList,PAGESIZE);
	}
	/**
	 * Row positions are absolute, so later pages are offset by the earlier ones. Example: page 3
	 * with i = 2 gives 2 + 2 * 10 = 22.
	 */
	public void setModel(IDataModel dataModel, List reList, int i,List resultlist,boolean init) {
		MyListItemObject oj = (MyListItemObject) reList.get(i);
		String date = ListUtils.parseDate(oj.getDate());
		int index = i ;
		if(!init){
			index = i + (this.getPage()-1)*PAGESIZE;
		}

		// With resultlist, the item becomes a raw grid row: index, index+1, two nulls, then photo,
		// bill name, parsed date, text and id, then four empty maps. Without it, the fields go
		// into the entry row created earlier.
		if(resultlist != null){
			JSONArray objlist = new JSONArray();
			objlist.add(index);
			objlist.add(index+1);
			objlist.add(null);
			objlist.add(null);
			objlist.add(oj.getPhoteUrl());
			objlist.add(oj.getBillName());
			objlist.add(date);
			objlist.add(oj.getText());
			objlist.add(oj.getId());
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			objlist.add(new HashMap());
			resultlist.add(objlist);
		}else{
			dataModel.setValue("name", oj.getBillName(), index);
			dataModel.setValue("time", date, index);
			dataModel.setValue("sender", oj.getSender(), index);
			dataModel.setValue("text", oj.getText(), index);
			dataModel.setValue("subject", oj.getSubject(), index);
			dataModel.setValue("photo", oj.getPhoteUrl(), index);
			dataModel.setValue("cometype", oj.getSourceType(), index);
			dataModel.setValue("senderid", oj.getSenderId(), index);
			dataModel.setValue("billid", oj.getBillId(), index);
			dataModel.setValue("veid", oj.getVeid(), index);
			dataModel.setValue("billformid", oj.getFormId(), index);
			dataModel.setValue("billurl", oj.getBillUrl(), index);
			dataModel.setValue("applyid", oj.getId(), index);
		}

		// Both paths push the subject into the row's subjectlabel through a client call on
		// entryentity.
		Map propertiesMap = new HashMap();
		propertiesMap.put("text", oj.getSubject());
		Map pmap = new HashMap();
		pmap.put("subjectlabel", propertiesMap);
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod("entryentity", "setCustomProperties", new Object[] { Integer.valueOf(index), pmap });

	}
	/**
	 * Opens fid as a floating form. It starts from the current form's custom parameters, then
	 * copies in map's entries, so map values win on equal keys. The close always comes back as
	 * getfilter. requestAfterClose is set only when the resulting type is handled. Model cache
	 * rows carry type toApply, while the menu call passes an empty map and so keeps the current
	 * form's type.
	 */
	public void showForm(String fid ,Map<String,String> map){
		Map<String, Object> para = new HashMap<String, Object>();
		FormShowParameter parameter = getView().getFormShowParameter();
		if (parameter != null) {
			para = parameter.getCustomParams();
		}
		if (null == para) {
			para = new HashMap<String, Object>();
		}
		para.put("formId", fid);
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		for( Map.Entry entry:map.entrySet()){
			showParameter.setCustomParam((String)entry.getKey(), entry.getValue());
		}
		CloseCallBack closeCallBack = new CloseCallBack(this, "getfilter");
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Floating);

		if("handled".equals(showParameter.getCustomParam("type"))){
			showParameter.setClientParam("requestAfterClose",true);
		}
		getView().showForm(showParameter);
	}
	public void cellClick(CellClickEvent cellclickevent) {
		// The tapped row number is the key into the model cache, which createModelCache filled
		// with absolute indexes.
		int index = cellclickevent.getRow();
		Map modellist = this.getModelCache();
		Map map = (Map) modellist.get(String.valueOf(index));
		String formid = (String) map.get("billformid");
		String veid = (String) map.get("veid");
		String billurl = (String) map.get("billurl");
		// The item's enterprise id becomes the current one in ContextSession before anything is
		// opened.
		ContextSession.setCurrentVid(veid);
		String category = null;
		if(map.containsKey("category")){
			category =  (String) map.get("category");
		}

		boolean isBizTask;
		// isBizTask may be a Boolean or a string. Entries built by transBean2Map have no such key,
		// so the value is null, parseBoolean gives false and the bill branch runs.
		if(map.get("isBizTask") instanceof Boolean){
			isBizTask = ( (Boolean)map.get("isBizTask")).booleanValue();
		}else{

			isBizTask = Boolean.parseBoolean((String)map.get("isBizTask")) ;
		}
		if(isBizTask){

			// Only outer system tasks open here: the task is looked up by taskId with type
			// handled, and its external form link is opened as a URL.
			if(!TaskModelUtils.isOuterSystemTask(category)){
				this.getView().showTipNotification("currently unsupported, will be addressed later.", 3000);
			}else{
				Long taskId = Long.parseLong((String) map.get("taskId"));
				TaskService taskService = ((WorkflowService) ServiceFactory.getService(WorkflowService.class)).getTaskService();
				TaskInfo taskInfo = taskService.findTaskByIdAndType(taskId, "handled");
				TaskModelExternalService taskModelService = TaskModelExternalService.create();
				String trdSsoUrl = taskModelService.getFormServiceLink(taskInfo,false);
				getView().openUrl(trdSsoUrl);
			}
		}else{
			// A blank form id opens the bill by URL; otherwise the bill opens as a floating form.
			if(formid == null || StringUtils.isEmpty(formid.trim())){
				openUrl(billurl,map);
			}else{
				showForm(formid, map);
			}
		}
	}

	/**
	 * Page 1 starts the cache over. Later pages add entries keyed by absolute index, so after two
	 * pages of 10 items the keys are 0 to 19.
	 */
	public void createModelCache(List reList,int pageSizes){
		if(this.getPage() == 1){
			this.clearModelCache();
		}
		Map modelCache = this.getModelCache();
		for(int i=0;i<reList.size();i++){
			int index = i + (this.getPage()-1)*pageSizes;
			Map object = transBean2Map(reList,i);
			modelCache.put(String.valueOf(index), object);
		}
		this.getPageCache().put("modelcache", JSON.toJSONString(modelCache));
	}
	/**
	 * Keeps the raw date, not the parsed one shown in the row. taskId and applyid both hold the
	 * item id, and cellClick parses taskId as a long. The type toApply is the value showForm later
	 * compares.
	 */
	public Map transBean2Map(List reList,int i){
		Map<String,String> object =  new HashMap();
		MyListItemObject oj = (MyListItemObject) reList.get(i);
		object.put("name", oj.getBillName());
		object.put("time", oj.getDate());
		object.put("sender", oj.getSender());
		object.put("text", oj.getText());
		object.put("photo",oj.getPhoteUrl());
		object.put("subject", oj.getSubject());
		object.put("cometype", oj.getSourceType());
		object.put("senderid", oj.getSenderId());
		object.put("billformid", oj.getFormId());
		object.put("veid", oj.getVeid());
		object.put("billurl", oj.getBillUrl());
		object.put("applyid", oj.getId());
		object.put("billid", oj.getBillId());
		object.put("type","toApply");
		object.put("taskId", oj.getId()); //增加taskId的属性
		return object;
	}
	public void clearModelCache(){
		this.getPageCache().remove("modelcache");
	}

	public Map getModelCache(){
		// A missing or empty cache gives an empty map.
		Map modellist =  new HashMap();
		String modelcache = this.getPageCache().get("modelcache");
		if(!StringUtils.isEmpty(modelcache)){
			modellist = JSON.parseObject(modelcache);
		}
		return modellist;
	}


	//页码加一并写回缓存
	public void addPage(){
			// A missing PageNo counts as 1, so the first call stores 2.
			int pageNo = 1;
			String pageNoStr = this.getPageCache().get("PageNo");
			if(!StringUtils.isEmpty(pageNoStr)){
				pageNo = Integer.parseInt(pageNoStr);
			}
			pageNo = pageNo + 1;
			this.getPageCache().put("PageNo", String.valueOf(pageNo));
	}
	public int getPage(){
		// Defaults to 1 when PageNo is missing or empty; a non-numeric value throws.
		int pageNo = 1;
		String pageNoStr = this.getPageCache().get("PageNo");
		if(!StringUtils.isEmpty(pageNoStr)){
			pageNo = Integer.parseInt(pageNoStr);
		}
		return pageNo;
	}


	public void openUrl(String billurl,Map<String,String> map) {
		// ListUtils turns the saved search conditions into URL parameters, which are appended to
		// billurl together with isnew=yes.
		String searchmapstr = this.getPageCache().get("searchmap");
		String param =  ListUtils.getUrlParam(searchmapstr);

		this.getView().openUrl( billurl+param+"&isnew=yes");
	}


	public void cellDoubleClick(CellClickEvent cellclickevent) {

	}


	/**
	 * Any close of a child form hides the filter panel and clears showfilter. Return data with
	 * operation refresh reloads using the saved conditions. Operation search merges the returned
	 * conditions over the saved ones, stores them and reloads page 1.
	 */
	public void closedCallBack(ClosedCallBackEvent e) {
		Object data = e.getReturnData();
		this.getPageCache().put("showfilter", "");
		this.getView().setVisible(true, new String[]{"billpanel"});
		this.getView().setVisible(false, new String[]{"choosepanel"});

		if(data != null ){
			String operation = (String) (((Map)data).get("operation"));
			if("refresh".equals(operation)){
				this.reloadList();
			}else if("search".equals(operation)){
				Map map = (Map) (((Map)data).get("data"));
				this.build(map);
				this.getPageCache().put("searchmap", JSON.toJSONString(map));
				this.getPageCache().put("PageNo", "1");
				getList(map,true,0,null);
			}
		}
	}

	public void click(MobileSearchTextChangeEvent mobilesearchtextchangeevent) {
		// Each text change sets a new searchValue but keeps the other saved conditions through
		// build, then clears reMap and reloads from page 1.
		String searchText = mobilesearchtextchangeevent.getText();
		this.getPageCache().put("PageNo", "1");
		Map map = new HashMap();
		map.put("searchValue", searchText);
		build(map);
		this.getPageCache().put("searchmap", JSON.toJSONString(map));
		this.getPageCache().put("reMap", null);
		getList(map,true,0,null);
	}

	@Override
	public void contextMenuClick(ContextMenuClickEvent contextmenuclickevent) {
		super.contextMenuClick(contextmenuclickevent);
		// Opens wf_mobilemenu_mob floating, carrying only the current form's custom parameters.
		Map map = new HashMap();
		this.showForm("wf_mobilemenu_mob", map);

	}

	/**
	 * Fills map in place from the saved searchmap, but only for keys map lacks, so the caller's
	 * values win. Example: saved searchValue a and bill x, with map holding searchValue b, gives
	 * searchValue b and bill x.
	 */
	public void build(Map map){
		String searchmapstr = this.getPageCache().get("searchmap");
		if (!StringUtils.isEmpty(searchmapstr)) {
			Map searchMap = JSON.parseObject(searchmapstr);
			for (Iterator it = searchMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (!map.containsKey(key)) {
					map.put(key, value);
				}
			}
		}
	}

	/**
	 * Answers the grid's paging request. A pageindex of 2 or more with a nonzero rowcount loads
	 * the next page and returns only those rows; otherwise the incoming rows are filtered.
	 */
	public void entryGridBindData(EntryGridBindDataEvent entrygridbinddataevent) {
		int pageindex = (int) entrygridbinddataevent.getData().get("pageindex");
		int rowcount = (int) entrygridbinddataevent.getData().get("rowcount");
		// By default the grid is told there are 1000 items and (1000 + 10) / 10 = 101 pages, so it
		// keeps asking for more.
		int datacount = WfMyListPlugin.PAGESIZE* 100 ;
		int pagecount = (datacount+WfMyListPlugin.PAGESIZE)/WfMyListPlugin.PAGESIZE ;
		String thispagesize = this.getPageCache().get("thispagesize");
		int nowsize = 0;
		if(!StringUtils.isEmpty(thispagesize)){
			nowsize = Integer.parseInt(thispagesize);
		}
		// A short last load ends paging: with 7 items pagecount is (7 + 10) / 10 = 1 and datacount
		// is 0. Any nowsize from 0 to 9 gives 1.
		if(nowsize < PAGESIZE){
			pagecount = (nowsize+WfMyListPlugin.PAGESIZE)/WfMyListPlugin.PAGESIZE;
			datacount = 0;
		}

		entrygridbinddataevent.getData().replace("pagecount", pagecount);
		List list = new ArrayList();
		if(pageindex >=2 && rowcount!=0 ){
			// PageNo must advance before getList so setModel and createModelCache compute this
			// page's absolute indexes.
			this.addPage();
			Map<String,Object> map = new HashMap<String,Object>();
			this.build(map);
			getList(map,false,0,list);
		}else{
			// The first row is kept as is. Each later row is kept only if position 4, 5 or 6 is
			// non-empty; these are the photo, bill name and date slots in setModel's row layout.
			List rows = (List) entrygridbinddataevent.getData().get("rows");
			if( rows.size() >0){
				list.add(rows.get(0));
			}
			for(int i=1;i<rows.size();i++){
				List row = (List) rows.get(i) ;
				String column4 = (String) row.get(4);
				String column5 = (String) row.get(5);
				String column6 = (String) row.get(6);
				if(!StringUtils.isEmpty(column4) || !StringUtils.isEmpty(column5) || !StringUtils.isEmpty(column6) )
				{
					list.add(row);
				}
			}
		}
		entrygridbinddataevent.getData().replace("datacount", datacount);
		entrygridbinddataevent.getData().replace("rows", list);
	}

	@Override
	public void pullRefesh(PullRefreshEvent evt) {
		this.reloadList();
	}
	/**
	 * Restarts at page 1 with the saved search conditions; used by pull refresh and by a refresh
	 * result from a child form.
	 */
	public void reloadList(){
		this.getPageCache().put("PageNo", "1");
		Map<String,Object> map = new HashMap<String,Object>();
		this.build(map);
		getList(map,true,0,null);
	}

}
