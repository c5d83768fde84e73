/*
 * Supplies the user-facing messages for the bond issuance flows: issue plans, issue bills,
 * extensions, interest payments, interest accruals and repayments. Most methods make one
 * ResManager.loadKDString call that pairs a fixed Chinese default text with a resource key in the
 * tmc-cfm-common project, so translations are looked up by that key. The class keeps no state, so
 * calls can happen in any order and on any instance. A few methods hand off to a new
 * CfmNewBizResource, and three are static. Many returned texts still hold format placeholders that
 * the caller must fill.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * With no fields, every instance behaves the same, so creating one per use is fine. Methods are
 * grouped by bill type under the Chinese section comments, and each key is unique to its method.
 */
public class CfmBondResource extends AbstractBizResource{

    //债券界面
    public String getLbDrawamountCheckNull(){
        return ResManager.loadKDString("请填写发行金额。", "CfmBondResource_105", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Tells the user that the issue plan has 0 left to issue, so no further issue is allowed.
     */
    public String getCbNotDrawamount(){
        return ResManager.loadKDString("债券发行计划可发行金额为0,不能发行。", "CfmBondResource_106", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Covers an issue amount above the plan's remaining issuable amount. A plan with 100 still
     * issuable rejects an entry of 120.
     */
    public String getLbLessThanNotDrawAmountCheck(){
        return ResManager.loadKDString("发行金额不能超过债券发行计划的可发行金额。", "CfmBondResource_191", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Blocks the action while another issue bill is still being processed.
     */
    public String getLbOngoingBillCheck(){
        return ResManager.loadKDString("存在处理中的发行单，请处理完毕后再操作。", "CfmBondResource_192", "tmc-cfm-common", new Object[0]);
    }
    //展期单
    public String getEbContractExtended(){
        return ResManager.loadKDString("借款合同单[%1$s]存在%2$s的展期单,不能展期。", "CfmBondResource_107", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A confirmation question, not a hard error. It asks whether to keep extending while the
     * pending issue bill in %s still awaits audit.
     */
    public String getEbConfirmSumbit(){
        return ResManager.loadKDString("当前合同下有待审核的债券发行单[%s]未处理，是否仍继续当前的展期操作？", "CfmBondResource_212", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Reminder shown after an extension that both the repayment and interest plans must now be
     * maintained by hand.
     */
    public String getEbSubmitSuccess(){
        return ResManager.loadKDString("展期后，请手工维护相关的债券发行的还款和付息计划。", "CfmBondResource_109", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The %s takes the issue bill in the extension entry that has already been unaudited.
     */
    public String getEbEntryExisunaudit(){
        return ResManager.loadKDString("展期分录中债券发行[%s]已经反审核,不能展期。", "CfmBondResource_110", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Same pattern as the previous message, but for an issue that is already settled.
     */
    public String getEbEntryExisclosed(){
        return ResManager.loadKDString("展期分录中债券发行[%s]已结清,不能展期。", "CfmBondResource_111", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Unaudit failure. %s names the issue bill whose repayment plan has an expected date later
     * than the issue's maturity date.
     */
    public String getEbUnauditRepayPlandate(){
        return ResManager.loadKDString("反审核失败。请先调整债券发行单[%s]的还款计划,确保还款计划的预计还款日期小于等于债权发行的到期日期。", "CfmBondResource_112", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Takes its text from a new CfmNewBizResource, so the wording and key for this message are
     * kept there, not here.
     */
    public String exrRateAdjustDateRangeCtl() {
        return new CfmNewBizResource().exrRateAdjustDateRangeCtl();
    }

    /**
     * Also delegates to a fresh CfmNewBizResource. Change the text in that class.
     */
    public String getEbEntryUnauditUse(){
        return new CfmNewBizResource().getEbEntryUnauditUse();
    }
    /**
     * Rejects an issue amount of exactly 0.
     */
    public String getLbDrawamountZeroChecksum(){
        return  ResManager.loadKDString("发行金额不允许为0。","CfmBondResource_113", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The sum of all issue amounts under one plan must not exceed the plan total. With a total of
     * 1000, issues of 600 and 500 give 1100 and fail.
     */
    public String getLbDrawamountChecksum(){
        return  ResManager.loadKDString("发行计划下所有的发行金额合计不能超过发行总额。","CfmBondResource_114", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Expected principal repayments must add up exactly to the issue amount. For an issue of 1000,
     * plan rows of 400 and 500 make 900 and fail.
     */
    public String getLbExdrawamountCheck(){
        return  ResManager.loadKDString("预计还本金金额合计必须等于当前债券发行的发行金额。","CfmBondResource_115", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Repayment is only allowed for an issue bill in approved status.
     */
    public String getLbLoanbillPushRepaymentbillError(){
        return  ResManager.loadKDString("已审批状态的债券发行才能进行还款。","CfmBondResource_116", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Rejects repayment while the issue's business status is issuing or settled.
     */
    public String getLbPushrepaymentbillError(){
        return  ResManager.loadKDString("发行业务状态为发行中/已结清的债券发行单不能进行还款。","CfmBondResource_117", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest counterpart of the approved-status check used for repayment.
     */
    public String getLbPushInterestBillError(){
        return  ResManager.loadKDString("已审批状态的债券发行才能进行付息。","CfmBondResource_118", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest counterpart of the issuing/settled business-status block.
     */
    public String getLbLoanbillPushInterestBillError(){
        return  ResManager.loadKDString("发行业务状态为发行中/已结清的债券发行单不能进行付息。","CfmBondResource_119", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A reminder rather than a rejection: the repayment plan needs maintaining.
     */
    public String getLbRepaymentplan_CheckError(){
        return  ResManager.loadKDString("请及时维护还款计划。","CfmBondResource_120", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The chosen repayment method does not allow repayment or interest plans to be maintained.
     */
    public String getLbRepaymentplan_OpError(){
        return  ResManager.loadKDString("该还款方式不能维护还款/付息计划。","CfmBondResource_121", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest-calculation figures have changed, and the user must refresh on the issue bill to
     * see them.
     */
    public String getLbInterestcalCheck(){
        return  ResManager.loadKDString("利息测算数据有变化，请在债券发行上进行刷新后查看。","CfmBondResource_122", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Issue bills created as initialization data cannot be unaudited.
     */
    public String getLbSunauditContractInit(){
        return  ResManager.loadKDString("初始化债券发行不能反审核。","CfmBondResource_123", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Yes/no question on save: should the repayment plan be regenerated from the current issue
     * data?
     */
    public String getLbSaveConfirm(){
        return  ResManager.loadKDString("是否需要根据当前发行信息自动更新还款计划？","CfmBondResource_124", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Save result when the plan was generated automatically. The following message is the result
     * when the plan was kept but no longer matches.
     */
    public String getLbSaveSucc(){
        return  ResManager.loadKDString("保存成功，已自动生成还款计划。","CfmBondResource_125", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Save still succeeds here, but the plan disagrees with the issue data and must be corrected.
     */
    public String getLbSaveTips(){
        return  ResManager.loadKDString("保存成功，但当前还款计划与发行信息不一致，请及时修改。","CfmBondResource_126", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Expected repayment dates must be strictly after the issue date and no later than maturity,
     * which itself is allowed.
     */
    public String getLbSubmitRpDateError(){
        return  ResManager.loadKDString("提交失败，还款计划的预计还款日期必须大于发行日期，小于等于发行的到期日期。","CfmBondResource_127", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Submit-time version of the principal-sum rule: the plan total must equal the issue amount.
     */
    public String getLbSubmitRpAmtError(){
        return  ResManager.loadKDString("提交失败，还款计划的预计还本金合计必须等于当前债券发行的发行金额。","CfmBondResource_128", "tmc-cfm-common", new Object[0]);
    }
    //债券利息
    public String getIbUnauditChecklast(){
        return  ResManager.loadKDString("不是最后一笔付息单不允许反审核。","CfmBondResource_129", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest bills of the repay-with-interest type cannot be withdrawn from this screen.
     */
    public String getIbUnsumbitValidatorError(){
        return  ResManager.loadKDString("还本付息类型的付息单据此处不允许撤销。","CfmBondResource_130", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The same type cannot be audited here either.
     */
    public String getIbAuditVALIDATORError(){
        return  ResManager.loadKDString("还本付息类型的付息单据此处不允许审核。","CfmBondResource_131", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Points the user to the repayment list, where such interest bills are unaudited.
     */
    public String getIbUnauditValidatorError(){
        return  ResManager.loadKDString("还本付息类型的付息单据需在还款列表进行反审核。","CfmBondResource_132", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %s lists an interest record still in process, which blocks submitting another one.
     */
    public String getIbSubmitOnlyoneValidator(){
        return  ResManager.loadKDString("当前债券发行存在流程中的付息记录[%s]，请先处理。","CfmBondResource_133", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Softer variant for records still in draft: it asks whether to go on submitting, with %s
     * holding those records.
     */
    public String getIbSubmitHavesaveValidator(){
        return  ResManager.loadKDString("当前债券发行存在其它暂存状态的付息记录[%s]，是否继续提交当前付息单？","CfmBondResource_134", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The interest payment date must be strictly after the issue date of the bill.
     */
    public String getIbSavePaydateecompValidator(){
        return  ResManager.loadKDString("付息日必须大于当前单据的发行日期。","CfmBondResource_135", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Raised when the interest start date changed after the bill was opened, so it must be checked
     * on the bill page before submitting.
     */
    public String getIbSUmbitThisdatedifflastValidator(){
        return  ResManager.loadKDString("付息单起息日发生了变化，请在单据页面确认后提交。","CfmBondResource_136", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The actual interest paid must be greater than 0, so a value of 0 fails.
     */
    public String getIbMUstinputActamt(){
        return  ResManager.loadKDString("付息单中的实付利息必须大于0。","CfmBondResource_137", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Asks for an issue number to be chosen first.
     */
    public String getIbMustChooseloanno(){
        return  ResManager.loadKDString("请先选择一个发行编号。","CfmBondResource_138", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The interest payment date is required.
     */
    public String getIbMustChooseBizDate(){
        return  ResManager.loadKDString("付息日不能为空。","CfmBondResource_139", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Form-side notice that the start date has changed, asking for the payment date to be
     * confirmed and interest recalculated.
     */
    public String getIbStartinstDateHaschange(){
        return  ResManager.loadKDString("付息单的起息日已经发生了变化，请确认付息日并重新计算。","CfmBondResource_140", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A single interest bill not of the repay-with-interest type cannot open its linked repayment
     * bill.
     */
    public String getIbIsnotrepaymentstyle(){
        return  ResManager.loadKDString("该付息单不是还本付息类型,不能联查还款单。","CfmBondResource_141", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Plural case: none of the selected interest bills is of that type.
     */
    public String getIbThoesnotrepaymentStyle(){
        return  ResManager.loadKDString("没有还本付息类型的付息单,不能联查还款单。","CfmBondResource_142", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %s takes the previous payment date. An equal date passes, and only an earlier one fails.
     */
    public String getIbSaveBizdatecompValidator(){
        return  ResManager.loadKDString("付息单的付息日必须大于等于上一次付息日:%s。","CfmBondResource_143", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest bills created as initialization data cannot be unaudited.
     */
    public String getIbUnauditContractinit(){
        return  ResManager.loadKDString("初始化付息单不能反审核。","CfmBondResource_144", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Warns that draft or submitted accrual bills exist, which affect how accrued interest payable
     * is written off.
     */
    public String getIbExistNotauditPreinterest(){
        return ResManager.loadKDString("当前债券发行单存在暂存/已提交的利息预提单，请联系相关人员进行处理，以确保冲销应付利息的准确性。", "CfmBondResource_145", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Interest and accrual bills belonging to one issue bill cannot be submitted together in a
     * batch.
     */
    public String getPbRepeatloanbillSumbit(){
        return ResManager.loadKDString("同一债券发行单下的利息/利息预提单不允许批量提交。", "CfmBondResource_146", "tmc-cfm-common", new Object[0]);
    }


    //还款单
    public String getRbExistSumbit(){
        return ResManager.loadKDString("当前债券发行下存在流程中的还款单记录未处理，不能提交。", "CfmBondResource_147", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Unlike the previous message, this one blocks saving, and it is triggered by unconfirmed
     * repayments.
     */
    public String getRbExistNotConfirm(){
        return ResManager.loadKDString("当前债券发行下存在未确认的还款单记录未处理，不能保存。", "CfmBondResource_189", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Repaid principal cannot exceed the issue's unpaid principal. With 300 unpaid, entering 350
     * fails.
     */
    public String getRbAmountMore(){
        return ResManager.loadKDString("还本金金额不能大于债券发行的未还本金,请修改还本金金额。", "CfmBondResource_148", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The final principal repayment must also pay interest.
     */
    public String getRbLastPayinterest(){
        return ResManager.loadKDString("最后一笔还本必须付息,请选择还本付息。", "CfmBondResource_149", "tmc-cfm-common", new Object[0]);

    }
    /**
     * The repayment date must be strictly later than the issue date.
     */
    public String getRbRepaydateMin(){
        return ResManager.loadKDString("还款日期必须大于当前债券发行的发行日期。", "CfmBondResource_150", "tmc-cfm-common", new Object[0]);

    }
    /**
     * %s takes the last interest settlement date, and the repayment date must be strictly later.
     */
    public String getRbEndinstdateMin(){
        return ResManager.loadKDString("还款日期必须大于当前债券发行的上一结息日%s。", "CfmBondResource_151", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Despite its name, this is an unaudit refusal: interest bills exist dated after the repayment
     * date.
     */
    public String getRbEndinstdateMinNew(){
        return ResManager.loadKDString("还款日期之后存在付息单，不允许反审核。", "CfmBondResource_227", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %s takes the last interest payment date. Here an equal date is allowed.
     */
    public String getRbPayinterestDateMin(){
        return ResManager.loadKDString("还款日期必须大于等于当前债券发行的上一付息日%s。", "CfmBondResource_152", "tmc-cfm-common", new Object[0]);
    }
    /**
     * For repay-with-interest, the actual interest paid must be above 0.
     */
    public String getRbActinterestError(){
        return ResManager.loadKDString("还本付息的实际付息金额必须大于0。", "CfmBondResource_153", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The issue bill must be selected.
     */
    public String getRbLoanbillNotNull(){
        return ResManager.loadKDString("请选择债券发行单。", "CfmBondResource_154", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The principal amount must be filled in.
     */
    public String getRbRepayamountNotNull(){
        return ResManager.loadKDString("请填写还本金金额。", "CfmBondResource_155", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The repayment date is required.
     */
    public String getRbRepayDateNotNull() {
        return ResManager.loadKDString("还款日期不能为空。", "CfmBondResource_199", "tmc-cfm-common", new Object[0]);
    }

    //债券发行
    public String getInbEndLoanNotNull(){
        return ResManager.loadKDString("发行信息不能为空。", "CfmBondResource_156", "tmc-cfm-common", new Object[0]);
    }
    /**
     * From here on, %s takes the number of the issue-detail row being checked. The receipt date
     * must be on or after the issue date.
     */
    public String getInbReceivedateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行到账日期必须大于等于发行日期。", "CfmBondResource_157", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The maturity date must be strictly after the issue date.
     */
    public String getInbExpiredateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行到期日期必须大于发行日期。", "CfmBondResource_158", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Has no row placeholder, so the same text serves for every row.
     */
    public String getInbStartdateCheck(){
        return ResManager.loadKDString("起息日期不能早于放款日期。", "CfmBondResource_213", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Actual credit used may equal but not exceed the issue amount.
     */
    public String getInbCreditamountCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行实际占用授信金额必须小于等于发行金额。", "CfmBondResource_159", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Any credit used above 0 requires a credit limit to be chosen.
     */
    public String getInbcreditamountCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行实际占用授信金额大于0，请指定占用的授信额度。", "CfmBondResource_160", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Principal repaid may not exceed the issue amount.
     */
    public String getInbRepayamountCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行已还本金必须小于等于发行金额。", "CfmBondResource_161", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Once repaid principal is above 0, a repayment date is required.
     */
    public String getInbRepayadateNotNull(){
        return ResManager.loadKDString("发行信息明细”第%s行已还本金大于0,还款日期不能为空。", "CfmBondResource_162", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The repayment date must be strictly after the issue date.
     */
    public String getInbRepayadateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行还款日期必须大于发行日期。", "CfmBondResource_163", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Once interest paid is above 0, the last settlement date is required.
     */
    public String getInbEndinstdateNotNull(){
        return ResManager.loadKDString("发行信息明细”第%s行已付利息大于0,上次结息日不能为空。", "CfmBondResource_164", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The last settlement date may equal the issue date.
     */
    public String getInbEndinstdateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行上次结息日必须大于等于发行日期。", "CfmBondResource_165", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The last accrual date must be on or after the last settlement date.
     */
    public String getInbEndpreinstdateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行上次预提结息日必须大于等于上次结息日。", "CfmBondResource_166", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The last accrual date must also be on or after the issue date.
     */
    public String getInbEndpreinstdateLdcheck(){
        return ResManager.loadKDString("发行信息明细”第%s行上次预提结息日必须大于等于发行日期。", "CfmBondResource_167", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The post-extension maturity date is required.
     */
    public String getInbLoanexpiredateNotnull(){
        return ResManager.loadKDString("发行信息明细”第%s行展期后到期日期不能为空。", "CfmBondResource_168", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The post-extension maturity date may equal, but not precede, the original maturity date.
     */
    public String getInbLoanexpiredateCheck(){
        return ResManager.loadKDString("发行信息明细”第%s行展期后到期日期必须大于等于到期日期。", "CfmBondResource_169", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The repayment plan for the detail row is missing.
     */
    public String getInbRepaysubentryNotnull(){
        return ResManager.loadKDString("请填写“发行信息明细”第%s行“还款计划”。", "CfmBondResource_170", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %1$s is the detail row and %2$s the repayment-plan row inside it. For example, 2 and 3 point
     * at plan row 3 of detail row 2.
     */
    public String getInbExrepaymentdateNotnull(){
        return ResManager.loadKDString("“发行信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期不能为空。", "CfmBondResource_171", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Same two positional row arguments, here for a missing expected principal.
     */
    public String getInbExdrawamountNotnull(){
        return ResManager.loadKDString("“发行信息明细”第%1$s行,“还款计划”第%2$s行预计还本金不能为空。", "CfmBondResource_172", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Takes four arguments in order: detail row, plan row, issue date and maturity date. The bound
     * is strictly after the issue date and up to maturity.
     */
    public String getInbExrepaymentdateCheck(){
        return ResManager.loadKDString("“发行信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于发行日期%3$s,小于等于到期日期%4$s。", "CfmBondResource_173", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Plan dates must strictly increase, and %3$s takes the previous row's date. Two rows with the
     * same date fail.
     */
    public String getInbExrepaymentdateMax(){
        return ResManager.loadKDString("“发行信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于上一行预计还款日期%3$s。", "CfmBondResource_174", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Only the detail row is passed. The expected principal total of its plan must equal its issue
     * amount.
     */
    public String getInbExdrawamountCheck(){
        return ResManager.loadKDString("“发行信息明细”第%s行,“还款计划”预计还本金合计必须等于发行金额。", "CfmBondResource_175", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The issue bank account does not hold the issue currency.
     */
    public String getInbLoadacctbankCheck(){
        return ResManager.loadKDString("“发行信息明细”第%s行发行银行账号不包含发行币种。", "CfmBondResource_176", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Submit succeeds, but actual repayment differs from the plan, which should be updated so
     * warnings stay accurate.
     */
    public String getRbRepaydateCompPlan(){
        return ResManager.loadKDString("提交成功。实际还款与还款计划不一致，请及时更新还款计划，以便系统进行准确预警。", "CfmBondResource_177", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Unaudit requires the business status to be issued.
     */
    public String getCbUnauditLoanDrawType(){
        return ResManager.loadKDString("发行业务状态必须为已发行才能反审核。", "CfmBondResource_178", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Confirm-step counterpart of the repay-with-interest audit block.
     */
    public String getIbConfirmVALIDATORError(){
        return  ResManager.loadKDString("还本付息类型的付息单据此处不允许确认。","CfmBondResource_179", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Cancel-confirm counterpart of the same rule.
     */
    public String getIbUnConfirmValidatorError(){
        return  ResManager.loadKDString("还本付息类型的付息单据此处不允许取消确认。","CfmBondResource_180", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Only the latest interest bill may have its confirmation cancelled.
     */
    public String getIbUnConfirmChecklast(){
        return  ResManager.loadKDString("不是最后一笔付息单不允许取消确认。","CfmBondResource_181", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Text comes from a new CfmNewBizResource.
     */
    public String getEbEntryExisunconfirm(){
        return new CfmNewBizResource().getEbEntryExisunconfirm();
    }
    /**
     * Also delegated to CfmNewBizResource.
     */
    public String getEbEntryUnConfirmUse(){
        return new CfmNewBizResource().getEbEntryUnConfirmUse();
    }
    /**
     * Cancel-confirm version of the repayment-plan maturity check, with %s naming the issue.
     */
    public String getEbUnConfirmRepayPlandate(){
        return ResManager.loadKDString("取消确认失败。请先调整债券发行[%s]的还款计划,确保还款计划的预计还款日期小于等于债券发行的到期日期。", "CfmBondResource_182", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A rate reset is allowed only on records that are not settled.
     */
    public String getAdjustOpVolidError(){
        return  ResManager.loadKDString("非已结清的发行记录，才能进行利率重置操作。","CfmBondResource_183", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A one-time issue method rejects a second issue.
     */
    public String getCbOnlyOnceLoan(){
        return ResManager.loadKDString("发行方式为一次性,不能多次发行。", "CfmBondResource_184", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The issue currency is required.
     */
    public String getLbCurrencyNotNull(){
        return ResManager.loadKDString("发行币种不能为空。", "CfmBondResource_185", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The issue plan code is required.
     */
    public String getValidContractIsNotNull(){
        return ResManager.loadKDString("发行计划编码不能为空。", "CfmBondResource_186", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The fixed coupon rate is required.
     */
    public String getLoanRateNotNull(){
        return ResManager.loadKDString("固定息票率（%）不能为空。", "CfmBondResource_187", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The issue date may equal but not exceed the maturity date.
     */
    public String getStartDateAfterEndDate(){
        return  ResManager.loadKDString("发行日期不能大于到期日期。","CfmBondResource_102", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The issue date cannot precede the plan's issue date.
     */
    public String getLoanDateBeforeStartDate(){
        return  ResManager.loadKDString("发行日期不能小于债券发行计划的发行日期。","CfmBondResource_200", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The upper bound is the plan's end date or, after an extension, its extended maturity.
     */
    public String getLoanDateAfterEndDate(){
        return  ResManager.loadKDString("发行日期不能大于债券发行计划的结束日期/展期后到期日。","CfmBondResource_103", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Uses an upper-case %S. Under java.util.Formatter rules this upper-cases the argument, and a
     * date string of digits comes out unchanged.
     */
    public String getStartinterestDate(){
        return  ResManager.loadKDString("还款日期小于或等于债券发行的起息日期[%S],利息测算暂无数据。","CfmBondResource_104", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The repayment date must be on or after the previous repayment date given in %s.
     */
    public String getRepaydateCompare(){
        return  ResManager.loadKDString("还款日期必须大于或等于上一次的还款日期[%s]。","CfmBondResource_188", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %s takes the issue-entry row whose amount is empty.
     */
    public String getLoanEntryDrawAmtIsNotNull(){
        return  ResManager.loadKDString("第【%s】行发行信息,发行金额不能为空。","CfmBondResource_190", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Repayment needs audited bill status plus an issued or partly repaid business status. The
     * next message adds the confirmed state.
     */
    public String getLoanStatus(){
        return  ResManager.loadKDString("单据状态为已审核、业务状态为已发行或已部分还款的债券发行才能进行还款。","CfmBondResource_193", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Repayment also requires the issue to be confirmed.
     */
    public String getLoanConfirmStatus(){
        return  ResManager.loadKDString("已确认的债券发行才能进行还款。","CfmBondResource_194", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The same state pair is required for interest payment.
     */
    public String getLoanInterestStatus(){
        return  ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的债券发行才能进行付息。","CfmBondResource_195", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Interest payment also requires confirmation.
     */
    public String getLoanInterestConfirmStatus(){
        return  ResManager.loadKDString("已确认的债券发行才能进行付息。","CfmBondResource_196", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The same state pair is required for accrual.
     */
    public String getLoanPreInterestStatus(){
        return  ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的债券发行才能进行预提。","CfmBondResource_197", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Accrual also requires confirmation.
     */
    public String getLoanPreInterestConfirmStatus(){
        return  ResManager.loadKDString("已确认的债券发行才能进行预提。","CfmBondResource_198", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %s names the plan bill whose issue state is neither in progress nor registered.
     */
    public String checkContractBillsConfirmStatus(){
        return  ResManager.loadKDString("单据:%s,发行状态不是执行中,已登记,不能进行此操作。","CfmBondResource_201", "tmc-cfm-common", new Object[0]);
    }
    /**
     * These three texts each take %s as the in-flight issue, repayment or interest bills that
     * block the operation.
     */
    public String checkLoanBillsConfirmStatus(){
        return  ResManager.loadKDString("还有在途的债券发行单:%s,不能进行此操作。","CfmBondResource_202", "tmc-cfm-common", new Object[0]);
    }
    public String checkRepayBillsConfirmStatus(){
        return  ResManager.loadKDString("还有在途的债券还款单:%s,不能进行此操作。","CfmBondResource_203", "tmc-cfm-common", new Object[0]);
    }
    public String checkInstBillsConfirmStatus(){
        return  ResManager.loadKDString("还有在途的债券付息单:%s,不能进行此操作。","CfmBondResource_204", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The operation applies only to plans that were ended by hand, and %s names the plan.
     */
    public  String checkIsHandEndContract(){
        return ResManager.loadKDString("单据:%s,不是手工结束计划,不能进行此操作。","CfmBondResource_205", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A plan ended by hand is settled and must be reactivated first.
     */
    public String getIbUnOpContractByHandEnd(){
            return ResManager.loadKDString("计划单:%s 已经手工结束变成已结清,请先激活该计划单。", "CfmBondResource_206", "tmc-cfm-common", new Object[0]);

    }
    /**
     * Confirmation question: the last repayment carried no interest, so the plan must be ended by
     * hand if no more interest is due.
     */
    public String getRbLastRepayInst(){
        return ResManager.loadKDString("最后一笔还款没有选付息，如果后续不再需要计息,需要手工结束计划，请问是否继续。", "CfmBondResource_214", "tmc-cfm-common", new Object[0]);
    }


    /**
     * Blocks operations on an issue plan that is already settled.
     */
    public String getLoanStatusNotClose(){
        return ResManager.loadKDString("债券发行计划状态为已结清,不能进行此操作。", "CfmBondResource_207", "tmc-cfm-common", new Object[0]);

    }

    /**
     * Allows the operation only for plans in progress.
     */
    public String getCbContractStatusIngError(){
        return ResManager.loadKDString("只有发行计划状态为执行中的发行计划单允许执行该操作。", "CfmBondResource_215", "tmc-cfm-common", new Object[0]);

    }
    /**
     * Static, so callable without an instance. Unlike the instance reminder for extensions, it
     * mentions only the interest plan.
     */
    public static String getEbAuditSuccess(){
        return ResManager.loadKDString("展期后，请手工维护相关的债券发行的付息计划。", "CfmBondResource_208", "tmc-cfm-common", new Object[0]);



    }
    /**
     * Static reminder after unaudit of an extension, mentioning the interest plan only.
     */
    public static String getEbBqUnAuditSuccess(){
        return ResManager.loadKDString("展期反审核后，请手工维护相关的债券发行的付息计划。", "CfmBondResource_209", "tmc-cfm-common", new Object[0]);



    }
    /**
     * Static unaudit reminder that covers both the repayment and interest plans.
     */
    public static String getEbDqUnAuditSuccess(){
        return ResManager.loadKDString("展期反审核后，请手工维护相关的债券发行的还款和付息计划。", "CfmBondResource_210", "tmc-cfm-common", new Object[0]);



    }
    /**
     * Repayment by plan is refused when the earliest unexecuted repayment plans of the plan's
     * issue bills have different dates.
     */
    public String getrepayByPlanLoansCheck(){
        return ResManager.loadKDString("该发行计划的发行单最早未执行状态的还款计划，还款日期不一致，不允许按发行计划还款。", "CfmBondResource_211", "tmc-cfm-common", new Object[0]);


    }

    /**
     * An issue with rate-adjustment records cannot be unaudited until those adjustments are
     * unaudited.
     */
    public String getHaveRateAdjustBillCannotDO(){
        return ResManager.loadKDString("该债券发行有利率调整记录,不能反审核,请先反审核利率调整单。", "CfmBondResource_217", "tmc-cfm-common", new Object[0]);


    }
    /**
     * Its key carries the AbstractBizResource_ prefix, so translations are found under that key,
     * not a CfmBondResource_ one.
     */
    public String getLoansEntrysNotNull(){
        return ResManager.loadKDString("最少有一条发行单分录。", "AbstractBizResource_203", "tmc-cfm-common", new Object[0]);

    }


    /**
     * Rate adjustment is not supported for plans issued in a different currency.
     */
    public String getDiffCurrencyLoanMsg(){
        return ResManager.loadKDString("异币种发行的发行计划不支持利率调整。", "CfmBondResource_219", "tmc-cfm-common", new Object[0]);



    }
    /**
     * Repayment by plan is refused for the same mixed-currency case.
     */
    public String getDiffCurrencyRepayMsg(){
        return ResManager.loadKDString("异币种发行的发行计划不支持按计划还款。", "CfmBondResource_222", "tmc-cfm-common", new Object[0]);



    }
    /**
     * %s names the repayment bill whose repay-with-interest interest bill is not yet audited or
     * confirmed.
     */
    public String getIbUnAuditPayCorInt(){
        return ResManager.loadKDString("还款单【%s】存在未审核/未确认的还本付息的付息单，请先处理后再操作。", "CfmBondResource_224", "tmc-cfm-common", new Object[0]);

    }
    /**
     * An interest bill created by merging a repayment's interest can be unaudited only before that
     * repayment produces a payment bill or voucher.
     */
    public String getIbRePayBiz(){
        return ResManager.loadKDString("通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许反审核。", "CfmBondResource_225", "tmc-cfm-common", new Object[0]);

    }
    /**
     * Same rule, applied to cancelling confirmation.
     */
    public String getIbUnConfirmPayIntBill(){
        return ResManager.loadKDString("通过还款单利息合并生成的付息单，当还款单没有生成付款单或凭证时，才允许取消确认。", "CfmBondResource_226", "tmc-cfm-common", new Object[0]);

    }
    /**
     * Accrual-side version of the single-in-process check, with no placeholder.
     */
    public String getPIbSubmitOnlyoneValidator(){
        return ResManager.loadKDString("当前债券发行单存在流程中的利息/利息预提记录，请先处理。", "CfmBondResource_229", "tmc-cfm-common", new Object[0]);

    }
    /**
     * Looked up under a CfmNewBizResource_ key, so its translation sits with that class's entries.
     */
    public String getPIbSubmitHavesaveValidator(){
        return ResManager.loadKDString("当前债券发行单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?", "CfmNewBizResource_104", "tmc-cfm-common", new Object[0]);

    }
    /**
     * The only loadKDString call in this class with a non-empty args array: para is passed for the
     * %s placeholder. Every other call passes an empty array and leaves its placeholders for the
     * caller.
     */
    public String getIllegalDrawType(Object para){
        return ResManager.loadKDString("%s单据非已发行或已部分还款，不能进行预提操作。", "CfmBondResource_228", "tmc-cfm-common", new Object[]{para});
    }
    /**
     * A planned issue amount of 0 or less fails.
     */
    public String getPlanDrawAmountNull(){
        return ResManager.loadKDString("预计发行金额必须大于0。", "CfmBondResource_230", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Planned amounts may add up to exactly the plan total. For a total of 1000, plans of 600 and
     * 400 pass.
     */
    public String getSumPlanDrawAmountMax(){
        return ResManager.loadKDString("预计发行金额合计必须小于等于发行计划的发行总额。", "CfmBondResource_231", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %1$s takes the plan's start date, the lower bound for planned issue dates.
     */
    public String getPlanDrawDateMin(){
        return ResManager.loadKDString("预计发行日期不能小于发行开始日期:%1$s。", "CfmBondResource_232", "tmc-cfm-common", new Object[0]);
    }
    /**
     * %1$s takes the end date or extended maturity, the upper bound.
     */
    public String getPlanDrawDateMax(){
        return ResManager.loadKDString("预计发行日期不能大于结束日期或展期后到期日期:%1$s。", "CfmBondResource_233", "tmc-cfm-common", new Object[0]);
    }
    /**
     * The planned issue date is required.
     */
    public String getPlanDrawDateNull(){
        return ResManager.loadKDString("预计发行日期不能为空。", "CfmBondResource_234", "tmc-cfm-common", new Object[0]);
    }
    /**
     * A synchronous issue needs a matching plan with both a date and an amount.
     */
    public String getSyncDrawPlanNull(){
        return ResManager.loadKDString("同步发行必须要有对应同步发行日期和发行金额的发行计划。", "CfmBondResource_235", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Needs at least one entry and a repayment amount other than 0.
     */
    public String getAtLeastOneEntry(){
        return ResManager.loadKDString("最少有一条发行单分录，且本次还款金额不能为0。", "CfmBondResource_236", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Every maintained issue plan has already been executed.
     */
    public String getNoDrawPlanAndAmountNull(){
        return ResManager.loadKDString("已维护发行计划，且发行计划全部为已执行，请检查发行计划。", "CfmBondResource_237", "tmc-cfm-common", new Object[0]);
    }
    /**
     * Changes are allowed only for audited issue bills that are drawn or partly repaid.
     */
    public String getLoanStatusByApply(){
        return ResManager.loadKDString("单据状态为已审核、业务状态为已提款或已部分还款的的发行单才能进行变更。", "CfmBondResource_238", "tmc-cfm-common", new Object[0]);
    }
}
