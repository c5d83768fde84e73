/*
 * Checks each loan bill before its confirmation is reversed, unless the operation variable
 * comefrom is bizdealbill, in which case nothing is checked. Bills are rejected if they are
 * initial data, if their contract was closed by hand, or if, for non-settle-center creditors, they
 * are out-group or same-source data. Otherwise the confirm status, downstream bills and pending
 * change or repayment applications are checked. Errors are added to each entity rather than
 * thrown, so one bill can collect several messages.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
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
 * Runs the unconfirm checks one bill at a time, so one bill's result does not affect another's.
 */
public class loanBillUnConfirmValidator extends AbstractTmcBizOppValidator {
    
    /**
     * Declares the bill properties that validate and checkHasTargetBills read, such as isinit,
     * datasource, creditortype and the loancontractbill reference.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selectors = new ArrayList<>(20);
        selectors.add("contractbillno");
        selectors.add("loancontractbill");
        selectors.add("ratetype");
        selectors.add("ratedeadline");
        selectors.add("ratesign");
        selectors.add("ratefloatpoint");
        selectors.add("rateadjuststyle");
        selectors.add("rateadjustdate");
        selectors.add("rateadjustcycle");
        selectors.add("renewalinterestrate");
        selectors.add("amount");
        selectors.add("drawamount");
        selectors.add("interesttype");
        selectors.add("referencerate");
        selectors.add("clientorg");
        selectors.add("repaymentway");
        selectors.add("stageplan");
        selectors.add("ratetype");
        selectors.add("renewalinteresttype");
        selectors.add("expiredate");
        selectors.add("bizdate");
        selectors.add("datasource");
        selectors.add("loantype");
        selectors.add("loaneracctbank");
        selectors.add("accountbank");
        selectors.add("productfactory");
        selectors.add("ratehistory_entry");
        selectors.add("isinit");
        selectors.add("lendernature");
        selectors.add("creditorg");
        selectors.add("creditor");
        selectors.add("creditortype");
        selectors.add("textcreditor");
        selectors.add("debtortype");
        selectors.add("debtor");
        selectors.add("textdebtor");
        selectors.add("loancontractbill");

        selectors.add("settleintmode");
        return selectors;
    }
    
    /**
     * Each entity goes through the same chain of checks, and every failed check adds its message
     * to that entity.
     */
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            String entityName = loanBillDO.getDataEntityType().getName();

            // The variable is read from the operation options, so the same bill can pass when
            // called from bizdealbill and fail when called from elsewhere.
            String variableValue = this.getOption().getVariables().get("comefrom");

            boolean isYkx = LoanBillHelper.isYkx(loanBillDO);

