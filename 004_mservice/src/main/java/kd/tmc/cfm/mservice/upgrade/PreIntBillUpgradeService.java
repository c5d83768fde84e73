/*
 * Fills the creditor organization on pre-interest bill entries whose data source is ifm or cfm and
 * whose header creditor type is a settlement center. It selects entries whose creditor org is
 * null, zero or equal to the header creditor. It then looks up each header's settlement center in
 * the finance-org table on the SYS route to get its organization id. That id is written back to
 * the entry in one batch on the TMC route.
 */
package kd.tmc.cfm.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 预提利息数据升级：单据来源为ifm/cfm且债权人类型为结算中心时，后台按结算中心填充债权单位
 *
 */
public class PreIntBillUpgradeService implements IUpgradeService {


    /**
     * Runs before the upgrade SQL inside a new transaction and marks the result with level
     * warning. No exception is caught here, so a failing query or update propagates to the caller.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try (TXHandle txHandle = TX.requiresNew()) {
            upgradeCreditOrg();
        }
        return result;
    }

    private void upgradeCreditOrg() {
        String querySql = "select tcpe.fid, tcpe.fcreditorgid,tcp.fsettlecenterid,tcp.fcreditortype,tcpe.fdatasource from t_cfm_preinterestbill_e tcpe left join t_cfm_preinterestbill tcp on tcpe .fid = tcp.fid where tcpe.fdatasource in ('ifm', 'cfm') and tcp.fcreditortype = 'settlecenter' and ((tcpe.fcreditorgid > 0 and tcpe.fcreditorgid = tcp.fcreditorid) or tcpe.fcreditorgid = 0 or tcpe.fcreditorgid is null);";
        DataSet preIntBills = DB.queryDataSet("upgradeCreditOrg", DBRouteConst.TMC, querySql);
        if (preIntBills.isEmpty()) {
            return;
        }
        List<Long> finOrgIds = new ArrayList<>(16);
        // The loop walks a copy so that preIntBills can still be iterated in the update pass
        // below. Settlement center ids may repeat in the IN list when several entries share a
        // center.
        for (Row row : preIntBills.copy()) {
            finOrgIds.add(row.getLong("fsettlecenterid"));
        }
        StringJoiner sj = new StringJoiner(",");
        finOrgIds.forEach(v -> sj.add(v.toString()));
        // The ids are joined as plain numbers into the IN clause.
        querySql = String.format("select fid,forgid from t_bd_finorginfo where fid in (%s)", sj.toString());
        DataSet finOrgInfos = DB.queryDataSet("queryFinOrg", DBRouteConst.SYS, querySql);
        if (finOrgInfos.isEmpty()) {
            return;
        }
        Map<Long, Long> finOrgInfoMap = new HashMap<>(16);
        for (Row row : finOrgInfos) {
            Long orgId = row.getLong("forgid");
            // Finance-org records without an organization id are left out of the map, so entries
            // pointing at them are skipped later.
            if (EmptyUtil.isNoEmpty(orgId)) {
                finOrgInfoMap.put(row.getLong("fid"), orgId);
            }
        }
        if (finOrgInfoMap.size() == 0) {
            return;
        }
        String updateSql = "update t_cfm_preinterestbill_e set fcreditorgid = ? where fid = ?";
        List<Object[]> paramsList = new ArrayList<>();
        // Entries with no settlement center or no mapped organization are skipped. For example, an
        // entry whose header settlement center is 10, mapped to organization 77, gets fcreditorgid
        // 77 on the rows with its fid.
        for (Row preIntBill : preIntBills) {
            Long finOrgInfoId = preIntBill.getLong("fsettlecenterid");
            if (EmptyUtil.isEmpty(finOrgInfoId)) {
                continue;
            }
            Long scOrgId = finOrgInfoMap.get(finOrgInfoId);
            if (EmptyUtil.isEmpty(scOrgId)) {
                continue;
            }
            Object[] params = new Object[]{scOrgId, preIntBill.getLong("fid")};
            paramsList.add(params);
        }
        // All updates go in a single batch, and nothing runs if no entry matched.
        if (paramsList.size() > 0) {
            DB.executeBatch(DBRouteConst.TMC, updateSql, paramsList);
        }
    }
}
