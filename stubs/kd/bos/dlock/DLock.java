// Stand-in for the host platform: distributed locks, kept in this process. A lock belongs to the
// DLock object that took it; another object with the same key is refused (or waits) until it is
// closed.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

public class DLock implements AutoCloseable {

    private static final Map<String, DLock> HOLDERS = new HashMap<>();

    private final String key;
    private final String desc;

    private DLock(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public static DLock create(String key, String desc) {
        return new DLock(key, desc);
    }

    /** The in-process lock has one mode only. */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        return tryLock(0L);
    }

    /** Waits up to waitMillis for the lock; answers whether this object holds it. */
    public boolean tryLock(long waitMillis) {
        return acquire(System.currentTimeMillis() + waitMillis);
    }

    /** Waits, with no timeout, until the lock is free. */
    public void lock() {
        if (!acquire(Long.MAX_VALUE)) {
            throw new IllegalStateException("interrupted while waiting for lock " + key);
        }
    }

    private boolean acquire(long end) {
        synchronized (HOLDERS) {
            while (true) {
                DLock holder = HOLDERS.get(key);
                if (holder == null || holder == this) {
                    HOLDERS.put(key, this);
                    return true;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    HOLDERS.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Releases the lock when this object holds it. */
    @Override
    public void close() {
        synchronized (HOLDERS) {
            if (HOLDERS.get(key) == this) {
                HOLDERS.remove(key);
                HOLDERS.notifyAll();
            }
        }
    }

    public static DLockInfo getLockInfo(String key) {
        synchronized (HOLDERS) {
            DLock holder = HOLDERS.get(key);
            return new DLockInfo(holder == null ? null : holder.desc);
        }
    }
}
