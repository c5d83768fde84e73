/*
 * Supplies the localized message texts for loan-contract, drawdown, extension, principal-recovery,
 * interest-collection and accrual checks by overriding getters of AbstractBizResource. Each getter
 * makes a single call to ResManager.loadKDString with a Chinese default text, a resource key and
 * the resource project tmc-cfm-common. Translations are found by key, and the Chinese text serves
 * as the default. Nearly every getter passes an empty argument array, so any placeholder in the
 * text is left for the caller to fill. No state is kept, so the getters can be called in any order
 * and any number of times.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * Declares no fields, so every call performs a fresh lookup through ResManager and nothing is
 * cached in this class; an instance can be shared freely between callers.
 */
public  class  CimBizResource extends AbstractBizResource{
	
	// 放款金额不能为空。
	@Override
	public String getLbDrawamountCheckNull() {
		// The key, not the default text, identifies the translation entry: editing only the
		// Chinese text leaves other languages showing the old wording, while changing the key
		// detaches this getter from its existing translations.
		return ResManager.loadKDString("请填写放款金额。", "CimBizResource_01", "tmc-cfm-common", new Object[0]);
	}
	// 合同未放款金额为0,不能放款。
	@Override
	public String getCbNotDrawamount() {
		// Takes no arguments and has no placeholder, so the returned string can be shown as is.
		return ResManager.loadKDString("合同未放款金额为0,不能放款。", "CimBizResource_02", "tmc-cfm-common", new Object[0]);
	}
	// 合同下所有放款的金额合计不能超过合同的贷款金额。
	@Override
	public String getLbDrawamountChecksum() {
		// Key suffixes do not follow the order of the getters in this class (89 here, between 02
		// and 105), so the number says nothing about position and must simply stay unique within
		// the project.
		return ResManager.loadKDString("合同下所有放款的金额合计不能超过合同的贷款金额。", "CimBizResource_89", "tmc-cfm-common", new Object[0]);
	}
	// 放款金额不能超过合同的未放款金额。
	@Override
	public String getLbLessThanNotDrawAmountCheck() {
		return ResManager.loadKDString("放款金额不能超过合同的未放款金额。", "CimBizResource_105", "tmc-cfm-common", new Object[0]);
	}
	// 存在处理中的放款单，请处理完毕后再操作。
	@Override
	public String getLbOngoingBillCheck() {
		return ResManager.loadKDString("存在处理中的放款单，请处理完毕后再操作。", "CimBizResource_106", "tmc-cfm-common", new Object[0]);
	}
	// 贷款合同单[%1$s]存在%2$s的展期单,不能展期。
	@Override
	public String getEbContractExtended() {
		// Uses positional placeholders, so argument order is fixed: the first argument is the
		// contract number shown inside the brackets and the second is the wording placed before
		// the extension bill. For example, arguments "A" and "B" produce the text with [A] and
		// then B.
		return ResManager.loadKDString("贷款合同单[%1$s]存在%2$s的展期单,不能展期。", "CimBizResource_04", "tmc-cfm-common", new Object[0]);
	}
	// 当前合同下有待审核的提款单[%s]未处理，是否仍继续当前的展期操作？
	@Override
	public String getEbConfirmSumbit() {
		// Phrased as a question that ends the sentence, so the text suits a yes/no confirmation.
		// Its single %s takes the numbers of the pending drawdown bills, which the caller must
		// join into one string before formatting.
		return ResManager.loadKDString("当前合同下有待审核的提款单[%s]未处理，是否仍继续当前的展期操作？", "CimBizResource_05", "tmc-cfm-common", new Object[0]);
	}
	// 首次展期利率调整日必须大于等于该笔放款的到期日期，小于展期后到期日期。
	@Override
	public String exrRateAdjustDateRangeCtl() {
		return ResManager.loadKDString("首次展期利率调整日必须大于等于该笔放款的到期日期，小于展期后到期日期。", "CimBizResource_07", "tmc-cfm-common", new Object[0]);
	}
	// 放款展期分录中放款单[%s]已经反审核,不能展期。
	@Override
	public String getEbEntryExisunaudit() {
		// The bracketed %s takes the drawdown bill number from the extension entry. The same shape
		// is used by the unconfirm and closed variants that follow, so a caller can format any of
		// them with the same single argument.
		return ResManager.loadKDString("放款展期分录中放款单[%s]已经反审核,不能展期。", "CimBizResource_08", "tmc-cfm-common", new Object[0]);
	}
	// 放款展期分录中放款单[%s]已经取消确认,不能展期。
	@Override
	public String getEbEntryExisunconfirm() {
		return ResManager.loadKDString("放款展期分录中放款单[%s]已经取消确认,不能展期。", "CimBizResource_09", "tmc-cfm-common", new Object[0]);
	}
	// 放款展期分录中放款单[%s]已结清,不能展期。
	@Override
	public String getEbEntryExisclosed() {
		return ResManager.loadKDString("放款展期分录中放款单[%s]已结清,不能展期。", "CimBizResource_10", "tmc-cfm-common", new Object[0]);
	}
	// 放款展期分录中放款单[%s]已执行，不能反审核。
	@Override
	public String getEbEntryUnauditUse() {
		return ResManager.loadKDString("放款展期分录中放款单[%s]已执行，不能反审核。", "CimBizResource_11", "tmc-cfm-common",  new Object[0]);
	}
	// 反审核失败。请先调整放款单[%s]的本金收回计划,确保本金收回的预计还款日期小于等于放款的到期日期。
	@Override
	public String getEbUnauditRepayPlandate() {
		// One %s inside the brackets takes the drawdown bill whose repayment plan must be
		// adjusted; the rest of the sentence is fixed text.
		return ResManager.loadKDString("反审核失败。请先调整放款单[%s]的本金收回计划,确保本金收回的预计还款日期小于等于放款的到期日期。", "CimBizResource_12", "tmc-cfm-common", new Object[0]);
	}
	// 放款金额不允许为0。
	@Override
	public String getLbDrawamountZeroChecksum() {
		return ResManager.loadKDString("放款金额不允许为0。", "CimBizResource_13", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息不能为空。
	@Override
	public String getInbEndLoanNotNull() {
		return ResManager.loadKDString("放款信息不能为空。", "CimBizResource_14", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行到账日期必须大于等于放款日期。
	@Override
	public String getInbReceivedateCheck() {
		// The single %s is the row number of the loan-detail entry. A caller passing 3 gets the
		// text reading 第3行, so the number must be the row position the user sees.
		return ResManager.loadKDString("放款信息明细”第%s行到账日期必须大于等于放款日期。", "CimBizResource_15", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行到期日期必须大于放款日期。
	@Override
	public String getInbExpiredateCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行到期日期必须大于放款日期。", "CimBizResource_16", "tmc-cfm-common", new Object[0]);
	}
	// 提款信息明细,第%s行起息日期不能早于放款日期。
	@Override
	public String getInbStartdateCheck() {
		// Borrows a key from the CfmNewBizResource family rather than CimBizResource, so its
		// translations are maintained under that entry; renumbering it to match its neighbours
		// would lose them.
		return ResManager.loadKDString("提款信息明细,第%s行起息日期不能早于放款日期。", "CfmNewBizResource_93", "tmc-cfm-common",  new Object[0]);
	}
	// 放款信息明细”第%s行实际占用授信金额必须小于等于放款金额。
	@Override
	public String getInbCreditamountCheck() {
		// Reports a credit amount above the drawn amount for the row given by %s; compare the next
		// getter, whose name differs only in letter case.
		return ResManager.loadKDString("放款信息明细”第%s行实际占用授信金额必须小于等于放款金额。", "CimBizResource_17", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行实际占用授信金额大于0，请指定占用的授信额度。
	@Override
	public String getInbcreditamountCheck() {
		// A separate method from getInbCreditamountCheck above because Java names are
		// case-sensitive; this one covers a positive credit amount with no credit limit chosen,
		// and both take the row number as their only argument.
		return ResManager.loadKDString("放款信息明细”第%s行实际占用授信金额大于0，请指定占用的授信额度。", "CimBizResource_18", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行已收回本金必须小于等于放款金额。
	@Override
	public String getInbRepayamountCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行已收回本金必须小于等于放款金额。", "CimBizResource_19", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行已收回本金大于0,还款日期不能为空。 
	@Override
	public String getInbRepayadateNotNull() {
		return ResManager.loadKDString("放款信息明细”第%s行已收回本金大于0,还款日期不能为空。", "CimBizResource_20", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行还款日期必须大于放款日期。
	@Override
	public String getInbRepayadateCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行还款日期必须大于放款日期。", "CimBizResource_21", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行已收利息大于0,上次结息日不能为空。
	@Override
	public String getInbEndinstdateNotNull() {
		return ResManager.loadKDString("放款信息明细”第%s行已收利息大于0,上次结息日不能为空。", "CimBizResource_22", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行上次结息日必须大于等于放款日期。
	@Override
	public String getInbEndinstdateCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行上次结息日必须大于等于放款日期。", "CimBizResource_23", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行上次预提结息日必须大于等于上次结息日。
	@Override
	public String getInbEndpreinstdateCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行上次预提结息日必须大于等于上次结息日。", "CimBizResource_24", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行上次预提结息日必须大于等于放款日期。
	@Override
	public String getInbEndpreinstdateLdcheck() {
		return ResManager.loadKDString("放款信息明细”第%s行上次预提结息日必须大于等于放款日期。", "CimBizResource_25", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行展期后到期日期不能为空。
	@Override
	public String getInbLoanexpiredateNotnull() {
		return ResManager.loadKDString("放款信息明细”第%s行展期后到期日期不能为空。", "CimBizResource_26", "tmc-cfm-common", new Object[0]);
	}
	// 放款信息明细”第%s行展期后到期日期必须大于等于到期日期。
	@Override
	public String getInbLoanexpiredateCheck() {
		return ResManager.loadKDString("放款信息明细”第%s行展期后到期日期必须大于等于到期日期。", "CimBizResource_27", "tmc-cfm-common", new Object[0]);
	}
	// 请填写“放款信息明细”第%s行“本金收回计划”。
	@Override
	public String getInbRepaysubentryNotnull() {
		return ResManager.loadKDString("请填写“放款信息明细”第%s行“本金收回计划”。", "CimBizResource_28", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行,“本金收回计划”第%s行预计本金收回日期不能为空。
	@Override
	public String getInbExrepaymentdateNotnull() {
		// Two positional placeholders: %1$s is the loan-detail row and %2$s the repayment-plan
		// row. Arguments 2 and 5 therefore yield the text for loan row 2 and plan row 5, and
		// swapping them reverses the rows shown to the user.
		return ResManager.loadKDString("“放款信息明细”第%1$s行,“本金收回计划”第%2$s行预计本金收回日期不能为空。", "CimBizResource_116", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行,“本金收回计划”第%s行预计还本金不能为空。
	@Override
	public String getInbExdrawamountNotnull() {
		return ResManager.loadKDString("“放款信息明细”第%1$s行,“本金收回计划”第%2$s行预计还本金不能为空。", "CimBizResource_117", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行,“本金收回计划”第%s行预计本金收回日期必须大于放款日期%s,小于等于到期日期%s。
	@Override
	public String getInbExrepaymentdateCheck() {
		// Takes four arguments in this order: loan-detail row, plan row, drawdown date and expiry
		// date. The dates are inserted as whatever text the caller passes, so the caller chooses
		// their format.
		return ResManager.loadKDString("“放款信息明细”第%1$s行,“本金收回计划”第%2$s行预计本金收回日期必须大于放款日期%3$s,小于等于到期日期%4$s。", "CimBizResource_118", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行,“本金收回计划”第%s行预计本金收回日期必须大于上一行预计本金收回日期%s。
	@Override
	public String getInbExrepaymentdateMax() {
		// The third argument is the expected recovery date of the preceding plan row, which the
		// caller must pass as text alongside the two row numbers.
		return ResManager.loadKDString("“放款信息明细”第%1$s行,“本金收回计划”第%2$s行预计本金收回日期必须大于上一行预计本金收回日期%3$s。", "CimBizResource_119", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行,“本金收回计划”预计还本金合计必须等于放款金额。
	@Override
	public String getInbExdrawamountCheck() {
		// Only the loan-detail row is needed here, because the rule concerns the total of the
		// whole plan rather than a single plan row.
		return ResManager.loadKDString("“放款信息明细”第%s行,“本金收回计划”预计还本金合计必须等于放款金额。", "CimBizResource_33", "tmc-cfm-common", new Object[0]);
	}
	// “放款信息明细”第%s行本金收回银行账号不包含贷款币种。
	@Override
	public String getInbLoadacctbankCheck() {
		// Has one %s for the loan-detail row; the currency itself does not appear in the message.
		return ResManager.loadKDString("“放款信息明细”第%s行本金收回银行账号不包含贷款币种。", "CimBizResource_34", "tmc-cfm-common", new Object[0]);
	}
	// 预计收回本金金额合计必须等于当前放款的放款金额。
	@Override
	public String getLbExdrawamountCheck() {
		return ResManager.loadKDString("预计收回本金金额合计必须等于当前放款的放款金额。", "CimBizResource_36", "tmc-cfm-common", new Object[0]);
	}
	// 放款业务状态为放款中/已结清的放款单不能进行本金收回。
	@Override
	public String getLbPushrepaymentbillError() {
		return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行本金收回。", "CimBizResource_37", "tmc-cfm-common", new Object[0]);
	}
	// 已审批状态的放款单才能进行本金收回。
	@Override
	public String getLbLoanbillPushRepaymentbillError() {
		return ResManager.loadKDString("已审批状态的放款单才能进行本金收回。", "CimBizResource_38", "tmc-cfm-common", new Object[0]);
	}
	// 放款业务状态为放款中/已结清的放款单不能进行收息。
	@Override
	public String getLbLoanbillPushInterestBillError() {
		return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行收息。", "CimBizResource_39", "tmc-cfm-common", new Object[0]);
	}
	// 已审批状态的放款单才能进行收息。
	@Override
	public String getLbPushInterestBillError() {
		return ResManager.loadKDString("已审批状态的放款单才能进行收息。", "CimBizResource_40", "tmc-cfm-common", new Object[0]);
	}
	// 请及时维护本金收回计划。
	@Override
	public String getLbRepaymentplan_CheckError() {
		return ResManager.loadKDString("请及时维护本金收回计划。", "CimBizResource_42", "tmc-cfm-common", new Object[0]);
	}
	// 该本金收回方式不能维护本金收回/收息计划。
	@Override
	public String getLbRepaymentplan_OpError() {
		return ResManager.loadKDString("该本金收回方式不能维护本金收回/收息计划。", "CimBizResource_90", "tmc-cfm-common", new Object[0]);
	}
	// 利息测算数据有变化，请在放款单上进行刷新后查看。
	@Override
	public String getLbInterestcalCheck() {
		return ResManager.loadKDString("利息测算数据有变化，请在放款单上进行刷新后查看。", "CimBizResource_43", "tmc-cfm-common", new Object[0]);
	}
	// 初始化放款单不能反审核。
	@Override
	public String getLbSunauditContractInit() {
		return ResManager.loadKDString("初始化放款单不能反审核。", "CimBizResource_44", "tmc-cfm-common", new Object[0]);
	}
	// 放款业务状态必须为已放款才能反审核。
	@Override
	public String getCbUnauditLoanDrawType() {
		return ResManager.loadKDString("放款业务状态必须为已放款才能反审核。", "CimBizResource_45", "tmc-cfm-common", new Object[0]);
	}
	// 是否需要根据当前放款信息自动更新本金收回计划？
	@Override
	public String getLbSaveConfirm() {
		// Worded as a question, so it is suited to a confirmation before saving, while the two
		// getters after it are statements reporting the save result.
		return ResManager.loadKDString("是否需要根据当前放款信息自动更新本金收回计划？", "CimBizResource_46", "tmc-cfm-common", new Object[0]);
	}
	// 保存成功，已自动生成本金收回计划。
	@Override
	public String getLbSaveSucc() {
		return ResManager.loadKDString("保存成功，已自动生成本金收回计划。", "CimBizResource_47", "tmc-cfm-common", new Object[0]);
	}
	// 保存成功，但当前本金收回计划与放款信息不一致，请及时修改。
	@Override
	public String getLbSaveTips() {
		return ResManager.loadKDString("保存成功，但当前本金收回计划与放款信息不一致，请及时修改。", "CimBizResource_48", "tmc-cfm-common", new Object[0]);
	}
	// 提交失败，本金收回计划的预计还款日期必须大于放款日期，小于等于放款的到期日期。
	@Override
	public String getLbSubmitRpDateError() {
		return ResManager.loadKDString("提交失败，本金收回计划的预计还款日期必须大于放款日期，小于等于放款的到期日期。", "CimBizResource_49", "tmc-cfm-common", new Object[0]);
	}
	// 贷款币种不能为空。
	public String getIbCurrencyNotNulL() {
		// Declared without @Override, so the compiler does not check that this signature matches a
		// method in the parent class; changing the name or parameters here would compile even if
		// no parent method matched.
		return ResManager.loadKDString("贷款币种不能为空。", "CimBizResource_50", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息类型的收息单据此处不允许反审核。
	@Override
	public String getIbUnauditValidatorError() {
		return ResManager.loadKDString("收本收息类型的收息单据此处不允许反审核。", "CimBizResource_51", "tmc-cfm-common", new Object[0]);
	}
	// 不是最后一笔收息单不允许反审核。
	@Override
	public String getIbUnauditChecklast() {
		return ResManager.loadKDString("不是最后一笔收息单不允许反审核。", "CimBizResource_52", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息类型的收息单据此处不允许取消确认。
	@Override
	public String getIbUnConfirmValidatorError() {
		return ResManager.loadKDString("收本收息类型的收息单据此处不允许取消确认。", "CimBizResource_53", "tmc-cfm-common", new Object[0]);
	}
	// 不是最后一笔收息单不允许取消确认。
	@Override
	public String getIbUnConfirmChecklast() {
		return ResManager.loadKDString("不是最后一笔收息单不允许取消确认。", "CimBizResource_54", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息类型的收息单据此处不允许撤销。
	@Override
	public String getIbUnsumbitValidatorError() {
		return ResManager.loadKDString("收本收息类型的收息单据此处不允许撤销。", "CimBizResource_55", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息类型的收息单据此处不允许审核。
	@Override
	public String getIbAuditVALIDATORError() {
		return ResManager.loadKDString("收本收息类型的收息单据此处不允许审核。", "CimBizResource_56", "tmc-cfm-common", new Object[0]);
	}
	// 同一放款单下的利息/利息预提单不允许批量提交。
	@Override
	public String getPbRepeatloanbillSumbit() {
		// The text carries no placeholder, so the affected bills are not named in the message
		// itself.
		return ResManager.loadKDString("同一放款单下的利息/利息预提单不允许批量提交。", "CimBizResource_91", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单存在流程中的收息/付息记录[%s]，请先处理。
	@Override
	public String getIbSubmitOnlyoneValidator() {
		// The bracketed %s takes the in-progress collection or payment records, which the caller
		// formats as one string.
		return ResManager.loadKDString("当前放款单存在流程中的收息/付息记录[%s]，请先处理。", "CimBizResource_58", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单存在其它暂存状态的收息/付息记录[%s]，是否继续提交当前收息单？
	@Override
	public String getIbSubmitHavesaveValidator() {
		// Same placeholder as the previous getter but phrased as a question, so it suits asking
		// whether to continue rather than blocking.
		return ResManager.loadKDString("当前放款单存在其它暂存状态的收息/付息记录[%s]，是否继续提交当前收息单？", "CimBizResource_59", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单存在流程中的利息/利息预提记录，请先处理。
	@Override
	public String getPIbSubmitOnlyoneValidator() {
		// Both this getter and the next use keys from the CfmNewBizResource family and carry no
		// placeholder, unlike the collection variants above, which name the records.
		return ResManager.loadKDString("当前放款单存在流程中的利息/利息预提记录，请先处理。", "CfmNewBizResource_109", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?
	@Override
	public String getPIbSubmitHavesaveValidator() {
		return ResManager.loadKDString("当前放款单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?", "CfmNewBizResource_110", "tmc-cfm-common", new Object[0]);
	}
	// 收息单起息日发生了变化，请在单据页面确认后提交。
	@Override
	public String getIbSUmbitThisdatedifflastValidator() {
		return ResManager.loadKDString("收息单起息日发生了变化，请在单据页面确认后提交。", "CimBizResource_60", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息类型的收息单据此处不允许确认。
	@Override
	public String getIbConfirmVALIDATORError() {
		return ResManager.loadKDString("收本收息类型的收息单据此处不允许确认。", "CimBizResource_61", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款存在暂存/已提交的收息预提单，请联系相关人员进行处理，以确保冲销应收利息的准确性。
	@Override
	public String getIbExistNotauditPreinterest() {
		return ResManager.loadKDString("当前放款存在暂存/已提交的收息预提单，请联系相关人员进行处理，以确保冲销应收利息的准确性。", "CimBizResource_62", "tmc-cfm-common", new Object[0]);
	}
	// 请先选择一个放款单编号。
	@Override
	public String getIbMustChooseloanno() {
		return ResManager.loadKDString("请先选择一个放款单编号。", "CimBizResource_63", "tmc-cfm-common", new Object[0]);
	}
	// 收息日不能为空。
	@Override
	public String getIbMustChooseBizDate() {
		return ResManager.loadKDString("收息日不能为空。", "CimBizResource_92", "tmc-cfm-common", new Object[0]);
	}
	// 收息日必须大于当前单据的放款日期。
	@Override
	public String getIbSavePaydateecompValidator() {
		return ResManager.loadKDString("收息日必须大于当前单据的放款日期。", "CimBizResource_64", "tmc-cfm-common", new Object[0]);
	}
	// 本金收回日期必须大于当前放款的放款日期。
	@Override
	public String getRbRepaydateMin() {
		return ResManager.loadKDString("本金收回日期必须大于当前放款的放款日期。", "CimBizResource_93", "tmc-cfm-common", new Object[0]);
	}
	// 收回本金金额不能大于放款单未收回本金,请修改收回本金金额。
	@Override
	public String getRbAmountMore() {
		return ResManager.loadKDString("收回本金金额不能大于放款单未收回本金,请修改收回本金金额。", "CimBizResource_66", "tmc-cfm-common", new Object[0]);
	}
	// 最后一笔还本必须收息,请选择收本收息。
	@Override
	public String getRbLastPayinterest() {
		return ResManager.loadKDString("最后一笔还本必须收息,请选择收本收息。", "CimBizResource_67", "tmc-cfm-common", new Object[0]);
	}
	// 本金收回日期必须大于当前放款的上一结息日%s。
	@Override
	public String getRbEndinstdateMin() {
		// The single %s is the previous interest settlement date of the loan, which the recovery
		// date must exceed.
		return ResManager.loadKDString("本金收回日期必须大于当前放款的上一结息日%s。", "CimBizResource_68", "tmc-cfm-common", new Object[0]);
	}
	// 本金收回日期之后存在结息单，不允许反审核。
	@Override
	public String getRbEndinstdateMinNew() {
		// A variant of the previous getter under a different key and with no placeholder, so it
		// cannot show the settlement date.
		return ResManager.loadKDString("本金收回日期之后存在结息单，不允许反审核。", "CimBizResource_124", "tmc-cfm-common", new Object[0]);
	}
	// 本金收回日期必须大于等于当前放款的上一收息日%s。
	@Override
	public String getRbPayinterestDateMin() {
		// Allows equality (greater than or equal) with the previous collection date given by %s,
		// unlike the strict settlement-date rule two getters above.
		return ResManager.loadKDString("本金收回日期必须大于等于当前放款的上一收息日%s。", "CimBizResource_69", "tmc-cfm-common", new Object[0]);
	}
	// 收本收息的实收利息金额必须大于0。
	@Override
	public String getRbActinterestError() {
		return ResManager.loadKDString("收本收息的实收利息金额必须大于0。", "CimBizResource_94", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单下存在流程中的本金收回/还款记录未处理，不能提交。
	@Override
	public String getRbExistSumbit() {
		return ResManager.loadKDString("当前放款单下存在流程中的本金收回/还款记录未处理，不能提交。", "CimBizResource_71", "tmc-cfm-common", new Object[0]);
	}
	// 收息单中的实收利息必须大于0。
	@Override
	public String getIbMUstinputActamt() {
		return ResManager.loadKDString("收息单中的实收利息必须大于0。", "CimBizResource_95", "tmc-cfm-common", new Object[0]);
	}
	// 收息单的收息日必须大于等于上一次付息日:%s。
	@Override
	public String getIbSaveBizdatecompValidator() {
		// The %s follows a colon and takes the previous payment date; the comparison it states
		// includes equality.
		return ResManager.loadKDString("收息单的收息日必须大于等于上一次付息日:%s。", "CimBizResource_96", "tmc-cfm-common", new Object[0]);
	}
	// 收息单的起息日已经发生了变化，请确认收息日并重新计算。
	@Override
	public String getIbStartinstDateHaschange() {
		return ResManager.loadKDString("收息单的起息日已经发生了变化，请确认收息日并重新计算。", "CimBizResource_74", "tmc-cfm-common", new Object[0]);
	}
	// 该收息单不是收本收息类型,不能联查本金收回单。
	@Override
	public String getIbIsnotrepaymentstyle() {
		return ResManager.loadKDString("该收息单不是收本收息类型,不能联查本金收回单。", "CimBizResource_75", "tmc-cfm-common", new Object[0]);
	}
	// 没有收本收息类型的收息单,不能联查本金收回单。
	@Override
	public String getIbThoesnotrepaymentStyle() {
		return ResManager.loadKDString("没有收本收息类型的收息单,不能联查本金收回单。", "CimBizResource_76", "tmc-cfm-common", new Object[0]);
	}
	// 初始化收息单不能反审核。
	@Override
	public String getIbUnauditContractinit() {
		return ResManager.loadKDString("初始化收息单不能反审核。", "CimBizResource_77", "tmc-cfm-common", new Object[0]);
	}
	// 请选择放款单。
	@Override
	public String getRbLoanbillNotNull() {
		return ResManager.loadKDString("请选择放款单。", "CimBizResource_78", "tmc-cfm-common", new Object[0]);
	}
	// 请填写回收本金金额。
	@Override
	public String getRbRepayamountNotNull() {
		return ResManager.loadKDString("请填写回收本金金额。", "CimBizResource_79", "tmc-cfm-common", new Object[0]);
	}
	// 收回日期不能为空。
	@Override
	public String getRbRepayDateNotNull() {
		return ResManager.loadKDString("收回日期不能为空。", "CimBizResource_113", "tmc-cfm-common", new Object[0]);
	}
	// 提交成功。实际本金收回与本金收回计划不一致，请及时更新本金收回计划，以便系统进行准确预警。
	@Override
	public String getRbRepaydateCompPlan() {
		// Begins by reporting success, so the text is a warning shown after submission rather than
		// a reason for rejection.
		return ResManager.loadKDString("提交成功。实际本金收回与本金收回计划不一致，请及时更新本金收回计划，以便系统进行准确预警。", "CimBizResource_80", "tmc-cfm-common", new Object[0]);
	}
	// 放款展期分录中放款单[%s]已执行，不能取消确认。
	@Override
	public String getEbEntryUnConfirmUse() {
		return ResManager.loadKDString("放款展期分录中放款单[%s]已执行，不能取消确认。", "CimBizResource_81", "tmc-cfm-common", new Object[0]);
	}
	// 取消确认失败。请先调整放款单[%s]的本金收回计划,确保本金收回计划的预计还款日期小于等于放款的到期日期。
	@Override
	public String getEbUnConfirmRepayPlandate() {
		// The bracketed %s takes the drawdown bill number, matching the unaudit counterpart that
		// uses the same sentence structure.
		return ResManager.loadKDString("取消确认失败。请先调整放款单[%s]的本金收回计划,确保本金收回计划的预计还款日期小于等于放款的到期日期。", "CimBizResource_82", "tmc-cfm-common", new Object[0]);
	}
	// 展期后，请手工调整相关放款的本金收回计划。
	@Override
	public String getEbSubmitSuccess() {
		return ResManager.loadKDString("展期后，请手工调整相关放款的本金收回计划。", "CimBizResource_83", "tmc-cfm-common", new Object[0]);
	}
	// 提交失败，本金收回计划的预计还本金合计必须等于当前放款的放款金额。
	@Override
	public String getLbSubmitRpAmtError() {
		return ResManager.loadKDString("提交失败，本金收回计划的预计还本金合计必须等于当前放款的放款金额。", "CimBizResource_84", "tmc-cfm-common", new Object[0]);
	}
	// 非已结清的放款记录，才能进行利率重置操作。
	@Override
	public String getAdjustOpVolidError() {
		return ResManager.loadKDString("非已结清的放款记录，才能进行利率重置操作。", "CimBizResource_97", "tmc-cfm-common", new Object[0]);
	}
	// 放款方式为一次性,不能多次放款。
	@Override
	public String getCbOnlyOnceLoan() {
		return ResManager.loadKDString("放款方式为一次性,不能多次放款。", "CimBizResource_98", "tmc-cfm-common", new Object[0]);
	}
	// 放款币种不能为空。
	@Override
	public String getLbCurrencyNotNull() {
		return ResManager.loadKDString("放款币种不能为空。", "CimBizResource_99", "tmc-cfm-common", new Object[0]);
	}
	// 合同单据编号不能为空。
	@Override
	public String getValidContractIsNotNull() {
		return ResManager.loadKDString("合同单据编号不能为空。", "CimBizResource_100", "tmc-cfm-common", new Object[0]);
	}
	// 放款利率（%）不能为空。
	@Override
	public String getLoanRateNotNull() {
		return ResManager.loadKDString("放款利率（%）不能为空。", "CimBizResource_101", "tmc-cfm-common", new Object[0]);
	}
	// 收回本金日期必须大于或等于上一次的收回本金日期[%s]。
	@Override
	public String getRepaydateCompare() {
		// The previous recovery date goes inside the brackets through the single %s.
		return ResManager.loadKDString("收回本金日期必须大于或等于上一次的收回本金日期[%s]。", "CimBizResource_86", "tmc-cfm-common", new Object[0]);
	}
	// 放款日期不能大于到期日期。
	@Override
	public String getStartDateAfterEndDate() {
		return ResManager.loadKDString("放款日期不能大于到期日期。", "CimBizResource_102", "tmc-cfm-common", new Object[0]);
	}
	// 放款日期不能大于合同结束日期/展期后到期日。
	@Override
	public String getLoanDateAfterEndDate() {
		return ResManager.loadKDString("放款日期不能大于合同结束日期/展期后到期日。", "CimBizResource_103", "tmc-cfm-common", new Object[0]);
	}
	// 收回本金日期小于或等于放款单的起息日期[%S],利息测算暂无数据。
	@Override
	public String getStartinterestDate() {
		// Uses an upper-case %S. Under java.util.Formatter that converts the argument's text to
		// upper case, which leaves a purely numeric date string unchanged.
		return ResManager.loadKDString("收回本金日期小于或等于放款单的起息日期[%S],利息测算暂无数据。", "CimBizResource_87", "tmc-cfm-common", new Object[0]);
	}
	// 当前放款单下存在未确认的本金收回记录未处理，不能保存。
	@Override
	public String getRbExistNotConfirm() {
		return ResManager.loadKDString("当前放款单下存在未确认的本金收回记录未处理，不能保存。", "CimBizResource_88", "tmc-cfm-common", new Object[0]);
	}
	// 第【%s】行放款信息,放款金额不能为空。
	@Override
	public String getLoanEntryDrawAmtIsNotNull() {
		// The %s sits inside full-width brackets and takes the row number of the loan entry whose
		// amount is empty.
		return ResManager.loadKDString("第【%s】行放款信息,放款金额不能为空。", "CimBizResource_104", "tmc-cfm-common", new Object[0]);
	}
	// 本金收回方式不能为空。
	@Override
	public String getLoanRepayMentWayIsNotNull() {
		return ResManager.loadKDString("本金收回方式不能为空。", "CimBizResource_134", "tmc-cfm-common", new Object[0]);
	}
	// 单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行本金收回。
	@Override
	public String getLoanStatus() {
		// States the bill status and business status together in one message, so a single text
		// covers both failed conditions; the getters for payment, accrual and change below follow
		// the same pattern.
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行本金收回。", "CimBizResource_107", "tmc-cfm-common", new Object[0]);
	}
	// 已确认的放款单才能进行本金收回。
	@Override
	public String getLoanConfirmStatus() {
		return ResManager.loadKDString("已确认的放款单才能进行本金收回。", "CimBizResource_108", "tmc-cfm-common", new Object[0]);
	}
	// 单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行付息。
	@Override
	public String getLoanInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行付息。", "CimBizResource_109", "tmc-cfm-common", new Object[0]);
	}
	// 已确认的放款单才能进行付息。
	@Override
	public String getLoanInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的放款单才能进行付息。", "CimBizResource_110", "tmc-cfm-common", new Object[0]);
	}
	// 单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行预提。
	@Override
	public String getLoanPreInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行预提。", "CimBizResource_111", "tmc-cfm-common", new Object[0]);
	}
	// 已确认的放款单才能进行预提。
	@Override
	public String getLoanPreInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的放款单才能进行预提。", "CimBizResource_112", "tmc-cfm-common", new Object[0]);
	}
	// 最后一笔本金收回没有选收息，如果后续不再需要计息,需要手工结束合同，请问是否继续。
	@Override
	public String getRbLastRepayInst() {
		return ResManager.loadKDString("最后一笔本金收回没有选收息，如果后续不再需要计息,需要手工结束合同，请问是否继续。", "CimBizResource_120", "tmc-cfm-common", new Object[0]);
	}
	// 该合同的放款单最早未执行状态的本金收回计划，收回本金日期不一致，不允许按合同收回。
	@Override
	public String getrepayByPlanLoansCheck() {
		// No placeholder; the message refers to the contract's drawdowns as a whole rather than
		// naming a bill.
		return ResManager.loadKDString("该合同的放款单最早未执行状态的本金收回计划，收回本金日期不一致，不允许按合同收回。", "CimBizResource_115", "tmc-cfm-common", new Object[0]);
	}
	// 最少有一条放款单分录。
	@Override
	public String getLoansEntrysNotNull() {
		// Takes its key from the AbstractBizResource family, so its translation is shared with
		// that entry rather than with a CimBizResource key.
		return ResManager.loadKDString("最少有一条放款单分录。", "AbstractBizResource_202", "tmc-cfm-common", new Object[0]);
	}
	// 异币种放款的合同不支持利率调整。
	@Override
	public String getDiffCurrencyLoanMsg() {
		// Key from the CfmBondResource family; the next getter uses the neighbouring key 223 from
		// the same family.
		return ResManager.loadKDString("异币种放款的合同不支持利率调整。", "CfmBondResource_220", "tmc-cfm-common", new Object[0]);
	}
	// 异币种放款的合同不支持按合同还款。
	@Override
	public String getDiffCurrencyRepayMsg() {
		return ResManager.loadKDString("异币种放款的合同不支持按合同还款。", "CfmBondResource_223", "tmc-cfm-common",  new Object[0]);
	}
	// 本金收回【%s】存在未审核/未确认的还本付息的付款单，请先处理后再操作。
	@Override
	public String getIbUnAuditPayCorInt() {
		// The %s inside full-width brackets takes the principal-recovery bill that still has
		// unfinished payment documents.
		return ResManager.loadKDString("本金收回【%s】存在未审核/未确认的还本付息的付款单，请先处理后再操作。", "CimBizResource_121", "tmc-cfm-common", new Object[0]);
	}
	// 通过本金收回单利息合并生成的收息单，当本金收回单没有生成付款单或凭证时，才允许反审核。
	@Override
	public String getIbRePayBiz() {
		return ResManager.loadKDString("通过本金收回单利息合并生成的收息单，当本金收回单没有生成付款单或凭证时，才允许反审核。", "CimBizResource_122", "tmc-cfm-common", new Object[0]);
	}
	// 通过本金收回单利息合并生成的收息单，当本金收回单没有生成付款单或凭证时，才允许取消确认。
	@Override
	public String getIbUnConfirmPayIntBill() {
		return ResManager.loadKDString("通过本金收回单利息合并生成的收息单，当本金收回单没有生成付款单或凭证时，才允许取消确认。", "CimBizResource_123", "tmc-cfm-common", new Object[0]);
	}
	// %s单据非已放款或已部分收回，不能进行预提操作。
	@Override
	public String getIllegalDrawType(Object para) {
		// The only getter here that takes a parameter. It hands para to loadKDString as the
		// argument array, so para is the value meant for the leading %s, for example a bill
		// number, and the caller does not format the result again.
		return ResManager.loadKDString("%s单据非已放款或已部分收回，不能进行预提操作。", "CimBizResource_125", "tmc-cfm-common",  new Object[] { para });
	}
	// 预计放款金额必须大于0。
	@Override
	public String getPlanDrawAmountNull() {
		return ResManager.loadKDString("预计放款金额必须大于0。", "CimBizResource_126", "tmc-cfm-common", new Object[0]);
	}
	// 预计放款金额合计必须小于等于合同金额。
	@Override
	public String getSumPlanDrawAmountMax() {
		// No placeholder, so neither the plan total nor the contract amount appears in the
		// returned text.
		return ResManager.loadKDString("预计放款金额合计必须小于等于合同金额。", "CimBizResource_127", "tmc-cfm-common",  new Object[0]);
	}
	// 预计放款日期不能小于合同开始日期:%1$s。
	@Override
	public String getPlanDrawDateMin() {
		// A single positional %1$s, which behaves like %s; the caller passes the contract start
		// date as text.
		return ResManager.loadKDString("预计放款日期不能小于合同开始日期:%1$s。", "CimBizResource_128", "tmc-cfm-common", new Object[0]);
	}
	// 预计放款日期不能大于合同结束日期或展期后到期日期:%1$s。
	@Override
	public String getPlanDrawDateMax() {
		// The single %1$s takes whichever applies, the contract end date or the extended expiry
		// date, as chosen by the caller.
		return ResManager.loadKDString("预计放款日期不能大于合同结束日期或展期后到期日期:%1$s。", "CimBizResource_129", "tmc-cfm-common", new Object[0]);
	}
	// 预计放款日期不能为空。
	@Override
	public String getPlanDrawDateNull() {
		return ResManager.loadKDString("预计放款日期不能为空。", "CimBizResource_130", "tmc-cfm-common", new Object[0]);
	}
	// 同步放款必须要有对应放款日期和放款金额的放款计划。
	@Override
	public String getSyncDrawPlanNull() {
		// No placeholder, so neither the date nor the amount being matched is named in the text.
		return ResManager.loadKDString("同步放款必须要有对应放款日期和放款金额的放款计划。", "CimBizResource_131", "tmc-cfm-common", new Object[0]);
	}
	// 最少有一条放款单分录，且本次还款金额不能为0。
	@Override
	public String getAtLeastOneEntry() {
		return ResManager.loadKDString("最少有一条放款单分录，且本次还款金额不能为0。", "CimBizResource_132", "tmc-cfm-common", new Object[0]);
	}
	// 已维护放款计划，且放款计划全部为已执行，请检查放款计划。
	@Override
	public String getNoDrawPlanAndAmountNull() {
		return ResManager.loadKDString("已维护放款计划，且放款计划全部为已执行，请检查放款计划。", "CimBizResource_133", "tmc-cfm-common",  new Object[0]);
	}
	// 该收息单对应的上游单据还存在本金日期小于收息日期的在途本金收回单[%s],不能进行此操作。
	@Override
	public String getIngSubmitRepayValidator() {
		// Key from the AbstractBizResource family; the bracketed %s takes the in-transit
		// principal-recovery bills.
		return ResManager.loadKDString("该收息单对应的上游单据还存在本金日期小于收息日期的在途本金收回单[%s],不能进行此操作。", "AbstractBizResource_251", "tmc-cfm-common", new Object[0]);
	}
	// 单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行变更。
	@Override
	public String getLoanStatusByApply() {
		// Same status wording as getLoanStatus but for a change operation, kept under its own key
		// so the two can be translated independently.
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分本金收回的放款单才能进行变更。", "CimBizResource_135", "tmc-cfm-common", new Object[0]);
	}

}
