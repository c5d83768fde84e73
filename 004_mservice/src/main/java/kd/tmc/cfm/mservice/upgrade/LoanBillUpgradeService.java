/*
 * Fills the loan bill ca table from the ca rows of each bill's loan contract, but only for bills
 * that have no ca rows yet. The work runs inside a new transaction, and any exception is caught
 * and reported through the result.
 */
package kd.tmc.cfm.mservice.upgrade;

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

/**
 * 分笔借款单ca数据回填
 */
public class LoanBillUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(LoanBillUpgradeService.class);


    /**
     * 按贷款合同补齐t_cfm_loanbill_ca 的fbasedataid
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        // 注意，这里的 requiresNew 强烈不建议替换为 required
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                result.setLog("start upgrade t_cfm_loanbill_ca ");
                upgrade();
                result.setLog("end upgrade loanBill t_cfm_loanbill_ca");
            } catch (Exception ex) {
                result.setErrorInfo(ex.getMessage());
                result.setSuccess(false);
                logger.info(ex.getMessage());
                logger.info(result.getErrorInfo());
            }
        }
        return result;
    }

    private void upgrade() {
        // 按合同ID取合同ca数据，只处理借款单尚无ca记录的情况
        String querySql = "select lc.fpkid, l.fid loanid, lc.fbasedataid fbasedataid from t_cfm_loanbill_e l "
                + "inner join t_cfm_loancontractbill_ca lc on l.floancontractbillid = lc.fid "
                + " where not exists (select ca.fid from t_cfm_loanbill_ca ca where ca.fid = l.fid)";

        // The join yields one row per pair of loan bill and contract ca row. A bill under a
        // contract with three ca rows therefore gets three inserts, while bills that already have
        // any ca row are skipped, which keeps reruns from adding duplicates.
        DataSet loanDs = DB.queryDataSet("upgradeWorkCalendar", DBRouteConst.TMC, querySql);
        if (loanDs.isEmpty()) {
            return;
        }

        for(Row row:loanDs){
            Long loanId = row.getLong("loanid");
            Long basedataId = row.getLong("fbasedataid");
            // 写入借款单ca表
            Long id = DB.genGlobalLongId();
            String insertSQL = "insert into t_cfm_loanbill_ca(fpkid, fid, fbasedataid) values(?, ?, ?)";
            DB.execute(DBRouteConst.TMC, insertSQL, new Object[]{id, loanId, basedataId});
        }
        loanDs.close();
    }
}
