/*
 * Checks an interest bill before it is pushed to receipt, testing each bill against seven
 * conditions independently. The bill must be linked to cash settlement, must not be combined
 * interest, must not be an accrual category, must be audited and confirmed, must not be an
 * initialization bill, and must have no EAS source id. Every failed condition adds its own
 * message, so one bill can collect several errors in a single run.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillPush2RecValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Loads every field the seven conditions read.
		List<String> sic = super.getSelector();
		sic.add("isrelcash");
		sic.add("instbillctg");
		sic.add("combineinst");
		sic.add("billstatus");
		sic.add("confirmstatus");
		sic.add("isinit");
		sic.add("eassrcid");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			//校验是否关联资金结算
			boolean isRelCash = bill.getBoolean("isrelcash");
			if(!isRelCash) {
                this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.InterestBillPush2RecValidator_0.loadKDString());
            }

			//校验是否为合并结息单据
			boolean combineInst = bill.getBoolean("combineinst");
			// This if and the ones below have no braces, so each governs only the single
			// addErrorMessage statement after it.
			if(combineInst)
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.InterestBillPush2RecValidator_2.loadKDString());

			//校验单据是否为单笔预提单
            String instBillCtg = bill.getString("instbillctg");
			if (LoanBillHelper.isPrePayint(instBillCtg))
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.InterestBillPush2RecValidator_1.loadKDString());

			//校验利息单据状态
			String billStatus = bill.getString("billstatus");
			// Audit status and confirm status are tested separately. An audited bill still waiting
			// for confirmation fails the next condition.
			boolean isAudit = BillStatusEnum.isAudit(billStatus);
			// The blank line does not end the if; the addErrorMessage below it is still its body.
			if(!isAudit)
			
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_3.loadKDString());

			String confirmStatus = bill.getString("confirmstatus");
			boolean isConfirm = ConfirmStatusEnum.isYetconfirm(confirmStatus);
			// As above, the statement after the blank line is still governed by this if.
			if(!isConfirm)
			
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_4.loadKDString());

			//校验是否为初始化利息单
			if(bill.getBoolean("isinit"))
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_2.loadKDString());

			//存在EAS来源单据标识时不允许下推
			if(EmptyUtil.isNoEmpty(bill.getString("eassrcid")))
				this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_6.loadKDString());
		}
	}
}
