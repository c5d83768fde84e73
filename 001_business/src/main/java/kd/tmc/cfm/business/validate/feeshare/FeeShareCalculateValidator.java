/*
 * Checks a fee amortization bill before its amortization is recalculated. validate runs two
 * independent checks on each bill: the bill must still be in SAVE status, and its day value must
 * not be above zero. A bill can receive both messages.
 */
package kd.tmc.cfm.business.validate.feeshare;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @description 贷款费用摊销-重新计算校验类
 */
public class FeeShareCalculateValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Extends the parent's field list with the bill header and detail-entry fields.
		List<String> selector = super.getSelector();
		selector.add("billno");
		selector.add("irr");
		selector.add("sourcebillid");
		selector.add("sharefrequency");
		selector.add("bizdate");
		selector.add("expiredate");
		selector.add("currency");
		selector.add("loanrate");//利率
		selector.add("day");
		selector.add("entryentity");
		selector.add("e_period");
		selector.add("e_startdate");
		selector.add("e_enddate");
		selector.add("e_day");
		selector.add("e_accrualinterest");
		selector.add("e_payinterest");
		selector.add("e_shareamount");
		selector.add("e_actualamount");
		selector.add("amount");//提款金额
		selector.add("basis");//计息基准
		selector.add("feeamount");//费用摊销总额
		selector.add("freesharetype");
		selector.add("interesttype");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject bill = dataEntity.getDataEntity();
			//判断单据状态，只有暂存才允许计算费用摊销
			String billStatus = bill.getString("billstatus");
			// Any status other than SAVE blocks recalculation; the check does not stop the day
			// check below.
			if(!BillStatusEnum.SAVE.getValue().equals(billStatus)){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("只有单据状态为暂存时才能计算费用摊销。", "FeeShareCalculateValidator_0", "tmc-cfm-business"));
			}

			// A day value above zero is reported, per the message, as having an audited
			// amortization bill, and the bill's billno is put into the text.
			if(bill.getInt("day")>0){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("银行提款单[%s]，存在已审核的费用摊销单据，不支持重新计算。", "FeeShareCalculateValidator_1", "tmc-cfm-business",
					bill.getString("billno")));
			}

		}
	}

}
