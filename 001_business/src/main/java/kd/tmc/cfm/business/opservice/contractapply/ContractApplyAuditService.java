/*
 * Audits contract apply bills and decides, per bill, whether the linked contract is updated now or
 * later. Bills of the cim or ifm apply types always update at once. Bills of other types whose
 * creditor is the settle center or an inner unit are only moved to the handling status, and
 * inner-unit bills additionally wait for confirmation. All other bills are collected and passed to
 * ContractApplyHelper.updateContractInfo in one batch. The selector lists the contract, guarantee
 * and project fields that this update reads.
 */
package kd.tmc.cfm.business.opservice.contractapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 合同申请单审核
 * 	结算中心、内部单位的合同申请单进入处理中，其余直接更新合同信息
*/
public class ContractApplyAuditService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = new ArrayList<>(8);
		selector.add("loancontractbill");
		selector.add("contractno");
		selector.add("contractname");
		selector.add("accountbank");
		selector.add("loaneracctbank");
		selector.add("guarantee");
		selector.add("region");
		selector.add("confirmdescription");
		selector.add("description");
		selector.add("settleintmode");//结息方式
		selector.add("bizstatus");
		selector.add("confirmstatus");
		selector.add("creditortype");
		selector.add("stageplan");
		selector.add("interestsettledplan");
		selector.add("repaymentway");
		selector.add("gcontract");
		selector.add("gratio");
		selector.add("gamount");
		selector.add("gcontractamount");
		selector.add("gcontractcurrency");
		selector.add("gexchrate");
		selector.add("gcomment");
		selector.add("e_project");
		selector.add("e_projdescription");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		List<DynamicObject> loanContractBillList = new ArrayList<>(dataEntities.length);
		for (DynamicObject applyBill : dataEntities) {
			String creditorType = (String) applyBill.get("creditortype");
			// The entity name is checked before creditortype, so cim and ifm apply bills skip the
			// creditor routing even when their creditortype is the settle center or an inner unit.
			if ("cim_contract_apply".equals(applyBill.getDataEntityType().getName()) || "ifm_contract_apply".equals(applyBill.getDataEntityType().getName())) {
				// cim、ifm 的合同申请单直接更新合同信息
				loanContractBillList.add(applyBill);
			} else {
				if(CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
					// Settle center bills change only bizstatus; confirmstatus is left unchanged,
					// unlike in the inner-unit branch.
					applyBill.set("bizstatus", ApplyBizStatusEnum.HANDING.getValue());
				}else if(CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)){
					// 内部单位的合同申请单，审核后等待内部单位确认
					applyBill.set("bizstatus", ApplyBizStatusEnum.HANDING.getValue());
					applyBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
				}else {
					// Any other creditortype, including a null value, gets the immediate update in
					// the same way as the cim and ifm bills.
					loanContractBillList.add(applyBill);
				}
			}
		}
		// Skipped when every bill was routed to the handling status, so updateContractInfo never
		// receives an empty array.
		if(EmptyUtil.isNoEmpty(loanContractBillList)) {
			ContractApplyHelper.updateContractInfo(loanContractBillList.toArray(new DynamicObject[loanContractBillList.size()]));
		}
	}

}
