/*
 * Backs the interest bill edit page. On open it wires the loan-bill button and the F7 lookups,
 * narrows those lookups, derives the start interest date and the annualised rates from the source
 * loan bill, and sets which fields are editable. Later handlers keep a set of shared model fields
 * in step: the entry amounts, actual and predicted interest, the annual rates, the payment
 * currency, the conversion rate and the converted interest. Setting one of these fields through
 * model.setValue fires propertyChanged again, so handlers chain. For example, a currency change
 * sets convertrate, which then recomputes actualinstamt and its dependants. The calinterest
 * operation is checked before it runs and refreshes the view after it succeeds.
 */
package kd.tmc.cfm.formplugin.interestbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息单据编辑界面插件
 */
public class InterestBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	/**
	 * Hooks the loan bill number button to click and six basedata fields to beforeF7Select;
	 * addBeforeF7Select skips a control that is null, so a form variant without one of these
	 * fields still registers the rest.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		TextEdit loanBill = this.getControl("loanbillno");
		loanBill.addButtonClickListener(this);
		BasedataEdit intBankAcct = getControl("instbankacct");
		addBeforeF7Select(intBankAcct);
		BasedataEdit lendDrAccount = getControl("lenddraccount");
		addBeforeF7Select(lendDrAccount);
		BasedataEdit lendCrAccount = getControl("lendcraccount");
		addBeforeF7Select(lendCrAccount);
		BasedataEdit loanDrAccount = getControl("loandraccount");
		addBeforeF7Select(loanDrAccount);
		BasedataEdit loanCrAccount = getControl("loancraccount");
		addBeforeF7Select(loanCrAccount);
		BasedataEdit currency = this.getControl("currency");
		addBeforeF7Select(currency);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		CfmBillCommonHelper.PreOpenPageDeal(e, false);
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Routes by control key; keys with no case get no extra filter.
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case "instbankacct":
		case "loaneracctbank":
			this.acctBankF7Evt(evt);
			break;
		case "lenddraccount":
		case "lendcraccount":
		case "loandraccount":
		case "loancraccount":
			CommonBillFormHelper.setAccountF7Evt(evt, getModel(), getView());
			break;
		case "currency":
			// The currency lookup needs the loan bill's product factory, so the bill is loaded by
			// bill number; if none matches, for example because no loan bill was drawn yet, the
			// currency list opens unfiltered.
			String loanBillNo = (String) getModel().getValue("loanbillno");
			DynamicObject loanBill = TmcDataServiceHelper.loadSingle("cfm_loanbill",
					"id, productfactory", new QFilter[] {
					new QFilter("billno", "=", loanBillNo) 
			});
			if(EmptyUtil.isEmpty(loanBill)) {
				return;
			}
			LoanBillFormHelper.currencyF7Evt(evt, getModel(), getView(), loanBill.getDynamicObject("productfactory"));
			break;
		default:
			break;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// A new bill starts with both organisation fields empty rather than any default value.
		this.getModel().setValue("org", null);
		this.getModel().setValue("creditorg", null);

	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = getModel();
		DynamicObject dataEntity = model.getDataEntity();
		// 初始化赋值后恢复原有的数据变更标识
		boolean isChanged = model.getDataChanged();
		initIntDate();
		initIntYearRate(model, dataEntity);
		this.getModel().setDataChanged(isChanged);
		
		initOverseaEntFillData();
		initRateEnable();
		CfmFormHelper.setUnlockPayAmt(getModel(), "actualinstamt");

	}

	/**
	 * 初始化汇率字段控制
	 */
	private void initRateEnable() {
		// Conversion rate is editable only when both currencies are set and their primary keys
		// differ; if either is null the field is locked.
		DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
		DynamicObject loanCurrency = (DynamicObject)this.getModel().getValue("loancurrency");
		boolean isDiffCurrency = currency != null && loanCurrency != null
				 && !currency.getPkValue().equals(loanCurrency.getPkValue());
		if(isDiffCurrency) {
			this.getView().setEnable(Boolean.TRUE, "convertrate");
		}
		else {
			this.getView().setEnable(Boolean.FALSE, "convertrate");
		}
		
	}

	/**
	 * 初始化年化利率
	 */
	private void initIntYearRate(IDataModel model, DynamicObject dataEntity) {
		/**
		 * 编辑时年化利率为空时重新计算年化利率
		 */
		if (EmptyUtil.isEmpty(dataEntity.getBigDecimal("intyearrate"))) {
			// Runs only when no annual rate is stored; both rates are computed with predictinstamt
			// as the base amount and differ only in the amount being converted, actual versus
			// predicted.
			BigDecimal predictInstAmt = dataEntity.getBigDecimal("predictinstamt");
			/**
			 * 按实际付息计算年化利率
			 */
			BigDecimal intYearRate = getIntYearRate(dataEntity, dataEntity.getBigDecimal("actualinstamt"), predictInstAmt);
			model.setValue("intyearrate", intYearRate);
			
			/**
			 * 界面预测年化利率values：前端按计划付息金额展示年化利率 获取年化利率的金额都是predictinstamt， 两者统一
			 */
			model.setValue("preintyearrate", getIntYearRate(dataEntity, predictInstAmt, predictInstAmt));
		}
	}

	/**
	 * 计息开始结束日期设值
	 */
	protected void initIntDate() {
		// Without a source loan bill id, nothing is checked and the SOFR columns keep their layout
		// state.
		Long loanId = (Long) this.getModel().getValue("sourcebillid");
		if (EmptyUtil.isEmpty(loanId)) {
			return;
		}
		DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(loanId, "cfm_loanbill", 
				"id,issofrrate,productfactory,endinstdate,startintdate,isoverseaentfill");
		/**
		 * 暂存状态下编辑或新增时，校验并设置开始付息日期
		 */
		String billstatus = (String) this.getModel().getValue("billstatus");
		Boolean isOverseaEntFill = loanBillDO.getBoolean("isoverseaentfill");
		// The start-date check applies only to bills in SAVE status that are being edited, or that
		// are new and have a loaded loan bill.
		if ((BillStatusEnum.SAVE.getValue()).equals(billstatus)) {
			if ((OperationStatus.EDIT.getValue() == getView().getFormShowParameter().getStatus().getValue())
					|| (BillOperationStatus.EDIT.getValue() == ((BillShowParameter) getView().getFormShowParameter())
							.getBillStatus().getValue())
					|| (OperationStatus.ADDNEW.getValue() == getView().getFormShowParameter().getStatus().getValue() && EmptyUtil.isNoEmpty(loanBillDO))) {
				Date endinstDate = loanBillDO.getDate("endinstdate");
				// 由出账的结束计息日期设置开始付息日期
				if (EmptyUtil.isNoEmpty(endinstDate)) {
					String endinstDateStr = DateUtils.formatString(endinstDate, "yyyyMMdd");
					Date newStartInstDate = DateUtils.getNextDay(endinstDate, 1);
					String newStartInstDateStr = DateUtils.formatString(newStartInstDate,
							"yyyyMMdd");
					// A page start date is accepted if it equals the loan's end interest date D or
					// the day after it (D+1), compared as yyyyMMdd strings so the time of day is
					// ignored.
					List<String> newStartInstDateStrVals = Arrays.asList(endinstDateStr, newStartInstDateStr);
					Date pageStartInstDate = (Date) this.getModel().getValue("startinstdate");
					if (EmptyUtil.isNoEmpty(pageStartInstDate)) {
						DynamicObject bizBill = this.getModel().getDataEntity();
						String pageStartInstDateStr = DateUtils.formatString(pageStartInstDate,
								"yyyyMMdd");
						AbstractBizResource bizResource = new BizResourceFactory()
								.getBizResource(bizBill.getString("datasource"));

						// Any other start date makes the computed interest stale: the start date
						// is moved to D+1 (not for overseas-entity bills), predicted interest is
						// zeroed, entries are cleared and a data-source specific tip is shown.
						if (!newStartInstDateStrVals.contains(pageStartInstDateStr)) {
							// 海外经营实体的单据直接提示不一致，不设值
							if (!isOverseaEntFill) {
								this.getModel().setValue("startinstdate", newStartInstDate);
							}
							this.getModel().setValue("predictinstamt", 0);
							//清空分录
							this.getModel().deleteEntryData("entrys");
							this.getView().showTipNotification(bizResource.getIbStartinstDateHaschange(), 6000);
						}
					}
				} else {
					// When the loan bill has no end interest date, only an empty start date is
					// filled, from the loan's start interest date; a date already on the page is
					// kept.
					Date startDate = (Date) this.getModel().getValue("startinstdate");
					if (EmptyUtil.isEmpty(startDate)) {
						//出账单不存在结束日期，取开始计息日期作为开始付息日期
						startDate =  loanBillDO.getDate("startintdate");
						// 海外经营实体的单据直接提示不一致，不设值
						if (!isOverseaEntFill) {
							this.getModel().setValue("startinstdate", startDate);
						}
					}
				}
			}
		}
		// 按是否SOFR利率控制分录相关列的显示
		setEntryColumnVisibleForSofr(loanBillDO);
	}
	
	private void setEntryColumnVisibleForSofr(DynamicObject loanBillDO) {
		// The five SOFR-related entry columns are shown only when the loan bill is flagged as SOFR
		// rate.
		boolean isSofrRate = loanBillDO.getBoolean("issofrrate");
		// 动态显示分录列
		this.getControl("entrys").getView().setVisible(isSofrRate, "confirmratedate", "lookdays", "totalint",
		"lasttotalint", "curtotalint");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		//判断下推付款单流程是否可以继续
		CfmPush2PayFormOrListHelper.formPush2PayForwardValid(args, getView());
		if ("calinterest".equals(operateKey)) {
			// The form id picks the data source, so the messages come from the bond, invest or
			// default resource.
			String formId = this.getView().getFormShowParameter().getFormId();
			String dataSource = DataSourceEnum.CFM.getValue();
			if ("cfm_interestbill_bond".equals(formId)) {
				dataSource = DataSourceEnum.BOND.getValue();
			} else if ("cim_invest_interestbill".equals(formId)) {
				dataSource = DataSourceEnum.INVEST.getValue();
			}
			// Both checks run independently, so missing loan bill number and business date each
			// show a tip; either one cancels calinterest.
			if (EmptyUtil.isEmpty(this.getModel().getValue("loanbillno"))) {
				getView().showTipNotification(
						new BizResourceFactory().getBizResource(dataSource).getIbMustChooseloanno());
				args.setCancel(true);
			}
			if (EmptyUtil.isEmpty(this.getModel().getValue("bizdate"))) {
				getView().showTipNotification(
						new BizResourceFactory().getBizResource(dataSource).getIbMustChooseBizDate());
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult opResult = args.getOperationResult();
		// A null or failed result skips all follow-up actions.
		if (opResult == null || !opResult.isSuccess()) {
			return;
		}
		switch (args.getOperateKey()) {
		case "calinterest":
			getView().updateView();// 计算利息
			break;
		case "trackrepayment":
			this.track2RepaymentBill();// 跳转到还款单
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		// Only the first change-set entry is read, so these handlers assume a single-row change.
		Object newValue = e.getChangeSet()[0].getNewValue();
		IDataModel model = this.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		switch (fieldKey) {
		case "bizdate":
			// A new business date invalidates computed interest: actual and predicted are zeroed
			// and entries removed, and the end interest date is derived from the new date by
			// DateUtils.getLastDay with offset 1. Clearing the date leaves everything as is.
			if (EmptyUtil.isNoEmpty(newValue)) {
				model.setValue("actualinstamt", 0);
				model.setValue("endinstdate", DateUtils.getLastDay((Date)newValue, 1));
				// 删除利息分录
				model.deleteEntryData("entrys");
				model.setValue("predictinstamt", 0);
			}
			break;
		case "calcoverint":
			// The value before calinterest is kept to detect whether recomputation changed the
			// total; dataEntity is read again after the call.
			BigDecimal preIntAmt = dataEntity.getBigDecimal("predictinstamt");
			this.getView().invokeOperation("calinterest");
			// 前面操作更新了页面缓存，此时需要拿缓存值
			BigDecimal newPreIntAmt = dataEntity.getBigDecimal("predictinstamt");
			// 当计算利息前后利息不一致时，自动更新实际付息为最新计算利息总额
			if (!preIntAmt.equals(newPreIntAmt)) {
				// Writing actualinstamt fires its own case below, so the annual rate and converted
				// interest follow automatically.
				model.setValue("actualinstamt", newPreIntAmt);
			}
			break;
		case "instamt":
			// 分录的实际付息金额变化会更新表头的实际付息金额
			instAmtChgEvt();
			break;
		case "actualinstamt":
			// Actual amount is rated against predicted interest as base; the rate field is
			// refreshed explicitly, then converted interest is rebuilt from the new actual amount.
			BigDecimal intYearRate = getIntYearRate(dataEntity, (BigDecimal) newValue, dataEntity.getBigDecimal("predictinstamt"));
			model.setValue("intyearrate", intYearRate);
			this.getView().updateView("intyearrate");
			this.setConvertIntAmt();
			CfmFormHelper.setUnlockPayAmt(getModel(), "actualinstamt");
			break;
		case "predictinstamt":
			// After the change the stored predictinstamt equals newValue, so both arguments are
			// the same amount, matching the preintyearrate computation done on open.
			BigDecimal intYearRate2 = getIntYearRate(dataEntity, (BigDecimal) newValue, dataEntity.getBigDecimal("predictinstamt"));
			// 界面预测年化利率values：前端按计划付息金额展示年化利率
			model.setValue("preintyearrate",intYearRate2);
			break;
		case "currency":
			this.payCurrencyChg(e);
			break;
		case "convertrate":
			this.convertRateChgEvt(e);
			break;
		case "combineinst":
		case "isrelcash":
		case "instbillctg":
			CfmFormHelper.setUnlockPayAmt(getModel(), "actualinstamt");
			break;
		default:
			break;
		}
	}

	/**
	 * 折算汇率变化事件
	 */
	private void convertRateChgEvt(PropertyChangedArgs e) {
		BigDecimal newRate = (BigDecimal) e.getChangeSet()[0].getNewValue();
		// A rate of zero or less only shows a localized tip and returns; the entered value stays
		// in the field and no amounts change.
		if (newRate.compareTo(BigDecimal.ZERO) <= 0) {
			getView().showTipNotification(
					ResManager.loadKDString("\u6c47\u7387\u5fc5\u987b\u5927\u4e8e0\u3002", "LoanBillEdit_14", "tmc-cfm-formplugin", new Object[0]));
			return;
		}

		BigDecimal preDictInstAmt = (BigDecimal) getModel().getValue("predictinstamt");
		DynamicObject currency = (DynamicObject) getModel().getValue("currency");
		// Actual interest is predicted interest divided by the rate, rounded HALF_UP to the
		// payment currency's amount precision; e.g. 1000 / 6.5 with precision 2 gives 153.85.
		getModel().setValue("actualinstamt",
				preDictInstAmt.divide(newRate, currency.getInt("amtprecision"), RoundingMode.HALF_UP));
		// Setting actualinstamt above fires its handler, which sets convertintamt to 153.85 × 6.5
		// = 1000.025; this line runs afterwards and restores it to exactly the predicted 1000.
		getModel().setValue("convertintamt", preDictInstAmt);
	}

	/**
	 * 设置折算利息
	 */
	private void setConvertIntAmt() {
		BigDecimal convertRate = (BigDecimal) this.getModel().getValue("convertrate");
		// A rate of zero or less is treated as 1, so e.g. actual 200 with rate 0 gives converted
		// interest 200.
		convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
		BigDecimal actualInstAmt = (BigDecimal) this.getModel().getValue("actualinstamt");
		getModel().setValue("convertintamt", actualInstAmt.multiply(convertRate));
	}

	/**
	 * 实际付息货币变更
	 */
	private void payCurrencyChg(PropertyChangedArgs e) {
		DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
		DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
		DynamicObject loanCurrency = (DynamicObject) this.getModel().getValue("loancurrency");
		// The test compares the new currency with the old one, not with the loan currency; if any
		// of the three is null it is treated as unchanged.
		boolean isDiffCurrency = currency != null && loanCurrency != null && oldCurrency != null
				&& !currency.getPkValue().equals(oldCurrency.getPkValue());
		BigDecimal rate;
		if (isDiffCurrency) {
			DynamicObject company = (DynamicObject) getModel().getValue("org");
			String datasource = (String) getModel().getValue("datasource");
			// Invest-sourced bills look up the rate for the creditor organisation instead of the
			// organisation.
			if (DataSourceEnum.INVEST.getValue().equals(datasource)) {
				company = (DynamicObject) getModel().getValue("creditorg");
			}
			if (currency.getPkValue().equals(loanCurrency.getPkValue())) {
				rate = BigDecimal.ONE;
				this.getView().setEnable(Boolean.FALSE, "convertrate");
			} else {
				// Rate converts the new payment currency to the loan currency at the current date.
				rate = TmcBusinessBaseHelper.getExchangeRateNew(currency.getLong("id"), loanCurrency.getLong("id"),
						company.getLong("id"), DateUtils.getCurrentDate());
				// With no maintained rate an error naming the company and both currencies is shown
				// and convertrate is left as it was.
				if (rate == null) {
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("\u8bf7\u5148\u7ef4\u62a4%1$s%2$s\u5151%3$s\u6c47\u7387\u3002", "LoanBillEdit_15",
									"tmc-cfm-formplugin", new Object[0]),
							company.getString("name"), loanCurrency.getString("name"), currency.getString("name")));
					return;
				}
				this.getView().setEnable(Boolean.TRUE, "convertrate");
			}
		} else { // 币别未变更 汇率初始为1
			rate = BigDecimal.ONE;
			this.getView().setEnable(Boolean.FALSE, "convertrate");
		}
		// Setting convertrate fires convertRateChgEvt, which recomputes actual and converted
		// interest.
		getModel().setValue("convertrate", rate);
	}

	private BigDecimal getIntYearRate(DynamicObject dataEntity, BigDecimal amount, BigDecimal predictInstAmt) {
		// The annual rate is derived from an extension model that takes the entries' amounts,
		// rates, principal and day counts; the result comes from calcIntYearRate on the given
		// amount.
		DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entrys");
		IntBillExtInfo extInfo = new IntBillExtInfo();
		extInfo.setAmount(predictInstAmt);
		// 基准利息
		// 取数优先顺序，1基准利息 2无基准利息取(实际付息-浮动利息)
		BigDecimal benchmarkInt = entrys.stream().map(e -> e.getBigDecimal("benchmarkint")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		if(benchmarkInt.compareTo(BigDecimal.ZERO)==0) {
			benchmarkInt = entrys.stream().map(e -> e.getBigDecimal("instamt").subtract(e.getBigDecimal("floatint"))).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		}
		extInfo.setBenchmarkInt(benchmarkInt);
		BigDecimal floatInt = entrys.stream().map(e -> e.getBigDecimal("floatint")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		extInfo.setFloatInt(floatInt);
		List<IntBillDetailExtInfo> extDetails = new ArrayList<>(entrys.size());
		for (DynamicObject entry : entrys) {
			IntBillDetailExtInfo detail = new IntBillDetailExtInfo();
			detail.setAmount(entry.getBigDecimal("instamt"));
			detail.setFloatInt(entry.getBigDecimal("floatint"));
			detail.setRate(entry.getBigDecimal("rate"));
			detail.setFloatRate(entry.getBigDecimal("floatrate"));
			detail.setPrinciple(entry.getBigDecimal("instprincipalamt"));
			detail.setDays(entry.getInt("instdays"));
			detail.setBasisDay(entry.getInt("ratetrandays"));
			extDetails.add(detail);
		}
		extInfo.setExtDetails(extDetails);
		return extInfo.calcIntYearRate(amount);
	}

	@Override
	public void click(EventObject evt) {
		// Only the loan bill number button is handled; other click sources are ignored.
		if (evt.getSource() instanceof Control) {
			String key = ((Control) evt.getSource()).getKey();
			switch (key) {
			case "loanbillno":
				this.drawLoanBill();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转还款单
	 */
	private void track2RepaymentBill() {
		Long repaymentid = (Long) this.getModel().getValue("repaymentid");
		// A repayment id of 0 means no linked repayment bill, so a data-source specific tip
		// replaces the navigation.
		if (repaymentid == 0L) {
			DynamicObject bizBill = this.getModel().getDataEntity();
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
			this.getView().showTipNotification(bizResource.getIbIsnotrepaymentstyle());
			return;
		}
		BillShowParameter showParameter = new BillShowParameter();
		// The repayment form id depends on the business type, and the bill opens read-only in a
		// new main tab with the custom toolbar flag set to no.
		showParameter.setFormId(FormParameterHelper.getRepayBillFormByBizType(getView()));
		showParameter.setPkId(repaymentid);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.setCustomParam("isshowtoolbarap", "no");
		this.getView().showForm(showParameter);
	}

	/**
	 * 引入贷款单
	 */
	private void drawLoanBill() {
		OperateOption option = OperateOption.create();
		// Loans whose repayment way is debx, debj or dbdx are excluded; the filter travels to the
		// draw operation serialized in the option variable instBillfilter.
		QFilter instBillfilter = new QFilter("repaymentway", "not in", new String[] { RepaymentWayEnum.debx.getValue(),
				RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue() });
		option.setVariableValue("instBillfilter", instBillfilter.toSerializedString());
		String formId = this.getView().getFormShowParameter().getFormId();
		// 根据不同类型执行不同操作
		if ("cfm_interestbill_e".equals(formId)) {
			this.getView().invokeOperation("draworg", option);
		} else if ("cfm_interestbill_bond".equals(formId)) {
			// 按债券投资作处理
			this.getView().invokeOperation("drawbond", option);
		} else if ("cim_invest_interestbill".equals(formId)) {
			this.getView().invokeOperation("drawinvest", option);
		} else {
			this.getView().invokeOperation("drawbank", option);
		}
	}

	/**
	 * 银行账户F7动态过滤
	 */
	private void acctBankF7Evt(BeforeF7SelectEvent evt) {
		// Accounts are limited by the main organisation defined by the entity type; with no
		// organisation set, id 0 is passed to the helper.
		String mainOrgProp = this.getModel().getDataEntityType().getMainOrg();
		DynamicObject mainOrg = (DynamicObject)this.getModel().getValue(mainOrgProp);
		//账户状态过滤.
		String[] temp = {"normal", "freeze"};
		long orgId = (mainOrg == null) ? 0 : Long.parseLong(mainOrg.getPkValue().toString());
		QFilter accountBankFilter =TmcAccountHelper.getAccountBankFilterByOrg(orgId);
		QFilter acctStatusFilter = new QFilter("acctstatus", "in", temp);
		// When the helper returns no organisation filter, only the normal and freeze status filter
		// is used.
		QFilter qFilter = accountBankFilter == null ? acctStatusFilter : accountBankFilter.and(acctStatusFilter);
		//债权人为结算中心时按债权人和币别过滤银行账户
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(this.getModel().getDataEntity().getString("creditortype"))) {
			Long creditorid = this.getModel().getDataEntity().getLong("creditor");
			if (EmptyUtil.isNoEmpty(creditorid)) {
				qFilter.and(new QFilter("bank.id", "=", creditorid));
			}
			DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
			if (EmptyUtil.isNoEmpty(currency)) {
				qFilter.and("currency.fbasedataid", "=", currency.getPkValue());
			}
		}else {
			qFilter.and(new QFilter("acctclassify", "!=", "I"));
		}
		((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(qFilter);
	}

	/**
	 * 	添加F7监听
	 */
	private void addBeforeF7Select(BasedataEdit basedataEdit) {
		if (EmptyUtil.isNoEmpty(basedataEdit)) {
			basedataEdit.addBeforeF7SelectListener(this);
		}
	}

	/**
	 * 实际付息变化调整事件
	 */
	private void instAmtChgEvt() {
		// Empty or missing entries give a header actual amount of zero.
		BigDecimal actualInstAmt = BigDecimal.ZERO;
		DynamicObjectCollection entry = getModel().getEntryEntity("entrys");
		if (EmptyUtil.isNoEmpty(entry)) {
			actualInstAmt = entry.stream().map(v -> v.getBigDecimal("instamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
		}
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "actualinstamt", actualInstAmt);
	}
	
	
	private void initOverseaEntFillData() {
		//海外经营实体单据配置初始化，放开单据时间、凭证信息的编辑
		String formId = this.getView().getFormShowParameter().getFormId();
		// Only the cfm_interestbill_b form has the overseas-entity layout; other forms return
		// before any field state changes.
		if(!"cfm_interestbill_b".equals(formId)){
			return;
		}
		// containsProperty guards entity types without the overseas flag before its value is
		// unboxed.
		if(getModel().getDataEntity().containsProperty("isoverseaentfill")
				&&(Boolean)getModel().getValue("isoverseaentfill")){
			// Overseas-entity bills hide the two panels, unlock dates and actual amount for manual
			// entry, clear them on a new bill, and lock calcoverint to false without firing its
			// handler.
			getView().setVisible(false, "fieldgrouppanelap", "transdetl");
			//开始付息日期、结束付息日期、业务日期、实际付息金额可编辑
			getView().setEnable(true, "startinstdate","endinstdate","bizdate","actualinstamt");
			if(OperationStatus.ADDNEW.getValue() == getView().getFormShowParameter().getStatus().getValue()){
				TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), "startinstdate","endinstdate","bizdate","actualinstamt");
			}
			getView().setEnable(false, "calcoverint");
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "calcoverint", false);
		}else {
			// Other bills show the panels, lock the three dates and enable calcoverint, set to
			// true without triggering recomputation.
			getView().setVisible(true, "fieldgrouppanelap", "transdetl");
			getView().setEnable(false, "startinstdate","endinstdate","bizdate");
			getView().setEnable(true, "calcoverint");
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "calcoverint", true);
		}
		
	}
}
