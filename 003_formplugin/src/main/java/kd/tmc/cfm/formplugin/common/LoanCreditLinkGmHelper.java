/*
 * Builds the guarantee-contract entry (entry_gcontract) of a loan contract or loan bill form from
 * guarantee-use records. createOrUpdateSlEntryRow splits one financing row's amount across the
 * records by their ratios. Each share is merged into an existing row for the same contract via
 * updateHasSlEntryRow, or becomes a new row via createNewSlEntryRow. clearAndReloadSlEntryRow
 * deletes the rows whose contract appears in the given records. For contracts whose amount
 * changed, reloadGuaranteeUseBill queries the credit-limit-sourced guarantee uses again and feeds
 * them back into createOrUpdateSlEntryRow, once per bank or investor row. All state lives in the
 * form's data model.
 */
package kd.tmc.cfm.formplugin.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanCreditLinkGmHelper {

	/**
	 * Fields selected from gm_guaranteeuse on reload; they must include gsrcbillid for grouping
	 * and gcontract.currency, which createNewSlEntryRow reads for the exchange rate.
	 */
	private static final String[] GUARANTEE_USE_PROPS = new String[] {"gcomment", "gcontract", "gamount",
			"gcontract.amount", "gcontract.currency", "gratio", "gexchrate", "gsrcbilltype", "gsrcbillid"};

	/**
	 * 根据担保占用单生成或更新担保合同分录行
	 */
	public static void createOrUpdateSlEntryRow(IFormView iFormView, IDataModel iDataModel,
								 DynamicObjectCollection guaranteeUseBills, DynamicObject creditUseBill, int curRowIdx) {

		if (EmptyUtil.isEmpty(guaranteeUseBills)) {
			return;
		}

		// 确保只有在 djlx 支持授信时，才进行逻辑
		String entityName = iDataModel.getDataEntityType().getName();
		// Only these four entity types are handled; for any other form the call does nothing.
		if (!"cfm_loancontract_bo".equals(entityName) && !"cfm_loanbill_bond".equals(entityName)
				&& !"cfm_loancontractbill".equals(entityName) && !"cfm_loanbill".equals(entityName)) {
			return;
		}

		// 业务币种及金额精度
		DynamicObject bizCcy = ((DynamicObject) iDataModel.getValue(GuaranteeUseHelper.getBizPropName(entityName, "bizcurrency")));
		// Amounts are rounded to the business currency's precision, or to 6 places when no
		// currency is chosen.
		int scale = EmptyUtil.isNoEmpty(bizCcy) ? bizCcy.getInt("amtprecision") : 6;

		// 计算占用总比例
		BigDecimal sumRatio = BigDecimal.ZERO;
		// The total effective ratio decides below whether the last record takes the rounding
		// remainder. With a credit-use bill, each ratio is scaled by its credit ratio, e.g. gratio
		// 60 with creditratio 50 counts as 30.
		for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
			BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
			if (EmptyUtil.isNoEmpty(creditUseBill)) {
				gRatio = gRatio.multiply(creditUseBill.getBigDecimal("creditratio")).divide(Constants.ONE_HUNDRED);
			}
			sumRatio = sumRatio.add(gRatio);
		}

		// 遍历授信占用，累计实际增加占用金额，用于确保最后一笔占用额度
		BigDecimal sumAmount = BigDecimal.ZERO;
		for (int rowIdx = 0; rowIdx < guaranteeUseBills.size(); rowIdx++) {

			// 获取分录行中份额义务人份额金额
			BigDecimal amount;
			// The amount is read from the financing row at curRowIdx; its field depends on the
			// entity type.
			if ("cfm_loancontract_bo".equals(entityName) || "cfm_loanbill_bond".equals(entityName)) {
				amount = ((BigDecimal) iDataModel.getValue("e_investamount", curRowIdx));
			} else if ("cfm_loancontractbill".equals(entityName)) {
				DynamicObject productFactory = (DynamicObject) iDataModel.getValue("productfactory");
				boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory)
						&& productFactory.getBoolean("isloancommit");
				// Drawdown-synced contracts use the loan amount, unless the product factory marks
				// the loan as a commitment; otherwise the share amount is used.
				boolean isLoanAmount = (Boolean)iDataModel.getValue("issyncdraw") && !isContractOccupy;
				amount = (BigDecimal) iDataModel.getValue(isLoanAmount ? "e_loanamount" : "e_shareamount", curRowIdx);
			} else {
				amount = ((BigDecimal) iDataModel.getValue("e_shareamount", curRowIdx));
			}

			DynamicObject guaranteeUseBill = guaranteeUseBills.get(rowIdx);
			// 比例取担保占用比例
			BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
			// 乘以授信比例
			if (EmptyUtil.isNoEmpty(creditUseBill)) {
				gRatio = gRatio.multiply(creditUseBill.getBigDecimal("creditratio"))
						.divide(Constants.ONE_HUNDRED);
			}
			// A missing amount counts as zero, so every record then gets a zero share.
			amount = Optional.ofNullable(amount).orElse(BigDecimal.ZERO);
			// 自动计算金额
			BigDecimal gAmount = amount.multiply(gRatio).divide(Constants.ONE_HUNDRED, scale, RoundingMode.DOWN);

			// 抓取最后一笔的授信，并重新计算额度，保证当主表金额与分录金额合计相等
			boolean isLast = Constants.ONE_HUNDRED.compareTo(sumRatio) == 0
					&& rowIdx == guaranteeUseBills.size() - 1;
			// Example at scale 2: amount 1000 with ratios 33.33, 33.33, 33.34 gives 333.30 twice,
			// rounded down. The last becomes 1000 − 666.60 = 333.40, so the shares sum to the
			// amount. This only applies when the ratios total exactly 100; compareTo ignores
			// scale.
			if (isLast) {
				gAmount = amount.subtract(sumAmount);
			} else {
				sumAmount = sumAmount.add(gAmount);
			}

			// 需要处理已存在的分录行
			if (!updateHasSlEntryRow(iFormView, iDataModel,
					guaranteeUseBill, gAmount, amount, scale, isLast)) {
				// 创建新的占用分录
				createNewSlEntryRow(iFormView, iDataModel, guaranteeUseBill, bizCcy, gRatio, gAmount);
			}
		}
	}

	/**
	 * Precondition: each gcontract occurs at most once in guaranteeUseBills and gamount is set,
	 * because Collectors.toMap throws on duplicate keys and on null values.
	 */
	public static void clearAndReloadSlEntryRow(IFormView iFormView, IDataModel iDataModel,
												DynamicObjectCollection guaranteeUseBills) {

		if (EmptyUtil.isEmpty(guaranteeUseBills)) {
			return;
		}

		Map<Long, BigDecimal> idMap = guaranteeUseBills.stream()
				.collect(Collectors.toMap(o -> o.getLong("gcontract"), v -> v.getBigDecimal("gamount")));

		List<Integer> removeIndexes = new ArrayList<>(10);
		List<Long> reloadContractIds = new ArrayList<>(10);
		// Every row of a listed contract is removed. Only those whose stored amount differs from
		// the record's gamount are queued to be rebuilt.
		for (int index = 0; index < iDataModel.getEntryRowCount("entry_gcontract"); index++) {
			DynamicObject gContract = ((DynamicObject) iDataModel.getValue("gcontract", index));
			if (gContract != null && idMap.containsKey(gContract.getLong("id"))) {
				removeIndexes.add(index);
				// 检查是否变更了金额，若变更了金额则需要重新带授信明细占用保证合同
				BigDecimal gAmount = idMap.get(gContract.getLong("id"));
				if (gAmount != null && gAmount.compareTo(((BigDecimal) iDataModel.getValue("gamount", index))) != 0) {
					reloadContractIds.add(gContract.getLong("id"));
				}
			}
		}

		// The page-cache flag is put before the deletion so it is already present while the rows
		// are deleted.
		iFormView.getPageCache().put("isDeleteGuaranteeEntry", "yes");
		// All indexes are deleted in one call, so the collected indexes are not shifted by earlier
		// removals.
		iDataModel.deleteEntryRows("entry_gcontract",
				removeIndexes.stream().mapToInt(i -> i).toArray());

		reloadGuaranteeUseBill(iFormView, iDataModel, reloadContractIds);
	}

	/**
	 * Rebuilds rows only for the given contract ids, using guarantee uses whose source is a credit
	 * limit referenced by the form's financing rows.
	 */
	private static void reloadGuaranteeUseBill(IFormView iFormView, IDataModel iDataModel, List<Long> reloadContractIds) {

		if (EmptyUtil.isEmpty(reloadContractIds)) {
			return;
		}

		// 确保只有在 djlx 支持授信时，才进行逻辑
		String entityName = iDataModel.getDataEntityType().getName();
		if (!"cfm_loancontract_bo".equals(entityName) && !"cfm_loanbill_bond".equals(entityName)
				&& !"cfm_loancontractbill".equals(entityName) && !"cfm_loanbill".equals(entityName)) {
			return;
		}

		// Bond forms keep the credit limit on the head and their rows in investor_entry. The other
		// types keep it per row in banksyndicate_entry.
		boolean isBond = "cfm_loancontract_bo".equals(entityName) || "cfm_loanbill_bond".equals(entityName);

		String creditLimitProp = GuaranteeUseHelper.getBizPropName(entityName,
				isBond ? "head_creditlimit" : "entry_creditlimit");

		DynamicObjectCollection bankEntry = iDataModel.getEntryEntity(isBond ? "investor_entry" : "banksyndicate_entry");
		if (EmptyUtil.isEmpty(bankEntry)) {
			return;
		}

		// 获取授信id集合
		Set<Long> creditLimitIds = bankEntry.stream()
				.filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject(creditLimitProp)))
				.map(o -> o.getDynamicObject(creditLimitProp).getLong("id"))
				.collect(Collectors.toSet());

		// 查询来源为授信额度的担保占用
		DynamicObjectCollection reloadCreditLimitGuaUseBills = QueryServiceHelper.query("gm_guaranteeuse",
				String.join(",", GUARANTEE_USE_PROPS),
				new QFilter[]{
						new QFilter("gsrcbilltype", "=", "cfm_creditlimit"),
						new QFilter("gcontract", "in", reloadContractIds),
						new QFilter("gsrcbillid", "in", creditLimitIds)},
				"id");

		// 按授信额度id分组
		Map<Long, List<DynamicObject>> reloadCreditLimitGuaUseMap = new HashMap<>(10);
		// Groups the queried records by their source credit-limit id. The query's id ordering is
		// kept within each list.
		for (DynamicObject reloadCreditLimitGuaUseBill : reloadCreditLimitGuaUseBills) {
			Long srcBillId = reloadCreditLimitGuaUseBill.getLong("gsrcbillid");
			List<DynamicObject> guaranteeUseList = reloadCreditLimitGuaUseMap.get(srcBillId);
			if (guaranteeUseList == null) {
				guaranteeUseList = new ArrayList<>(10);
			}
			guaranteeUseList.add(reloadCreditLimitGuaUseBill);
			reloadCreditLimitGuaUseMap.put(srcBillId, guaranteeUseList);
		}

		// The bank-entry row index is passed as curRowIdx, so each credit limit's share is
		// computed from that row's amount. The old rows were already deleted, so the first row
		// creates the contract's row. A later row with the same contract merges into it.
		for (int rowIndex = 0; rowIndex < bankEntry.size(); rowIndex++) {
			// 获取额度
			DynamicObject bankCreditLimit = bankEntry.get(rowIndex).getDynamicObject(creditLimitProp);
			if (EmptyUtil.isEmpty(bankCreditLimit)
					|| !reloadCreditLimitGuaUseMap.containsKey(bankCreditLimit.getLong("id"))
					|| EmptyUtil.isEmpty(reloadCreditLimitGuaUseMap.get(bankCreditLimit.getLong("id")))) {
				continue;
			}

			DynamicObject creditUseBill = CreditLimitServiceHelper
					.getCreditUseBill(bankCreditLimit.getLong("id"), entityName);
			// 存在对应借款申请时取借款申请的授信占用
			if ("cfm_loancontract_bl_l".equals(entityName)) {
				QFilter qFilter = new QFilter("billno", "=", iDataModel.getValue("lenderapplyno"));
				DynamicObject loanApplyDo = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply", qFilter.toArray());
				if (EmptyUtil.isNoEmpty(loanApplyDo)) {
					creditUseBill = CreditLimitServiceHelper.getCreditUseBill(loanApplyDo.getLong("id"), "cfm_loan_apply");
				}
			}
			DynamicObjectCollection guaranteeUseBills = new DynamicObjectCollection();
			for (DynamicObject guaranteeUseBill : reloadCreditLimitGuaUseMap.get(bankCreditLimit.getLong("id"))) {
				guaranteeUseBills.add(guaranteeUseBill);
			}
			createOrUpdateSlEntryRow(iFormView, iDataModel, guaranteeUseBills, creditUseBill, rowIndex);
		}
	}

	/**
	 * Finds the first entry row holding the record's contract and folds the new share into it,
	 * returning true. Returns false when no row matches, so the caller creates one.
	 */
	private static boolean updateHasSlEntryRow(IFormView iFormView, IDataModel iDataModel,
											   DynamicObject guaranteeUseBill, BigDecimal gAmount,
											   BigDecimal amount, int scale, boolean isLast) {

		DynamicObjectCollection gContractUseEntry = iDataModel.getEntryEntity("entry_gcontract");
		for (int index = 0; index < gContractUseEntry.size(); index++) {
			DynamicObject gContractUse = gContractUseEntry.get(index);
			if (EmptyUtil.isEmpty(gContractUse) || EmptyUtil.isEmpty(gContractUse.getDynamicObject("gcontract"))) {
				continue;
			}
			Long gContractId = gContractUse.getDynamicObject("gcontract").getLong("id");
			if (gContractId.equals(guaranteeUseBill.getLong("gcontract"))) {
				// 需要获取之前的占用金额值
				BigDecimal gEntryAmount = gContractUse.getBigDecimal("gamount");
				BigDecimal gEntryRatio = gContractUse.getBigDecimal("gratio");
				// The merged ratio uses the row's existing ratio r: (old·r + gAmount·r) / (old +
				// amount·r/100). Example: old 300, r 30, gAmount 150, amount 500 gives 13500 /
				// (300 + 150) = 30.000000. The denominator rounds half-up only for the last
				// record.
				BigDecimal gElementAmt = ((gEntryAmount.multiply(gEntryRatio)).add(gAmount.multiply(gEntryRatio)));
				BigDecimal gDenominatorAmt = gEntryAmount.add((amount.multiply(gEntryRatio)
						.divide(Constants.ONE_HUNDRED,scale,isLast ? RoundingMode.HALF_UP : RoundingMode.DOWN)));
				// 累加到上一笔占用占用金额中
				TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gamount", gEntryAmount.add(gAmount), index);
				// The merged ratio is kept to 6 decimal places. A zero denominator, meaning an
				// empty old amount and zero share amount, leaves the row's ratio as it was.
				TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gratio", gDenominatorAmt.signum() == 0 ? gEntryRatio : gElementAmt.divide(gDenominatorAmt,6,RoundingMode.HALF_UP), index);
				// Stops at the first match, so a duplicate row for the same contract is never
				// changed.
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends a row for the record's contract with the precomputed ratio and amount, then sets its
	 * exchange rate.
	 */
	private static void createNewSlEntryRow(IFormView iFormView, IDataModel iDataModel,
											DynamicObject guaranteeUseBill,
											DynamicObject bizCcy, BigDecimal gRatio, BigDecimal gAmount) {

		int index = iDataModel.createNewEntryRow("entry_gcontract");

		// The contract and comment go through setValue, which fires change events. The other
		// fields are written with setValWithoutPropChgEvt.
		iDataModel.setValue("gcontract", guaranteeUseBill.get("gcontract"), index);
		// 赋值来源单据类型
		TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel,
				"gsrcbilltype", guaranteeUseBill.get("gsrcbilltype"), index);
		// 赋值来源单据id
		TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel,
				"gsrcbillid", guaranteeUseBill.get("gsrcbillid"), index);
		TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gratio", gRatio, index);
		TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gamount", gAmount, index);
		// 赋值备注
		iDataModel.setValue("gcomment", guaranteeUseBill.get("gcomment"), index);

		// 汇率初始化
		Long gCcyId = guaranteeUseBill.getLong("gcontract.currency");
		BigDecimal rate = BigDecimal.ONE;
		// The rate stays 1 when no business currency is set or it equals the contract currency.
		boolean diffCurrency = bizCcy != null && !gCcyId.equals(bizCcy.getPkValue());
		if (diffCurrency) { // 业务币种不同取汇率
			String gOrgPropName = GuaranteeUseHelper.getBizPropName(iDataModel.getDataEntityType().getName(), "debtor");
			DynamicObject company = (DynamicObject) iDataModel.getValue(gOrgPropName);
			Long debtorId;
			if (EmptyUtil.isNoEmpty(company)) {
				debtorId = company.getLong("id");
			} else {
				// When the mapped debtor property is empty, the raw "debtor" value is read as a
				// Long id instead.
				debtorId = (Long)iDataModel.getValue("debtor");
			}
			// The rate converts the business currency to the contract currency for the debtor
			// organisation at today's date.
			rate = TmcBusinessBaseHelper.getExchangeRate(bizCcy.getLong("id"), gCcyId,
					debtorId, DateUtils.getCurrentDate());
		}
		TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gexchrate", rate, index);
	}
}
