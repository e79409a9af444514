package kd.bos.workflow.task.mobile.eas.utils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.task.mobile.api.model.MyListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfListObject;
import kd.bos.workflow.task.mobile.api.model.WfMyListObject;

/**
 * Helpers of the mobile lists: merging the sources' rows into one page, the search conditions kept
 * in the page cache ("searchmap") and their labels, and the dates shown.
 */
public class ListUtils {

    /** 我的申请列表每页条数 */
    public static final int MY_LIST_PAGE_SIZE = 10;

    /** Keys of the condition labels: "search__" and the condition's key in the search map. */
    private static final String SEARCH_PREFIX = "search__";

    /** The search conditions shown as removable labels (the search text has its own box). */
    private static final String[] LABEL_KEYS = { "bill", "searchtime", "priority" };

    /**
     * Removes the condition a click stands for from the cached search map: "search__x" removes x
     * (the time range takes its dates with it), "searchcancel" and "cancelimage" the search text,
     * any other key nothing. The per-source merge offsets ("reMap") are cleared either way, as the
     * list is reloaded from its first row.
     * @return the conditions left
     */
    public static Map<String, Object> removeSearchKey(IPageCache pageCache, String key) {
        String searchmap = pageCache.get("searchmap");
        // An empty cache starts from an empty map, so a click with nothing cached still answers a
        // map.
        Map<String, Object> map = WfUtils.isEmpty(searchmap) ? new HashMap<>() : JSON.parseObject(searchmap);
        String condition = null;
        // The prefix may stand anywhere in the key: everything after its first "search__" is the
        // condition, and a key ending at the prefix gives "".
        if (key != null && key.indexOf(SEARCH_PREFIX) > -1) {
            condition = key.substring(key.indexOf(SEARCH_PREFIX) + SEARCH_PREFIX.length());
        } else if ("searchcancel".equals(key) || "cancelimage".equals(key)) {
            condition = "searchValue";
        }
        if (condition != null) {
            map.remove(condition);
            if ("searchtime".equals(condition)) {
                map.remove("beginDate");
                map.remove("endDate");
            }
            // The map is written back only when a condition was named; an unknown key leaves the
            // cached conditions as they were.
            pageCache.put("searchmap", JSON.toJSONString(map));
        }
        // Cleared even when nothing was removed, so the next load starts every source from its
        // first row.
        pageCache.put("reMap", null);
        return map;
    }

    /**
     * The bills (entity numbers, comma separated) chosen for a source. The "bill" condition is a
     * comma-separated text or a list; an item "eid:number" belongs to that source only, a bare
     * number to every source. Empty when none is for this source.
     */
    public static String getBillforEid(Map map, String eid) {
        Object bill = map.get("bill");
        if (bill == null) {
            return "";
        }
        // A text is split at commas; a collection is used as it is. Example: "a, 2:b, 3:c" for eid
        // "2" gives "a,b".
        Collection<?> items = bill instanceof Collection ? (Collection<?>) bill : Arrays.asList(bill.toString().split(","));
        List<String> bills = new ArrayList<>();
        for (Object item : items) {
            String text = String.valueOf(item).trim();
            int colon = text.indexOf(':');
            if (colon < 0 && !text.isEmpty()) {
                bills.add(text);
            } else if (colon > 0 && text.substring(0, colon).equals(eid) && colon < text.length() - 1) {
                bills.add(text.substring(colon + 1).trim());
            }
        }
        return String.join(",", bills);
    }

