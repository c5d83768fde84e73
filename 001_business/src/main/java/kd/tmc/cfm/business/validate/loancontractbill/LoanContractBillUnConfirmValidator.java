/*
 * Checks whether loan contract bills can have their confirmation reversed, adding an error for
 * each failed rule instead of throwing. Init bills are rejected at once. Otherwise the confirm
 * status must be already-confirmed, the contract status must be registered and no downstream
 * target bills may exist, and each failure is reported separately. Unless the creditor is a
 * settlement center, out-group lender nature and same-source data are rejected as well. Messages
 * come from a resource object chosen by the bill's datasource.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

import org.apache.commons.lang3.StringUtils;

public class LoanContractBillUnConfirmValidator extends AbstractTmcBizOppValidator {

	public List<String> getSelector() {
		super.getSelector();
		List<String> sic = new ArrayList<>();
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
		sic.add("creditortype");
		return sic;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bizBill = dataEntity.getDataEntity();
			String entityName = bizBill.getDataEntityType().getName();
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
			// An init bill gets only the init message; none of the later rules are checked for it.
			if (bizBill.getBoolean("isinit")) {
				addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
				continue;
			}
			if (bizBill.getBoolean("isinit")) {
				addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
				continue;
			}
			String confirmstatus = bizBill.getString("confirmstatus");
			// These three checks do not continue, so one bill can collect several messages; for
			// example, a still-waiting confirm status plus an executing contract status gives two
			// errors.
			if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(), confirmstatus)) {
				addErrorMessage(dataEntity, bizResource.getConfirmStatusError());
			}
			String contractStatus = bizBill.getString("contractstatus");
			if (!StringUtils.equals(LoanContractStatusEnum.REGISTERED.getValue(), contractStatus)) {
				addErrorMessage(dataEntity, bizResource.getCbUnConfirmContractStatus());
			}
			String checkTargetBillsMsg = BusinessHelper.checkTargetBills(entityName,
					(Long) bizBill.getLong("id"));
			if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
				addErrorMessage(dataEntity, checkTargetBillsMsg);
			}
			// 结算中心数据无需校验集团外和同源
			String creditorType = bizBill.getString("creditortype");
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
				continue;
			}
			String lendernature = bizBill.getString("lendernature");
			if (StringUtils.equals(LenderNatureEnum.OUTGROUP.getValue(), lendernature)) {
				addErrorMessage(dataEntity, bizResource.getUnConfirmOutGroupData());
			}
			String dataSource = bizBill.getString("datasource");
			// isSameSource decides from the entity name and datasource, and a true result rejects
			// the bill.
			if (BusinessHelper.isSameSource(entityName, dataSource)) {
				addErrorMessage(dataEntity, bizResource.getUnConfirmSameSourceData());
			}
		}
	}
}
