/*
 * Completes repayment bills saved through the initialization path, gated by doFilter on the byInit
 * operation variable. doProcess fills each bill in memory: it marks the bill confirmed and audited
 * by the current user, assigns a bill number from the code rule, and copies the repay date, repay
 * amount and bank account from the operation variables into the header and the first loan entry.
 * doBeforeCommit then goes through the bills one by one. It links IFM-sourced bills to their loan
 * bills, fills confirmation info and returns the credit held by each referenced loan bill. Last,
 * it releases guarantee usage for the whole batch.
 */
package kd.tmc.cfm.business.opservice.repaymentbill.save;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillSaveByInitHandler extends AbstractBusinessBatchHandler {

	/**
	 * Fields loaded for each referenced loan bill in returnCreditLimit, joined with commas into
	 * the select list.
	 */
	private static String[] selectProps = {"amount", "currency", "bizdate", "drawamount", "billno",
			"notrepayamount", "creditlimit", "loancontractbill", "investor_entry", "e_creditlimit"};

	@Override
	public void doProcess(DynamicObject[] dataEntities, BusinessHandleParam param) {
		doByInitOnProcess(dataEntities, (RepaymentBillSaveParam)param.getInParam());
	}

	/**
	 * The values come from operation variables shared by the whole call, so every bill in one
	 * batch gets the same repay date, amount and bank account.
	 */
	private void doByInitOnProcess(DynamicObject[] dataEntities, RepaymentBillSaveParam param) {
		Map<String, String> operationVariable = param.getOperationVariable();
		for (DynamicObject repayment : dataEntities) {
			String dataSource = repayment.getString("datasource");
			// Bills from the IFM data source are also marked as accepted by the settlement center.
			if (DataSourceEnum.IFM.getValue().equals(dataSource)) {
				repayment.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
			}
			// The resource chosen by data source supplies the error text used when numbering
			// fails.
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
			//确认状态赋值
			repayment.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
			repayment.set("confirmer", RequestContext.get().getCurrUserId());
			repayment.set("confirmtime", DateUtils.getCurrentTime());
			//单据状态置为已审核
			repayment.set("billstatus", BillStatusEnum.AUDIT.getValue());
			repayment.set("auditor", RequestContext.get().getCurrUserId());
			repayment.set("auditdate", DateUtils.getCurrentTime());
			//执行码规则
			String codeNumber = CodeRuleHelper.generateNumber(getRepayMentEntityName(repayment),
					repayment, repayment.getDynamicObject("org").getPkValue().toString(), "");
			// The code rule runs against the entity chosen by data source and the bill's org,
			// which must be set because its primary key is read without a null check; an empty
			// number aborts the whole save.
			if (StringUtils.isEmpty(codeNumber)) {
				throw new KDBizException(bizResource.getInbEndinitNorbill());
			}
			repayment.set("billno", codeNumber);
			// repaydate is parsed with the pattern yyyyMMdd; a missing or empty value sets bizdate
			// to null.
			repayment.set("bizdate", getDatePro(operationVariable, "repaydate"));
			//初始化金额赋值
			BigDecimal repayAmount = getBigDecimalPro(operationVariable, "repayamount");
			// An empty repayamount yields zero; amount and total both take the full repay amount,
			// while the locked and still-to-pay amounts start at zero.
			repayment.set("amount", repayAmount);
			repayment.set("totalamt", repayAmount);
			repayment.set("lockpayamt", BigDecimal.ZERO);
			repayment.set("needpayamt", BigDecimal.ZERO);
			// loadacctbank must hold a numeric bank account id; Long.valueOf throws
			// NumberFormatException on a missing or non-numeric value.
			repayment.set("accountbank", BusinessDataServiceHelper.loadSingle(
					Long.valueOf(operationVariable.get("loadacctbank")), "bd_accountbanks", "id"));
			repayment.set("isinit", Boolean.TRUE);
			DynamicObjectCollection entrys = repayment.getDynamicObjectCollection("loans");
			// Only the first loan entry receives the repay amount, as principal only with zero
			// interest; any other entries keep their values.
			if (EmptyUtil.isNoEmpty(entrys)) {
				entrys.get(0).set("e_repayamount", repayAmount);
				entrys.get(0).set("e_convertrepayamt", repayAmount);
				entrys.get(0).set("e_ispayinst", Boolean.FALSE);
				entrys.get(0).set("e_actintamt", BigDecimal.ZERO);
				entrys.get(0).set("e_convertactintamt", BigDecimal.ZERO);
			}

			// These calls come after the entry amounts are set and pass field pairs: entry repay
			// amount to s_repayamount, entry actual interest to s_repayinst.
			RepaymentbillHelper.setSlBankRepayDefaultEntrys(repayment, "e_repayamount", "s_repayamount");
			RepaymentbillHelper.setSlBankRepayDefaultEntrys(repayment, "e_actintamt", "s_repayinst");
		}
	}

	/**
	 * A missing or empty variable yields zero; a non-numeric value throws NumberFormatException
	 * from the BigDecimal constructor.
	 */
	private BigDecimal getBigDecimalPro(Map<String, String> operationVariable, String pro) {
		if(EmptyUtil.isEmpty(operationVariable.get(pro))){
			return BigDecimal.ZERO;
		}
		return new BigDecimal(operationVariable.get(pro));
	}
	/**
	 * A missing or empty variable yields null instead of throwing.
	 */
	private Date getDatePro(Map<String, String> operationVariable, String pro) {
		if(EmptyUtil.isEmpty(operationVariable.get(pro))){
			return null;
		}
		return DateUtils.stringToDate(operationVariable.get(pro),"yyyyMMdd");
	}

	/**
	 * IFM-sourced bills use ifm_repaymentbill; any other data source, including null, uses
	 * cfm_repaymentbill.
	 */
	private String getRepayMentEntityName(DynamicObject repayBill) {
		String dataSource = repayBill.getString("datasource");
		if(DataSourceEnum.IFM.getValue().equals(dataSource)){
			return "ifm_repaymentbill";
		}
		return "cfm_repaymentbill";
	}

	/**
	 * Reads each bill's id; for IFM bills the relation step reloads the bill from
	 * ifm_repaymentbill by that id.
	 */
	@Override
	public void doBeforeCommit(DynamicObject[] dataEntities, BusinessHandleParam param) {
		for (DynamicObject repayment : dataEntities) {
			long repayId = repayment.getLong("id");
			if (DataSourceEnum.IFM.getValue().equals(repayment.getString("datasource"))) {
				//创建关系
				DynamicObject repayBill = TmcDataServiceHelper.loadSingle(repayId, "ifm_repaymentbill");
				// Every loan entry on the reloaded bill must reference a loan bill, or the id
				// mapping below throws a NullPointerException.
				DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
				final List<Long> loanBillIds = entrys.stream().map(o -> o.getDynamicObject("e_loanbill").getLong("id")).collect(Collectors.toList());
				// Links each loan bill id under cfm_loanbill to this repayment id under
				// cfm_repaymentbill, although the bill was loaded as ifm_repaymentbill.
				TmcBotpHelper.saveRelation( "cfm_loanbill", loanBillIds,"cfm_repaymentbill", repayId);
			}
			// Confirmation info and credit return run for every bill, whatever its data source.
			BusinessHelper.fillConfirmInfo(repayment);
			//返还授信额度
			returnCreditLimit(repayment);
		}
		// 解除对应保函的累计使用金额
		RepaymentbillHelper.returnGuaranteeUse(dataEntities);

	}

	/**
	 * 返还额度
	 */
	private void returnCreditLimit(DynamicObject repay) {
		// Entries without a loan bill are skipped; bond loans load from cfm_loanbill_bond, others
		// from cfm_loanbill, with only the selectProps fields.
		for (DynamicObject entry : repay.getDynamicObjectCollection("loans")) {
			DynamicObject entryLoanBill = entry.getDynamicObject("e_loanbill");
			if (EmptyUtil.isEmpty(entryLoanBill)) {
				continue;
			}
			String entityName = "cfm_loanbill";
			if (LoanTypeEnum.isBond(repay.getString("loantype"))) {
				entityName = "cfm_loanbill_bond";
			}
			DynamicObject loanBill = TmcDataServiceHelper.loadSingle(entryLoanBill.getPkValue(), entityName, String.join(",", selectProps));
			// Investor credit is computed before the branch but matters only when the loan bill
			// has no creditlimit of its own.
			boolean isHasCreditLimit = investorHasCreditLimit(loanBill);
			// A loan bill with its own credit limit is confirmed and then gets the entry's repay
			// amount back. Otherwise, if an investor row or the contract's banksyndicate_entry has
			// a credit limit, the syndicate ledger return reloads the repayment bill, once for
			// each such entry.
			if(EmptyUtil.isNoEmpty(loanBill.get("creditlimit"))) {
				CreditLimitServiceHelper.confirmCreditLimit(loanBill, null, false, loanBill.getDate("bizdate"));
				//释放额度
				BigDecimal repayAmount = entry.getBigDecimal("e_repayamount");
				BigDecimal drawAmount = loanBill.getBigDecimal("drawamount");
				// The full-return flag is true only when drawn equals repaid, e.g. drawamount 100
				// with e_repayamount 100 gives true, 100 with 40 gives false.
				CreditLimitServiceHelper.returnCreditLimit(repay, loanBill, false,
						repayAmount, (Long)repay.getPkValue(), drawAmount.compareTo(repayAmount) == 0,
						repay.getDate("bizdate"));
			} else if(isHasCreditLimit  || CreditLimitHelper.isEntryCredit(queryLoanContractBill(loanBill), "banksyndicate_entry", "e_creditlimit")){
			    // 银团账本额度返还
				RepayServiceHelper.returnCreditLimit(BusinessDataServiceHelper
						.loadSingle(repay.getPkValue(), repay.getDataEntityType().getName()));
			}
		}
	}

	//投资机构是否存在授信
	private boolean investorHasCreditLimit(DynamicObject loanBill) {
		// Loan bill types without investor_entry report false; otherwise the result is true when
		// at least one investor row has a credit limit.
		if(loanBill.containsProperty("investor_entry")){
			DynamicObjectCollection bankSyndicateEntry = loanBill.getDynamicObjectCollection("investor_entry");
			List<DynamicObject> entryCredList = bankSyndicateEntry.stream().filter(o -> o.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
			if(EmptyUtil.isNoEmpty(entryCredList)) {
				return true;
			}
		}
		return false;
	}

	private DynamicObject queryLoanContractBill(DynamicObject loanBill){
		String[] entryPros = new String[]{"e_shareamount","e_creditlimit"};
		// Loads the share amount and credit limit of the loan bill's contract by id and returns
		// the first match; the loan bill must reference a contract that exists, or this throws.
		DynamicObject[] loanConArr = TmcDataServiceHelper.load("cfm_loancontractbill", String.join(",",entryPros), new QFilter[]{new QFilter("id","=",loanBill.getDynamicObject("loancontractbill").getPkValue())});
		return loanConArr[0];
	}

	@Override
	public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
		return ((RepaymentBillSaveParam)param.getInParam()).isByInit();
	}
}
