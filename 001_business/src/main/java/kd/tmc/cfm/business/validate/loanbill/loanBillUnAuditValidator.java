/*
 * Checks whether each loan bill may be unaudited. A bill referenced by another loan bill's
 * unify-loan entries is blocked first. After that, initialization bills are rejected outright, and
 * for the rest a hand-ended closed contract stops all further checks. Otherwise rate-adjust
 * history and a fixed-term extension each block, and the remaining rules depend on the creditor.
 * Settlement-centre bills are checked for an ML- bill number and for inner-loan downstream bills;
 * out-of-group bills must be drawn and have no downstream, change or repayment applications; all
 * others must still await confirmation.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 贷款单反审核
 */
public class loanBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Builds and returns a new list, so only the fields listed here are selected and the
        // parent's list is not merged in.
        super.getSelector();
        List<String> sic = new ArrayList<>(20);
        sic.add("contractbillno");
        // 关联合同
        sic.add("loancontractbill");
        // 利率类型
        sic.add("ratetype");
        // 利率期限
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("rateadjustcycle");
        sic.add("renewalinterestrate");
        sic.add("amount");
        sic.add("drawamount");
        sic.add("interesttype");
        // 参考利率
        sic.add("referencerate");
        sic.add("clientorg");
        sic.add("repaymentway");
        sic.add("stageplan");
        sic.add("ratetype");
        sic.add("renewalinteresttype");
        sic.add("expiredate");
        sic.add("bizdate");
        sic.add("datasource");
        sic.add("loantype");
        sic.add("loaneracctbank");
        sic.add("accountbank");
        sic.add("productfactory");
        //利率调整记录
        sic.add("ratehistory_entry");
        sic.add("isinit");
        sic.add("lendernature");
        sic.add("creditorg");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("textcreditor");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        sic.add("loancontractbill");
        sic.add("confirmstatus");
        sic.add("renewalexpiredate");
        sic.add("isnofixedterm");
        sic.add("drawtype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity data : dataEntitys) {
            DynamicObject loanBill = data.getDataEntity();
            // 已被其他贷款单引用时不允许反审核
            DynamicObjectCollection loanContractBills = QueryServiceHelper.query("cfm_loanbill", "billno", new QFilter[]{new QFilter("unifyloanfrom_entry.e_loanbillid", "=", loanBill.getPkValue())});
            if (loanContractBills.size() > 0) {
                // A set drops repeated numbers: two entries from bill A and one from bill B give
                // "A,B" in the message, in no guaranteed order.
                Set<String> contractBillNos = loanContractBills.stream().map(o -> o.getString("billno")).collect(Collectors.toSet());
                this.addErrorMessage(data, CfmBusinessResourceEnum.loanBillUnAuditValidator_0.loadKDString(String.join(",", contractBillNos)));
            }
            // Picked by datasource, this resource supplies most of the messages below.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
            String creditorType = loanBill.getString("creditortype");
            // 初始化贷款单不允许反审核
            if (loanBill.getBoolean("isinit")) {
                // Initialization bills stop here, so none of the contract, rate or creditor checks
                // run for them.
                this.addErrorMessage(data,bizResource.getLbSunauditContractInit());
            } else {
                DynamicObject contractBillF7 = loanBill.getDynamicObject("loancontractbill");
                // 关联合同已手工结束时不允许反审核
                if (EmptyUtil.isNoEmpty(contractBillF7) && LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus"))
                        && contractBillF7.getBoolean("ishandend")) {
                    // All three must hold: a linked contract, status CLOSED and the hand-end flag.
                    // When they do, the rate, extension and creditor checks are skipped.
                    String contractNum = contractBillF7.getString("number");
                    // The contract number is passed as the format argument of the resource's
                    // message template.
                    this.addErrorMessage(data, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
                } else {
                    // 存在利率调整单不允许反审核
                    DynamicObjectCollection rateHistorys = loanBill.getDynamicObjectCollection("ratehistory_entry");
                    // Any row in the rate history entry blocks unaudit.
                    if (EmptyUtil.isNoEmpty(rateHistorys)) {
                        this.addErrorMessage(data, bizResource.getHaveRateAdjustBillCannotDO());
                    }
                    // 存在展期记录不允许反审核
                    if(EmptyUtil.isNoEmpty(loanBill.getDate("renewalexpiredate"))) {
                        if(!loanBill.getBoolean("isnofixedterm")) {
                            // A renewal expiry date blocks only bills that have a fixed term; when
                            // isnofixedterm is set, the date is ignored.
                            this.addErrorMessage(data, bizResource.getHasExtendBillCannotDO());
                        }
                    }
                    // 债权人为结算中心时校验单据生成方式及下游单据
                    if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                        // Settlement-centre creditors take this branch whatever the result of
                        // isOutGroup.
                        String billNo = loanBill.getString("billno");
                        if (EmptyUtil.isNoEmpty(billNo) && billNo.startsWith("ML-") && "cfm_loanbill".equals(loanBill.getDataEntityType().getName())) {
                            // The ML- prefix blocks only on the cfm_loanbill entity itself; other
                            // entity types with such a number fall through to the downstream
                            // check.
                            this.addErrorMessage(data, bizResource.getBillGenTypeMsg());
                        } else {
                            // Passes the entity name, id, resource and the shared filter map; any
                            // non-blank text that comes back is recorded as the error.
                            String checkTargetBillsMsg = BusinessHelper.checkTargetBillsInnerLoan(loanBill.getDataEntityType().getName(),loanBill.getLong("id"),bizResource, getFilterMapForYkx(loanBill));
                            if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                                this.addErrorMessage(data, checkTargetBillsMsg);
                            }
                        }
                    } else if (BusinessHelper.isOutGroup(loanBill)) {
                        String drawtype = loanBill.getString("drawtype");
                        if (!StringUtils.equals(DrawTypeEnum.DRAWED.getValue(), drawtype)) {
                            // Any draw type other than DRAWED adds a message, but
                            // checkHasTargetBills still runs, so both can report.
                            this.addErrorMessage(data,bizResource.getCbUnauditLoanDrawType());
                        }

                        this.checkHasTargetBills(data, loanBill);
                    } else {
                        // 其他贷款须为待确认状态
                        String confirmStatus = loanBill.getString("confirmstatus");
                        if (!ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus)) {
                            // Equals is called on the constant side, so a null confirm status also
                            // fails.
                            this.addErrorMessage(data,bizResource.getUnauditConfirmStatus());
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs three separate checks, each adding its own message, so one bill can get up to three
     * errors here.
     */
    private void checkHasTargetBills(ExtendedDataEntity data, DynamicObject loanBill) {
        // Uses the same filter map as the settlement-centre path, so pay bills are excluded the
        // same way in both.
        Map<String, QFilter> filterMap = getFilterMapForYkx(loanBill);

        // 对手方校验
        String checkTargetBillsMsg = BusinessHelper.checkTargetBills(loanBill.getDataEntityType().getName(), loanBill.getLong("id"), filterMap);
        // Whatever non-blank text the counterparty check returns is recorded as it is.
        if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
            this.addErrorMessage(data, checkTargetBillsMsg);
        }

        // 变更申请校验
        DynamicObject onWayApply = LoanBillApplyHelper.queryApplyLoanBill(loanBill.getLong("id"));
        // A change application found for this bill blocks unaudit; both bill numbers are filled
        // into the message.
        if (EmptyUtil.isNoEmpty(onWayApply)) {
            this.addErrorMessage(data, ResManager.loadKDString("操作失败，单据%1$s已存在变更申请单%2$s，请先处理。",
                    "loanBillUnConfirmValidator_1", "tmc-cfm-business", loanBill.getString("billno"), onWayApply.getString("billno")));
        }
        // 还款申请校验
        DynamicObject onRepayApply = queryRepayApplyBill(loanBill.getLong("id"));
        // A repayment application that references this bill blocks unaudit in the same way.
        if (EmptyUtil.isNoEmpty(onRepayApply)) {
            this.addErrorMessage(data, ResManager.loadKDString("操作失败，单据%1$s已存在还款申请单%2$s，请先处理。",
                    "loanBillUnConfirmValidator_2", "tmc-cfm-business", loanBill.getString("billno"), onRepayApply.getString("billno")));
        }
    }

    private Map<String, QFilter> getFilterMapForYkx(DynamicObject loanBill){
        // Always holds the pay-bill entry; the ykx entry is added only for bills that
        // LoanBillHelper.isYkx accepts.
        Map<String, QFilter> filterMap = new HashMap(4);
        // Pay bills whose billstatus is G are left out of the downstream search.
        filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(), new QFilter("billstatus", "!=", "G"));
        if (LoanBillHelper.isYkx(loanBill)) {
            // ykx targets are matched by a sourcebillid equal to this bill's id.
            filterMap.put("ykx", new QFilter("sourcebillid", "=", loanBill.getLong("id")));
        }
        return filterMap;
    }

    public static DynamicObject queryRepayApplyBill(Long loanBillId){
        // Reads only id and billno of one repayment application whose loans entry references the
        // given loan bill; when there is none, the caller's emptiness check lets the bill pass.
        return QueryServiceHelper.queryOne("cfm_repayapplybill", "id, billno",
                new QFilter[]{new QFilter("loans.e_loanbill","=",loanBillId)});
    }
}
