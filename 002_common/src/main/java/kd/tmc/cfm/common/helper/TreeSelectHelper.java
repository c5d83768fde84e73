/*
 * Walks tree-shaped entities by their parent field in both directions. Upward, one row is loaded
 * per level and the ids from the given node up to the root are appended to the caller's list.
 * Downward, the rows that have a parent are queried once and grouped by parent id, and a recursive
 * walk over that in-memory map adds the given id and its descendants to a set. A second public
 * walk takes a ready-made map from parent id to child ids instead of query rows.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TreeSelectHelper {



    /**
     *  获取当前节点及其所有上级节点id
     */
    public static void getTreeNodeIds(String entityName, Long currId, List<Long> ids){
        // The current id goes in before its parents, so for node 5 under 3 under 1 the list ends
        // as 5, 3, 1; the caller's list is appended to, not cleared.
        ids.add(currId);
        DynamicObject node = TmcDataServiceHelper.loadSingle(currId, entityName, "id,parent");
        DynamicObject parent = node.getDynamicObject("parent");
        if(parent != null){
            // Recursion stops at the first node whose parent reference is empty.
            getTreeNodeIds(entityName, (Long) parent.getPkValue(), ids);
        }
    }


    /**
     * 获取树的某个id下所有子节点id
     */
    public static Set<Long> getRootChildNodeIds(String entityName, List<QFilter> qFilters, Long id) {

        Set<Long> ids = new HashSet<Long>(16);

        List<QFilter> nodeQFilter = new ArrayList<>();
        // Rows whose parent is 0 are left out, so top-level nodes never appear as children in the
        // map.
        nodeQFilter.add(new QFilter("parent", "!=", 0l));
        if(EmptyUtil.isNoEmpty(qFilters)){
            nodeQFilter.addAll(qFilters);
        }
        DynamicObjectCollection nodes = QueryServiceHelper.query(entityName,
                "id,parent",
                nodeQFilter.toArray(new QFilter[0]));
        // Keys are parent ids and values the child rows; rows 7 and 8 under parent 3 give 3 -> [7,
        // 8].
        Map<Long,List<DynamicObject>> nodeMap = nodes.stream().collect(Collectors.groupingBy(
                item -> item.getLong("parent")));
        getRootChildNodeIds(id,ids,nodeMap);
        return ids;
    }

    /**
     * 递归子节点
     */
    private static void getRootChildNodeIds(Long id, Set<Long> ids, Map<Long, List<DynamicObject>> nodeMap){
        Long cur = id;
        if(cur == null){
            return;
        }
        // The start id is added even when it has no children, so a non-null id always yields at
        // least itself.
        ids.add(cur);
        while(EmptyUtil.isNoEmpty(nodeMap.get(cur))){
            List<DynamicObject> nodeList = nodeMap.get(cur);
            for(DynamicObject node : nodeList){
                cur = node.getLong("id");
                getRootChildNodeIds(cur, ids, nodeMap);
            }
        }
    }

    /**
     * 递归子节点
     */
    public static void getRootChildNodeIds(Long id, Map<Long, Set<Long>> nodeMap,Set<Long> ids){
        Long cur = id;
        if(cur == null){
            return;
        }
        // The result set is passed in rather than created here, and children come as ids rather
        // than rows.
        ids.add(cur);
        while(EmptyUtil.isNoEmpty(nodeMap.get(cur))){
            Set<Long> nodeList = nodeMap.get(cur);
            for(Long node : nodeList){
                cur = node;
                getRootChildNodeIds(cur, nodeMap,ids);
            }
        }
    }

}
