/*
 * Backfills the locked payment amount on repayment bill and interest bill entries from the payment
 * bills that still reference them. afterExecuteSqlWithResult opens a new transaction and runs the
 * repayment pass, then the interest pass. Each pass reads payment bills of its source type from
 * the fi route and totals the actual paid amount per source bill. It then writes those totals in
 * batches on the TMC route. Any exception marks the result failed and records its message.
 */
package kd.tmc.cfm.mservice.upgrade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.ListUtils;

/**
 * 还款单，利息单已锁定付款金额字段，补数据
 *
 */
public class LockPayAmtUpdateService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(LockPayAmtUpdateService.class);

    /**
     * Runs after the upgrade SQL, and none of its arguments are used. If the repayment pass
     * throws, the interest pass is skipped and the failure is reported through the result instead
     * of propagating.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                upgradeRepayLockPayAmt();
                upgradeIntLockPayAmt();
                result.setSuccess(true);

            } catch (Exception e) {
                result.setErrorInfo(e.getMessage());
                result.setSuccess(false);
                logger.error(e.getMessage());
                logger.error(result.getErrorInfo());
            }
        }

        return result;
    }

    private void upgradeRepayLockPayAmt() {
        logger.info("Start to update repaymentBill.");

        // 支付单表，源单类型=还款单，单据状态 not in ("G", "F")
        // fsourcebillid 原单id，factpayamount 实付金额
        // 以原单分组 求已锁定付款金额
        // flockpayamt 已锁定付款金额
        String querySql = "select fsourcebillid,factpayamount from t_cas_paymentbill where fsourcebilltype='cfm_repaymentbill' and fbillstatus not in ('G','F')";

        DataSet repayPayDs = DB.queryDataSet("queryPayBillForRepay", DBRoute.of("fi"), querySql);
        // An empty result leaves every repayment bill untouched. Bills with no payment bill in a
        // status other than G or F are never updated either, so their flockpayamt keeps its
        // current value.
        if (repayPayDs.isEmpty()) {
            return;
        }

        // 汇总 fsourcebillid相同的实付金额总和
        DataSet payResultDs = repayPayDs.groupBy(new String[]{"fsourcebillid"}).sum("factpayamount").finish();

        // Each array holds the amount first and the id second, matching the placeholders of the
        // update statement. For example, payment bills of 300 and 200 for source bill 1001 give
        // {500, 1001}.
        List<Object[]> paramList = new ArrayList<>(500);
        Iterator<Row> iterator = payResultDs.iterator();
        while (iterator.hasNext()) {

            Row row = iterator.next();
            paramList.add(new Object[]{row.getBigDecimal("factpayamount"), row.getLong("fsourcebillid")});
        }

        logger.info("Batch update repaymentBill size: {}", paramList.size());

        // 已锁定付款金额 = 实付金额汇总
        String sql = "update t_cfm_repaymentbill_e set flockpayamt = ? where fid= ? ";

        // Parameters are sent in chunks of 500 per executeBatch call, and the last chunk may be
        // smaller.
        List<List<Object[]>> batchList = ListUtils.splitList(paramList, 500L);
        for (int i = 0; i < batchList.size(); i++) {
            DB.executeBatch(DBRouteConst.TMC, sql, batchList.get(i));
        }

        logger.info("Update repaymentBill successfully.");
    }

    /**
     * Same steps as the repayment pass, but it reads payment bills sourced from interest bills and
     * updates the interest bill entry table.
     */
    private void upgradeIntLockPayAmt() {
        logger.info("Start to update intBill.");

        String querySql = "select fsourcebillid,factpayamount from t_cas_paymentbill where fsourcebilltype='cfm_interestbill' and fbillstatus not in ('G','F')";
        DataSet repayPayDs = DB.queryDataSet("queryPayBillForInt", DBRoute.of("fi"), querySql);
        if (repayPayDs.isEmpty()) {
            return;
        }
        // 汇总 fsourcebillid相同的实付金额总和
        DataSet payResultDs = repayPayDs.groupBy(new String[]{"fsourcebillid"}).sum("factpayamount").finish();

        List<Object[]> paramList = new ArrayList<>(500);
        Iterator<Row> iterator = payResultDs.iterator();
        while (iterator.hasNext()) {

            Row row = iterator.next();
            paramList.add(new Object[]{row.getBigDecimal("factpayamount"), row.getLong("fsourcebillid")});
        }

        logger.info("Batch update intBill size: {}", paramList.size());

        // 已锁定付款金额 = 实付金额汇总
        String sql = "update t_cfm_interestbill_e set flockpayamt = ? where fid= ? ";

        List<List<Object[]>> batchList = ListUtils.splitList(paramList, 500L);
        for (int i = 0; i < batchList.size(); i++) {
            DB.executeBatch(DBRouteConst.TMC, sql, batchList.get(i));
        }

        logger.info("Update intBill successfully.");
    }

}
