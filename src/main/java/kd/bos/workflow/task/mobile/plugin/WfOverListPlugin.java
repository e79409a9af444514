/*
 * Shows a mobile card list of workflow tasks already handled by the current user, merged across
 * every virtual enterprise that EntInfoLoader returns. Clicks and search changes reset the page
 * cache and call getList, which reads the per-enterprise results stored in the page cache and
 * fetches further pages from each enterprise's IWFService through loadList. The merged list from
 * ListUtils.sort then fills the card entry through setModel and is mirrored by createModelCache.
 * Later clicks read row fields back from that cache. Almost all state survives between requests
 * only as strings in the page cache, so writers and readers must agree on keys such as version +
 * "List", version + "PageNo", "reMap" and "modelcache".
 */
package kd.bos.workflow.task.mobile.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.list.MobileSearch;
import kd.bos.workflow.task.mobile.api.IWFService;
import kd.bos.workflow.task.mobile.api.WFServiceFactory;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.ListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfListObject;
import kd.bos.workflow.task.mobile.eas.utils.ListUtils;
import kd.bos.workflow.task.mobile.enterprise.EntInfoLoader;
import kd.bos.workflow.task.mobile.enterprise.VirtualEntInfo;

import org.apache.commons.lang.StringUtils;

public class WfOverListPlugin extends WfMyListPlugin implements CellClickListener, ICloseCallBack,
		MobileSearchTextChangeListener, PullRefreshListener, EntryGridBindDataListener {

	/**
	 * Rows per page; getList widens the fetch size in whole multiples of this value when asked to
	 * reach a given row index.
	 */
	public static final int PAGESIZE = 10;

	/**
	 * Registers this plugin for card entry cell clicks, pull refresh and data binding, toolbar and
	 * photo clicks, and mobile search text changes, so every callback in this class depends on
	 * this step.
	 */
	@Override
	public void initialize() {
		CardEntry mcGrid = this.getControl("entryentity");

		mcGrid.addCellClickListener(this);
		mcGrid.addPullRefreshlisteners(this);
		mcGrid.addDataBindListener(this);
		this.addClickListeners(new String[] { "searchitembar", "searchcancel", "showfilter", "photofp", "photo",
				"cancelimage" });

		MobileSearch ms = this.getControl("mobilesearchap1");
		ms.addMobileSearchTextChangeListener(this);
	}

	/**
	 * Row-level actions read the entry's current row, which is resolved before the key is checked
	 * even when the action does not use it.
	 */
	@Override
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		String key = source.getKey();

		IDataModel model = this.getModel();
		final int index = model.getEntryCurrentRowIndex("entryentity");
		if ("searchitembar".equals(key)) {
			this.getView().setVisible(false, new String[] { "mtoolbarap" });
		} else if ("searchcancel".equals(key) || "cancelimage".equals(key)) {
			this.getView().setVisible(true, new String[] { "mtoolbarap" });
			this.getPageCache().put("PageNo", "1");
			this.getPageCache().put("searchmap", "");
			// 加载列表
			this.getList(new HashMap(), true, 0, null);
		} else if ("showfilter".equals(key) || "choosepanel".equals(key)) {
			// The "showfilter" cache value acts as a toggle: "true" means the filter panel is
			// open, so this click closes it and shows the bill panel again.
			String showfilter = this.getPageCache().get("showfilter");
			if ("true".equals(showfilter)) {
				this.getPageCache().put("showfilter", "");
				this.getView().setVisible(true, new String[] { "billpanel" });
				this.getView().setVisible(false, new String[] { "choosepanel" });
			} else {
				showFilter("wf_mobiletaskfilternew", "choosepanel", "getfilter", "done");
				this.getPageCache().put("showfilter", "true");
			}
		} else if ("photofp".equals(key)) {
			// 读取表体数据
			String fxtid = this.getValueFromCache("fxtid", index);
			ListUtils.callYZJApi(fxtid, this.getView());
		}

		else if (key.indexOf("search__") > -1) {
			this.getPageCache().put("PageNo", "1");
			Map map = ListUtils.removeSearchKey(this.getPageCache(), key);
			this.getList(map, true, 0, null);
		}
	}

	/**
	 * When init is true the entry is cleared and rebuilt; otherwise rows from the page cache are
	 * appended. index > 0 asks for enough rows to reach that row, and a non-null resultlist
	 * collects row arrays instead of writing to the model.
	 */
	@Override
	public void getList(Map map, boolean init, int index, List resultlist) {

		List<VirtualEntInfo> list = EntInfoLoader.getInstance().getVirtualEntList();
		Map reMap = new HashMap<>();
		// reMap is the previous sort result; its version + "size" entries record how many items of
		// each enterprise were already shown.
		if (this.getPageCache().get("reMap") != null) {
			reMap = JSON.parseObject(this.getPageCache().get("reMap"));
		}
		this.getPageCache().put("list", "");
		int newPageSize = PAGESIZE;
		// For example, index 25 gives PageNo 3 and newPageSize 30, so one request returns enough
		// rows to reach row 25.
		if (index > 0) {
			this.getPageCache().put("PageNo", String.valueOf((index / PAGESIZE) + 1));
			newPageSize = ((index / PAGESIZE) + 1) * PAGESIZE;
		}

		List sourceList = new ArrayList();
		WfListObject cacheObject = new WfListObject();
		List cachelist = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			WfListObject listObject = new WfListObject();
			VirtualEntInfo info = list.get(i);
			String version = info.getVersion();
			int pageNo = 0;
			int size = 0;
			// With a bill condition, an enterprise is skipped entirely unless the condition holds
			// a bill for that enterprise's id.
			if (!map.containsKey("bill")
					|| !StringUtils.isEmpty(ListUtils.getBillforEid(map, info.getId()))) {
				cacheObject = null;
				// On a first load the cache is ignored and paging starts at zero; otherwise paging
				// and the already-shown count resume from the cache.
				if (!init) { // 不是第一次加载时
					if (this.getPageCache().get(version + "PageNo") != null) {
						pageNo = Integer.parseInt(this.getPageCache().get(version + "PageNo"));
					}
					if (reMap.get(version + "size") != null) {
						size = (Integer) reMap.get(version + "size");
					}

					cacheObject = JSON.parseObject(this.getPageCache().get(version + "List"), WfListObject.class);
				}
				if (cacheObject != null) {
					cachelist = cacheObject.getIlist();
				} else {
					cachelist = new ArrayList();
				}
				// Only the cached items after the first size entries are kept, because those were
				// already placed on earlier pages; each is copied through JSON into a
				// ListItemObject.
				if (cachelist.size() > 0) { // 有缓存数据
					int cacheSize = cachelist.size();
					listObject.getIlist().clear();
					for (int j = size; j < cacheSize; j++) {
						listObject.getIlist()
								.add(JSON.parseObject(JSON.toJSONString(cachelist.get(j)), ListItemObject.class));
					}
				}

				IWFService svc = WFServiceFactory.getService(info.getId());

				if ((listObject == null || listObject.getIlist().size() < newPageSize)) {
					// On a refresh or paging call a new page is fetched only when the cache held
					// at least a full page, which suggests more rows remain on the server.
					if (init || (!init && cachelist.size() >= newPageSize)) {
						pageNo++;
						loadList(map, listObject, info, version, pageNo, svc, newPageSize);
						// When jumping to a row index the stored page number is taken from the
						// index rather than the counter incremented above.
						if (index > 0) {
							pageNo = (index / PAGESIZE) + 1;
						}
						this.getPageCache().put(version + "PageNo", String.valueOf(pageNo));
					}

				}
				ListUtils.showConditionLabel(map, this.getView());

				// Each enterprise contributes one map with its items, id and version;
				// ListUtils.sort merges these maps into one list of at most newPageSize items.
				Map listMap = new HashMap();
				listMap.put("object", listObject);
				listMap.put("veid", info.getId());
				listMap.put("fflag", info.getVersion());
				listMap.put("fname", info.getVersion());
				sourceList.add(listMap);

				// This enterprise's remaining and newly fetched items are stored so the next
				// getList call can continue from them.
				this.getPageCache().put(version + "List",
						JSON.toJSONString(listObject, SerializerFeature.DisableCircularReferenceDetect));

			}

		}

		IDataModel dataModel = this.getModel();

		reMap = ListUtils.sort(sourceList, "", newPageSize);
		this.getPageCache().put("reMap",
				JSON.toJSONString(reMap, SerializerFeature.DisableCircularReferenceDetect));

		List reList = (List) reMap.get("list");
		int newsize = reList.size();
		this.getPageCache().put("thispagesize", String.valueOf(newsize));
		// Rows are recreated only on a first load; for later pages setModel writes at offsets
		// computed from getPage().
		if (init) {
			dataModel.deleteEntryData("entryentity");
			if (newsize > 0) {
				dataModel.batchCreateNewEntryRow("entryentity", newsize);
			}
		}
		if (init && newsize == 0) {
			this.getView().setVisible(true, new String[] { "nolist" });
		} else {
			this.getView().setVisible(false, new String[] { "nolist" });
		}

		for (int i = 0; i < reList.size(); i++) {
			setModel(dataModel, reList, i, newPageSize, resultlist, init);
		}
		createModelCache(reList, newPageSize, init);
		// Asks the client card view to show the requested row once it has been loaded.
		if (index > 0) {
			this.getView().getService(IClientViewProxy.class).invokeControlMethod("cardentryviewap",
					"setRowVisible", new Object[] { index });
		}

	}

	/**
	 * Builds the query from the search conditions and the current user, asks the enterprise's
	 * service for one page of handled tasks, and appends the results to listObject.
	 */
	private void loadList(Map map, WfListObject listObject, VirtualEntInfo info, String version, int pageNo,
			IWFService svc, int size) {
		GetListParam getListParam = new GetListParam();
		if (map.containsKey("bill")) {
			String billId = ListUtils.getBillforEid(map, info.getId());
			if (!StringUtils.isEmpty(billId)) {
				getListParam.setSearchBill(billId);
			}
		}
		getListParam.setPageNo(pageNo);
		getListParam.setPageSize(size);
		getListParam.setFlag(version);
		getListParam.setVeid(info.getId());
		getListParam.setUserId(RequestContext.get().getUserId());
		getListParam.setSearchTime((String) map.get("searchtime"));
		getListParam.setBeginDate((String) map.get("beginDate"));
		getListParam.setEndDate((String) map.get("endDate"));
		getListParam.setSearchValue((String) map.get("searchValue"));
		WfListObject objectEasNew = svc.getOverList(getListParam);
		for (int j = 0; j < objectEasNew.getIlist().size(); j++) {
			listObject.getIlist().add(objectEasNew.getIlist().get(j));
		}
	}

	/**
	 * Writes one sorted item either as a data-bind row array or as model values, then sets its
	 * photo and subject label on the client.
	 */
	private void setModel(IDataModel dataModel, List reList, int i, int pageSize, List resultlist, boolean init) {
		ListItemObject oj = (ListItemObject) reList.get(i);
		String date = ListUtils.parseDate(oj.getDate());
		int index = i;
		// After the first load, row i lands after all earlier pages; for example, with page 2 and
		// size 10, i = 3 becomes row 13.
		if (!init) {
			index = i + (this.getPage() - 1) * pageSize;
		}
		if (resultlist != null) {
			dataModel.getEntryRowCount("entryentity");
			// The array order of row index, sequence number, two nulls, fields, id and four empty
			// maps must match the column layout that the data-bind consumer expects.
			JSONArray objlist = new JSONArray();
			objlist.add(index);
			objlist.add(index + 1);
			objlist.add(null);
			objlist.add(null);

			objlist.add(oj.getBillName());
			objlist.add(date);
			objlist.add(oj.getProDefName());
			objlist.add(oj.getText());

			objlist.add(oj.getId());

			objlist.add(new HashMap());
			objlist.add(new HashMap());

			objlist.add(new HashMap());
			objlist.add(new HashMap());
			resultlist.add(objlist);
		} else {
			dataModel.setValue("fprodefname", oj.getProDefName(), index);
			dataModel.setValue("name", oj.getBillName(), index);
			dataModel.setValue("time", date, index);
			dataModel.setValue("sender", oj.getSender(), index);
			dataModel.setValue("text", oj.getText(), index);
			dataModel.setValue("subject", oj.getSubject(), index);
			dataModel.setValue("cometype", oj.getSourceType(), index);
			dataModel.setValue("senderid", oj.getSenderId(), index);
			dataModel.setValue("billid", oj.getBillId(), index);

			dataModel.setValue("veid", oj.getVeid(), index);
			dataModel.setValue("billformid", oj.getFormId(), index);
			dataModel.setValue("billUrl", oj.getBillUrl(), index);
			dataModel.setValue("assignid", oj.getId(), index);
			dataModel.setValue("fxtid", oj.getFxtid(), index);

		}

		Map propertiesMap = new HashMap();
		propertiesMap.put("text", oj.getSubject());

		Map photoSrcMap = new HashMap();
		Map photoMap = new HashMap();

		photoSrcMap.put("src", oj.getPhoteUrl());
		photoMap.put("photo", photoSrcMap);
		photoMap.put("subjectlabel", propertiesMap);

		// Photo URL and subject are client-only properties, so they are pushed to the card entry
		// for each row on both paths.
		this.getView().getService(IClientViewProxy.class).invokeControlMethod("entryentity",
				"setCustomProperties", new Object[] { index, photoMap });
	}

	/**
	 * Mirrors every shown item into a map keyed by its absolute row index and stores the map in
	 * the page cache as JSON for getValueFromCache.
	 */
	private void createModelCache(List reList, int pageSize, boolean init) {
		// Page one starts a fresh cache, so stale rows from a previous search do not stay under
		// the same keys.
		if (this.getPage() == 1) {
			this.clearModelCache();
		}

		Map modelCache = this.getModelCache();
		int pageNo = this.getPage();
		if (init) {
			pageNo = 1;
		}

		for (int i = 0; i < reList.size(); i++) {
			// For example, i = 4 on page 3 with page size 10 gives key "24".
			int index = i + (pageNo - 1) * pageSize;
			Map object = new HashMap(17);
			ListItemObject oj = (ListItemObject) reList.get(i);
			object.put("fprodefname", oj.getProDefName());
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
			object.put("type", "handled");
			object.put("taskId", oj.getId());

			object.put("category", oj.getCategory());
			object.put("isBizTask", oj.isBizTask());

			modelCache.put(String.valueOf(index), object);
		}
		this.getPageCache().put("modelcache", JSON.toJSONString(modelCache));
	}

	/**
	 * Looks up the row's map by its index as a string and returns the named field cast to String,
	 * so it depends on createModelCache having stored that row.
	 */
	private String getValueFromCache(String id, int i) {
		Map modellist = this.getModelCache();

		Map object = (Map) modellist.get(String.valueOf(i));

		return (String) object.get(id);
	}

}
