/*
 * Validates loan bills at audit and skips bond loan bills entirely. For other bills, the linked
 * loan contract must not be closed. No audited rate adjustment bill on that contract may have an
 * audit date after the loan's createtime. A closed contract produces its error and ends the check,
 * so the rate adjustment query is not run for that bill. Messages come from a resource object
 * chosen by the bill's datasource.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款台账审核校验类
 */
public class LoanBillAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
    	super.getSelector();
        List<String> sic = new ArrayList<>(20);
        sic.add("contractbillno");
        // 常用
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("rateadjustcycle");
        sic.add("rateadjustcycletype");
        sic.add("renewalinterestrate");
        sic.add("amount");
        sic.add("drawamount");
        sic.add("interesttype");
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
        sic.add("creditortype");
        // 利率调整录入明细
        sic.add("ratehistory_entry");
        // createtime serves as the loan date and is the lower bound of the rate adjustment query.
        sic.add("createtime");// 放款日期
        sic.add("isinit");
        sic.add("loancontractbill");
        sic.add("issofrrate");
        sic.add("iscallcompint");
        sic.add("intcalmethod");
        sic.add("workcalendar");
        sic.add("rateresetadjustrule");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            // Bills of entity cfm_loanbill_bond get no audit check and no error.
            if(dataEntity.getDataEntity().getDataEntityType().getName().equals("cfm_loanbill_bond")){
                // 债券放款单不做此校验
            }else{
                // 贷款台账审核类校验
                loanAuditValidator(dataEntity, loanBillDO);
            }
        }
    }

    private void loanAuditValidator(ExtendedDataEntity dataEntity, DynamicObject loanBillDO) {
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));
        // contractstatus is read from this reference without a null test, so every non-bond bill
        // is expected to carry a loan contract.
        DynamicObject contractF7 = loanBillDO.getDynamicObject("loancontractbill");
        // 关联契约状态为关闭时，不可提交。
        if (LoanContractStatusEnum.CLOSED.getValue().equals(contractF7.getString("contractstatus"))) {
            this.addErrorMessage(dataEntity, bizResource.getLoanStatusNotClose());
            // Returning here keeps a closed-contract bill to one message and skips the database
            // query.
            return;
        }
        // 本放款单已经利率调整生效
        Date createLoandate = loanBillDO.getDate("createtime"); // 放款日期
        // 获取大于当前放款日期的单据
        QFilter adjustFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", contractF7.getPkValue()))
                .and(new QFilter("auditdate", ">", createLoandate));
        // Looks for audited cfm_rateadjustbill rows on the same contract with auditdate strictly
        // after createtime. An adjustment audited the day after the loan was created blocks the
        // audit; one audited at exactly createtime does not.
        DynamicObjectCollection rateAdjustBills = QueryServiceHelper.query("cfm_rateadjustbill",
                "id,loancontractbill",
                new QFilter[] { adjustFilter });
        if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
            this.addErrorMessage(dataEntity, bizResource.getLbSubmitHaveRateAdjustBill());
        }
    }
}
