/*
 * Marks each ifm_bizdealbill produced from a loan change with applitype loan_change_apply, then
 * sets its main org.
 */
package kd.tmc.cfm.formplugin.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;

public class LoanChg2BizDealConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		ExtendedDataEntity[] bizDeals = e.getTargetExtDataEntitySet().FindByEntityKey("ifm_bizdealbill");
		for (ExtendedDataEntity bizDealExtend : bizDeals) {
			DynamicObject bizDeal = bizDealExtend.getDataEntity();
			// The applitype is fixed here, whatever the conversion mapped, so every deal from this
			// path is tagged as a loan change apply.
			bizDeal.set("applitype", "loan_change_apply");
			IfmBizDealHelper.setBizDealMainOrg(bizDeal);
		}
	}

}
