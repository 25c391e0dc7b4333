// Stand-in for the host platform's class kd.bos.cache.CacheFactory.
package kd.bos.cache;

public class CacheFactory {
    private CacheFactory() {
    }

    public static DistributeCache getDistributeCache(String region) {
        return new DistributeCache(region);
    }
}
