// Stand-in for the host platform: the high-availability policy of a distributed cache.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
