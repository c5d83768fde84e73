/*
 * Recomputes the lender nature (in-group or out-of-group) stored on non-bond initial loan bills
 * and on non-bond loan contracts. The initial-bill pass runs first and the contract pass second,
 * both inside one new transaction. Each pass reads all qualifying rows and splits their ids into
 * chunks of 1000. For each chunk it looks up which financial institutions have org id 0 and which
 * business partners carry an internal company id, then asks getLenderNature about each row, while
 * syndicated loans are judged from their member institution rows. Results are written back with
 * batched updates of 500 rows.
 */
package kd.tmc.cfm.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.ListUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 放款人类型升级处理
 */
public class LenderNatureUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(LenderNatureUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        boolean withExc = false;
        // beginTime times the whole run and also feeds the initial-bill log line, while the
        // contract phase keeps its own start in begin; withExc tells the finally block which
        // summary text to log.
        long beginTime = System.currentTimeMillis();
        // 注意，这里的 requiresNew 强烈不建议替换为 required
        try (TXHandle txHandle = TX.requiresNew()) {
            // An Exception from either phase is caught here rather than propagated: it only marks
            // the result unsuccessful with its message. A failure in the initial-bill pass means
            // the contract pass is never run.
            try {
                try {
                    result.setLog("start upgrade initBill... ");
                    upgradeInitBill();
                    result.setLog("end upgrade initBill... ");

                    result.setLog(String.format("upgradeInitBill take up time ：%sms", System.currentTimeMillis() - beginTime));

                    result.setLog("start upgrade contractBill... ");
                    long begin = System.currentTimeMillis();
                    upgradeContract();
                    result.setLog("end upgrade contractBill... ");
                    result.setLog(String.format("upgradeInitBill take up time ：%sms", System.currentTimeMillis() - begin));
                } catch (Exception ex) {
                    withExc = true;
                    result.setErrorInfo(ex.getMessage());
                    result.setSuccess(false);
                    logger.info(ex.getMessage());
                    logger.info(result.getErrorInfo());
                }
            } finally {
                // ignore https debug information
                System.clearProperty("javax.net.debug");
                // This block runs after success and failure alike, so an elapsed-time line
                // measured from beginTime is always logged, with wording chosen by withExc.
                long endTime = System.currentTimeMillis();
                if (withExc) {
                    result.setLog(String.format("LenderNatureUpgradeService Exception take up time ：%sms", endTime - beginTime));
                } else {
                    result.setLog(String.format("LenderNatureUpgradeService no Exception take up time ：%sms", endTime - beginTime));
                }
            }
        }

        return result;
    }

    /**
     * The initial-bill query selects no debtor columns, so the lender is always read from the
     * creditor fields through getCreditorIdsByType. For example, 2,500 non-bond bills give three
     * id chunks of 1000, 1000 and 500, each with its own lookups and updates.
     */
    private void upgradeInitBill() {
        String querySql = "select fid, floantype, fcreditortype, fcreditorid, fdatasource from "
                + "t_cfm_initbill_e where floantype != 'bond' ";

        DataSet initBillDs = DB.queryDataSet("upgradeInitBill", DBRouteConst.TMC, querySql);
        if (initBillDs.isEmpty()) {
            return;
        }
        // getIds walks a copy, leaving initBillDs whole for the per-chunk filters below.
        List<Long> initBillIds = getIds(initBillDs);
        logger.info("upgradeInitBill: initBillIds size = " + initBillIds.size());

        // 切割，防止SQL in过长
        for (List<Long> list : ListUtils.splitList(initBillIds, 1000L)) {
            // Filtering a copy keeps initBillDs reusable for the next chunk. The member rows
            // fetched next are keyed by the same fid values and feed the syndicated-loan branch of
            // getLenderNature.
            DataSet subDataSet = initBillDs.copy().filter("fid in (" + TmcBusinessBaseHelper.idListToString(list) + ")");
            querySql = "select fid, ffinorginfoid from t_cfm_loancontractbill_ba where fid in ("
                    + TmcBusinessBaseHelper.idListToString(list) + ")";
            DataSet banksLoanDs = DB.queryDataSet("banksLoanDs", DBRouteConst.TMC, querySql);

            // 组织批量更新参数
            List<Object[]> paramsList = new ArrayList<>(10);
            // 获取本页所有放款人金融机构ID和客商ID
            Pair<List<Long>, List<Long>> idsPair = getCreditorIdsByType(subDataSet);
            // 获取放款人金融机构相关依赖ID
            List<Long> finOrgIds = getFinOrgIds(idsPair.getLeft());
            // 获取放款人客户相关依赖ID
            List<Long> customIds = getCustomIds(idsPair.getRight());
            // 组织批量更新参数
            for (Row initBillObj : subDataSet) {
                String lenderNature;
                String loanType = initBillObj.getString("floantype");
                String creditorType = initBillObj.getString("fcreditortype");
                Long creditorId = initBillObj.getLong("fcreditorid");

                // Each row gets its own filtered copy of banksLoanDs holding only that bill's
                // member rows, and getLenderNature closes it after use.
                lenderNature = getLenderNature(loanType, creditorType, creditorId, finOrgIds, customIds,
                        banksLoanDs.copy().filter("fid = " + initBillObj.getString("fid")));

                Object[] params = {lenderNature, initBillObj.getLong("fid")};
                paramsList.add(params);
            }
            logger.info("upgradeInitBill: size= " + paramsList.size());

            // 通过update更新初始化放款数据.放款人类型
            String updateSql = "update t_cfm_initbill set flendernature = ? where fid = ?";
            // 防止数量过大
            if (paramsList.size() > 0) {
                // Updates go out 500 at a time, so a full chunk of 1000 rows is written in two
                // batches.
                for (List<Object[]> paramBatch : ListUtils.splitList(paramsList, 500L)) {
                    DB.executeBatch(DBRouteConst.TMC, updateSql, paramBatch);
                }

            }
        }
    }

    /**
     * Same chunked flow as upgradeInitBill, but the id lookups go through getIdsByType, so the
     * institution and partner lists are built from the same party that the row loop passes to
     * getLenderNature.
     */
    private void upgradeContract() {

        String querySql = "select fid, floantype, fcreditortype, fdebtortype, fcreditorid, fdebtorid, fdatasource  from "
                + "t_cfm_loancontractbill_e where floantype != 'bond' ";

        DataSet contractDs = DB.queryDataSet("upgradeContract", DBRouteConst.TMC, querySql);
        if (contractDs.isEmpty()) {
            return;
        }
        List<Long> contractIds = getIds(contractDs);
        logger.info("upgradeContract: contractIds size = " + contractIds.size());

        // 切割，防止SQL in过长
        for (List<Long> list : ListUtils.splitList(contractIds, 1000L)) {
            DataSet subDataSet = contractDs.copy().filter("fid in (" + TmcBusinessBaseHelper.idListToString(list) + ")");
            querySql = "select fid, ffinorginfoid from t_cfm_loancontractbill_ba where fid in ("
                    + TmcBusinessBaseHelper.idListToString(list) + ")";
            DataSet banksLoanDs = DB.queryDataSet("banksLoanDs", DBRouteConst.TMC, querySql);

            // 组织批量更新参数
            List<Object[]> paramsList = new ArrayList<>(10);
            // 获取本页所有交易对手金融机构ID和客商ID
            Pair<List<Long>, List<Long>> idsPair = getIdsByType(subDataSet);
            // 获取放款人金融机构相关依赖ID
            List<Long> finOrgIds = getFinOrgIds(idsPair.getLeft());
            // 获取放款人客户相关依赖ID
            List<Long> customIds = getCustomIds(idsPair.getRight());

            // 组织批量更新参数
            for (Row contractObj : subDataSet) {
                // 投融品管理来源的关联借款、委托借款取借款人，否则取放款人
                String lenderNature;
                String loanType = contractObj.getString("floantype");
                String creditorType = getType(contractObj);
                Long creditorId = getId(contractObj);

                lenderNature = getLenderNature(loanType, creditorType, creditorId, finOrgIds, customIds,
                        banksLoanDs.copy().filter("fid = " + contractObj.getString("fid")));

                Object[] params = {lenderNature, contractObj.getLong("fid")};
                paramsList.add(params);
            }
            logger.info("upgradeContract: size= " + paramsList.size());

            // 通过update更新贷款合同.放款人类型
            String updateSql = "update t_cfm_loancontractbill set flendernature = ? where fid = ?";
            // 防止数量过大
            if (paramsList.size() > 0) {
                for (List<Object[]> paramBatch : ListUtils.splitList(paramsList, 500L)) {
                    DB.executeBatch(DBRouteConst.TMC, updateSql, paramBatch);
                }

            }
        }
    }

    /**
     * Starts from OUTGROUP, so any type or loan-type combination not handled below stays
     * out-of-group. finOrgIds must be the out-of-group institution ids from getFinOrgIds and
     * customIds the internal partner ids from getCustomIds, both built for the current chunk.
     * dataSet holds the bill's syndicate member rows and is closed here whichever branch runs.
     */
    private String getLenderNature(String loanType, String type, Long creditorId, List<Long> finOrgIds, List<Long> customIds, DataSet dataSet) {
        String lenderNature;
        // 对于放款人类型为组织内单位、结算中心，均为组织内机构
        // 放款人为银行时，通过放款类型判断，银行放款为组织外部机构，银团放款查询银团机构下所有机构，若其中有组织外机构则为组织外机构，否则为组织内机构
        // 放款人为金融机构时，金融机构是否为组织内取决于其OrgIds
        // 对于客商，内部标识为是则为组织内，否则组织外
        lenderNature = LenderNatureEnum.OUTGROUP.getValue();
        // Switching on a String throws NullPointerException when type is null. That exception ends
        // the whole pass and is caught in beforeExecuteSqlWithResult.
        switch (type) {
            case "innerunit":
            case "settlecenter":
                lenderNature = LenderNatureEnum.INGROUP.getValue();
                break;
            case "bank":
                // A bank lender on a loan type that is neither a bank loan nor a syndicated loan
                // keeps the OUTGROUP default.
                if(LoanTypeEnum.isBankLoan(loanType)) {
                    lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                } else if (LoanTypeEnum.isBanksLoan(loanType)) {
                    // 若分录全部为组织内，则为组织内机构
                    lenderNature = getLenderNatureByBanksLoan(dataSet);
                }
                break;
            case "finorg":
                if(LoanTypeEnum.isBanksLoan(loanType)) {
                    lenderNature = getLenderNatureByBanksLoan(dataSet);
                } else {
                    // finOrgIds lists only institutions with org id 0, so a lender found there is
                    // out-of-group. A lender with a non-zero org id, or one absent from the
                    // institution table, counts as in-group.
                    lenderNature = finOrgIds.contains(creditorId) ? LenderNatureEnum.OUTGROUP.getValue()
                            : LenderNatureEnum.INGROUP.getValue();
                }
                break;
            case "custom":
                // customIds lists only partners with a non-zero internal company id, so membership
                // means in-group.
                lenderNature = customIds.contains(creditorId) ? LenderNatureEnum.INGROUP.getValue()
                        : LenderNatureEnum.OUTGROUP.getValue();
                break;
            case "other":
                lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                break;
            default:
                break;
        }
        dataSet.close();
        return lenderNature;
    }

    /**
     * Judges a syndicated loan from its member rows. No members gives OUTGROUP; otherwise a single
     * member institution with org id 0 is enough to make the whole loan out-of-group.
     */
    private String getLenderNatureByBanksLoan(DataSet dataSet) {
        if (dataSet.isEmpty()) {
            return LenderNatureEnum.OUTGROUP.getValue();
        }
        // 查询金融机构ID对应的orgid是否为0，是则组织外
        List<Long> finOrgIds = getFinOrgIds(getSLIds(dataSet));
        // For example, members A (org id 0) and B (org id 5) yield [A], size 1, so OUTGROUP.
        // Members B and C, both with non-zero org ids, yield an empty list and INGROUP.
        return finOrgIds.size() > 0 ? LenderNatureEnum.OUTGROUP.getValue() : LenderNatureEnum.INGROUP.getValue();
    }


    /**
     * Chooses the counterparty type column as isCimInvest decides between debtor and creditor.
     * getId makes the same choice, so type and id describe one party.
     */
    private String getType(Row contractObj) {
        return isCimInvest(contractObj) ? contractObj.getString("fdebtortype") : contractObj.getString("fcreditortype");
    }

    private Long getId(Row contractObj) {
        return isCimInvest(contractObj) ? contractObj.getLong("fdebtorid") : contractObj.getLong("fcreditorid");
    }


    /**
     * 来源投融品管理
     * 类型为关联借款、委托借款
     * <p>
     * 满足以上条件则返回true
     */
    private boolean isCimInvest(Row contractObj) {
        String loanType = contractObj.getString("floantype");
        String dataSource = contractObj.getString("fdatasource");
        return DataSourceEnum.isInvest(dataSource)
                && (LoanTypeEnum.isLinklend(loanType) || LoanTypeEnum.isEntrustLoan(loanType));

    }

    /**
     * 获取金融机构中[组织外]机构（orgid为0）的ID
     */
    private List<Long> getFinOrgIds(List<Long> ids) {
        // An empty input returns an empty list without querying, so no SQL with an empty in-list
        // is built. Callers pass empty lists when a chunk has no such lenders.
        if (ids.size() == 0) {
            return new ArrayList<>(10);
        }
        // 查询金融机构信息
        String querySql = "select fid, forgid from t_bd_finorginfo where forgid = 0 and fid in ("
                + TmcBusinessBaseHelper.idListToString(ids) + ")";

        DataSet finOrgDataSet = DB.queryDataSet("upgradeInitBill", DBRouteConst.SYS, querySql);
        return getIds(finOrgDataSet);
    }

    /**
     * 获取客商中[是内部公司]的ID
     */
    private List<Long> getCustomIds(List<Long> ids) {
        if (ids.size() == 0) {
            return new ArrayList<>(10);
        }
        // 查询客商信息
        String querySql = "select fid, finternalcompanyid from t_bd_bizpartner where finternalcompanyid != 0 and fid in ("
                + TmcBusinessBaseHelper.idListToString(ids) + ")";

        DataSet customDataSet = DB.queryDataSet("upgradeInitBill", DBRouteConst.SYS, querySql);
        return getIds(customDataSet);
    }

    /**
     * Finorg lenders are collected for the institution lookup unless the loan is syndicated,
     * because syndicated finorg bills are resolved from member rows. Ids may repeat.
     */
    private Pair<List<Long>, List<Long>> getIdsByType(DataSet dataSet) {
        List<Long> idsLoan = new ArrayList<>(10);
        List<Long> idsCustom = new ArrayList<>(10);
        for (Row row : dataSet.copy()) {
            // getType and getId apply the debtor-or-creditor choice, so these lists match the
            // party that the row loop in upgradeContract hands to getLenderNature.
            String type = getType(row);
            if (CreditorTypeEnum.FINORG.getValue().equals(type)) {
                if(!LoanTypeEnum.isBanksLoan(row.getString("floantype"))) {
                    idsLoan.add(getId(row));
                }
            } else if (CreditorTypeEnum.CUSTOM.getValue().equals(type)) {
                idsCustom.add(getId(row));
            }
        }
        return Pair.of(idsLoan, idsCustom);
    }

    /**
     * Initial-bill counterpart of getIdsByType that always reads the creditor columns. Like
     * getIdsByType, it leaves syndicated finorg rows to be judged from their member rows.
     */
    private Pair<List<Long>, List<Long>> getCreditorIdsByType(DataSet dataSet) {
        List<Long> idsLoan = new ArrayList<>(10);
        List<Long> idsCustom = new ArrayList<>(10);
        for (Row row : dataSet.copy()) {
            String creditorType = row.getString("fcreditortype");
            Long creditorId = row.getLong("fcreditorid");
            if (CreditorTypeEnum.FINORG.getValue().equals(creditorType)) {
                if(!LoanTypeEnum.isBanksLoan(row.getString("floantype"))) {
                    idsLoan.add(creditorId);
                }
            } else if (CreditorTypeEnum.CUSTOM.getValue().equals(creditorType)) {
                idsCustom.add(creditorId);
            }
        }
        return Pair.of(idsLoan, idsCustom);
    }

    /**
     * Collects the member institution ids of a syndicated loan from a copy, so the caller's
     * dataSet stays usable until getLenderNature closes it.
     */
    private List<Long> getSLIds(DataSet dataSet) {
        List<Long> ids = new ArrayList<>(10);
        for (Row row : dataSet.copy()) {
            ids.add(row.getLong("ffinorginfoid"));
        }
        return ids;
    }

    /**
     * Reads fid from a copy of the data set, so the caller can still iterate or filter the
     * original afterwards.
     */
    private List<Long> getIds(DataSet dataSet) {
        List<Long> ids = new ArrayList<>(10);
        for (Row row : dataSet.copy()) {
            ids.add(row.getLong("fid"));
        }
        return ids;
    }
}
