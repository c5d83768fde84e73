/*
 * Checks repayment bills before un-audit, taking the newest business date first. A bill is
 * rejected at once if it is initial data or its contract was closed by a forced end. Otherwise it
 * gets a creditor-type check and then per-entry checks on dates, interest processing and the
 * linked interest bill. For bond loans, repay amounts are summed per occupied bond limit and
 * tested against what the limit has left. For loop limits, the remaining amount is kept in a field
 * across the whole batch, so a later bill sees what earlier bills used.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description : 还款单反审核校验
 */
public class RepaymentBillUnAuditValidator extends AbstractTmcBizOppValidator {


    /**
     * Columns loaded for the interest bill found per entry; billno is read only to prefix the
     * messages that interest bill produces.
     */
    private static String[] interestBillProps = {"sourcebillid","billno","billstatus","instbillctg","lendernature","confirmstatus","datasource","creditortype","debtortype"};

    /**
     * Remaining available amount per loop-type bond limit, shared by all bills of one batch.
     */
    private final Map<Long, BigDecimal> batchLimitAvaliamtMap = new HashMap<>();


    /**
     * Adds the fields the checks read: the contract, the entries with their pay-interest flag and
     * loan bill, status flags, and bizdate, which drives both the sort order and the date checks.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loancontractbill");
        sic.add("loans");
        sic.add("loans.e_ispayinst");
        sic.add("loans.e_loanbill");
        sic.add("isinit");
        sic.add("lendernature");
        sic.add("datasource");
        sic.add("confirmstatus");
        sic.add("billstatus");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("bizdate");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        BizResourceFactory bizResourceFactory = new BizResourceFactory();
        // Starts the carried limit balances fresh for each call; otherwise a reused instance would
        // start from balances left by an earlier batch.
        batchLimitAvaliamtMap.clear();
        // 反审核校验的时候,按照还款日期从最新到最老顺序校验
        // 获取所有还款单
        List<ExtendedDataEntity> repayBills = Arrays.stream(dataEntities).sorted((d1, d2) ->
                d2.getDataEntity().getDate("bizdate").compareTo(d1.getDataEntity().getDate("bizdate"))
        ).collect(Collectors.toList());
        // This order decides which bill takes a loop limit's remaining amount first: a later-dated
        // bill is checked, and may consume the amount, before an earlier-dated one.
        for (ExtendedDataEntity dataEntity : repayBills) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            String loantype = repayBill.getString("loantype");

            AbstractBizResource bizResource = bizResourceFactory.getBizResource(repayBill.getString("datasource"));
            // Initial bills are rejected and skip every other check.
            if (repayBill.getBoolean("isinit")) {
                this.addErrorMessage(dataEntity, bizResource.getRbUnauditContractinit());
                continue;
            }
            // 到期强制操作下,不允许反审核
            DynamicObject contractBillF7 = repayBill.getDynamicObject("loancontractbill");
            // The null check keeps a bill without a contract on the normal path; only a contract
            // that is both closed and marked ishandend blocks here.
            if (EmptyUtil.isNoEmpty(contractBillF7) && LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus"))
                    && contractBillF7.getBoolean("ishandend")) {
                String contractNum = contractBillF7.getString("number");
                this.addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
                continue;
            }
            String creditorType = repayBill.getString("creditortype");
            // Settle-center bills check generated inner-loan target bills; all others check
            // out-of-group target bills or the confirm status. Neither branch stops the entry
            // checks below.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) ) {
                //结算中心
                validateSettleCenter(dataEntity, repayBill, bizResource);
            } else {
                // 未确认才可反审核(根据业务类型判断)
                validateIsNotSettleCenter(dataEntity, repayBill, bizResource);
            }

            // This map is rebuilt for every bill, so the bond limit totals cover one bill's
            // entries only; what is left on each limit is carried across the batch.
            Map<Long, BigDecimal> limitRepayAmountMap = new HashMap<>();
            // A continue inside this loop only skips the rest of one entry, so a single bill can
            // collect several messages from different entries.
            DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
            for (DynamicObject entry : loans) {
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                Date repayDate = repayBill.getDate("bizdate");
                //小于到期日的日期强制操作情形 不允许反审核
                Date loanEndInstDate = loanBillF7.getDate("endinstdate");
                // YKX loan bills are exempt. The comparison is <=, so a repay date equal to the
                // loan's forced end date also fails.
                if (!LoanBillHelper.isYkx(loanBillF7) && loanEndInstDate != null && repayDate.compareTo(loanEndInstDate) <= 0) {
                    //还款日期小于 借款单的任一强制操作日期，不允许进行反审核，请修改还款日期
                    this.addErrorMessage(dataEntity, String.format(bizResource.getRbEndinstdateMinNew(), DateUtils.formatString((loanEndInstDate),"yyyy-MM-dd")));
                    continue;
                }

                // A non-empty text from the helper means interest processing on this loan blocks
                // the un-audit.
                String intErrorInfo = InterestValidateHelper.validIngInterest(bizResource, repayDate, loanBillF7.getLong("id"));
                if (EmptyUtil.isNoEmpty(intErrorInfo)) {
                    this.addErrorMessage(dataEntity, intErrorInfo);
                    continue;
                }
                Date lastRepayDate = loanBillF7.getDate("lastrepaydate");
                // Only a repay date strictly before the loan's last repay date fails; an equal
                // date passes.
                if (lastRepayDate != null && repayDate.compareTo(lastRepayDate) < 0) {
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillUnAuditValidator_2.loadKDString());
                    continue;
                }

                // The interest bill is found by both the loan bill id and this repayment's id. If
                // there is none, the entry gets no interest check and, because of the continue, no
                // bond limit accumulation either.
                if (entry.getBoolean("e_ispayinst")) {
                    QFilter instFilter = new QFilter("sourcebillid", "=", loanBillF7.getPkValue())
                            .and(new QFilter("repaymentid","=",repayBill.getPkValue()));
                    DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", String.join(",", interestBillProps), instFilter.toArray());
                    if (interestBill ==null)
                        continue;
                    //结算中心的cfm单据，不需要做校验
                    if (CreditorTypeEnum.SETTLECENTER.getValue().equals(repayBill.getString("creditortype"))
                            && "cfm".equals(repayBill.getString("datasource"))
                            && "cfm_repaymentbill".equals(repayBill.getDataEntityType().getName())) {
                        continue;
                    }
                    // Each pair holds a level on the left and a text on the right; only "error"
                    // gives Error, and any other level becomes Warning.
                    List<Pair<String, String>> results = InterestValidateHelper.validateOnUnAudit(interestBill,getOption());
                    for (Pair<String, String> p : results) {
                        String msg = String.format(ResManager.loadKDString("付息处理单[%s]", "RepaymentBillUnAuditValidator_0", "tmc-cfm-business"), interestBill.getString("billno"));
                        addMessage(dataEntity,msg+ p.getRight(), "error".equals(p.getLeft())? ErrorLevel.Error:ErrorLevel.Warning);
                    }
                }

                // Only entries that passed every earlier check reach this point, so rejected
                // entries add nothing to the limit totals.
                if (LoanTypeEnum.isBond(loantype)) {
                    getLimitRepayAmountMap(limitRepayAmountMap, entry);
                }
            }
            // 债券贷款校验可用额度
            if (limitRepayAmountMap.size() > 0) {
                // The check runs only when at least one bond entry found an occupied limit.
                validateLimitRepayAmount(dataEntity, limitRepayAmountMap);
            }
        }
    }


    /**
     * An ifm-sourced bill of type cfm_repaymentbill is refused outright. Any other settle-center
     * bill is refused only when the inner-loan target bill check returns a non-blank message.
     */
    private void validateSettleCenter(ExtendedDataEntity dataEntity, DynamicObject repayBill, AbstractBizResource bizResource) {
        String dataSource = repayBill.getString("datasource");
        if ("ifm".equals(dataSource) && "cfm_repaymentbill".equals(repayBill.getDataEntityType().getName())) {
            this.addErrorMessage(dataEntity, bizResource.getRepayBillGenTypeMsg());
        }else{
            //查看还款单的内部贷款目标单
            String checkTargetBillsMsg = BusinessHelper.checkTargetBillsInnerLoan(repayBill.getDataEntityType().getName(), repayBill.getLong("id"),bizResource);
            if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                this.addErrorMessage(dataEntity, checkTargetBillsMsg);
            }
        }
    }

    /**
     * Out-of-group bills are refused when downstream target bills exist, where pay bills count
     * only if their billstatus is not G. In-group bills must still be waiting for confirmation.
     */
    private void validateIsNotSettleCenter(ExtendedDataEntity dataEntity, DynamicObject repayBill, AbstractBizResource bizResource) {
        if (BusinessHelper.isOutGroup(repayBill)) {
            Map<String,QFilter> filterMap = new HashMap<>(16);
            filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(),new QFilter("billstatus", "!=", "G"));
            String checkTargetBillsMsg = BusinessHelper.checkTargetBills(repayBill.getDataEntityType().getName(),repayBill.getLong("id"),filterMap);
            if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                this.addErrorMessage(dataEntity, checkTargetBillsMsg);
            }
        } else {
            String confirmStatus = repayBill.getString("confirmstatus");
            if (!ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus)) {
                this.addErrorMessage(dataEntity, bizResource.getUnauditConfirmStatus());
            }
        }
    }

    /**
     * Adds the entry's repay amount to the total of the bond limit that its loan bill occupies.
     * Nothing is added if no bond loan record exists or it has no limit. Example: entries of 100
     * and 50 on limit 7 leave 7 -> 150.
     */
    private void getLimitRepayAmountMap(Map<Long, BigDecimal> limitRepayAmountMap, DynamicObject entry) {
        DynamicObject loanbill = entry.getDynamicObject("e_loanbill");
        BigDecimal repayamount = entry.getBigDecimal("e_repayamount");
        DynamicObject cfmLoanbillBond = TmcDataServiceHelper.loadSingle("cfm_loanbill_bond",
                "occupybondlimit,billno,drawamount",
                new QFilter[]{new QFilter("id", "=", loanbill.getPkValue())});
        if (cfmLoanbillBond != null) {
            DynamicObject occupyBondLimit = cfmLoanbillBond.getDynamicObject("occupybondlimit");
            if (occupyBondLimit != null) {
                // The cast assumes the limit's primary key is a Long.
                Long pkValue = (Long) occupyBondLimit.getPkValue();
                if (limitRepayAmountMap.containsKey(pkValue)) {
                    BigDecimal amount = limitRepayAmountMap.get(pkValue);
                    limitRepayAmountMap.put(pkValue, amount.add(repayamount));
                } else {
                    limitRepayAmountMap.put(pkValue, repayamount);
                }
            }
        }
    }

    /**
     * Only loop limits are checked. The first time a limit is seen, its availamt comes from the
     * database; after that it comes from the batch map. On a shortfall a message is added and the
     * stored balance stays as it was; otherwise the balance minus the amount is stored. Example:
     * availamt 200, bill A needs 150 and stores 50; bill B needs 80, 50 < 80 fails, and 50
     * remains.
     */
    private void validateLimitRepayAmount(ExtendedDataEntity dataEntity, Map<Long, BigDecimal> limitRepayAmountMap) {
        Map<Long, BigDecimal> limitAvaliamtMap = batchLimitAvaliamtMap;
        for (Map.Entry<Long, BigDecimal> entry : limitRepayAmountMap.entrySet()) {
            Long id = entry.getKey();
            BigDecimal amount = entry.getValue();
            // The limit is reloaded for each id so that its type, number and first availamt are
            // current.
            DynamicObject limit = TmcDataServiceHelper.loadSingle(id, "bdim_bond_limit", "number,limittype,availamt");
            String limittype = limit.getString("limittype");
            if ("loop".equals(limittype)) {
                // This branch is reached when an earlier bill of the same batch already took
                // amount from this limit.
                if (limitAvaliamtMap.containsKey(id)) {
                    BigDecimal availamt = limitAvaliamtMap.get(id);
                    if (availamt.compareTo(amount) < 0) {
                        // The level is left to addMessage's default; unlike the error calls above,
                        // none is passed.
                        this.addMessage(dataEntity, String.format(ResManager.loadKDString("反审核失败，发行额度%1$s可用额度不足，重新占用失败。", "RepaymentBillUnAuditValidator_1", "tmc-cfm-business"),
                                limit.getString("number")));
                    } else {
                        limitAvaliamtMap.put(id, availamt.subtract(amount));
                    }
                } else {
                    //首次出现的额度取额度上的可用额度
                    BigDecimal availamt = limit.getBigDecimal("availamt");
                    // Same test as above, but against the database figure, since no earlier bill
                    // of this batch has used this limit.
                    if (availamt.compareTo(amount) < 0) {
                        this.addMessage(dataEntity, String.format(ResManager.loadKDString("反审核失败，发行额度%1$s可用额度不足，重新占用失败。", "RepaymentBillUnAuditValidator_1", "tmc-cfm-business"),
                                limit.getString("number")));
                    } else {
                        limitAvaliamtMap.put(id, availamt.subtract(amount));
                    }

                }
            }
        }
    }
}
