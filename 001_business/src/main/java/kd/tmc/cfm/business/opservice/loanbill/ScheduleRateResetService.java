/*
 * Writes back the repayment plan of each given loan bill by passing only its id to
 * LoanWriteBackHelper, with the REPAYPLAN type and the flags false, false, true. No other field of
 * the entities is read.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 定时回写贷款账单的定息日
 * 
 */

public class ScheduleRateResetService extends AbstractTmcBizOppService {

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject dataEntity : dataEntities) {
			Long loanBillId = dataEntity.getLong("id");
			LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN, false, false, true);
		}
	}

}
