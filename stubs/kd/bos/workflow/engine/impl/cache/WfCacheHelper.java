// Stand-in for the workflow engine: its distributed cache of executing markers.
package kd.bos.workflow.engine.impl.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

public class WfCacheHelper {

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("workflow", new DistributeCacheHAPolicy());
    }

    public static String getAccountId() {
        return RequestContext.get().getAccountId();
    }

    /**
     * Claims the marker; answers 1 when it was free and 0 when another caller holds it.
     */
    public static int putCurrentExecuteBySceneAndKey(String markId) {
        return cache().addToSet(getAccountId() + ".wf." + markId, new String[] { markId }, 3600);
    }

    public static void removeCurrentExecuteBySceneAndKey(String markId) {
        cache().remove(getAccountId() + ".wf." + markId);
    }
}
