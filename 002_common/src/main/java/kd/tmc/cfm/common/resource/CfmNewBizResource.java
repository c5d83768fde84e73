/*
 * Supplies the localized message texts that the drawdown, contract extension, repayment, interest
 * payment and interest accrual validations show to users. Each method calls
 * ResManager.loadKDString with a Chinese default text, a resource key and the tmc-cfm-common
 * resource project, so a translated text can be looked up by that key. The methods hold no state
 * and can be called in any order. All but getIllegalDrawType pass an empty argument array, so
 * patterns containing %s or %1$s come back with their placeholders intact and the calling code
 * must fill them, for example with String.format. Callers reach these texts through the
 * AbstractBizResource type that this class extends.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>TMC_CFM_本地化资源文件</p>
 */
public class CfmNewBizResource extends AbstractBizResource {

    /**
     * 请填写提款金额。
     */
    @Override
    public String getLbDrawamountCheckNull() {
        // The text has no placeholder, so callers can show it as returned; the key
        // CfmNewBizResource_01 identifies the entry and must stay unchanged for lookups to keep
        // matching.
        return ResManager.loadKDString("请填写提款金额。", "CfmNewBizResource_01", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 合同可提款金额为0,不能提款。
     */
    @Override
    public String getCbNotDrawamount() {
        // Used when the contract's remaining drawable amount is zero, which is a different case
        // from a missing or zero amount on the drawdown itself.
        return ResManager.loadKDString("合同可提款金额为0,不能提款。", "CfmNewBizResource_02", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 合同下所有提款的金额合计不能超过合同的借款金额。
     */
    @Override
    public String getLbDrawamountChecksum() {
        // States the cumulative limit: with a contract loan amount of 1,000 and drawdowns of 600
        // and 500, the total of 1,100 breaks the rule.
        return ResManager.loadKDString("合同下所有提款的金额合计不能超过合同的借款金额。", "CfmNewBizResource_302", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款金额不能超过合同的可提款金额。
     */
    @Override
    public String getLbLessThanNotDrawAmountCheck() {
        // A per-drawdown limit, as opposed to the cumulative limit above: if 400 is still
        // drawable, a new drawdown of 500 is rejected.
        return ResManager.loadKDString("提款金额不能超过合同的可提款金额。", "CfmNewBizResource_314", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Blocking message telling the user that a drawdown bill is still being processed; it has no
     * placeholder.
     */
    @Override
    public String getLbOngoingBillCheck() {
        return ResManager.loadKDString("存在处理中的提款单，请处理完毕后再操作。", "IfmBizResource_310", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 借款合同单[xxxx]存在xxxx的展期单,不能展期。
     */
    @Override
    public String getEbContractExtended() {
        // Two positional placeholders: %1$s takes the contract number and %2$s the text placed
        // before 的展期单, so String.format(pattern, "C1", "X") fills them in that order whatever
        // order the translated text uses.
        return ResManager.loadKDString("借款合同单[%1$s]存在%2$s的展期单,不能展期。", "CfmNewBizResource_04", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getEbConfirmSumbit() {
        // This is a confirmation question, not an error; its single %s takes the pending
        // disbursement bill number or numbers.
        return ResManager.loadKDString("当前合同下有待审核的放款单[%s]未处理，是否仍继续当前的展期操作？", "CfmNewBizResource_05", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 首次展期利率调整日必须大于等于该笔提款的到期日期，小于展期后到期日期。
     */
    @Override
    public String exrRateAdjustDateRangeCtl() {
        // Half-open date range: if the drawdown matures on day 100 and the extension runs to day
        // 160, day 100 is accepted and day 160 is rejected.
        return ResManager.loadKDString("首次展期利率调整日必须大于等于该笔提款的到期日期，小于展期后到期日期。", "CfmNewBizResource_07", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款展期分录中提款单[xxx]已经反审核,不能展期。
     */
    @Override
    public String getEbEntryExisunaudit() {
        // The single %s takes the drawdown bill number from the extension entry; this message and
        // the next two differ only in the state that blocks the extension (unaudited, unconfirmed,
        // settled).
        return ResManager.loadKDString("提款展期分录中提款单[%s]已经反审核,不能展期。", "CfmNewBizResource_08", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款展期分录中提款单[xxx]已经取消确认,不能展期。
     */
    @Override
    public String getEbEntryExisunconfirm() {
        return ResManager.loadKDString("提款展期分录中提款单[%s]已经取消确认,不能展期。", "CfmNewBizResource_09", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款展期分录中提款单[xxx]已结清,不能展期。
     */
    @Override
    public String getEbEntryExisclosed() {
        return ResManager.loadKDString("提款展期分录中提款单[%s]已结清,不能展期。", "CfmNewBizResource_10", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款展期分录中提款单[xxx]已执行，不能反审核。
     */
    @Override
    public String getEbEntryUnauditUse() {
        // Blocks reverse audit of an extension once a drawdown in its entries has already been
        // executed; %s takes that bill number.
        return ResManager.loadKDString("提款展期分录中提款单[%s]已执行，不能反审核。", "CfmNewBizResource_11", "tmc-cfm-common", new Object[0]);
    }


    /**
     * 反审核失败。请先调整提款单[xxx]的还款计划,确保还款计划的预计还款日期小于等于提款的到期日期。
     */
    @Override
    public String getEbUnauditRepayPlandate() {
        // The %s names the drawdown whose repayment plan still has expected dates later than the
        // drawdown's due date.
        return ResManager.loadKDString("反审核失败。请先调整提款单[%s]的还款计划,确保还款计划的预计还款日期小于等于提款的到期日期。", "CfmNewBizResource_12", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款金额不允许为0。
     */
    @Override
    public String getLbDrawamountZeroChecksum() {
        // Kept separate from getLbDrawamountCheckNull so that an empty field and an entered value
        // of 0 give different texts.
        return ResManager.loadKDString("提款金额不允许为0。", "CfmNewBizResource_13", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款信息不能为空。
     */
    @Override
    public String getInbEndLoanNotNull() {
        return ResManager.loadKDString("提款信息不能为空。", "CfmNewBizResource_14", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Starts a run of drawdown-detail row messages that continues through
     * getInbLoanexpiredateCheck; each has one %s for the row number, so String.format(pattern, 3)
     * reads 第3行.
     */
    @Override
    public String getInbReceivedateCheck() {
        // Receipt date may equal the loan date.
        return ResManager.loadKDString("提款信息明细,第%s行到账日期必须大于等于放款日期。", "CfmNewBizResource_15", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbExpiredateCheck() {
        // Unlike the receipt date above, the due date must be strictly later than the loan date;
        // an equal date fails.
        return ResManager.loadKDString("提款信息明细,第%s行到期日期必须大于放款日期。", "CfmNewBizResource_16", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbStartdateCheck() {
        // Worded as "not earlier than", so a start-interest date equal to the loan date is
        // accepted.
        return ResManager.loadKDString("提款信息明细,第%s行起息日期不能早于放款日期。", "CfmNewBizResource_93", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbCreditamountCheck() {
        // Upper bound: the credit actually used in the row must not exceed that row's drawdown
        // amount.
        return ResManager.loadKDString("提款信息明细,第%s行实际占用授信金额必须小于等于提款金额。", "CfmNewBizResource_17", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbcreditamountCheck() {
        // Differs from getInbCreditamountCheck only by the letter case of one character. It covers
        // a different rule: any positive credit amount requires a credit limit to be chosen.
        return ResManager.loadKDString("提款信息明细,第%s行实际占用授信金额大于0，请指定占用的授信额度。", "CfmNewBizResource_18", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbRepayamountCheck() {
        // Repaid principal is capped by the row's drawdown amount; an equal amount passes.
        return ResManager.loadKDString("提款信息明细,第%s行已还本金必须小于等于提款金额。", "CfmNewBizResource_19", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbRepayadateNotNull() {
        // Pairs with the rule above: a positive repaid principal needs a repayment date.
        return ResManager.loadKDString("提款信息明细,第%s行已还本金大于0,还款日期不能为空。", "CfmNewBizResource_20", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbRepayadateCheck() {
        // The repayment date must be strictly after the loan date.
        return ResManager.loadKDString("提款信息明细,第%s行还款日期必须大于放款日期。", "CfmNewBizResource_21", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndinstdateNotNull() {
        // This and the next three messages describe one ordering chain: loan date ≤ last interest
        // settlement date ≤ last accrual settlement date, and a positive paid interest requires
        // the settlement date.
        return ResManager.loadKDString("提款信息明细,第%s行已付利息大于0,上次结息日不能为空。", "CfmNewBizResource_22", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndinstdateCheck() {
        return ResManager.loadKDString("提款信息明细,第%s行上次结息日必须大于等于放款日期。", "CfmNewBizResource_23", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndpreinstdateCheck() {
        return ResManager.loadKDString("提款信息明细,第%s行上次预提结息日必须大于等于上次结息日。", "CfmNewBizResource_24", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndpreinstdateLdcheck() {
        return ResManager.loadKDString("提款信息明细,第%s行上次预提结息日必须大于等于放款日期。", "CfmNewBizResource_25", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbLoanexpiredateNotnull() {
        // Applies to extended rows: the extended due date is required and, per the next message,
        // may equal but not precede the original due date.
        return ResManager.loadKDString("提款信息明细,第%s行展期后到期日期不能为空。", "CfmNewBizResource_26", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbLoanexpiredateCheck() {
        return ResManager.loadKDString("提款信息明细,第%s行展期后到期日期必须大于等于到期日期。", "CfmNewBizResource_27", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 请填写“提款信息明细”第%s行“还款计划”
     */
    @Override
    public String getInbRepaysubentryNotnull() {
        // Each drawdown detail row must carry at least one repayment plan sub-row; %s is the
        // detail row number.
        return ResManager.loadKDString("请填写“提款信息明细”第%s行“还款计划”。", "CfmNewBizResource_28", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期不能为空
     */
    @Override
    public String getInbExrepaymentdateNotnull() {
        // %1$s is the detail row and %2$s the plan sub-row; String.format(pattern, 2, 5) points at
        // plan row 5 of detail row 2.
        return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期不能为空。", "CfmNewBizResource_29", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%1$s行,“还款计划”第%2$s行预计还本金不能为空
     */
    @Override
    public String getInbExdrawamountNotnull() {
        return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还本金不能为空。", "CfmNewBizResource_30", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于放款日期%3$s,小于等于到期日期%4$s。
     */
    @Override
    public String getInbExrepaymentdateCheck() {
        // Four placeholders: the two row numbers, then the loan date and due date, all formatted
        // by the caller. The expected date must be strictly after the loan date and may equal the
        // due date.
        return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于放款日期%3$s,小于等于到期日期%4$s。", "CfmNewBizResource_31", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于上一行预计还款日期%3$s。
     */
    @Override
    public String getInbExrepaymentdateMax() {
        // Plan dates must strictly increase; %3$s shows the previous row's date, so two rows with
        // the same date fail.
        return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于上一行预计还款日期%3$s。", "CfmNewBizResource_32", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%s行,“还款计划”预计还本金合计必须等于提款金额。
     */
    @Override
    public String getInbExdrawamountCheck() {
        // If a detail row draws 1,000 and its plan rows expect 400 and 500, the total of 900 fails
        // this equality check.
        return ResManager.loadKDString("“提款信息明细”第%s行,“还款计划”预计还本金合计必须等于提款金额。", "CfmNewBizResource_33", "tmc-cfm-common", new Object[0]);
    }

    /**
     * “提款信息明细”第%s行提款银行账号不包含借款币种。
     */
    @Override
    public String getInbLoadacctbankCheck() {
        // %s is the detail row whose drawdown bank account does not hold the loan currency.
        return ResManager.loadKDString("“提款信息明细”第%s行提款银行账号不包含借款币种。", "CfmNewBizResource_34", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getLbExdrawamountCheck() {
        // Form-level version of getInbExdrawamountCheck, with no row number because it applies to
        // the current drawdown only.
        return ResManager.loadKDString("预计还本金金额合计必须等于当前提款的提款金额。", "CfmNewBizResource_36", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbPushrepaymentbillError() {
        // Repayment is refused while the drawdown is still drawing or already settled; the next
        // method covers the separate requirement of approved bill status.
        return ResManager.loadKDString("提款业务状态为提款中/已结清的提款单不能进行还款。", "CfmNewBizResource_37", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbLoanbillPushRepaymentbillError() {
        return ResManager.loadKDString("已审批状态的提款单才能进行还款。", "CfmNewBizResource_38", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbLoanbillPushInterestBillError() {
        // Interest payment counterpart of the two repayment messages above, with the same status
        // conditions.
        return ResManager.loadKDString("提款业务状态为提款中/已结清的提款单不能进行付息。", "CfmNewBizResource_39", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbPushInterestBillError() {
        return ResManager.loadKDString("已审批状态的提款单才能进行付息。", "CfmNewBizResource_40", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbRepaymentplan_CheckError() {
        return ResManager.loadKDString("请及时维护还款计划。", "CfmNewBizResource_42", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbRepaymentplan_OpError() {
        // Used when the chosen repayment method does not allow a repayment or interest plan to be
        // maintained.
        return ResManager.loadKDString("该还款方式不能维护还款/付息计划。", "CfmNewBizResource_303", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbInterestcalCheck() {
        // Tells the user to refresh the interest calculation on the drawdown bill because its data
        // changed.
        return ResManager.loadKDString("利息测算数据有变化，请在提款单上进行刷新后查看。", "CfmNewBizResource_43", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbSunauditContractInit() {
        return ResManager.loadKDString("初始化提款单不能反审核。", "CfmNewBizResource_44", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getCbUnauditLoanDrawType() {
        // Reverse audit needs the business status "drawn"; initialization drawdowns are refused
        // separately by getLbSunauditContractInit.
        return ResManager.loadKDString("提款业务状态必须为已提款才能反审核。", "CfmNewBizResource_45", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 是否需要根据当前提款信息自动更新还款计划？
     */
    @Override
    public String getLbSaveConfirm() {
        // The answer to this question leads to one of the next two save results: the plan was
        // generated, or it was saved but no longer matches the drawdown.
        return ResManager.loadKDString("是否需要根据当前提款信息自动更新还款计划？", "CfmNewBizResource_46", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbSaveSucc() {
        return ResManager.loadKDString("保存成功，已自动生成还款计划。", "CfmNewBizResource_47", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbSaveTips() {
        return ResManager.loadKDString("保存成功，但当前还款计划与提款信息不一致，请及时修改。", "CfmNewBizResource_48", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提交失败，还款计划的预计还款日期必须大于放款日期，小于等于提款的到期日期。
     */
    @Override
    public String getLbSubmitRpDateError() {
        return ResManager.loadKDString("提交失败，还款计划的预计还款日期必须大于放款日期，小于等于提款的到期日期。", "CfmNewBizResource_49", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 借款币种不能为空。
     */
    public String getIbCurrencyNotNulL() {
        // Same default text as getLbCurrencyNotNull but a separate key, CfmNewBizResource_50, so
        // the two entries can be translated independently.
        return ResManager.loadKDString("借款币种不能为空。", "CfmNewBizResource_50", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbUnauditValidatorError() {
        // Interest bills of the combined principal-and-interest type are handled from the
        // repayment side; this and the following messages refuse reverse audit, unconfirm,
        // withdrawal, audit and confirm on them here.
        return ResManager.loadKDString("还本付息类型的付息单据需在还款列表进行反审核。", "CfmNewBizResource_51", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbUnauditChecklast() {
        // Only the latest interest bill of a drawdown may be reverse-audited; the unconfirm
        // counterpart follows at getIbUnConfirmChecklast.
        return ResManager.loadKDString("不是最后一笔付息单不允许反审核。", "CfmNewBizResource_52", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbUnConfirmValidatorError() {
        return ResManager.loadKDString("还本付息类型的付息单据此处不允许取消确认。", "CfmNewBizResource_53", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getIbUnConfirmChecklast() {
        return ResManager.loadKDString("不是最后一笔付息单不允许取消确认。", "CfmNewBizResource_54", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbUnsumbitValidatorError() {
        return ResManager.loadKDString("还本付息类型的付息单据此处不允许撤销。", "CfmNewBizResource_55", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbAuditVALIDATORError() {
        return ResManager.loadKDString("还本付息类型的付息单据此处不允许审核。", "CfmNewBizResource_56", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 同一提款单下的利息/利息预提单不允许批量提交。
     */
    @Override
    public String getPbRepeatloanbillSumbit() {
        // Batch submission is refused when two selected interest or accrual bills share one
        // drawdown.
        return ResManager.loadKDString("同一提款单下的利息/利息预提单不允许批量提交。", "CfmNewBizResource_304", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getIbSubmitOnlyoneValidator() {
        // Blocking form: %s lists the in-process interest payment or receipt records, and
        // submission cannot go on.
        return ResManager.loadKDString("当前提款单存在流程中的付息/收息记录[%s]，请先处理。", "CfmNewBizResource_58", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbSubmitHavesaveValidator() {
        // Non-blocking form: %s lists the other saved-only records, and the user chooses whether
        // to go on.
        return ResManager.loadKDString("当前提款单存在其它暂存状态的付息/收息记录[%s]，是否继续提交当前付息单？", "CfmNewBizResource_59", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getPIbSubmitOnlyoneValidator() {
        // Accrual counterparts of the two messages above; unlike them, neither has a placeholder
        // for naming the records.
        return ResManager.loadKDString("当前提款单存在流程中的利息/利息预提记录，请先处理。", "CfmNewBizResource_103", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getPIbSubmitHavesaveValidator() {
        return ResManager.loadKDString("当前提款单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?", "CfmNewBizResource_112", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getIbSUmbitThisdatedifflastValidator() {
        // Raised when the start-interest date differs from the one last shown, so the user must
        // reconfirm on the bill page.
        return ResManager.loadKDString("付息单起息日发生了变化，请在单据页面确认后提交。", "CfmNewBizResource_60", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbConfirmVALIDATORError() {
        return ResManager.loadKDString("还本付息类型的付息单据此处不允许确认。", "CfmNewBizResource_61", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbExistNotauditPreinterest() {
        // Warns that pending accrual bills exist, because they affect the interest-payable
        // write-off; the call is split over two lines only for layout.
        return ResManager.loadKDString("当前提款/放款存在暂存/已提交的利息预提单，请联系相关人员进行处理，以确保冲销应付利息的准确性。", "CfmNewBizResource_62"
                , "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbMustChooseloanno() {
        return ResManager.loadKDString("请先选择一个提款单编号。", "CfmNewBizResource_63", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbMustChooseBizDate() {
        return ResManager.loadKDString("付息日不能为空。", "CfmNewBizResource_305", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbSavePaydateecompValidator() {
        // The payment date must be strictly after the bill's loan date.
        return ResManager.loadKDString("付息日必须大于当前单据的放款日期。", "CfmNewBizResource_64", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 还款日期必须大于当前提款的放款日期。
     */
    @Override
    public String getRbRepaydateMin() {
        // Lower bound for a repayment date; the bounds from getRbEndinstdateMin and
        // getRbPayinterestDateMin follow.
        return ResManager.loadKDString("还款日期必须大于当前提款的放款日期。", "CfmNewBizResource_65", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbAmountMore() {
        // Principal repaid cannot exceed the drawdown's unpaid principal: with 300 outstanding, a
        // repayment of 350 fails.
        return ResManager.loadKDString("还本金金额不能大于提款单未还本金,请修改还本金金额。", "CfmNewBizResource_66", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 最后一笔还本必须付息,请选择还本付息。
     */
    @Override
    public String getRbLastPayinterest() {
        return ResManager.loadKDString("最后一笔还本必须付息,请选择还本付息。", "CfmNewBizResource_67", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getRbEndinstdateMin() {
        // Strictly after the last settlement date shown in %s, whereas getRbPayinterestDateMin
        // allows a date equal to the last interest payment date.
        return ResManager.loadKDString("还款日期必须大于当前提款的上一结息日%s。", "CfmNewBizResource_68", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbEndinstdateMinNew() {
        // Refuses reverse audit when interest or principal-and-interest bills exist after the
        // repayment date.
        return ResManager.loadKDString("还款日期之后存在付息单/还本付息单，不允许反审核。", "CfmNewBizResource_318", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbPayinterestDateMin() {
        return ResManager.loadKDString("还款日期必须大于等于当前提款的上一付息日%s。", "CfmNewBizResource_69", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 还本付息的实付利息金额必须大于0。
     */
    @Override
    public String getRbActinterestError() {
        // A combined repayment must carry actual interest above zero, so 0 fails.
        return ResManager.loadKDString("还本付息的实付利息金额必须大于0。", "CfmNewBizResource_70", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 当前提款单下存在流程中的还款/本金收回记录未处理，不能提交。
     */
    @Override
    public String getRbExistSumbit() {
        return ResManager.loadKDString("当前提款单下存在流程中的还款/本金收回记录未处理，不能提交。", "CfmNewBizResource_71", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbMUstinputActamt() {
        // Same positive-amount rule, applied to standalone interest payment bills.
        return ResManager.loadKDString("付息单中的实付利息必须大于0。", "CfmNewBizResource_72", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 付息单的付息日必须大于等于上一次付息日:%s。
     */
    @Override
    public String getIbSaveBizdatecompValidator() {
        // %s is the previous payment date; a payment date equal to it is allowed.
        return ResManager.loadKDString("付息单的付息日必须大于等于上一次付息日:%s。", "CfmNewBizResource_73", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 付息单的起息日已经发生了变化，请确认付息日并重新计算。
     */
    @Override
    public String getIbStartinstDateHaschange() {
        return ResManager.loadKDString("付息单的起息日已经发生了变化，请确认付息日并重新计算。", "CfmNewBizResource_74", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbIsnotrepaymentstyle() {
        return ResManager.loadKDString("该付息单不是还本付息类型,不能联查还款单。", "CfmNewBizResource_75", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbThoesnotrepaymentStyle() {
        return ResManager.loadKDString("没有还本付息类型的付息单,不能联查还款单。", "CfmNewBizResource_76", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getIbUnauditContractinit() {
        return ResManager.loadKDString("初始化付息单不能反审核。", "CfmNewBizResource_77", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbLoanbillNotNull() {
        return ResManager.loadKDString("请选择提款单。", "CfmNewBizResource_78", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbRepayamountNotNull() {
        return ResManager.loadKDString("请填写还本金金额。", "CfmNewBizResource_79", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbRepayDateNotNull() {
        return ResManager.loadKDString("还款日期不能为空。", "CfmBondResource_199", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbRepaydateCompPlan() {
        // A success text with a warning attached: the submission went through, but the actual
        // repayment differs from the plan.
        return ResManager.loadKDString("提交成功。实际还款与还款计划不一致，请及时更新还款计划，以便系统进行准确预警。", "CfmNewBizResource_80", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getEbEntryUnConfirmUse() {
        // Unconfirm counterpart of getEbEntryUnauditUse, with the same %s bill number.
        return ResManager.loadKDString("提款展期分录中提款单[%s]已执行，不能取消确认。", "CfmNewBizResource_81", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getEbUnConfirmRepayPlandate() {
        // Unconfirm counterpart of getEbUnauditRepayPlandate, with the same rule on plan dates.
        return ResManager.loadKDString("取消确认失败。请先调整提款单[%s]的还款计划,确保还款计划的预计还款日期小于等于提款的到期日期。", "CfmNewBizResource_82", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 展期后，请手工调整相关提款的还款计划。
     */
    @Override
    public String getEbSubmitSuccess() {
        return ResManager.loadKDString("展期后，请手工调整相关提款的还款计划。", "CfmNewBizResource_83", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提交失败，还款计划的预计还本金合计必须等于当前提款的提款金额。
     */
    @Override
    public String getLbSubmitRpAmtError() {
        return ResManager.loadKDString("提交失败，还款计划的预计还本金合计必须等于当前提款的提款金额。", "CfmNewBizResource_84", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 非已结清的提款记录，才能进行利率重置操作。
     */
    @Override
    public String getAdjustOpVolidError() {
        // Rate reset is allowed only on drawdowns that are not settled.
        return ResManager.loadKDString("非已结清的提款记录，才能进行利率重置操作。", "CfmNewBizResource_306", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 当合同利率类型为固定利率时，不能进行此操作
     */
    public String getRateAdjustVolidError() {
        // Refused when the contract rate type is fixed.
        return ResManager.loadKDString("当合同利率类型为固定利率时，不能进行此操作。", "CfmNewBizResource_307", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 提款方式为一次性,不能多次提款。
     */
    @Override
    public String getCbOnlyOnceLoan() {
        // Used when the contract's drawdown method allows a single drawdown and one already
        // exists.
        return ResManager.loadKDString("提款方式为一次性,不能多次提款。", "CfmNewBizResource_308", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 借款币种不能为空。
     */
    @Override
    public String getLbCurrencyNotNull() {
        return ResManager.loadKDString("借款币种不能为空。", "CfmNewBizResource_309", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 合同单据编号不能为空。
     */
    @Override
    public String getValidContractIsNotNull() {
        return ResManager.loadKDString("合同单据编号不能为空。", "CfmNewBizResource_310", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 放款利率（%）不能为空。
     */
    @Override
    public String getLoanRateNotNull() {
        return ResManager.loadKDString("放款利率（%）不能为空。", "CfmNewBizResource_311", "tmc-cfm-common", new Object[0]);
    }


    @Override
    public String getRepaydateCompare() {
        // %s is the previous repayment date; an equal date is accepted.
        return ResManager.loadKDString("还款日期必须大于或等于上一次的还款日期[%s]。", "CfmNewBizResource_88", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 放款日期不能大于到期日期。
     */
    @Override
    public String getStartDateAfterEndDate() {
        // The loan date may equal the due date but not exceed it.
        return ResManager.loadKDString("放款日期不能大于到期日期。", "CfmNewBizResource_312", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 放款日期不能大于合同结束日期/展期后到期日。
     */
    @Override
    public String getLoanDateAfterEndDate() {
        // The bound is the contract end date, or the extended due date when the contract was
        // extended.
        return ResManager.loadKDString("放款日期不能大于合同结束日期/展期后到期日。", "CfmNewBizResource_313", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getStartinterestDate() {
        // The placeholder is %S, so String.format converts the inserted text to upper case: "abc"
        // becomes "ABC", while digits and separators are unchanged.
        return ResManager.loadKDString("还款日期小于或等于提款单的起息日期[%S],利息测算暂无数据。", "CfmNewBizResource_89", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getRbExistNotConfirm() {
        // Saving is refused while the drawdown has unconfirmed repayment bills.
        return ResManager.loadKDString("当前提款单下存在未确认的还款单记录未处理，不能保存。", "CfmNewBizResource_90", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanEntryDrawAmtIsNotNull() {
        // %s sits inside 【】 and takes the row number of the drawdown entry whose amount is
        // missing.
        return ResManager.loadKDString("第【%s】行提款信息,提款金额不能为空。", "CfmNewBizResource_92", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanStatus() {
        // This and the next five methods form three pairs for repayment, interest payment and
        // accrual. Each pair has one text for bill and business status and one for confirmation.
        return ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的提款单才能进行还款。", "CfmNewBizResource_94", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanConfirmStatus() {
        return ResManager.loadKDString("已确认的提款单才能进行还款。", "CfmNewBizResource_95", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanInterestStatus() {
        return ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的提款单才能进行付息。", "CfmNewBizResource_96", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanInterestConfirmStatus() {
        return ResManager.loadKDString("已确认的提款单才能进行付息。", "CfmNewBizResource_97", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanPreInterestStatus() {
        return ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的提款单才能进行预提。", "CfmNewBizResource_98", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLoanPreInterestConfirmStatus() {
        return ResManager.loadKDString("已确认的提款单才能进行预提。", "CfmNewBizResource_99", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 该合同的提款单最早未执行状态的还款计划，还款日期不一致，不允许按合同还款。
     */
    @Override
    public String getrepayByPlanLoansCheck() {
        // Contract-level repayment needs the earliest unexecuted plan row of every drawdown under
        // the contract to share one repayment date.
        return ResManager.loadKDString("该合同的提款单最早未执行状态的还款计划，还款日期不一致，不允许按合同还款。", "CfmNewBizResource_101", "tmc-cfm-common", new Object[0]);
    }


    /**
     * 异币种提款的合同不支持利率调整。
     */
    @Override
    public String getDiffCurrencyLoanMsg() {
        // Contracts with drawdowns in a different currency cannot use rate adjustment.
        return ResManager.loadKDString("异币种提款的合同不支持利率调整。", "CfmBondResource_218", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 异币种提款的合同不支持按合同还款。
     */
    @Override
    public String getDiffCurrencyRepayMsg() {
        // The same currency restriction applied to repayment by contract.
        return ResManager.loadKDString("异币种提款的合同不支持按合同还款。", "CfmBondResource_221", "tmc-cfm-common", new Object[0]);
    }

    /**
     * 还款单【%s】存在未审核/未确认的还本付息的付息单，请先处理后再操作。
     */
    @Override
    public String getIbUnAuditPayCorInt() {
        // %s takes the repayment bill number whose linked interest bills are not yet audited or
        // confirmed.
        return ResManager.loadKDString("还款单【%s】存在未审核/未确认的还本付息的付息单，请先处理后再操作。", "CfmNewBizResource_105",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许反审核。
     */
    @Override
    public String getIbRePayBiz() {
        // Reverse audit of a merged interest bill depends on the state of the repayment bill, not
        // of the interest bill itself.
        return ResManager.loadKDString("通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许反审核。", "CfmNewBizResource_106",
                "tmc-cfm-common", new Object[0]);
    }


    /**
     * 通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许取消确认。
     */
    @Override
    public String getIbUnConfirmPayIntBill() {
        // Unconfirm counterpart of getIbRePayBiz, under the same condition.
        return ResManager.loadKDString("通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许取消确认。", "CfmNewBizResource_107",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * %s单据非已提款或已部分还款，不能进行预提操作。
     */
    @Override
    public String getIllegalDrawType(Object value) {
        // The only method that passes a real argument: value is handed to loadKDString as the
        // single array element, matching the one %s placeholder, while every other method passes
        // an empty array.
        return ResManager.loadKDString("%s单据非已提款或已部分还款，不能进行预提操作。", "CfmNewBizResource_108",
                "tmc-cfm-common", new Object[]{value});
    }

    /**
     * 预计提款金额必须大于0。
     */
    @Override
    public String getPlanDrawAmountNull() {
        // A planned drawdown amount of 0 or below is rejected.
        return ResManager.loadKDString("预计提款金额必须大于0。", "CfmNewBizResource_319",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 预计提款金额合计必须小于等于合同的借款金额。
     */
    @Override
    public String getSumPlanDrawAmountMax() {
        // With a contract amount of 1,000 and plans of 600 and 500, the total of 1,100 fails; a
        // total of exactly 1,000 passes.
        return ResManager.loadKDString("预计提款金额合计必须小于等于合同的借款金额。", "CfmNewBizResource_320",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 预计提款日期不能小于合同开始日期:%1$s。
     */
    @Override
    public String getPlanDrawDateMin() {
        // %1$s takes the contract start date; a date equal to it is allowed.
        return ResManager.loadKDString("预计提款日期不能小于合同开始日期:%1$s。", "CfmNewBizResource_321",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 预计提款日期不能大于合同结束日期或展期后到期日期:%1$s。
     */
    @Override
    public String getPlanDrawDateMax() {
        // %1$s takes the upper boundary, which is the extended due date or else the contract end
        // date.
        return ResManager.loadKDString("预计提款日期不能大于合同结束日期或展期后到期日期:%1$s。", "CfmNewBizResource_322",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 预计提款日期不能为空。
     */
    @Override
    public String getPlanDrawDateNull() {
        return ResManager.loadKDString("预计提款日期不能为空。", "CfmNewBizResource_323",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 同步提款必须要有对应提款日期和提款金额的提款计划。
     */
    @Override
    public String getSyncDrawPlanNull() {
        // A synchronized drawdown needs a plan row whose date and amount match it.
        return ResManager.loadKDString("同步提款必须要有对应提款日期和提款金额的提款计划。", "CfmNewBizResource_324",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 已维护提款计划，且提款计划全部为已执行，请检查提款计划。
     */
    @Override
    public String getNoDrawPlanAndAmountNull() {
        // Raised when plans exist but every one of them is already executed, so no plan is left to
        // draw against.
        return ResManager.loadKDString("已维护提款计划，且提款计划全部为已执行，请检查提款计划。", "CfmNewBizResource_325",
                "tmc-cfm-common", new Object[0]);
    }

    /**
     * 单据状态为已审核、业务状态为已提款或已部分还款的提款单才能进行变更。
     */
    @Override
    public String getLoanStatusByApply() {
        // Same status condition as getLoanStatus, applied to change requests instead of repayment.
        return ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的提款单才能进行变更。", "CfmNewBizResource_326",
                "tmc-cfm-common", new Object[0]);
    }

}
