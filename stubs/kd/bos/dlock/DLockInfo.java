// Stand-in for the host platform: what is known of a lock's holder.
package kd.bos.dlock;

public class DLockInfo {

    private final String desc;

    public DLockInfo(String desc) {
        this.desc = desc;
    }

    /** The holder's description, or null when nobody holds the lock. */
    public String getDesc() {
        return desc;
    }
}
