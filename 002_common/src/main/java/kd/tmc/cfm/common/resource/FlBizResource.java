/*
 * Supplies the localized message texts for finance-lease collection, extension, interest,
 * rent-payment and validation operations by overriding the getters of AbstractBizResource. Every
 * getter that yields text builds it with ResManager.loadKDString from three parts: a default
 * Chinese string, a resource key, and the tmc-cfm-common project. The key names the language-pack
 * entry to load, and the Chinese text serves as its default. The class holds no state, so the
 * getters can be called in any order. Many results are templates with %s or numbered slots for the
 * caller to fill, and a final group returns null instead of text.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * Declares no fields, so every override is stateless and a single instance can serve any number of
 * callers.
 */
public class FlBizResource extends AbstractBizResource {

	/** 请填写回款金额。 */
	@Override
	public String getLbDrawamountCheckNull() {
		// Keys run from FlBizResource_01 to FlBizResource_124 in file order, and each key is used
		// once. Editing only the Chinese default keeps the key. Renaming a key leaves any
		// translation stored under the old key unused.
		return ResManager.loadKDString("请填写回款金额。", "FlBizResource_01", "tmc-cfm-common");
	}

	/** 合同可回款金额为0,不能回款。 */
	@Override
	public String getCbNotDrawamount() {
		return ResManager.loadKDString("合同可回款金额为0,不能回款。", "FlBizResource_02", "tmc-cfm-common");
	}

	/** 合同下所有回款的金额合计不能超过合同的资产作价。 */
	@Override
	public String getLbDrawamountChecksum() {
		return ResManager.loadKDString("合同下所有回款的金额合计不能超过合同的资产作价。", "FlBizResource_03", "tmc-cfm-common");
	}
	/**回款金额不能超过合同的可回款金额。*/
	@Override
	public String getLbLessThanNotDrawAmountCheck() {
		return ResManager.loadKDString("回款金额不能超过合同的可回款金额。", "FlBizResource_04", "tmc-cfm-common");
	}
	/**存在处理中的回款单，请处理完毕后再操作。*/
	@Override
	public String getLbOngoingBillCheck() {
		return ResManager.loadKDString("存在处理中的回款单，请处理完毕后再操作。", "FlBizResource_05", "tmc-cfm-common");
	}

	@Override
	public String getEbContractExtended() {
		// Has two numbered slots. %1$s takes the contract identifier shown in brackets, and %2$s
		// comes just before 的展期单, so it qualifies the existing extension bills. Numbered slots let
		// a translation reorder the words while the caller keeps passing the contract first and
		// the qualifier second.
		return ResManager.loadKDString("融资租赁合同单[%1$s]存在%2$s的展期单,不能展期。", "FlBizResource_06", "tmc-cfm-common");
	}

	/**
	 * 当前合同下有待审核的回款单[%s]未处理，是否仍继续当前的展期操作？
	 */
	@Override
	public String getEbConfirmSumbit() {
		// Phrased as a yes/no question about continuing the extension rather than as an error; its
		// single %s takes the pending collection bill numbers shown in brackets.
		return ResManager.loadKDString("当前合同下有待审核的回款单[%s]未处理，是否仍继续当前的展期操作？", "FlBizResource_07", "tmc-cfm-common");
	}
	
	@Override
	public String exrRateAdjustDateRangeCtl(){
		// States a half-open range. The first rate adjustment date after extension may equal the
		// collection's expiry date, but it must fall strictly before the extended expiry date. The
		// template has no slots, so neither bound appears in the text.
		return ResManager.loadKDString("首次展期利率调整日必须大于等于该笔回款的到期日期，小于展期后到期日期。", "FlBizResource_08", "tmc-cfm-common");
	}

	/** 回款展期分录中,回款单[%s]已经反审核,不能展期。 */
	@Override
	public String getEbEntryExisunaudit() {
		return ResManager.loadKDString("回款展期分录中回款单[%s]已经反审核,不能展期。", "FlBizResource_09", "tmc-cfm-common");
	}

	/** 回款展期分录中,回款单[%s]已经取消确认,不能展期。 */
	@Override
	public String getEbEntryExisunconfirm() {
		return ResManager.loadKDString("回款展期分录中回款单[%s]已经取消确认,不能展期。", "FlBizResource_10", "tmc-cfm-common");
	}

	/** 回款展期分录中,回款单[%s]已经结清,不能展期。 */
	@Override
	public String getEbEntryExisclosed() {
		return ResManager.loadKDString("回款展期分录中回款单[%s]已结清,不能展期。", "FlBizResource_11", "tmc-cfm-common");
	}

