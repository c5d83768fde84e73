/* Stand-in for the host platform's organisation service, over the stored "bos_org" objects (fields
   number, name, parent (ref bos_org), orgfunctions: comma-separated function codes such as "01,08").
   View "01" holds every organisation; another view holds the organisations with that function.
   The company of an organisation is the nearest one up the parents with function "01". */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Store;
import kd.bos.org.model.OrgTreeParam;

public class OrgUnitServiceHelper {

    private static final String ORG = "bos_org";

    public static boolean checkOrgFunction(Long orgId, String function) {
        DynamicObject org = Store.loadSingle(ORG, orgId);
        return org != null && hasFunction(org, function);
    }

    private static boolean hasFunction(DynamicObject org, String function) {
        String fs = org.getString("orgfunctions");
        return fs != null && Arrays.asList(fs.replace(" ", "").split(",")).contains(function);
    }

    private static List<DynamicObject> inView(String view) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject org : Store.load(ORG, null, null, -1)) {
            if ("01".equals(view) || hasFunction(org, view)) {
                list.add(org);
            }
        }
        return list;
    }

    public static List<Long> getAllOrg(String viewNumber) {
        List<Long> ids = new ArrayList<>();
        inView(viewNumber).forEach(o -> ids.add(o.getLong("id")));
        return ids;
    }

    /** The root of the view: its first organisation whose parent is not in the view. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        List<Long> ids = getAllOrg(param.getOrgViewNumber());
        for (DynamicObject org : inView(param.getOrgViewNumber())) {
            if (!ids.contains(org.getLong("parent_id"))) {
                return new TreeNode(org.getString("id"));
            }
        }
        return null;
    }

    /** The company of the organisation as a map of id, number and name (null when none). */
    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean includeSelf, boolean upToRoot) {
        DynamicObject org = Store.loadSingle(ORG, orgId);
        DynamicObject top = org;
        for (DynamicObject o = org; o != null; o = o.getDynamicObject("parent")) {
            top = o;
            if (hasFunction(o, "01")) {
                break;
            }
        }
        if (top == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", top.getLong("id"));
        map.put("number", top.getString("number"));
        map.put("name", top.getString("name"));
        return map;
    }
}
