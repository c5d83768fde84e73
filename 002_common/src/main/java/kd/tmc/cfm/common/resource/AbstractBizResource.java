/*
 * Supplies the user-facing validation, confirmation and notice texts for the financing checks:
 * contracts, draws and loans, extensions, interest payment and accrual, repayment, initialization
 * and rate resets. Each concrete getter calls ResManager.loadKDString again on every call, with a
 * Chinese default text, a resource key and the tmc-cfm-common project, and returns the result;
 * nothing is cached. Abstract getters leave the wording to subclasses, so a check receives
 * whichever subclass's text it is handed. Texts with %s or positional %1$s markers are patterns;
 * only getIllegalPreDate and getExistsUnifyRelation pass an argument into the lookup.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

public abstract class AbstractBizResource {

	public String getCbFinancingTypeNotNull(){
		// Text: "financing product cannot be empty". The key passed second is what selects the
		// resource entry, so key and Chinese default text must be changed together or the two can
		// drift apart.
		return ResManager.loadKDString("融资品种不能为空。","AbstractBizResource_3","tmc-cfm-common",new Object[0]);
	}

	public String getCbClientorgNotNull(){
		// Text: "the entrusted institution cannot be empty". It follows the same pattern as the
		// other getters: default text, key, project, and no format arguments.
		return ResManager.loadKDString("受托机构不能为空。","AbstractBizResource_4","tmc-cfm-common",new Object[0]);
	}

	public String getCbLoanorgNotNull(){
		// Text: "creditor cannot be empty". getCreditorCanNotNull has identical Chinese text under
		// key AbstractBizResource_130, so the two entries can be translated independently.
		return ResManager.loadKDString("债权人不能为空。","AbstractBizResource_5","tmc-cfm-common",new Object[0]);
	}
    
	public String getCbIntereStrateNotNull(){
		// The "(%)" is literal text. Since no arguments are passed here, nothing formats it. A
		// caller must not run this text through String.format, where a % followed by the
		// full-width bracket is not a valid conversion and throws.
		return ResManager.loadKDString("合同签订利率（%）不能为空。","AbstractBizResource_6","tmc-cfm-common",new Object[0]);
	}

	public String getCbCurrencyNotNull(){
		return ResManager.loadKDString("借款币种不能为空。","AbstractBizResource_7","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbUnauditContractStatus(){
		// Text: reverse audit is allowed only when the contract status is "registered". It pairs
		// with getCbUnauditContractInit, which covers initialization contracts.
		return ResManager.loadKDString("合同状态必须为已登记才能反审核。","AbstractBizResource_8","tmc-cfm-common",new Object[0]);
	}
         
	public String getCbUnauditContractInit(){
		return ResManager.loadKDString("初始化合同不能反审核。","AbstractBizResource_9","tmc-cfm-common",new Object[0]);
	}

	public String getCbEnddateMin(){
		// Wording requires the end date to be strictly after the start date. An end date equal to
		// the start date falls under this message.
		return ResManager.loadKDString("合同结束日期必须大于合同开始日期。","AbstractBizResource_10","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbSigndateMin(){
		// Here the start date may equal the signing date and still pass. Only a start date earlier
		// than the signing date is rejected, unlike the strict rule in getCbEnddateMin.
		return ResManager.loadKDString("合同开始日期不能小于签约日期。","AbstractBizResource_206","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbNotRow(){
		// Same key, AbstractBizResource_11, as chooseDataIsNull. Both getters therefore always
		// return the same text, and editing that resource entry changes both.
		return ResManager.loadKDString("请选择要执行的数据。","AbstractBizResource_11","tmc-cfm-common",new Object[0]);
	}   

	public String getCbBatchError(){
		// Shares key AbstractBizResource_12 with getLbBatcherror, so the two return identical
		// text.
		return ResManager.loadKDString("不支持批量操作,请重新选择数据。","AbstractBizResource_12","tmc-cfm-common",new Object[0]);
	}

	public String getCbStatusError(){
		// Text: only documents in audited status may run this operation. It is a generic guard
		// message with no placeholder.
		return ResManager.loadKDString("只有已审核状态的单据允许执行该操作。","AbstractBizResource_13","tmc-cfm-common",new Object[0]);
	}   

	public String getCbContractStatusError(){
		// Allowed contract statuses are "registered" and "in progress".
		// getCbContractStatusIngError narrows this to "in progress" only.
		return ResManager.loadKDString("只有合同状态为已登记、执行中的合同单允许执行该操作。","AbstractBizResource_14","tmc-cfm-common",new Object[0]);
	}		

	public String getCbBondContractStatusError(){
		// Issue-plan counterpart of getCbContractStatusError, with the same two allowed statuses.
		return ResManager.loadKDString("只有发行计划状态为已登记、执行中的发行计划允许执行该操作。","AbstractBizResource_197","tmc-cfm-common",new Object[0]);
	}		

	public String getBondContractStatusError(){
		// Text: only an issue plan that is in progress can be extended. Unlike
		// getCbBondContractStatusError, "registered" is not accepted here.
		return ResManager.loadKDString("只能对执行中的发行计划展期，请重新选择数据。","AbstractBizResource_190","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbContractStatusIngError(){
		return ResManager.loadKDString("只有合同状态为执行中的合同单允许执行该操作。","AbstractBizResource_15","tmc-cfm-common",new Object[0]);
	}
	
	public String getBondContractEndDateError(){
		// Text: the issue plan's end date is empty, so it cannot be extended. An extension needs
		// an existing end date to compare against.
		return ResManager.loadKDString("该发行计划的结束日期为空，不允许展期，请重新选择数据。","AbstractBizResource_191","tmc-cfm-common",new Object[0]);
	}

	/**
	 * Wording for the not-drawn-amount check is left to each subclass, so different business
	 * variants can phrase it differently.
	 */
	public abstract String getCbNotDrawamount();

	public String getCbContractExtended(){
		// Pattern with one %s before the colon. For example, String.format(msg, "C001") yields
		// "C001:已存在展期单。", meaning an extension bill already exists for C001.
		return ResManager.loadKDString("%s:已存在展期单。","AbstractBizResource_16","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbIslimitCheck(){
		return ResManager.loadKDString("限制性条件说明不能为空。","AbstractBizResource_17","tmc-cfm-common",new Object[0]);
	}

	public String getEbExpiredateMin(){
		// The single %s is the pre-extension expiry date. The new expiry may equal it, since the
		// rule reads "greater than or equal".
		return ResManager.loadKDString("展期后合同到期日期必须大于等于展期前合同到期日期%s。","AbstractBizResource_18","tmc-cfm-common",new Object[0]);
	}

	public String getEbBoExpiredateMin(){
		// Issue-plan version of getEbExpiredateMin: the end date after extension must be on or
		// after the end date before extension, shown through %s.
		return ResManager.loadKDString("展期后结束日期必须大于等于展期前结束日期%s。","AbstractBizResource_192","tmc-cfm-common",new Object[0]);
	}
	
    /**
     * Three extension texts whose wording each subclass must supply: an existing-extension notice,
     * a submit confirmation, and a submit-success notice.
     */
    public abstract String getEbContractExtended();
    public abstract String getEbConfirmSumbit();
    public abstract String getEbSubmitSuccess();

    public abstract String getEbEntryExisunaudit();

    public abstract String getEbEntryExisclosed();

    @Deprecated
	public abstract String getDiffCurrencyLoanMsg();

    public abstract String getDiffCurrencyRepayMsg();
	
	// 展期模块
	public String getEbBizDateOut(){
		// The positions fix the argument order: %1$s is the contract start date and %2$s the
		// contract end date. Both bounds are inclusive for the extension signing date.
		return ResManager.loadKDString("展期签订日期必须大于等于合同开始日期%1$s,小于等于合同结束日期%2$s。","AbstractBizResource_19","tmc-cfm-common",new Object[0]);
	}

	public String getEbContractbillNotNull(){
		// Text: "please select a contract first". It is shown before extension data that depends
		// on a contract can be entered.
		return ResManager.loadKDString("请先选择合同单。","AbstractBizResource_20","tmc-cfm-common",new Object[0]);
	}

	public abstract String getEbUnauditRepayPlandate();

	public String getEbUnauditContractinit(){
		// Text: an initialization extension bill cannot be reverse audited. It mirrors
		// getCbUnauditContractInit for contracts.
		return ResManager.loadKDString("初始化展期单不能反审核。","AbstractBizResource_21","tmc-cfm-common",new Object[0]);
	}

	/**
	 * Draw-amount checks whose wording comes from the subclass. Only their names are fixed here.
	 */
	public abstract String getLbDrawamountZeroChecksum();
	public abstract String getLbDrawamountChecksum();
	public abstract String getLbLessThanNotDrawAmountCheck();
	public abstract String getLbOngoingBillCheck();
	public String getLbPreAmtIsNotnull(){
		// The wording forbids only zero for the expected principal, not emptiness. Emptiness has
		// separate messages, such as getExRepaymentDateNull for dates.
		return ResManager.loadKDString("预计还款/收回本金不允许为0。","AbstractBizResource_22","tmc-cfm-common",new Object[0]);
	}

	public String getLbPreInstAmtIsNotnull(){
		// The %s is the plan row number. For example, String.format(msg, 2) produces
		// "第【2】行，预计利息不允许为0。"
		return ResManager.loadKDString("第【%s】行，预计利息不允许为0。","AbstractBizResource_188","tmc-cfm-common",new Object[0]);
	}   

	public String getLbPreInstAccountIsNotnull(){
		// Row-numbered message: the interest payment account of row %s must not be empty.
		return ResManager.loadKDString("第【%s】行，付息账户不允许为空。","AbstractBizResource_198","tmc-cfm-common",new Object[0]);
	}

	public String getLbPreAmtIsLessYetAmt(){
		// Two positional slots, row first and then the principal already repaid. For example,
		// String.format(msg, 3, "500.00") gives "第【3】行，预计还款/收回本金不能小于已还/已回收本金【500.00】。"
		return ResManager.loadKDString("第【%1$s】行，预计还款/收回本金不能小于已还/已回收本金【%2$s】。","AbstractBizResource_145","tmc-cfm-common",new Object[0]);
	}	

	public String getLbExrepaymentdateCheck(){
		// Text: no two expected repayment dates may be equal. Duplicate dates in the repayment
		// plan are reported with this message.
		return ResManager.loadKDString("预计还款/收回日期不允许相等。","AbstractBizResource_23","tmc-cfm-common",new Object[0]);
	}

	public String getLbExInstdateCheck(){
		// Interest-plan counterpart of getLbExrepaymentdateCheck: expected interest dates must be
		// distinct.
		return ResManager.loadKDString("预计付/收息日期不允许相等。","AbstractBizResource_187","tmc-cfm-common",new Object[0]);
	}	

	public String getLbPreInstDateIsNotnull(){
		// Row-numbered message for an empty expected interest date.
		return ResManager.loadKDString("第【%s】行，预计付/收息日期不允许为空。","AbstractBizResource_189","tmc-cfm-common",new Object[0]);
	}   	

	public abstract String getLbExdrawamountCheck();

	public String getLbLoanbillpushrecbillError(){
		// %1$s is the bill number and %2$s the failure detail from generating the receipt bill.
		// For example, with "L01" and "timeout" the text reads "单据编号:L01 生成收款单失败,失败信息: timeout。"
		return ResManager.loadKDString("单据编号:%1$s 生成收款单失败,失败信息: %2$s。","AbstractBizResource_24","tmc-cfm-common",new Object[0]);
	}     

	public String getLbLoanbillpushPaybillError(){
		// Same two-slot layout as getLbLoanbillpushrecbillError, but for generating a payment bill
		// instead of a receipt bill.
		return ResManager.loadKDString("单据编号:%1$s 生成付款单失败,失败信息: %2$s。","AbstractBizResource_25","tmc-cfm-common",new Object[0]);
	}     	

	/**
	 * Push-failure texts for repayment and interest bills, supplied by each subclass.
	 */
	public abstract String getLbLoanbillPushRepaymentbillError();

	public abstract String getLbPushrepaymentbillError();

	public abstract String getLbPushInterestBillError();

	public abstract String getLbLoanbillPushInterestBillError();

	public String getLbBatcherror(){
		// Duplicate of getCbBatchError's key. Either getter can be used and both return the same
		// text.
		return ResManager.loadKDString("不支持批量操作,请重新选择数据。","AbstractBizResource_12","tmc-cfm-common",new Object[0]);
	}

	public abstract String getLbDrawamountCheckNull();   

	public String getLbCreditamountCheckNull(){
		// Text: "please fill in the share amount". It has no placeholder, so the caller must add
		// any row context itself.
		return ResManager.loadKDString("请填写份额金额。","AbstractBizResource_26","tmc-cfm-common",new Object[0]);
	}   	

	public String getLbBizdateCheckNull(){
		// Text: "please fill in the loan date". It belongs to the same group of missing-field
		// prompts as getLbExpiredateCheckNull.
		return ResManager.loadKDString("请填写放款日期。","AbstractBizResource_27","tmc-cfm-common",new Object[0]);
	}   

	public String getLbExpiredateCheckNull(){
		// Text: "please fill in the expiry date".
		return ResManager.loadKDString("请填写到期日期。","AbstractBizResource_28","tmc-cfm-common",new Object[0]);
	} 

	public abstract String getLbRepaymentplan_CheckError();

	public abstract String getLbRepaymentplan_OpError();

	public abstract String getLbCurrencyNotNull();
	
	public String getLbExpiredateCheck(){
		// Strict rule: the expiry date must be later than the loan date. The same day is rejected.
		return ResManager.loadKDString("到期日期必须大于放款日期。","AbstractBizResource_29","tmc-cfm-common",new Object[0]);
	}

	public abstract String getLbInterestcalCheck();
	
	public String getLbSCheduleSaveCheck(){
		// A success notice, not an error: saving worked and the periods were renumbered in order
		// of expected repayment date.
		return ResManager.loadKDString("保存成功，按预计还款日期重新排期数。","AbstractBizResource_30","tmc-cfm-common",new Object[0]);
	}  

	public String getLbInstPlanSaveCheck(){
		// Interest-plan twin of getLbSCheduleSaveCheck: the save succeeded and the periods were
		// renumbered by expected interest date.
		return ResManager.loadKDString("保存成功，按预计付/收息日期重新排期数。","AbstractBizResource_186","tmc-cfm-common",new Object[0]);
	}  

	public abstract String getLbSunauditContractInit();

	public abstract String getLbSaveConfirm();

	public abstract String getLbSaveSucc();   

	public abstract String getLbSaveTips();

	public abstract String getLbSubmitRpDateError();   

	public abstract String getLbSubmitRpAmtError();
	
	public abstract String getIbUnauditChecklast();

	public abstract String getIbUnsumbitValidatorError();

	public abstract String getIbAuditVALIDATORError();

	public abstract String getIbUnauditValidatorError();

	public abstract String getIbSubmitOnlyoneValidator();

	public abstract String getIbSubmitHavesaveValidator();

	public abstract String getPIbSubmitOnlyoneValidator();

	public abstract String getPIbSubmitHavesaveValidator();

	public abstract String getIbSavePaydateecompValidator();

	public String getIbSaveEndmorestartValidator(){
		// Settlement date must be on or after the value date, so equal dates pass. Contrast
		// getPbSaveEndmoreStartValidator, which is strict.
		return ResManager.loadKDString("结息日必须大于等于起息日。","AbstractBizResource_31","tmc-cfm-common",new Object[0]);
	}

	public String getLbSubmitCreditLimitNotNull(){
		// Text: the credit line to occupy cannot be empty.
		return ResManager.loadKDString("占用授信不能为空。","AbstractBizResource_32","tmc-cfm-common",new Object[0]);
	}
	
	public String getIbAUDITCalValidator(){
		// Text: the calculate action is not allowed while the document is in audited status.
		return ResManager.loadKDString("审核状态不能点击计算。","AbstractBizResource_33","tmc-cfm-common",new Object[0]);
	}

	public String getPayInstDateRangeValidator(){
		// Both bounds are exclusive: the payment date must be after the value date and before the
		// maturity date.
		return ResManager.loadKDString("付息日必须大于起息日，小于到期日。","AbstractBizResource_226","tmc-cfm-common",new Object[0]);
	}

	public String getPayInstDateUniqueValidator(){
		// Reported when two interest handling entries share the same payment date.
		return ResManager.loadKDString("存在相同付息日的付息处理。","AbstractBizResource_227","tmc-cfm-common",new Object[0]);
	}

	public abstract String getIbSUmbitThisdatedifflastValidator();

	public abstract String getIbMUstinputActamt();

	public String getIbMustinputBankacct(){
		// For payment bills, the paying bank account is mandatory. getIbMustinputLoanBankacct
		// covers the receiving side.
		return ResManager.loadKDString("付息单中的付息银行账号必录。","AbstractBizResource_34","tmc-cfm-common",new Object[0]);
	}

	public String getIbMustinputLoanBankacct(){
		// Receipt-side counterpart: the receiving bank account is mandatory on interest receipt
		// bills.
		return ResManager.loadKDString("收息单中的收息银行账号必录。","AbstractBizResource_35","tmc-cfm-common",new Object[0]);
	}

	public abstract String getIbMustChooseloanno();

	public String getIbMustChoosePreDate(){
		// Start-date half of the accrual period checks. getIbMustChoosePreEndDate covers the end
		// date.
		return ResManager.loadKDString("预提开始日期不能为空。","AbstractBizResource_36","tmc-cfm-common",new Object[0]);
	}

	public String getIbMustChoosePreEndDate(){
		return ResManager.loadKDString("预提结束日期不能为空。","AbstractBizResource_37","tmc-cfm-common",new Object[0]);
	}

	public abstract String getIbMustChooseBizDate();

	public abstract String getIbStartinstDateHaschange();

	public abstract String getIbIsnotrepaymentstyle();

	public String getIbDatasourcediff(){
		// Text: documents from two different data sources cannot be queried together.
		return ResManager.loadKDString("不能选择两种数据来源的单据进行联查。","AbstractBizResource_38","tmc-cfm-common",new Object[0]);
	}

	public abstract String getIbThoesnotrepaymentStyle();

	public abstract String getIbSaveBizdatecompValidator();

	public abstract String getIbUnauditContractinit();
	
	public abstract String getIbExistNotauditPreinterest();	
	
	public String getPbUnauditChecklast(){
		// Text: only the last interest accrual bill may be reverse audited. Accrual bills must be
		// undone from the most recent one backwards.
		return ResManager.loadKDString("不是最后一笔利息预提单不允许反审核。","AbstractBizResource_39","tmc-cfm-common",new Object[0]);
	}

	public String getPbSaveEndmoreStartValidator(){
		// Strict rule: the accrual end day must be later than the accrual start day.
		return ResManager.loadKDString("预提结束日必须大于预提开始日。","AbstractBizResource_40","tmc-cfm-common",new Object[0]);
	}   

	public String getPbDeleteCheckprelast(){
		// Deletion has the same last-first order as reverse audit, limited to the last saved-draft
		// accrual bill of a draw or bond issue.
		return ResManager.loadKDString("只能从该提款/债券发行的最后一个暂存的利息预提单开始删除。","AbstractBizResource_41","tmc-cfm-common",new Object[0]);
	}

	public String getPbUnsumbitCheckprelast(){
		// Withdrawal follows the same rule, applied to the last bill in submitted status.
		return ResManager.loadKDString("只能从该提款/债券发行的最后一个提交状态的利息预提单开始撤销。","AbstractBizResource_42","tmc-cfm-common",new Object[0]);
	}

	public String getPbUnauditIspushCheck(){
		// Text: reverse audit is blocked once a voucher has been generated.
		return ResManager.loadKDString("已经生成凭证不允许反审核。","AbstractBizResource_43","tmc-cfm-common",new Object[0]);
	}

	public String getPbActpreinstamtMustmorezore(){
		// Zero is rejected as well as negative values: the actual accrued interest must be greater
		// than 0.
		return ResManager.loadKDString("实际预提利息必须大于0。","AbstractBizResource_44","tmc-cfm-common",new Object[0]);
	}

	public abstract String getPbRepeatloanbillSumbit();

	public String getPbCheckpreinStop(){
		// Blocks reverse audit, withdrawal, deletion and modification of an accrual bill when an
		// audited payment bill has a payment day on or after the accrual end date.
		return ResManager.loadKDString("存在已审核状态的，“付息日”大于等于“预提结束日期”的付息单，该预提单都不允许反审核或撤销或删除或修改。","AbstractBizResource_45","tmc-cfm-common",new Object[0]);
	}

	public String getPbUnauditCheck(){
		// Text: a bill that has already been written off cannot be reverse audited.
		return ResManager.loadKDString("已冲销不允许反审核。","AbstractBizResource_46","tmc-cfm-common",new Object[0]);
	}

	//还款模块补充资源

	public abstract String getRbExistSumbit();	

	public abstract String getRbExistNotConfirm();

	public String getRbExistSaveBill(){
		// Text: the draw bill has a saved-draft repayment bill, so it cannot be reverse audited.
		return ResManager.loadKDString("该提款单存在暂存还款单，不能反审核。","AbstractBizResource_155","tmc-cfm-common",new Object[0]);
	}

	public abstract String getRbAmountMore();	

	public abstract String getRbLastPayinterest();	

	public String getRbSignsumbit(){
		// Text: batch submit is not allowed. It is an absolute ban, unlike getCbBatchError, which
		// asks the user to reselect.
		return ResManager.loadKDString("不允许批量提交。","AbstractBizResource_47","tmc-cfm-common",new Object[0]);
	}

	public String getRbLastRepayInst(){
		// A yes/no confirmation, not a hard error. The last repayment did not include interest
		// payment, and the contract must be ended by hand if no further interest is needed.
		return ResManager.loadKDString("最后一笔还款没有选付息，如果后续不再需要计息,需要手工结束合同，请问是否继续。","AbstractBizResource_173","tmc-cfm-common",new Object[0]);
	}

	public abstract String getRbRepaydateMin();

	public abstract String getRbEndinstdateMin();

	public abstract String getRbEndinstdateMinNew();

	public abstract String getRbPayinterestDateMin();

	public abstract String getRbActinterestError();

	public abstract String getRbLoanbillNotNull();

	public abstract String getRbRepayamountNotNull();

	public abstract String getRbRepayDateNotNull();

	public String getRbNotTrackdata(){
		// Text: "no linked data". It is returned when tracing related documents finds nothing.
		return ResManager.loadKDString("没有关联数据。","AbstractBizResource_48","tmc-cfm-common",new Object[0]);
	}

	public String getRbTrackNotselectrow(){
		// Prompt to pick a principal and interest repayment document before running a linked
		// query.
		return ResManager.loadKDString("请选择还本付息的单据进行联查。","AbstractBizResource_49","tmc-cfm-common",new Object[0]);
	}

	public String getRbUnauditContractinit(){
		// Text: an initialization repayment bill cannot be reverse audited. It follows the pattern
		// of getCbUnauditContractInit and getEbUnauditContractinit.
		return ResManager.loadKDString("初始化还款单不能反审核。","AbstractBizResource_50","tmc-cfm-common",new Object[0]);
	}

	public String getInbLoanorgSame(){
		// Text: within the group, lender and borrower cannot be the same fund organization.
		return ResManager.loadKDString("集团内贷款人与借款人不能是同一个资金组织。","AbstractBizResource_51","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbFinorginfoCheck(){
		// Text: an out-of-group lender must not carry a corresponding business unit.
		return ResManager.loadKDString("集团外贷款人存在“对应业务单元”，不符合条件。","AbstractBizResource_52","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbStartdateNotNull(){
		// Initialization-side empty-field messages for contract start date, end date, extension
		// signing date, extended expiry date and extension rate follow.
		return ResManager.loadKDString("合同开始日期不能为空。","AbstractBizResource_53","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbEnddateNotNull(){
		return ResManager.loadKDString("合同结束日期不能为空。","AbstractBizResource_54","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbRenewaldateNotNull(){
		return ResManager.loadKDString("展期签订日期不能为空。","AbstractBizResource_55","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbRenewalexpiredateNotNull(){
		return ResManager.loadKDString("展期后合同到期日期不能为空。","AbstractBizResource_56","tmc-cfm-common",new Object[0]);
	}
	
	public String getInbRenewalinterestrateNotNull(){
		// Carries the same literal "(%)" as getCbIntereStrateNotNull. The same warning against
		// passing it through String.format applies.
		return ResManager.loadKDString("展期利率（%）不能为空。","AbstractBizResource_57","tmc-cfm-common",new Object[0]);
	}

	public abstract String getInbReceivedateCheck();

	public abstract String getInbExpiredateCheck();

	public abstract String getInbStartdateCheck();

	public abstract String getInbCreditamountCheck();

	public abstract String getInbcreditamountCheck();

	public abstract String getInbRepayamountCheck();

	public abstract String getInbRepayadateNotNull();
	
	public abstract String getInbRepayadateCheck();
	
	public abstract String getInbEndinstdateNotNull();
	
	public abstract String getInbEndinstdateCheck();
	
	public abstract String getInbEndpreinstdateCheck();

	public abstract String getInbEndpreinstdateLdcheck();
	
	public abstract String getInbLoanexpiredateNotnull();
	
	public abstract String getInbLoanexpiredateCheck();
	
	public abstract String getrepayByPlanLoansCheck();

	@Deprecated
	public abstract String getRbRepaydateCompPlan();

	public String getInbRepaysubentryNotnull(){
		// %s is the row of the draw/issue detail entry whose repayment plan is missing. For
		// example, row 4 gives "请填写“提款/发行信息明细”第4行“还款计划”。"
		return ResManager.loadKDString("请填写“提款/发行信息明细”第%s行“还款计划”。","AbstractBizResource_58","tmc-cfm-common",new Object[0]);
	}

	public String getInbExrepaymentdateNotnull(){
		// %1$s is the detail row and %2$s the row inside that detail's repayment plan. The caller
		// must pass them in that order.
		return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期不能为空。","AbstractBizResource_59","tmc-cfm-common",new Object[0]);
	}   

	public String getInbExdrawamountNotnull(){
		// Same two-row addressing as getInbExrepaymentdateNotnull, here for an empty expected
		// principal.
		return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还本金不能为空。","AbstractBizResource_60","tmc-cfm-common",new Object[0]);
	}		

	public String getInbExrepaymentdateCheck(){
		// Four slots: detail row, plan row, loan date, and expiry date. The date window is
		// exclusive at the loan date and inclusive at the expiry date.
		return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于放款日期%3$s,小于等于到期日期%4$s。","AbstractBizResource_61","tmc-cfm-common",new Object[0]);
	}

	public String getInbExrepaymentdateMax(){
		// %3$s is the previous row's date. Plan dates must rise strictly row by row, so an equal
		// date also triggers this message.
		return ResManager.loadKDString("“提款信息明细”第%1$s行,“还款计划”第%2$s行预计还款日期必须大于上一行预计还款日期%3$s。","AbstractBizResource_62","tmc-cfm-common",new Object[0]);
	}

	public String getInbExdrawamountCheck(){
		// %s is the detail row whose plan principals do not add up to exactly the draw amount. For
		// example, plan rows of 40 and 50 against a draw of 100 would fail.
		return ResManager.loadKDString("“提款信息明细”第%s行,“还款计划”预计还本金合计必须等于提款金额。","AbstractBizResource_63","tmc-cfm-common",new Object[0]);
	}

	public abstract String getInbLoadacctbankCheck();

	public String getInbEndinitNocbill(){
		// Coding-rule messages, one per bill type: contract, draw number, repayment, interest
		// payment and extension. Each is reported when no numbering rule is set up for that type.
		return ResManager.loadKDString("没有配置借款合同编码规则,请配置编码规则。","AbstractBizResource_64","tmc-cfm-common",new Object[0]);
	}

	public String getInbEndinitNolbill(){
		return ResManager.loadKDString("没有配置提款编号编码规则,请配置编码规则。","AbstractBizResource_65","tmc-cfm-common",new Object[0]);
	}     

	public String getInbEndinitNorbill(){
		return ResManager.loadKDString("没有配置还款单编码规则,请配置编码规则。","AbstractBizResource_66","tmc-cfm-common",new Object[0]);
	}    

	public String getInbEndinitNoibill(){
		return ResManager.loadKDString("没有配置付息单编码规则,请配置编码规则。","AbstractBizResource_67","tmc-cfm-common",new Object[0]);
	}   

	public String getInbEndinitNoebill(){
		return ResManager.loadKDString("没有配置展期单编码规则,请配置编码规则。","AbstractBizResource_68","tmc-cfm-common",new Object[0]);
	} 

	public String getInbDisendinit1bill(){
		// Un-initialization is refused when non-initialization draw bills exist. The following
		// getters repeat this for interest, accrual and repayment bills.
		return ResManager.loadKDString("合同已经存在非初始化的提款单,无法反初始化。","AbstractBizResource_69","tmc-cfm-common",new Object[0]);
	}  

	public String getInbDisendinitIbILL(){
		return ResManager.loadKDString("合同已经存在非初始化的付息单,无法反初始化。","AbstractBizResource_70","tmc-cfm-common",new Object[0]);
	}   

	public String getInbDisendinitPbill(){
		return ResManager.loadKDString("合同已经存在利息预提单,无法反初始化。","AbstractBizResource_71","tmc-cfm-common",new Object[0]);
	} 	

	public String getInbEndinitInitstatus(){
		// Initialization requires the "initializing" status. getInbDisendinitInitstatus requires
		// "initialized" for the reverse action.
		return ResManager.loadKDString("单据初始化状态不是初始化中,不允许初始化。","AbstractBizResource_72","tmc-cfm-common",new Object[0]);
	}   

	public String getInbDisendinitInitstatus(){
		return ResManager.loadKDString("单据初始化状态不是已初始化,不允许反初始化。","AbstractBizResource_73","tmc-cfm-common",new Object[0]);
	} 

	public String getInbSaveInited(){
		// Text: initialization is complete, so editing and saving are not allowed.
		return ResManager.loadKDString("已完成初始化，不允许编辑保存。","AbstractBizResource_74","tmc-cfm-common",new Object[0]);
	}

	public String getInbDisendinitRbill(){
		return ResManager.loadKDString("合同已经存在非初始化的还款单,无法反初始化。","AbstractBizResource_75","tmc-cfm-common",new Object[0]);
	} 

	public abstract String getInbEndLoanNotNull();

	public String getUcbUniqueBusinessCode() {
		// %s is the business code that already has an occupation bill.
		return ResManager.loadKDString("已存在业务编号[%s]的占用单。","AbstractBizResource_76","tmc-cfm-common",new Object[0]);
	}

	public String getNotAllowUnSubmit() {
		// An existing release bill for an occupation bill blocks both withdrawal and, in
		// getNotAllowUnAudit, reverse audit.
		return ResManager.loadKDString("已存在该占用单的释放单，不能撤回。","AbstractBizResource_77","tmc-cfm-common",new Object[0]);
	}

	public String getNotAllowUnAudit() {
		return ResManager.loadKDString("已存在该占用单的释放单，不能反审核。","AbstractBizResource_78","tmc-cfm-common",new Object[0]);
	}

	public String getBusinessCodeNotAllowRepeat() {
		return ResManager.loadKDString("业务编号不允许重复。","AbstractBizResource_79","tmc-cfm-common",new Object[0]);
	}

	public String getRateAdjustStyleNotNull() {
		return ResManager.loadKDString("利率重置方式不能为空。","AbstractBizResource_80","tmc-cfm-common",new Object[0]);
	}

	public String getRateTypeNotNull() {
		return ResManager.loadKDString("利率类型不能为空。","AbstractBizResource_81","tmc-cfm-common",new Object[0]);
	}

	public String getReferenceRateNotNull() {
		return ResManager.loadKDString("参考利率不能为空。","AbstractBizResource_82","tmc-cfm-common",new Object[0]);
	}
	
	public String getExtReferenceRateNotNull() {
		return ResManager.loadKDString("展期参考利率不能为空。","AbstractBizResource_207","tmc-cfm-common",new Object[0]);
	}

	public String getRateadjustDateRange() {
		// The first rate reset date must be strictly before the contract end date.
		return ResManager.loadKDString("首次利率重置日必须小于合同结束日期。","AbstractBizResource_85","tmc-cfm-common",new Object[0]);
	}

	public String getLoanRateadjustDateRange() {
		// Draw-level version of the rate-date rule: the first rate fixing date must be strictly
		// before the expiry date.
		return ResManager.loadKDString("首次利率确定日必须小于到期日期。","AbstractBizResource_239","tmc-cfm-common",new Object[0]);
	}

	public String getSofrLoanRateadjustDateRange() {
		// Under SOFR the rule turns around: the first rate fixing date may be on or before the
		// value date, but never after it.
		return ResManager.loadKDString("SOFR利率下,首次利率确定日不能大于起息日。", "AbstractBizResource_231", "tmc-cfm-common", new Object[0]);
	}

	public String getRateadjustDateNotNull() {
		return ResManager.loadKDString("首次利率重置日不能为空。","AbstractBizResource_86","tmc-cfm-common",new Object[0]);
	}

	public String getRateAdjustCycleNotNull() {
		return ResManager.loadKDString("利率重置周期不能为空。","AbstractBizResource_87","tmc-cfm-common",new Object[0]);
	}

	public String getLoanRateAdjustCycleTypeNotNull() {
		// Entry-level variants of the rate reset cycle checks. Cycle type and cycle length have
		// separate messages.
		return ResManager.loadKDString("分录利率重置周期类型不能为空。","AbstractBizResource_139","tmc-cfm-common",new Object[0]);
	}

	public String getLoanRateAdjustCycleNotNull() {
		return ResManager.loadKDString("分录利率重置周期不能为空。","AbstractBizResource_140","tmc-cfm-common",new Object[0]);
	}

	public String exrRateAdjustDateCanNotNull() {
		return ResManager.loadKDString("首次展期利率重置日不能为空。","AbstractBizResource_88","tmc-cfm-common",new Object[0]);
	}

	public abstract String exrRateAdjustDateRangeCtl();

	public String initBillRateloanrateadjuststyleCanNotNull() {
		// Text: for a floating rate type, the rate reset method in the draw information cannot be
		// empty.
		return ResManager.loadKDString("利率类型为浮动利率,提款信息中利率重置方式不能为空。","AbstractBizResource_92","tmc-cfm-common",new Object[0]);
	}

	public String chooseDataIsNull() {
		// Same key as getCbNotRow, so both always show identical text.
		return ResManager.loadKDString("请选择要执行的数据。","AbstractBizResource_11","tmc-cfm-common",new Object[0]);
	}

	public String getRatesignNotNull() {
		return ResManager.loadKDString("利率浮动基点（符号）不能为空。","AbstractBizResource_93","tmc-cfm-common",new Object[0]);
	}
	
	public String getConfirmStatus() {
		// Confirm is limited to data awaiting confirmation. The following getters cover reverse
		// audit and cancel-confirm restrictions.
		return ResManager.loadKDString("只有待确认的业务数据才能执行确认操作。","AbstractBizResource_94","tmc-cfm-common",new Object[0]);
	}

	public String getUnauditConfirmStatus() {
		// Text: confirmed data cannot be reverse audited, and confirmation must be cancelled
		// first.
		return ResManager.loadKDString("操作失败，已确认的业务数据不能反审核，请联系相关人员取消确认后再进行操作。","AbstractBizResource_95","tmc-cfm-common",new Object[0]);
	}

	public String getUnConfirmInitData() {
		return ResManager.loadKDString("初始化数据不能取消确认。","AbstractBizResource_96","tmc-cfm-common",new Object[0]);
	}

	public String getCbUnConfirmContractStatus() {
		return ResManager.loadKDString("合同状态必须为已登记才能取消登记。","AbstractBizResource_97","tmc-cfm-common",new Object[0]);
	}
	
	public String getUnConfirmOutGroupData() {
		return ResManager.loadKDString("集团外数据不允许取消确认。","AbstractBizResource_98","tmc-cfm-common",new Object[0]);
	}

	public abstract String getEbEntryUnauditUse();

	public String getUnConfirmSameSourceData() {
		return ResManager.loadKDString("同源数据不允许取消确认。","AbstractBizResource_99","tmc-cfm-common",new Object[0]);
	}

	public String getExistTargetBillError() {
		// Two texts with near-identical meaning, "a downstream document exists", under distinct
		// keys _100 and _209. Each can be translated on its own.
		return ResManager.loadKDString("操作失败，已存在下游单据。","AbstractBizResource_100","tmc-cfm-common",new Object[0]);
	}

	public String getExistDownBillError() {
		return ResManager.loadKDString("操作失败，已有下游单据。","AbstractBizResource_209","tmc-cfm-common",new Object[0]);
	}

	public String getExistTargetBillDetail() {
		// %1$s is a document type name and %2$s its number. For example, ("付款", "P1") gives
		// "付款单据[P1]。"
		return ResManager.loadKDString("%1$s单据[%2$s]。","AbstractBizResource_101","tmc-cfm-common",new Object[0]);
	}

	public String getLoanCurrencyNotNull() {
		return ResManager.loadKDString("贷款币种不能为空。","AbstractBizResource_102","tmc-cfm-common",new Object[0]);
	}

	public String getLoanFundOrgNotNull() {
		return ResManager.loadKDString("借款人不能为空。","AbstractBizResource_103","tmc-cfm-common",new Object[0]);
	}

	public String getBillNoPrefix() {
		// A prefix meant to be joined to another message. For example, String.format(msg, "B7") +
		// another text gives "单据[B7]：" followed by that text.
		return ResManager.loadKDString("单据[%s]：","AbstractBizResource_104","tmc-cfm-common",new Object[0]);
	}

	public String getProductIsCallint() {
		// Text: the operation is not allowed when the financing model is non-interest-bearing.
		return ResManager.loadKDString("融资模型为不计息不允许执行该操作。","AbstractBizResource_105","tmc-cfm-common",new Object[0]);
	}

	public String getConfirmStatusError(){
		return ResManager.loadKDString("只有已确认状态的单据允许执行该操作。","AbstractBizResource_106","tmc-cfm-common",new Object[0]);
	}

	public String getUnRepayAmtIsNotNull(){
		// Zero unpaid principal blocks the operation; only a positive amount passes.
		return ResManager.loadKDString("未还/未收本金大于0才能进行该操作。","AbstractBizResource_210","tmc-cfm-common",new Object[0]);
	}

	public abstract String getCbUnauditLoanDrawType();   	 

	public abstract String getIbConfirmVALIDATORError();

	public abstract String getIbUnConfirmValidatorError();

	public abstract String getIbUnConfirmChecklast();

	public abstract String getIbUnAuditPayCorInt();

	public abstract String getIbRePayBiz();

	public abstract String getIbUnConfirmPayIntBill();

	public String getIbMustChooseInvestloanno(){
		return ResManager.loadKDString("请先选择一个放款单编号。","AbstractBizResource_107","tmc-cfm-common",new Object[0]);
	}

	public String getPayBillStatusConfirmStatusError(){
		// Both conditions are required before a payment bill can be generated: audited bill status
		// and confirmed confirmation status.
		return ResManager.loadKDString("单据状态为“已审核”，且确认状态为“已确认”的贷款放款，才能关联生成付款单。","AbstractBizResource_108","tmc-cfm-common",new Object[0]);
	}

	public String getRecBillStatusConfirmStatusError(){
		// Generic form of getPayBillStatusConfirmStatusError: %1$s is the source document name and
		// %2$s the target document name.
		return ResManager.loadKDString("单据状态为“已审核”，且确认状态为“已确认”的%1$s，才能关联生成%2$s。","AbstractBizResource_109","tmc-cfm-common",new Object[0]);
	}

	public String getpush2InverstRepaymentError(){
		// Loans whose business status is "lending" or "settled" cannot have principal recovered.
		// The next getter applies the same states to interest receipt.
		return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行本金收回操作。","AbstractBizResource_110","tmc-cfm-common",new Object[0]);
	}

	public String getpush2InvestInterestError(){
		return ResManager.loadKDString("放款业务状态为放款中/已结清的放款单不能进行收息。","AbstractBizResource_111","tmc-cfm-common",new Object[0]);
	}

	public String getLbInvestLoanbillPushRepaymentbillError(){
		return ResManager.loadKDString("已审批状态的放款单才能进行本金收回。","AbstractBizResource_112","tmc-cfm-common",new Object[0]);
	}

	public String getLbInvestPushInterestBillError(){
		return ResManager.loadKDString("已审批状态的放款单才能进行收息。","AbstractBizResource_113","tmc-cfm-common",new Object[0]);
	}

	public abstract String getEbEntryExisunconfirm();
	
	public abstract String getEbEntryUnConfirmUse();
	
	public abstract String getEbUnConfirmRepayPlandate();

	public String getAcctBankNotNull() {
		// Bank-account empty-field messages for each role: draw account, lending account, issuer,
		// borrower, lender, and loan-out account.
		return ResManager.loadKDString("提款银行账号不能为空。","AbstractBizResource_114","tmc-cfm-common",new Object[0]);
	}
	
	public String getLoanAcctBankNotNull() {
		return ResManager.loadKDString("放款账号不能为空。","AbstractBizResource_222","tmc-cfm-common",new Object[0]);
	}

	public String getBondAcctBankNotNull() {
		return ResManager.loadKDString("发行人账号不能为空。","AbstractBizResource_115","tmc-cfm-common",new Object[0]);
	}

	public String getContractAcctBankNotNull() {
		return ResManager.loadKDString("借款人银行账号不能为空。","AbstractBizResource_116","tmc-cfm-common",new Object[0]);
	}

	public String getLoanInvestFundOrgNotNull() {
		// Uses key AbstractBizResource_103 like getLoanFundOrgNotNull, so both return the same
		// text.
		return ResManager.loadKDString("借款人不能为空。","AbstractBizResource_103","tmc-cfm-common",new Object[0]);
	}

	public String getLbLoanCurrencyNotNull() {
		// Same Chinese text as getLoanCurrencyNotNull but a different key (_117 vs _102), so the
		// two resolve separately.
		return ResManager.loadKDString("贷款币种不能为空。","AbstractBizResource_117","tmc-cfm-common",new Object[0]);
	}
	
	public String getLoantypeNotNull() {
		return ResManager.loadKDString("贷款类型不能为空。","AbstractBizResource_118","tmc-cfm-common",new Object[0]);
	}
	public String getclientOrgNotNull() {
		// Conditional wording: the entrusted institution is required only when the loan type is
		// entrusted loan.
		return ResManager.loadKDString("贷款类型为委托贷款,受托机构不能为空。","AbstractBizResource_119","tmc-cfm-common",new Object[0]);
	}
	public String getContractLoanerAcctBankNotNull() {
		return ResManager.loadKDString("贷款人银行账号不能为空。","AbstractBizResource_120","tmc-cfm-common",new Object[0]);
	}
	public String getLoanerAcctBankNotNull() {
		return ResManager.loadKDString("放款银行账号不能为空。","AbstractBizResource_121","tmc-cfm-common",new Object[0]);
	}
	public String getProductFactorySaveVolidError() {
		// Text: when the currency rule is "specified currency", the specified currency field is
		// required.
		return ResManager.loadKDString("币种规则为指定币种时，指定币种字段必填。","AbstractBizResource_122","tmc-cfm-common",new Object[0]);
	}

	public abstract String getAdjustOpVolidError();

	public String getAdjustVolidError() {
		// Rate reset records are allowed only for a floating rate whose reset method is manual or
		// periodic. The bond variant below allows manual only.
		return ResManager.loadKDString("只有浮动利率且利率重置方式为手工重置或周期性重置时，才能维护利率重置记录。","AbstractBizResource_123","tmc-cfm-common",new Object[0]);
	}

	public String getBondAdjustVolidError() {
		return ResManager.loadKDString("只有浮动利率且利率重置方式为手工调整时，才能操作利率重置。","AbstractBizResource_196","tmc-cfm-common",new Object[0]);
	}

	public String getRateAdjustCycleTypeNotNull() {
		// Text: the reset cycle must be given as months or weeks.
		return ResManager.loadKDString("利率重置周期需要指定月或周。","AbstractBizResource_124","tmc-cfm-common",new Object[0]);
	} 

	public String getRateAdjustCycleCanNotLessThanZero() {
		// Zero passes this rule; only negative cycles are reported.
		// getRatefloatPointCanNotLessThanZero does the same for the float basis points.
		return ResManager.loadKDString("重置周期不能小于0。","AbstractBizResource_125","tmc-cfm-common",new Object[0]);
	} 	

	public String getSettleIntModeNotNull() {
		return ResManager.loadKDString("结算方式不能为空。","AbstractBizResource_126","tmc-cfm-common",new Object[0]);
	} 	

	public String getContractNameNotNull() {
		return ResManager.loadKDString("合同名称不能为空。","AbstractBizResource_127","tmc-cfm-common",new Object[0]);
	} 

	public String getRatefloatPointCanNotLessThanZero() {
		return ResManager.loadKDString("利率浮动基点不能小于0。","AbstractBizResource_129","tmc-cfm-common",new Object[0]);
	} 		

	public String getCreditorCanNotNull() {
		return ResManager.loadKDString("债权人不能为空。","AbstractBizResource_130","tmc-cfm-common",new Object[0]);
	} 	   		

	public String getHaveRateAdjustBillCannotDO() {
		// Text: an existing rate adjustment record blocks reverse audit of the draw until the
		// adjustment bill is reverse audited.
		return ResManager.loadKDString("该提款有利率调整记录,不能反审核,请先反审核利率调整单。","AbstractBizResource_131","tmc-cfm-common",new Object[0]);
	} 

	public String getLbSubmitHaveRateAdjustBill() {
		// Text: the contract rate has changed since the draw was entered, so the user must draw
		// again.
		return ResManager.loadKDString("合同利率已经调整，请重新提款。","AbstractBizResource_132","tmc-cfm-common",new Object[0]);
	} 
	
	public abstract String getCbOnlyOnceLoan();
	public abstract String getValidContractIsNotNull();
	public abstract String getStartDateAfterEndDate();
	public abstract String getLoanDateAfterEndDate();
	
	public String getLoanDateBeforeStartDate() {
		// Looked up under a CfmNewBizResource key rather than an AbstractBizResource one. The text
		// matches getDrawDateLessThanStartDate (_235).
		return ResManager.loadKDString("放款日期不能小于合同开始日期。","CfmNewBizResource_316","tmc-cfm-common",new Object[0]);
	}
	
	public String getStartDateExtendEndDate() {
		// Text: the loan date cannot be later than the expiry date after extension.
		return ResManager.loadKDString("放款日期不能大于展期后到期日。","AbstractBizResource_181","tmc-cfm-common",new Object[0]);
	}

	public String getInterestSettledPlanNotNull() {
		return ResManager.loadKDString("结息方案不能为空。","AbstractBizResource_133","tmc-cfm-common",new Object[0]);
	} 

	public String getStagePlanNotNull() {
		return ResManager.loadKDString("分期还款方案不能为空。","AbstractBizResource_134","tmc-cfm-common",new Object[0]);
	} 

	public String getProductFactoryPayPlanVolidError() {
		// Text: equal principal-and-interest, equal principal, and equal principal-equal interest
		// repayment all require repaying by plan.
		return ResManager.loadKDString("还款方式为等额本息、等额本金、等本等息时,必须按还款计划还款，请修改。","AbstractBizResource_135","tmc-cfm-common",new Object[0]);
	}

	public String getConfirmSameSourceError() {
		return ResManager.loadKDString("同源数据不允确认。","AbstractBizResource_136","tmc-cfm-common",new Object[0]);
	}
	
	public String getLbDedxPushInterestBillError(){
		// Text: the same three repayment methods block this interest payment operation.
		return ResManager.loadKDString("还款方式为等额本息、等额本金、等本等息时,不能进行该付息操作。","AbstractBizResource_137","tmc-cfm-common",new Object[0]);
	} 
	
	public abstract String getLoanRateNotNull();
	public abstract String getRepaydateCompare();
	public abstract String getStartinterestDate();
	
	public String getcanNotcalIntamt() {
		// Text: the estimated interest amount came out as 0.
		return ResManager.loadKDString("测算利息金额为0。","AbstractBizResource_255","tmc-cfm-common",new Object[0]);
	}
	
	public String getCbInitIntereStrateNotNull(){
		// Row-numbered issue-entry messages follow. Each %s takes the entry row, for example 1 for
		// the first issue row.
		return ResManager.loadKDString("发行信息分录第【%s】行,固定息票率不能为空。","AbstractBizResource_141","tmc-cfm-common",new Object[0]);
	}
	
	public String getInitRateAdjustStyleNotNull(){
		return ResManager.loadKDString("发行信息分录第【%s】行,利率重置方式不能为空。","AbstractBizResource_142","tmc-cfm-common",new Object[0]);
	}
	
	public String getInitReferenceRateNotNull(){
		return ResManager.loadKDString("发行信息分录第【%s】行,参考利率不能为空。","AbstractBizResource_211","tmc-cfm-common",new Object[0]);
	}
	
	public String getInitRateadjustDateNotNull(){
		return ResManager.loadKDString("提款/发行信息分录第【%s】行,首次利率确定日不能为空。","AbstractBizResource_144","tmc-cfm-common",new Object[0]);
	}

	public String getInitRateAdjustDatCheck() {
		// The first rate fixing date must fall between the expiry date and the expiry date after
		// extension, both inclusive.
		return ResManager.loadKDString("提款/发行信息分录第【%s】行,首次利率确定日不能早于到期日期,不能晚于展期后到期日期。", "AbstractBizResource_150", "tmc-cfm-common", new Object[0]);
	}
	
	public abstract String getLoanEntryDrawAmtIsNotNull();  
	
	public String getLoanRepayMentWayIsNotNull(){
		// Empty-field messages for repayment method, currency, loan/issue date and expiry date
		// follow.
		return ResManager.loadKDString("还款方式不能为空。","AbstractBizResource_146","tmc-cfm-common",new Object[0]);
	}  
	
	public String getInitCurrenyIsNotNull(){
		return ResManager.loadKDString("币种不能为空。","AbstractBizResource_156","tmc-cfm-common",new Object[0]);
	} 
	
	public String getLoanEntryLoanDateIsNotNull(){
		return ResManager.loadKDString("放款/发行日期不能为空。","AbstractBizResource_157","tmc-cfm-common",new Object[0]);
	} 
	
	public String getLoanEntryExpireDateIsNotNull(){
		return ResManager.loadKDString("到期日期不能为空。","AbstractBizResource_158","tmc-cfm-common",new Object[0]);
	} 
	
	public String getLoanBondEntryRepayMentWayIsNotNull(){
		return ResManager.loadKDString("发行信息分录第【%s】行,还款方式不能为空。","AbstractBizResource_147","tmc-cfm-common",new Object[0]);
	} 
	
	public String getInitExtRateAdjustStyleNotNull(){
		return ResManager.loadKDString("展期利率重置方式不能为空。","AbstractBizResource_148","tmc-cfm-common",new Object[0]);
	}
	
	public String getInitExtRateTypeNotNull(){
		return ResManager.loadKDString("展期利率类型不能为空。","AbstractBizResource_149","tmc-cfm-common",new Object[0]);
	}

	public String getBillGenTypeMsg(){
		// Reverse audit is refused for bank draw handling bills created by internal finance.
		// getRepayBillGenTypeMsg does the same for repayment handling bills.
		return ResManager.loadKDString("由内部金融创建的银行提款处理单，不允许反审核。","AbstractBizResource_152","tmc-cfm-common",new Object[0]);
	}

	public String getRepayBillGenTypeMsg(){
		return ResManager.loadKDString("由内部金融创建的银行还款处理单，不允许反审核。","AbstractBizResource_153","tmc-cfm-common",new Object[0]);
	}

	public String getCreditorAdjustVolidError() {
		// Settlement-center creditors block rate reset. getCbUnAdjustOp blocks rate adjustment for
		// the same creditor type.
		return ResManager.loadKDString("债权人类型为结算中心，不能进行利率重置操作。","AbstractBizResource_154","tmc-cfm-common",new Object[0]);
	}

	public String getCbUnAdjustOp() {
		return ResManager.loadKDString("债权人类型为结算中心，不能进行利率调整操作。","AbstractBizResource_159","tmc-cfm-common",new Object[0]);
	}

	public String getCbInterestUnAdjustOp() {
		// Text: adjustment is not allowed while a draw bill is in progress.
		return ResManager.loadKDString("存在在途的提款单，不允许调整。","AbstractBizResource_165","tmc-cfm-common",new Object[0]);
	}

	public String getUnRateAdjustByStatusOp() {
		// Rate reset scheduling needs audited status, a draw not settled, and a floating rate
		// type. Each condition has its own getter.
		return ResManager.loadKDString("单据为已审核状态才能进行利率重置调度操作。","AbstractBizResource_160","tmc-cfm-common",new Object[0]);
	}

	public String getUnRateAdjustByDrawTypeOp() {
		return ResManager.loadKDString("提款业务状态为已结清不能进行利率重置调度操作。","AbstractBizResource_228","tmc-cfm-common",new Object[0]);
	}

	public String getUnRateAdjustByInterestTypeOp() {
		return ResManager.loadKDString("利率类型为浮动才行能进行利率重置调度操作。","AbstractBizResource_229","tmc-cfm-common",new Object[0]);
	}

	public String getExtendBillGenTypeMsg(){
		// Reverse audit is refused for extension bills created by another module, in both
		// directions between internal finance and loan management.
		return ResManager.loadKDString("由内部金融创建的贷款合同展期单，不允许反审核。","AbstractBizResource_161","tmc-cfm-common",new Object[0]);
	}

	public String getIfmExtendBillGenTypeMsg(){
		return ResManager.loadKDString("由贷款管理创建的银行借款合同展期单，不允许反审核。","AbstractBizResource_162","tmc-cfm-common",new Object[0]);
	}

	public String getIfmExtendBillExitDownBill(){
		// Text: a downstream document exists, so reverse audit is not allowed.
		return ResManager.loadKDString("存在下游单据，不允许反审核。","AbstractBizResource_166","tmc-cfm-common",new Object[0]);
	}

	public String getIsNotOpenIsInstBotn(){
		// Text: the interest payment/receipt switch must be turned on first.
		return ResManager.loadKDString("请先开启付息/收息按钮。","AbstractBizResource_163","tmc-cfm-common",new Object[0]);
	}

	public String getRepayAndInstdateCompare(){
		// %s is the row's loan date. The repayment date must be strictly later than it.
		return ResManager.loadKDString("还款日必须大于该行的放款日:%s。","AbstractBizResource_164","tmc-cfm-common",new Object[0]);
	}

	public abstract String getLoanStatus();
	public abstract String getLoanConfirmStatus();
	public abstract String getLoanInterestStatus();
	public abstract String getLoanInterestConfirmStatus();
	public abstract String getLoanPreInterestStatus();
	public abstract String getLoanPreInterestConfirmStatus();

	public String checkPreIntStartEndDate() {
		// %s is the bill. The last accrual end date must fall before the configured accrual
		// period, otherwise no further accrual is allowed.
		return ResManager.loadKDString("单据:%s,上次预提结束日不能大于等于本次配置的预提期间日期,不能再预提。","AbstractBizResource_212","tmc-cfm-common",new Object[0]);
	}

	public String checkContractBillsConfirmStatus() {
		// Bill-scoped messages where each %s names the offending bill or bills still in progress.
		// The text does not fix a separator for several bills.
		return ResManager.loadKDString("单据:%s,合同状态不是执行中,已登记,不能进行此操作。","AbstractBizResource_213","tmc-cfm-common",new Object[0]);
	}

	public String checkLoanBillsConfirmStatus() {
		return ResManager.loadKDString("还有在途的提款/放款单:%s,不能进行此操作。","AbstractBizResource_214","tmc-cfm-common",new Object[0]);
	}

	public String checkRepayBillsConfirmStatus() {
		return ResManager.loadKDString("还有在途的还款/收回单:%s,不能进行此操作。","AbstractBizResource_215","tmc-cfm-common",new Object[0]);
	}

	public String checkInstBillsConfirmStatus() {
		return ResManager.loadKDString("还有在途的付息/收息单:%s,不能进行此操作。","AbstractBizResource_216","tmc-cfm-common",new Object[0]);
	}

	public String checkBatchInstBillsConfirmStatus() {
		// Batch variants add "not yet audited" to the in-progress wording.
		return ResManager.loadKDString("还有在途的批量付息/收息单:%s,未审核,不能进行此操作。","AbstractBizResource_174","tmc-cfm-common",new Object[0]);
	} 

	public String checkBatchPreInstBillsConfirmStatus() {
		return ResManager.loadKDString("还有在途的批量付息预提单:%s,未审核,不能进行此操作。","AbstractBizResource_175","tmc-cfm-common",new Object[0]);
	} 

	public String checkIsHandEndContract() {
		// Text: the bill named by %s was not ended by hand, so this operation cannot run.
		return ResManager.loadKDString("单据:%s,不是手工结束合同,不能进行此操作。","AbstractBizResource_217","tmc-cfm-common",new Object[0]);
	}

	public String checkContractBillsOpSite() {
		// %s is the data source that is not allowed to run the operation.
		return ResManager.loadKDString("数据来源为[%s],不能进行此操作。","AbstractBizResource_169","tmc-cfm-common",new Object[0]);
	}

    public String checkContractBillsAdjustOp() {
		// Text: enterprise loan contracts can only adjust contracts entered by the borrower.
		return ResManager.loadKDString("企业借款合同只能调整借款方录入的合同。","AbstractBizResource_170","tmc-cfm-common",new Object[0]);
    }

    public String checkExtBillsConfirmStatus() {
		return ResManager.loadKDString("还有在途的展期单:%s,不能进行此操作。","AbstractBizResource_218","tmc-cfm-common",new Object[0]);
	}

    public String getIbUnOpContractByHandEnd() {
		// %s is the contract that was ended by hand and is now settled. It must be activated again
		// before use.
		return ResManager.loadKDString("合同单:%s 已经手工结束变成已结清,请先激活该合同单。","AbstractBizResource_219","tmc-cfm-common",new Object[0]);
    }

	public String checkExtLoanBillHasUnauditInt() {
		// Text: an in-progress interest payment bill exists, so check before reverse audit.
		// checkExtLoanBillHasInDoingInt words the same check for audit.
		return ResManager.loadKDString("存在在途付息单，请检查后反审核。","AbstractBizResource_176","tmc-cfm-common",new Object[0]);
	}

    @Deprecated
	public String checkExtEffectDateLessThanPayIntDate() {
		return ResManager.loadKDString("已有生效期后的结息，无法反审核。","AbstractBizResource_177","tmc-cfm-common",new Object[0]);
	}

	public String checkExtLoanBillHasInDoingInt() {
		return ResManager.loadKDString("存在在途付息单，请检查后再审核。","AbstractBizResource_220","tmc-cfm-common",new Object[0]);
	}

	public String checkRateAdjustOpSite() {
		// %s names the only data source where reverse audit is permitted.
		return ResManager.loadKDString("只能在数据来源[%s]反审核。","AbstractBizResource_180","tmc-cfm-common",new Object[0]);
	}

	public String getLoanStatusNotClose() {
		// Text: the contract status is settled, so this operation cannot run.
		return ResManager.loadKDString("合同状态为已结清,不能进行此操作。","AbstractBizResource_182","tmc-cfm-common",new Object[0]);
	}

	public String checkEntryNoData() {
		return ResManager.loadKDString("分录行数据不存在，请检查后再进行操作。","AbstractBizResource_185","tmc-cfm-common",new Object[0]);
	}

	public String getRbPreinterestError(){
		// Zero is rejected: the expected interest must be strictly positive.
		return ResManager.loadKDString("预计利息金额必须大于0。","AbstractBizResource_221","tmc-cfm-common",new Object[0]);
	}

	public String getIngExtApplyBill() {
		// Text: the extension bill has an extension application in progress.
		return ResManager.loadKDString("该展期单存在在途的展期申请单,不能进行该操作。","AbstractBizResource_193","tmc-cfm-common",new Object[0]);
	}

	public String getIngRepayApplyBill() {
		return ResManager.loadKDString("存在在途的还款申请单,不能进行该操作。","AbstractBizResource_194","tmc-cfm-common",new Object[0]);
	}

	public String getIngInterstBill() {
		// %s lists in-progress interest bills dated after the repayment date. The next getter
		// covers batch interest bills.
		return ResManager.loadKDString("该单据存在还款/收回日期之后的在途利息单%s,不能进行该操作。","AbstractBizResource_252","tmc-cfm-common",new Object[0]);
	}

	public String getIngBatchInterstBill() {
		return ResManager.loadKDString("该单据存在该还款/收回日期之后的在途批量利息单%s,不能进行该操作。","AbstractBizResource_254","tmc-cfm-common",new Object[0]);
	}

	public String checkFixedRepayAmount() {
		// Same text as getPayAmtLargeThanDrawAmt under a different key (_195 vs _236). Equal
		// amounts pass, since only "greater than" is rejected.
		return ResManager.loadKDString("固定还款金额不能大于提款金额。","AbstractBizResource_195","tmc-cfm-common",new Object[0]);
	}

	public String checkBondLimit() {
		// Text: the limit is full, so activation fails.
		return ResManager.loadKDString("额度已满，无法激活。","AbstractBizResource_199","tmc-cfm-common",new Object[0]);
	}

	public String mustInputCreditorAcct() {
		// Text: the creditor bank account is mandatory.
		return ResManager.loadKDString("债权人银行账号必录。","AbstractBizResource_200","tmc-cfm-common",new Object[0]);
	}

	public String getLoansEntrysNotNull() {
		// Text: at least one draw bill entry is required.
		return ResManager.loadKDString("最少有一条提款单分录。","AbstractBizResource_201","tmc-cfm-common",new Object[0]);
	}

	public String getpayIntInfoCannotAllnull(){
		// The paid interest and the last settlement date must be entered together; one without the
		// other is reported.
		return ResManager.loadKDString("请同时录入已付利息和上次结息日。","AbstractBizResource_204","tmc-cfm-common",new Object[0]);
	}

	public String getRepayInfoCannotAllnull(){
		// Same pairing rule for repaid principal and repayment date.
		return ResManager.loadKDString("请同时录入已还本金和还款日期。","AbstractBizResource_205","tmc-cfm-common",new Object[0]);
	}

	public String checkCreditorNoData() {
		// Text: the creditor organization does not exist.
		return ResManager.loadKDString("债权人组织不存在。","AbstractBizResource_223","tmc-cfm-common",new Object[0]);
	}

	public String checkExtLoanBillHasInDoingRepay() {
		// Text: an in-progress repayment/recovery bill exists, so check before operating.
		return ResManager.loadKDString("存在在途还款/收回单，请检查后再操作。","AbstractBizResource_224","tmc-cfm-common",new Object[0]);
	}

	public String getInterestPublishPriceNotNull() {
		// Text: the issue price cannot be empty.
		return ResManager.loadKDString("发行价格不能为空。","AbstractBizResource_225","tmc-cfm-common",new Object[0]);
	}

	public String getHasExtendBillCannotDO() {
		// Text: an existing extension bill blocks reverse audit until it is reverse audited.
		return ResManager.loadKDString("该单据存在展期单,不能反审核,请先反审核展期单。","AbstractBizResource_230","tmc-cfm-common",new Object[0]);
	}

	public String getDrawAmtLessThanZero() {
		// Checks for a synchronized draw: the amount must be positive and not above the loan
		// amount, and it must equal the sum of the syndicate draw shares.
		return ResManager.loadKDString("同步提款的提款金额要大于0。","AbstractBizResource_232","tmc-cfm-common",new Object[0]);
	}

	public String getDrawAmtLargeThanAmt() {
		return ResManager.loadKDString("同步提款的提款金额不能大于借款金额。","AbstractBizResource_233","tmc-cfm-common",new Object[0]);
	}

	public String getDrawAmtNotEqLoanAmt() {
		return ResManager.loadKDString("同步提款的提款金额不等于银团信息中的提款份额金额总和。","AbstractBizResource_240","tmc-cfm-common",new Object[0]);
	}

	public String getDrawAmtNotlargeConamt() {
		// %s is the syndicate row whose draw share exceeds its contract share.
		return ResManager.loadKDString("银团信息中的第%s行，提款份额金额不能大于合同份额金额。","AbstractBizResource_241","tmc-cfm-common",new Object[0]);
	}

	public String getStartInstDateLessThanEndDate() {
		// Text: the value date of a synchronized draw cannot be later than the expiry date.
		return ResManager.loadKDString("同步提款的起息日不能晚于到期日。","AbstractBizResource_234","tmc-cfm-common",new Object[0]);
	}

	public String getDrawDateLessThanStartDate() {
		// Identical text to getLoanDateBeforeStartDate, under key _235.
		return ResManager.loadKDString("放款日期不能小于合同开始日期。","AbstractBizResource_235","tmc-cfm-common",new Object[0]);
	}

	public String getPayAmtLargeThanDrawAmt() {
		return ResManager.loadKDString("固定还款金额不能大于提款金额。","AbstractBizResource_236","tmc-cfm-common",new Object[0]);
	}

	public String getIllegalPreDate(Object para){
		// One of only two getters that pass an argument into loadKDString. With para "L1" the
		// intended text is "L1:已经预提到还清日期，不允许再次预提。"
		return ResManager.loadKDString("%s:已经预提到还清日期，不允许再次预提。","AbstractBizResource_244","tmc-cfm-common",new Object[]{para});
	}

	/**
	 * Subclasses supply this text. The parameter lets them insert the draw type or bill into their
	 * own wording.
	 */
	public abstract String getIllegalDrawType(Object para);

	public String getInvestIsnullForbidBuyBack() {
		// Text: with no investor information, a put-back operation is not allowed.
		return ResManager.loadKDString("投资人信息为空，不允许进行回售操作。","AbstractBizResource_237","tmc-cfm-common",new Object[0]);
	}

	public String getSuretyRepayAmtLessAndEqualsRepayAmt() {
		// The deposit offset may equal the repayment amount but must not exceed it.
		return ResManager.loadKDString("保证金抵扣金额必须小于等于还款金额。","AbstractBizResource_238","tmc-cfm-common",new Object[0]);
	}

    public String getRepayApplyBillPush2RepayBill() {
        // Text: the repayment application has already generated a repayment bill.
        return ResManager.loadKDString("该还款申请单已经生成还款单,不能进行此操作。","AbstractBizResource_242","tmc-cfm-common",new Object[0]);
    }

	public String getOrg() {
		// Selection prompts: first for the fund organization, then for the creditor type.
		return ResManager.loadKDString("请选择资金组织。","AbstractBizResource_245","tmc-cfm-common",new Object[0]);
	}

	public String getOrgType() {
		return ResManager.loadKDString("请先选择债权人类型。","AbstractBizResource_247","tmc-cfm-common",new Object[0]);
	}

    public String getExRepaymentDateNull() {
        // The row number fills %s, for example row 2 when that plan line lacks an expected
        // repayment or recovery date.
        return ResManager.loadKDString("第【%s】行，预计还款/本金收回日期不能为空。","AbstractBizResource_256","tmc-cfm-common",new Object[0]);
    }

	public String checkExtOnWayLoanBillApply() {
		// %s lists the unaudited or unprocessed change applications that must be cleared first.
		return ResManager.loadKDString("存在未审核或非已办理的变更申请单%s，请先处理。","AbstractBizResource_257","tmc-cfm-common",new Object[0]);
	}

	public String checkGuaranteeEntry() {
		// Text: the guarantee data linked to the credit bill was cleared, so the credit bill must
		// be chosen again.
		return ResManager.loadKDString("授信单关联的额度担保信息已被清空，请重新选择授信单。","AbstractBizResource_258","tmc-cfm-common",new Object[0]);
	}

	/**
	 * Draw-plan texts whose wording each subclass supplies: empty amount, total above the limit,
	 * date bounds, and empty date.
	 */
	public abstract String getPlanDrawAmountNull();
	public abstract String getSumPlanDrawAmountMax();
	public abstract String getPlanDrawDateMin();
	public abstract String getPlanDrawDateMax();
	public abstract String getPlanDrawDateNull();

	public abstract String getSyncDrawPlanNull();
	public abstract String getNoDrawPlanAndAmountNull();
	public abstract String getLoanStatusByApply();
	//统借统还分录反初始化校验提示信息
	public String getExistsUnifyRelation(String para) {
		// para is passed straight into the argument array. For example, "F9" is meant to yield
		// "已被放款单【F9】的统借统还分录关联，不能反初始化。"
		return ResManager.loadKDString("已被放款单【%s】的统借统还分录关联，不能反初始化。","AbstractBizResource_249","tmc-cfm-common",new Object[]{para});
	}
	//还款申请单还款时，不能为空
	public String getAtLeastOneEntry() {
		// Two conditions share one message: at least one draw entry, and a current repayment
		// amount other than 0.
		return ResManager.loadKDString("最少有一条提款单分录，且本次还款金额不能为0。","AbstractBizResource_250","tmc-cfm-common",new Object[0]);
	}

	public String getIngSubmitRepayValidator(){
		// %s names the in-progress repayment bill dated before the interest date. Its upstream
		// document then blocks the interest bill.
		return ResManager.loadKDString("该付息单对应的上游单据还存在还款日期小于付息日期的在途还款单[%s],不能进行此操作。","AbstractBizResource_253","tmc-cfm-common",new Object[0]);
	}

}