	/** 回款展期分录中,回款单[%s]已执行，不能反审核。 */
	@Override
	public String getEbEntryUnauditUse() {
		return ResManager.loadKDString("回款展期分录中回款单[%s]已执行，不能反审核。", "FlBizResource_12", "tmc-cfm-common");
	}

	/** 反审核失败。请先调整回款单[%s]的还款计划,确保还款计划的预计还款日期小于等于回款的到期日期。*/
	@Override
	public String getEbUnauditRepayPlandate() {
		// Holds one %s for the collection bill number. The rule it states is that every planned
		// repayment date must be on or before the collection's expiry date before unaudit can go
		// through.
		return ResManager.loadKDString("反审核失败。请先调整回款单[%s]的还款计划,确保还款计划的预计还款日期小于等于回款的到期日期。",
				"FlBizResource_13", "tmc-cfm-common");
	}

	/**回款金额不允许为0 */
	@Override
	public String getLbDrawamountZeroChecksum() {
		return ResManager.loadKDString("回款金额不允许为0。", "FlBizResource_14", "tmc-cfm-common");
	}
	
	/** 回款信息不能为空 */
	@Override
	public String getInbEndLoanNotNull() {
		return ResManager.loadKDString("回款信息不能为空。", "FlBizResource_15", "tmc-cfm-common");
	}

	/** 回款信息明细第%s行到账日期必须大于等于放款日期。 */
	@Override
	public String getInbReceivedateCheck() {
		// The detail-row messages keyed FlBizResource_16 to FlBizResource_29 each carry one %s for
		// the row number. For example, a failure reported with 3 reads 第3行.
		return ResManager.loadKDString("回款信息明细,第%s行到账日期必须大于等于放款日期。", "FlBizResource_16", "tmc-cfm-common");
	}

