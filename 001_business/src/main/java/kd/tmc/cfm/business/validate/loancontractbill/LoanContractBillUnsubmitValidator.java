/*
 * Lets a bill be withdrawn only while it is in submitted status; every other status gets one error
 * message per bill, and the loop never throws or stops early.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 撤销校验器
 */
public class LoanContractBillUnsubmitValidator extends AbstractTmcBizOppValidator {

	public List<String> getSelector() {
		super.getSelector();
		List<String> sic = new ArrayList<>();
		sic.add("loantype");
		sic.add("isinit");
		sic.add("lendernature");
		sic.add("datasource");
		sic.add("billstatus");
		sic.add("contractstatus");
		sic.add("confirmstatus");
		sic.add("creditorg");
		sic.add("org");
		sic.add("productfactory");
		sic.add("rateadjustcycletype");
		return sic;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dynamicObject = dataEntity.getDataEntity();
			// The comparison is made on the enum value, so a missing billstatus also fails and is
			// reported as not submitted.
			if (!BillStatusEnum.SUBMIT.getValue().equals(dynamicObject.getString("billstatus"))) {
				addErrorMessage(dataEntity,
						ResManager.loadKDString("非提交状态不能撤销。", "LoanContractBillUnsubmitValidator_01", "tmc-cfm-business", new Object[0]));
			}
		}
	}
}
