/*
 * Drives the edit form of financing, bond and investment initialization bills. It sets defaults
 * when a bill is created or copied. It keeps mandatory marks and combo items in step with loan
 * type, interest type, repayment way and settlement mode. It keeps header start date, end date and
 * term consistent, and does the same for each loan entry row. It fills a loan row's guarantee
 * sub-rows from guarantee-use records tied to a credit limit. All state lives in the form model;
 * the entity name or form id picks which branch runs. Repay plans are generated in order:
 * beforeDoOperation, then an optional confirm, then confirmCallBack, then doGenRepayPlanOp.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class InitBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener, RowClickEventListener {

	/**
	 * Comma-joined select list for gm_guaranteeuse in getGuaranteeUseBills. setSubGmEntry reads
	 * gcontract, gamount, gratio, gcomment, gcontract.amount and gcontract.currency from the
	 * loaded records, so each of those must stay in this list.
	 */
	protected final String[] GCPROPS = {"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", 
			"gratio", "gexchrate", "gsrcbillid", "gsrcbilltype", "gdebtbalance"};
	
	/**
	 * Basedata fields that get this plugin as their before-F7 listener in registerListener.
	 * beforeF7Select has a case for every key here, and a key not listed here never reaches it.
	 */
	private static String[] BEFOREF7_PROPS = new String[]{"accountbank", "loaneracctbank", "referencerate", 
			"exreferencerate", "loan_referencerate", "finproduct", "loadacctbank"};
	
	/**
	 * The loan entry grid ends up with two row-click listeners. The anonymous one from
	 * initControlEvt shows or hides the sub-entry panels. This plugin's own entryRowClick
	 * reapplies the edit locks on paid repay plans.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		initControlEvt();
		EntryGrid loanEntryGrid = this.getControl("loanentry");
		if(loanEntryGrid != null) {
			loanEntryGrid.addRowClickListener(this);
		}
		
		for(String prop : BEFOREF7_PROPS) {
			BasedataEdit control = this.getControl(prop);
			if(control != null) {
				control.addBeforeF7SelectListener(this);
			}
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// The key of the control that opened the selection picks the filter. Account fields get an
		// org, status and classification filter, rate fields are handled by RateHelper, and
		// finproduct gets a finsource filter.
		String key = ((Control)evt.getSource()).getKey();
		switch(key) {
			case "accountbank":
			case "loaneracctbank":
			case "loadacctbank":
				acctBankF7Evt(evt, key);
				break;
				
			case "referencerate":
			case "loan_referencerate":
			case "exreferencerate":
				RateHelper.referenceRateF7Evt(evt, getModel(), getView());
				break;
			case "finproduct":
				finproductF7Evt(evt);
				break;
		}
	}
	
	/**
	 * Currency defaulting and the loaneracctbank mandatory check run first. Then the first
	 * matching branch applies type defaults. The bond and cfm_initbill branches match on the
	 * entity name, while the investment branch matches on the form id and is tested before
	 * cfm_initbill.
	 */
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		defaultCurrency();
		creditorTypeChgEvt();
		
		if("cfm_initbill_bond".equals(getModel().getDataEntityType().getName())) {//债券单据默认的业务类型为债券类型
			getModel().setValue("datasource", DataSourceEnum.BOND.getValue());
			getModel().setValue("loantype", LoanTypeEnum.BOND.getValue());
			getModel().setValue("bondtype", "fixedratebond");
			getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
		} else if("cim_invest_initbill".equals(getView().getFormShowParameter().getFormId())) {
			getModel().setValue("datasource", DataSourceEnum.INVEST.getValue());
			
			// An investment bill keeps a loan type that is already set and otherwise falls back to
			// EC. The org is copied from creditorg, and is cleared when creditorg is empty.
			String defLoanType = (String) getModel().getValue("loantype");
			if(EmptyUtil.isEmpty(defLoanType)) {
				defLoanType = BizTypeEnum.EC.getValue();
			}
			getModel().setValue("loantype", defLoanType);
			getModel().setValue("debtortype", CreditorTypeEnum.CUSTOM.getValue());
			DynamicObject creditOrg = (DynamicObject) getModel().getValue("creditorg");
			getModel().setValue("org", creditOrg != null ? creditOrg.getPkValue() : null);
		} else if("cfm_initbill".equals(getModel().getDataEntityType().getName())) {
			getModel().setValue("datasource", DataSourceEnum.CFM.getValue());
			// The default comes from the form's business-type parameter, and LOAN or SL wins over
			// EC or ENTRUST. For example, types {EC, SL} give LOAN and then creditor type BANK.
			// With none of the four types, loantype is written back empty and creditortype is left
			// alone.
			String defLoanType = (String) getModel().getValue("loantype");
			if(EmptyUtil.isEmpty(defLoanType)) {
				Set<String> biztypes = FormParameterHelper.getBizTypes(getView());
				if(biztypes.contains(BizTypeEnum.LOAN.getValue()) || biztypes.contains(BizTypeEnum.SL.getValue())) {
					defLoanType = BizTypeEnum.LOAN.getValue();
				} else {
					if(biztypes.contains(BizTypeEnum.EC.getValue()) || biztypes.contains(BizTypeEnum.ENTRUST.getValue())) {
						defLoanType = BizTypeEnum.EC.getValue();
					}
				}
			}
			getModel().setValue("loantype", defLoanType);
			if(BizTypeEnum.LOAN.getValue().equals(defLoanType) || BizTypeEnum.SL.getValue().equals(defLoanType)) {
				getModel().setValue("creditortype", CreditorTypeEnum.BANK.getValue());
			}
			if(BizTypeEnum.EC.getValue().equals(defLoanType) || BizTypeEnum.ENTRUST.getValue().equals(defLoanType)) {
				getModel().setValue("creditortype", CreditorTypeEnum.INNERUNIT.getValue());
			}
		}
	}
	
	/**
	 * A copied bill whose interest type is the agree kind is switched to fixed. Every other
	 * interest type is copied unchanged.
	 */
	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		String interestType = (String) this.getModel().getValue("interesttype");
		if (InterestTypeEnum.isAgree(interestType)) {			// 协定
			getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		OperationStatus opStatus = getView().getFormShowParameter().getStatus();
		// The loan type is read before its combo items are reset, then written back with
		// setValWithoutDataChanged so the current value survives the reset. This narrowing only
		// happens for cfm_initbill outside view mode.
		if(OperationStatus.VIEW != opStatus && "cfm_initbill".equals(getModel().getDataEntityType().getName())) {
			String loanType = (String) this.getModel().getValue("loantype");
			initLoanTypeCombo();
			TmcViewInputHelper.setValWithoutDataChanged(getModel(), "loantype", loanType);
			initCreditorTypeCombo();
		}
		
		// Bonds skip these marks because they carry their own interest fields. For other types the
		// three base fields are mandatory, and the dependent marks are recomputed from the current
		// values.
		if (!BizTypeEnum.BOND.getValue().equals(this.getModel().getValue("loantype"))) {
			TmcViewInputHelper.registerMustInput(getView(), true, new String[]{"interesttype", "basis", "repaymentway"});
			this.registerMustInputByInterestType();
			this.registerMustInputByAdustStyle();
			this.registerMustInputByRepaymentway();
		}
		
		// These two run for every bill type and status. The repayment-way combo is rebuilt from
		// the current rate, and paid plan rows of the current loan row are locked.
		this.initPayWayComb();
		this.setCanEditByRepayState();
	}
	
	/**
	 * With at least one loan row, the summary labels show the current row. With none, the
	 * repay-plan and guarantee field sets are hidden, because there is no row for them to
	 * describe.
	 */
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		if (getModel().getEntryEntity("loanentry").size() > 0) {
			// 显示当前行的子表汇总
			int rowIndex = getModel().getEntryCurrentRowIndex("loanentry");
			this.showSubEntrySummary(rowIndex);
		} else {
			this.getView().setVisible(false, new String[]{"fs_rp"});
			this.getView().setVisible(false, new String[]{"fs_gc"});
		}
	}
	
	/**
	 * Every posted-back field value passes through verifyInput. verifyInput may cancel the
	 * post-back, in which case the model keeps its old value.
	 */
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Control source = (Control) e.getSource();
		String key = source.getKey();
		Object value = e.getValue();
		
		verifyInput(key, value, e);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		
		// The row index comes from the first change in the set. termChgEvt, endDateChgEvt and
		// startDateChgEvt treat a negative index as a header change and a non-negative one as a
		// loan row change.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		String key = e.getProperty().getName();

		switch(key) {
			case "loantype":
				loanTypeChgEvt();
				break;
			case "interesttype":
				this.registerMustInputByInterestType();
				// 续贷的利率类型跟着改变
				if((boolean)this.getModel().getValue("isextend")) {
					this.getModel().setValue("renewalinteresttype", getModel().getValue("interesttype"));
				}
				setContractInterestRate();
				break;
			case "repaymentway":
				repaymentwayChgEvt();
				break;
			case "rateadjuststyle":
				this.registerMustInputByAdustStyle();
				break;
			// The header and row term fields share one handler. The row index decides whether
			// enddate or the row's expiredate is recomputed.
			case "term":
			case "loanterm":
				termChgEvt(rowIndex);
				break;
			case "enddate":
			case "expiredate":
				endDateChgEvt(rowIndex);
				break;
			// A new start date moves the dates or terms first. The contract rate is then
			// recomputed, because getRate looks up the reference rate on startdate.
			case "startdate":
			case "startinstdate":
				startDateChgEvt(rowIndex);
				setContractInterestRate();
				break;
			case "currency":
				this.changeCurrency();
				break;
			case "renewalexpiredate":
				this.changeRenewalDate(e.getChangeSet()[0].getNewValue());
				break;
			case "islimitclause":
				Boolean isLimitClause = (Boolean) e.getChangeSet()[0].getNewValue();
				if(!isLimitClause) {
					this.getModel().setValue("limitclauseexplain", "");
				}
				break;
			// A change to either amount drops the row's credit limit along with the credit amount
			// and currency shown with it.
			case "drawamount":
				clearCredit(rowIndex);
				break;
			case "creditamount":
				clearCredit(rowIndex);
				break;
			case "loaddate":
				// The summary labels carry the loan date, so they are refreshed for this row. The
				// receive date mirrors the loan date.
				this.showSubEntrySummary(rowIndex);
				// 放款日期同步赋值到到账日期
				this.getModel().setValue("receivedate", e.getChangeSet()[0].getNewValue(), rowIndex);
				break;
			//带出授信明细余额到分配列表
			case "creditlimit":
				// An empty credit limit clears the credit fields and removes only the guarantee
				// sub-rows marked gautoshow. A non-empty one rebuilds those rows from its
				// guarantee-use records.
				DynamicObject creditlimit = (DynamicObject) e.getChangeSet()[0].getNewValue();
				if (EmptyUtil.isEmpty(creditlimit)) {
					clearCredit(rowIndex);
					// 清除被授信带出的保证方式业务变化量
					this.removeAutoShowSubRow(rowIndex);
					return;
				}
				this.setGmEntry(creditlimit, rowIndex);
				break;
			// Turning the row renewal flag on copies the header renewal expiry date into the row.
			// Turning it off clears the row value.
			case "isloanextend":
				Boolean isLoanExtend = (Boolean) e.getChangeSet()[0].getNewValue();
				if(isLoanExtend) {
					this.getModel().setValue("loanexpiredate", this.getModel().getValue("renewalexpiredate"), rowIndex);
				} else {
					this.getModel().setValue("loanexpiredate",null, rowIndex);
				}
				break;
			case "isextend":
				this.setDefaultIsExtend((boolean) e.getChangeSet()[0].getNewValue());
				break;
			
			case "creditortype":
				creditorTypeChgEvt();
				break;
				
			case "creditor":
				creditorChgEvt();
				break;
			case "debtor":
				debtorChgEvt();
				break;
			case "loanrateadjuststyle":
				loanRateAdjustStyleEvt(rowIndex);
				break;	
			case "interestrate":// 利率变化时刷新还款方式并设置结息计划
				this.initPayWayComb();
				// isNot0Rate is true for any non-zero rate. For example, 0.00 compares equal to
				// zero and gives false, and the helper gets that flag for the interest settlement
				// plan.
				boolean isNot0Rate = BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue("interestrate")) != 0;
				LoanBillFormHelper.setInterestSettledPlan(this.getModel(), this.getView(), isNot0Rate);
				break;
			case "accountbank":
				acctbankChgEvt();
				break;
			case "loaneracctbank":
				acctbankChgEvt();
				break;
			case "settleintmode":
				this.settlementChangeEvent();
				break;
			case "referencerate":
			case "ratefloatpoint":
			case "ratesign":
				setContractInterestRate();
				break;
		}
	}

	/**
	 * The settlement plan is mandatory only under the gdpljx settlement mode. Under any other mode
	 * it is also cleared, so no plan is left on a mode that does not use it.
	 */
	private void settlementChangeEvent() {
		String settleMode = (String) getModel().getValue("settleintmode");
		boolean isGdpljx = SettleIntModeEnum.isGdpljx(settleMode);
		TmcViewInputHelper.registerMustInput(getView(), isGdpljx, "interestsettledplan");
		if(!isGdpljx) {
			getModel().setValue("interestsettledplan", null);
		}
	}

	/**
	 * 是否续贷修改，关联改变放款子列表中的是否续贷、续期利率方式
	 * @param isExtend 是否续贷
	 */
	private void setDefaultIsExtend(boolean isExtend) {
		// Each loan row's renewal flag is set to the header value. The renewal interest type is
		// then realigned with the interest type.
		int entryRowCount = this.getModel().getEntryRowCount("loanentry");
		for (int i = 0; i < entryRowCount; i++) {
			this.getModel().setValue("isloanextend", isExtend, i);
		}
		// 修改是否续贷的时候，续期利率方式的值跟随利率类型值
		this.getModel().setValue("renewalinteresttype", getModel().getValue("interesttype"));
	}

	/**
	 * Changing a row's rate adjust style empties the row's adjust date method, cycle type and
	 * cycle. Values chosen for the old style do not carry over to the new one.
	 */
	private void loanRateAdjustStyleEvt(int rowIndex){
		// 当放款子单据体的调整方式改变的时候，需要清除调整日计算方式、利率调整周期类型、利率调整期
		this.getModel().setValue("loanrateadjustdate", null, rowIndex);
		this.getModel().setValue("loanrateadjusttype", null, rowIndex);
		this.getModel().setValue("loanrateadjustcycle", null, rowIndex);
	}
	

	/**
	 * Only beforegenrepayplan is handled here. The plan itself is built by a separate genrepayplan
	 * operation, which doGenRepayPlanOp invokes.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String opKey = operate.getOperateKey();
		
		// A loan row must be selected first. Without one the operation is cancelled with an error.
		if(StringUtils.equals(opKey, "beforegenrepayplan")) {
			// 未选中行时提示
			int rowIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
			if (rowIndex < 0 ) {
				getView().showErrorNotification(ResManager.loadKDString("必须选择一行提款/放款/发行信息。", "InitBillEdit_1", "tmc-cfm-formplugin"));
				args.setCancel(true);
				return;
			}
			// The row's seq, as text, identifies the target row. It is passed through the confirm
			// dialog as its custom value, so the callback knows which row to regenerate.
			DynamicObject currRowInfo = getModel().getEntryRowEntity("loanentry", rowIndex);
			String selectSeq = currRowInfo.get("seq") + "";
			DynamicObjectCollection repayPlans = currRowInfo.getDynamicObjectCollection("repaysubentry");
			// Existing plan rows trigger an overwrite confirm, and ifm_initbill shows its own
			// wording. An empty plan generates straight away.
			if(EmptyUtil.isNoEmpty(repayPlans)) {
				String entityName = this.getModel().getDataEntityType().getName();
				String msg;
				if("ifm_initbill".equals(entityName)) {
					msg = ResManager.loadKDString("将覆盖已有本金收回计划重新生成，确定继续操作吗？", "InitBillEdit_4", "tmc-cfm-formplugin");
				} else {
					msg = ResManager.loadKDString("将覆盖已有还款计划重新生成，确定继续操作吗？", "InitBillEdit_3", "tmc-cfm-formplugin");
				}
				
				this.getView().showConfirm(msg, "", MessageBoxOptions.YesNo, ConfirmTypes.Default, 
						new ConfirmCallBackListener("confirm_genrepayplan_callback"), new HashMap<>(), selectSeq);	
			} else {
				doGenRepayPlanOp(selectSeq);
			}
		}
	}
	
	/**
	 * The seq goes to the operation as chooseParentEntrySeq. The edit locks are reapplied
	 * afterwards, because the regenerated rows may include paid ones.
	 */
	private void doGenRepayPlanOp(String selectSeq) {
		OperateOption option = OperateOption.create();
		option.setVariableValue("chooseParentEntrySeq", selectSeq);
		this.getView().invokeOperation("genrepayplan", option);
		setCanEditByRepayState();
	}
	
	/**
	 * Generation goes ahead only on Yes for the repay-plan callback id. Any other answer leaves
	 * the existing plan untouched.
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes
				&& callBackId.equals("confirm_genrepayplan_callback")) {
			String selectSeq = messageBoxClosedEvent.getCustomVaule();
			doGenRepayPlanOp(selectSeq);
		}
	}
	
	/**
	 * A new loan row is seeded from the header. loaddate and startinstdate come from startdate and
	 * expiredate from enddate. The rate, renewal flag and renewal expiry are copied too.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		String opKey = args.getOperateKey();
		if(StringUtils.equals(opKey, "newentry")) {
			int rowIndex = getModel().getEntryCurrentRowIndex("loanentry");
			getModel().setValue("loaddate", getModel().getValue("startdate"), rowIndex);
			getModel().setValue("startinstdate", getModel().getValue("startdate"), rowIndex);
			// Under single drawing, the row's draw amount defaults to the full contract amount.
			if(StringUtils.equals((String)getModel().getValue("drawway"), DrawWayEnum.ONCE.getValue())) {
				getModel().setValue("drawamount", getModel().getValue("amount"), rowIndex);
			}
			getModel().setValue("expiredate", getModel().getValue("enddate"), rowIndex);
			
			getModel().setValue("loanrate", getModel().getValue("interestrate"), rowIndex);
			Boolean isExtend = (Boolean) getModel().getValue("isextend");
			getModel().setValue("isloanextend", isExtend, rowIndex);
			if(isExtend) {//是否续贷为true需要带出续期到期日
				getModel().setValue("loanexpiredate", getModel().getValue("renewalexpiredate"), rowIndex);
			}
			// Outside bond bills, a floating rate copies the header rate sign and float point into
			// the row. Any other type copies the header rate again.
			if(!"cfm_initbill_bond".equals(this.getModel().getDataEntityType().getName())) {
				if(InterestTypeEnum.FLOAT.getValue().equals(this.getModel().getValue("interesttype"))) {
					getModel().setValue("loanratesign", getModel().getValue("ratesign"), rowIndex);
					getModel().setValue("loanratefloatpoint", getModel().getValue("ratefloatpoint"), rowIndex);
				}else {
					getModel().setValue("loanrate", getModel().getValue("interestrate"), rowIndex);
				}
			}
			// The investment form takes the row account from the lender account, and other forms
			// take it from the header account.
			if("cim_invest_initbill".equals(getView().getFormShowParameter().getFormId())) {
				getModel().setValue("loadacctbank", getModel().getValue("loaneracctbank"), rowIndex);
			} else {
				getModel().setValue("loadacctbank", getModel().getValue("accountbank"), rowIndex);
			}
		} else if (StringUtils.equals(opKey, "newsentry")) {
			// Under single drawing, the first repay sub-row defaults to one repayment of the whole
			// draw on the loan row's expiry date. For example, a draw of 1000 gives sub-row 0 an
			// amount of 1000 due on expiredate.
			int entryIndex = getModel().getEntryCurrentRowIndex("loanentry");
			int rowIndex = getModel().getEntryCurrentRowIndex("repaysubentry");
			if(rowIndex == 0 && StringUtils.equals((String)getModel().getValue("drawway"), DrawWayEnum.ONCE.getValue())) {
				getModel().setValue("exrepaymentdate", getModel().getValue("expiredate", entryIndex), rowIndex);
				getModel().setValue("exdrawamount", getModel().getValue("drawamount", entryIndex), rowIndex);
			}
		}
		// After a save that passes validation, the repay plan grid is redrawn from the model.
		if("save".equals(opKey) && args.getOperationResult().getValidateResult().isSuccess()) {
			this.getView().updateView("repaysubentry");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void afterImportData(ImportDataEventArgs e) {
		Date startDate = (Date) getModel().getValue("startdate");
		Date endDate = (Date) getModel().getValue("enddate");
		// The header term is derived from the imported dates. It is written without property
		// events, so the term handler does not in turn recompute enddate from it.
		if (!EmptyUtil.isAnyoneEmpty(startDate, endDate)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(
					getView(),
					getModel(),
					"term",
					DateUtils.getDiff_ymd(startDate, endDate));
		}

		// No loan rows means nothing further to derive. Otherwise each row gets its loanterm from
		// its own dates, set directly on the row object. The auto-shown guarantee rows are then
		// added, and finally the imported guarantee rows are completed.
		DynamicObjectCollection loanEntry = this.getModel().getEntryEntity("loanentry");
		if(EmptyUtil.isEmpty(loanEntry)) {
			return;
		}
		String loanType = (String) this.getModel().getValue("loantype");
		// For syndicated loans the guarantee rows come from each syndicate member's credit limit
		// rather than from the row's own credit limit.
		boolean isSloan = LoanTypeEnum.isBanksLoan(loanType);
		DynamicObjectCollection slEntry = this.getModel().getEntryEntity("banksyndicate_entry");
		for(int i = 0; i < loanEntry.size(); i++) {
			DynamicObject parentRow = loanEntry.get(i);
			// 处理计算loanterm字段
			Date lstartDate = parentRow.getDate("startinstdate");
			Date lendDate = parentRow.getDate("expiredate");
			if(!EmptyUtil.isAnyoneEmpty(lstartDate, lendDate)) {
				parentRow.set("loanterm", DateUtils.getDiff_ymd(lstartDate, lendDate));
			}
			
			// 处理授信明细的带出
			dealGmEntryAutoShow(isSloan, slEntry, parentRow, i);
			
			dealGmEntryImport(parentRow);
		}
	}
	
	/**
	 * This branch chooses where auto-shown guarantee rows come from: the syndicate entry for
	 * syndicated loans, otherwise the row's credit limit. A row with neither gets no auto-shown
	 * rows.
	 */
	private void dealGmEntryAutoShow(boolean isSloan, DynamicObjectCollection slEntry, DynamicObject parentRow, int i) {
		if(isSloan) {
			this.setGmSubEntryWhenImportSloan(slEntry, i);
			return;
		}
		
		DynamicObject creditLimit = parentRow.getDynamicObject("creditlimit");
		if(EmptyUtil.isEmpty(creditLimit)) {
			return;
		}
		this.setGmEntry(creditLimit, i);
	}
	
	/**
	 * This walks every guarantee sub-row, including any that dealGmEntryAutoShow has just
	 * appended. It skips rows flagged as credit guarantee and rows without a contract. It fills in
	 * whichever of amount or ratio was left out, copies the contract currency and amount, and sets
	 * the exchange rate.
	 */
	private void dealGmEntryImport(DynamicObject parentRow) {
		DynamicObjectCollection gmSubEntry = parentRow.getDynamicObjectCollection("gmsubentry");
		if(EmptyUtil.isEmpty(gmSubEntry)) {
			return;
		}
		
		BigDecimal drawAmt = parentRow.getBigDecimal("drawamount");
		for(DynamicObject subRow : gmSubEntry) {
			if(subRow.getBoolean("gcreditguarantee")) {
				continue;
			}
			DynamicObject gmContract = subRow.getDynamicObject("gcontract");
			if(EmptyUtil.isEmpty(gmContract)) {
				continue;
			}
			
			// 判断金额和占比
			BigDecimal gamount = subRow.getBigDecimal("gamount");
			BigDecimal grate = subRow.getBigDecimal("gratio");
			if(EmptyUtil.isNoEmpty(gamount)) {
				// If the amount is filled in, the ratio is worked out from it, and the amount wins
				// over any ratio that was imported. The divide uses scale 10 and rounding mode 4
				// (HALF_UP). Example: draw 200, amount 50 gives 50 * 100 / 200 = 25.
				subRow.set("gratio", gamount.multiply(Constants.ONE_HUNDRED).divide(drawAmt, 10, 4));
			} else if(EmptyUtil.isNoEmpty(grate)) {
				// Only the ratio was given, so the amount is draw times ratio over 100 at scale
				// 10. Example: draw 200 with ratio 30 gives 60.0000000000.
				subRow.set("gamount", drawAmt.multiply(grate).divide(Constants.ONE_HUNDRED, 10, 4));
			}
			
			// 设置合同相关信息
			DynamicObject gmCurrency = gmContract.getDynamicObject("currency");
			subRow.set("gcontractcurrency", gmCurrency);
			subRow.set("gcontractamount", gmContract.getBigDecimal("amount"));
			
			// 设置汇率
			DynamicObject bizCurrency = (DynamicObject) getModel().getValue("currency");
			BigDecimal exchangeRate = BigDecimal.ONE;
			DynamicObject org = (DynamicObject) getModel().getValue("org");
			if(!EmptyUtil.isAnyoneEmpty(org, gmCurrency, bizCurrency) && bizCurrency.getLong("id") != gmCurrency.getLong("id")) {
				exchangeRate = TmcBusinessBaseHelper.getExchangeRate(bizCurrency.getLong("id"), gmCurrency.getLong("id"), org.getLong("id"), DateUtils.getCurrentDate());
			}
			subRow.set("gexchrate", exchangeRate);
		}
	}

	/**
	 * 银团贷款按照插入银团信息的授信带出担保方式。
	 *
	 * @param slEntry 银团分录
	 * @param index 放款行号
	 */
	private void setGmSubEntryWhenImportSloan(DynamicObjectCollection slEntry, int index) {
		// Rows are appended to the same loan row for each syndicate member that has a credit limit
		// and guarantee-use records. Each member's rows are split over that member's share amount
		// rather than the row's draw amount.
		if(EmptyUtil.isEmpty(slEntry)) {
			return;
		}
		for(DynamicObject slRow : slEntry) {
			DynamicObject creditLimit = slRow.getDynamicObject("e_creditlimit");
			if(EmptyUtil.isEmpty(creditLimit)) {
				continue;
			}
			DynamicObject[] useBills = getGuaranteeUseBills(creditLimit);
			if(EmptyUtil.isEmpty(useBills)) {
				continue;
			}
			setSubGmEntry(useBills, index, true, slRow);
		}
	}

	/**
	 * 获取授信业务担保变化量。
	 * @param creditlimit 授信额度
	 * @return 担保变化量记录
	 */
	private DynamicObject[] getGuaranteeUseBills(DynamicObject creditlimit) {
		// These are the guarantee-use records whose source bill is this credit limit, ordered by
		// id. That order decides which record counts as the last one in setSubGmEntry's split.
		QFilter idFilter = new QFilter("gsrcbillid", "=", creditlimit.getPkValue());//授信业务
		return TmcDataServiceHelper.load("gm_guaranteeuse",
				String.join(",", GCPROPS),
				new QFilter[]{idFilter}, "id");
	}

	/**
	 * 设置合同明细，并按照授信担保变化量信息
	 * @param gcBills 授信担保变化量
	 * @param rowIndex 行号
	 * @param isSloan 是否银团贷款
	 * @param slRow 银团
	 */
	private void setSubGmEntry(DynamicObject[] gcBills, int rowIndex, boolean isSloan, DynamicObject slRow) {
		// 总比例
		BigDecimal ratioTotal = Arrays.stream(gcBills)
				.map(r -> r.getBigDecimal("gratio"))
				.reduce((a,b) -> a.add(b)).orElse(BigDecimal.ZERO);

		// 已经使用的担保金额
		BigDecimal gAmountTotal = BigDecimal.ZERO;
		// 当前放款的金额
		DynamicObject entryRow = this.getModel().getEntryRowEntity("loanentry", rowIndex);
		// New sub-rows are appended to whatever gmsubentry already holds; setGmEntry removes the
		// earlier auto-shown rows first. The amount to split is the syndicate share when isSloan
		// is true, otherwise the row's draw amount.
		BigDecimal entryDrawAmt = isSloan ? slRow.getBigDecimal("e_shareamount") : entryRow.getBigDecimal("drawamount");

		// 遍历担保变化量记录，将其转换为担保明细
		DynamicObjectCollection gmSubEntry = entryRow.getDynamicObjectCollection("gmsubentry");
		// Each guarantee-use record becomes one new sub-row, in the order they were loaded.
		for(int i = 0; i < gcBills.length; i++) {
			DynamicObject gcEntry = gmSubEntry.addNew();
			DynamicObject row = gcBills[i];
			gcEntry.set("gcontract", row.getDynamicObject("gcontract"));
			
			// 担保比例，分摊的金额直接使用该条记录金额，小于当前放款的金额
			if(Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 && i == gcBills.length - 1) { // 比例相加为100，最后一条等于当前需要放款金额 - 已经使用的担保金额
				gcEntry.set("gamount", entryDrawAmt.subtract(gAmountTotal));
			} else {
				BigDecimal rowGamt = row.getBigDecimal("gamount");
				// 分摊金额，小于当前的金额，则使用真实的分摊金额，大于当前的金额则按照比例重新计算
				rowGamt = rowGamt.compareTo(entryDrawAmt) <= 0 ? rowGamt : entryDrawAmt.multiply(row.getBigDecimal("gratio").divide(Constants.ONE_HUNDRED));
				gcEntry.set("gamount", rowGamt);
				gAmountTotal = gAmountTotal.add(rowGamt);
			}
			
			gcEntry.set("gratio", row.get("gratio"));
			gcEntry.set("gcontractamount", row.get("gcontract.amount"));
			DynamicObject gCcyDyn = row.getDynamicObject("gcontract.currency");
			gcEntry.set("gcontractcurrency", gCcyDyn);// 合同币种
			gcEntry.set("gcomment", row.get("gcomment"));
			
			// 保证合同与借款合同币种不同时取汇率
			BigDecimal rate = BigDecimal.ONE;
			// The exchange rate follows the same rule as in dealGmEntryImport: 1 unless org and
			// both currencies are present and the currency ids differ.
			DynamicObject bizCcyDyn = (DynamicObject) getModel().getValue("currency");
			DynamicObject bizOrgDyn = (DynamicObject) getModel().getValue("org");
			
			if(!EmptyUtil.isAnyoneEmpty(bizOrgDyn, bizCcyDyn, gCcyDyn)) {
				Long bizCcyId = bizCcyDyn.getLong("id");
				Long gCcyId = gCcyDyn.getLong("id");
				if(!bizCcyId.equals(gCcyId)) {
					rate = TmcBusinessBaseHelper.getExchangeRate(bizCcyId, gCcyId, bizOrgDyn.getLong("id"), DateUtils.getCurrentDate());
				}
			}
			
			gcEntry.set("gexchrate", rate);
			
			// 是否信用担保
			setCreditGuarantee(row, gcEntry);
			
			// The gautoshow flag marks the row as derived from a credit limit.
			// removeAutoShowSubRow drops only rows with this flag, so rows entered by hand survive
			// a credit-limit change.
			gcEntry.set("gautoshow", Boolean.TRUE);// 是否自动带出
		}
	}
	
	/**
	 * A failed term check cancels the post-back and redraws the field, so the rejected text is
	 * replaced with the model value. loanterm redraws only its own row.
	 */
	private void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
		switch(key) {
			case "term":
				if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
					e.setCancel(true);
					getView().updateView(key);
					return;
				}
				break;
			case "loanterm":
				if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
					e.setCancel(true);
					getView().updateView(key, e.getRowIndex());
					return;
				}
				break;
			// An end date is checked only when both dates are present. The posted text is parsed
			// with the control's display format. An end date equal to the start passes, because
			// only a strictly later start is rejected.
			case "enddate":
				if(value == null) {
					return;
				}
				Date startDate = (Date) this.getModel().getValue("startdate");
				if(startDate == null) {
					return;
				}
				String fmtStr = ((DateEdit)getControl("enddate")).getFormatString();
				Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
				
				if(startDate.after(endDate)){
					e.setCancel(true);
					getView().showTipNotification(ResManager.loadKDString("合同结束日期不能小于合同开始日期。", "InitBillEdit_5", "tmc-cfm-formplugin"));
					getView().updateView(key);
				}
				break;
			default :
				break;
		}
	}
	
	/**
	 * The financial product is cleared because its picker filter depends on the loan type.
	 * Entrusted loans make clientorg mandatory and set isclientloan to 1; every other type sets 0.
	 */
	private void loanTypeChgEvt() {
		getModel().setValue("finproduct", null);
		
		String loanType = (String) this.getModel().getValue("loantype");
		if (BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
			TmcViewInputHelper.registerMustInput(getView(), true, new String[]{"clientorg"});
			getModel().setValue("isclientloan", "1");
		} else {
			TmcViewInputHelper.registerMustInput(getView(), false, new String[]{"clientorg"});
			getModel().setValue("isclientloan", "0");
		}
		this.registerLoanerAcctbankMustInput();
	}
	
	/**
	 * Bonds have no repayment-way input. For other types, both plans are cleared before the
	 * mandatory marks are recomputed. registerMustInputByRepaymentway still reads the old
	 * settlement mode, which setSettleIntModeByRepayWay changes only afterwards.
	 */
	private void repaymentwayChgEvt() {
		String loanType = (String) this.getModel().getValue("loantype");
		// 债券没有此字段录入
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			return;
		}
		this.getModel().setValue("interestsettledplan", null);
		this.getModel().setValue("stageplan", null);
		this.registerMustInputByRepaymentway();
		
		setSettleIntModeByRepayWay();
	}
	
	/**
	 * 按照还款方式默认结息方式
	 */
	private void setSettleIntModeByRepayWay() {
		// Five repayment ways map to the lsbq settlement mode and two map to gdpljx. Any other
		// way, including zdyhk, leaves the current mode as it is.
		String repayWay = (String) this.getModel().getValue("repaymentway");
		
		Set<String> repayWayLSBQ = new HashSet<>(5);//利随本清
		repayWayLSBQ.add(RepaymentWayEnum.bqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debx.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debj.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dbdx.getValue());
		
		Set<String> repayWayFIX = new HashSet<>(2);//固定计息
		repayWayFIX.add(RepaymentWayEnum.dqhbdqhx.getValue());
		repayWayFIX.add(RepaymentWayEnum.bqhbdqhx.getValue());
		
		if(repayWayLSBQ.contains(repayWay)) {
			this.getModel().setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
		} else if (repayWayFIX.contains(repayWay)) {
			this.getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
		}
	}
	
	/**
	 * A click with no selected rows hides the four sub-entry panels. Otherwise the summary shows
	 * the first selected row.
	 */
	private void initControlEvt() {
		EntryGrid entryGrid = this.getControl("loanentry");
		entryGrid.addRowClickListener(new RowClickEventListener(){
			@Override
			public void entryRowClick(RowClickEvent evt) {
				EntryGrid source = (EntryGrid) evt.getSource();
				int[] rows = source.getSelectRows();
				if (rows == null || rows.length == 0) {
					InitBillEdit.this.getView().setVisible(false, new String[]{"fs_rp"});
					InitBillEdit.this.getView().setVisible(false, new String[]{"fs_gc"});
					InitBillEdit.this.getView().setVisible(false, new String[] { "loan_feedetailap" });
					InitBillEdit.this.getView().setVisible(false, new String[] { "fs_uw" });
					
					return;
				}
				int rowIndex = rows[0];
				showSubEntrySummary(rowIndex);
			}
		});
	}
	
	/**
	 * The investment form takes the base currency of creditorg, and other forms take that of org.
	 * This happens only when the entity has both the currency and the org property. With no org,
	 * the currency is left unset.
	 */
	private void defaultCurrency() {
		String billFormId = this.getView().getFormShowParameter().getFormId();
		DynamicObject org = null;
		if ("cim_invest_initbill".equals(billFormId)) { // 投资初始化单默认币种为债权组织的本位币
			if(this.getModel().getProperty("currency") != null && this.getModel().getProperty("creditorg") != null) {
				org = (DynamicObject) this.getModel().getValue("creditorg");
			}
		} else {
			if(this.getModel().getProperty("currency") != null && this.getModel().getProperty("org") != null) {
				org = (DynamicObject) this.getModel().getValue("org");
			}
		}
		if (org != null) {
			DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(org.getLong("id"));
			if (EmptyUtil.isNoEmpty(currency)) {
				this.getModel().setValue("currency", currency.getPkValue());
			}
		}
	}

	// 币种变化时清空参考利率，并清除不匹配的到账账号
	private void changeCurrency() {
		// Writing 0L clears the reference rate fields, since their choices depend on the currency.
		// Only fields that have a control on this form are touched.
		if(EmptyUtil.isNoEmpty(this.getControl("referencerate"))) {
			this.getModel().setValue("referencerate", 0L);
		}
		if(EmptyUtil.isNoEmpty(this.getControl("exreferencerate"))) {
			this.getModel().setValue("exreferencerate",0L);
		}
		
		// An empty currency clears every row's receiving account and stops there.
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		if (EmptyUtil.isEmpty(currency)) {
			// 清空放款组织的到账账号
			this.setLoanAcctBank(null);
			return;
		}
		
		DynamicObjectCollection loanBills = this.getModel().getEntryEntity("loanentry");
		if (EmptyUtil.isEmpty(loanBills)) {
			return;
		}
		
		// acctCurrency(FALSE) returns the ids of the header org's accounts in normal status. Any
		// row account outside that list is cleared. The row index is seq - 1 because seq starts at
		// 1.
		List<Long> acctIds = acctCurrency(Boolean.FALSE);
		for (DynamicObject loanBill : loanBills) {
			DynamicObject accBank = loanBill.getDynamicObject("loadacctbank");
			if(EmptyUtil.isNoEmpty(accBank) && !acctIds.contains(accBank.getPkValue())) {
				this.getModel().setValue("loadacctbank", null, loanBill.getInt("seq") - 1);
			}
		}
	}
	
	/**
	 * 设置所有放款子单据体上的到账账号
	 * @param value 到账账号
	 */
	private void setLoanAcctBank(Object value) {
		// Every loan row gets the same value, addressed by seq - 1.
		DynamicObjectCollection loanBills = this.getModel().getEntryEntity("loanentry");
		if (EmptyUtil.isEmpty(loanBills)) {
			return;
		}
		for (DynamicObject loanBill : loanBills) {
			this.getModel().setValue("loadacctbank", value, loanBill.getInt("seq") - 1);
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<Long> acctCurrency(Boolean bankFlag){
		List<Long> acctCurrId = new ArrayList<>();
		// 币种
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		if (EmptyUtil.isEmpty(currency)) {
			return acctCurrId;
		}
		// 公司
		DynamicObject company = (DynamicObject) this.getModel().getValue("org");
		if (EmptyUtil.isEmpty(company)) {
			return acctCurrId;
		}
		
		QFilter acctFilters = new QFilter("company", "=", company.getPkValue());
		acctFilters.and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		// With bankFlag set, accounts are also limited to one bank: clientorg for client loans,
		// otherwise the creditor. A missing bank is filtered as id 0.
		if (bankFlag) {
			Boolean isClientLoan = (Boolean) this.getModel().getValue("isclientloan");
			DynamicObject bank;
			if (isClientLoan) {
				bank = (DynamicObject) this.getModel().getValue("clientorg");
			} else {
				bank = (DynamicObject) this.getModel().getValue("creditor");
			}
			acctFilters.and("bank", "=", bank == null ? 0 : bank.getPkValue());
		}
		DynamicObject[] accts = TmcDataServiceHelper.load("bd_accountbanks", "id", new QFilter[] { acctFilters });
		if (!EmptyUtil.isEmpty(accts)) {
			for (DynamicObject acct : accts) {
				acctCurrId.add((Long) acct.getPkValue());
			}
		}
		return acctCurrId;
	}

	/**
	 * Each summary label reads the loan date as yyyy-MM-dd followed by the title. For example, a
	 * row with no loan date shows just the title. Bond bills use the issue title and also fill and
	 * show the underwriting panel.
	 */
	private void showSubEntrySummary(int rowIndex) {
		String loanDate = "";
		if (!EmptyUtil.isEmpty(getModel().getValue("loaddate", rowIndex))) {
			loanDate = DateUtils.formatString((Date) getModel().getValue("loaddate", rowIndex), "yyyy-MM-dd");
		}
		String titleStr = ResManager.loadKDString("放款", "InitBillEdit_0", "tmc-cfm-formplugin");
		
		if("cfm_initbill_bond".equals(getModel().getDataEntityType().getName())) {
			titleStr = ResManager.loadKDString("发行", "InitBillEdit_2", "tmc-cfm-formplugin");
			
			((Label) this.getControl("uw_summary")).setText(loanDate + titleStr);
			this.getView().setVisible(true, new String[]{"fs_uw"});
		}
				 
		((Label) this.getControl("rp_summary")).setText(loanDate + titleStr);
		((Label) this.getControl("gc_summary")).setText(loanDate + titleStr);
		((Label) this.getControl("fee_summary")).setText(loanDate + titleStr);

		this.getView().setVisible(true, new String[]{"fs_rp"});
		this.getView().setVisible(true, new String[]{"fs_gc"});
		this.getView().setVisible(true, new String[]{"loan_feedetailap"});
	}
	
	/**
	 * A creditor type change only needs the lender-account mandatory mark rechecked.
	 */
	private void creditorTypeChgEvt() {
		registerLoanerAcctbankMustInput();
	}
	
	/**
	 * This applies only on form cfm_initbill_e. The lender account is mandatory exactly when the
	 * creditor type is INNERUNIT and the loan type is linklend.
	 */
	private void registerLoanerAcctbankMustInput() {
		if (this.getView().getFormShowParameter().getFormId().equals("cfm_initbill_e")) {
			String creditorType = (String) this.getModel().getValue("creditortype");
			String loanType = (String) this.getModel().getValue("loantype");
			boolean isMustInput = CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)
					&& LoanTypeEnum.isLinklend(loanType);
			TmcViewInputHelper.registerMustInput(getView(), isMustInput, new String[] { "loaneracctbank" });
		}
	}
	
	/**
	 * For inner-unit or settlement-center creditors, creditorg takes the same id as the creditor.
	 * Otherwise creditorg is cleared with 0.
	 */
	private void creditorChgEvt() {
		Long creditorid = (Long)getModel().getValue("creditor");	
		if(isInnerUnit()) {
			this.getModel().setValue("creditorg", creditorid);	
		}else {
			this.getModel().setValue("creditorg", 0l);	
		}
		// The lender account is always cleared here.
		this.getModel().setValue("loaneracctbank", 0l);	
		
	}
	
	/**
	 * Only the investment form reacts. There the org follows the debtor unless the debtor type is
	 * OTHER, and the header account is always cleared.
	 */
	private void debtorChgEvt() {
		Long debtorId = (Long)getModel().getValue("debtor");
		String debtorType = (String) this.getModel().getValue("debtortype");
		if (this.getView().getFormShowParameter().getFormId().equals("cim_invest_initbill")) {
			if (!CreditorTypeEnum.OTHER.getValue().equals(debtorType)) {
				getModel().setValue("org", debtorId);
			}
			getModel().setValue("accountbank", 0l);	
		}
	}
	
	/**
	 * True for both INNERUNIT and SETTLECENTER creditor types. creditorChgEvt uses it to decide
	 * whether creditorg follows the creditor.
	 */
	private boolean isInnerUnit() {
		String creditorType = (String) this.getModel().getValue("creditortype");
		return CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)
				|| CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType);
	}
	
	/**
	 * Only rows flagged isloanextend get the new renewal expiry date. Rows without the flag keep
	 * whatever they hold.
	 */
	private void changeRenewalDate(Object propValue) {
		DynamicObjectCollection drawList = this.getModel().getEntryEntity("loanentry");
		if(EmptyUtil.isEmpty(drawList)) {
			return;
		}
		for(DynamicObject drawBill : drawList) {
			if(drawBill.getBoolean("isloanextend")) {//是否续贷为true需要带出续期到期日
				this.getModel().setValue("loanexpiredate", propValue, drawBill.getInt("seq") - 1);
			}
		}
	}
	
	/**
	 * creditlimit is written with setValue. The credit amount and currency shown with it are
	 * written with setValWithoutDataChanged.
	 */
	private void clearCredit(int rowIndex) {
		this.getModel().setValue("creditlimit", null, rowIndex);
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "discreditamount", null, rowIndex);
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditcurrency", null, rowIndex);
	}
	
	/**
	 * A date change recomputes the term rather than the other date. The term is written without
	 * property events so termChgEvt does not move the date back. A missing date clears the term.
	 */
	private void endDateChgEvt(int rowIndex) {
		if(rowIndex >= 0) {
			DynamicObject loanRowBill = getModel().getEntryRowEntity("loanentry", rowIndex);
			Date  startInstaDate = loanRowBill.getDate("startinstdate");
			Date  expireDateDate = loanRowBill.getDate("expiredate");
			if(startInstaDate == null
					|| expireDateDate == null){
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "loanterm", null, rowIndex);
			} else {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "loanterm", DateUtils.getDiff_ymd(startInstaDate, expireDateDate), rowIndex);
			}
		} else {
			Date  startDate = (Date) getModel().getValue("startdate");
			Date  endDate = (Date) getModel().getValue("enddate");
			if(startDate == null
					|| endDate == null){
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", null);
			} else {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", DateUtils.getDiff_ymd(startDate, endDate));
			}
		}
	}
	
	/**
	 * A valid term recomputes the end date from the start. For example, a term of one year on a
	 * row moves its expiredate one year past startinstdate. An invalid term clears the date, and a
	 * missing start date changes nothing.
	 */
	private void termChgEvt(int rowIndex) {
		if(rowIndex >= 0) {
			DynamicObject loanRowBill = getModel().getEntryRowEntity("loanentry", rowIndex);
			String term = loanRowBill.getString("loanterm");
			if (!TermHelper.isRightFormat(this.getModel(), this.getView(), term)) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "expiredate", null, rowIndex);
			} else {
				Date startInstDate = loanRowBill.getDate("startinstdate");
				if (term == null || startInstDate == null) {
					return;
				}
				Date expireDate = TermHelper.getDateByBaseDate4ymd(term, startInstDate);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "expiredate", expireDate, rowIndex);
			}
		} else {
			String term = (String) getModel().getValue("term");
			if (!TermHelper.isRightFormat(this.getModel(), this.getView(), term)) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "enddate", null);
			} else {
				Date startDate = (Date) getModel().getValue("startdate");
				if (term == null || startDate == null) {
					return;
				}
				Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "enddate", endDate);
			}
		}
	}
	
	/**
	 * The two levels differ. A row start-date change keeps expiredate and recomputes loanterm,
	 * while a header start-date change keeps term and moves enddate. An empty header start date
	 * clears both term and enddate.
	 */
	private void startDateChgEvt(int rowIndex) {
		if(rowIndex >= 0) {
			DynamicObject loanRowBill = getModel().getEntryRowEntity("loanentry", rowIndex);
			Date startInstDate = loanRowBill.getDate("startinstdate");
			Date expireDate = loanRowBill.getDate("expiredate");
			if(EmptyUtil.isNoEmpty(startInstDate)
					&& EmptyUtil.isNoEmpty(expireDate)) {
				String loanTerm = DateUtils.getDiff_ymd(startInstDate, expireDate);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "loanterm", loanTerm, rowIndex);
			} else {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "loanterm", null, rowIndex);
			}
		} else {
			Date startDate = (Date) getModel().getValue("startdate");
			if (startDate == null) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", null);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "enddate", null);
			} else {
				// 根据合同期限重算合同到期日
				String term = (String) getModel().getValue("term");
				if (term == null) {
					return;
				}
				Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "enddate", endDate);
			}
		}
	}
	
	/**
	 * The filter builder may cancel the event. A cancelled picker gets no filter, and a null
	 * filter adds nothing.
	 */
	private void finproductF7Evt(BeforeF7SelectEvent evt) {
		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		QFilter specQF = getFinProductF7QF(evt);
		if (evt.isCancel()) {
			return;
		}
		if (specQF != null) {
			sp.getListFilterParameter().getQFilters().add(specQF);
		}
	}
	
	/**
	 * Without a loan type the picker is cancelled and the tip names the field's display label.
	 * ifm_initbill gets no filter. Bonds see only products whose finsource is bond, and every
	 * other type sees all the rest.
	 */
	private QFilter getFinProductF7QF(BeforeF7SelectEvent evt) {
		QFilter qFilter = null;
		Object loanType = getModel().getValue("loantype");
		if(EmptyUtil.isEmpty(loanType)) {
			evt.setCancel(true);
			IDataEntityProperty loanTypeProp = getModel().getProperty("loantype");
			LocaleString loanTypePropDislayName = loanTypeProp.getDisplayName();
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择%s。", 
					"ContractBaseEdit_04", "tmc-cfm-formplugin"), loanTypePropDislayName.toString()));
			return null;
		}
		if("ifm_initbill".equals(getModel().getDataEntityType().getName())) {
			return qFilter;
		}
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			qFilter = new QFilter("finsource", "=", "bond");
		} else {
			qFilter = new QFilter("finsource", "!=", "bond");
		}
		
		return qFilter;
	}
	/**
	 * Messages come from the resource that matches the datasource. A missing currency cancels the
	 * picker before any filter is built.
	 */
	private void acctBankF7Evt(BeforeF7SelectEvent evt, String key) {
		String dataSource = (String) this.getModel().getValue("datasource");
		AbstractBizResource bizResource = (new BizResourceFactory()).getBizResource(dataSource);
		DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
		boolean isInvestInit = "cim_invest_initbill".equals(this.getView().getFormShowParameter().getFormId());
		if (EmptyUtil.isEmpty(currency)) {
			evt.setCancel(true);
			this.getView().showTipNotification(
					isInvestInit ? bizResource.getLbLoanCurrencyNotNull() : bizResource.getLbCurrencyNotNull());
			return;
		}
		
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		// && binds tighter than ||, so loaneracctbank always filters by creditorg, while
		// loadacctbank does so only on the investment form. Every other case uses org.
		if("loaneracctbank".equals(key) || "loadacctbank".equals(key) && isInvestInit) {
			org = (DynamicObject) getModel().getValue("creditorg");
		}
		
		long orgId = org == null ? 0L : Long.parseLong(org.getPkValue().toString());
		QFilter accountBankFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
		QFilter acctStatusFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		// The org account filter, if any, is combined with normal account status.
		QFilter qFilter = accountBankFilter == null ? acctStatusFilter : accountBankFilter.and(acctStatusFilter);
		String creditorType = (String) this.getModel().getValue("creditortype");
		// A settlement-center creditor may pick only accounts with classification I. Every other
		// creditor type excludes them.
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
			qFilter.and(new QFilter("acctclassify", "=", "I"));
		} else {
			qFilter.and(new QFilter("acctclassify", "!=", "I"));
		}
		
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		showParameter.getListFilterParameter().getQFilters().add(qFilter);
	}
	
	/**
	 * Repayment way, rate and settlement mode together decide two mandatory marks. The interest
	 * settlement plan is mandatory only for bqhbdqhx, dqhbdqhx or zdyhk with a non-zero rate under
	 * gdpljx. Example: dqhbdqhx at a non-zero rate under gdpljx makes both plans mandatory.
	 */
	private void registerMustInputByRepaymentway() {
		String repayWay = (String) this.getModel().getValue("repaymentway");
		String settleMode = (String) this.getModel().getValue("settleintmode");
		// 需要结息计划的还款方式
		Set<String> repayWaysShowIntSettlePlan = new HashSet<>(16);
		repayWaysShowIntSettlePlan.add(RepaymentWayEnum.bqhbdqhx.getValue());
		repayWaysShowIntSettlePlan.add(RepaymentWayEnum.dqhbdqhx.getValue());
		repayWaysShowIntSettlePlan.add(RepaymentWayEnum.zdyhk.getValue());
		
		// 需要阶段计划的还款方式
		Set<String> repayWaysShowStageplan = new HashSet<>(16);
		repayWaysShowStageplan.add(RepaymentWayEnum.dqhblsbq.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.dqhbdqhx.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.debx.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.debj.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.dbdx.getValue());
		
		if(repayWaysShowIntSettlePlan.contains(repayWay)) {
			BigDecimal interestRate = (BigDecimal) getModel().getValue("interestrate");
			if(interestRate.compareTo(BigDecimal.ZERO) == 0) {
				TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"interestsettledplan"});
			}else {
				TmcViewInputHelper.registerMustInput(this.getView(), SettleIntModeEnum.gdpljx.getValue().equals(settleMode), new String[]{"interestsettledplan"});
			}
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"interestsettledplan"});
		}
		
		// Five repayment ways need a stage plan, and every other way makes it optional.
		if(repayWaysShowStageplan.contains(repayWay)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"stageplan"});
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"stageplan"});
		}
	}
	
	/**
	 * Bonds are skipped. Fixed or agree rates need interestrate and free the floating fields. A
	 * floating rate reverses both marks. Any other or empty type leaves the marks as they were,
	 * though the adjust-style marks and the repayment combo are still refreshed.
	 */
	private void registerMustInputByInterestType() {
		if (!BizTypeEnum.BOND.getValue().equals(this.getModel().getValue("loantype"))) {// 债券有独立的付息字段
			String intRateType = (String)this.getModel().getValue("interesttype");
			if (InterestTypeEnum.FIXED.getValue().equals(intRateType) || InterestTypeEnum.AGREE.getValue().equals(intRateType)) {
				TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{ "interestrate" });
				TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{ "referencerate","loanrateadjuststyle","rateadjuststyle"});
			} else if (InterestTypeEnum.FLOAT.getValue().equals(intRateType)) {
				TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{ "referencerate","loanrateadjuststyle","rateadjuststyle"});
				TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{ "interestrate" });
			}
			registerMustInputByAdustStyle();
			this.initPayWayComb();
		}
	}
	
	/**
	 * The cycle fields are mandatory only for a floating rate with cycle adjustment. Every other
	 * combination clears the mark.
	 */
	private void registerMustInputByAdustStyle() {
		String intRateType = (String)this.getModel().getValue("interesttype");
		String adjustStyle = (String)this.getModel().getValue("rateadjuststyle");
		if (RateAdjustStyleEnum.CYCLE.getValue().equals(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(intRateType)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, new String[] { "rateadjustcycletype", "rateadjustcycle", "rateadjustdate" });
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, new String[] { "rateadjustcycletype", "rateadjustcycle", "rateadjustdate" });
		}
	}
	
	/**
	 * 获取适用的放款类型combo
	 */
	private void initLoanTypeCombo() {
		// Bank business types offer BANKLOAN and BANKSLOAN. Failing that, EC types offer LINKLEND
		// and ENTRUSTLOAN. Bank wins when both are present, and the combo is untouched when
		// neither is.
		List<String> comboItemValues = new ArrayList<>(10);
		if(isBankLoan()) {
			comboItemValues = Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(), LoanTypeEnum.BANKSLOAN.getValue());
		} else if(isECLoan()) {
			comboItemValues = Arrays.asList(LoanTypeEnum.LINKLEND.getValue(), LoanTypeEnum.ENTRUSTLOAN.getValue());
		}
		if(comboItemValues.size() > 0) {
			TmcViewInputHelper.resetComboItems(comboItemValues, "loantype", getView());
		}
	}
	
	/**
	 * 按照业务类型限制适用的债权人类型combo
	 */
	private void initCreditorTypeCombo() {
		// When both business-type groups apply, the two creditor-type lists are merged.
		String creditType = (String) this.getModel().getValue("creditortype");
		List<String> comboItemValues = new ArrayList<>(10);
		if(isBankLoan()) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(), 
					CreditorTypeEnum.FINORG.getValue(), 
					CreditorTypeEnum.SETTLECENTER.getValue()));
		}
		if(isECLoan()) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), 
					CreditorTypeEnum.CUSTOM.getValue(),
					CreditorTypeEnum.OTHER.getValue()));
		}
		
		if(comboItemValues.size() > 0) {
			TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", getView());
		}
		// The value read before the reset is written back, so the current creditor type survives
		// the combo rebuild.
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditortype", creditType);
	}

	/**
	 * 按照贷款利率更新还款方式
	 */
	private void initPayWayComb(){
		// Three repayment ways are always offered. The five that split interest from principal are
		// added when the interest type is empty or floating, or when the rate counts as non-empty
		// under EmptyUtil.
		BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
		ComboEdit rePaymentWayComb = this.getControl("repaymentway");
		String interestType = (String) this.getModel().getValue("interesttype");
		if(EmptyUtil.isEmpty(rePaymentWayComb)) {
			return;
		}
		List<String> comboItemValues = new ArrayList<>(10);
		comboItemValues.add(RepaymentWayEnum.bqhblsbq.getValue());
		comboItemValues.add(RepaymentWayEnum.dqhblsbq.getValue());
		comboItemValues.add(RepaymentWayEnum.zdyhk.getValue());
		
		if(EmptyUtil.isEmpty(interestType) ||
				StringUtils.equals(interestType, InterestTypeEnum.FLOAT.getValue()) ||
				EmptyUtil.isNoEmpty(interestRate)) {
			comboItemValues.add(RepaymentWayEnum.bqhbdqhx.getValue());
			comboItemValues.add(RepaymentWayEnum.dqhbdqhx.getValue());
			comboItemValues.add(RepaymentWayEnum.debx.getValue());
			comboItemValues.add(RepaymentWayEnum.debj.getValue());
			comboItemValues.add(RepaymentWayEnum.dbdx.getValue());
		}
		TmcViewInputHelper.resetComboItems(comboItemValues, "repaymentway", getView());
	}
	
	/**
	 * True when the form's business types include LOAN or SL. afterCreateNewData uses the same
	 * test inline.
	 */
	private boolean isBankLoan() {
		Set<String> biztypes = FormParameterHelper.getBizTypes(getView());
		return biztypes.contains(BizTypeEnum.LOAN.getValue()) || biztypes.contains(BizTypeEnum.SL.getValue());
	}
	
	/**
	 * True when the form's business types include EC or ENTRUST.
	 */
	private boolean isECLoan() {
		Set<String> biztypes = FormParameterHelper.getBizTypes(getView());
		return biztypes.contains(BizTypeEnum.EC.getValue()) || biztypes.contains(BizTypeEnum.ENTRUST.getValue());
	}
	
	/**
	 * 设置是否信用担保
	 * @param row 担保变化量记录
	 * @param gcEntry 明细分录记录
	 */
	private void setCreditGuarantee(DynamicObject row, DynamicObject gcEntry) {
		// The flag comes from the guarantee variety of the record's contract. With no contract, no
		// variety or no loaded variety, gcreditguarantee is left unset. dealGmEntryImport later
		// skips rows where the flag is true.
		Optional<DynamicObject> guaOptional =  Optional.ofNullable(row.getDynamicObject("gcontract")).map(r -> r.getDynamicObject("guaranteevarieties"));
		if(!guaOptional.isPresent()) {
			return;
		}
		
		DynamicObject guaranteeVarietie = TmcDataServiceHelper.loadSingle("gm_guaranteevarieties", "creditguarantee", new QFilter[]{
				new QFilter("id", "=", guaOptional.get().getPkValue())
		});
		if(EmptyUtil.isEmpty(guaranteeVarietie)) {
			return;
		}
		gcEntry.set("gcreditguarantee", guaranteeVarietie.getBoolean("creditguarantee"));
	}
	
	/**
	 * 根据授信额度生成变化量
	 */
	private void setGmEntry(DynamicObject creditlimit, int rowIndex) {
		// The old auto-shown rows are removed before the empty check. A credit limit without
		// records therefore still clears rows from a previous limit.
		DynamicObject[] gcBills = getGuaranteeUseBills(creditlimit);

		this.removeAutoShowSubRow(rowIndex);
		if (EmptyUtil.isEmpty(gcBills))
			return;

		setSubGmEntry(gcBills, rowIndex, false, null);
		getView().updateView("loanentry");
	}

	/**
	 * 清除授信带出的记录
	 * @param rowIndex 行号
	 */
	private void removeAutoShowSubRow(int rowIndex) {
		// Rows without gautoshow are kept in their order; the collection is cleared and refilled
		// with them, and the grid is redrawn.
		DynamicObject curParentRow = getModel().getEntryRowEntity("loanentry", rowIndex);
		if(EmptyUtil.isEmpty(curParentRow)) {
			return;
		}
		DynamicObjectCollection subEntry = curParentRow.getDynamicObjectCollection("gmsubentry");
		if(EmptyUtil.isEmpty(subEntry)) {
			return;
		}
		List<DynamicObject> rows = subEntry.stream().filter(r -> !r.getBoolean("gautoshow")).collect(Collectors.toList());
		subEntry.clear();
		subEntry.addAll(rows);
		getView().updateView("loanentry");
	}
	
	/**
	 * 银行账户变化时，按账户带出组织和债权人
	 */
	private void acctbankChgEvt(){
		// The account read is always the header account, even when the change was on
		// loaneracctbank.
		String formId = this.getView().getFormShowParameter().getFormId();
		DynamicObject accountbank = (DynamicObject)getModel().getValue("accountbank");
		if(EmptyUtil.isEmpty(accountbank)) {
			return ;
		}else {
			
			// 组织
			DynamicObject company;
			// On ifm_initbill an empty org is filled from the account's opening org, without
			// firing property events.
			if ("ifm_initbill".equals(getModel().getDataEntityType().getName())) {
				company = (DynamicObject)getModel().getValue("org");
				if(EmptyUtil.isEmpty(company)) {
					DynamicObject openorg = accountbank.getDynamicObject("openorg");
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "org", openorg);
				}
			}
			
			// 债权人
			if ("cfm_initbill_b".equals(formId)) {
				DynamicObject creditorg = (DynamicObject)getModel().getValue("creditorg");
				String creditText = (String)getModel().getValue("textcreditor");
				if(EmptyUtil.isEmpty(creditorg) && EmptyUtil.isEmpty(creditText)) {
					DynamicObject bank = accountbank.getDynamicObject("bank");
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "creditor", Long.valueOf(bank.getLong("id")));
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "textcreditor", bank.getString("name"));
						
				}
			}
		}
		
	}

	/**
	 * Clicks on the loan entry grid reapply the paid-plan locks for the newly current row.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		RowClickEventListener.super.entryRowClick(evt);
		Control ce = (Control) evt.getSource();
		if(ce.getKey().equals("loanentry")){
			setCanEditByRepayState();
		}
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		String entryName = e.getEntryProp().getName();
		// 已还款状态的还款计划不允许删除
		if("repaysubentry".equals(entryName)){
			// Plan rows can be deleted freely while the current loan row has no repay date.
			int entryIndex = getModel().getEntryCurrentRowIndex("loanentry");
			Date repayDate = (Date) getModel().getValue("repaydate", entryIndex);
			if(repayDate == null){
				return ;
			}
			for(int index : e.getRowIndexs()) {
				Date exRepayDate  = (Date) getModel().getValue("exrepaymentdate", index);
				String repayDesc = (String) getModel().getValue("repaymentdesc", index);
				// A plan row counts as paid when its description equals the PAYED state name and
				// its expected date equals the loan row's repay date. Any such row cancels the
				// whole delete.
				boolean isPayed = RepayStateEnum.PAYED.getName().equals(repayDesc) && repayDate.compareTo(exRepayDate) == 0;
				if(isPayed) {
					getView().showTipNotification(CfmFormResourceEnum.InitBillEdit_7.loadKDString());
					e.setCancel(true);
				}
			}
		}
	}
	
	/**
	 * The paid-row rule is the same as in beforeDoOperation's delete check. Each matching plan row
	 * of the current loan row gets four fields locked. Nothing here unlocks a row.
	 */
	private void setCanEditByRepayState(){
		int loanEntryIndex = getModel().getEntryCurrentRowIndex("loanentry");
		Date repayDate = (Date) getModel().getValue("repaydate", loanEntryIndex);
		if(repayDate == null){
			return ;
		}
		DynamicObjectCollection loanEntry = getModel().getEntryEntity("loanentry");
		DynamicObject loanBill = loanEntry.get(loanEntryIndex);
		DynamicObjectCollection entrys = loanBill.getDynamicObjectCollection("repaysubentry");
		int size = entrys.size();
		for(int i = 0; i < size; i++){
			DynamicObject repayPlan = entrys.get(i);
			boolean isPayed = RepayStateEnum.PAYED.getName().equals(repayPlan.getString("repaymentdesc"));
			if(isPayed 
					&& repayPlan.getDate("exrepaymentdate").compareTo(repayDate) == 0){
				getView().setEnable(false, i, "exrepaymentdate", "exdrawamount", "repaymentdesc", "repaystate");
			}
		}
	}
	
	/**
	 * 设置合同利率
	 * 	浮动利率时，按起息日、参考利率、浮动点和符号计算合同利率。
	 */
	private void setContractInterestRate() {
		// Only floating rates are derived; fixed and agree rates stay as entered.
		String interestType = (String)this.getModel().getValue("interesttype");
		// 非浮动利率不用设置
		if(!InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
			return;
		}
		
		getModel().setValue("interestrate", getRate());
	}
	
	/**
	 * Missing start date or reference rate, or no market rate found, gives zero. The float point
	 * counts in percentage points and is divided by 100 at scale 6, and the subtract sign negates
	 * it. Example: market rate 3.45 with float point 50 and the add sign gives 3.45 + 0.500000 =
	 * 3.950000.
	 */
	private BigDecimal getRate() {
		DynamicObject referenceRate = (DynamicObject) getModel().getValue("referencerate");
		Date startDate = (Date) getModel().getValue("startdate");
		BigDecimal rateFloatPoint = (BigDecimal) getModel().getValue("ratefloatpoint");
		String rateSign = (String) getModel().getValue("ratesign");
		// 开始日期，参考利率不允许为空
		if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
			BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
			if (EmptyUtil.isEmpty(rate))
				return BigDecimal.ZERO;
			
			BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
			// The float applies only when both the point and the sign are filled in. Otherwise the
			// market rate is used as is.
			if(EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
				rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
				if(RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
					rateFloat = rateFloat.negate();
				}
			}
			
			return rate.add(rateFloat);
		}
		
		return BigDecimal.ZERO;
	}
}
