/*
 * Drives the edit form shared by several financing, investment and lease contract bills, keeping
 * contract fields consistent as the user edits, copies or imports a bill. Form lifecycle events,
 * field post-backs, F7 pickers, toolbar operations and template imports each enter through an
 * overridden handler. Each handler dispatches on a field key, operation key, entity name or form
 * id to private helpers that recompute dependent fields, rebuild combo options and toggle
 * required-input marks on the view. Writes made through `model.setValue` raise `propertyChanged`
 * again, so one edit can cascade through several handlers. Writes made through
 * `TmcViewInputHelper`'s `setValWithoutPropChgEvt` or `setValWithoutDataChanged` stop that cascade
 * or keep the bill from being marked dirty. The `issyncdraw` flag gates a group of handlers that
 * copy contract terms into the sync-draw fields and set their required marks, and only six form
 * ids take part in it.
 */
package kd.tmc.cfm.formplugin.contractbill;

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
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.BondTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.ProductFactoryCcyRuleEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.ContractPushHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.GuaranteeEntryHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.helper.IntcalMethodChgHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 合同单表单插件基类
 */
public class ContractBaseEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

	/**
	 * Logs the product model picker filter and the floating rate fetched for the latest-rate
	 * display.
	 */
	private static final Log logger = LogFactory.getLog(ContractBaseEdit.class);
	/**
	 * Columns read from guarantee-use records in queryLoanBillGcBills; the dotted gcontract.amount
	 * and gcontract.currency entries pull fields of the referenced guarantee contract, which
	 * appendLoanBillGcBills copies into the entry_gcontract rows together with ratio, rate and
	 * comment.
	 */
	private static final String[] GCProps = {"gcontract", "gratio", "gsrcbillid", "gexchrate", "gcomment", "gdebtbalance", "gcontract.amount", "gcontract.currency"};

	/**
	 * Base-data fields whose F7 picker gets this plug-in as listener in registerListener; a key
	 * the current form lacks is skipped because getControl returns null for it. beforeF7Select
	 * then routes each key to its own filter builder.
	 */
	private static String[] BASE_PROPS = {"finproduct", "productfactory", "currency", "accountbank", "loaneracctbank", "referencerate", "clientorg", "e_drawacctbank"};

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		CfmBillCommonHelper.PreOpenPageDeal(e, false);
	}

	/**
	 * Runs after the bill is bound to the view and rebuilds view state that is not stored: combo
	 * option lists, required-input marks, the mirrored loanamount, guarantee rows for audited
	 * bills, the start and latest rates, basis options for unsaved drafts, sync-draw marks and the
	 * unwritten-off amount. Later steps read values set by earlier ones, so the order matters;
	 * e.g. setLatestRate reads interestrate and interesttype after the start rate has been
	 * settled.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
		LoanBillFormHelper.initEnableMustInputBySofr(this.getModel(), this.getView());
		if (OperationStatus.VIEW != opStatus && "cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
			// Resetting the loantype combo items can leave the field without its value, so the
			// value is read first and written back without raising a data change;
			// initCreditorTypeCombo does the same for creditortype.
			String loanType = (String) this.getModel().getValue("loantype");
			initLoanTypeCombo();
			TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loantype", loanType);
			initCreditorTypeCombo();
		}
		// The Boolean is unboxed directly, so iscallint must hold a value on every bill reaching
		// this form.
		Boolean isCalInterest = (Boolean) this.getModel().getValue("iscallint");
		String bizType = (String) this.getModel().getValue("loantype");
		// Interest-bearing non-bond bills need interest type, basis and repayment way, plus the
		// marks that depend on interest type, adjust style and repayment way; bonds and
		// non-interest bills skip all of these.
		if (isCalInterest && !BizTypeEnum.BOND.getValue().equals(bizType)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "interesttype", "basis", "repaymentway");
			registerMustInputByInterestType();
			registerMustInputByAdustStyle();
			registerMustInputByRepaymentway();
		}
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String entity = this.getModel().getDataEntity().getDataEntityType().getName();
		// A loan contract opened with a confirm parameter and no product takes the product from
		// its product model. The write raises no propertyChanged, so showSyncCreditLimit does not
		// clear synccreditlimit and finproductChgEvt is not run.
		if (customParams.containsKey("confirm") && "cfm_loancontractbill".equals(entity)
				&& EmptyUtil.isEmpty(this.getModel().getValue("finproduct"))) {
			DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
			if (pf != null) {
				DynamicObject finProduct = pf.getDynamicObject("finproduct");
				if (finProduct != null) {
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "finproduct", finProduct);
				}
			}
		}
		this.initPayWayComb();
		setLoanAmount();
		// Guarantee rows exist only for audited bills, and they are rebuilt on every bind from the
		// loan bills drawn under this contract; the isDeleteEntry page-cache flag is set to false
		// afterwards.
		if (BillStatusEnum.AUDIT.getValue().equals(this.getModel().getValue("billstatus"))) {
			this.appendLoanBillGcBills(queryLoanBillGcBills());
			this.getView().getPageCache().put("isDeleteEntry", "false");
		}
		// A stored start rate is kept; only an empty one is recomputed, and
		// setContractInterestRate does nothing unless the interest type is float.
		BigDecimal bindStartInterestRate = (BigDecimal) this.getModel().getValue("startinterestrate");
		if (EmptyUtil.isEmpty(bindStartInterestRate)) {
			this.setContractInterestRate();
		}
		this.setLatestRate();
		// Only a SAVE-status bill whose primary key is still 0 gets fresh basis options and an
		// initialised interest calculation box, so stored drafts keep the basis they were saved
		// with.
		Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
		if (BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus")) && pkValue == 0L) {
			intcalMethodChgEvt();
			LoanBillFormHelper.initIntCalBox(this.getModel(), this.getView());
		}
		// Passing true as the binding flag keeps fillOrClearSyncDrawInfo from overwriting the
		// stored draw fields unless the bill is new, and keeps showSyncCreditLimit from clearing
		// synccreditlimit; mainly the required marks are restored.
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		if (isSyncDraw) {
			syncdrawChangedEvent(true);
		}
		loadUnWriteOffAmt();
	}

	/**
	 * Shows the amount from LoanBillHelper.getNoWriteOffPreInstAmt for the current data entity,
	 * written without flagging the bill as changed. Entities whose name starts with fl_ and bills
	 * opened in ADDNEW status are skipped.
	 */
	private void loadUnWriteOffAmt() {
		OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
		String entityName = this.getModel().getDataEntityType().getName();
		if (entityName.startsWith("fl_") || operationStatus == OperationStatus.ADDNEW) {
			return;
		}
		BigDecimal noWriteOffPreInstAmt = LoanBillHelper.getNoWriteOffPreInstAmt(this.getModel().getDataEntity(), true);
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "unwriteoffamt", noWriteOffPreInstAmt);
	}

	/**
	 * Mirrors amount into loanamount for display. setDataChanged(false) afterwards keeps this copy
	 * from counting as a user edit, so closing an untouched bill does not prompt to save.
	 */
	private void setLoanAmount() {
		BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "loanamount", amount);
		this.getModel().setDataChanged(false);
	}

	/**
	 * For a new loan contract with no preset loan type, a default is picked from the biz types
	 * configured on the form. LOAN or SL gives LOAN; otherwise EC or ENTRUST gives EC; a form with
	 * neither leaves it empty. LOAN wins when both groups apply because it is tested first.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
			String defLoanType = (String) this.getModel().getValue("loantype");
			if (EmptyUtil.isEmpty(defLoanType)) {
				Set<String> bizTypes = FormParameterHelper.getBizTypes(this.getView());
				if (bizTypes.contains(BizTypeEnum.LOAN.getValue()) || bizTypes.contains(BizTypeEnum.SL.getValue())) {
					defLoanType = BizTypeEnum.LOAN.getValue();
				} else if (bizTypes.contains(BizTypeEnum.EC.getValue()) || bizTypes.contains(BizTypeEnum.ENTRUST.getValue())) {
					defLoanType = BizTypeEnum.EC.getValue();
				}
			}
			// This setValue raises propertyChanged, so loanTypeChgEvt clears product and model and
			// sets the client-org mark. The creditor type then follows the loan type: BANK for
			// LOAN or SL, INNERUNIT for EC or ENTRUST.
			this.getModel().setValue("loantype", defLoanType);
			if (BizTypeEnum.LOAN.getValue().equals(defLoanType) || BizTypeEnum.SL.getValue().equals(defLoanType)) {
				this.getModel().setValue("creditortype", CreditorTypeEnum.BANK.getValue());
			}
			if (BizTypeEnum.EC.getValue().equals(defLoanType) || BizTypeEnum.ENTRUST.getValue().equals(defLoanType)) {
				this.getModel().setValue("creditortype", CreditorTypeEnum.INNERUNIT.getValue());
			}
		}
		this.intcalMethodChgEvt();
	}

	/**
	 * Turns a copied bill into a fresh contract. Product model flags are reapplied, the start date
	 * moves to today and the term is recomputed against the copied end date, and the current rate
	 * restarts from the start rate. An agree interest type becomes fixed, and the drawdown plan
	 * rows are emptied. Copied bank accounts that are no longer in normal status are cleared.
	 */
	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		this.copyDataByProduct();
		// The start date set here raises the date handlers, which re-derive term and refetch a
		// float rate before term is overwritten by the direct difference below.
		Date startDate = DateUtils.getCurrentDate();
		this.getModel().setValue("startdate", startDate);
		Date endDate = (Date) this.getModel().getValue("enddate");
		if (EmptyUtil.isNoEmpty(endDate)) {
			String term = DateUtils.getDiff_ymd(startDate, endDate);
			this.getModel().setValue("term", (Object) term);
		}
		this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));

		String interestType = (String) this.getModel().getValue("interesttype");
		// Agree-type rates are not carried into a copy; switching to fixed raises
		// interestTypeChgEvt, which can clear rate fields tied to the product model.
		if (InterestTypeEnum.isAgree(interestType)) {
			this.getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
		}
		//单独处理单据下的分录
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("drawdownplan_entry");
		// Clearing the live entry collection removes the plan rows from the copy itself, not from
		// a detached list.
		entrys.clear();
		checkAcctBank("accountbank");
		checkAcctBank("loaneracctbank");
	}

	/**
	 * Subscribes to main toolbar clicks and to the F7 picker of each BASE_PROPS field present on
	 * the form.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Toolbar b = (Toolbar) this.getControl("tbmain");
		b.addItemClickListener(this);
		for (String prop : BASE_PROPS) {
			BasedataEdit control = (BasedataEdit) this.getControl(prop);
			if (control != null) {
				control.addBeforeF7SelectListener(this);
			}
		}
	}

	/**
	 * Only a SAVE-status bill opened for editing checks for unsaved changes on close; any other
	 * status, or view mode, closes without the prompt. The cast requires the form to be opened as
	 * a bill.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		String billStatus = (String) this.getModel().getValue("billstatus");
		if (!BillStatusEnum.SAVE.getValue().equals(billStatus) || billShowParameter.getStatus() == OperationStatus.VIEW) {
			e.setCheckDataChange(false);
		}
	}

	/**
	 * Validates the raw text posted from the client before it reaches the model. Cancelling the
	 * event and calling updateView puts the control back to the model's current value, so a
	 * refused entry never triggers propertyChanged.
	 */
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Control source = (Control) e.getSource();
		String key = source.getKey();
		Object value = e.getValue();
		switch (key) {
			// An empty adjust date passes; a filled one is checked only for SOFR bills, inside
			// validateFirstRateAdjustDate.
			case "rateadjustdate":
				if (EmptyUtil.isEmpty(value)) {
					return;
				}
				validateFirstRateAdjustDate(e, key, value.toString());
				break;
			// A term string that TermHelper rejects is refused, so termChgEvt only ever sees a
			// term that was accepted here or was set in code.
			case "term":
				if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
					e.setCancel(true);
					this.getView().updateView(key);
				}
				break;
			// The posted text is parsed with the control's own display format so it matches what
			// the user typed. A start date after the stored end date is refused with a message
			// naming both fields; an equal date passes because after is strict.
			case "startdate":
				if (value == null) {
					return;
				}
				Date endDateYet = (Date) this.getModel().getValue("enddate");
				if (endDateYet == null) {
					return;
				}
				String fmtStrYet = ((DateEdit) this.getControl("startdate")).getFormatString();
				Date startDateYet = DateUtils.stringToDate(value.toString(), fmtStrYet);
				if (startDateYet.after(endDateYet)) {
					e.setCancel(true);
					this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
									"tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "enddate"),
							CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startdate")));
					this.getView().updateView(key);
				}
				break;
			// Mirror of the start-date rule: an end date before the stored start date is refused,
			// and a missing start date lets any end date through.
			case "enddate":
				if (value == null) {
					return;
				}
				Date startDate = (Date) this.getModel().getValue("startdate");
				if (startDate == null) {
					return;
				}
				String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
				Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
				if (startDate.after(endDate)) {
					e.setCancel(true);
					this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
									"tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "enddate"),
							CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startdate")));
					this.getView().updateView(key);
				}
				break;
			// A blank sync term passes; only a non-blank one must be in a format TermHelper
			// accepts.
			case "syncterm":
				if (EmptyUtil.isNoEmpty(value.toString()) && !TermHelper.isRightFormat(this.getModel(), this.getView(),
						value.toString())) {
					e.setCancel(true);
					this.getView().updateView(key);
				}
				break;
			// The expire date is compared with the interest start date (startintdate), not with
			// the contract start date.
			case "expiredate":
				if (EmptyUtil.isEmpty(value)) {
					return;
				}
				Date startIntDate = (Date) this.getModel().getValue("startintdate");
				if (startIntDate == null) {
					return;
				}
				String formatStr = ((DateEdit) this.getControl("expiredate")).getFormatString();
				Date expireDate = DateUtils.stringToDate(value.toString(), formatStr);
				if (startIntDate.after(expireDate)) {
					e.setCancel(true);
					this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
									"tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "expiredate"),
							CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startintdate")));
					this.getView().updateView(key);
				}
				break;

			// Keeps the reset days in 0..365 by cancelling the post and writing the clamped value
			// instead; e.g. 400 is stored as 365 and -5 as 0. Values inside the range pass
			// unchanged.
			case "rateresetdays":
				if (!EmptyUtil.isEmpty(value)) {
					Integer rateResetDays = Integer.valueOf((String) value);
					if (rateResetDays > 365) {
						e.setCancel(true);
						this.getModel().setValue("rateresetdays", Integer.valueOf(365));
						this.getView().updateView(key);
					}
					if (rateResetDays < 0) {
						e.setCancel(true);
						this.getModel().setValue("rateresetdays", Integer.valueOf(0));
						this.getView().updateView(key);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Routes a picker opening to its filter builder by field key; the three account fields share
	 * accountBankF7Evt, which varies its filter by key and entity.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		switch (key) {
			case "accountbank":
			case "loaneracctbank":
			case "e_drawacctbank":
				accountBankF7Evt(e);
				break;

			case "clientorg":
				clientOrgF7Evt(e);
				break;

			case "finproduct":
				finproductF7Evt(e);
				break;

			case "currency":
				LoanBillFormHelper.currencyF7Evt(e, this.getModel(), this.getView());
				break;

			case "referencerate":
				RateHelper.referenceRateF7Evt(e, this.getModel(), this.getView(), "startdate");
				break;
			case "productfactory":
				productFactoryF7Evt(e);
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches each field change to the handlers that keep dependent fields in step. Handlers
	 * that call model.setValue raise propertyChanged again for the target field. For example, a
	 * new productfactory sets interesttype, which runs interestTypeChgEvt and clears the rate
	 * fields. Writes done without events end such a chain.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		switch (key) {
			case "org":
				orgChgEvt();
				break;

			case "loantype":
				loanTypeChgEvt();
				break;

			case "finproduct":
				finproductChgEvt(e);
				showSyncCreditLimit(false);
				break;

			case "term":
				termChgEvt();
				break;

			// Either date resets the rate reset cycle dates, recomputes term from both dates,
			// seeds the sync-draw dates, and refetches the float rate, which depends on the start
			// date.
			case "startdate":
			case "enddate":
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startdate");
				startDateChgEvt();
				endDateChgEvt();
				this.setContractInterestRate();
				break;
			// A model change rebuilds the interest calculation box, copies the model's terms,
			// re-evaluates the sync credit limit marks and resets the rate reset cycle dates from
			// the new terms.
			case "productfactory":
				LoanBillFormHelper.initIntCalBox(this.getModel(), this.getView());
				productFactoryChgEvt();
				showSyncCreditLimit(false);
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startdate");
				break;
			case "bondtype":
				bondtypeChgEvt(e);
				break;

			// A new interest type turns SOFR off, adjusts sync-draw rate marks, rebuilds the
			// calculation box and refreshes the settle plan parameters from the start rate.
			case "interesttype":
				interestTypeChgEvt();
				setSyncDrawFloatRate();
				LoanBillFormHelper.initIntCalBox(this.getModel(), this.getView());
				setInterestSettledPlan();
				break;

			case "rateadjuststyle":
				rateadjuststyleChgEvt();
				setSyncDrawFloatRate();
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startdate");
				break;

			case "repaymentway":
				repaymentwayChgEvt();
				setSyncDrawMustInput();
				break;

			case "interestrate":
				initPayWayComb();
				setSettleIntModeByRepayWay();
				break;
			case "startinterestrate":
				// setInterestRate writes interestrate through setValue, so the interestrate case
				// also runs, rebuilding repayment options and the settle interest mode from the
				// new rate.
				setInterestRate();
				this.setInterestSettledPlan();
				//起始利率为0时，计息方式不显示
				if (BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue("startinterestrate")) == 0) {
					LoanBillFormHelper.initIntCalBox(this.getModel(), this.getView());
				}
				break;
			case "referencerate":
			case "ratefloatpoint":
			case "ratesign":
				setContractInterestRate();
				break;

			case "intcalmethod":
				intcalMethodChgEvt();
				break;

			// FALSE marks a user toggle rather than data binding, so fillOrClearSyncDrawInfo
			// copies contract values into the draw fields and showSyncCreditLimit clears the
			// chosen limit.
			case "issyncdraw":
				syncdrawChangedEvent(Boolean.FALSE);
				setInterestSettledPlan();
				break;
			case "settleintmode":
				settlementChangeEvent();
				break;
			case "currency":
				contractCurrencyChg(e);
				break;
			case "workcalendar":
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startdate");
				break;
			// startintdate and expiredate changes derive syncterm from the two dates, while a
			// syncterm change derives expiredate from startintdate. Both derived writes skip
			// events, so the pair never loops.
			case "startintdate":
				calSyncTerm();
				break;
			case "syncterm":
				calExprieDate();
				break;
			case "expiredate":
				calSyncTerm();
				break;
			case "accountbank":
				acctbankChgEvt();
				break;
			case "loaneracctbank":
				acctbankChgEvt();
				break;
			case "rateadjustdate":
				LoanBillFormHelper.rateAdjustDateChgEvt(this.getModel(), "startdate");
				break;
			case "isnofixedterm":
				isNofixedTermChgEvt();
				setInterestSettledPlan();
				break;
			case "rateresetdays":
				setContractInterestRate();
				break;
			case "issofrrate":
				LoanBillFormHelper.isSofrRateChgEvt(this.getModel(), this.getView());
				break;
			case "iscallcompint":
				LoanBillFormHelper.isCallCompIntEvt(this.getModel(), this.getView());
				break;
			case "rateresetadjustrule":
				LoanBillFormHelper.rateResetAdjustRule(this.getModel(), this.getView());
				break;
			case "amount":
				amountChgEvt();
				break;
			default:
				break;
		}
	}

	/**
	 * Ticking no-fixed-term forces a one-year term ("1y") and an end date one year after the
	 * start. Both are written without events, so termChgEvt and the date handlers do not run.
	 * Unticking leaves term and dates as they are.
	 */
	private void isNofixedTermChgEvt() {
		IDataModel model = this.getModel();
		boolean isNofixedTerm = (boolean) (Boolean) model.getValue("isnofixedterm");
		if (isNofixedTerm) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "term", "1y");
			Date startDate = (Date) model.getValue("startdate");
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "enddate", DateUtils.getNextYear(startDate, 1));
		}
	}

	/**
	 * A real currency change clears the reference rate and, unless datasource is IFM, both bank
	 * accounts, whose picker is filtered by the contract currency. A real change means either side
	 * is empty or the primary keys differ; picking the same currency again keeps them.
	 */
	private void contractCurrencyChg(PropertyChangedArgs e) {
		DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
		DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
		if (EmptyUtil.isEmpty(currency) || EmptyUtil.isEmpty(oldCurrency)
				|| !currency.getPkValue().equals(oldCurrency.getPkValue())) {
			this.getModel().setValue("referencerate", null);
			String datasource = (String) this.getModel().getValue("datasource");
			if (!DataSourceEnum.IFM.getValue().equals(datasource)) {
				this.getModel().setValue("accountbank", null);
				this.getModel().setValue("loaneracctbank", null);
			}
		}
		// With sync draw on, the draw currency follows silently, and each syndicate row's
		// e_creditlimit is cleared because it was chosen for the old currency.
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		if (isSyncDraw) {
			IDataModel model = this.getModel();
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawcurrency", model.getValue("currency"));
			int entryRowCount = this.getModel().getEntryRowCount("banksyndicate_entry");
			this.getView().updateView("banksyndicate_entry");
			for (int i = 0; i < entryRowCount; i++) {
				this.getModel().setValue("e_creditlimit", null, i);
			}
		}
	}

	/**
	 * Runs checks and last-moment field writes before an operation executes; any handler below can
	 * stop the operation by calling setCancel(true) on the arguments.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
			case "draw":
				this.beforeDoDraw(args);
				break;
			case "extend":
				this.beforeDoExtend(args);
				break;
			case "save":
			case "submit":
				// A credit limit the model may not use is dropped before saving. The float start
				// rate is then recomputed and copied into interestrate, so the stored current rate
				// always equals the start rate at save or submit.
				if (!CfmContractBillHelper.mayUseCreditLimit(this.getModel())) {
					this.getModel().setValue("creditlimit", null);
				}
				setContractInterestRate();
				setInterestRate();
				break;
			case "endcontract":
			case "activatecontract":
				formOperate.getOption().setVariableValue("CONTRACTBILL_FORMID", this.getView().getFormShowParameter().getFormId());
				break;
			case "rateadjustop":
				checkContract(args);
				break;
			case "pushrepayment":
				beforeRepay(args);
				break;
			case "audit":
				this.getModel().setValue("contractstatus", LoanContractStatusEnum.REGISTER.getValue());
				this.getModel().setValue("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
				break;
			default:
				break;
		}
	}

	/**
	 * Follow-up actions run only when an operation result exists and succeeded: draw calls
	 * pushDraw, extend calls pushExtend, and repayment stores its key in the page cache before
	 * calling CfmContractBillHelper.contractRepay.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
			case "draw":
				if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
					this.pushDraw();
				}
				break;
			case "pushrepayment":
				if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
					this.getPageCache().put("operationKey", operateKey);
					CfmContractBillHelper.contractRepay((Long) this.getModel().getValue("id"), this.getView());
				}
				break;
			case "extend":
				if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
					this.pushExtend();
				}
				break;
			case "audit":
				afterAuditOperation(args);
				break;
			case "submit":
			default:
				break;
		}
	}

	/**
	 * For investment contracts, the debtor and org are resolved from the raw import text before
	 * the row is mapped into the model.
	 */
	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		Map<String, Object> sourceData = e.getSourceData();
		if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
			this.setDebtorOrgWhenImport(sourceData);
		}
	}

	/**
	 * After an import row is mapped, validateImportData may cancel it. Otherwise creditor or
	 * debtor ids are resolved from their imported names, and trade finance rows are filled from
	 * their related lc_arrival or lc_present bills. Status, application link and rate fields are
	 * then completed.
	 */
	@Override
	public void afterImportData(ImportDataEventArgs e) {
		super.afterImportData(e);
		this.validateImportData(e);
		if (!e.isCancel()) {
			if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())
					|| "fl_leasecontractbill_init".equals(this.getModel().getDataEntityType().getName())) {
				String textCreditor = (String) this.getModel().getValue("textcreditor");
				String creditorType = (String) this.getModel().getValue("creditortype");
				DynamicObjectCollection tradeFinEntrs = getModel().getEntryEntity("tradefin_entry");
				// An empty creditor name stores id 0 rather than failing the row; a non-empty name
				// must match base data or the row is cancelled.
				if (EmptyUtil.isEmpty(textCreditor)) {
					this.getModel().setValue("creditor", 0L);
				} else {
					setCreditDebtorId(e, creditorType, "creditor", "textcreditor", textCreditor);
				}
				if (EmptyUtil.isNoEmpty(tradeFinEntrs)) {
					setTradefinEntrsInfo(e, tradeFinEntrs);
				}
			}
			if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
				String textDebtor = (String) this.getModel().getValue("textdebtor");
				String debtorType = (String) this.getModel().getValue("debtortype");
				setCreditDebtorId(e, debtorType, "debtor", "textdebtor", textDebtor);
			}
			Object interestRate = this.getModel().getValue("interestrate");
			Object startIntereStrate = this.getModel().getValue("startinterestrate");
			if (EmptyUtil.isEmpty(interestRate) && EmptyUtil.isNoEmpty(startIntereStrate)) {
				TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "interestrate", startIntereStrate);
			}
			complementDrawInfo();
			// Writing interestrate through setValue raises its propertyChanged handling, which
			// rebuilds repayment options and the settle mode from the imported values.
			this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));
			calSyncTerm();
		}
	}

	/**
	 * Runs only after a successful extend operation; the pushed bill is built by
	 * ContractPushHelper from the stored contract id.
	 */
	private void pushExtend() {
		Long contractId = (Long) this.getModel().getValue("id");
		ContractPushHelper.pushExtend(this.getView(), contractId);
	}

	/**
	 * Runs only after a successful draw operation; the stored contract id is handed to
	 * CfmContractBillHelper.pushLoanBill.
	 */
	private void pushDraw() {
		Long contractId = (Long) this.getModel().getValue("id");
		CfmContractBillHelper.pushLoanBill(this.getView(), contractId);
	}

	/**
	 * Status gate shared by draw and extend. The contract must be audited and in REGISTERED or
	 * EXECUTING status, and EC or ENTRUST loans must also pass the confirm-status check. The first
	 * failure shows a message from the data-source specific resource and returns false; bond
	 * contracts get their own status message.
	 */
	private boolean validateStatus(DynamicObject contract, AbstractBizResource biz2Resource) {
		//单据状态
		if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), contract.getString("billstatus"))) {
			this.getView().showTipNotification(biz2Resource.getCbStatusError());
			return false;
		}
		//合同状态
		String contractStatus = contract.getString("contractstatus");
		if (!(StringUtils.equals(contractStatus, LoanContractStatusEnum.REGISTERED.getValue())
				|| StringUtils.equals(contractStatus, LoanContractStatusEnum.EXECUTING.getValue()))) {
			if (LoanTypeEnum.isBond(contract.getString("loantype"))) {
				this.getView().showTipNotification(biz2Resource.getCbBondContractStatusError());
			} else {
				this.getView().showTipNotification(biz2Resource.getCbContractStatusError());
			}
			return false;
		}

		//确认状态校验
		String loanType = contract.getString("loantype");
		if (BizTypeEnum.EC.getValue().equals(loanType) || BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
			if (!CfmBillCommonHelper.pushOpConfirmStatusValid(contract)) {
				this.getView().showTipNotification(biz2Resource.getConfirmStatusError());
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests the biz types configured on the form, not the bill's own loantype; a form can satisfy
	 * this and isECLoan at once.
	 */
	private boolean isBankLoan() {
		Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
		return biztypes.contains(BizTypeEnum.LOAN.getValue()) || biztypes.contains(BizTypeEnum.SL.getValue());
	}

	/**
	 * Same test as isBankLoan for the EC and ENTRUST biz types.
	 */
	private boolean isECLoan() {
		Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
		return biztypes.contains(BizTypeEnum.EC.getValue()) || biztypes.contains(BizTypeEnum.ENTRUST.getValue());
	}

	/**
	 * Narrows the loantype options to the bank pair or the EC pair. Bank wins when the form allows
	 * both, and with neither the combo keeps the list it already has.
	 */
	private void initLoanTypeCombo() {
		List<String> comboItemValues = new ArrayList(10);
		if (this.isBankLoan()) {
			comboItemValues = Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(), LoanTypeEnum.BANKSLOAN.getValue());
		} else if (this.isECLoan()) {
			comboItemValues = Arrays.asList(LoanTypeEnum.LINKLEND.getValue(), LoanTypeEnum.ENTRUSTLOAN.getValue());
		}
		if (comboItemValues.size() > 0) {
			TmcViewInputHelper.resetComboItems(comboItemValues, "loantype", this.getView());
		}
	}

	/**
	 * Unlike the loan type combo, the options are unioned: a form configured for both groups
	 * offers all six creditor types.
	 */
	private void initCreditorTypeCombo() {
		String creditType = (String) this.getModel().getValue("creditortype");
		List<String> comboItemValues = new ArrayList();
		if (this.isBankLoan()) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.SETTLECENTER.getValue()));
		}
		if (this.isECLoan()) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue()));
		}

		if (comboItemValues.size() > 0) {
			TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", this.getView());
		}

		// The value read before the reset is re-applied without flagging a change.
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditortype", creditType);
	}

	/**
	 * Limits the client organisation picker to finance org types BANK or FINCOMP.
	 */
	private void clientOrgF7Evt(BeforeF7SelectEvent evt) {
		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		sp.getListFilterParameter().getQFilters().add(new QFilter("finorgtype.type", "in",
				new String[]{FinOrgTypeEnum.BANK.getValue(), FinOrgTypeEnum.FINCOMP.getValue()}));
	}

	/**
	 * 银行账户过滤
	 *
	 * @param evt 事件
	 */
	private void accountBankF7Evt(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		//投资单的银行账户不需要过滤
		if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName()) && key.equals("accountbank")) {
			return;
		}
		//单据的收款账户不需要过滤
		if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName()) && key.equals("loaneracctbank")) {
			return;
		}
		// The ifm entity reads its company from org instead of the entity's main org property.
		String mainOrg = this.getModel().getDataEntityType().getMainOrg();
		if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
			mainOrg = "org";
		}
		//主组织为空且不能按账户带出债权人时，提示先选择主组织
		DynamicObject company = (DynamicObject) this.getModel().getValue(mainOrg);
		// Where choosing the account fills in the creditor or org (see isSetCreditorByAccount), a
		// missing company is allowed, and the org filter then uses id 0.
		if (!isSetCreditorByAccount(key) && EmptyUtil.isEmpty(company)) {
			evt.setCancel(true);
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
					"tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), mainOrg)));
			return;
		}

		QFilter accQF = this.getBankAcctFilter(company);
		//校验内部户只能币别和当前合同相同
		String creditorType = (String) this.getModel().getValue("creditortype");
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		// Settlement-center creditors must pick an internal account (acctclassify I) in the
		// contract currency, so a currency is required first. All other creditor types are limited
		// to non-internal accounts.
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
			accQF.and(new QFilter("acctclassify", "=", "I"));
			if (EmptyUtil.isEmpty(currency)) {
				this.getView().showErrorNotification(ResManager.loadKDString("请先选择币种。", "ContractBaseEdit_02",
						"tmc-cfm-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			accQF.and(new QFilter("currency.fbasedataid", "=", currency.getPkValue()));
		} else {
			accQF.and(new QFilter("acctclassify", "!=", "I"));
		}
		//币别启用,并且列表过滤选择相同币别的外部账号
		if (EmptyUtil.isNoEmpty(currency)) {
			accQF.and(new QFilter("currency.fbasedataid.enable", "=", '1'));
			if (!StringUtils.equals("cfm_loancontract_bl_l", this.getView().getFormShowParameter().getFormId())) {
				accQF.and(new QFilter("currency.fbasedataid.id", "=", currency.getPkValue()));
			}
		}

		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		sp.getListFilterParameter().getQFilters().add(accQF);
	}

	/**
	 * Combines the org-scoped account filter from TmcAccountHelper with normal account status; a
	 * null org is passed as id 0.
	 */
	private QFilter getBankAcctFilter(DynamicObject fundOrg) {
		// 按组织过滤可用账户，且账户状态正常
		QFilter acctFilter = TmcAccountHelper.getAccountBankFilterByOrg(fundOrg == null ? 0L : fundOrg.getLong("id"));
		QFilter statusFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		return statusFilter.and(acctFilter);
	}

	/**
	 * 初始化还本方式下拉
	 */
	private void initPayWayComb() {
		//利率可能是0,利率是否有值
		BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
		ComboEdit rePaymentWayComb = (ComboEdit) this.getControl("repaymentway");
		if (EmptyUtil.isEmpty(rePaymentWayComb)) {
			return;
		}
		// Five repayment ways are always offered. debx, debj and dbdx are added only for non-SOFR
		// bills whose interest type is empty or float, or whose interestrate is not empty.
		List<String> comboItemValues = new ArrayList(10);
		comboItemValues.add(RepaymentWayEnum.bqhblsbq.getValue());
		comboItemValues.add(RepaymentWayEnum.dqhblsbq.getValue());
		comboItemValues.add(RepaymentWayEnum.bqhbdqhx.getValue());
		comboItemValues.add(RepaymentWayEnum.dqhbdqhx.getValue());
		comboItemValues.add(RepaymentWayEnum.zdyhk.getValue());

		String interestType = (String) this.getModel().getValue("interesttype");
		if (!LoanBillFormHelper.isSofr(this.getModel())
				&& (EmptyUtil.isEmpty(interestType) || InterestTypeEnum.isFloat(interestType)
				|| EmptyUtil.isNoEmpty(interestRate))) {
			comboItemValues.add(RepaymentWayEnum.debx.getValue());
			comboItemValues.add(RepaymentWayEnum.debj.getValue());
			comboItemValues.add(RepaymentWayEnum.dbdx.getValue());
		}
		TmcViewInputHelper.resetComboItems(comboItemValues, "repaymentway", this.getView());
		// A repayment way no longer offered is cleared without events.
		String repayWay = (String) this.getModel().getValue("repaymentway");
		if (!comboItemValues.contains(repayWay)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "repaymentway", null);
		}
		// Resets the change flag because rebuilding options is not a user edit.
		this.getModel().setDataChanged(false);
	}

	/**
	 * A new org invalidates the disbursing account, whose picker is filtered by org.
	 */
	private void orgChgEvt() {
		this.getModel().setValue("accountbank", null);
	}

	/**
	 * Keeps product and product model consistent. If the model is bound to a product other than
	 * the new one, or the product was cleared, the model is cleared; a model bound to no product
	 * is kept. Confirm forms return early, because their product picker is pinned to the model's
	 * product.
	 */
	private void finproductChgEvt(PropertyChangedArgs e) {
		DynamicObject newProduct = (DynamicObject) e.getChangeSet()[0].getNewValue();
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (customParams.containsKey("confirm")) {
			return;
		}
		DynamicObject productFactoty = (DynamicObject) this.getModel().getValue("productfactory");
		if (EmptyUtil.isNoEmpty(productFactoty)) {
			DynamicObject finproduct = productFactoty.getDynamicObject("finproduct");
			if (EmptyUtil.isNoEmpty(finproduct) && (EmptyUtil.isEmpty(newProduct) || !finproduct.getPkValue().equals(newProduct.getPkValue()))) {
				this.getModel().setValue("productfactory", null);
			}
		}
	}

	/**
	 * getFinProductF7QF cancels the event when loantype is empty, and then no filter is applied. A
	 * null filter (ifm entity) leaves the picker unfiltered. setFilter replaces any existing list
	 * filter.
	 */
	private void finproductF7Evt(BeforeF7SelectEvent evt) {
		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		QFilter specQF = getFinProductF7QF(evt);
		if (evt.isCancel()) {
			return;
		}
		if (specQF != null) {
			sp.getListFilterParameter().setFilter(specQF);
		}
	}

	/**
	 * Builds the product filter. Bond loans see only products whose finsource is bond and other
	 * loans everything else. Non-lease entities also exclude finance-lease products. Confirm forms
	 * pin the list to the product model's own product.
	 */
	private QFilter getFinProductF7QF(BeforeF7SelectEvent evt) {
		QFilter qFilter = null;
		Object loanType = this.getModel().getValue("loantype");
		if (EmptyUtil.isEmpty(loanType)) {
			evt.setCancel(true);
			IDataEntityProperty loanTypeProp = this.getModel().getProperty("loantype");
			LocaleString loanTypePropDislayName = loanTypeProp.getDisplayName();
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
					"tmc-cfm-formplugin", new Object[0]), loanTypePropDislayName.toString()));
			return null;
		}
		String entityName = this.getModel().getDataEntityType().getName();
		if ("ifm_loancontractbill".equals(entityName)) {
			return qFilter;
		}
		// A single branch of this if runs for every non-ifm bill, so qFilter is never null past
		// this point.
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			qFilter = new QFilter("finsource", "=", "bond");
		} else {
			qFilter = new QFilter("finsource", "!=", "bond");
		}
		//租赁合同允许选择非租赁融资品种
		if (!(entityName.equals("fl_leasecontractbill") || entityName.equals("fl_leasecontractbill_init"))) {
			qFilter.and("isfinancelease", "=", "0");
		}
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (customParams.containsKey("confirm")) {
			DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
			if (pf != null) {
				DynamicObject finproduct = pf.getDynamicObject("finproduct");
				if (finproduct != null) {
					qFilter.and(new QFilter("id", "=", finproduct.getLong("id")));
				}
			}
		}

		return qFilter;
	}

	/**
	 * 融资/债券模型过滤
	 *
	 * @param evt 事件
	 */
	private void productFactoryF7Evt(BeforeF7SelectEvent evt) {
		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		String entityTypeName = this.getModel().getDataEntityType().getName();
		String loantype = (String) this.getModel().getValue("loantype");
		if (EmptyUtil.isEmpty(loantype)) {
			evt.setCancel(true);
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
					"tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "loantype")));
			return;
		}
		// Product models must share the bill's loan type. Once a product is chosen, models bound
		// to it or to no product (id 0) are offered, except on investment contracts, which ignore
		// the product.
		DynamicObject finproduct = (DynamicObject) this.getModel().getValue("finproduct");
		QFilter qf = new QFilter("biztype", "=", loantype);
		if (!"cim_invest_contract".equals(entityTypeName) && EmptyUtil.isNoEmpty(finproduct)) {
			QFilter fpQFilter = new QFilter("finproduct", "=", finproduct.getPkValue());
			fpQFilter.or(new QFilter("finproduct", "=", 0));
			qf.and(fpQFilter);
		}

		// When a lender application number exists, the interest type and repayment way came from
		// the application. Only models with the same rate type are offered, and, if a repayment
		// way is set, only those with the same or a blank repayment mode.
		String applyNo = (String) this.getModel().getValue("lenderapplyno");
		if (EmptyUtil.isNotEmpty(applyNo)) {
			String rateType = (String) this.getModel().getValue("interesttype");
			String repayWay = (String) this.getModel().getValue("repaymentway");
			QFilter rateQF = new QFilter("ratetype", "=", rateType);
			if (EmptyUtil.isNotEmpty(repayWay)) {
				//还本方式相同或模型未设置还本方式的均可选
				rateQF.and(new QFilter("repaymentmode", "=", repayWay)
						.or("repaymentmode", "=", " ")
						.or("repaymentmode", "=", ""));
			}
			qf.and(rateQF);
		}
		// Fixed-rate bonds accept fixed or agree models and float-rate bonds only float models;
		// any other bond type adds no rate condition.
		if (BizTypeEnum.BOND.getValue().equals(loantype)) {
			String bondtype = (String) this.getModel().getValue("bondtype");
			//固息
			if ("fixedratebond".equals(bondtype)) {
				qf.and(new QFilter("ratetype", "in", new String[]{InterestTypeEnum.FIXED.getValue(), InterestTypeEnum.AGREE.getValue()}));
			}
			//浮息
			if ("floatratebond".equals(bondtype)) {
				qf.and(new QFilter("ratetype", "=", InterestTypeEnum.FLOAT.getValue()));
			}
		}
		logger.info("融资模型的过滤条件qf={}", qf.toString());
		sp.getListFilterParameter().setFilter(qf);

	}

	/**
	 * A bond type change always clears the product model, since the model picker filters on bond
	 * type. With sync draw on, the interest type follows: floatratebond gives float, and any other
	 * value gives fixed.
	 */
	private void bondtypeChgEvt(PropertyChangedArgs e) {
		this.getModel().setValue("productfactory", null);
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		if (!isSyncDraw) {
			return;
		}
		String bondType = (String) e.getChangeSet()[0].getNewValue();
		if (BondTypeEnum.FLOATRATEBOND.getValue().equals(bondType)) {
			this.getModel().setValue("interesttype", InterestTypeEnum.FLOAT.getValue());
		} else {
			this.getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
		}
	}

	/**
	 * Product and model both depend on loan type, so both are cleared. The client org is required
	 * only for ENTRUST.
	 */
	private void loanTypeChgEvt() {
		this.getModel().setValue("finproduct", null);
		this.getModel().setValue("productfactory", null);
		String loanType = (String) this.getModel().getValue("loantype");
		if (BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "clientorg");
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, "clientorg");
		}
	}

	/**
	 * Applies a chosen product model to the contract. A cleared model restores default flags
	 * instead. Each setValue below raises propertyChanged, so a value set here can in turn reset
	 * or rebuild other fields.
	 */
	private void productFactoryChgEvt() {
		IDataModel model = this.getModel();
		DynamicObject pf = (DynamicObject) model.getValue("productfactory");
		if (pf == null) {
			productFactoryCleared();
			productFactorySofrChgEvt();
			return;
		}
		// Reloads the full model by primary key and type before its fields are read.
		pf = TmcDataServiceHelper.loadSingle(pf.getPkValue(), pf.getDynamicObjectType().getName());
		DynamicObject finProduct = pf.getDynamicObject("finproduct");
		if (EmptyUtil.isNoEmpty(finProduct)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "finproduct", finProduct);
		}

		model.setValue("drawway", pf.get("drawway"));
		model.setValue("iscandefer", pf.get("iscandefer"));
		Boolean iscalInt = (Boolean) pf.get("iscallint");
		model.setValue("iscallint", pf.get("iscallint"));
		model.setValue("iscycleloan", pf.get("iscycleloan"));
		String bizType = (String) model.getValue("loantype");
		// Non-bond bills take rate terms from the model. With a lender application number,
		// interesttype and repaymentway keep the values filled from the application, while the
		// adjust style and cycle fields still follow the model.
		if (!BizTypeEnum.isBond(bizType)) {
			String applyNo = (String) model.getValue("lenderapplyno");
			if (iscalInt) {
				//仅在融资申请为空时反填，否则会覆盖已反填的利率条款
				if (EmptyUtil.isEmpty(applyNo)) {
					model.setValue("interesttype", pf.get("ratetype"));
					model.setValue("repaymentway", pf.get("repaymentmode"));
				}
//				利率调整方式
				String rateAdjustMethod = pf.getString("rateadjustmethod");
				model.setValue("rateadjuststyle", rateAdjustMethod);
//				利率重置天数
				if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod)) {
					model.setValue("rateresetdays", Integer.valueOf(pf.getInt("rateresetdays")));
				}