    /**
     * The priorities chosen (values such as "60", "100"), comma separated without blanks; empty
     * when none.
     */
    public static String getPriority(String priority) {
        List<String> values = new ArrayList<>();
        if (priority != null) {
            // Blank items and spaces go: " 60, ,100" gives "60,100"; null gives "".
            for (String value : priority.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return String.join(",", values);
    }

    /**
     * The date shown on a row, "yyyy-MM-dd HH:mm", from the date text the service gave (the
     * default date-time format); a text that is not such a date is shown as it is.
     */
    public static String parseDate(String date) {
        if (WfUtils.isEmpty(date)) {
            return "";
        }
        try {
            // A new SimpleDateFormat on each call, so no formatter is shared between threads.
            // parse reads from the start of the text and ignores whatever follows the date.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateFormat.getDateTimeInstance().parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The cached search conditions as url parameters ("&key=value", encoded), so a bill opened by
     * url can reopen the list with them; empty when there are none.
     */
    public static String getUrlParam(String searchmapstr) {
        StringBuilder param = new StringBuilder();
        if (WfUtils.isEmpty(searchmapstr)) {
            return "";
        }
        Map<String, Object> map = JSON.parseObject(searchmapstr);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Conditions with an empty value add no parameter. Only the value is encoded; the key
            // is appended as it is.
            if (WfUtils.isEmpty(entry.getValue())) {
                continue;
            }
            try {
                param.append('&').append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this is not reached.
                throw new IllegalStateException(e);
            }
        }
        return param.toString();
    }

    /**
     * Shows a label ("search__" + key) for each condition in force, with its value as text (the
     * time range as "begin~end" when it has dates), and hides the labels of the others.
     */
    public static void showConditionLabel(Map map, IFormView view) {
        for (String key : LABEL_KEYS) {
            Object value = map.get(key);
            Map<String, Object> meta = new HashMap<>();
            // Set for every key, so the label of a condition no longer in force is hidden, not
            // left showing its old text.
            meta.put("vi", WfUtils.isNotEmpty(value));
            if (WfUtils.isNotEmpty(value)) {
                String text = String.valueOf(value);
                // A range with only a begin date shows "begin~"; with neither date the condition's
                // own value is the text.
                if ("searchtime".equals(key) && (WfUtils.isNotEmpty(map.get("beginDate")) || WfUtils.isNotEmpty(map.get("endDate")))) {
                    text = (map.get("beginDate") == null ? "" : map.get("beginDate")) + "~"
                            + (map.get("endDate") == null ? "" : map.get("endDate"));
                }
                meta.put("text", new LocaleString(text));
            }
            view.updateControlMetadata(SEARCH_PREFIX + key, meta);
        }
    }

    /**
     * Merges the task rows of the sources into one page.
     * @param sourceList one map per source: "object" (its WfListObject) and "fflag" (its version)
     * @param orderBy "asc" for oldest first, anything else newest first; each source's rows must
     *            already be in that order
     * @return "list": at most pageSize rows; "&lt;version&gt;size": the rows taken from each source
     */
    public static Map<String, Object> sort(List sourceList, String orderBy, int pageSize) {
        return merge(sourceList, orderBy, pageSize);
    }

    /**
     * Merges the my-application rows (WfMyListObject) of the sources into one page of
     * MY_LIST_PAGE_SIZE rows, as sort does.
     */
    public static Map<String, Object> sortMyList(List sourceList, String orderBy) {
        return merge(sourceList, orderBy, MY_LIST_PAGE_SIZE);
    }

    private static Map<String, Object> merge(List<Map<String, Object>> sourceList, String orderBy, int pageSize) {
        // Any value but "asc" in any case, null included, gives newest first.
        boolean asc = "asc".equalsIgnoreCase(orderBy);
        List<List<? extends MyListItemObject>> rows = new ArrayList<>(sourceList.size());
        for (Map<String, Object> source : sourceList) {
            Object object = source.get("object");
            // A source object that is not a WfListObject is cast to WfMyListObject: any other type
            // throws ClassCastException, and null throws NullPointerException.
            rows.add(object instanceof WfListObject ? ((WfListObject) object).getIlist() : ((WfMyListObject) object).getIlist());
        }
        // taken[i] is the index of the next untaken row of source i, and at the end the number of
        // rows that source gave.
        int[] taken = new int[rows.size()];
        List<MyListItemObject> list = new ArrayList<>(pageSize);
        // A k-way merge: each step compares only the heads of the sources. A pageSize of 0 or less
        // gives an empty list and every size 0.
        while (list.size() < pageSize) {
            // The next row is the newest (or oldest) of the sources' first rows not yet taken.
            int pick = -1;
            // Never compared while pick is -1: the first head found always becomes the pick.
            long pickTime = 0L;
            for (int i = 0; i < rows.size(); i++) {
                if (taken[i] < rows.get(i).size()) {
                    long time = getTime(rows.get(i).get(taken[i]).getDate());
                    // The comparison is strict, so on equal times the earlier source wins. Rows
                    // without a readable date go last when newest first, and first when oldest
                    // first.
                    if (pick < 0 || (asc ? time < pickTime : time > pickTime)) {
                        pick = i;
                        pickTime = time;
                    }
                }
            }
            // Every source is used up, so the page holds fewer than pageSize rows.
            if (pick < 0) {
                break;
            }
            list.add(rows.get(pick).get(taken[pick]++));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("list", list);
        for (int i = 0; i < taken.length; i++) {
            // The key is fflag followed by "size": fflag "v2" gives "v2size", a null fflag gives
            // "nullsize". Sources with the same fflag overwrite each other, and the last one wins.
            result.put(sourceList.get(i).get("fflag") + "size", taken[i]);
        }
        return result;
    }

    /** A row's date in milliseconds; a missing or unreadable date counts as the oldest. */
    private static long getTime(String date) {
        try {
            // Parsed with the default locale's date-time format, the same one parseDate reads.
            return WfUtils.isEmpty(date) ? Long.MIN_VALUE : DateFormat.getDateTimeInstance().parse(date).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Opens the sender's card in the mobile IM app (callAPPApi "personInfo" with the sender's open
     * id); nothing when the sender has no IM id.
     */
    public static void callYZJApi(String fxtid, IFormView view) {
        // With no IM id no client command is sent.
        if (WfUtils.isEmpty(fxtid)) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("openId", fxtid);
        Map<String, Object> call = new HashMap<>();
        call.put("method", "personInfo");
        call.put("args", args);
        view.executeClientCommand("callAPPApi", call);
    }
}
