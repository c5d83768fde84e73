/*
 * Reopens closed loan contracts: for each contract it cancels earlier credit-limit releases, then
 * reopens its loan bills marked ishandend and resets the contract's own status. Credit is handled
 * at one of three levels: the contract's own credit limit, bank syndicate entries for syndicated
 * loans, or the linked loan application. creditLimitFlag records whether the contract-level
 * cancellation already covered the credit, so loan bills do not queue a second cancellation. Each
 * contract's loan bills are saved inside dealDownLoadBill, and all contracts are saved in one
 * batch at the end.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.ReturnCreditLimitInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class LoanContractBillActiveService extends AbstractTmcBizOppService {

	private static final String COMMA_CHAR = ",";

	private static final String PERIOD_CHAR = ".";

	/**
	 * Joined with commas into the select list used to load the loan application in
	 * cancelLoanApplyCreditLimit.
	 */
	private static final String[] LOAN_APPLY_PROP = {"id","billno", "amount", "creditlimit"};

	/**
	 * Fields for bond loan bills, including investor_entry sub-entry fields joined with a period
	 * (for example investor_entry.e_creditlimit) that dealActiveBondCreditLimit reads, and
	 * occupybondlimit and drawamount for dealActiveBondLimit.
	 */
	private static final String[] LOAN_BOND_PROP = {"id", "drawtype", "repayamount", "notrepayamount", "calculaterateamount", "lastrepaydate", "lastpayinstdate",
			"ishandend", "creditlimit", "billno", "drawamount", "datasource", "occupybondlimit", "org", "bizdate", "expiredate", "currency", "closeoffdate",
			String.join(PERIOD_CHAR, "investor_entry", "e_creditlimit"), String.join(PERIOD_CHAR, "investor_entry", "e_creditamt"), String.join(PERIOD_CHAR, "investor_entry", "e_investamount")};

	/**
	 * Narrower field list used when loading ordinary cfm_loanbill loan bills.
	 */
	private static final String[] CFM_LOAN_PROP = {"id", "drawtype", "repayamount", "notrepayamount", "calculaterateamount", "lastrepaydate", "lastpayinstdate",
			"ishandend", "datasource", "creditlimit", "closeoffdate", "billno"};

	/**
	 * Adds the contract fields that process and its helpers read, including the bank syndicate
	 * entry fields used by cancelReturnBanksLoanCreditLimit.
	 */
	@Override
	public List<String> getSelector() {
		List<String> sl = super.getSelector();
		sl.add("contractstatus");
		sl.add("ishandend");
		sl.add("creditlimit");
		sl.add("lenderapplyno");
		sl.add("loantype");
		sl.add("closeoffdate");
		sl.add("issyncdraw");
		sl.add("banksyndicate_entry");
		sl.add("banksyndicate_entry.e_creditlimit");
		sl.add("banksyndicate_entry.e_creditamt");
		return sl;
	}
	
	public void process(DynamicObject[] contractBills) throws KDException {
		for (DynamicObject info : contractBills) {
			// When true, the contract-level cancellation has already run, and non-bond loan bills
			// will not queue their own cancellation.
			boolean creditLimitFlag = false;
			// The three branches are exclusive: a contract credit limit sets the flag to true, a
			// syndicated bank loan takes the flag from the entry-level result, and any other
			// contract goes through its loan application with the flag left false.
			if (null != info.get("creditlimit")) {
				cancelReturnCreditLimit(info);
				creditLimitFlag = true;
			} else if(LoanTypeEnum.BANKSLOAN.getValue().equals(info.get("loantype"))) {
				creditLimitFlag = cancelReturnBanksLoanCreditLimit(info);
			} else {
				cancelLoanApplyCreditLimit(info);
			}
			String contractStatus = LoanContractStatusEnum.EXECUTING.getValue();
			// These are the loan bills whose sourcebillid equals this contract's primary key.
			DynamicObject[] downLoanBills = getDownLoadBills(info);
			dealDownLoadBill(downLoanBills, creditLimitFlag);
			// A contract with no loan bills goes back to REGISTERED, and one with loan bills
			// becomes EXECUTING.
			if (EmptyUtil.isEmpty(downLoanBills)) {
				contractStatus = LoanContractStatusEnum.REGISTERED.getValue();
			}
			info.set("ishandend", false);
			info.set("contractstatus", contractStatus);
			info.set("closeoffdate", null);
		}
		SaveServiceHelper.save(contractBills);
	}

	/**
	 * Returns true only when a cancellation is submitted. It returns false when no entry has
	 * e_creditlimit, or when a sync-draw contract's credit use bill is missing or not audited.
	 */
	private boolean cancelReturnBanksLoanCreditLimit(DynamicObject contract) {
		DynamicObjectCollection bankEntries = contract.getDynamicObjectCollection("banksyndicate_entry");
		List<DynamicObject> entryCredList = bankEntries.stream().filter(o -> o.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
		if (EmptyUtil.isEmpty(entryCredList)) {
			return false;
		}
		boolean isSynLoan = contract.getBoolean("issyncdraw");
		//同步放款时，授信占用单需已审核才撤销释放额度
		if (isSynLoan) {
			DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(contract.getLong("id"), contract.getDataEntityType().getName());
			if (EmptyUtil.isEmpty(creditUseBill) || !BillStatusEnum.isAudit(creditUseBill.getString("billstatus"))) {
				return false;
			}
		}
		// Maps each entry id to its e_creditamt, the amount to take back per entry; for example,
		// entries with 100 and 200 give {id1:100, id2:200}.
		Map<Long, BigDecimal> entryReturnAmtMap = new HashMap<>(entryCredList.size());
		for (DynamicObject entryCred : entryCredList) {
			entryReturnAmtMap.put(entryCred.getLong("id"), entryCred.getBigDecimal("e_creditamt"));
		}
		// The id, entity name and return bill id are all the contract's own values.
		ReturnCreditLimitInfo returnInfo = getReturnInfo(contract);
		returnInfo.setId(contract.getLong("id"));
		returnInfo.setEntityName(contract.getDataEntityType().getName());
		returnInfo.setReturnBillId(contract.getLong("id"));
		returnInfo.setEntryReturnAmtMap(entryReturnAmtMap);
		CreditLimitServiceHelper.cancelReturnCreditLimit(returnInfo);
		return true;
	}

	/**
	 * Builds the shared base: no pre-occupation, the pre-entity name from the bill's type, the
	 * primary key as the business bill id, and the current date as the return time.
	 */
	private ReturnCreditLimitInfo getReturnInfo(DynamicObject bill) {
		ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
		param.setPreOccupy(false);
		param.setPreEntityName(bill.getDynamicObjectType().getName());
		param.setBizBillId((Long) bill.getPkValue());
		param.setReturnTime(DateUtils.getCurrentDate());
		return param;
	}

	/**
	 * Does nothing when lenderapplyno is empty. Otherwise it loads the application by billno and
	 * cancels the release of the application's full amount, but only if the application has a
	 * credit limit.
	 */
	private void cancelLoanApplyCreditLimit(DynamicObject bill) {
		String lenderApplyNo = bill.getString("lenderapplyno");
		if (StringUtils.isEmpty(lenderApplyNo)) return;
		DynamicObject loanApply = TmcDataServiceHelper.loadSingle("cfm_loan_apply", String.join(COMMA_CHAR, LOAN_APPLY_PROP),
				new QFilter[]{new QFilter("billno", "=", lenderApplyNo)});
		if (null != loanApply.get("creditlimit")) {
			CreditLimitServiceHelper.cancelReturnCreditLimit(bill, loanApply, true, loanApply.getBigDecimal("amount"), Long.valueOf(bill.getLong("id")));
		}
	}
	
	
	/**
	 * Only bills with ishandend set are changed, but the whole array is saved.
	 */
	private void dealDownLoadBill(DynamicObject[] downLoanBills, boolean creditLimitFlag) {
		List<ReturnCreditLimitInfo> paramList = new ArrayList<>(downLoanBills.length);
		for (DynamicObject downLoanBill : downLoanBills) {
			if (downLoanBill.getBoolean("ishandend")) {
				// PARTPAYMENT stays when no condition below matches, for example repayamount 500
				// and notrepayamount 300.
				String loanStatus = DrawTypeEnum.PARTPAYMENT.getValue();
				BigDecimal repayAmount = downLoanBill.getBigDecimal("repayamount");
				BigDecimal notRepayAmount = downLoanBill.getBigDecimal("notrepayamount");
				Date lastRepayDate = downLoanBill.getDate("lastrepaydate");
				Date lastPayInstDate = downLoanBill.getDate("lastpayinstdate");
				boolean isPayLastInst = false;//是否付清最后一期息
				// Counts the last interest as paid only when both dates exist and lastpayinstdate
				// is on or after lastrepaydate.
				if(EmptyUtil.isNoEmpty(lastRepayDate) && EmptyUtil.isNoEmpty(lastPayInstDate)
	                 && lastPayInstDate.compareTo(lastRepayDate) >= 0) {
					isPayLastInst = true;
				}
				
				// Trace: repayamount 0 gives DRAWED; repayamount 500 and notrepayamount 0 give
				// ALLPAYMENT if the interest is not paid through, or CLOSEOUT if it is.
				if (repayAmount.compareTo(BigDecimal.ZERO) == 0) {
					//已放款为无还款记录
					loanStatus = DrawTypeEnum.DRAWED.getValue();
				}else if(!isPayLastInst && notRepayAmount.compareTo(BigDecimal.ZERO) == 0){
					loanStatus = DrawTypeEnum.ALLPAYMENT.getValue();
				}else if(isPayLastInst && notRepayAmount.compareTo(BigDecimal.ZERO) == 0) {
                	loanStatus = DrawTypeEnum.CLOSEOUT.getValue();
                }
				// 债券授信业务单据需要特殊处理
				if (StringUtils.equals(downLoanBill.getDataEntityType().getName(), "cfm_loanbill_bond")) {
					dealActiveBondLimit(downLoanBill, paramList);
				} else if (!creditLimitFlag && null != downLoanBill.get("creditlimit")) {
					paramList.add(getReturnCreditLimitInfo(downLoanBill));
				}
				
				downLoanBill.set("drawtype", loanStatus);
				downLoanBill.set("closeoffdate", null);
				downLoanBill.set("ishandend", false);
			}
		}
		// Loan bills are saved before the queued cancellations are sent in one batch call.
		if (EmptyUtil.isNoEmpty(downLoanBills)) {
			SaveServiceHelper.save(downLoanBills);
		}
		if (!paramList.isEmpty()) {
			// 批量撤销释放授信额度
			CreditLimitServiceHelper.batchCancelReturnCreditLimit(paramList);
		}
	}

	/**
	 * The id, return bill id and business bill id are all the loan bill's primary key, and the
	 * entity name comes from its datasource.
	 */
	private ReturnCreditLimitInfo getReturnCreditLimitInfo(DynamicObject bill) {
		ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
		param.setId((Long) bill.getPkValue());
		param.setEntityName(getLoanEntityName(bill.getString("datasource")));
		param.setPreOccupy(false);
		param.setReturnBillId(bill.getLong("id"));
		param.setBizBillId(bill.getLong("id"));
		return param;
	}

	/**
	 * 获取对应的借款单实体
	 * @param dataSource 借款单数据来源
	 * @return 对应实体标识
	 */
	private static String getLoanEntityName(String dataSource) {
		// The map is rebuilt on every call, and a datasource outside the four mapped values yields
		// a null entity name.
		Map<String, String> entityMap = new HashMap<>(8);
		entityMap.put(DataSourceEnum.CFM.getValue(), "cfm_loanbill");
		entityMap.put(DataSourceEnum.INVEST.getValue(), "cim_invest_loanbill");
		entityMap.put(DataSourceEnum.IFM.getValue(), "ifm_loanbill");
		entityMap.put(DataSourceEnum.BOND.getValue(), "cfm_loanbill_bond");
		return entityMap.get(dataSource);
	}

	private void dealActiveBondLimit(DynamicObject bill, List<ReturnCreditLimitInfo> returnCreditLimitList) {
		// The bond limit is changed only when occupybondlimit is set, using drawamount, after the
		// type's extend name is set to the bill's entity name.
		if (null != bill.get("occupybondlimit")) {
			bill.getDynamicObjectType().setExtendName(bill.getDataEntityType().getName());
			BondLimitHelper.changeLimitOnSubmit(bill, bill.getDynamicObject("occupybondlimit").getPkValue(), bill.getBigDecimal("drawamount"));
		}
		// The credit-limit part is checked on its own, whether or not a bond limit was occupied.
		dealActiveBondCreditLimit(bill, returnCreditLimitList);
	}

	private void cancelReturnCreditLimit(DynamicObject bill) {
		// The contract is passed as both the business bill and the source bill.
		CreditLimitServiceHelper.cancelReturnCreditLimit(bill, bill, false, Long.valueOf(bill.getLong("id")), true);
	}
	

	/**
	 * 债券授信撤销释放
	 */
	private void dealActiveBondCreditLimit(DynamicObject bill, List<ReturnCreditLimitInfo> returnCreditLimitList) {
		DynamicObjectCollection investEntries = bill.getDynamicObjectCollection("investor_entry");
		// Queues a cancellation only when at least one investor entry has e_creditlimit.
		long creditLimitEntries = investEntries.stream().filter(o -> o.getDynamicObject("e_creditlimit") != null).count() ;
		if(creditLimitEntries < 1) return;
		returnCreditLimitList.add(getReturnCreditLimitInfo(bill));
	}
	
	
	private DynamicObject[] getDownLoadBills(DynamicObject contractBill) {
		QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
		// Bond contracts (cfm_loancontract_bo) load cfm_loanbill_bond with LOAN_BOND_PROP, and
		// every other contract type loads cfm_loanbill.
		if (StringUtils.equals(contractBill.getDataEntityType().getName(), "cfm_loancontract_bo")) {
			return TmcDataServiceHelper.load("cfm_loanbill_bond", String.join(COMMA_CHAR, LOAN_BOND_PROP), qFilter.toArray());
		} else {
			return TmcDataServiceHelper.load("cfm_loanbill", String.join(COMMA_CHAR, CFM_LOAN_PROP), qFilter.toArray());
		}
		
	}
	
	
}