//				调整周期类型
				model.setValue("rateadjustcycletype", pf.getString("rateresetcycle"));
//				重定价周期
				model.setValue("rateadjustcycle", pf.getString("rateresetcycleday"));
			} else {
				if (EmptyUtil.isEmpty(applyNo)) {
					model.setValue("interesttype", null);
					model.setValue("repaymentway", pf.get("repaymentmode"));
				}
				model.setValue("rateadjuststyle", null);
				model.setValue("basis", null);
			}
		}
		// Basis, calculation method and settle mode are written after interesttype, whose cascade
		// through interestTypeChgEvt clears basis. Setting intcalmethod in turn runs
		// intcalMethodChgEvt, which picks basis from the new option list.
		if (iscalInt) {
			model.setValue("basis", pf.get("basis"));
//			计息方式
			model.setValue("intcalmethod", pf.get("intcalmethod"));
//			结息方式
			model.setValue("settleintmode", pf.get("settleintmode"));
		}
		//sofr
		this.getModel().setValue("issofrrate", pf.get("issofrrate"));
		this.getModel().setValue("iscallcompint", pf.get("iscallcompint"));
		model.setValue("payintadjustrule", pf.getString("payintadjustrule"));
		model.setValue("rateresetadjustrule", pf.getString("rateresetadjustrule"));
		// Default currency, SOFR rate sign and repayment options come last, once every model field
		// is in place.
		this.setDefCCYAfterProdFactoryChanged();
		this.productFactorySofrChgEvt();
	}

	/**
	 * Sets the default currency from the model's currency rule unless a lender application number
	 * is present. No-currency and base-currency rules take the base currency of the main org's
	 * company. Assign-currency takes the first currency in the model's list. Other rules and an
	 * empty list leave currency alone. The main org must be filled, because its primary key is
	 * read directly.
	 */
	private void setDefCCYAfterProdFactoryChanged() {
		DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
		String applyNo = (String) this.getModel().getValue("lenderapplyno");
		if (EmptyUtil.isNoEmpty(applyNo)) {
			return;
		}
		if (pf != null) {
			String currencyRule = pf.getString("currencyrule");
			if (ProductFactoryCcyRuleEnum.isNoCurrency(currencyRule) || ProductFactoryCcyRuleEnum.isBaseCurrency(currencyRule)) {
				String mainOrgProp = this.getModel().getDataEntityType().getMainOrg();
				DynamicObject company = (DynamicObject) this.getModel().getValue(mainOrgProp);
				DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency((Long) company.getPkValue());
				this.getModel().setValue("currency", currency);
			} else if (ProductFactoryCcyRuleEnum.isAssignCurrency(currencyRule)) {
				DynamicObjectCollection multCurrency = pf.getDynamicObjectCollection("currency");
				if (EmptyUtil.isNoEmpty(multCurrency)) {
					this.getModel().setValue("currency", multCurrency.get(0).getDynamicObject("fbasedataid").getPkValue());
				}
			}
		}
	}

	/**
	 * Without a model, the flags return to defaults: interest and deferral on, SOFR and compound
	 * interest off; the default currency is then applied as for a chosen model.
	 */
	private void productFactoryCleared() {
		this.getModel().setValue("iscallint", Boolean.TRUE);
		this.getModel().setValue("iscandefer", Boolean.TRUE);
		this.getModel().setValue("issofrrate", Boolean.FALSE);
		this.getModel().setValue("iscallcompint", Boolean.FALSE);
		this.setDefCCYAfterProdFactoryChanged();
	}

	/**
	 * Bond bills keep their required marks when the adjust style changes.
	 */
	private void rateadjuststyleChgEvt() {
		String loanType = (String) this.getModel().getValue("loantype");
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			return;
		}
		registerMustInputByAdustStyle();
	}

	/**
	 * Derives enddate from a valid term, and clears it for an invalid one. enddate is written
	 * without events, so endDateChgEvt does not recompute the term.
	 */
	private void termChgEvt() {
		String term = (String) this.getModel().getValue("term");
		if (!TermHelper.isRightFormat(this.getModel(), this.getView(), term)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", null);
		} else {
			Date startDate = (Date) this.getModel().getValue("startdate");
			if (term == null || startDate == null) {
				return;
			}
			DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");

			// The end date is the start date plus the term, then moved by the model's loan expiry
			// adjust rule on the bill's work calendar. Without a model, no_adjust is used. The
			// rule string must match an AdjustMethodEnum constant name.
			Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
			String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
			if (EmptyUtil.isNoEmpty(productFactory)) {
				loanExpireRule = productFactory.getString("loanexpireadjustrule");
			}
			endDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) this.getModel().getValue("workcalendar"), endDate, AdjustMethodEnum.valueOf(loanExpireRule));
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
			// With sync draw on, an empty syncterm and an empty expiredate are seeded from the
			// term and the new end date; filled values are kept.
			Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
			if (isSyncDraw) {
				if (getView().getControl("syncterm") != null
						&& (EmptyUtil.isEmpty(this.getModel().getValue("syncterm")))) {
					this.getModel().setValue("syncterm", term);
				}
				Date expiredate = (Date) this.getModel().getValue("expiredate");
				if (EmptyUtil.isNoEmpty(endDate) && EmptyUtil.isEmpty(expiredate)) {
					this.getModel().setValue("expiredate", endDate);
				}
			}
		}
	}

	/**
	 * Recomputes term from both dates, or clears it if either is missing, without events, so
	 * termChgEvt does not rewrite the end date. With sync draw on, an empty expiredate takes the
	 * end date.
	 */
	private void endDateChgEvt() {
		Date startDate = (Date) this.getModel().getValue("startdate");
		Date endDate = (Date) this.getModel().getValue("enddate");
		if (startDate == null || endDate == null) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", null);
		} else {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", DateUtils.getDiff_ymd(startDate, endDate));
		}
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		Date expiredate = (Date) this.getModel().getValue("expiredate");
		if (isSyncDraw && EmptyUtil.isNoEmpty(endDate) && EmptyUtil.isEmpty(expiredate)) {
			this.getModel().setValue("expiredate", endDate);
		}
	}

	/**
	 * Seeds empty sync draw and interest start dates from the contract start. startintdate is set
	 * with events, so calSyncTerm recomputes syncterm.
	 */
	private void startDateChgEvt() {
		Date startDate = (Date) this.getModel().getValue("startdate");
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		IDataModel model = this.getModel();
		if (isSyncDraw && EmptyUtil.isNoEmpty(startDate)) {
			Date syncdrawdate = (Date) this.getModel().getValue("syncdrawdate");
			if (EmptyUtil.isEmpty(syncdrawdate)) {
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawdate", startDate);
			}
			Date startintdate = (Date) this.getModel().getValue("startintdate");
			if (EmptyUtil.isEmpty(startintdate)) {
				this.getModel().setValue("startintdate", startDate);
			}
		}
	}

	/**
	 * Bond bills react only with sync draw on. A new repayment way invalidates both plans, so they
	 * are cleared before the required marks and settle mode are derived.
	 */
	private void repaymentwayChgEvt() {
		String loanType = (String) this.getModel().getValue("loantype");
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
			if (!isSyncDraw) {
				return;
			}
		}
		this.getModel().setValue("interestsettledplan", null);
		this.getModel().setValue("stageplan", null);
		this.registerMustInputByRepaymentway();
		this.setSettleIntModeByRepayWay();
	}

	/**
	 * Maps repayment way to settle interest mode. The five ways in the first set give lsbq, and
	 * dqhbdqhx or bqhbdqhx give gdpljx. zdyhk, empty or any other value leaves the mode unchanged.
	 * The write raises settlementChangeEvent, which marks interestsettledplan required only for
	 * gdpljx.
	 */
	private void setSettleIntModeByRepayWay() {
		String repayWay = (String) this.getModel().getValue("repaymentway");
		Set<String> repayWayLSBQ = new HashSet(5);
		repayWayLSBQ.add(RepaymentWayEnum.bqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debx.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debj.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dbdx.getValue());
		Set<String> repayWayFIX = new HashSet(2);
		repayWayFIX.add(RepaymentWayEnum.dqhbdqhx.getValue());
		repayWayFIX.add(RepaymentWayEnum.bqhbdqhx.getValue());
		if (repayWayLSBQ.contains(repayWay)) {
			this.getModel().setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
		} else if (repayWayFIX.contains(repayWay)) {
			this.getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
		}
	}

	/**
	 * stageplan is required for debx, debj and dbdx, and interestsettledplan for settle mode
	 * gdpljx. In repaymentwayChgEvt this runs before the settle mode is derived, so the mode read
	 * here can still be the old one; settlementChangeEvent then corrects that mark.
	 */
	private void registerMustInputByRepaymentway() {
		String repayWay = (String) this.getModel().getValue("repaymentway");
		Set<String> repayWaysShowStageplan = new HashSet(5);
		repayWaysShowStageplan.add(RepaymentWayEnum.debx.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.debj.getValue());
		repayWaysShowStageplan.add(RepaymentWayEnum.dbdx.getValue());
		TmcViewInputHelper.registerMustInput(this.getView(), repayWaysShowStageplan.contains(repayWay), "stageplan");
		String settleMode = (String) this.getModel().getValue("settleintmode");
		boolean isGdpljx = SettleIntModeEnum.gdpljx.getValue().equals(settleMode);
		TmcViewInputHelper.registerMustInput(this.getView(), isGdpljx, "interestsettledplan");
	}

	/**
	 * Any interest type change turns SOFR and compound interest off without events. Non-bond bills
	 * with a product model then have their rate fields cleared, because those values belonged to
	 * the old type. Required marks and repayment options are rebuilt last.
	 */
	private void interestTypeChgEvt() {
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "issofrrate", Boolean.FALSE);
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "iscallcompint", Boolean.FALSE);
		String loanType = (String) this.getModel().getValue("loantype");
		if (BizTypeEnum.BOND.getValue().equals(loanType)) {
			return;
		}
		DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
		if (!EmptyUtil.isEmpty(pfDO)) {
			resetIntRateRelatedValue();
		}
		registerMustInputByInterestType();
		initPayWayComb();
	}

	/**
	 * Fixed or agree types require a start rate and free the reference rate fields. Float requires
	 * reference rate, sign, float point and adjust style, and frees the start rate, which is
	 * computed. Any other value leaves these marks as they were. The adjust-cycle marks are
	 * refreshed in every case.
	 */
	private void registerMustInputByInterestType() {
		String intRateType = (String) this.getModel().getValue("interesttype");
		if (!InterestTypeEnum.FIXED.getValue().equals(intRateType) && !InterestTypeEnum.AGREE.getValue().equals(intRateType)) {
			if (InterestTypeEnum.FLOAT.getValue().equals(intRateType)) {
				TmcViewInputHelper.registerMustInput(this.getView(), true, "referencerate", "ratesign", "ratefloatpoint", "rateadjuststyle");
				TmcViewInputHelper.registerMustInput(this.getView(), false, "startinterestrate");
			}
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "startinterestrate");
			TmcViewInputHelper.registerMustInput(this.getView(), false, "referencerate", "ratesign", "ratefloatpoint", "rateadjuststyle");
		}

		this.registerMustInputByAdustStyle();
	}

	/**
	 * The cycle type and cycle are required only for a float rate with a cycle adjust style.
	 */
	private void registerMustInputByAdustStyle() {
		String intRateType = (String) this.getModel().getValue("interesttype");
		String adjustStyle = (String) this.getModel().getValue("rateadjuststyle");
		boolean isRateCycle = RateAdjustStyleEnum.isCycle(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(intRateType);
		TmcViewInputHelper.registerMustInput(this.getView(), isRateCycle, "rateadjustcycletype", "rateadjustcycle");
	}

	/**
	 * Each clear is an event-raising write, so clearing startinterestrate also recopies
	 * interestrate and refreshes the settle plan parameters.
	 */
	private void resetIntRateRelatedValue() {
		this.getModel().setValue("startinterestrate", null);
		this.getModel().setValue("referencerate", null);
		this.getModel().setValue("ratefloatpoint", null);
		this.getModel().setValue("rateadjustcycle", null);
		this.getModel().setValue("interestsettledplan", null);
		this.getModel().setValue("floatingratio", null);
		this.getModel().setValue("basis", null);
	}

	/**
	 * Reloads the stored contract with the listed fields, so the checks use persisted values, not
	 * unsaved edits on the form. A contract failing validateStatus stops here.
	 */
	private void beforeDoDraw(BeforeDoOperationEventArgs evtArgs) {
		Object contractId = this.getModel().getDataEntity().getPkValue();
		DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill", String.join(
				",", "billno", "isnofixedterm", "loantype", "datasource", "billstatus", "contractstatus", "confirmstatus", "notdrawamount", "drawdownplan_entry"));
		AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(contract.getString("datasource"));
		//状态校验
		if (!validateStatus(contract, biz2Resource)) {
			evtArgs.setCancel(true);
			return;
		}
		//未提款金额为0时，不允许提款
		BigDecimal noDrawAmount = contract.getBigDecimal("notdrawamount");
		// A zero undrawn amount cancels the draw, yet the plan check below still runs and may add
		// its own message.
		if (noDrawAmount.compareTo(BigDecimal.ZERO) == 0) {
			this.getView().showTipNotification(biz2Resource.getCbNotDrawamount());
			evtArgs.setCancel(true);
		}
		// The drawdown plan rule lives in LoanBillFormHelper, which can also cancel the draw.
		LoanBillFormHelper.validateIsDrawByPlan(contract, evtArgs, this.getView());
	}

	/**
	 * Same stored-status gate as draw; ExtendHelper then decides, and its message is shown when
	 * extension is refused.
	 */
	private void beforeDoExtend(BeforeDoOperationEventArgs evtArgs) {
		Object contractId = this.getModel().getDataEntity().getPkValue();
		DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill", String.join(",", "billno",
				"isnofixedterm", "loantype", "datasource", "billstatus", "contractstatus", "productfactory", "confirmstatus", "notdrawamount"));
		AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(contract.getString("datasource"));
		//状态校验
		if (!validateStatus(contract, biz2Resource)) {
			evtArgs.setCancel(true);
			return;
		}
		Pair<Boolean, String> result = ExtendHelper.isExtendAllowed(contract);
		if (!result.getLeft()) {
			this.getView().showTipNotification(result.getRight());
			evtArgs.setCancel(true);
		}
	}

	/**
	 * Resolves an imported counterparty name to an id by exact name match. Bank, finorg and
	 * settlement-center names are looked up in bd_finorginfo, inner units in bos_org and customs
	 * in bd_bizpartner.
	 */
	private void setCreditDebtorId(ImportDataEventArgs e, String type, String idProp, String textProp, String textVal) {
		QFilter baseDataQF = new QFilter("name", "=", textVal);
		Long idPropVal = 0L;
		DynamicObject baseDataDO = null;
		if (CreditorTypeEnum.BANK.getValue().equals(type)
				|| CreditorTypeEnum.FINORG.getValue().equals(type)
				|| CreditorTypeEnum.SETTLECENTER.getValue().equals(type)) {
			baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bd_finorginfo", baseDataQF.toArray());
		} else if (CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
			baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bos_org", baseDataQF.toArray());
		} else if (CreditorTypeEnum.CUSTOM.getValue().equals(type)) {
			baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bd_bizpartner", baseDataQF.toArray());
		}
		// A missing match cancels the import row. OTHER is the one exception and stores id 0; any
		// unlisted type also cancels because no lookup was made.
		if (baseDataDO == null && !CreditorTypeEnum.OTHER.getValue().equals(type)) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, String.format(ResManager.loadKDString("找不到匹配%1$s %2$s 的基础资料数据。",
					"ContractBaseEdit_0", "tmc-cfm-formplugin", new Object[0]),
					CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), textProp), textVal));
			return;
		}
		if (baseDataDO != null) {
			idPropVal = baseDataDO.getLong("id");
		}
		this.getModel().setValue(idProp, idPropVal);
	}

	/**
	 * Collects the related bill numbers of IL and EL rows, loads lc_arrival bills for IL and
	 * lc_present bills for EL, then fills each row. Unmatched numbers cancel the import with one
	 * message line per unmatched row.
	 */
	private void setTradefinEntrsInfo(ImportDataEventArgs e, DynamicObjectCollection tradefinEntrs) {
		Map<String, DynamicObject> ilBillMap = new HashMap<>(4);
		Map<String, DynamicObject> elBillMap = new HashMap<>(4);

		Set<String> ilBillNo = tradefinEntrs.stream().filter(o -> RelationTypeEnum.IL.getValue().equals(o.getString("e_tf_relationtype")))
				.map(o -> o.getString("e_tf_relatebillno")).collect(Collectors.toSet());
		Set<String> elBillNo = tradefinEntrs.stream().filter(o -> RelationTypeEnum.EL.getValue().equals(o.getString("e_tf_relationtype")))
				.map(o -> o.getString("e_tf_relatebillno")).collect(Collectors.toSet());
		if (EmptyUtil.isNoEmpty(ilBillNo)) {
			ilBillMap = findBills(ilBillNo, "lc_arrival", ilBillMap);
		}
		if (EmptyUtil.isNoEmpty(elBillNo)) {
			elBillMap = findBills(elBillNo, "lc_present", elBillMap);
		}
		StringBuilder errorMesssage = setRelationBillNoInfos(tradefinEntrs, ilBillMap, elBillMap);
		if (errorMesssage != null && errorMesssage.length() > 0) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, errorMesssage.toString());
			return;
		}
	}

	/**
	 * Loads bills of the given type by number, restricted by the org filter from
	 * CfmContractBillHelper. They are returned keyed by bill number, keeping the first on
	 * duplicates. With no hit, the passed-in empty map is returned.
	 */
	private Map<String, DynamicObject> findBills(Set<String> billNo, String billType, Map<String, DynamicObject> map) {
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		QFilter qFilter = new QFilter("billno", "in", billNo.toArray(new String[0]));
		if ("lc_arrival".equals(billType)) {
			qFilter.and(CfmContractBillHelper.getLcArrivalQfilter(org));
		} else if ("lc_present".equals(billType)) {
			qFilter.and(CfmContractBillHelper.getLcPresentQfilter(org));
		}
		DynamicObject[] bills = TmcDataServiceHelper.load(billType, "id,billno,org,benefiterother,endpaydate,todoamount,arrivalcurrency", new QFilter[]{qFilter});
		if (EmptyUtil.isNoEmpty(bills)) {
			// The merge function keeps the first bill when two share a number, so toMap never
			// throws on duplicates.
			map = Arrays.stream(bills).collect(Collectors.toMap(o -> o.getString("billno"), o -> o, (k1, k2) -> k1));
		}
		return map;
	}

	/**
	 * Rows of other relation types are skipped. Expiry, unpaid amount, currency and bill id come
	 * from the matched bill, and the description is cleared.
	 */
	private StringBuilder setRelationBillNoInfos(DynamicObjectCollection tradefinEntrs, Map<String, DynamicObject> ilBillMap, Map<String, DynamicObject> elBillMap) {
		StringBuilder errorMessage = new StringBuilder();
		for (DynamicObject tradefinEntr : tradefinEntrs) {
			String etfRelationType = tradefinEntr.getString("e_tf_relationtype");
			if (!RelationTypeEnum.IL.getValue().equals(etfRelationType)
					&& !RelationTypeEnum.EL.getValue().equals(etfRelationType)) {
				continue;
			}
			String etfRelateBillNo = tradefinEntr.getString("e_tf_relatebillno");
			DynamicObject bill = RelationTypeEnum.IL.getValue().equals(etfRelationType) ? ilBillMap.get(etfRelateBillNo) : elBillMap.get(etfRelateBillNo);
			if (EmptyUtil.isNoEmpty(bill)) {
				// For IL the letter party is the bill org's name and the beneficiary the
				// benefiterother text; for EL the two are swapped.
				String letter = RelationTypeEnum.IL.getValue().equals(etfRelationType) ? bill.getDynamicObject("org").getString("name") : bill.getString("benefiterother");
				String beneficiaryer = RelationTypeEnum.EL.getValue().equals(etfRelationType) ? bill.getDynamicObject("org").getString("name") : bill.getString("benefiterother");
				tradefinEntr.set("e_tf_letter", letter);
				tradefinEntr.set("e_tf_beneficiary", beneficiaryer);
				tradefinEntr.set("e_tf_expiredate", bill.getDate("endpaydate"));
				tradefinEntr.set("e_tf_unpaidamount", bill.getBigDecimal("todoamount"));
				tradefinEntr.set("e_tf_description", null);
				tradefinEntr.set("e_tf_currency", bill.getDynamicObject("arrivalcurrency"));
				tradefinEntr.set("e_tf_relatebillid", bill.getPkValue());
			} else {
				if (errorMessage != null && errorMessage.length() > 0) {
					errorMessage.append("\n");
				}
				errorMessage.append(String.format(ResManager.loadKDString("导入的融贸分录的关联单据号%1$s找不到对应的单据或者不满足条件。",
						"ContractBaseEdit_22", "tmc-cfm-formplugin", new Object[0]), etfRelateBillNo));
			}

		}
		return errorMessage;
	}

	/**
	 * SOFR bills force rate sign ADD and lock the sign field; otherwise the field is editable.
	 * Repayment options are rebuilt because SOFR removes three ways.
	 */
	private void productFactorySofrChgEvt() {
		if (LoanBillFormHelper.isSofr(this.getModel())) {
			this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
		}
		this.getView().setEnable(!LoanBillFormHelper.isSofr(this.getModel()), "ratesign");
		this.initPayWayComb();
	}

	/**
	 * Only float bills get a computed start rate. The write raises the startinterestrate case,
	 * which copies the rate into interestrate.
	 */
	private void setContractInterestRate() {
		String interestType = (String) this.getModel().getValue("interesttype");
		if (!InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
			return;
		}
		this.getModel().setValue("startinterestrate", this.getRate());
	}

	/**
	 * Returns the market reference rate plus the signed float point. A missing reference rate,
	 * start date or market rate yields 0. A missing sign or point adds nothing.
	 */
	private BigDecimal getRate() {
		DynamicObject referenceRate = (DynamicObject) this.getModel().getValue("referencerate");
		Date startDate = (Date) this.getModel().getValue("startdate");
		BigDecimal rateFloatPoint = (BigDecimal) this.getModel().getValue("ratefloatpoint");

		String rateSign = (String) this.getModel().getValue("ratesign");
		if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
			// When reset days are set, the lookup date is DateUtils.getLastDay of the start date
			// and those days.
			if (!EmptyUtil.isEmpty(this.getModel().getValue("rateresetdays"))) {
				Integer rateResetDays = (Integer) this.getModel().getValue("rateresetdays");
				startDate = DateUtils.getLastDay(startDate, rateResetDays);
			}
			BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
			if (EmptyUtil.isEmpty(rate)) {
				return BigDecimal.ZERO;
			}
			BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
			if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
				// The point is divided by 100 at scale 6; e.g. reference 3.45, point 50 and sign
				// SUBTRACT give 3.45 - 0.5 = 2.95.
				rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
				if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
					rateFloat = rateFloat.negate();
				}
			}
			return rate.add(rateFloat);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Copies startinterestrate into interestrate through setValue, so the interestrate handlers
	 * run.
	 */
	private void setInterestRate() {
		this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));
	}

	/**
	 * Fills the display-only latestrate without marking the bill changed. Non-float bills show the
	 * latest effective extension or rate-adjust rate, or interestrate if there is none.
	 */
	private void setLatestRate() {
		IDataModel model = this.getModel();
		if (!InterestTypeEnum.FLOAT.getValue()
				.equals(model.getValue("interesttype"))) {
			// 非浮动利率
			BigDecimal effectiveRate = getExtendAndRateAdjustRate();
			if (EmptyUtil.isNoEmpty(effectiveRate)) {
				TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", effectiveRate);
			} else {
				TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate",
						model.getValue("interestrate"));
			}
			return;
		} else {
			DynamicObject referenceRate = (DynamicObject) model.getValue("referencerate");
			if (EmptyUtil.isEmpty(referenceRate)) {
				return;
			}
			Date date = DateUtils.getCurrentDate();
			// Float bills re-read the market rate for today, or for the close-off date on done
			// contracts.
			if (ContractStatusEnum.DONE.getValue().equals(model.getValue("contractstatus"))) {
				date = (Date) this.getModel().getValue("closeoffdate");
			}
			BigDecimal rate;
			try {
				rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), date,
						false);
				logger.info("获取的浮动利率：{}", rate);
			} catch (Exception e) {
				logger.error(e);
				TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate",
						model.getValue("startinterestrate"));
				return;
			}
			if (EmptyUtil.isEmpty(rate)) {
				return;
			}
			BigDecimal rateFloatPoint = (BigDecimal) model.getValue("ratefloatpoint");
			String rateSign = (String) model.getValue("ratesign");
			BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
			if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
				rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
				if (kd.tmc.cfm.common.enums.RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
					rateFloat = rateFloat.negate();
				}
			}
			TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", rate.add(rateFloat));
		}
	}

	/**
	 * Extension bills whose previous renewal expiry is on or before today are queried, and so are
	 * contract rate-adjust bills effective by today. Each set is reduced to its latest record. The
	 * extension's renewal rate is taken first, and a rate-adjust rate replaces it when there is no
	 * dated extension rate or the adjustment is strictly later. Returns null when neither has a
	 * rate.
	 */
	private BigDecimal getExtendAndRateAdjustRate() {
		// 取已生效展期单与利率调整单中生效日期最晚的利率
		Long id = (Long) this.getModel().getValue("id");
		QFilter extentBillFilter = new QFilter("sourcebillid", "=", id)
				.and("prevrenewalexpiredate", "<=", DateUtils.getCurrentDate());
		DynamicObjectCollection extendBillDatas = QueryServiceHelper.query(
				"cfm_contractextendbill", "id,sourcebillid,prevrenewalexpiredate,renewalinterestrate",
				extentBillFilter.toArray());
		// All rows share one key because of the id filter. The merge keeps the row with the later
		// or equal date, so equal dates keep the first row.
		Map<Long, DynamicObject> extendBillMap = extendBillDatas
				.stream().collect(Collectors.toMap(o -> o.getLong("sourcebillid"), Function.identity(),
						(a, b) -> a.getDate("prevrenewalexpiredate")
								.compareTo(b.getDate("prevrenewalexpiredate")) >= 0
								? a
								: b));
		QFilter rateAdjustFilter = new QFilter("loancontractbill", "=", id)
				.and("adjusteffectdate", "<=", DateUtils.getCurrentDate())
				.and("adjustele", "=", AdjustEleEnum.ADJUSTCONTRACT.getValue());
		DynamicObjectCollection rateAdjustDatas = QueryServiceHelper.query(
				"cfm_rateadjustbill", "id,loancontractbill,adjusteffectdate,afterinterestrate",
				rateAdjustFilter.toArray());
		Map<Long, DynamicObject> rateAdjustMap = rateAdjustDatas
				.stream().collect(Collectors.toMap(o -> o.getLong("loancontractbill"), Function.identity(),
						(a, b) -> a.getDate("adjusteffectdate")
								.compareTo(b.getDate("adjusteffectdate")) >= 0
								? a
								: b));
		// A record counts only if its rate field is filled; e.g. an extension effective on day 10
		// and an adjustment effective on day 20 yield the adjustment's rate, while equal days keep
		// the extension's.
		boolean hasRenewalinterestrate = EmptyUtil.isNoEmpty(extendBillMap.get(id))
				&& EmptyUtil.isNoEmpty(extendBillMap.get(id).getBigDecimal("renewalinterestrate"));
		boolean hasAfterinterestrate = EmptyUtil.isNoEmpty(rateAdjustMap.get(id))
				&& EmptyUtil.isNoEmpty(rateAdjustMap.get(id).getBigDecimal("afterinterestrate"));
		Date effectiveDate = null;
		BigDecimal effectiveRate = null;
		if (hasRenewalinterestrate) {
			effectiveDate = extendBillMap.get(id).getDate("prevrenewalexpiredate");
			effectiveRate = extendBillMap.get(id).getBigDecimal("renewalinterestrate");
		}
		if (hasAfterinterestrate && (effectiveDate != null
				&& effectiveDate.before(
						rateAdjustMap.get(id).getDate("adjusteffectdate"))
				||
				effectiveDate == null)) {
			effectiveDate = rateAdjustMap.get(id).getDate("adjusteffectdate");
			effectiveRate = rateAdjustMap.get(id).getBigDecimal("afterinterestrate");
		}
		return effectiveRate;
	}

	/**
	 * 依据计息方式设置计息基数的可选值
	 */
	private void intcalMethodChgEvt() {
		// The basis options come from IntcalMethodChgHelper for the current method and bill
		// status. Selecting the first option replaces whatever basis the bill held. Forms without
		// a basis control skip this.
		String intcalMethod = (String) this.getModel().getValue("intcalmethod");
		String billStatus = (String) this.getModel().getValue("billstatus");
		ComboEdit basis = (ComboEdit) this.getControl("basis");
		if (basis == null) {
			return;
		}
		List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod, billStatus);
		basis.setComboItems(comboItems);
		if (EmptyUtil.isNoEmpty(comboItems)) {
			this.getModel().setValue("basis", comboItems.get(0).getValue());
		}
	}

	/**
	 * 是否同步提款值
	 */
	private void syncdrawChangedEvent(boolean isBindData) {
		// Only the six listed form ids support sync draw; on any other form, toggling the flag
		// changes nothing here.
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		String formId = this.getView().getFormShowParameter().getFormId();
		switch (formId) {
			case "cfm_loancontract_bl_l":
			case "cfm_loancontract_ic_l":
			case "cim_invest_contract":
			case "ifm_loancontractbill":
			case "fl_leasecontractbill":
			case "fl_leasecontractbill_init":
				fillOrClearSyncDrawInfo(isSyncDraw, isBindData);
				break;
			default:
				break;
		}
	}

	/**
	 * 同步提款
	 */
	private void fillOrClearSyncDrawInfo(boolean isSyncDraw, boolean isBindData) {
		// Turning sync draw on marks the draw fields required, and synccreditlimit is required for
		// non-syndicated loans before showSyncCreditLimit refines it. Turning it off clears the
		// draw fields and their marks and zeroes the syndicate loan amounts.
		IDataModel model = this.getModel();
		if (isSyncDraw) {
			OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
			if (operationStatus == OperationStatus.ADDNEW
					|| operationStatus == OperationStatus.EDIT && !isBindData) {
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawcurrency", model.getValue("currency"));
				BigDecimal amount = (BigDecimal) model.getValue("amount");
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawamount", amount);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawdate", model.getValue("startdate"));
				// Values are copied from the contract only on a new bill, or on an edited bill
				// when the user toggled the flag. startintdate is written before expiredate, whose
				// event-raising write lets calSyncTerm derive syncterm from both.
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "startintdate", model.getValue("startdate"));
				this.getModel().setValue("expiredate", model.getValue("enddate"));
				setSlbankEntryLoanamt(isSyncDraw);
			}
			TmcViewInputHelper.registerMustInput(this.getView(), true, "syncdrawcurrency", "syncdrawamount", "syncdrawdate", "startintdate", "expiredate");
			TmcViewInputHelper.registerMustInput(this.getView(), !LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype")), "synccreditlimit");
			this.showSyncCreditLimit(isBindData);
			this.setSyncDrawMustInput();
			this.setSyncDrawFloatRate();
			// Only some forms have a syncterm control, so it is looked up before it is marked.
			if (getView().getControl("syncterm") != null) {
				TmcViewInputHelper.registerMustInput(this.getView(), true, "syncterm");
			}
		} else {
			disableSyncDrawEvt();
			setSlbankEntryLoanamt(isSyncDraw);
		}
	}

	/**
	 * For each syndicate row with a share amount, e_loanamount becomes the share when syncing and
	 * zero otherwise; rows without a share are left as they are.
	 */
	private void setSlbankEntryLoanamt(boolean isSync) {
		int entryRowCount = this.getModel().getEntryRowCount("banksyndicate_entry");
		if (entryRowCount == 0) {
			return;
		}
		for (int i = 0; i < entryRowCount; i++) {
			BigDecimal shareAmt = (BigDecimal) this.getModel().getValue("e_shareamount", i);
			if (!EmptyUtil.isEmpty(shareAmt)) {
				this.getModel().setValue("e_loanamount", isSync ? shareAmt : BigDecimal.ZERO, i);
			}
		}
		this.getView().updateView("banksyndicate_entry");
	}

	/**
	 * Outside binding, the chosen sync credit limit is cleared first, because its validity depends
	 * on the product model and the sync state. The rest applies only to sync-draw forms that are
	 * not syndicated loans.
	 */
	private void showSyncCreditLimit(boolean isBindata) {
		IDataModel model = this.getModel();
		// 非绑定数据时清空同步额度
		if (!isBindata) {
			this.getModel().setValue("synccreditlimit", null);
		}
		// 仅同步提款且表单支持时处理
		if (!this.validSyncDrawAndForm()) {
			return;
		}
		DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
		//银团贷款不处理
		String loanType = (String) model.getValue("loantype");
		boolean isBankLoan = LoanTypeEnum.isBanksLoan(loanType);
		if (isBankLoan) {
			return;
		}
		// With a model, the limit is required when the model has iscreditlimit without
		// isloancommit, and hidden when isloancommit is set. Without a model, it is shown and
		// optional.
		if (EmptyUtil.isNoEmpty(productFactory)) {
			boolean isLoanCon = productFactory.getBoolean("isloancommit");
			if (productFactory.getBoolean("iscreditlimit")) {
				TmcViewInputHelper.registerMustInput(this.getView(), !isLoanCon, "synccreditlimit");
			} else {
				TmcViewInputHelper.registerMustInput(this.getView(), false, "synccreditlimit");
			}
			if (isLoanCon) {
				this.getView().setVisible(false, new String[]{"synccreditlimit"});
			}
		}else{
			this.getView().setVisible(true, new String[]{"synccreditlimit"});
			TmcViewInputHelper.registerMustInput(this.getView(), false, "synccreditlimit");
		}
	}

	private void setSyncDrawMustInput() {
		if (!this.validSyncDrawAndForm()) {
			return;
		}
		// These marks override those from registerMustInputByRepaymentway under sync draw. Because
		// && binds tighter than ||, the settle mode matters only for zdyhk; bqhbdqhx and dqhbdqhx
		// always require the settle plan.
		String repaymentWay = (String) this.getModel().getValue("repaymentway");
		RepaymentWayEnum repayWayEnum = RepaymentWayEnum.getByValue(repaymentWay);
		String settleIntMode = (String) this.getModel().getValue("settleintmode");
		//结息计划必填
		boolean interestSettledPlanMustInput = repayWayEnum == RepaymentWayEnum.bqhbdqhx
				|| repayWayEnum == RepaymentWayEnum.dqhbdqhx
				|| repayWayEnum == RepaymentWayEnum.zdyhk
				&& SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode);
		//分期计划必填
		boolean stagePlanMustInput = repayWayEnum == RepaymentWayEnum.dqhblsbq
				|| repayWayEnum == RepaymentWayEnum.dqhbdqhx
				|| repayWayEnum == RepaymentWayEnum.debx
				|| repayWayEnum == RepaymentWayEnum.debj
				|| repayWayEnum == RepaymentWayEnum.dbdx;

		TmcViewInputHelper.registerMustInput(this.getView(), interestSettledPlanMustInput, "interestsettledplan");
		TmcViewInputHelper.registerMustInput(this.getView(), stagePlanMustInput, "stageplan");
	}

	/**
	 * After a successful audit, the bill is reloaded. If it is stored with sync draw on, a
	 * form-specific notice about the generated bill is shown; forms not listed show nothing.
	 */
	private void afterAuditOperation(AfterDoOperationEventArgs args) {
		if (args.getOperationResult().isSuccess()) {
			Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
			if (pkValue != null && pkValue != 0L) {
				DynamicObject dataFromDB = TmcDataServiceHelper.loadSingle(pkValue, this.getModel().getDataEntityType().getName());
				if (dataFromDB.getBoolean("issyncdraw")) {
					String formId = this.getView().getFormShowParameter().getFormId();
					if ("cfm_loancontract_bo".equals(formId)) {
						this.getView().showTipNotification(ResManager.loadKDString("债券发行计划审核完成后，系统将生成已审核状态的债券发行单，请关注。",
								"ContractBaseEdit_09", "tmc-cfm-formplugin", new Object[0]));
					} else if ("cfm_loancontract_bl_l".equals(formId) || "cfm_loancontract_ic_l".equals(formId)) {
						this.getView().showTipNotification(ResManager.loadKDString("合同审核确认完成后，系统将生成已审核状态的提款单，请关注。",
								"ContractBaseEdit_08", "tmc-cfm-formplugin", new Object[0]));
					} else if ("cim_invest_contract".equals(formId) || "ifm_loancontractbill".equals(formId)) {
						this.getView().showTipNotification(ResManager.loadKDString("合同审核确认完成后，系统将生成已审核状态的放款单，请关注。",
								"ContractBaseEdit_13", "tmc-cfm-formplugin", new Object[0]));
					}
				}
			}
		}
	}

	/**
	 * Keeps the interestsettledplan mark in step with the settle mode: required for gdpljx,
	 * optional otherwise.
	 */
	private void settlementChangeEvent() {
		String settleMode = (String) this.getModel().getValue("settleintmode");
		boolean isGdpljx = SettleIntModeEnum.gdpljx.getValue().equals(settleMode);
		TmcViewInputHelper.registerMustInput(this.getView(), isGdpljx, "interestsettledplan");
	}

	/**
	 * True only when issyncdraw is on and the form id is one of the same six ids that
	 * syncdrawChangedEvent accepts; the two lists must stay in step.
	 */
	private boolean validSyncDrawAndForm() {
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		String formId = this.getView().getFormShowParameter().getFormId();
		List<String> enableFormList = new ArrayList();
		enableFormList.add("cfm_loancontract_bl_l");
		enableFormList.add("cfm_loancontract_ic_l");
		enableFormList.add("cim_invest_contract");
		enableFormList.add("ifm_loancontractbill");
		enableFormList.add("fl_leasecontractbill");
		enableFormList.add("fl_leasecontractbill_init");
		if (enableFormList.contains(formId) && isSyncDraw) {
			return true;
		}
		return false;
	}

	/**
	 * Under sync draw, the first rate adjust date is required only for a float rate with a cycle
	 * adjust style.
	 */
	private void setSyncDrawFloatRate() {
		if (!this.validSyncDrawAndForm())
			return;
		String interestType = (String) this.getModel().getValue("interesttype");
		String adjustStyle = (String) this.getModel().getValue("rateadjuststyle");
		if (RateAdjustStyleEnum.CYCLE.getValue().equals(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "rateadjustdate");
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, "rateadjustdate");
		}
	}

	/**
	 * Draw fields are cleared silently, but synccreditlimit is cleared with events, and only when
	 * set. The plan and draw marks, syncterm and the adjust date mark are then dropped.
	 */
	private void disableSyncDrawEvt() {
		IDataModel model = this.getModel();
		//清空同步提款相关字段（不触发值更新事件），并取消必录
		TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model, "syncdrawcurrency", "syncdrawamount",
				"syncdrawdate", "startintdate", "expiredate", "irr", "fixedrepayamount");
		if (!EmptyUtil.isEmpty(this.getModel().getValue("synccreditlimit"))) {
			this.getModel().setValue("synccreditlimit", null);
		}
		if (getView().getControl("syncterm") != null) {
			TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model, "syncterm");
		}
		TmcViewInputHelper.registerMustInput(this.getView(), false, "interestsettledplan", "stageplan");
		TmcViewInputHelper.registerMustInput(this.getView(), false, "syncdrawcurrency", "syncdrawamount",
				"syncdrawdate", "startintdate", "expiredate", "synccreditlimit");
		if (getView().getControl("syncterm") != null) {
			TmcViewInputHelper.registerMustInput(this.getView(), false, "syncterm");
		}
		TmcViewInputHelper.registerMustInput(this.getView(), false, "rateadjustdate");
	}

	/**
	 * Both checks always run, so the user can see two messages; either one can cancel the
	 * repayment.
	 */
	private void beforeRepay(BeforeDoOperationEventArgs evtArgs) {
		//还款时校验贷款单币种是否和当前币种一致
		validateDiffCurrency(evtArgs);
		//还款时校验不能有申请中或处理中的合同申请
		validateContractApply(evtArgs);
	}

	/**
	 * 校验合同申请
	 *
	 * @param evtArgs
	 */
	private void validateContractApply(BeforeDoOperationEventArgs evtArgs) {
		// Repayment is refused while any contract application for this contract is APPLYING or
		// HANDING; lease contracts get their own message.
		QFilter qFilter = new QFilter("loancontractbill", "=", this.getModel().getDataEntity().getPkValue());
		qFilter.and("bizstatus", "in", new String[]{ApplyBizStatusEnum.APPLYING.getValue(), ApplyBizStatusEnum.HANDING.getValue()});
		boolean exists = QueryServiceHelper.exists("cfm_contract_apply", qFilter.toArray());
		if (exists) {
			String entityName = this.getModel().getDataEntityType().getName();
			String tipMsg = StringUtils.equals(entityName, "fl_leasecontractbill")
					? CfmFormResourceEnum.ContractBaseEdit_21.loadKDString()
					: CfmFormResourceEnum.ContractBaseEdit_20.loadKDString();
			this.getView().showTipNotification(tipMsg);
			evtArgs.setCancel(true);
		}
	}

	/**
	 * 校验已审核提款单币种与合同币种是否一致
	 */
	private void validateDiffCurrency(BeforeDoOperationEventArgs evtArgs) {
		// Repayment is refused when an audited loan bill of this contract has a currency other
		// than the contract's. The contract currency must be set, because its primary key is read.
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		QFilter qFilter = new QFilter("loancontractbill", "=", this.getModel().getDataEntity().getPkValue());
		qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
		qFilter.and(new QFilter("currency", "!=", currency.getPkValue()));
		boolean exists = TmcDataServiceHelper.exists("cfm_loanbill", qFilter.toArray());
		if (exists) {
			String dataSource = this.getModel().getDataEntity().getString("datasource");
			AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(dataSource);
			this.getView().showTipNotification(biz2Resource.getDiffCurrencyRepayMsg());
			evtArgs.setCancel(true);
		}
	}

	/**
	 * Rate adjustment is refused on cfm_loancontract_ic_l when the datasource is INVEST.
	 */
	private void checkContract(BeforeDoOperationEventArgs args) {
		String billFormId = this.getView().getFormShowParameter().getFormId();
		String dataSource = (String) this.getModel().getValue("datasource");
		AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(dataSource);
		if (StringUtils.equals("cfm_loancontract_ic_l", billFormId)
				&& StringUtils.equals(DataSourceEnum.INVEST.getValue(), dataSource)) {
			this.getView().showTipNotification(biz2Resource.checkContractBillsAdjustOp());
			args.setCancel(true);
		}
	}

	/**
	 * Reapplies the model flags on copy; the cfm_loancontract_bo entity stops after the flags.
	 * Interest terms are copied only for interest-bearing models.
	 */
	private void copyDataByProduct() {
		DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
		if (EmptyUtil.isNoEmpty(pfDO)) {
			Boolean isCalInterest = pfDO.getBoolean("iscallint");
			this.getModel().setValue("iscallint", isCalInterest);
			this.getModel().setValue("iscandefer", pfDO.getBoolean("iscandefer"));
			this.getModel().setValue("iscycleloan", pfDO.get("iscycleloan"));
			if ("cfm_loancontract_bo".equals(this.getModel().getDataEntityType().getName())) {
				return;
			}
			this.getModel().setValue("repaymentway", pfDO.getString("repaymentmode"));
			// Each write raises its own handler, so the later writes here can restore fields that
			// an earlier cascade, such as the interesttype one, had cleared.
			if (pfDO.getBoolean("iscallint")) {
				this.getModel().setValue("interesttype", pfDO.getString("ratetype"));
				this.getModel().setValue("basis", pfDO.getString("basis"));
				this.getModel().setValue("settleintmode", pfDO.getString("settleintmode"));
				this.getModel().setValue("rateadjuststyle", pfDO.getString("rateadjustmethod"));
				this.getModel().setValue("rateadjustcycletype", pfDO.getString("rateresetcycle"));
				this.getModel().setValue("rateadjustcycle", pfDO.getString("rateresetcycleday"));
				this.getModel().setValue("payintadjustrule", pfDO.getString("payintadjustrule"));
				this.getModel().setValue("rateresetadjustrule", pfDO.getString("rateresetadjustrule"));
				this.getModel().setValue("intcalmethod", pfDO.getString("intcalmethod"));
				this.getModel().setValue("issofrrate", pfDO.getString("issofrrate"));
				this.getModel().setValue("iscallcompint", pfDO.getString("iscallcompint"));
			}
		}
	}

	/**
	 * Finds guarantee contracts already used by this contract's draws. It starts from submitted or
	 * audited loan bills with a credit limit, then takes the guarantee-use rows of those limits,
	 * then the guarantee-use rows of each loan bill restricted to its limit's guarantee contracts.
	 */
	private List<DynamicObject> queryLoanBillGcBills() {
		List<DynamicObject> gcBills = new ArrayList<>();
		DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id,creditlimit",
				new QFilter("loancontractbill", "=", this.getModel().getValue("id"))
						.and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()})
						.and("creditlimit", "is not null", null).toArray());
		// Syndicated loans replace the loan bill list with the submitted or audited credit-use
		// records of each syndicate row's bank credit limit.
		if (LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"))) {
			loanBills = LoanBillDAOHelper.getBanksCreditByContractId((Long) this.getModel().getValue("id"));
			Set<Object> loanBillIds = loanBills.stream().map(o -> o.get("id")).
					filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
			Set<Object> creditLimitIds = loanBills.stream().map(o -> o.get("banksyndicate_entry.e_bankcreditlimit"))
					.filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
			// The alias sourcebillid as id gives these rows the same id/creditlimit shape as the
			// loan bill query, so the code below serves both.
			loanBills = QueryServiceHelper.query("cfm_credituse", "sourcebillid as id,creditlimit",
					new QFilter("sourcebillid", "in", loanBillIds)
							.and("creditlimit", "in", creditLimitIds)
							.and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()}).toArray());
		}
		if (EmptyUtil.isNoEmpty(loanBills)) {
			Set<Object> creditLimitIds = loanBills.stream().map(o -> o.get("creditlimit"))
					.filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
			// Loan bills without a credit limit id yield no guarantee rows.
			if (EmptyUtil.isEmpty(creditLimitIds)) {
				return gcBills;
			}
			DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse",
					String.join(",", GCProps), new QFilter("gsrcbillid", "in", creditLimitIds).toArray());
			if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
				Map<Object, List<DynamicObject>> creditLimitGcBillMap = creditLimitGcBills.stream().collect(Collectors.groupingBy(o -> o.get("gsrcbillid")));
				QFilter filter = null;
				// Each loan bill whose limit has guarantee rows adds one OR branch to the filter.
				for (DynamicObject loanBill : loanBills) {
					Object loanBillId = loanBill.get("id");
					Object creditLimitId = loanBill.get("creditlimit");
					List<DynamicObject> GcBills = creditLimitGcBillMap.get(creditLimitId);
					if (EmptyUtil.isEmpty(GcBills)) {
						continue;
					}
					QFilter appendFilter = new QFilter("gsrcbillid", "=", loanBillId)
							.and("gcontract", "in", GcBills.stream().map(o -> o.get("gcontract")).collect(Collectors.toSet()));
					if (filter == null) {
						filter = appendFilter;
					} else {
						filter.or(appendFilter);
					}
				}
				DynamicObjectCollection loanBillGcBills = QueryServiceHelper.query("gm_guaranteeuse",
						String.join(",", GCProps), new QFilter[]{filter}, "createtime asc");
				// Rows come oldest first, and only the first row per guarantee contract is kept,
				// so a contract used by two draws appears once.
				Set<Object> guaranteeContractIds = new HashSet<>();
				for (DynamicObject loanBillGcBill : loanBillGcBills) {
					Object gContractId = loanBillGcBill.get("gcontract");
					if (guaranteeContractIds.contains(gContractId)) {
						continue;
					}
					gcBills.add(loanBillGcBill);
					guaranteeContractIds.add(gContractId);
				}
			}
		}
		return gcBills;
	}

	/**
	 * Adds one entry_gcontract row per guarantee use, written without events; status is RELIEVED
	 * for ratio 0, SETTLED for zero debt balance, and GUARANTEEING otherwise.
	 */
	private void appendLoanBillGcBills(List<DynamicObject> loanBillGcBills) {
		if (EmptyUtil.isNoEmpty(loanBillGcBills)) {
			String entityName = this.getModel().getDataEntityType().getName();
			Map<Long, BigDecimal> bizAmountMap = GuaranteeUseHelper.getBackBankSynBizAmountMap(entityName, this.getModel().getDataEntity(true));
			boolean isSyncDraw = "cfm_loancontractbill".equals(entityName) && (Boolean) this.getModel().getValue("issyncdraw");
			for (DynamicObject gcBIll : loanBillGcBills) {
				int index = this.getModel().createNewEntryRow("entry_gcontract");
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontract", gcBIll.get("gcontract"), index);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gratio", gcBIll.get("gratio"), index);
				// The base amount is the business amount from GuaranteeUseHelper for that
				// guarantee contract. Without one, it is syncdrawamount on sync-draw loan
				// contracts and amount otherwise. The row amount is base × ratio / 100, e.g.
				// 1,000,000 at ratio 40 gives 400,000.
				BigDecimal gAmount = bizAmountMap != null && !EmptyUtil.isEmpty(bizAmountMap.get(gcBIll.getLong("gcontract"))) ?
						bizAmountMap.get(gcBIll.getLong("gcontract")) : (BigDecimal) this.getModel().getValue(isSyncDraw ? "syncdrawamount" : "amount");
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gamount", gAmount.multiply(gcBIll.getBigDecimal("gratio").divide(Constants.ONE_HUNDRED)), index);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gexchrate", gcBIll.get("gexchrate"), index);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcomment", gcBIll.get("gcomment"), index);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontractamount", gcBIll.get("gcontract.amount"), index);
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontractcurrency", gcBIll.get("gcontract.currency"), index);
				// 担保状态
				if (gcBIll.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0) {
					//解除
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.RELIEVED.getValue(), index);
				} else if (gcBIll.getBigDecimal("gdebtbalance").compareTo(BigDecimal.ZERO) == 0) {
					//已结清
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.SETTLED.getValue(), index);
				} else {
					//担保中
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.GUARANTEEING.getValue(), index);
				}
			}
			// Credit guarantee fields are derived once all rows exist; the bill is then marked
			// unchanged because these rows were rebuilt, not edited.
			GuaranteeEntryHelper.setCreditGuarantee(this.getModel());
			this.getView().updateView("entry_gcontract");
			//赋值后修改状态为未修改
			this.getModel().setDataChanged(Boolean.FALSE);
		}
	}

	/**
	 * Derives syncterm from the interest start and expire dates, written without events; forms
	 * without the control or bills missing either date are skipped.
	 */
	private void calSyncTerm() {
		if (getView().getControl("syncterm") == null) {
			return;
		}
		Date expireDate = (Date) this.getModel().getValue("expiredate");
		Date bizDate = (Date) this.getModel().getValue("startintdate");
		if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(expireDate)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncterm",
					DateUtils.getDiff_ymd(bizDate, expireDate));
		}
	}

	/**
	 * Inverse of calSyncTerm: expiredate is startintdate plus syncterm, written without events so
	 * calSyncTerm does not fire back.
	 */
	protected void calExprieDate() {
		Date bizDate = (Date) this.getModel().getValue("startintdate");
		String term = (String) this.getModel().getValue("syncterm");
		if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(term)) {
			Date expireDate = TermHelper.getDateByBaseDate4ymd(term, bizDate);
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", expireDate);
		}
	}

	/*
			放款账号变更
	 */
	private void acctbankChgEvt() {
		// Back-fills from the chosen disbursing account. Both the accountbank and loaneracctbank
		// changes arrive here, but only accountbank is read.
		String formId = this.getView().getFormShowParameter().getFormId();
		DynamicObject accountbank = (DynamicObject) this.getModel().getValue("accountbank");
		if (EmptyUtil.isEmpty(accountbank)) {
			return;
		}
		if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
			DynamicObject company = (DynamicObject) this.getModel().getValue("org");
			if (EmptyUtil.isEmpty(company)) {
				DynamicObject openorg = accountbank.getDynamicObject("openorg");
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "org", openorg);
			}
		}
		// On cfm_loancontract_bl_l, a bill with neither creditorg nor creditor text takes the
		// account's bank as creditor, both id and name.
		if ("cfm_loancontract_bl_l".equals(formId)) {
			DynamicObject creditorg = (DynamicObject) this.getModel().getValue("creditorg");
			String creditText = (String) this.getModel().getValue("textcreditor");
			if (EmptyUtil.isEmpty(creditorg) && EmptyUtil.isEmpty(creditText)) {
				DynamicObject bank = accountbank.getDynamicObject("bank");
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "creditor", bank.getLong("id"));
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "textcreditor", bank.getString("name"));

			}
		}
	}

	/**
	 * True where acctbankChgEvt fills a party from the account: accountbank on the ifm entity, or
	 * accountbank on cfm_loancontract_bl_l with creditor type SETTLECENTER or BANK.
	 */
	private boolean isSetCreditorByAccount(String key) {
		String formId = this.getView().getFormShowParameter().getFormId();
		if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName()) && key.equals("accountbank")) {
			return true;
		}
		String creditorType = (String) this.getModel().getValue("creditortype");
		if ("cfm_loancontract_bl_l".equals(formId)
				&& key.equals("accountbank")
				&& (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)
				|| CreditorTypeEnum.BANK.getValue().equals(creditorType))) {
			return true;
		}
		return false;
	}

	private void validateFirstRateAdjustDate(BeforeFieldPostBackEvent e, String key, String value) {
		// Applies only to SOFR bills. The first rate adjust date may not be later than the
		// contract start date, so the same date passes.
		if (!LoanBillFormHelper.isSofr(this.getModel())) {
			return;
		}
		String timeFormStr = ((DateEdit) this.getControl("rateadjustdate")).getFormatString();
		Date rateAdjustDate = DateUtils.stringToDate(value, timeFormStr);
		Date startIntDate = (Date) this.getModel().getValue("startdate");
		if (EmptyUtil.isNoEmpty(startIntDate) && rateAdjustDate.compareTo(startIntDate) > 0) {
			e.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("在sofr利率情况下,首次利率确定日不能大于合同开始日。",
					"ContractBaseEdit_01", "tmc-cfm-formplugin", new Object[0]));
			this.getView().updateView(key);
			return;
		}

		// Without a work calendar, the work-day rule is not checked.
		DynamicObjectCollection workCalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
		if (EmptyUtil.isEmpty(workCalendar)) {
			return;
		}
		if (!WorkCalendarHelper.isWorkDay(workCalendar, rateAdjustDate)) {
			e.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("在sofr利率情况下,首次利率确定日必须是工作日,请重新选择。",
					"ContractBaseEdit_12", "tmc-cfm-formplugin", new Object[0]));
			this.getView().updateView(key);
		}
	}

	/**
	 * 校验导入的单据数据
	 *
	 * @param e
	 */
	private void validateImportData(ImportDataEventArgs e) {
		// Collects every problem before cancelling, so the import report lists them all at once.
		// Only SAVE bills are accepted, and a settlement-center creditor is refused except on ifm.
		List<String> errorMsg = new ArrayList(16);
		String billStatus = (String) this.getModel().getValue("billstatus");
		if (!BillStatusEnum.isSave(billStatus)) {
			errorMsg.add(ResManager.loadKDString("只能导入暂存状态的合同单据。", "ContractBaseEdit_19",
					"tmc-cfm-formplugin", new Object[0]));
		}
		String entityName = this.getModel().getDataEntityType().getName();
		String creditorType = (String) this.getModel().getValue("creditortype");
		if (!Objects.equals("ifm_loancontractbill", entityName) && Objects.equals(creditorType, CreditorTypeEnum.SETTLECENTER.getValue())) {
			errorMsg.add(ResManager.loadKDString("债权人类型为结算中心，不允许通过模板导入。", "ContractBaseEdit_15",
					"tmc-cfm-formplugin", new Object[0]));
		}
		String lenderApplyNo = (String) this.getModel().getValue("lenderapplyno");

		// With a lender application number, the application must exist, be audited, be not
		// handled, and match the contract on each mapped field.
		if (EmptyUtil.isNoEmpty(lenderApplyNo)) {
			String field = "id,company,loantype,finproduct,creditortype,creditor,textcreditor,currency,amount,billstatus,businessstatus";
			DynamicObject loanApplyBill = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply",
					field, new QFilter("billno", "=", lenderApplyNo).toArray());
			if (null == loanApplyBill) {
				errorMsg.add(ResManager.loadKDString("融资申请单据不存在。", "ContractBaseEdit_14",
						"tmc-cfm-formplugin", new Object[0]));
			} else {
				if (!BillStatusEnum.isAudit(loanApplyBill.getString("billstatus"))) {
					errorMsg.add(ResManager.loadKDString("融资申请的单据状态不等于已审核。",
							"ContractBaseEdit_16", "tmc-cfm-formplugin", new Object[0]));
				}
				if (!ApplyBusinessStatusEnum.isNotHand(loanApplyBill.getString("businessstatus"))) {
					errorMsg.add(ResManager.loadKDString("融资申请的业务状态不等于未办理。",
							"ContractBaseEdit_17", "tmc-cfm-formplugin", new Object[0]));
				}
				// Party fields left empty in the import are not compared. creditorg is compared by
				// its primary key, and debtor against the application company's primary key.
				List<String> specialProps = Arrays.asList("creditorg", "org", "creditor", "debtor");
				for (Map.Entry<String, String> entry : getPropMatchMap().entrySet()) {
					Object importData = this.getModel().getValue(entry.getKey());
					Object applyData = loanApplyBill.get(entry.getValue());
					if (specialProps.contains(entry.getKey()) && EmptyUtil.isEmpty(importData)) {
						continue;
					}
					if ("creditorg".equals(entry.getKey()) && EmptyUtil.isNoEmpty(importData)) {
						importData = ((DynamicObject) importData).getPkValue();
					}
					if ("debtor".equals(entry.getKey())) {
						applyData = ((DynamicObject) applyData).getPkValue();
					}
					// Each mismatch adds a message naming the contract field's display name.
					if (!isEqual(importData, applyData)) {
						errorMsg.add(ResManager.loadKDString("融资申请与借款合同中的%s不一致。", "ContractBaseEdit_18",
								"tmc-cfm-formplugin",
								new Object[]{CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), entry.getKey())}));
					}
				}
			}
		}
		// setCancelMessages hands over the whole list, so one cancelled row shows every problem.
		if (EmptyUtil.isNoEmpty(errorMsg)) {
			e.setCancel(true);
			e.setCancelMessages(0, 0, errorMsg);
		}
	}

	/**
	 * Marks an imported contract as registering.
	 */
	private void complementDrawInfo() {
		this.getModel().setValue("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
		this.getModel().setValue("contractstatus", ContractStatusEnum.REGISTRATION.getValue());
		String lenderApplyNo = (String) this.getModel().getValue("lenderapplyno");
		if (EmptyUtil.isNoEmpty(lenderApplyNo)) {

			DynamicObject loanApplyBill = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply",
					"id,creditor", new QFilter("billno", "=", lenderApplyNo)
							.toArray());
			// The application is not null-checked here; a missing application already cancelled
			// the row in validateImportData.
			Object id = loanApplyBill.getPkValue();
			this.getModel().setValue("loanapply", id);
			this.getModel().setValue("sourcebillid", id);

			// A billhead_lk row records the application's source table id and bill id, and
			// loanapply and sourcebillid carry the same id.
			Long sTableId = TmcBotpHelper.getTableIdByEntityKey("cfm_loan_apply");
			DynamicObjectCollection lkEntry = this.getModel().getEntryEntity("billhead_lk");
			DynamicObject addNew = lkEntry.addNew();
			addNew.set("seq", 1);
			addNew.set("billhead_lk_stableid", sTableId);
			addNew.set("billhead_lk_sbillid", id);
			addNew.set("billhead_lk_sid", id);
		}
	}

	/**
	 * Empty on either side counts as unequal, so an empty imported value such as amount fails the
	 * match. Decimals compare by value, so 1.0 equals 1.00, and base data compares by primary key.
	 */
	private boolean isEqual(Object value1, Object value2) {
		if (EmptyUtil.isEmpty(value1) || EmptyUtil.isEmpty(value2)) {
			return false;
		}
		if (value1 instanceof BigDecimal && value2 instanceof BigDecimal) {
			return ((BigDecimal) value1).compareTo((BigDecimal) value2) == 0;
		}
		if (value1 instanceof DynamicObject && value2 instanceof DynamicObject) {
			return ((DynamicObject) value1).getPkValue().equals(((DynamicObject) value2).getPkValue());
		}
		return Objects.equals(value1, value2);
	}

	/**
	 * Maps contract field to application field. creditorg and creditor both map to creditor, and
	 * org and debtor both to company.
	 */
	private Map<String, String> getPropMatchMap() {
		Map<String, String> propMatchMap = new HashMap<>(16);
		propMatchMap.put("loantype", "loantype");
		propMatchMap.put("finproduct", "finproduct");
		propMatchMap.put("creditortype", "creditortype");
		propMatchMap.put("textcreditor", "textcreditor");
		propMatchMap.put("currency", "currency");
		propMatchMap.put("amount", "amount");
		propMatchMap.put("creditorg", "creditor");
		propMatchMap.put("creditor", "creditor");
		propMatchMap.put("org", "company");//合同借款单位对应申请的借款单位
		propMatchMap.put("debtor", "company");//投资单借款单位跟申请一致
		return propMatchMap;
	}

	/**
	 * 设置结息计划的参数
	 */
	private void setInterestSettledPlan() {
		// Tells the helper whether the start rate is non-zero, so a zero-rate bill is treated
		// differently.
		boolean isNot0Rate = BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue("startinterestrate")) != 0;
		LoanBillFormHelper.setInterestSettledPlan(this.getModel(), this.getView(), isNot0Rate);
	}

	/**
	 * Under sync draw, an empty draw amount follows a new contract amount, while a filled one is
	 * kept.
	 */
	private void amountChgEvt() {
		BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
		Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
		BigDecimal syncdrawamount = (BigDecimal) this.getModel().getValue("syncdrawamount");
		IDataModel model = this.getModel();
		if (isSyncDraw && EmptyUtil.isNoEmpty(amount) && EmptyUtil.isEmpty(syncdrawamount)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawamount", amount);
		}
	}

	/**
	 * Keeps the account only if bd_accountbanks still has it in normal status; otherwise the field
	 * is cleared.
	 */
	private void checkAcctBank(String acctBankField) {
		QFilter statusFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		//银行账号校验
		DynamicObject accountBank = (DynamicObject) getModel().getValue(acctBankField);
		if (EmptyUtil.isNoEmpty(accountBank)) {
			statusFilter.and("id", "=", accountBank.getPkValue());
			accountBank = QueryServiceHelper.queryOne("bd_accountbanks", "id", statusFilter.toArray());
			if (EmptyUtil.isEmpty(accountBank)) {
				this.getModel().setValue(acctBankField, null);
			}
		}
	}

	/**
	 * For inner-unit debtors, the raw import name is looked up in bos_org, and debtor and org are
	 * set without a change flag. Other debtor types, or a name with no match, leave both unset.
	 */
	private void setDebtorOrgWhenImport(Map<String, Object> sourceData) {
		String debtType = Optional.ofNullable((String) sourceData.get("debtortype")).orElse("");
		if (!CreditorTypeEnum.isInnerUnit(debtType)) {
			return;
		}
		String debtText = (String) sourceData.get("textdebtor");
		DynamicObject debtOrg = TmcDataServiceHelper.loadSingleFromCache("bos_org", "id", new QFilter[]{new QFilter("name", "=", debtText)});
		if (EmptyUtil.isEmpty(debtOrg)) {
			return;
		}
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "debtor", debtOrg.getPkValue());
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "org", debtOrg);
	}
}
