/*
 * When a loan or investment contract is audited, this step may create a matching draw bill through
 * SyncDrawHelper. The main process step does nothing; the work runs in afterProcess. isCanSyncDraw
 * decides per contract from the sync flag, loan type, creditor or debtor type and confirmation
 * status. afterProcessRollback repeats the same check and, for contracts that pass, uses
 * SyncDrawHelper to unsubmit and delete the loan bill and to unaudit and resubmit the contract.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.SyncDrawHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractAuditSyncDrawService extends AbstractTmcBizOppService {

	private static final Log logger = LogFactory.getLog(LoanContractAuditSyncDrawService.class);

	@Override
	public List<String> getSelector() {
		// The list extends the parent's fields. confirmstatus, loantype, creditortype, debtortype
		// and issyncdraw are the ones isCanSyncDraw reads.
		List<String> selector = super.getSelector();
		selector.add("confirmstatus"); 	// 确认状态
		selector.add("lendernature"); //放款主体性质
		selector.add("contractstatus"); // 合同状态
		selector.add("creditorg"); // 放款方
		selector.add("org"); // 申请单位
		selector.add("sourcebillid"); // 来源单据
		selector.add("lenderapplyno"); // 放款通知编号
		selector.add("datasource");
		selector.add("textdebtor"); // 借款方
		selector.add("textcreditor"); // 放款方
		selector.add("confirmer"); // 确认人
		selector.add("confirmtime"); // 确认时间
		selector.add("productfactory"); // 产品厂商
		selector.add("settlestatus"); // 结算状态
		selector.add("creditortype"); // 债权人类型
		selector.add("debtortype"); // 债务人类型
		selector.add("loantype"); // 贷款类型
		selector.add("issyncdraw"); // 是否同步提款单
		selector.add("drawway"); // 提款方式
		selector.add("isinit");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// do nothing
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		handleSyncDraw(dataEntities);
	}

	private void handleSyncDraw(DynamicObject[] dataEntities) {
		try {
			for(DynamicObject loanContract : dataEntities){
				boolean canSyncDraw = isCanSyncDraw(loanContract);
				if(canSyncDraw){
					SyncDrawHelper.handleSyncDraw(loanContract);
				}
			}
		} catch (Exception e) {
			// The error is logged and then rethrown, so a failure on any contract stops the loop
			// and fails the audit instead of being swallowed.
			logger.error("审核时同步提款异常：", e);
			throw e;
		}
	}

	private boolean isCanSyncDraw(DynamicObject loancontract) {
		boolean isSyncDraw = loancontract.getBoolean("issyncdraw");
		if(!isSyncDraw){
			return false;
		}
		String entityName = loancontract.getDataEntityType().getName();
		String loanType = loancontract.getString("loantype");
		String creditorType = loancontract.getString("creditortype");
		boolean isCimInvestContract = entityName.equals("cim_invest_contract");
		boolean isCfmLoanContract = entityName.equals("cfm_loancontractbill");
		// The party type to check comes from debtortype only for cim_invest_contract. For
		// cfm_loancontractbill and every other entity it comes from creditortype.
		String creditorOrDebtorType = isCfmLoanContract ? creditorType : isCimInvestContract ? loancontract.getString("debtortype") : creditorType;
		boolean isOutgroupType = CreditorTypeEnum.CUSTOM.getValue().equals(creditorOrDebtorType) || CreditorTypeEnum.OTHER.getValue().equals(creditorOrDebtorType);
		// A party counts as outside the group only for those two entity types and only when its
		// type is CUSTOM or OTHER.
		boolean outerGroup =  isOutgroupType && (isCfmLoanContract || isCimInvestContract);
		boolean isYetconfirm = ConfirmStatusEnum.isYetconfirm(loancontract.getString("confirmstatus"));
		// Financial leases, bank loans and syndicated-type loans always qualify. Link lending and
		// entrusted loans qualify only when outerGroup holds. For example, a confirmed
		// cfm_loancontractbill entrusted loan with creditor type CUSTOM returns true.
		boolean isBank = LoanTypeEnum.isFinLease(loanType) || LoanTypeEnum.isBankLoan(loanType) || LoanTypeEnum.isBanksLoan(loanType) || ((LoanTypeEnum.isLinklend(loanType) || LoanTypeEnum.isEntrustLoan(loanType)) && outerGroup);
		if(isYetconfirm  && isBank){
			return true;
		}else{
			// 保存时，可能是未确认（单据可继续编辑保存），在审核时数据却已经确认。
			if("ifm_loancontractbill".equals(entityName)){
				// Only ifm_loancontractbill gets this second chance. It is re-read from storage,
				// because the loaded confirmstatus can lag behind the stored one.
				return isInnerContract(loancontract);
			}else{
				return false;
			}
		}
	}

	private boolean isInnerContract(DynamicObject loancontract) {
		// The query looks up the same record by its id and reads only its stored confirmstatus. If
		// no row is found, the result is false.
		QFilter qFilter = new QFilter("id", "=", loancontract.getPkValue());
		DynamicObject contractBill = QueryServiceHelper.queryOne(loancontract.getDataEntityType().getName(), "id,confirmstatus", new QFilter[]{qFilter});
		if(EmptyUtil.isNoEmpty(contractBill)){
			return ConfirmStatusEnum.isYetconfirm(contractBill.getString("confirmstatus"));
		}
		return false;
	}

	@Override
	public void afterProcessRollback(DynamicObject[] dataEntities) throws KDException {
		// The same isCanSyncDraw check runs again, so for ifm contracts storage is queried once
		// more. Only contracts that passed the check get their draw bill undone.
		for(DynamicObject loanContract : dataEntities){
			if(isCanSyncDraw(loanContract)){
				SyncDrawHelper.unsubmitAndDeleteLoanBill(loanContract);
				SyncDrawHelper.unauditAndSubmitLoanContract(loanContract);
			}
		}
	}
}
