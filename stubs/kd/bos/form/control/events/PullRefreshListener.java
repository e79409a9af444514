// Stand-in for the host platform: listens to pull-to-refresh on a mobile entry.
package kd.bos.form.control.events;

public interface PullRefreshListener {

    void pullRefesh(PullRefreshEvent evt);
}
