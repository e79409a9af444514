// Stand-in for the host platform: the message service's cache of the outer task model sign.
package kd.bos.message.channel.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

public class MsgServiceCacheHelper {

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("msgservice", new DistributeCacheHAPolicy());
    }

    private static String key() {
        return RequestContext.get().getAccountId() + ".outerTaskModelDefinition";
    }

    public static String getOuterTaskModelDefinitionSign() {
        return (String) cache().get(key());
    }

    public static void putOuterTaskModelDefintionSign(String sign) {
        cache().put(key(), sign);
    }

    public static void removeOuterTaskModelDefintionSign() {
        cache().remove(key());
    }
}
