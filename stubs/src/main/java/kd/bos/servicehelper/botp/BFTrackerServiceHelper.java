/* Stand-in for the host platform's conversion links: which bills were pushed from which (kept by ConvertServiceHelper.push
   as rows of the store's entity "botp_link", so that clearing the store clears them too). */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BFTrackerServiceHelper {

    private static final String LINK = "botp_link";

    public static synchronized void addLink(String srcEntity, Object srcId, String tgtEntity, Object tgtId) {
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject(LINK);
        link.set("id", Store.newId());
        link.set("sentity", srcEntity);
        link.set("sid", Values.toLong(srcId));
        link.set("tentity", tgtEntity);
        link.set("tid", Values.toLong(tgtId));
        Store.save(link);
    }

    public static synchronized void removeLink(String srcEntity, Object srcId, String tgtEntity, Object tgtId) {
        for (DynamicObject l : Store.load(LINK, null, null, -1)) {
            if (l.getString("sentity").equals(srcEntity) && l.getLong("sid") == Values.toLong(srcId)
                    && l.getString("tentity").equals(tgtEntity) && l.getLong("tid") == Values.toLong(tgtId)) {
                Store.deleteIds(LINK, l.getPkValue());
            }
        }
    }

    /** The links: source entity and bill id, target entity and bill id. */
    private static List<Object[]> links() {
        List<Object[]> links = new ArrayList<>();
        for (DynamicObject l : Store.load(LINK, null, null, -1)) {
            links.add(new Object[] {l.getString("sentity"), l.getLong("sid"), l.getString("tentity"), l.getLong("tid")});
        }
        return links;
    }

    /** All bills pushed from these bills, directly or further down, by entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String entity, Long[] ids) {
        return walk(entity, ids, 0, 2);
    }

    /** All bills these bills were pushed from, directly or further up, by entity. */
    public static Map<String, HashSet<Long>> findSourceBills(String entity, Long[] ids) {
        return walk(entity, ids, 2, 0);
    }

    private static synchronized Map<String, HashSet<Long>> walk(String entity, Long[] ids, int from, int to) {
        Map<String, HashSet<Long>> found = new LinkedHashMap<>();
        List<Object[]> todo = new ArrayList<>();
        Arrays.stream(ids).forEach(id -> todo.add(new Object[] {entity, id}));
        HashSet<String> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            Object[] bill = todo.remove(0);
            for (Object[] l : links()) {
                if (l[from].equals(bill[0]) && l[from + 1].equals(bill[1]) && seen.add(l[to] + "#" + l[to + 1])) {
                    found.computeIfAbsent((String) l[to], k -> new HashSet<>()).add((Long) l[to + 1]);
                    todo.add(new Object[] {l[to], l[to + 1]});
                }
            }
        }
        return found;
    }

    /** The bills pushed directly from each of these bills (pushed as this entity or a sister sharing its table). */
    public static synchronized Map<Long, List<BFRow>> findDirtTargetBills(String entity, Long[] ids) {
        Map<Long, List<BFRow>> found = new LinkedHashMap<>();
        for (Long id : ids) {
            for (Object[] l : links()) {
                if (EntityMetadataCache.tableOf((String) l[0]).equals(EntityMetadataCache.tableOf(entity)) && l[1].equals(id)) {
                    BFRowId target = new BFRowId(EntityMetadataCache.loadMainTableDefine((String) l[2]).getTableId(), (Long) l[3]);
                    BFRowId source = new BFRowId(EntityMetadataCache.loadMainTableDefine(entity).getTableId(), id);
                    found.computeIfAbsent(id, k -> new ArrayList<>()).add(new BFRow(target, source));
                }
            }
        }
        return found;
    }
}
