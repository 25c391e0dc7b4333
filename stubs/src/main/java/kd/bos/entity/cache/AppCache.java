// Stand-in for the host platform's class kd.bos.entity.cache.AppCache.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.Host;

/** An application's cache: entries kept in the host's shared cache (region = app name). */
public class AppCache {
    private static final String TYPE = "AppCache";

    private AppCache() {
    }

    public static IAppCache get(String appName) {
        return new IAppCache() {
            private Map<String, Object> entries() {
                return Host.cache(appName).computeIfAbsent(TYPE, k -> new HashMap<>());
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(entries().get(key));
            }

            @Override
            public void put(String key, Object value) {
                entries().put(key, value);
            }

            @Override
            public void remove(String key) {
                entries().remove(key);
            }
        };
    }
}
