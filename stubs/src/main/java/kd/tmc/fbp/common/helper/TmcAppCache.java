/* Stand-in for the treasury base library's application cache: one in-process cache per app, region and type. */
package kd.tmc.fbp.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.cache.IAppCache;

public class TmcAppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId, String region, String type) {
        return CACHES.computeIfAbsent(appId + "/" + region + "/" + type, k -> new LocalCache());
    }

    private static class LocalCache implements IAppCache {
        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value, int timeoutSeconds) {
            entries.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            Object[] entry = entries.get(key);
            if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key);
                return null;
            }
            return type.cast(entry[0]);
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    }
}
