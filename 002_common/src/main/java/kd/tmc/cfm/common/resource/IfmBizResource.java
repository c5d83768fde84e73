/*
 * Supplies the prompt, confirmation and validation texts used by loan drawing, extension,
 * repayment, interest and accrual operations, by overriding the getters declared on
 * AbstractBizResource. Each getter calls ResManager.loadKDString with a Chinese default text, a
 * lookup key and the project name "tmc-cfm-common", and returns the result. The class holds no
 * state, so the getters do not depend on each other and can be called in any order. Many texts
 * carry format placeholders. Every getter except getIllegalDrawType passes an empty argument
 * array, so any values for those placeholders must come from the calling code.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 *  融资业务操作的提示信息
 */
public class IfmBizResource extends AbstractBizResource {

    /**
     * Texts are looked up by the key string exactly as written, including the keys prefixed
     * CfmNewBizResource_, CimBizResource_, AbstractBizResource_ and CfmBondResource_. Changing a
     * key therefore loses any translation stored under it, even when the Chinese default stays the
     * same.
     */
    @Override
    public String getLbDrawamountCheckNull() {
        return ResManager.loadKDString("请填写放款金额。", "IfmBizResource_01", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Reported when the contract has nothing left to draw. For example, a contract of 1000 with
     * 1000 already drawn leaves 0 and gets this text.
     */
    @Override
    public String getCbNotDrawamount() {
        return ResManager.loadKDString("合同未放款金额为0,不能放款。", "IfmBizResource_02", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The rule is that all draws under a contract together stay within the contract's loan amount.
     * For example, a contract of 500 with a draw of 300 and a new draw of 250 totals 550 and
     * fails.
     */
    @Override
    public String getLbDrawamountChecksum() {
        return ResManager.loadKDString("合同下所有放款的金额合计不能超过合同的借款金额。", "IfmBizResource_03", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Unlike the total check above, this compares one draw against the contract's remaining
     * drawable amount.
     */
    @Override
    public String getLbLessThanNotDrawAmountCheck() {
        return ResManager.loadKDString("放款金额不能超过合同的可放款金额。", "IfmBizResource_309", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbOngoingBillCheck() {
        return ResManager.loadKDString("存在处理中的提款单，请处理完毕后再操作。", "IfmBizResource_310", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Takes two positional values: %1$s is the contract number and %2$s describes the existing
     * extension bill that blocks a new extension.
     */
    @Override
    public String getEbContractExtended() {
        return ResManager.loadKDString("借款合同单[%1$s]存在%2$s的展期单,不能展期。", "CfmNewBizResource_04", "tmc-cfm-common", new Object[0]);
    }

    /**
     * This is a question rather than a hard stop: %s lists the draw bills still awaiting audit,
     * and the user may choose to go on with the extension.
     */
    @Override
    public String getEbConfirmSumbit() {
        return ResManager.loadKDString("当前合同下有待审核的放款单[%s]未处理，是否仍继续当前的展期操作？", "IfmBizResource_05", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The first rate adjustment date after an extension must fall in a half-open range: on or
     * after the draw's expiry date, and strictly before the extended expiry date.
     */
    @Override
    public String exrRateAdjustDateRangeCtl() {
        return ResManager.loadKDString("首次展期利率调整日必须大于等于该笔放款的到期日期，小于展期后到期日期。", "CimBizResource_07", "tmc-cfm-common", new Object[0]);
    }

    /**
     * In the extension-entry texts here and below, %s is the number of the draw bill in the entry.
     * This one rejects a bill whose audit was reversed.
     */
    @Override
    public String getEbEntryExisunaudit() {
        return ResManager.loadKDString("放款展期分录中放款单[%s]已经反审核,不能展期。", "IfmBizResource_08", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Same pattern as the text above, for a draw bill whose confirmation was cancelled.
     */
    @Override
    public String getEbEntryExisunconfirm() {
        return ResManager.loadKDString("放款展期分录中放款单[%s]已经取消确认,不能展期。", "IfmBizResource_09", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getEbEntryExisclosed() {
        return ResManager.loadKDString("放款展期分录中放款单[%s]已结清,不能展期。", "IfmBizResource_10", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Once the extended draw bill has been executed, the extension can no longer be unaudited. The
     * matching text for cancelling confirmation is getEbEntryUnConfirmUse.
     */
    @Override
    public String getEbEntryUnauditUse() {
        return ResManager.loadKDString("放款展期分录中放款单[%s]已执行，不能反审核。", "IfmBizResource_11", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Unaudit fails until every planned repayment date of draw bill %s is on or before the draw's
     * expiry date.
     */
    @Override
    public String getEbUnauditRepayPlandate() {
        return ResManager.loadKDString("反审核失败。请先调整放款单[%s]的还款计划,确保还款计划的预计还款日期小于等于放款的到期日期。", "IfmBizResource_12", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Separate from the missing-amount text: this covers an amount that is filled in but equals 0.
     */
    @Override
    public String getLbDrawamountZeroChecksum() {
        return ResManager.loadKDString("放款金额不允许为0。", "IfmBizResource_13", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndLoanNotNull() {
        return ResManager.loadKDString("放款信息不能为空。", "IfmBizResource_14", "tmc-cfm-common", new Object[0]);
    }

    /**
     * From here on, the Inb texts name the draw-information row in %s. Here equality passes: the
     * receipt date may equal the draw date.
     */
    @Override
    public String getInbReceivedateCheck() {
        return ResManager.loadKDString("放款信息,第%s行到账日期必须大于等于放款日期。", "IfmBizResource_312", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Strict comparison: an expiry date on the same day as the draw date fails, unlike the
     * receipt-date rule above.
     */
    @Override
    public String getInbExpiredateCheck() {
        return ResManager.loadKDString("放款信息,第%s行到期日期必须大于放款日期。", "IfmBizResource_313", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbStartdateCheck() {
        return ResManager.loadKDString("放款信息,第%s行起息日期不能早于放款日期。", "IfmBizResource_314", "tmc-cfm-common", new Object[0]);
    }

    /**
     * This name and the next differ only in the case of one letter, so Java treats them as
     * separate methods. This one caps occupied credit at the draw amount.
     */
    @Override
    public String getInbCreditamountCheck() {
        return ResManager.loadKDString("放款信息,第%s行实际占用授信金额必须小于等于放款金额。", "IfmBizResource_315", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Separate from the method above. Whenever occupied credit is above 0, a credit line must be
     * chosen.
     */
    @Override
    public String getInbcreditamountCheck() {
        return ResManager.loadKDString("放款信息,第%s行实际占用授信金额大于0，请指定占用的授信额度。", "IfmBizResource_316", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbRepayamountCheck() {
        return ResManager.loadKDString("放款信息,第%s行已还本金必须小于等于放款金额。", "IfmBizResource_317", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The repayment date is required only when repaid principal is above 0. A row with 0 repaid
     * principal passes without a date.
     */
    @Override
    public String getInbRepayadateNotNull() {
        return ResManager.loadKDString("放款信息,第%s行已还本金大于0,还款日期不能为空。", "IfmBizResource_318", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Strict: the repayment date must come after the draw date, not on it.
     */
    @Override
    public String getInbRepayadateCheck() {
        return ResManager.loadKDString("放款信息,第%s行还款日期必须大于放款日期。", "IfmBizResource_319", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Same conditional rule as for repayment: paid interest above 0 requires a last settlement
     * date.
     */
    @Override
    public String getInbEndinstdateNotNull() {
        return ResManager.loadKDString("放款信息,第%s行已付利息大于0,上次结息日不能为空。", "IfmBizResource_320", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndinstdateCheck() {
        return ResManager.loadKDString("放款信息,第%s行上次结息日必须大于等于放款日期。", "IfmBizResource_321", "tmc-cfm-common", new Object[0]);
    }

    /**
     * With the next text, this enforces the order draw date ≤ last settlement date ≤ last accrual
     * date, with equality allowed at each step.
     */
    @Override
    public String getInbEndpreinstdateCheck() {
        return ResManager.loadKDString("放款信息,第%s行上次预提结息日必须大于等于上次结息日。", "IfmBizResource_322", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbEndpreinstdateLdcheck() {
        return ResManager.loadKDString("放款信息,第%s行上次预提结息日必须大于等于放款日期。", "IfmBizResource_323", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbLoanexpiredateNotnull() {
        return ResManager.loadKDString("放款信息,第%s行展期后到期日期不能为空。", "IfmBizResource_324", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The extended expiry date may equal the original expiry date, but may not come before it.
     */
    @Override
    public String getInbLoanexpiredateCheck() {
        return ResManager.loadKDString("放款信息,第%s行展期后到期日期必须大于等于到期日期。", "IfmBizResource_325", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbRepaysubentryNotnull() {
        return ResManager.loadKDString("请填写“放款信息”第%s行“本金收回计划”。", "IfmBizResource_326", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Here and in the next three texts, %1$s is the draw-information row and %2$s the row in the
     * principal recovery plan, in that order.
     */
    @Override
    public String getInbExrepaymentdateNotnull() {
        return ResManager.loadKDString("“放款信息”第%1$s行,“本金收回计划”第%2$s行预计收回日期不能为空。", "IfmBizResource_327", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbExdrawamountNotnull() {
        return ResManager.loadKDString("“放款信息”第%1$s行,“本金收回计划”第%2$s行预计收回本金不能为空。", "IfmBizResource_328", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Four positional values: the two rows, then the draw date and the expiry date. The accepted
     * range excludes the draw date and includes the expiry date. A plan dated on the draw date
     * fails, and one dated on the expiry date passes.
     */
    @Override
    public String getInbExrepaymentdateCheck() {
        return ResManager.loadKDString("“放款信息”第%1$s行,“本金收回计划”第%2$s行预计收回日期必须大于放款日期%3$s,小于等于到期日期%4$s。", "IfmBizResource_329", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Plan dates must strictly increase row by row. %3$s shows the previous row's date, so two
     * rows with the same date fail.
     */
    @Override
    public String getInbExrepaymentdateMax() {
        return ResManager.loadKDString("“放款信息”第%1$s行,“本金收回计划”第%2$s行预计收回日期必须大于上一行预计收回日期%3$s。", "IfmBizResource_330", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Plan principal must add up exactly to the draw amount. For example, a draw of 100 with plans
     * of 60 and 30 totals 90 and fails, and so does a total of 110.
     */
    @Override
    public String getInbExdrawamountCheck() {
        return ResManager.loadKDString("“放款信息”第%s行,“本金收回计划”预计收回本金合计必须等于放款金额。", "IfmBizResource_342", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getInbLoadacctbankCheck() {
        return ResManager.loadKDString("“放款信息”第%s行放款银行账号不包含借款币种。", "IfmBizResource_332", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Same equality rule as above, but for a single draw's repayment plan outside the
     * draw-information rows.
     */
    @Override
    public String getLbExdrawamountCheck() {
        return ResManager.loadKDString("预计还本金金额合计必须等于当前放款的放款金额。", "IfmBizResource_36", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Two separate gates for pushing a repayment: this one rejects draws still in drawing or
     * already settled, and the next requires approved status.
     */
    @Override
    public String getLbPushrepaymentbillError() {
        return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行还款。", "IfmBizResource_37", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbLoanbillPushRepaymentbillError() {
        return ResManager.loadKDString("已审批状态的放款单才能进行还款。", "IfmBizResource_38", "tmc-cfm-common", new Object[0]);
    }

    /**
     * The interest-payment counterpart of the two repayment gates above, with the same status and
     * approval conditions.
     */
    @Override
    public String getLbLoanbillPushInterestBillError() {
        return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行付息。", "IfmBizResource_39", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbPushInterestBillError() {
        return ResManager.loadKDString("已审批状态的放款单才能进行付息。", "IfmBizResource_40", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbRepaymentplan_CheckError() {
        return ResManager.loadKDString("请及时维护还款计划。", "CfmNewBizResource_42", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Some repayment methods do not allow a recovery or settlement plan to be maintained. This
     * text reports that case.
     */
    @Override
    public String getLbRepaymentplan_OpError() {
        return ResManager.loadKDString("该还款方式不能维护收回/结息计划。", "IfmBizResource_311", "tmc-cfm-common", new Object[0]);
    }

    @Override
    public String getLbInterestcalCheck() {
        return ResManager.loadKDString("利息测算数据有变化，请在放款单上进行刷新后查看。", "IfmBizResource_43", "tmc-cfm-common", new Object[0]);
    }

    /**
     * Draw bills created by initialization cannot be unaudited at all, whatever their status.
     */
    @Override
    public String getLbSunauditContractInit() {
        return ResManager.loadKDString( "初始化放款单不能反审核。", "IfmBizResource_44", "tmc-cfm-common", new Object[0]);
    }
    
    @Override
    public String getCbUnauditLoanDrawType() {
        return ResManager.loadKDString( "放款业务状态必须为已放款才能反审核。", "IfmBizResource_45", "tmc-cfm-common", new Object[0]);
    }

	/**
	 * A save-time question. The next two texts report the outcome: either a plan was generated, or
	 * the save went through while the plan still disagrees with the draw information.
	 */
	@Override
	public String getLbSaveConfirm() {
		return ResManager.loadKDString("是否需要根据当前放款信息自动更新还款计划？", "IfmBizResource_46", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getLbSaveSucc() {
		return ResManager.loadKDString("保存成功，已自动生成还款计划。", "IfmBizResource_47", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getLbSaveTips() {
		return ResManager.loadKDString("保存成功，但当前还款计划与放款信息不一致，请及时修改。", "IfmBizResource_48", "tmc-cfm-common", new Object[0]);
	}

    /**
     * Same half-open range as the Inb plan-date check: after the draw date, and on or before the
     * draw's expiry date.
     */
    @Override
    public String getLbSubmitRpDateError() {
        return ResManager.loadKDString("提交失败，还款计划的预计还款日期必须大于放款日期，小于等于放款的到期日期。", "IfmBizResource_49", "tmc-cfm-common", new Object[0]);
    }

    public String getIbCurrencyNotNulL() {
        return ResManager.loadKDString("借款币种不能为空。", "CfmNewBizResource_50", "tmc-cfm-common", new Object[0]);
    }

	/**
	 * For interest bills of the combined principal-and-interest type, unaudit is done from the
	 * repayment list. The nearby texts refuse unconfirm, unsubmit, audit and confirm for that type
	 * at this point.
	 */
	@Override
	public String getIbUnauditValidatorError() {
		return ResManager.loadKDString("还本付息类型的付息单据需在还款列表进行反审核。", "CfmNewBizResource_51", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Only the latest interest bill may be unaudited. The unconfirm counterpart follows two
	 * methods below.
	 */
	@Override
	public String getIbUnauditChecklast() {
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
	 * Rejects submitting several interest or accrual bills of the same draw bill in one batch.
	 */
	@Override
	public String getPbRepeatloanbillSumbit() {
		return ResManager.loadKDString("同一放款单下的利息/利息预提单不允许批量提交。", "IfmBizResource_304", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * A hard stop naming in-process records in %s. The next text is only a question, about records
	 * that are merely saved.
	 */
	@Override
	public String getIbSubmitOnlyoneValidator() {
		return ResManager.loadKDString("当前放款单存在流程中的付息/收息记录[%s]，请先处理。", "IfmBizResource_58", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbSubmitHavesaveValidator() {
		return ResManager.loadKDString("当前放款单存在其它暂存状态的付息/收息记录[%s]，是否继续提交当前付息单？", "IfmBizResource_59", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbSUmbitThisdatedifflastValidator() {
		return ResManager.loadKDString("付息单起息日发生了变化，请在单据页面确认后提交。", "CfmNewBizResource_60", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbConfirmVALIDATORError() {
		return ResManager.loadKDString("还本付息类型的付息单据此处不允许确认。", "CfmNewBizResource_61", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * The stated reason for this text is to keep the reversal of payable interest accurate while
	 * draft or submitted accrual bills exist.
	 */
	@Override
	public String getIbExistNotauditPreinterest() {
		return ResManager.loadKDString("当前放款/放款存在暂存/已提交的利息预提单，请联系相关人员进行处理，以确保冲销应付利息的准确性。", "IfmBizResource_62", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbMustChooseloanno() {
		return ResManager.loadKDString("请先选择一个放款单编号。", "IfmBizResource_63", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbMustChooseBizDate() {
		return ResManager.loadKDString("付息日不能为空。", "CfmNewBizResource_305", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Strict: a payment date equal to the draw date fails. Compare getIbSaveBizdatecompValidator,
	 * which allows a payment date equal to the previous one.
	 */
	@Override
	public String getIbSavePaydateecompValidator() {
		return ResManager.loadKDString("付息日必须大于当前单据的放款日期。", "CfmNewBizResource_64", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbRepaydateMin() {
		return ResManager.loadKDString("收回日期必须大于当前放款的放款日期。", "IfmBizResource_65", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Recovered principal is capped at the unpaid principal. For example, with 400 unpaid,
	 * recovering 450 fails and recovering 400 passes.
	 */
	@Override
	public String getRbAmountMore() {
		return ResManager.loadKDString("收回本金金额不能大于放款单未还本金，请修改收回本金金额。", "IfmBizResource_66", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbLastPayinterest() {
		return ResManager.loadKDString("最后一笔还本必须付息,请选择还本付息。", "CfmNewBizResource_67", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Strictly after the last settlement date in %s. getRbPayinterestDateMin below allows equality
	 * with the last interest payment date.
	 */
	@Override
	public String getRbEndinstdateMin() {
		return ResManager.loadKDString("还款日期必须大于当前放款的上一结息日%s。", "IfmBizResource_68", "tmc-cfm-common", new Object[0]);
	}

    /**
     * Unaudit of a repayment is blocked when a settlement bill exists after its repayment date.
     */
    @Override
    public String getRbEndinstdateMinNew() {
        return ResManager.loadKDString("还款日期之后存在结息单，不允许反审核。", "IfmBizResource_340", "tmc-cfm-common", new Object[0]);
    }

	@Override
	public String getRbPayinterestDateMin() {
		return ResManager.loadKDString("还款日期必须大于等于当前放款的上一付息日%s。", "IfmBizResource_69", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbActinterestError() {
		return ResManager.loadKDString("还本付息的实付利息金额必须大于0。", "CfmNewBizResource_70", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbExistSumbit() {
		return ResManager.loadKDString("当前放款单下存在流程中的还款/本金收回记录未处理，不能提交。", "IfmBizResource_71", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbMUstinputActamt() {
		return ResManager.loadKDString("付息单中的实付利息必须大于0。", "CfmNewBizResource_72", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbSaveBizdatecompValidator() {
		return ResManager.loadKDString("付息单的付息日必须大于等于上一次付息日:%s。", "CfmNewBizResource_73", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbStartinstDateHaschange() {
		return ResManager.loadKDString("付息单的起息日已经发生了变化，请确认付息日并重新计算。", "CfmNewBizResource_74", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Applies to a single bill. The next text covers a selection that contains no bill of the
	 * combined type.
	 */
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
		return ResManager.loadKDString("请选择放款单。", "IfmBizResource_78", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbRepayamountNotNull() {
		return ResManager.loadKDString("请填写还本金金额。", "CfmNewBizResource_79", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbRepayDateNotNull() {
		return ResManager.loadKDString("收回日期不能为空。", "CimBizResource_113", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * A success message: submission still goes through, but the user is warned that actual
	 * repayment differs from the recovery plan.
	 */
	@Override
	public String getRbRepaydateCompPlan() {
		return ResManager.loadKDString("提交成功。实际还款与本金收回计划不一致，请及时更新本金收回计划，以便系统进行准确预警。", "IfmBizResource_333", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * The unconfirm counterparts of the extension unaudit texts getEbEntryUnauditUse and
	 * getEbUnauditRepayPlandate.
	 */
	@Override
	public String getEbEntryUnConfirmUse() {
		return ResManager.loadKDString("放款展期分录中放款单[%s]已执行，不能取消确认。", "IfmBizResource_81", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getEbUnConfirmRepayPlandate() {
		return ResManager.loadKDString("取消确认失败。请先调整放款单[%s]的还款计划,确保还款计划的预计还款日期小于等于放款的到期日期。", "IfmBizResource_82", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Shown after an extension is submitted: repayment plans of the affected draws are not
	 * adjusted here and must be changed by hand.
	 */
	@Override
	public String getEbSubmitSuccess() {
		return ResManager.loadKDString("展期后，请手工调整相关放款的还款计划。", "IfmBizResource_83", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * The submit-time version of the rule that plan principal totals the draw amount.
	 */
	@Override
	public String getLbSubmitRpAmtError() {
		return ResManager.loadKDString("提交失败，还款计划的预计还本金合计必须等于当前放款的放款金额。", "IfmBizResource_84", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getAdjustOpVolidError() {
		return ResManager.loadKDString("非已结清的放款记录，才能进行利率重置操作。", "IfmBizResource_306", "tmc-cfm-common", new Object[0]);
	}

	public String getRateAdjustVolidError() {
		return ResManager.loadKDString("当合同利率类型为固定利率时，只有融资模型的固定利率可调整，才能进行此操作。", "IfmBizResource_334", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getCbOnlyOnceLoan() {
		return ResManager.loadKDString("放款方式为一次性,不能多次放款。", "IfmBizResource_308", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * Same Chinese text as getIbCurrencyNotNulL, under a different key.
	 */
	@Override
	public String getLbCurrencyNotNull() {
		return ResManager.loadKDString("借款币种不能为空。", "CfmNewBizResource_309", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getValidContractIsNotNull() {
		return ResManager.loadKDString("合同单据编号不能为空。", "CfmNewBizResource_310", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanRateNotNull() {
		return ResManager.loadKDString("放款利率（%）不能为空。", "CfmNewBizResource_311", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * Equality passes: a repayment dated the same day as the previous one, shown in %s, is
	 * accepted.
	 */
	@Override
	public String getRepaydateCompare() {
		return ResManager.loadKDString("还款日期必须大于或等于上一次的还款日期[%s]。", "CfmNewBizResource_88", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * Equality passes here: a draw date equal to the expiry date is not rejected by this text.
	 */
	@Override
	public String getStartDateAfterEndDate() {
		return ResManager.loadKDString("放款日期不能大于到期日期。", "CfmNewBizResource_312", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanDateAfterEndDate() {
		return ResManager.loadKDString("放款日期不能大于合同结束日期/展期后到期日。", "CfmNewBizResource_313", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * The placeholder is %S, which under Java format rules writes the inserted value in upper
	 * case.
	 */
	@Override
	public String getStartinterestDate() {
		return ResManager.loadKDString("还款日期小于或等于放款单的起息日期[%S],利息测算暂无数据。", "IfmBizResource_89", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getRbExistNotConfirm() {
		return ResManager.loadKDString("当前放款单下存在未确认的收回单记录未处理，不能保存。", "IfmBizResource_90", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * %s is the draw row number, shown inside 【】 brackets.
	 */
	@Override
	public String getLoanEntryDrawAmtIsNotNull() { return ResManager.loadKDString("第【%s】行放款信息,放款金额不能为空。", "IfmBizResource_92", "tmc-cfm-common", new Object[0]); }
	
	/**
	 * For loans, each operation has a status text and a confirmation text. The status text
	 * requires audited bill status and a drawn or partially recovered business status; the
	 * confirmation text requires confirmed bills. This pattern covers recovery, interest and
	 * accrual.
	 */
	@Override
	public String getLoanStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分收回的贷款放款单才能进行贷款收回。", "IfmBizResource_94", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanConfirmStatus() {
		return ResManager.loadKDString("已确认的贷款放款单才能进行贷款收回。", "IfmBizResource_95", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分收回的贷款放款单才能进行付息。", "IfmBizResource_96", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的贷款放款单才能进行付息。", "IfmBizResource_97", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanPreInterestStatus() {
		return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分收回的贷款放款单才能进行预提。", "IfmBizResource_335", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getLoanPreInterestConfirmStatus() {
		return ResManager.loadKDString("已确认的贷款放款单单才能进行预提。", "IfmBizResource_336", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * A question: if the last principal recovery collects no interest, the contract has to be
	 * ended by hand when no further interest is needed.
	 */
	@Override
	public String getRbLastRepayInst() {
		return ResManager.loadKDString("最后一笔本金收回没有选收息，如果后续不再需要计息,需要手工结束合同，请问是否继续。", "CimBizResource_120", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Recovery by contract needs the earliest unexecuted recovery plan of every draw to share one
	 * principal recovery date.
	 */
	@Override
	public String getrepayByPlanLoansCheck() {
		return ResManager.loadKDString("该合同的放款单最早未执行状态的贷款收回计划，本金收回日期不一致，不允许按合同收回。", "IfmBizResource_98", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getLoansEntrysNotNull() { return ResManager.loadKDString("最少有一条放款单分录。", "AbstractBizResource_202", "tmc-cfm-common", new Object[0]); }
	
	@Override
	public String getDiffCurrencyLoanMsg() {
        return ResManager.loadKDString("异币种放款的合同不支持利率调整。", "CfmBondResource_220", "tmc-cfm-common", new Object[0]);
    }
	
	@Override
	public String getDiffCurrencyRepayMsg() {
        return ResManager.loadKDString("异币种放款的合同不支持按合同还款。", "CfmBondResource_223", "tmc-cfm-common", new Object[0]);
    }

	/**
	 * %s names the loan recovery bill that still has unaudited or unconfirmed combined-type
	 * interest bills.
	 */
	@Override
	public String getIbUnAuditPayCorInt() {
		return ResManager.loadKDString("贷款收回【%s】存在未审核/未确认的还本付息的付息单，请先处理后再操作。", "IfmBizResource_337", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * Unaudit of an interest bill merged from a loan recovery is allowed only while the recovery
	 * bill has produced no payment bill or voucher. The next text applies the same rule to
	 * unconfirm.
	 */
	@Override
	public String getIbRePayBiz() {
		return ResManager.loadKDString("通过贷款收回利息合并生成的付息单，当本金收回单没有生成付款单或凭证时，才允许反审核。", "IfmBizResource_338", "tmc-cfm-common", new Object[0]);
	}

	@Override
	public String getIbUnConfirmPayIntBill() {
		return ResManager.loadKDString("通过贷款收回利息合并生成的付息单，当本金收回单没有生成付款单或凭证时，才允许取消确认。", "IfmBizResource_339", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * The accrual-side pair of getIbSubmitOnlyoneValidator and getIbSubmitHavesaveValidator: a
	 * hard stop first, then a continue-or-not question.
	 */
	@Override
	public String getPIbSubmitOnlyoneValidator() {
		return ResManager.loadKDString("当前放款单存在流程中的利息/利息预提记录，请先处理。", "CfmNewBizResource_109", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getPIbSubmitHavesaveValidator() {
		return ResManager.loadKDString("当前放款单存在其它暂存状态的利息/利息预提记录，是否继续提交当前利息预提单?", "CfmNewBizResource_110", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * The only getter that passes a value on: para goes to loadKDString as the single argument for
	 * %s, which names the offending bill.
	 */
	@Override
	public String getIllegalDrawType(Object para) {
		return ResManager.loadKDString("%s单据非已放款或已部分收回，不能进行预提操作。", "IfmBizResource_341", "tmc-cfm-common", new Object[] { para });
	}
	
	@Override
	public String getPlanDrawAmountNull() {
		return ResManager.loadKDString("预计放款金额必须大于0。", "IfmBizResource_343", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * For example, a contract of 1000 with planned draws of 600 and 500 totals 1100 and fails.
	 */
	@Override
	public String getSumPlanDrawAmountMax() {
		return ResManager.loadKDString("预计放款金额合计必须小于等于合同金额。", "IfmBizResource_344", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * Uses %1$s although there is only one placeholder. Together with the next text, this bounds
	 * planned draw dates by the contract start date and by the contract end or extended expiry
	 * date, with both ends inclusive.
	 */
	@Override
	public String getPlanDrawDateMin() {
		return ResManager.loadKDString("预计放款日期不能小于合同开始日期:%1$s。", "IfmBizResource_345", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getPlanDrawDateMax() {
		return ResManager.loadKDString("预计放款日期不能大于合同结束日期或展期后到期日期:%1$s。", "IfmBizResource_346", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getPlanDrawDateNull() {
		return ResManager.loadKDString("预计放款日期不能为空。", "IfmBizResource_347", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * A synchronized draw needs a draw plan whose date and amount match the draw.
	 */
	@Override
	public String getSyncDrawPlanNull() {
		return ResManager.loadKDString("同步放款必须要有对应放款日期和放款金额的放款计划。", "IfmBizResource_348", "tmc-cfm-common", new Object[0]);
	}
	
	/**
	 * Two conditions in one text: at least one draw entry, and a repayment amount other than 0.
	 */
	@Override
	public String getAtLeastOneEntry() {
		return ResManager.loadKDString("最少有一条放款单分录，且本次还款金额不能为0。", "IfmBizResource_349", "tmc-cfm-common", new Object[0]);
	}
	
	@Override
	public String getNoDrawPlanAndAmountNull() {
		return ResManager.loadKDString("已维护放款计划，且放款计划全部为已执行，请检查放款计划。", "IfmBizResource_350", "tmc-cfm-common", new Object[0]);
	}

	/**
	 * %s names an in-transit principal recovery bill whose principal date is earlier than the
	 * interest date.
	 */
	@Override
	public String getIngSubmitRepayValidator() {
		return ResManager.loadKDString("该收息单对应的上游单据还存在本金日期小于收息日期的在途本金收回单[%s],不能进行此操作。", "AbstractBizResource_251", "tmc-cfm-common", new Object[0]);
	}

    /**
     * Changing a draw needs the same audited, drawn or partially recovered state that recovery and
     * interest require.
     */
    @Override
    public String getLoanStatusByApply() {
        return ResManager.loadKDString("单据状态为已审核、业务状态为已放款或已部分收回的贷款放款单才能进行变更。", "IfmBizResource_351", "tmc-cfm-common", new Object[0]);
    }

}