            if (!"bizdealbill".equals(variableValue)) {
                // The resource object is chosen by the bill's datasource and supplies every error
                // text used in this branch except those in checkHasTargetBills.
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));
                // Initial bills get one error and skip every other check, including the
                // downstream-bill check.
                if (loanBillDO.getBoolean("isinit")){
                    this.addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
                } else {
                    //验证是否被合同手工终结
                    DynamicObject contractBillF7 = loanBillDO.getDynamicObject("loancontractbill");
                    // All three conditions must hold: the contract reference is present, its
                    // status is CLOSED and ishandend is true. In that case the contract number is
                    // formatted into the message and the remaining checks are skipped.
                    if (EmptyUtil.isNoEmpty(contractBillF7) && LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus")) && contractBillF7.getBoolean("ishandend")) {
                        String contractNum = contractBillF7.getString("number");
                        this.addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
                        // 若是信贷中心内部借款则不控制
                    } else {
                        String creditorType = loanBillDO.getString("creditortype");
                        // For a settle-center creditor, the out-group and same-source checks are
                        // skipped.
                        boolean isSettleCenter = CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType);
                        if (!isSettleCenter) {
                            //若是数据来源外部集团，则不允许反确认
                            if (BusinessHelper.isOutGroup(loanBillDO)) {
                                this.addErrorMessage(dataEntity, bizResource.getUnConfirmOutGroupData());
                            }

                            //同源单据不允许反确认
                            String dataSource = loanBillDO.getString("datasource");
                            if (BusinessHelper.isSameSource(entityName, dataSource)) {
                                this.addErrorMessage(dataEntity, bizResource.getUnConfirmSameSourceData());
                            }
                        }
                        String confirmstatus = loanBillDO.getString("confirmstatus");

                        // A bill that is not yet confirmed is rejected unless it is both ykx and
                        // settle-center. For example, an unconfirmed ykx bill whose creditortype
                        // is SETTLECENTER passes this check, but the same bill with another
                        // creditor type fails.
                        if (!ConfirmStatusEnum.isYetconfirm(confirmstatus) && !(isYkx && isSettleCenter)) { //ykx 且为信贷中心的单据不校验确认状态
                            this.addErrorMessage(dataEntity, bizResource.getConfirmStatusError());
                        }

                        // 校验下游单据及未处理的申请单
                        checkHasTargetBills(dataEntity, loanBillDO, isYkx);
                    }
                }
            }
        }
    }

    /**
     * 校验是否已生成下游单据
     */
    private void checkHasTargetBills(ExtendedDataEntity dataEntity, DynamicObject loanBill, boolean isYkx) {
        // Four checks run in order, each adding its own message when it fails, so one bill can get
        // up to four errors here.
        long loanBillId = loanBill.getLong("id");
        Map<String, QFilter> filterMap = new HashMap<>(4);
        // The map is keyed by target entity. The pay bill entry carries billstatus != G, and ykx
        // bills add a ykx entry that limits matches to sourcebillid equal to this bill's id.
        filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(), new QFilter("billstatus", "!=", "G"));
        if (isYkx) {
            filterMap.put("ykx", new QFilter("sourcebillid", "=", loanBillId));
        }
        // A non-blank message means downstream bills were found for this id under cfm_loanbill;
        // the message is passed on unchanged.
        String checkTargetBillsMsg_Cfm = BusinessHelper.checkTargetBills("cfm_loanbill", Long.valueOf(loanBillId), filterMap);
        if (StringUtils.isNotBlank(checkTargetBillsMsg_Cfm)) {
            this.addErrorMessage(dataEntity, checkTargetBillsMsg_Cfm);
        }

        // The same filter map is reused, so the invest loan bill check applies the same conditions
        // as the cfm check.
        String checkTargetBillsMsg_Invest = BusinessHelper.checkTargetBills("cim_invest_loanbill", Long.valueOf(loanBillId), filterMap);
        if (StringUtils.isNotBlank(checkTargetBillsMsg_Invest)) {
            this.addErrorMessage(dataEntity, checkTargetBillsMsg_Invest);
        }
        // A change application found for this bill blocks the operation, and both bill numbers go
        // into the message.
        DynamicObject onWayApply = LoanBillApplyHelper.queryApplyLoanBill(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayApply)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("操作失败，单据%1$s已存在变更申请单%2$s，请先处理。", "loanBillUnConfirmValidator_1", "tmc-cfm-business", loanBill.getString("billno"), onWayApply.getString("billno")));
        }

        DynamicObject onRepayApply = queryRepayApplyBill(loanBillId);
        if (EmptyUtil.isNoEmpty(onRepayApply)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("操作失败，单据%1$s已存在还款申请单%2$s，请先处理。", "loanBillUnConfirmValidator_2", "tmc-cfm-business", loanBill.getString("billno"), onRepayApply.getString("billno")));
        }
    }

    // 查询关联该借款单的还款申请单
    public static DynamicObject queryRepayApplyBill(Long loanBillId) {
        // Only id and billno are selected. The match runs through the loans entry field
        // e_loanbill, so any repayment application with a line on this bill counts, and one row is
        // returned.
        return QueryServiceHelper.queryOne("cfm_repayapplybill",
                "id, billno",
                new QFilter[]{new QFilter("loans.e_loanbill", "=", loanBillId)});

    }
}
