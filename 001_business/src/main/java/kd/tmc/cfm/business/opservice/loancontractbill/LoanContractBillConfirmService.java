/*
 * Confirms loan contracts by moving each to REGISTERED, filling its confirm info, and saving all
 * of them in one batch. Attachments are handled in afterProcess, once the save and the base
 * after-processing have run.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanContractBillConfirmService extends AbstractTmcBizOppService{

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("contractstatus");
		sic.add("confirmstatus");
		sic.add("confirmer");
		sic.add("confirmtime");
		sic.add("loantype");
		sic.add("issyncdraw");
		sic.add("drawway");
		return sic;
	}
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject data : dataEntities) {
			data.set("contractstatus", LoanContractStatusEnum.REGISTERED.getValue());
			BusinessHelper.fillConfirmInfo(data);
		}
		// Saves the whole array once, after every contract has been updated.
		SaveServiceHelper.save(dataEntities);
	}
	
	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		CfmAttachmentHelper.dealAttachment(dataEntities);
	}

}
