/*
 * For each converted ifm_bizdealbill, fills guarantee-contract details keyed by the deal's
 * sourcebillid. It then copies project, workcalendar and iscycleloan from the related contract and
 * sets the deal's main org, in that order.
 */
package kd.tmc.cfm.formplugin.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;

public class Loan2BizDealConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		ExtendedDataEntity[] bizDeals = e.getTargetExtDataEntitySet().FindByEntityKey("ifm_bizdealbill");
		for (ExtendedDataEntity bizDealExtend : bizDeals) {
			DynamicObject bizDeal = bizDealExtend.getDataEntity();
			// Uses the sourcebillid that the conversion itself wrote onto the target deal.
			GuaranteeUseHelper.setGContractInfo(bizDeal, bizDeal.getLong("sourcebillid"));
			IfmBizDealHelper.setProjectCalendarByContract(bizDeal, "project,workcalendar,iscycleloan");
			IfmBizDealHelper.setBizDealMainOrg(bizDeal);
		}
	}

}
