// Stand-in for the host platform's class kd.bos.entity.cache.IAppCache.
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