	/** 回款信息明细第%s行到期日期必须大于放款日期。 */
	@Override
	public String getInbExpiredateCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行到期日期必须大于放款日期。", "FlBizResource_17", "tmc-cfm-common");
	}

	/** 回款信息明细第%s行起息日期不能早于放款日期。*/
	@Override
	public String getInbStartdateCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行起息日期不能早于放款日期。", "FlBizResource_18", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的本次实际占用授信额度必须小于等于提款金额。*/
	@Override
	public String getInbCreditamountCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行实际占用授信金额必须小于等于提款金额。", "FlBizResource_19", "tmc-cfm-common");
	}
	/** 回款信息明细，第%s行的本次实际占用授信额度大于0，请指定占用的授信额度*/
	@Override
	public String getInbcreditamountCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行实际占用授信金额大于0，请指定占用的授信额度。", "FlBizResource_20", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单已还本金必须小于等于提款金额。*/
	@Override
	public String getInbRepayamountCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行已还本金必须小于等于提款金额。", "FlBizResource_21", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的已还本金大于0,必须填写还款日期。*/
	@Override
	public String getInbRepayadateNotNull() {
		return ResManager.loadKDString("回款信息明细,第%s行已还本金大于0,还款日期不能为空。", "FlBizResource_22", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单还款日期必须大于放款日期。*/
	@Override
	public String getInbRepayadateCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行还款日期必须大于放款日期。", "FlBizResource_23", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单已付利息大于0,上次结息日不能为空。*/
	@Override
	public String getInbEndinstdateNotNull() {
		return ResManager.loadKDString("回款信息明细,第%s行已付利息大于0,上次结息日不能为空。", "FlBizResource_24", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单上次结息日必须大于等于放款日期。*/
	@Override
	public String getInbEndinstdateCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行上次结息日必须大于等于放款日期。", "FlBizResource_25", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的上次预提结息日必须大于等于结息日。*/
	@Override
	public String getInbEndpreinstdateCheck() {
		// Combined with getInbEndinstdateCheck and getInbEndpreinstdateLdcheck, this gives the
		// ordering: loan date ≤ last settlement date ≤ last accrual settlement date.
		return ResManager.loadKDString("回款信息明细,第%s行上次预提结息日必须大于等于上次结息日。", "FlBizResource_26", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的上次预提结息日必须大于等于放款日期。*/
	@Override
	public String getInbEndpreinstdateLdcheck() {
		return ResManager.loadKDString("回款信息明细,第%s行上次预提结息日必须大于等于放款日期。", "FlBizResource_27", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单展期后到期日期不能为空。*/
	@Override
	public String getInbLoanexpiredateNotnull() {
		return ResManager.loadKDString("回款信息明细,第%s行展期后到期日期不能为空。", "FlBizResource_28", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单展期后到期日期必须大于等于到期日期。*/
	@Override
	public String getInbLoanexpiredateCheck() {
		return ResManager.loadKDString("回款信息明细,第%s行展期后到期日期必须大于等于到期日期。", "FlBizResource_29", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的回款单还款计划不能为空。*/
	@Override
	public String getInbRepaysubentryNotnull() {
		return ResManager.loadKDString("请填写“回款信息明细”第%s行“还款计划”。", "FlBizResource_30", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的预计还款日期不能为空。*/
	@Override
	public String getInbExrepaymentdateNotnull() {
		// Addresses a cell two levels deep. %1$s is the detail row and %2$s is the repayment-plan
		// row inside it, so detail row 2 with plan row 4 yields 第2行 … 第4行.
		return ResManager.loadKDString("“回款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期不能为空。", "FlBizResource_31", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的预计还本金额不能为空。*/
	@Override
	public String getInbExdrawamountNotnull() {
		return ResManager.loadKDString("“回款信息明细”第%1$s行,“还款计划”第%2$s行预计还本金不能为空。", "FlBizResource_32", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的预计还款日期必须大于放款日期。*/
	@Override
	public String getInbExrepaymentdateCheck() {
		// Takes four slots in this order: detail row, plan row, loan date, expiry date. The
		// planned date must lie in the interval that excludes the loan date and includes the
		// expiry date. For example, a planned date equal to the loan date fails, while one equal
		// to the expiry date passes.
		return ResManager.loadKDString("“回款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于放款日期%3$s,小于等于到期日期%4$s。",
				"FlBizResource_33", "tmc-cfm-common");

	}

	/** 回款信息明细，第%s行的预计还款日期必须大于上一行预计还款日期。*/
	@Override
	public String getInbExrepaymentdateMax() {
		// The third slot carries the previous plan row's planned date. Because the wording says
		// strictly greater, two plan rows on the same date are rejected and the dates must
		// increase row by row.
		return ResManager.loadKDString("“回款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于上一行预计还款日期%3$s。",
				"FlBizResource_34", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的预计还款金额累计等于提款金额。*/
	@Override
	public String getInbExdrawamountCheck() {
		// Requires an exact match rather than a bound. Plan rows of 300 and 700 against a drawn
		// amount of 1000 pass, while 300 and 600 fail, and so do 300 and 800.
		return ResManager.loadKDString("“回款信息明细”第%s行,“还款计划”预计还本金合计必须等于提款金额。", "FlBizResource_35", "tmc-cfm-common");
	}

	/** 回款信息明细，第%s行的提款银行账号不包含借款币种。*/
	@Override
	public String getInbLoadacctbankCheck() {
		return ResManager.loadKDString("“回款信息明细”第%s行提款银行账号不包含借款币种。", "FlBizResource_36", "tmc-cfm-common");

	}

	/* 回款信息明细,预计还本金额合计必须等于当前回款的回款金额*/
	@Override
	public String getLbExdrawamountCheck() {
		// Compares the planned principal total with the current collection's own amount. It has no
		// slot, so the mismatching figures are not echoed.
		return ResManager.loadKDString("预计还本金金额合计必须等于当前回款的回款金额。", "FlBizResource_37", "tmc-cfm-common");
	}
	/*回款业务状态为回款中/已结清的回款单不能进行租金支付*/
	@Override
	public String getLbPushrepaymentbillError() {
		// Together with getLbLoanbillPushRepaymentbillError, this states the two preconditions for
		// moving on to rent payment. The business status must not be collecting or settled, and
		// the bill status must be approved.
		return ResManager.loadKDString("回款业务状态为回款中/已结清的回款单不能进行租金支付。", "FlBizResource_38", "tmc-cfm-common");
	}
	/*已审批状态的回款单才能进行租金支付*/
	@Override
	public String getLbLoanbillPushRepaymentbillError() {
		return ResManager.loadKDString("已审批状态的回款单才能进行租金支付。", "FlBizResource_39", "tmc-cfm-common");
	}
	/*回款业务状态为回款中/已结清的提款单不能进行付息*/
	@Override
	public String getLbLoanbillPushInterestBillError(){
		return ResManager.loadKDString("回款业务状态为回款中/已结清的提款单不能进行付息。", "FlBizResource_40", "tmc-cfm-common");
	}
	/*已审批状态的回款单才能进行付息*/
	@Override
	public String getLbPushInterestBillError(){
		return ResManager.loadKDString("已审批状态的回款单才能进行付息。", "FlBizResource_41", "tmc-cfm-common");	
	}
	/*请及时维护还款计划*/
	@Override
	public String getLbRepaymentplan_CheckError(){
		return ResManager.loadKDString("请及时维护还款计划。", "FlBizResource_42", "tmc-cfm-common");				
	}
	/*该还款方式不能维护还款/付息计划*/
	@Override
	public String getLbRepaymentplan_OpError(){
		return ResManager.loadKDString("该还款方式不能维护还款/付息计划。", "FlBizResource_43", "tmc-cfm-common");
	}
	
	@Override
	public String getLbInterestcalCheck(){
		return ResManager.loadKDString("利息测算数据有变化，请在回款单上进行刷新后查看。", "FlBizResource_44", "tmc-cfm-common");
	};
	/**
	 * 回款单审核提示
	 * @return
	 */
	@Override
	public String getLbSunauditContractInit() {
		return ResManager.loadKDString("初始化回款单不能反审核。", "FlBizResource_45", "tmc-cfm-common");
	}
	/**
	 * 回款业务状态必须为已回款才能反审核
	 * @return
	 */
	@Override
	public String getCbUnauditLoanDrawType() {
		return ResManager.loadKDString("回款业务状态必须为已回款才能反审核。", "FlBizResource_46", "tmc-cfm-common");
	}
	
	/**
	 * Three save messages belong together. getLbSaveConfirm asks whether to rebuild the repayment
	 * plan from the collection data, and getLbSaveSucc reports that a plan was generated.
	 * getLbSaveTips reports a save whose plan still differs from the collection data.
	 */
	@Override
	public String getLbSaveConfirm(){
		return ResManager.loadKDString("是否需要根据当前回款信息自动更新还款计划？", "FlBizResource_47", "tmc-cfm-common");
	}
	
	@Override
	public String getLbSaveSucc(){
		return ResManager.loadKDString("保存成功，已自动生成还款计划。", "FlBizResource_48", "tmc-cfm-common");
	}
	
	@Override
	public String getLbSaveTips(){
		return ResManager.loadKDString("保存成功，但当前还款计划与回款信息不一致，请及时修改。", "FlBizResource_49", "tmc-cfm-common");
	}
	
	@Override
	public String getLbSubmitRpDateError(){
		return ResManager.loadKDString("提交失败，还款计划的预计还款日期必须大于放款日期，小于等于回款的到期日期。","FlBizResource_50", "tmc-cfm-common");
	}

	public String getIbCurrencyNotNulL(){
		return ResManager.loadKDString("回款币种不能为空。","FlBizResource_51", "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnauditValidatorError(){
		return ResManager.loadKDString("还本付息类型的付息单据需在租金支付列表进行反审核。","FlBizResource_52", "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnauditChecklast(){
		return ResManager.loadKDString("不是最后一笔付息单不允许反审核。","FlBizResource_53", "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnConfirmValidatorError(){
		return ResManager.loadKDString("还本付息类型的付息单据此处不允许取消确认。","FlBizResource_54", "tmc-cfm-common");
		
	}
	
	@Override
	public String getIbUnConfirmChecklast(){
		return ResManager.loadKDString("不是最后一笔付息单不允许取消确认。","FlBizResource_55", "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnsumbitValidatorError(){
		return ResManager.loadKDString("还本付息类型的付息单据此处不允许撤销。","FlBizResource_56", "tmc-cfm-common");
	}
	
	@Override
	public String getIbAuditVALIDATORError(){
		return ResManager.loadKDString("还本付息类型的付息单据此处不允许审核。","FlBizResource_57", "tmc-cfm-common");
	}
	
	@Override
	public String getPbRepeatloanbillSumbit(){
		return ResManager.loadKDString("同一回款单下的利息/利息预提单不允许批量提交。","FlBizResource_58", "tmc-cfm-common");
	}
	
	@Override
	public String getIbSubmitOnlyoneValidator(){
		// Blocks submission outright and lists the in-process records through %s. The sibling
		// getIbSubmitHavesaveValidator only asks for confirmation when other records are merely
		// saved as drafts.
		return ResManager.loadKDString("当前回款单存在流程中的付息/收息记录[%s]，请先处理。","FlBizResource_59", "tmc-cfm-common");
	}
	
	@Override
	public String getIbSubmitHavesaveValidator(){
		return ResManager.loadKDString("当前回款单存在其它暂存状态的付息/收息记录[%s]，是否继续提交当前付息单？","FlBizResource_60", "tmc-cfm-common");
	}
	@Override
	public String getPIbSubmitOnlyoneValidator(){
		// The prefixed variant covers interest and accrual records, and unlike
		// getIbSubmitOnlyoneValidator it has no slot, so it names no records.
		return ResManager.loadKDString("当前回款单存在流程中的利息/利息预提记录，请先处理。","FlBizResource_61", "tmc-cfm-common");
	}
	
	@Override
	public String getPIbSubmitHavesaveValidator(){
		return ResManager.loadKDString("当前回款单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?","FlBizResource_62", "tmc-cfm-common");
	}

	@Override
	public String getIbSUmbitThisdatedifflastValidator(){
		return ResManager.loadKDString("付息单起息日发生了变化，请在单据页面确认后提交。","FlBizResource_63", "tmc-cfm-common");
		
	}
	@Override
	public String getIbConfirmVALIDATORError(){
		return ResManager.loadKDString("还本付息类型的付息单据此处不允许确认。","FlBizResource_64", "tmc-cfm-common");
	}
	
	@Override
	public String getIbExistNotauditPreinterest(){
		return ResManager.loadKDString("当前回款单存在暂存/已提交的利息预提单，请联系相关人员进行处理，以确保冲销应付利息的准确性。","FlBizResource_65", "tmc-cfm-common");
		
	}
	
	@Override
	public String getIbMustChooseloanno(){
		return ResManager.loadKDString("请先选择一个回款单编号。","FlBizResource_66", "tmc-cfm-common");
	}
	
	@Override
	public String getIbMustChooseBizDate(){
		return ResManager.loadKDString("付息日不能为空。","FlBizResource_67", "tmc-cfm-common");
	}
	
	@Override
	public String getIbSavePaydateecompValidator(){
		return ResManager.loadKDString("付息日必须大于当前单据的放款日期。","FlBizResource_68", "tmc-cfm-common");
	}
	
	
	/*支付日期必须大于当前回款的回款日期*/
	@Override
	public String getRbRepaydateMin() {
		return ResManager.loadKDString("支付日期必须大于当前回款的回款日期。","FlBizResource_69", "tmc-cfm-common");
	}
	/*还本金金额不能大于回款单未还本金,请修改还本金金额。*/
	@Override
	public String getRbAmountMore() {
		return ResManager.loadKDString("还本金金额不能大于回款单未还本金,请修改还本金金额。","FlBizResource_70", "tmc-cfm-common");
	}
	/*最后一笔还本必须付息,请选择还本付息。*/
	@Override
	public String getRbLastPayinterest() {
		return ResManager.loadKDString("最后一笔还本必须付息,请选择还本付息。","FlBizResource_71", "tmc-cfm-common");
	}
	
	/*还款日期必须大于当前回款的上一结息日。*/
	
	@Override
	public String getRbEndinstdateMin() {
		// Uses a strict comparison. A repayment on exactly the last settlement date fails, whereas
		// getRbPayinterestDateMin allows a payment date equal to the last interest date. In each
		// case the %s shows that reference date.
		return ResManager.loadKDString("还款日期必须大于当前回款的上一结息日%s。","FlBizResource_72", "tmc-cfm-common");
	}
	
	@Override
	public String getRbEndinstdateMinNew(){
		return ResManager.loadKDString("还款日期之后存在付息单/还本付息单，不允许反审核。","FlBizResource_73", "tmc-cfm-common");
	}
	
	
	/*支付日期必须大于等于当前提款的上一付息日*/
	@Override
	public String getRbPayinterestDateMin() {
		return ResManager.loadKDString("支付日期必须大于等于当前提款的上一付息日%s。","FlBizResource_74", "tmc-cfm-common");
	}
	/*还本付息的实付利息金额必须大于0。*/
	@Override
	public String getRbActinterestError() {
		return ResManager.loadKDString("还本付息的实付利息金额必须大于0。","FlBizResource_75", "tmc-cfm-common");
	}
	
	@Override
	public String getRbExistSumbit(){
		return ResManager.loadKDString("当前回款单下存在流程中的还款/本金收回记录未处理，不能提交。","FlBizResource_76", "tmc-cfm-common");
	}
	
	@Override
	public String getIbMUstinputActamt(){
		return ResManager.loadKDString("付息单中的实付利息必须大于0。","FlBizResource_77", "tmc-cfm-common");
	}
	
	@Override
	public String getIbSaveBizdatecompValidator(){
		// Inclusive bound. An interest date equal to the previous one passes, and the previous
		// date follows the colon through %s.
		return ResManager.loadKDString("付息单的付息日必须大于等于上一次付息日:%s。","FlBizResource_78", "tmc-cfm-common");
	}
	
	@Override
	public String getIbStartinstDateHaschange(){
		return ResManager.loadKDString("付息单的起息日已经发生了变化，请确认付息日并重新计算。","FlBizResource_79", "tmc-cfm-common");
	}
	
	@Override
	public String getIbIsnotrepaymentstyle() {
		return ResManager.loadKDString("该付息单不是还本付息类型,不能联查还款单。","FlBizResource_80", "tmc-cfm-common");
	}
	
	@Override
	public String getIbThoesnotrepaymentStyle() {
		return ResManager.loadKDString("没有还本付息类型的付息单,不能联查还款单。","FlBizResource_81", "tmc-cfm-common");
	}
	@Override
	public String getIbUnauditContractinit(){
		return ResManager.loadKDString("初始化付息单不能反审核。","FlBizResource_82", "tmc-cfm-common");
	}
	
	@Override
	public String getRbLoanbillNotNull(){
		return ResManager.loadKDString("请选择回款单。","FlBizResource_83", "tmc-cfm-common");
	}
	
	@Override
	public String getRbRepayamountNotNull(){
		return ResManager.loadKDString("请填写支付本金金额。","FlBizResource_84", "tmc-cfm-common");
	}
	
	@Override
	public String getRbRepayDateNotNull(){
		return ResManager.loadKDString("支付日期不能为空。","FlBizResource_85", "tmc-cfm-common");
	}
	
	/**
	 * 还款计划补充校验点
	 */
	@Override
	public String getRbRepaydateCompPlan(){
		return ResManager.loadKDString("提交成功。实际还款与还款计划不一致，请及时更新还款计划，以便系统进行准确预警。","FlBizResource_86", "tmc-cfm-common");
	}
	
	
	/** 
	 * 回款展期分录中,回款单[%s]已执行，不能取消确认。
	 */
	@Override
	public String getEbEntryUnConfirmUse(){
		return ResManager.loadKDString("回款展期分录中回款单[%s]已执行，不能取消确认。","FlBizResource_87", "tmc-cfm-common");
	}
	
	
	/** 
	 * 取消确认失败。请先调整回款单[%s]的还款计划,确保还款计划的预计还款日期小于等于提款的到期日期。
	 */
	@Override
	public String getEbUnConfirmRepayPlandate(){
		return ResManager.loadKDString("取消确认失败。请先调整回款单[%s]的还款计划,确保还款计划的预计还款日期小于等于提款的到期日期。","FlBizResource_88", "tmc-cfm-common");
	}
	
	
	/** 
	 * 展期后，请手工调整相关回款的还款计划。
	 */
	@Override
	public String getEbSubmitSuccess(){
		return ResManager.loadKDString("展期后，请手工调整相关回款的还款计划。","FlBizResource_89", "tmc-cfm-common");
	}
	
	/** 
	 * 提交失败，还款计划的预计还本金合计必须等于当前提款的提款金额。
	 */
	@Override
	public String getLbSubmitRpAmtError(){
		return  ResManager.loadKDString("提交失败，还款计划的预计还本金合计必须等于当前提款的提款金额。","FlBizResource_90", "tmc-cfm-common");
		
	}
	/** 
	 * 非已结清的提款记录，才能进行利率重置操作。
	 */
	@Override
	public String getAdjustOpVolidError(){
		return ResManager.loadKDString("非已结清的提款记录，才能进行利率重置操作。","FlBizResource_91", "tmc-cfm-common");
	};
	
	/**
	 * 当合同利率类型为固定利率时，不能进行此操作。
	 */
	public String getRateAdjustVolidError(){
		// Carries no @Override annotation. It applies only when the contract rate type is fixed,
		// and it has no slot.
		return ResManager.loadKDString("当合同利率类型为固定利率时，不能进行此操作。","FlBizResource_92", "tmc-cfm-common");
	}
	
	
	/** 
	 * 回款方式为一次性,不能多次回款。
	 */
	@Override
	public String getCbOnlyOnceLoan() {
		return ResManager.loadKDString("回款方式为一次性,不能多次回款。","FlBizResource_93", "tmc-cfm-common");
	}
	
	
	/** 
	 * 回款币种不能为空。
	 */
	@Override
	public String getLbCurrencyNotNull() {
		return ResManager.loadKDString("回款币种不能为空。","FlBizResource_94", "tmc-cfm-common");
	}
	
	/**
	 * 合同单据编号不能为空。
	 */
	@Override
	public String getValidContractIsNotNull(){
		return ResManager.loadKDString("合同单据编号不能为空。","FlBizResource_95",  "tmc-cfm-common");
	}
	
	/**
	 * 放款利率不能为空。
	 */
	@Override
	public String getLoanRateNotNull(){
		return ResManager.loadKDString("放款利率（%）不能为空。","FlBizResource_96",  "tmc-cfm-common");
	}
	
	/**
	 * 支付日期必须大于或等于上一次的支付日期
	 */
	@Override
	public String getRepaydateCompare(){
		// Inclusive comparison. A payment date equal to the previous one, shown in brackets
		// through %s, is accepted.
		return ResManager.loadKDString("支付日期必须大于或等于上一次的支付日期[%s]。","FlBizResource_97",  "tmc-cfm-common");
	}
	
	/**
	 * 支付日期不能大于到期日期
	 */
	@Override
	public String getStartDateAfterEndDate(){
		return ResManager.loadKDString("支付日期不能大于到期日期。","FlBizResource_98",  "tmc-cfm-common");
	}
	
	/** 回款日期不能大于合同结束日期。*/
	@Override
	public String getLoanDateAfterEndDate(){
		return ResManager.loadKDString("回款日期不能大于合同结束日期。","FlBizResource_99",  "tmc-cfm-common");
	}
	
	/** 支付日期小于或等于回款单的起息日期时，利息测算暂无数据。*/
	@Override
	public String getStartinterestDate(){
		return ResManager.loadKDString("支付日期小于或等于回款单的起息日期[%S],利息测算暂无数据。","FlBizResource_100",  "tmc-cfm-common");
	}
	
	
	/** 
	 * 当前回款单下存在未确认的租金支付记录未处理，不能保存。
	 */
	@Override
	public String getRbExistNotConfirm(){
		return ResManager.loadKDString("当前回款单下存在未确认的租金支付记录未处理，不能保存。","FlBizResource_101",  "tmc-cfm-common");
	}
	
	/** 第【%s】行回款信息,回款金额不能为空。*/
	@Override
	public String getLoanEntryDrawAmtIsNotNull(){
		return ResManager.loadKDString("第【%s】行回款信息,回款金额不能为空。","FlBizResource_102",  "tmc-cfm-common");
	}


	@Override
	public String getLoanStatus() {
		// The three status texts from getLoanStatus, getLoanInterestStatus and
		// getLoanPreInterestStatus share one condition: bill status audited, and business status
		// collected or partly repaid. They differ only in the operation named. Each has a matching
		// confirmed-state text.
		return ResManager.loadKDString("单据状态为已审核、业务状态为已回款或已部分还款的回款单才能进行还款。", "FlBizResource_103",  "tmc-cfm-common");
	}

	@Override
	public String getLoanConfirmStatus() {
		return ResManager.loadKDString("已确认的回款单才能进行租金支付。", "FlBizResource_104",  "tmc-cfm-common");
	}

	@Override
	public String getLoanInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已回款或已部分还款的回款单才能进行付息。", "FlBizResource_105",  "tmc-cfm-common");
	}

	@Override
	public String getLoanInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的回款单才能进行付息。", "FlBizResource_106",  "tmc-cfm-common");
	}

	@Override
	public String getLoanPreInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已回款或已部分还款的回款单才能进行预提。", "FlBizResource_107",  "tmc-cfm-common");
	}

	@Override
	public String getLoanPreInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的回款单才能进行预提。", "FlBizResource_108",  "tmc-cfm-common");
	}

	@Override
	public String getrepayByPlanLoansCheck() {
		return ResManager.loadKDString("该合同的回款单最早未执行状态的还款计划，还款日期不一致，不允许按合同支付租金。", "FlBizResource_109",  "tmc-cfm-common");
	}

	@Override
	public String getDiffCurrencyLoanMsg() {
		return ResManager.loadKDString("异币种回款的合同不支持利率调整。", "FlBizResource_110",  "tmc-cfm-common");
	}

	@Override
	public String getDiffCurrencyRepayMsg() {
		return ResManager.loadKDString("异币种提款的合同不支持按合同支付租金。", "FlBizResource_111",  "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnAuditPayCorInt() {
		return ResManager.loadKDString("租金支付单【%s】存在未审核/未确认的还本付息的付息单，请先处理后再操作。", "FlBizResource_112",  "tmc-cfm-common");
	}
	
	@Override
	public String getIbRePayBiz() {
		return ResManager.loadKDString("通过租金支付单利息合并生成的付息单，当租金支付单没有生成付款单或凭证时，才允许反审核。", "FlBizResource_113",  "tmc-cfm-common");
	}
	
	@Override
	public String getIbUnConfirmPayIntBill() {
		return ResManager.loadKDString("通过租金支付单利息合并生成的付息单，当租金支付单没有生成付款单或凭证时，才允许取消确认。", "FlBizResource_114",  "tmc-cfm-common");
	}
	
	@Override
	public String getIllegalDrawType(Object para) {
		// Unlike every other getter here, it takes a parameter and hands it to loadKDString after
		// the project name. It is the only call that passes an argument for a %s slot; all other
		// templates are returned with their slots unfilled.
		return ResManager.loadKDString("%s单据非已回款或已部分还款，不能进行预提操作。", "FlBizResource_115", "tmc-cfm-common", para);
	};
	
	@Override
	public String getDrawAmtLessThanZero() {
		// Requires a strictly positive amount, so a synced collection of exactly 0 is rejected
		// along with negatives.
		return ResManager.loadKDString("同步回款的回款金额要大于0。", "FlBizResource_116", "tmc-cfm-common");
	};
	
	@Override
	public String getDrawAmtLargeThanAmt() {
		return ResManager.loadKDString("同步回款的回款金额不能大于资产作价。", "FlBizResource_117", "tmc-cfm-common");
	};
	
	@Override
	public String getStartInstDateLessThanEndDate() {
		return ResManager.loadKDString("同步回款的起息日不能晚于到期日。", "FlBizResource_118", "tmc-cfm-common");
	};
	
	@Override
	public String getDrawDateLessThanStartDate() {
		// Its text is identical to getLoanDateBeforeStartDate, but it uses key FlBizResource_119
		// instead of FlBizResource_122, so the two can drift apart once translated.
		return ResManager.loadKDString("回款日期不能小于租赁开始日。", "FlBizResource_119", "tmc-cfm-common");
	};
	
	@Override
	public String getPayAmtLargeThanDrawAmt() {
		return ResManager.loadKDString("固定还款金额不能大于回款金额。", "FlBizResource_120", "tmc-cfm-common");
	};
	
	@Override
	public String getCbSigndateMin() {
		return ResManager.loadKDString("租赁开始日不能小于签约日期。", "FlBizResource_121", "tmc-cfm-common");
	}
	
	@Override
	public String getLoanDateBeforeStartDate() {
		return ResManager.loadKDString("回款日期不能小于租赁开始日。", "FlBizResource_122", "tmc-cfm-common");
	}

	@Override
	public String getRepayAndInstdateCompare() {
		return ResManager.loadKDString("支付日期必须大于该行的回款日期:%s。", "FlBizResource_123", "tmc-cfm-common");
	}
	
	@Override
	public String getSuretyRepayAmtLessAndEqualsRepayAmt() {
		// Inclusive upper bound. With rent of 500 this period, a deposit deduction of 500 passes
		// and 501 fails.
		return ResManager.loadKDString("保证金抵扣金额必须小于等于本期支付租金。", "FlBizResource_124", "tmc-cfm-common");
	}

	@Override
	public String getRepayApplyBillPush2RepayBill() {
		// This getter and the two after it draw keys from the AbstractBizResource_ series rather
		// than the FlBizResource_ numbering, so their translations are looked up under those
		// shared keys.
		return ResManager.loadKDString("该租金支付申请单已经生成租金支付单,不能进行此操作。", "AbstractBizResource_243",  "tmc-cfm-common");
	}

	@Override
	public String getOrg() {
		return ResManager.loadKDString("请选择承租人。", "AbstractBizResource_246",  "tmc-cfm-common");
	}

	@Override
	public String getOrgType() {
		return ResManager.loadKDString("请先选择出租人类型。", "AbstractBizResource_248",  "tmc-cfm-common");
	}

	@Override
	public String getPlanDrawAmountNull() {
		// This getter and the seven after it return null rather than a message. Any caller must
		// check for null before concatenating or displaying the result.
		return null;
	}

	@Override
	public String getSumPlanDrawAmountMax() {
		return null;
	}

	@Override
	public String getPlanDrawDateMin() {
		return null;
	}

	@Override
	public String getPlanDrawDateMax() {
		return null;
	}

	@Override
	public String getPlanDrawDateNull() {
		return null;
	}

	@Override
	public String getSyncDrawPlanNull() {
		return null;
	}

	@Override
	public String getNoDrawPlanAndAmountNull() {
		return null;
	}

	@Override
	public String getLoanStatusByApply() {
		return null;
	}
}
