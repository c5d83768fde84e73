/*
 * Holds the organisation root id and the organisation id list for a report query. build sets both,
 * and each setter returns the instance so calls can be chained.
 */
package kd.tmc.cfm.report.helper;

import java.util.List;

public class ReportQueryInfo {

    private String orgRootId;

    private List<Long> orgIds;

    public static ReportQueryInfo build(String orgRootId, List<Long> orgIds) {
        return new ReportQueryInfo().setOrgRootId(orgRootId).setOrgIds(orgIds);
    }

    public String getOrgRootId() {
        return orgRootId;
    }

    public ReportQueryInfo setOrgRootId(String orgRootId) {
        this.orgRootId = orgRootId;
        return this;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public ReportQueryInfo setOrgIds(List<Long> orgIds) {
        // The list reference is stored as given, not copied.
        this.orgIds = orgIds;
        return this;
    }
}
