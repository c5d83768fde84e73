/*
 * Rejects un-audit of loan and lease contract bills by adding error messages rather than throwing.
 * validate walks each entity in turn. Bills not in audit status are passed over without an error.
 * After that, init bills, settlement-center creditor contracts, bills with downstream target bills
 * and bills in the wrong contract or confirm status are rejected, and validateDrawApply then looks
 * up linked draw applications. isFinLeaseType re-reads the lease contract to decide whether the
 * target-bill check gets an extra filter and whether the contract-status check applies.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class LoanContractBillUnAuditValidator extends AbstractTmcBizOppValidator {

	public List<String> getSelector() {
		super.getSelector();
		List<String> sic = new ArrayList<>();
		sic.add("isinit");
		sic.add("lendernature");
		sic.add("datasource");
		sic.add("confirmstatus");
		sic.add("billstatus");
		sic.add("contractstatus");
		sic.add("creditorg");
		sic.add("org");
		sic.add("productfactory");
		sic.add("creditortype");
		sic.add("debtortype");
		sic.add("loantype");
		sic.add("rateadjustcycletype");
		return sic;
	}

	/**
	 * Each early continue stops the remaining checks for that bill, so at most one of the first
	 * three errors is reported. The status check and the draw-application check do not continue,
	 * so both can report on the same bill.
	 */
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject loanContractBill = dataEntity.getDataEntity();
			AbstractBizResource bizResource = new BizResourceFactory()
					.getBizResource(loanContractBill.getString("datasource"));
			String billStatus = loanContractBill.getString("billstatus");
			if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), billStatus)) {
				continue;
			} else {
				// Init bills can be un-audited only when the entity is fl_leasecontractbill_init;
				// any other entity with isinit set gets the init message.
				if (loanContractBill.getBoolean("isinit")
						&& !"fl_leasecontractbill_init".equals(loanContractBill.getDataEntityType().getName())) {
					addErrorMessage(dataEntity, bizResource.getCbUnauditContractInit());
					continue;
				}
			}
			String entityName = loanContractBill.getDataEntityType().getName();
			String creditorType = loanContractBill.getString("creditortype");
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)
					&& "cfm_loancontractbill".equals(entityName)) {
				addErrorMessage(dataEntity, ResManager.loadKDString("债权人为结算中心的合同不支持反审核。", "LoanContractBillUnAuditValidator_1",
						"tmc-cfm-business", new Object[0]));
				continue;
			}
			boolean isFinLeaseType = isFinLeaseType(loanContractBill);
			Map<String, QFilter> filterMap = new HashMap<String, QFilter>();
			// For finance-lease contracts, a filter keyed by fl_receiptbill that matches only id 0
			// is handed to checkTargetBills together with the entity name and id; a non-blank
			// returned message blocks the bill.
			if (isFinLeaseType) filterMap.put("fl_receiptbill", new QFilter("id","=",0));
			String checkTargetBillsMsg = BusinessHelper.checkTargetBills(
					loanContractBill.getDataEntityType().getName(), (Long) loanContractBill.getLong("id"), filterMap);
			if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
				addErrorMessage(dataEntity, checkTargetBillsMsg);
				continue;
			}
			// Settlement-center or out-group contracts must still be in registered contract
			// status, except finance-lease ones, which skip this check; all other contracts must
			// still be waiting for confirmation.
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)
					|| BusinessHelper.isOutGroup(loanContractBill)) {
				String contractStatus = loanContractBill.getString("contractstatus");
				if (!isFinLeaseType && !StringUtils.equals(LoanContractStatusEnum.REGISTERED.getValue(),
						contractStatus)) {
					addErrorMessage(dataEntity, bizResource.getCbUnauditContractStatus());
				}
			} else {
				String confirmStatus = loanContractBill.getString("confirmstatus");
				if (!ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus)) {
					addErrorMessage(dataEntity, bizResource.getUnauditConfirmStatus());
				}
			}

			validateDrawApply(dataEntity);
		}
	}

	private boolean isFinLeaseType(DynamicObject loanContractBill) {
		String entityName = loanContractBill.getDynamicObjectType().getName();
		String loanType = loanContractBill.getString("loantype");
		// Returns false unless the entity is one of the two lease entities and the loan type is
		// finance lease; only then is the lease contract read again by primary key.
		if (!"fl_leasecontractbill".equals(entityName) && !"fl_leasecontractbill_init".equals(entityName)
				|| !LoanTypeEnum.isFinLease(loanType)) {
			return false;
		}
		DynamicObject contract = QueryServiceHelper.queryOne("fl_leasecontractbill",
				"finproduct.financeleasetype as type,isinit",
				new QFilter("id", "=", loanContractBill.getPkValue()).toArray());
		String finLeaseType = contract.getString("type");
		// True when the product's financeleasetype is financelease or the stored contract is an
		// init bill.
		return StringUtils.equals(finLeaseType, "financelease") || contract.getBoolean("isinit");
	}

	private void validateDrawApply(ExtendedDataEntity dataEntity) {
		DynamicObject contractBill = dataEntity.getDataEntity();

		QFilter applyFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
		// Any draw application pointing at this contract blocks un-audit; with several matches,
		// only the first returned billno appears in the message.
		DynamicObjectCollection drawApplyBills = QueryServiceHelper.query("cfm_draw_apply", "billno",
				applyFilter.toArray());
		if (EmptyUtil.isNoEmpty(drawApplyBills)) {
			addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanContractBillUnAuditValidator_2
					.loadKDString(drawApplyBills.get(0).getString("billno")));
		}

	}
}
