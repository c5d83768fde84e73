/*
 * Cancels confirmation of repayment bills. process sets each bill's linked repayment application
 * to the handling status. For each loan entry it either cancels confirmation of the interest bill
 * generated for that loan or clears the payment link and confirmation info directly, then saves
 * all bills in one call. beforeCommit writes back every loan bill with op type -1 and cancels
 * returned credit limit for every bill.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc: 还款单取消确认服务
 */

public class RepaymentBillUnConfirmService extends AbstractTmcBizOppService {

	/**
	 * Loads the fields read or cleared by process and beforeCommit.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
        selector.add("loans");
        selector.add("repayapplyf7");
		selector.add("e_ispayinst");
		selector.add("e_loanbill");
        selector.add("e_repayamount");
        selector.add("billno");
        selector.add("paybill");
        selector.add("confirmstatus");
		selector.add("confirmer");
		selector.add("confirmtime");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject repay : dataEntities) {
		    CfmBillCommonHelper.updateApplyBizStatus(repay,"repayapplyf7", "cfm_repayapplybill", ApplyBusinessStatusEnum.HANDING.getValue());
		    for (DynamicObject entry : repay.getDynamicObjectCollection("loans")) {
                boolean ispayinst = entry.getBoolean("e_ispayinst");
                // unconfirmInterest also clears confirmation info and the payment bill, so both
                // branches leave the bill in the same state.
                if (ispayinst) {
                	DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                    unconfirmInterest(repay, loanBill);
                }else {
                	repay.set("paybill", null);
                    BusinessHelper.clearConfirmInfo(repay);
                }
            }
        }
		// A single save after the loop persists the cleared fields of the whole batch.
		SaveServiceHelper.save(dataEntities);
	}

	@Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject repayBill : dataEntities) {
        	for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
        		DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
        		LoanWriteBackHelper.writeBack(LoanWriteParam.build(loanBill.getLong("id"), LoanWBTypeEnum.REPAYMENT).setOpType(-1));
			}

            // Unlike the unaudit service, this call has no creditor-type or auto-confirm
            // condition.
            RepayServiceHelper.batchCancelReturnCreditLimit(repayBill);
        }
    }

    private void unconfirmInterest(DynamicObject repay, DynamicObject loanBill) {
        // 取消确认借据生成的已确认利息单
        QFilter instFilter = new QFilter("repaymentid", QCP.equals, repay.getPkValue()).and(new QFilter("sourcebillid", QCP.equals, loanBill.getPkValue())
        		.and(new QFilter("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue())));
        DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", "id", instFilter.toArray());
        if(EmptyUtil.isNoEmpty(interestBill)){
            OperateOption create = OperateOption.create();
            create.setVariableValue("repaymentFlag", "true");
            // A failed result is turned into a KDBizException, which stops processing of the
            // remaining bills.
            OperationResult result = TmcOperateServiceHelper.execOperate("cancelconfirm", "cfm_interestbill", new Object[] {interestBill.getPkValue()}, create);
            if(!result.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("付息单/收息单取消确认失败,失败信息:  %s。", "RepaymentBillUnConfirmService_1", "tmc-cfm-business", new Object[0]),
                        result.getMessage()));
            }
        }

        // Runs whether or not an interest bill was found.
        BusinessHelper.clearConfirmInfo(repay);
        repay.set("paybill", null);

    }

}
