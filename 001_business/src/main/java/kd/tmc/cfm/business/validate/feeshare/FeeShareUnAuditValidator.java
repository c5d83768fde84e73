/*
 * Blocks un-audit of a financing fee amortization bill once isvoucher is true; getSelector adds
 * that field so validate can read it.
 */
package kd.tmc.cfm.business.validate.feeshare;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @description 融资费用摊销反审核校验
 */
public class FeeShareUnAuditValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("isvoucher");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntitys){
			DynamicObject bill = dataEntity.getDataEntity();
			// Each bill with isvoucher set gets its own message, and the others in the batch are
			// checked independently.
			if(bill.getBoolean("isvoucher")){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("下游已生成凭证，不允许反审核。", "FeeShareUnAuditValidator_0", "tmc-cfm-business"));
			}
		}
	}
}
