/*
 * Checks an interest bill before it is pushed to payment by handing every rule to
 * PushPayBillVerifyHelper.verifyInterestBill. A non-empty returned string becomes that bill's
 * error. getSelector loads the fields the helper reads, including the actual interest amount.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.PushPayBillVerifyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillPush2PayValidator extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("isrelcash");
		sic.add("instbillctg");
		sic.add("combineinst");
		sic.add("billstatus");
		sic.add("confirmstatus");
		sic.add("isinit");
		sic.add("eassrcid");
		sic.add("actualinstamt");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		String recAuto = this.getOption().getVariables().get("settleautopush");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
            // The second argument is true unless the "settleautopush" variable is exactly "true",
            // so it is also true when the variable is absent. The third argument is always TRUE.
            String error = PushPayBillVerifyHelper.verifyInterestBill(bill, !StringUtils.equals(recAuto, "true"), Boolean.TRUE);
            if(EmptyUtil.isNoEmpty(error)){
                this.addErrorMessage(dataEntity, error);
            }
		}
	}

}
