// Stand-in for the host platform: a mobile search box; a search goes to its text change listeners.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();
    private String text;

    public MobileSearch(String key) {
        super(key);
    }

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    public String getText() {
        return text;
    }

    /** Shows the text in the box; no search is made. */
    public void setText(String text) {
        this.text = text;
    }

    /** The user searches for text. */
    public void search(String text) {
        this.text = text;
        MobileSearchTextChangeEvent evt = new MobileSearchTextChangeEvent(this, text);
        for (MobileSearchTextChangeListener listener : listeners) {
            listener.click(evt);
        }
    }
}
