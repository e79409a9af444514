/*
 * A generic two-level cache. Objects live only in a local map. A distributed sessionless region
 * holds just each key's last-update time, which lets every node detect a stale local copy. Keys
 * combine the account id, the caller's id and a language, so one id has a separate entry per
 * language. Each get first compares the distributed timestamp with the one this node remembers and
 * drops the local object on mismatch, so an add on one node invalidates the copies on other nodes
 * at their next read.
 */
package kd.bos.workflow.task.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

class TaskModelCache<T> {
    protected static Log logger = LogFactory.getLog(TaskModelCache.class);
    private static final String TASKMODEL = "taskmodel";
    private static final String TRACERTYPE = "TaskModelDefCache";
    /**
     * Local objects, keyed by the full account/id/language key.
     */
    private Map<String, T> cache;
    /**
     * The timestamp this node last saw for each key; checkDisCache compares it with the
     * distributed value.
     */
    private Map<String, String> lastUpdateTimeCache;
    private DistributeSessionlessCache disCache;

    TaskModelCache() {
        this.cache = Collections.synchronizedMap(new HashMap<>());
        this.lastUpdateTimeCache = Collections.synchronizedMap(new HashMap<>());
        disCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(TASKMODEL, new DistributeCacheHAPolicy());
    }

    TaskModelCache(int limit) {
        // Access order true makes get move an entry to the end, so eviction drops the least
        // recently used entry. With limit 20, the put that makes 21 entries evicts the oldest one.
        // Eviction removes only the object, not its remembered timestamp.
        this.cache = Collections.synchronizedMap(new LinkedHashMap<String, T>(limit + 1, 0.75F, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
                boolean removeEldest = size() > limit;
                if (removeEldest) {
                    logger.info(String.format("Cache limit is reached, %s will be evicted", eldest.getKey()));
                }
                return removeEldest;
            }
        });

        this.lastUpdateTimeCache = Collections.synchronizedMap(new HashMap<>());
        disCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(TASKMODEL, new DistributeCacheHAPolicy());
    }

    T get(String key) {
        try (TraceSpan ts = Tracer.create(TRACERTYPE, "getCache")) {
            ts.addTag("id", key);
            String cacheKey = getMultiLangCacheKey(key);
            // The staleness check must run before the read, so a copy superseded on another node
            // comes back as null rather than outdated.
            checkDisCache(cacheKey);
            return cache.get(cacheKey);
        }
    }

    /**
     * Skips the distributed timestamp check, so this can report true for an entry that the next
     * get would drop.
     */
    boolean contains(String key) {
        // 本地缓存中的键带有租户和语言前后缀
        return cache.containsKey(getMultiLangCacheKey(key));
    }

    void add(String key, T object, String lastUpdateTime) {
        try (TraceSpan ts = Tracer.create(TRACERTYPE, "updateCache")) {
            ts.addTag("id", key);
            String cacheKey = getMultiLangCacheKey(key);
            cache.put(cacheKey, object);
            lastUpdateTimeCache.put(cacheKey, lastUpdateTime);
            // Publishing the timestamp is what makes other nodes whose remembered time differs
            // discard their copy on their next get.
            disCache.put(cacheKey, lastUpdateTime);
            logger.info(String.format("updateCache[%s-%s]", cacheKey, lastUpdateTime));
        }

    }

    void remove(String key) {
        try (TraceSpan ts = Tracer.create(TRACERTYPE, "removeCache")) {
            ts.addTag("id", key);
            // The caller gives no language, so every supported language variant of the key is
            // removed, both locally and in the distributed region.
            Lang[] values = WfUtils.getSupportLangs();
            for (Lang lang : values) {
                String cacheKey = getMultiLangCacheKey(key, lang.toString());
                cache.remove(cacheKey);
                disCache.remove(cacheKey);
                lastUpdateTimeCache.remove(cacheKey);
            }
        }
    }

    void clear() {
        cache.clear();
        if (lastUpdateTimeCache != null) {
            if (lastUpdateTimeCache.size() > 0) {
                synchronized (this) {
                    // Keys are copied to an array and removed from the distributed region in one
                    // call; other nodes then find no timestamp and drop their copies on read.
                    String[] keys = lastUpdateTimeCache.keySet().toArray(new String[lastUpdateTimeCache.size()]);
                    disCache.remove(keys);
                }
            }
            lastUpdateTimeCache.clear();
        }
    }

    int size() {
        return cache.size();
    }

    private String getMultiLangCacheKey(String key) {
        // The language comes from the current request context, so the same id resolves to
        // different entries for users with different languages.
        String lang = RequestContext.get().getLang().toString();
        return getMultiLangCacheKey(key, lang);
    }

    private String getMultiLangCacheKey(String id, String lang) {
        return String.format("%s_taskmodeldef_%s_%s", WfCacheHelper.getAccountId(), id, lang);
    }

    private void checkDisCache(String cacheKey) {
        String lastUpdateTime = (String) disCache.get(cacheKey);
        String cacheLastUpdateTime = lastUpdateTimeCache.get(cacheKey);
        // A missing distributed timestamp (removed or expired) also drops the object. For example,
        // local "100" against distributed "200" removes the object and remembers "200", so this
        // get returns null and a later add refills the entry.
        if (lastUpdateTime == null || !lastUpdateTime.equals(cacheLastUpdateTime)) {
            cache.remove(cacheKey);
            lastUpdateTimeCache.put(cacheKey, lastUpdateTime);
        }
    }
}
