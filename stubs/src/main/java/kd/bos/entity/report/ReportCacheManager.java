/* Stand-in for the host platform's report result cache: finished runs by page id and list key. */
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final Cache cache = new Cache();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public Cache getCache() {
        return cache;
    }

    public static final class Cache {
        private final Map<String, ReportTaskResult> results = new ConcurrentHashMap<>();

        public ReportTaskResult getReportTaskResult(String pageId, String listKey) {
            return results.get(pageId + "/" + listKey);
        }

        public void setReportTaskResult(String pageId, String listKey, ReportTaskResult result) {
            results.put(pageId + "/" + listKey, result);
        }
    }
}
