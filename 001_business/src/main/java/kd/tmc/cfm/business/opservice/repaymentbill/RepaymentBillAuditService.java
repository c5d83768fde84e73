/*
 * Audits repayment bills. process sets each bill to audited and waiting for confirmation. For a
 * bill that confirms automatically and whose creditor is not the settlement centre, it also fills
 * the confirmation data and marks the linked repayment application as handed. It sets a settlement
 * status on settlement-centre bills, submits and audits the linked interest bills, and restores
 * bond limits for bond loans. beforeCommit then writes back the loan bills of auto-confirming
 * repayments and returns their credit limits, using a message when the operation runs under
 * workflow and writing back directly otherwise. Both passes handle bills in ascending bizdate
 * order.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.mq.MQParam;
import kd.tmc.cfm.business.mq.MQTypeEnum;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单审核
 *
 */
public class RepaymentBillAuditService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(RepaymentBillAuditService.class);

    @Override
    public List<String> getSelector() {
        // Extends the parent's field list with the header fields and loan-entry fields that
        // process, beforeCommit and dealIntBills read from the bills.
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add("e_ispayinst");
        sic.add("e_loanbill");
        sic.add("e_repayamount");
        sic.add("e_convertrepayamt");
        sic.add("repayapplyf7");
        sic.add("confirmstatus");
        sic.add("lendernature");
        sic.add("datasource");
        sic.add("creditorg");
        sic.add("org");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("accountbank");
        sic.add("loaneracctbank");
        sic.add("productfactory");
        sic.add("returnreason");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("currency");
        sic.add("loantype");
        sic.add("creditortype");
        sic.add("creditor");
        sic.add("settlestatus");
        sic.add("amount");
        sic.add("loantype");
        sic.add("bizdate");
        sic.add("auditdate");
        sic.add("auditor");
        sic.add("billno");
        sic.add("isbuyback");
        sic.add("slentryentity");
        sic.add("s_repayinst");
        sic.add("s_loanbillno");
        sic.add("s_bankrole");
        sic.add("s_repayamount");
        sic.add("s_bank");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Sorting by bizdate lets an earlier repayment update loan, interest and limit data before
        // a later one. With two or more bills, a null bizdate makes the comparator throw
        // NullPointerException.
        List<DynamicObject> repayBills = Arrays.stream(dataEntities)
                .sorted(Comparator.comparing(d -> d.getDate("bizdate"))).collect(Collectors.toList());
        for (DynamicObject repay : repayBills) {
            // 1.单据状态更新
            repay.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // 回单状态默认待确认
            repay.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
            String creditorType = repay.getString("creditortype");
            boolean repayAutoConfirm = BusinessHelper.isAutoConfirm(repay);
            // A settlement-centre creditor never takes the auto-confirm branch, so in this method
            // its confirmstatus stays WAITCONFIRM and the block below sets its settlement status
            // instead.
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) && repayAutoConfirm) {
                BusinessHelper.fillConfirmInfo(repay);
                CfmBillCommonHelper.updateApplyBizStatus(repay, "repayapplyf7", "cfm_repayapplybill", ApplyBusinessStatusEnum.HANDED.getValue());
            }
            // 还款单审核时结算中心写入结算状态
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                String entityName = repay.getDataEntityType().getName();
                // Only the cfm_repaymentbill entity gets SUBMIT. Any other entity running this
                // service goes straight to ACCEPT.
                if ("cfm_repaymentbill".equals(entityName)) {
                    repay.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                } else {
                    // 计息单还款单审核时结算中心无需推送单据
                    repay.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
                }
            }

            //自动提交和审核 计息单
            dealIntBills(repay);

            // 2.债券恢复额度
            String loantype = repay.getString("loantype");
            // Bond limits are restored per loan entry by reloading the bond loan with its occupied
            // bond limit and changing that limit by the entry's repayment amount. Entries whose
            // bond record or occupied limit is missing are skipped.
            if ("bond".equals(loantype)) {
                DynamicObjectCollection loans = repay.getDynamicObjectCollection("loans");
                for (DynamicObject loan : loans) {
                    DynamicObject loanbill = loan.getDynamicObject("e_loanbill");
                    BigDecimal repayamount = loan.getBigDecimal("e_repayamount");
                    DynamicObject cfmLoanbillBond = TmcDataServiceHelper.loadSingle("cfm_loanbill_bond",
                            "occupybondlimit,billno,drawamount",
                            new QFilter[]{new QFilter("id", "=", loanbill.getPkValue())});
                    if (cfmLoanbillBond != null) {
                        DynamicObject occupyBondLimit = cfmLoanbillBond.getDynamicObject("occupybondlimit");
                        if (occupyBondLimit != null) {
                            BondLimitHelper.changeLimitOnRepaymentAudit(cfmLoanbillBond, occupyBondLimit.getPkValue(), repayamount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after process in the same operation. Loan write-back and credit-limit return happen
     * only for bills whose isAutoConfirm is true.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // 构造消息服务参数维护要回写的贷款单
        List<DynamicObject> repayBills = Arrays.stream(dataEntities)
                .sorted(Comparator.comparing(d -> d.getDate("bizdate"))).collect(Collectors.toList());
        List<DynamicObject> autoRepayBills = new ArrayList<>(10);
        // A set, so a loan bill referenced by several entries or repayments is written back only
        // once.
        Set<Long> loanBillIds = new HashSet<>(16);
        for (DynamicObject repayBill : repayBills) {
            if (BusinessHelper.isAutoConfirm(repayBill)) {
                autoRepayBills.add(repayBill);
                for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
                    loanBillIds.add(entry.getDynamicObject("e_loanbill").getLong("id"));
                }
            }
        }
        // 工作流审核时发消息回写贷款单，发送失败或非工作流时直接回写
        Map<String, String> operationVariable = getOperationVariable();
        // A workflow run is recognised only by a WF or wf key among the operation variables.
        boolean isWf = operationVariable.containsKey("WF") || operationVariable.containsKey("wf");
        logger.info("是否使用工作流审核: {}, variable: {}", isWf, operationVariable);
        for (Long loanBillId : loanBillIds) {
            if (!isWf) {
                LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYMENT);
                continue;
            }
            // When sending the write-back message reports failure, the write-back runs
            // synchronously, so the loan bill is still updated.
            if (!MQParam.build(MQTypeEnum.REPAY_WRITE_BACK, LoanWriteParam.build(loanBillId, LoanWBTypeEnum.REPAYMENT)).sendMessage()) {
                LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYMENT);
            }
        }
        // 回还额度
        for (DynamicObject repayBill : autoRepayBills) {
            String creditorType = repayBill.getString("creditortype");
            // The credit limit is returned only for non-settlement-centre creditors and
            // non-buyback bills. A bill without the isbuyback property counts as non-buyback.
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)
                    && (!repayBill.containsProperty("isbuyback")
                    || !repayBill.getBoolean("isbuyback"))) {
                RepayServiceHelper.returnCreditLimit(repayBill);
            }
        }
    }

    /**
     * 处理计息单：提交、审核
     */
    private void dealIntBills(DynamicObject repay) {
        // 计息单name
        String repayEntityName = repay.getDynamicObjectType().getName();
        // The interest bill entity is derived from the repayment's entity name, and its bills are
        // found through repaymentid. When there are none, the method ends without submitting or
        // auditing anything.
        String interestEntity = CfmBillCommonHelper.getInterestEntity(repayEntityName);
        DynamicObjectCollection instBills = QueryServiceHelper.query(interestEntity,
                "id,loanbillno,billno,billstatus",
                new QFilter[]{new QFilter("repaymentid", "=", repay.getPkValue())});
        if (EmptyUtil.isEmpty(instBills)) {
            return;
        }
        // 贷款单编号：是否全还
        Map<String, Boolean> loanBillMap = new HashMap<>();
        DynamicObjectCollection loans = repay.getDynamicObjectCollection("loans");
        for (DynamicObject loan : loans) {
            DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
            BigDecimal notRepayAmount = loanBill.getBigDecimal("notrepayamount");
            BigDecimal rePayAmount = loan.getBigDecimal("e_repayamount");
            // A loan counts as fully repaid when its outstanding amount equals this entry's
            // repayment. For example, 1000 outstanding with 1000 repaid gives true, and 1000 with
            // 400 gives false. compareTo ignores scale, so 1000.00 equals 1000. Two entries for
            // the same loan number keep the later result.
            loanBillMap.put(loanBill.getString("number"),notRepayAmount.compareTo(rePayAmount) == 0 );
        }
        // 计息单 是否关闭
        Map<Object, Boolean> intBillMap = new HashMap<>();
        for (DynamicObject instBill : instBills) {
            Boolean isSettled = loanBillMap.get(instBill.getString("loanbillno"));
            // An interest bill whose loan number matches no loan entry is marked as not settled.
            intBillMap.put(instBill.getString("billno"),EmptyUtil.isEmpty(isSettled) ? false : isSettled);
        }

        boolean repayAutoConfirm = BusinessHelper.isAutoConfirm(repay);
        // 提交
        OperateOption option = OperateOption.create();
        // The submit and audit calls both receive this option. It carries the auto-confirm flag
        // and the billno-to-settled map serialised as JSON.
        option.setVariableValue("repayAutoConfirm", repayAutoConfirm ? "true" : "false");
        option.setVariableValue("settleinfo", SerializationUtils.toJsonString(intBillMap));
        // Only bills in saved status are submitted.
        Object[] saveStatusInts = instBills.stream()
                .filter(v-> StringUtils.equals(v.getString("billstatus"), BillStatusEnum.SAVE.getValue())).map(d -> d.get("id")).toArray();
        if (EmptyUtil.isNoEmpty(saveStatusInts)) {
            TmcOperateServiceHelper.execOperate("submit", interestEntity, saveStatusInts, option);
        }
        // 审核
        Object[] waiteAuditInts = instBills.stream()
                .filter(v-> !StringUtils.equals(v.getString("billstatus"), BillStatusEnum.AUDIT.getValue())).map(d -> d.get("id")).toArray();
        if (EmptyUtil.isNoEmpty(waiteAuditInts)) {
            TmcOperateServiceHelper.execOperate("audit", interestEntity, waiteAuditInts, option);
        }
    }
}
