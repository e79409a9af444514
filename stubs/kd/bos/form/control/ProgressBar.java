// Stand-in for the host platform: a progress bar; once started, the client polls it and its
// progress listeners report the progress.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;

    public ProgressBar(String key) {
        super(key);
    }

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    /**
     * One poll of the client: returns the progress the listeners report (the bar stops at 100), or
     * -1 when the bar is not running.
     */
    public int progress() {
        if (!started) {
            return -1;
        }
        ProgressEvent evt = new ProgressEvent(this);
        for (ProgresssListener listener : listeners) {
            listener.onProgress(evt);
        }
        started = evt.getProgress() < 100;
        return evt.getProgress();
    }
}
