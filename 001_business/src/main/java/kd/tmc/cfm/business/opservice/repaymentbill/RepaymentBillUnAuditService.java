/*
 * Reverses the audit of repayment bills. process handles bills from the latest business date to
 * the earliest and sets the linked repayment application to the handling status. For each loan
 * entry it either removes the interest bill generated for that loan or clears confirmation data
 * directly, and both paths reset the bill to saved and drop its payment bill link. It also resets
 * settlement fields for settlement-center creditors, and for bond loans it returns the repaid
 * amount to the loan bill's occupied bond limit. beforeCommit then writes back every loan bill
 * with op type -1 and, where the creditor allows it, cancels returned credit limit. A non-empty
 * "back" operation variable switches confirmation clearing to its back variant throughout.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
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

public class RepaymentBillUnAuditService extends AbstractTmcBizOppService {
    /**
     * The last two fields are loaded only so that process can clear them for settlement-center
     * bills.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("loans");
        selector.add("e_ispayinst");
        selector.add("e_loanbill");
        selector.add("e_repayamount");
        selector.add("repayapplyf7");
        selector.add("billno");
        selector.add("paybill");
        selector.add("confirmstatus");
        selector.add("lendernature");
        selector.add("confirmer");
        selector.add("confirmtime");
        selector.add("creditortype");
        selector.add("settlestatus");
        selector.add("loantype");
        selector.add("creditorg");
        selector.add("org");
        selector.add("datasource");
        selector.add("bizdate");
        selector.add("bankcheckflag"); // 银行对账状态
        // 银企联扣划关联的单据字段
        selector.add("bitbackinfo");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // 付款日期倒排序
        List<DynamicObject> repayBills = Arrays.stream(dataEntities).sorted((d1, d2) -> (d2.getDate("bizdate").compareTo(d1.getDate("bizdate"))))
            .collect(Collectors.toList());
        for (DynamicObject repay : repayBills) {
            // Runs once per bill, before any entry, even when the bill has no loan entries.
            CfmBillCommonHelper.updateApplyBizStatus(repay, "repayapplyf7", "cfm_repayapplybill", ApplyBusinessStatusEnum.HANDING.getValue());
            // 贷款借据投资债券
            String loantype = repay.getString("loantype");
            for (DynamicObject entry : repay.getDynamicObjectCollection("loans")) {
                boolean ispayinst = entry.getBoolean("e_ispayinst");
                // Paid-interest entries go through deleleInterest, which also clears confirmation
                // info and resets status, so both branches leave the bill saved with no payment
                // bill.
                if (ispayinst) {
                    DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                    deleleInterest(repay, loanBill);
                } else {
                    // An absent or empty "back" variable means a plain unaudit; any other value
                    // uses the back-flavoured clearing.
                    if (EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
                        BusinessHelper.clearConfirmInfoForUnAudit(repay);
                    } else {
                        BusinessHelper.clearConfirmInfoForBack(repay);
                    }
                    repay.set("billstatus", BillStatusEnum.SAVE.getValue());
                    repay.set("paybill", null);
                }

                // This check sits inside the entry loop, so it repeats for each entry, but it
                // always sets the same values on the same bill.
                String creditorType = repay.getString("creditortype");
                if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                    String entityName = repay.getDataEntityType().getName();
                    // The cfm_repaymentbill entity has its settlement status emptied, while other
                    // entities using this service return to ADDNEW and lose their bank
                    // reconciliation flag.
                    if ("cfm_repaymentbill".equals(entityName)) {
                        repay.set("settlestatus", "");
                        // 反审核清空回单信息
                        repay.set("bitbackinfo", null);
                    } else {
                        repay.set("settlestatus", SettleCenterStatusEnum.ADDNEW.getValue());
                        repay.set("bankcheckflag", null); // 银行对账状态
                    }
                }
                // loantype is read once per bill above, so every entry of a bond bill takes this
                // path.
                if ("bond".equals(loantype)) {
                    DynamicObject loanbill = entry.getDynamicObject("e_loanbill");
                    BigDecimal repayamount = entry.getBigDecimal("e_repayamount");
                    // The bond loan bill is looked up by the entry's loan bill id; if there is no
                    // such record or no occupied limit, the limit stays unchanged.
                    DynamicObject cfmLoanbillBond = TmcDataServiceHelper.loadSingle("cfm_loanbill_bond", "occupybondlimit,billno,drawamount",
                        new QFilter[] {new QFilter("id", QCP.equals, loanbill.getPkValue())});
                    if (cfmLoanbillBond != null) {
                        DynamicObject occupyBondLimit = cfmLoanbillBond.getDynamicObject("occupybondlimit");
                        if (occupyBondLimit != null) {
                            // Each entry's own repay amount goes back to the limit, so a bill with
                            // two bond entries adjusts the limit twice.
                            BondLimitHelper.changeLimitOnRepaymentUnAudit(cfmLoanbillBond, occupyBondLimit.getPkValue(), repayamount);
                        }
                    }

                }

            }

        }
    }

    /**
     * Uses the same latest-first order as process and handles every loan entry, whether or not it
     * paid interest.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // 付款日期倒排序
        List<DynamicObject> repayBills = Arrays.stream(dataEntities).sorted((d1, d2) -> (d2.getDate("bizdate").compareTo(d1.getDate("bizdate"))))
            .collect(Collectors.toList());
        for (DynamicObject repayBill : repayBills) {
            for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
                DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                // Builds a repayment write-back with op type -1 for the entry's loan bill id.
                LoanWriteBackHelper.writeBack(
                    LoanWriteParam.build(loanBill.getLong("id"), LoanWBTypeEnum.REPAYMENT)
                        .setOpType(-1));
            }

            String creditorType = repayBill.getString("creditortype");
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) && BusinessHelper.isAutoConfirm(repayBill)) {// 不为企业外部结算中心单位，前提是能自动确认，要能返回授信信息
                RepayServiceHelper.batchCancelReturnCreditLimit(repayBill);
            }
        }
    }

    /**
     * Finds the interest bill produced for this loan by this repayment, matched on both
     * repaymentid and sourcebillid.
     */
    private void deleleInterest(DynamicObject repay, DynamicObject loanBill) {
        // 删除借据生成的利息
        QFilter instFilter = new QFilter("repaymentid", QCP.equals, repay.getPkValue()).and(new QFilter("sourcebillid", QCP.equals, loanBill.getPkValue()));
        DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", "id,billstatus", instFilter.toArray());
        // With no interest bill, only the confirmation clearing and reset to saved are needed.
        if (EmptyUtil.isEmpty(interestBill)) {
            if (EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
                BusinessHelper.clearConfirmInfoForUnAudit(repay);
            } else {
                BusinessHelper.clearConfirmInfoForBack(repay);
            }
            repay.set("billstatus", BillStatusEnum.SAVE.getValue());
            repay.set("paybill", null);
        } else {
            OperateOption create = OperateOption.create();
            // repaymentFlag is passed to each operation on the interest bill.
            create.setVariableValue("repaymentFlag", "true");
            String interestBillEntity = "cfm_interestbill";
            // The interest entity follows the repayment entity: cim_invest_repaybill maps to
            // cim_invest_interestbill, ifm_repaymentbill maps to ifm_interestbill, and anything
            // else stays cfm_interestbill.
            if ("cim_invest_repaybill".equals(repay.getDataEntityType().getName())) {
                interestBillEntity = "cim_invest_interestbill";
            } else if ("ifm_repaymentbill".equals(repay.getDataEntityType().getName())) {
                interestBillEntity = "ifm_interestbill";
            }
            String billStatus = interestBill.getString("billstatus");
            // result stays null unless the status is audited or submitted, and a null result skips
            // the failure check so the delete runs directly.
            OperationResult result = null;

            if (StringUtils.equals(billStatus, BillStatusEnum.AUDIT.getValue())) { // 已审核,需要先反审核
                result =
                    TmcOperateServiceHelper.execOperateWithoutThrow("unaudit", interestBillEntity, new Object[] {interestBill.getPkValue()}, create);
            } else if (StringUtils.equals(billStatus, BillStatusEnum.SUBMIT.getValue())) { // 已提交,需要先撤销
                result =
                    TmcOperateServiceHelper.execOperateWithoutThrow("unsubmit", interestBillEntity, new Object[] {interestBill.getPkValue()}, create);
            }

            // A failed unaudit or unsubmit throws, which stops processing of this bill and of any
            // bills after it.
            if (null != result && !result.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("付息单/收息单反审核失败,失败信息: %s。", "RepaymentBillUnAuditService_0",
                    "tmc-cfm-business", new Object[0]), result.getMessage()));
            }

            // The delete runs whatever status the interest bill had, and it throws on failure just
            // like the step before.
            result = TmcOperateServiceHelper.execOperateWithoutThrow("deleteinit", interestBillEntity, new Object[] {interestBill.getPkValue()}, create);
            if (!result.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("删除付息单/收息单失败,失败信息: %s。", "RepaymentBillUnAuditService_1",
                    "tmc-cfm-business", new Object[0]), result.getMessage()));
            }
            // The repayment is cleared and reset only after the interest bill has been removed.
            if (EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
                BusinessHelper.clearConfirmInfoForUnAudit(repay);
            } else {
                BusinessHelper.clearConfirmInfoForBack(repay);
            }
            repay.set("billstatus", BillStatusEnum.SAVE.getValue());
            repay.set("paybill", null);
        }
    }

}
