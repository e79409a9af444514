// Stand-in for the host platform: how a list shows its pages.
package kd.bos.list;

public enum PageMode {
    Default;

    public String getPageMode() {
        return name();
    }
}
