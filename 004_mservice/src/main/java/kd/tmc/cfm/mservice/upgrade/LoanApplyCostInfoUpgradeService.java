/*
 * Backfills cost data for loan applications that need no scheme and have no cost entry yet. For
 * each such application it computes an interest amount, writes that amount and the rate onto the
 * application header, and inserts one interest cost entry. Both kinds of write run in batches of
 * 500 inside a new transaction, and any exception is caught and reported through the result.
 */
package kd.tmc.cfm.mservice.upgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

/**
 * 放款申请费用信息升级
 */
public class LoanApplyCostInfoUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(LoanApplyCostInfoUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        // 注意，这里的 requiresNew 强烈不建议替换为 required
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                result.setLog("start upgrade loanApply costInfo");
                executeUpgrade();
                result.setLog("end upgrade loanApply costInfo");
            } catch (Exception ex) {
                result.setErrorInfo(ex.getMessage());
                result.setSuccess(false);
                logger.info(ex.getMessage());
                logger.info(result.getErrorInfo());
            }
        }
        return result;
    }

    private void executeUpgrade() {
        // 判断是否存在费用数据，不存在说明没有升级过
        String querySql = "select fid,finterestrate,fstartdate,fenddate,famount from t_cfm_loanapply where fisneedscheme = '0' and fid not in (select fid from t_cfm_loanapply_cost)";
        // Excluding applications already present in the cost table makes a rerun skip bills
        // handled before, so no duplicate entries are inserted.
        DataSet loanApplyBills = DB.queryDataSet("upgradeLoanApplyCostInfo", DBRouteConst.TMC, querySql);
        if (loanApplyBills.isEmpty()) {
            return;
        }

        List<Object[]> bodyParamsList = new ArrayList<>();
        List<Object[]> entryParamsList = new ArrayList<>();
        // Counting a copy leaves loanApplyBills iterable. One preallocated entry id per
        // application is then consumed in row order through rowIndex.
        int count = loanApplyBills.copy().count("fid", false);
        long[] entryIds = DB.genLongIds("t_cfm_loanapply_cost", count);
        int rowIndex = 0;
        String textCost = ResManager.loadKDString("利息", "LoanApplySchemeEditPlugin_2", "tmc-cfm-formplugin", new Object[0]);
        for (Row loanApplyBill:loanApplyBills) {
            BigDecimal instRate = loanApplyBill.getBigDecimal("finterestrate");
            Date startDate = loanApplyBill.getDate("fstartdate");
            Date endDate = loanApplyBill.getDate("fenddate");
            Object id = loanApplyBill.get("fid");
            BigDecimal amount = loanApplyBill.getBigDecimal("famount");
            BigDecimal costAmt = BigDecimal.ZERO;
            // Interest is only computed when rate, both dates and amount are present and
            // getDiffDays exceeds 1. Otherwise the header and the entry are still written, with a
            // zero amount.
            if (!EmptyUtil.isAnyoneEmpty(instRate,startDate,endDate,amount)
                    && DateUtils.getDiffDays(startDate,endDate) > 1) {
                // 计算利息 利息=利率*天数*金额/(360*100)
                int termDays = DateUtils.getDiffDays(startDate,endDate) - 1;
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, and the result keeps the scale of
                // amount. Example: rate 3.6 and getDiffDays 31 give termDays 30, so with amount
                // 10000.00 the cost is 3.6 × 30 × 10000 / 36000 = 30.00.
                costAmt = instRate.multiply(new BigDecimal(termDays)).multiply(amount).divide(new BigDecimal(36000),amount.scale(), 4);
            }
            bodyParamsList.add(new Object[]{costAmt,instRate,id});
            // Each entry is sequence 1 with cost id 0 and the localized interest text, and it
            // carries the same rate and amount as the header.
            entryParamsList.add(new Object[]{id,entryIds[rowIndex],1,textCost,0,instRate,costAmt});
            ++rowIndex;
        }
        // 更新单据头
        String updateSql = "update t_cfm_loanapply_e set fcompcost = ?, fcompcostrate = ? where fid = ?";
        for (List<Object[]> paramList : ListUtils.splitList(bodyParamsList, 500L)) {
            DB.executeBatch(DBRouteConst.TMC, updateSql, paramList);
        }

        // 构造费用分录
        String insertSql = "insert into t_cfm_loanapply_cost(fid, fentryid, fseq, ftextcost, fcostid, fcostrate, fcostamt) values (?, ?, ?, ?, ?, ?, ?)";
        for (List<Object[]> paramList : ListUtils.splitList(entryParamsList, 500L)) {
            DB.executeBatch(DBRouteConst.TMC, insertSql, paramList);
        }
    }
}
