/*
 * Stand-in for the treasury base library's organisation helper, over the stored "bos_org" objects
 * and the host's permission service. Fund (bank) organisations are those with function "08" (all
 * organisations when none has it). Every organisation view shares the one parent hierarchy.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {
    private static final String ORG = "bos_org";

    /** Fund organisations the user may work with for the entity. */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityName, String permItem) {
        List<Long> bankOrgs = OrgUnitServiceHelper.getAllOrg("08");
        if (bankOrgs.isEmpty()) {
            bankOrgs = OrgUnitServiceHelper.getAllOrg("01");
        }
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, "15", appId, entityName, permItem);
        if (!perm.hasAllOrgPerm()) {
            bankOrgs.retainAll(perm.getHasPermOrgs());
        }
        return bankOrgs;
    }

    public static boolean hasPermission(String appId, Long userId, Long orgId, String entityName, String permItem) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, "15", appId, entityName, permItem);
        return perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(orgId);
    }

    /** The organisation when the current user may use it, else the first one the user may use. */
    public static DynamicObject getCurrentAuthPermOrg(String appId, String entityName, String permItem, Long orgId) {
        Long userId = RequestContext.get().getCurrUserId();
        if (orgId != null && orgId != 0L && hasPermission(appId, userId, orgId, entityName, permItem)) {
            return BusinessDataServiceHelper.loadSingleFromCache(orgId, ORG);
        }
        List<Long> orgs = getAuthorizedBankOrgId(userId, appId, entityName, permItem);
        return orgs.isEmpty() ? null : BusinessDataServiceHelper.loadSingleFromCache(orgs.get(0), ORG);
    }

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    /** The accounting organisation (company) of a fund organisation. */
    public static DynamicObject getAccountOrgByFundsOrg(DynamicObject fundsOrg) {
        if (fundsOrg == null) {
            return null;
        }
        Map<String, Object> company = OrgUnitServiceHelper.getCompanyByOrg(fundsOrg.getLong("id"), true, true);
        return company == null ? null : BusinessDataServiceHelper.loadSingleFromCache(company.get("id"), ORG);
    }

    public static List<Long> getOrgIds(Long orgViewId) {
        return OrgUnitServiceHelper.getAllOrg("01");
    }

    /** The organisations with everything below them (themselves only when includeSelf). */
    public static List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean includeSelf, boolean onlyEnable) {
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject child : BusinessDataServiceHelper.load(ORG, "id", new QFilter[]{new QFilter("parent", "in", level)})) {
                if (result.add(child.getLong("id"))) {
                    next.add(child.getLong("id"));
                }
            }
            level = next;
        }
        return new ArrayList<>(result);
    }

    public static List<Long> getAllSubordinateOrgsForCache(Long orgViewId, List<Long> orgIds, boolean includeSelf) {
        return getAllSubordinateOrgs(orgViewId, orgIds, includeSelf, true);
    }

    public static List<Long> getAuthorizedAndSubordinateOrgByView(Long orgViewId, Long userId, String appId, String entityName,
            String permItem, boolean includeSelf, boolean onlyEnable) {
        return getAllSubordinateOrgs(orgViewId, getAuthorizedBankOrgId(userId, appId, entityName, permItem), includeSelf, onlyEnable);
    }

    /**
     * The view as rows rowid, orgid, orgname, pid (parent's rowid, 0 at the top), level (1 at the top),
     * isgroupnode ("1" when an organisation sits below it, else "0").
     */
    public static DataSet getOrgDateSet(Long orgViewId) {
        DynamicObject[] orgs = BusinessDataServiceHelper.load(ORG, "id,name,parent", null);
        DataSetBuilder builder = Algo.create("tmc.orgview").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"rowid", "orgid", "orgname", "pid", "level", "isgroupnode"},
                new DataType[]{DataType.LongType, DataType.LongType, DataType.StringType, DataType.LongType, DataType.IntegerType, DataType.StringType}));
        Set<Long> parents = new LinkedHashSet<>();
        for (DynamicObject org : orgs) {
            parents.add(org.getLong("parent_id"));
        }
        for (DynamicObject org : orgs) {
            int level = 1;
            for (DynamicObject p = org.getDynamicObject("parent"); p != null && level < 100; p = p.getDynamicObject("parent")) {
                level++;
            }
            builder.append(new Object[]{org.getLong("id"), org.getLong("id"), org.getString("name"), org.getLong("parent_id"), level,
                    parents.contains(org.getLong("id")) ? "1" : "0"});
        }
        return builder.build();
    }
}
