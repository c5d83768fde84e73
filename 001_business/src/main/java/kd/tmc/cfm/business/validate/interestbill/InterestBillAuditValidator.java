/*
 * Blocks auditing an interest bill when its source loan bill, found in cfm_loanbill through
 * sourcebillid, has drawtype CLOSEOUT. Either of two option variables turns the check off for the
 * whole batch: repaymentFlag set to "true", or a non-empty repayAutoConfirm.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/** 
* @Description 利息单审核时校验上游借款单是否已结清
*/
public class InterestBillAuditValidator extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("instbillctg");
		sic.add("billstatus");
		sic.add("sourcebillid");
		sic.add("datasource");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		// The default of "false" means the check runs when repaymentFlag is not set.
		if("true".equals(this.getOption().getVariableValue("repaymentFlag", "false"))){
			return;
		}
		// Despite the double negative, the loop runs only when repayAutoConfirm is empty or
		// absent.
		if(!EmptyUtil.isNoEmpty(this.getOption().getVariables().get("repayAutoConfirm"))){
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject info = dataEntity.getDataEntity();
				// Loads each source loan bill separately and reads only id and drawtype, so the
				// cost is one load per bill audited.
				DynamicObject loanBill = TmcDataServiceHelper.loadSingle(info.getLong("sourcebillid"), "cfm_loanbill",
						"id,drawtype");
				if (DrawTypeEnum.CLOSEOUT.getValue().equals(loanBill.getString("drawtype"))) {
					this.addErrorMessage(dataEntity, ResManager.loadKDString("上游单据已结清,该单据不能进行审核操作。",
							"InterestBillAuditValidator_01", "tmc-cfm-business", new Object[0]));
				}
			}
		}
	}
}
