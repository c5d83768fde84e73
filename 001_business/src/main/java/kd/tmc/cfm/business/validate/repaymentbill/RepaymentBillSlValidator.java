/*
 * Checks syndicated-loan repayment bills against the syndicate bank shares of their loan bills.
 * validate makes two passes over the batch. The first gathers every loan bill id referenced by
 * syndicated-loan repayments, so getSlloanBankMap can load the remaining shares with one query.
 * The second checks each bill: syndicate rows are summed per loan bill and matched against the
 * loan entries. Each syndicate row then draws down the shared remaining-share map, so rows in
 * later bills see what earlier rows in the same batch already used.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银团贷款多笔还同一家银行的银行份额还款金额不能大于当前份额
 */
public class RepaymentBillSlValidator extends AbstractTmcBizOppValidator{
	
	/**
	 * Adds the syndicate entry and loan fields read in validate, so they are loaded with the bill.
	 */
	@Override
	public List<String> getSelector(){
		List<String> sels = super.getSelector();
		sels.add("slentryentity");
		sels.add("s_bank");
		sels.add("s_loanamount");
		sels.add("s_repayamount");
		sels.add("s_repayinst");
		sels.add("currency");
		sels.add("loans");
		return sels;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		// Collected across the whole batch so the remaining shares are fetched once, not per bill.
		Set<Long> loanBillIds = new HashSet<>();
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject repayment = dataEntity.getDataEntity();
			if (LoanTypeEnum.isBanksLoan(repayment.getString("loantype"))) {
				Set<Long> loanIds = repayment.getDynamicObjectCollection("loans").stream()
						.filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_loanbill")))
						.map(o -> (o.getDynamicObject("e_loanbill").getLong("id"))).collect(Collectors.toSet());
				loanBillIds.addAll(loanIds);
			}
		}
		// Shared by all bills in this call. The else branch below decrements it, so it acts as a
		// running balance per loan bill and bank.
		Map<String, BigDecimal> slloanBankMap = getSlloanBankMap(loanBillIds);
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject repayment = dataEntity.getDataEntity();
			if (LoanTypeEnum.isBanksLoan(repayment.getString("loantype"))) {
				DynamicObject currency = repayment.getDynamicObject("currency");
				// Falls back to two decimals when the bill has no currency. The precision is used
				// only to format amounts in messages.
				int amtPrecision = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 2;
				DynamicObjectCollection slEntrys = repayment.getDynamicObjectCollection("slentryentity");
				// Syndicate rows without a loan bill are dropped here and skipped again in the
				// loop below.
				Map<Long, List<DynamicObject>> slLoanMap = slEntrys.stream()
						.filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")))
						.collect(Collectors.groupingBy(o -> o.getDynamicObject("s_loanbillno").getLong("id")));
				// Per loan bill, the total repayment over all its syndicate bank rows. For
				// example, two banks repaying 30 and 20 on one loan bill give 50, which must equal
				// that loan entry's repayment amount.
				Map<Long, BigDecimal> repayAmountMap = slLoanMap.entrySet().stream().collect(Collectors.toMap(
						o -> o.getKey(),
						o -> o.getValue().stream().map(e -> (e.getBigDecimal("s_repayamount")))
								.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
				Map<Long, BigDecimal> instAmountMap = slLoanMap.entrySet().stream().collect(Collectors.toMap(
						o -> o.getKey(),
						o -> o.getValue().stream().map(e -> (e.getBigDecimal("s_repayinst")))
								.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
				DynamicObjectCollection loans = repayment.getDynamicObjectCollection("loans");
				for (DynamicObject loan : loans) {
					DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
					if (EmptyUtil.isEmpty(loanBill)) {
						continue;
					}
					// A loan bill with no syndicate rows gets zero, so any non-zero repayment on
					// that loan entry is reported as a mismatch.
					BigDecimal repayAmt = repayAmountMap.getOrDefault(loanBill.getLong("id"), BigDecimal.ZERO);
					if (repayAmt.compareTo(loan.getBigDecimal("e_repayamount")) != 0) {
						addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillSlValidator_1.loadKDString(loanBill.getString("number"), repayAmt.setScale(amtPrecision), loan.getBigDecimal("e_repayamount").setScale(amtPrecision, RoundingMode.HALF_UP)));
					}
					// Same reconciliation for interest: the sum of the syndicate interest rows
					// must equal the loan entry's actual interest.
					BigDecimal instAmt = instAmountMap.getOrDefault(loanBill.getLong("id"), BigDecimal.ZERO);
					if (instAmt.compareTo(loan.getBigDecimal("e_actintamt")) != 0) {
						addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillSlValidator_2.loadKDString(loanBill.getString("number"), instAmt.setScale(amtPrecision), loan.getBigDecimal("e_actintamt").setScale(amtPrecision, RoundingMode.HALF_UP)));
					}
				}
				// Loan bills present on the loan entries; a syndicate row pointing to any other
				// loan bill has nothing to reconcile against.
				Set<Long> loansIds = loans.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_loanbill")))
						.map(o -> o.getDynamicObject("e_loanbill").getLong("id")).collect(Collectors.toSet());
				for (DynamicObject slEntry : slEntrys) {
					DynamicObject loanBill = slEntry.getDynamicObject("s_loanbillno");
					if (EmptyUtil.isEmpty(loanBill)) {
						continue;
					}
					if (!loansIds.contains(loanBill.getLong("id"))) {
						addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillSlValidator_3.loadKDString(loanBill.getString("number")));
					}
					DynamicObject bank = slEntry.getDynamicObject("s_bank");
					BigDecimal loanAmount = slEntry.getBigDecimal("s_loanamount");
					// A bank row with no share amount may not carry a repayment or interest.
					if (EmptyUtil.isEmpty(loanAmount) && (EmptyUtil.isNoEmpty(slEntry.getBigDecimal("s_repayamount")) || EmptyUtil.isNoEmpty(slEntry.getBigDecimal("s_repayinst")))) {
						addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillSlValidator_4.loadKDString(loanBill.getString("number"), bank != null ? bank.getString("name") : ""));
					}
					// Built the same way as the keys in getSlloanBankMap: id text followed by bank
					// id text. A row without a bank uses the loan bill id alone.
					String key = loanBill.getString("id") + (bank != null ? bank.getString("id") : "");
					// A pair absent from the loan bill's syndicate defaults to zero, so any
					// positive repayment for it fails.
					BigDecimal canRepayAmount = slloanBankMap.getOrDefault(key, BigDecimal.ZERO);
					BigDecimal slRepayAmount = slEntry.getBigDecimal("s_repayamount");
					// Example: with a remaining share of 70, a first row repaying 50 passes and
					// leaves 20. A later row repaying 30 for the same key then fails, showing 20
					// as the limit.
					if (canRepayAmount.compareTo(slRepayAmount) < 0) {
						addErrorMessage(dataEntity, CfmBusinessResourceEnum.RepaymentBillSlValidator_0.loadKDString(loanBill.getString("number"), bank != null ? bank.getString("name") : "",slRepayAmount.setScale(amtPrecision),canRepayAmount.setScale(amtPrecision, RoundingMode.HALF_UP)));
					} else {
						// Only passing rows consume the balance; a failing row leaves it unchanged
						// for the next row.
						slloanBankMap.put(key, slloanBankMap.getOrDefault(key, BigDecimal.ZERO).subtract(slRepayAmount));
					}
				}
			}
		}
	}

	// 各银团银行剩余可还份额，key 为贷款单id + 银行id
	private Map<String, BigDecimal> getSlloanBankMap(Set<Long> loanBillIds) {
		Map<String, BigDecimal> slloanBankMap = new HashMap<>();
		// An empty id set returns an empty map and skips both queries.
		if (loanBillIds.size() == 0) {
			return slloanBankMap;
		}
		DataSet repaySlBankDs = RepaymentbillHelper.getRepaySlBankDs(loanBillIds);
		// The helper supplies amounts keyed the same way as this map. They are subtracted from
		// each bank's share below, and the false flag is passed through as is.
		Map<String, BigDecimal> slBankRepayMap = RepaymentbillHelper.getRepaySlBanks(repaySlBankDs, false);
		// One row per syndicate bank of each loan bill, giving the bank id and its share amount.
		DynamicObjectCollection loanBanks = QueryServiceHelper.query("cfm_loanbill",
				"id,banksyndicate_entry.e_bank bank,banksyndicate_entry.e_shareamount amount",
				new QFilter[]{new QFilter("id", "in", loanBillIds)});
		for (DynamicObject loanBank : loanBanks) {
			String key = loanBank.getString("id") + loanBank.getString("bank");
			// Remaining share = share amount minus the helper's amount for the same key. For
			// example, a share of 100 with 30 reported leaves 70, and a key with nothing reported
			// keeps its full share.
			slloanBankMap.put(key, loanBank.getBigDecimal("amount").subtract(slBankRepayMap.getOrDefault(key, BigDecimal.ZERO)));
		}
		return slloanBankMap;
	}
}
