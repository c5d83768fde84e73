/*
 * Fills the management org on cim-sourced pre-interest bill entries whose creditor org is still 0.
 * The client org stored on each bill is a financial org info id; it is mapped to its org id and
 * written back in one batch update. The work runs in a new transaction, and any exception is
 * recorded in the returned result as a failure instead of being rethrown.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * tmc-cfm 存量预提单存单单据-管理组织 升级服务
 */
public class DepositScOrgUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(DepositScOrgUpgradeService.class);

    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The result level is set to warning before any work starts.
        result.setEl("warning");
        try (TXHandle ignored = TX.requiresNew()) {
            try {
                result.setLog("start upgrade depositBillPreInt creditorg");
                upgradePreIntBill();
                result.setLog("end upgrade depositBillPreInt creditorg");
            } catch (Exception e) {
                result.setErrorInfo(e.getMessage());
                result.setSuccess(false);
                logger.info(e.getMessage());
                logger.info(result.getErrorInfo());
            }
        }

        return result;
    }

    private void upgradePreIntBill() {
        String querySql = "select fid, fclientorgid from t_cfm_preinterestbill where fid in " +
                "(select fid from t_cfm_preinterestbill_e where fcreditorgid = 0 and fdatasource = 'cim')";
        DataSet depositBills = DB.queryDataSet("upgradeDepositBill", DBRouteConst.TMC, querySql);
        if (depositBills.isEmpty()) {
            return;
        }

        List<Long> finOrgIds = new ArrayList<>(16);
        // The loop iterates a copy so that the original rows remain available for the update loop
        // further down.
        for (Row row : depositBills.copy()) {
            finOrgIds.add(row.getLong("fclientorgid"));
        }

        /* 批量查询 财务组织 */
        StringJoiner sj = new StringJoiner(",");
        finOrgIds.forEach(v -> sj.add(v.toString()));
        // The collected ids are joined into the IN list, for example 11,12 gives "in (11,12)".
        querySql = String.format("select fid,forgid from t_bd_finorginfo where fid in (%s)", sj.toString());
        DataSet finOrgInfos = DB.queryDataSet("queryFinOrg", DBRouteConst.SYS, querySql);
        if (finOrgInfos.isEmpty()) {
            return;
        }
        Map<Long, Long> finOrgInfoMap = new HashMap<>(16);
        for (Row row : finOrgInfos) {
            Long orgId = row.getLong("forgid");
            // Financial org rows without an org id are left out of the map, so their bills are
            // skipped later.
            if (EmptyUtil.isNoEmpty(orgId)) {
                finOrgInfoMap.put(row.getLong("fid"), orgId);
            }
        }

        /* 更新 预提金融工具 管理组织字段 */
        if (finOrgInfoMap.size() == 0) {
            return;
        }
        // The update repeats the selection conditions, so an entry whose creditor org is no longer
        // 0 is not overwritten.
        String updateSql = "update t_cfm_preinterestbill_e set fcreditorgid = ? where fid = ? " +
                "and fcreditorgid = 0 and fdatasource = 'cim'";
        List<Object[]> paramsList = new ArrayList<>();
        for (Row depositBill : depositBills) {

            Long finOrgInfoId = depositBill.getLong("fclientorgid");
            // Bills with no client org, or whose client org has no mapped org id, get no update
            // row.
            if (EmptyUtil.isEmpty(finOrgInfoId)) {
                continue;
            }

            Long scOrgId = finOrgInfoMap.get(finOrgInfoId);
            if (EmptyUtil.isEmpty(scOrgId)) {
                continue;
            }

            Object[] params = {scOrgId, depositBill.getLong("fid")};
            paramsList.add(params);
        }

        if (paramsList.size() > 0) {
            DB.executeBatch(DBRouteConst.TMC, updateSql, paramsList);
        }
    }
}
