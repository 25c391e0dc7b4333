// Stand-in for the host platform's class kd.bos.cache.DistributeCache.
package kd.bos.cache;

import java.util.Map;

import kd.bos.standin.Host;

/** A region of the host's shared cache: values by type and key (the entries a run put in Host). */
public class DistributeCache {
    private final String region;

    public DistributeCache(String region) {
        this.region = region;
    }

    public void remove(String type, String key) {
        Map<String, Object> entries = Host.cache(region).get(type);
        if (entries != null) {
            entries.remove(key);
        }
    }
}
