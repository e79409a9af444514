// Stand-in for the host platform: a distributed cache, kept in this process. Values and sets
// expire after the timeout given with them (seconds).
package kd.bos.cache;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public synchronized Object get(String key) {
        expire(key);
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
        expiries.remove(key);
    }

    public synchronized void put(String key, Object value, int timeout) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + timeout * 1000L);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }

    public synchronized void remove(String[] keys) {
        for (String key : keys) {
            remove(key);
        }
    }

    /**
     * Adds the members to the set under the key and answers how many of them were new.
     */
    @SuppressWarnings("unchecked")
    public synchronized int addToSet(String key, String[] members, int timeout) {
        expire(key);
        Set<String> set = (Set<String>) values.computeIfAbsent(key, k -> new LinkedHashSet<String>());
        int added = 0;
        for (String member : members) {
            added += set.add(member) ? 1 : 0;
        }
        expiries.put(key, System.currentTimeMillis() + timeout * 1000L);
        return added;
    }

    @SuppressWarnings("unchecked")
    public synchronized void removeSetValues(String key, String[] members) {
        Object set = values.get(key);
        if (set instanceof Set) {
            for (String member : members) {
                ((Set<String>) set).remove(member);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized String[] getSetValues(String key) {
        expire(key);
        Object set = values.get(key);
        return set instanceof Set ? ((Set<String>) set).toArray(new String[0]) : new String[0];
    }

    private void expire(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            remove(key);
        }
    }
}
