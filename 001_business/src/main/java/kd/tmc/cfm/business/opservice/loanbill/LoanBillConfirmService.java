/*
 * Confirms loan bills. In process it marks each bill as drawn, fills in the confirmation info,
 * sets the linked draw application's business status to handed, and saves the batch. In
 * beforeCommit it writes each bill back to its contract through LoanWriteBackHelper. In
 * afterProcess the base behavior runs first, then the attachments are handled.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @description 贷款单确认处理
 */
public class LoanBillConfirmService extends AbstractTmcBizOppService {

	private static Log logger = LogFactory.getLog(LoanBillConfirmService.class);
	
	@Override
	public List<String> getSelector() {
		// Adds to the base selector; the draw, confirmation, party and linked-bill fields are
		// loaded for the steps below.
		List<String> sic = super.getSelector();
		sic.add("drawtype");
		sic.add("sourcebillid");
		sic.add("confirmstatus");
		sic.add("confirmer");
		sic.add("confirmtime");
		sic.add("accountbank");
		sic.add("loaneracctbank");
		sic.add("calculaterateamount");
		sic.add("notrepayamount");
		sic.add("amount");
		sic.add("drawamount");
		sic.add("amount");
        sic.add("drawamount");
		sic.add("productfactory");
		sic.add("isinit");
		sic.add("lendernature");
		sic.add("creditorg");
		sic.add("creditor");
		sic.add("creditortype");
		sic.add("textcreditor");
		sic.add("debtortype");
		sic.add("debtor");
		sic.add("textdebtor");
		sic.add("loancontractbill");
		sic.add("loantype");
		sic.add("drawapplybill");
		sic.add("datasource");
		return sic;
	}
	
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject loanBill : dataEntities) {
			// The drawn type and confirmation info are set before the batch save, so the save
			// writes them.
			loanBill.set("drawtype", DrawTypeEnum.DRAWED.getValue());
			BusinessHelper.fillConfirmInfo(loanBill);
			
			//更新放款申请的业务状态
			CfmBillCommonHelper.updateApplyBizStatus(loanBill, "drawapplybill", "cfm_draw_apply", ApplyBusinessStatusEnum.HANDED.getValue());
		}
		// A single save for the whole batch, made after every bill has been updated.
		SaveServiceHelper.save(dataEntities);
	}

	@Override
	public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject loanBill : dataEntities) {
			// Contract write-back runs in beforeCommit, after process has saved the batch with the
			// drawn type.
			LoanWriteBackHelper.writeBackContract(loanBill);
		}
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		// The base afterProcess runs first, then the attachments for the whole batch are handled.
		super.afterProcess(dataEntities);
		CfmAttachmentHelper.dealAttachment(dataEntities);
	}
	
}
