// Stand-in for the host platform: the light-app context a sign-in ticket stands for.
package kd.bos.login.yunzhijia;

public class YunzhijiaAppContext {

    private final String eid;

    public YunzhijiaAppContext(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }
}
