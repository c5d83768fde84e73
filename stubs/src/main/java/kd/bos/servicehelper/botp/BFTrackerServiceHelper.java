/* Stand-in for the host platform's conversion links: which bills were pushed from which (kept by ConvertServiceHelper.push). */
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
import kd.bos.host.Values;

public class BFTrackerServiceHelper {

    /** One link: source entity and bill id, target entity and bill id. */
    private static final List<Object[]> LINKS = new ArrayList<>();

    public static synchronized void addLink(String srcEntity, Object srcId, String tgtEntity, Object tgtId) {
        LINKS.add(new Object[] {srcEntity, Values.toLong(srcId), tgtEntity, Values.toLong(tgtId)});
    }

    public static synchronized void removeLink(String srcEntity, Object srcId, String tgtEntity, Object tgtId) {
        LINKS.removeIf(l -> l[0].equals(srcEntity) && l[1].equals(Values.toLong(srcId)) && l[2].equals(tgtEntity)
                && l[3].equals(Values.toLong(tgtId)));
    }

    public static synchronized void clear() {
        LINKS.clear();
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
            for (Object[] l : LINKS) {
                if (l[from].equals(bill[0]) && l[from + 1].equals(bill[1]) && seen.add(l[to] + "#" + l[to + 1])) {
                    found.computeIfAbsent((String) l[to], k -> new HashSet<>()).add((Long) l[to + 1]);
                    todo.add(new Object[] {l[to], l[to + 1]});
                }
            }
        }
        return found;
    }

    /** The bills pushed directly from each of these bills. */
    public static synchronized Map<Long, List<BFRow>> findDirtTargetBills(String entity, Long[] ids) {
        Map<Long, List<BFRow>> found = new LinkedHashMap<>();
        for (Long id : ids) {
            for (Object[] l : LINKS) {
                if (l[0].equals(entity) && l[1].equals(id)) {
                    BFRowId target = new BFRowId(EntityMetadataCache.loadMainTableDefine((String) l[2]).getTableId(), (Long) l[3]);
                    BFRowId source = new BFRowId(EntityMetadataCache.loadMainTableDefine(entity).getTableId(), id);
                    found.computeIfAbsent(id, k -> new ArrayList<>()).add(new BFRow(target, source));
                }
            }
        }
        return found;
    }
}
