// Stand-in for the host platform: a mobile card entry (a list of row cards). The user's row
// clicks, pull-to-refresh and the client's requests for rows go to the listeners registered on it.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;

public class CardEntry extends Control {

    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<PullRefreshListener> pullRefreshListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();

    public CardEntry(String key) {
        super(key);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public void addPullRefreshlisteners(PullRefreshListener listener) {
        pullRefreshListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    /** The user taps a row card. */
    public void cellClick(int row) {
        CellClickEvent evt = new CellClickEvent(this, row);
        for (CellClickListener listener : cellClickListeners) {
            listener.cellClick(evt);
        }
    }

    /** The client asks for a page of rows; the listeners answer in the same data map. */
    public void bindData(Map<String, Object> data) {
        EntryGridBindDataEvent evt = new EntryGridBindDataEvent(this, data);
        for (EntryGridBindDataListener listener : dataBindListeners) {
            listener.entryGridBindData(evt);
        }
    }
}
