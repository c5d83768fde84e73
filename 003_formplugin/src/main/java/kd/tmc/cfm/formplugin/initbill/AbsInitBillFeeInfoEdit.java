/*
 * Drives the fee entry grid of an initialization bill, with subclasses mapping generic fee field
 * names to real keys through getFeeProp and naming the entry through getFeeEntryProp. It filters
 * the pickers for the fee bank account and fee scheme. Clicks on the counterparty text fields open
 * a unit or bank account picker, and the chosen account comes back through a close callback.
 * Subclasses call currencyChgEvt, amtCalChgEvt, feeSchemeChgEvt and oppUnitChgEvt from their own
 * change handling. A head currency change is pushed into every fee row, and new fee rows take the
 * head currency and a link-generated source.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Iterator;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FeeCalTypeEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.ListConstructorHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 初始化单据-费用信息逻辑
 */
public abstract class AbsInitBillFeeInfoEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
	
	/**
	 * Action id that closedCallBack matches to send a bank list's selection to
	 * oppAcctBankCloseCallBack.
	 */
	private static final String OPPACCTBANK_CLOSECALLBACK = "oppacctbank_closeCallBack";

	/**
	 * Inclusive bounds a computed fee amount must fall within before it is written; outside them
	 * only a tip is shown and the amount stays as it was.
	 */
	private static final BigDecimal MAX_FEE = new BigDecimal("9999999999999.999999");
	private static final BigDecimal MIN_FEE = BigDecimal.ZERO;

	/**
	 * Registers this plugin as the before-F7 listener for the mapped fee bank and fee scheme
	 * fields, and as the click listener for the two text fields that click opens pickers for.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit feeAcctBank = this.getView().getControl(this.getFeeProp("feeacctbank"));
		feeAcctBank.addBeforeF7SelectListener(this);
		BasedataEdit feeScheme = this.getView().getControl(this.getFeeProp("feescheme"));
		feeScheme.addBeforeF7SelectListener(this);

		TextEdit oppUnit = this.getControl(this.getFeeProp("feeoppunittext"));
		oppUnit.addClickListener(this);
		TextEdit oppAcctbank = this.getControl(this.getFeeProp("feeoppacctbank"));
		oppAcctbank.addClickListener(this);
	}

	/**
	 * 获取费用相关字段的实际标识
	 * @param propName 需要获取的字段名
	 */
	abstract String getFeeProp(String propName);

	/**
	 * 获取费用分录标识
	 */
	abstract String getFeeEntryProp();

	/**
	 * The two checks run independently; a property matching neither mapped key is left untouched.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		if(getFeeProp("feeacctbank").equals(key)){
			acctBankF7Evt(evt);
		}
		if(getFeeProp("feescheme").equals(key)){
			feeSchemeF7(evt);
		}
	}

	/**
	 * Limits the scheme list to the bill's org, currency and a trade type picked from entity and
	 * field. On cfm_initbill_bond, lfeescheme gives LOANBILL_BOND and any other field
	 * LOANCONTRACT_BO. On other entities, lfeescheme gives LOANBILL_B_L and any other field
	 * LOANCONTRACT_BL_L. The field name is compared raw, not through getFeeProp.
	 */
	private void feeSchemeF7(BeforeF7SelectEvent evt){
		String keyName = evt.getProperty().getName();
		String entityName = this.getModel().getDataEntityType().getName();
		ProductTypeEnum TypeEnum = ProductTypeEnum.LOANCONTRACT_BL_L;
		if("cfm_initbill_bond".equals(entityName)){
			TypeEnum = ProductTypeEnum.LOANCONTRACT_BO;
			if("lfeescheme".equals(keyName)){
				TypeEnum = ProductTypeEnum.LOANBILL_BOND;
			}
		}
		else{
			if("lfeescheme".equals(keyName)){
				TypeEnum = ProductTypeEnum.LOANBILL_B_L;
			}
		}

		DynamicObject org = (DynamicObject)this.getModel().getValue("org");
		DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");

		ListShowParameter sp = (ListShowParameter)evt.getFormShowParameter();
		// Without org or currency the picker is cancelled with an error, so no unfiltered scheme
		// list opens.
		if(EmptyUtil.isNoEmpty(org) && EmptyUtil.isNoEmpty(currency) && EmptyUtil.isNoEmpty(TypeEnum.getId())){
			QFilter qFilter = new QFilter("org", "=", org.getPkValue());
			qFilter.and("currency", "=", currency.getPkValue()).and("tradetype", "=", Long.valueOf(TypeEnum.getId()));
			sp.getListFilterParameter().getQFilters().add(qFilter);
		}
		else{
			this.getView().showErrorNotification(ResManager.loadKDString("请先指定组织和币种。", "AbsInitBillFeeInfoEdit_5", "tmc-cfm-formplugin", new Object[0]));
			evt.setCancel(true);
		}
	}

	private void acctBankF7Evt(BeforeF7SelectEvent evt) {
		// 开户银行过滤
		DynamicObject mainOrg = (DynamicObject) this.getModel().getValue("org");
		// With no org the id 0 is passed to the account filter lookup.
		long orgId = mainOrg == null ? 0L : Long.parseLong(mainOrg.getPkValue().toString());
		QFilter filter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
		// When the helper returns no filter, "1=0" makes the list empty rather than unrestricted.
		if(filter == null) {
			filter = QFilter.of("1=0");
		}
		// The status condition is ANDed onto the org filter, so only accounts in normal status are
		// offered.
		QFilter qFilter = filter.and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		showParameter.getListFilterParameter().getQFilters().add(qFilter);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		// Keys are lowercased and compared with literal names, with and without the l prefix, not
		// through getFeeProp; a subclass mapping these fields to other keys would not reach either
		// branch.
		String key = c.getKey().toLowerCase();
		switch (key) {
			case "feeoppacctbank":
			case "lfeeoppacctbank":
				dealAndShowBankInfo();
				break;
			case "feeoppunittext":
			case "lfeeoppunittext":
				dealOppUnitF7();
				break;
		}
	}

	/**
	 * 对方单位类型不为其他时弹出对方单位选择
	 */
	private void dealOppUnitF7() {
		// Works on the fee entry's current row; for unit type OTHER nothing opens, otherwise
		// clicking the mapped feeoppunit base data field opens its picker.
		int indexRow = this.getModel().getEntryCurrentRowIndex(this.getFeeEntryProp());
		DynamicObject rowInfo = this.getModel().getEntryRowEntity(this.getFeeEntryProp(), indexRow);
		String oppUnitType = rowInfo.getString(this.getFeeProp("feeoppunittype"));
		if(OppUnitTypeEnum.OTHER.getValue().equals(oppUnitType)){
			return;
		}
		BasedataEdit control = (BasedataEdit)this.getControl(this.getFeeProp("feeoppunit"));
		control.click();
	}

	/**
	 * Opens the bank account picker for the current fee row's counterparty; nothing opens for
	 * types FINORGINFO or OTHER or when no unit is set.
	 */
	private void dealAndShowBankInfo() {
		int indexRow = this.getModel().getEntryCurrentRowIndex(this.getFeeEntryProp());
		DynamicObject rowInfo = this.getModel().getEntryRowEntity(this.getFeeEntryProp(), indexRow);
		String oppUnitType = rowInfo.getString(this.getFeeProp("feeoppunittype"));
		if(OppUnitTypeEnum.FINORGINFO.getValue().equals(oppUnitType) || OppUnitTypeEnum.OTHER.getValue().equals(oppUnitType)){
			return;
		}
		DynamicObject oppUnit = rowInfo.getDynamicObject(this.getFeeProp("feeoppunit"));
		if(EmptyUtil.isNoEmpty(oppUnit)){
			String oppUnitEntityType = oppUnit.getDataEntityType().getName();
			Object oppUnitId = oppUnit.getPkValue();
			Object innerOrgId = null;
			// Suppliers and customers are checked for a linked internal org. Without one, their
			// own bank entries are listed, but only if entry_bank has rows; otherwise a tip is
			// shown and no picker opens.
			if(StringUtils.equals(oppUnitEntityType, "bd_supplier") || StringUtils.equals(oppUnitEntityType, "bd_customer")){
				DynamicObject innerOrg = CfmBillCommonHelper.getInternalOrg(oppUnit);
				if(EmptyUtil.isEmpty(innerOrg)){
					QFilter qFilter = new QFilter("id", "=", oppUnitId);
					DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(oppUnitEntityType, "entry_bank", qFilter.toArray());
					if (entryBankDO.getDynamicObjectCollection("entry_bank").size() == 0) {
						this.getView().showTipNotification(ResManager.loadKDString("请维护对应客商的银行信息。", "AbsInitBillFeeInfoEdit_6", "tmc-cfm-formplugin", new Object[0]));
						return;
					}
				}
				else{
					innerOrgId = innerOrg.getPkValue();
				}
			}

			// An entity type outside the three cases keeps this default parameter, which is still
			// shown with the callback.
			ListShowParameter lsp = new ListShowParameter();
			switch (oppUnitEntityType){
				case "bd_supplier":
					if(EmptyUtil.isNoEmpty(innerOrgId)){
						lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
					}
					else{
						lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(oppUnitId);
					}
					break;
				case "bd_customer":
					if(EmptyUtil.isNoEmpty(innerOrgId)){
						lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
					}
					else{
						lsp = ListConstructorHelper.getCustomerBankInfoShowParameter(oppUnitId);
					}
					break;
				case "bos_org":
					// 对方单位为组织时使用银行账户列表
					lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(oppUnitId);
					break;
				default:
					break;
			}
			// The callback id lets closedCallBack recognise this picker's result when it closes.
			CloseCallBack closeCallBack = new CloseCallBack(this, OPPACCTBANK_CLOSECALLBACK);
			lsp.setCloseCallBack(closeCallBack);
			this.getView().showForm(lsp);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A picker closed without a selection returns no data and is ignored.
		if (EmptyUtil.isEmpty(returnData)) {
			return;
		}
		ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
		switch (actionId) {
			case OPPACCTBANK_CLOSECALLBACK:
				// Only the first selected row is used even if several come back.
				oppAcctBankCloseCallBack(selectedRows.get(0));
				break;
		}
	}

	/**
	 * Repeats the internal-org test from dealAndShowBankInfo so the selection is read as it was
	 * listed. A supplier or customer without an internal org listed its own bank entries, so the
	 * entry key names an entry_bank row. Otherwise the row key is a bd_accountbanks id. Either way
	 * the account number and bank are written into the current fee row.
	 */
	private void oppAcctBankCloseCallBack(ListSelectedRow row) {
		int indexRow = this.getModel().getEntryCurrentRowIndex(this.getFeeEntryProp());
		DynamicObject rowInfo = this.getModel().getEntryRowEntity(this.getFeeEntryProp(), indexRow);
		DynamicObject oppUnit = rowInfo.getDynamicObject(this.getFeeProp("feeoppunit"));
		Object entryKey = row.getEntryPrimaryKeyValue();
		String entityName = oppUnit.getDataEntityType().getName();
		DynamicObject innerOrg = null;
		if("bd_supplier".equals(entityName) || "bd_customer".equals(entityName)){
			innerOrg = CfmBillCommonHelper.getInternalOrg(oppUnit);
		}
		if((StringUtils.equals(entityName, "bd_supplier") || StringUtils.equals(entityName, "bd_customer")) && EmptyUtil.isEmpty(innerOrg)){
			// Loads the unit owning the bank entry with the selected key, then scans its entries
			// for the exact key; if none matches, nothing is written.
			DynamicObject oppUnitDetail = TmcDataServiceHelper.loadSingle(oppUnit.getDataEntityType().getName(), "id,bankaccount,bank",
					new QFilter[] { new QFilter("entry_bank.id", "=", entryKey)});
			DynamicObjectCollection entryBank = oppUnitDetail.getDynamicObjectCollection("entry_bank");
			if (EmptyUtil.isEmpty(entryBank)) {
				return;
			}
			for (DynamicObject entry : entryBank) {
				if (!entry.getPkValue().equals(entryKey)) {
					continue;
				}
				this.getModel().setValue(this.getFeeProp("feeoppacctbank"), entry.getString("bankaccount"), indexRow);
				this.getModel().setValue(this.getFeeProp("feeoppbebank"), entry.getDynamicObject("bank"), indexRow);
				return;
			}
		} else if("bos_org".equals(entityName) || EmptyUtil.isNoEmpty(innerOrg)){
			DynamicObject accountbanksDO = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bank,number",
					new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());
			// The account number is written first; the bank is written only when both bank and its
			// bebank are present, otherwise the previous value stays.
			this.getModel().setValue(this.getFeeProp("feeoppacctbank"), accountbanksDO.getString("number"), indexRow);
			DynamicObject bankDO = accountbanksDO.getDynamicObject("bank");
			if(!EmptyUtil.isEmpty(bankDO)){
				DynamicObject bebankDO = bankDO.getDynamicObject("bebank");
				if(!EmptyUtil.isEmpty(bebankDO)){
					this.getModel().setValue(this.getFeeProp("feeoppbebank"), bebankDO.getPkValue(), indexRow);
				}
			}
		}
	}

	/**
	 * Only a head currency change is handled, and only the first entry of the change set is read.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		Object newValue = e.getChangeSet()[0].getNewValue();
		switch (propertyName){
			case "currency":
				this.headCurrenyChg((DynamicObject) newValue);
				break;
		}
	}

	/**
	 * Recomputes the row's exchange rate from fee currency to head currency using the entity's
	 * main org; getExcRate also sets the row's manual-rate flag.
	 */
	protected void currencyChgEvt(int parentRowIndex, int rowIndex) {
		DynamicObject headCurrency = (DynamicObject)this.getModel().getValue("currency");
		DynamicObject feeCurrency = (DynamicObject)this.getModel().getValue(this.getFeeProp("feecurrency"), rowIndex, parentRowIndex);
		String mainOrg = this.getModel().getDataEntityType().getMainOrg();
		DynamicObject org = (DynamicObject)this.getModel().getValue(mainOrg);
		this.getModel().setValue(this.getFeeProp("excrate"), this.getExcRate(org, headCurrency, feeCurrency, rowIndex, parentRowIndex), rowIndex, parentRowIndex);
	}

	/**
	 * The business amount is the parent loanentry row's drawamount when parentRowIndex is 0 or
	 * more, else the head amount. A zero or negative amount, a missing fee currency or a
	 * non-positive rate stops with a tip naming the 1-based row. Fee currency and rate are read by
	 * rowIndex alone, without parentRowIndex.
	 */
	protected void amtCalChgEvt(int parentRowIndex, int rowIndex, String fieldProp) {
		DynamicObject feeCur = (DynamicObject)this.getModel().getValue(this.getFeeProp("feecurrency"), rowIndex);
		BigDecimal excRate = (BigDecimal)this.getModel().getValue(this.getFeeProp("excrate"), rowIndex);
		BigDecimal bizAmt;
		if(parentRowIndex >= 0){
			DynamicObject loanEntry = this.getModel().getEntryRowEntity("loanentry", parentRowIndex);
			bizAmt = loanEntry.getBigDecimal("drawamount");
			if(BigDecimal.ZERO.compareTo(bizAmt) >= 0){
				this.getView().showTipNotification(ResManager.loadKDString("选择的分录提款金额不能为空。", "AbsInitBillFeeInfoEdit_7", "tmc-cfm-formplugin", new Object[0]));
				return;
			}
			if(EmptyUtil.isEmpty(feeCur)){
				this.getView().showTipNotification(ResManager.loadKDString("选择的提款信息的第%s行的费用币种不能为空。", "AbsInitBillFeeInfoEdit_0", "tmc-cfm-formplugin", new Object[]{rowIndex + 1}));
				return;
			}
			if(BigDecimal.ZERO.compareTo(excRate) >= 0){
				this.getView().showTipNotification(ResManager.loadKDString("选择的提款信息的第%s行的折债务币种汇率不能为空。", "AbsInitBillFeeInfoEdit_1", "tmc-cfm-formplugin", new Object[]{rowIndex + 1}));
				return;
			}
		}
		else{
			bizAmt = (BigDecimal)this.getModel().getValue("amount");
			if(BigDecimal.ZERO.compareTo(bizAmt) >= 0){
				this.getView().showTipNotification(ResManager.loadKDString("单据头的金额不能为空。", "AbsInitBillFeeInfoEdit_8", "tmc-cfm-formplugin", new Object[0]));
				return;
			}
			if(EmptyUtil.isEmpty(feeCur)){
				this.getView().showTipNotification(ResManager.loadKDString("第%s行的费用币种不能为空。", "AbsInitBillFeeInfoEdit_2", "tmc-cfm-formplugin", new Object[]{rowIndex + 1}));
				return;
			}
			if(BigDecimal.ZERO.compareTo(excRate) >= 0){
				this.getView().showTipNotification(ResManager.loadKDString("第%s行的折债务币种汇率不能为空。", "AbsInitBillFeeInfoEdit_3", "tmc-cfm-formplugin", new Object[]{rowIndex + 1}));
				return;
			}
		}

		BigDecimal feeRate = (BigDecimal)this.getModel().getValue(this.getFeeProp("feerate"), rowIndex);
		BigDecimal feeAmt = (BigDecimal)this.getModel().getValue(this.getFeeProp("feeamt"), rowIndex);
		// The changed field picks the direction: a feerate edit recomputes the amount, a feeamt or
		// excrate edit recomputes the rate. Since fieldProp matches only one key, at most one
		// branch runs.
		boolean calAmt = EmptyUtil.isNoEmpty(feeRate) && this.getFeeProp("feerate").equals(fieldProp);
		boolean calRate = EmptyUtil.isNoEmpty(feeAmt)
				&& (this.getFeeProp("feeamt").equals(fieldProp) || this.getFeeProp("excrate").equals(fieldProp));

		if(calAmt){
			// Example: bizAmt 1000.00 (scale 2), feeRate 1.5, excRate 2 gives 1000.00×1.5=1500,
			// ÷2=750 at scale 10, ÷100=7.50 rounded to the business amount's scale.
			BigDecimal newAmt = bizAmt.multiply(feeRate).divide(excRate, 10, RoundingMode.HALF_UP).divide(Constants.ONE_HUNDRED, bizAmt.scale(), RoundingMode.HALF_UP);
			if(MIN_FEE.compareTo(newAmt) <= 0 && MAX_FEE.compareTo(newAmt) >= 0){
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feeamt"), newAmt, rowIndex, parentRowIndex);
			}else{
				getView().showTipNotification(ResManager.loadResFormat("费用金额超出范围。", "AbsInitBillFeeInfoEdit_4", "tmc-cfm-formplugin", new Object[0]));
			}
		}
		if(calRate){
			// Inverse of the amount formula: feeAmt 7.50, excRate 2, bizAmt 1000.00 gives
			// 7.50×2×100=1500, ÷1000.00=1.50 at scale 2. No range check is applied to the rate.
			BigDecimal newRate = feeAmt.multiply(excRate).multiply(Constants.ONE_HUNDRED).divide(bizAmt, bizAmt.scale(), RoundingMode.HALF_UP);
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feerate"), newRate, rowIndex, parentRowIndex);
		}
	}

	/**
	 * Returns 1 with manual flag off when both currencies share a key. Returns 1 with manual flag
	 * on, plus a tip, when the org has no exchange table or the table has no fee-to-head rate.
	 * Otherwise returns the looked-up rate with manual flag off. Org and both currencies are
	 * dereferenced directly and must not be null.
	 */
	private BigDecimal getExcRate(DynamicObject org, DynamicObject headCur, DynamicObject feeCur, int rowIndex, int parentRowIndex) {
		// 折币与提款信息的费用币种相同时不需要汇率且需要将是否手工汇率设为否
		if(headCur.getPkValue().equals(feeCur.getPkValue())){
			this.getModel().setValue(this.getFeeProp("ishandexcrate"), Boolean.FALSE, rowIndex, parentRowIndex);
			return BigDecimal.ONE;
		}
		else{
			Long exchangeTableId = TmcBusinessBaseHelper.getExchageTableId(org.getLong("id"));
			// 未维护汇率表，设置为手工汇率
			if (EmptyUtil.isEmpty(exchangeTableId)) {
				this.getView().showTipNotification(ResManager.loadKDString("%s:没有在出纳初始化里维护汇率表,请维护。", "BatchFeeInputPlugin_09", "tmc-cfm-formplugin", new Object[]{org.getString("name")}));
				this.getModel().setValue(this.getFeeProp("ishandexcrate"), Boolean.TRUE, rowIndex, parentRowIndex);
				return BigDecimal.ONE;
			}

			BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(exchangeTableId, feeCur.getLong("id"), headCur.getLong("id"), null);
			if (EmptyUtil.isNoEmpty(exchangeRate)) {
				this.getModel().setValue(this.getFeeProp("ishandexcrate"), Boolean.FALSE, rowIndex, parentRowIndex);
				return exchangeRate;
			} else {
				this.getView().showTipNotification(
						String.format(
								ResManager.loadKDString("%1$s:没有维护[%2$s]转换[%3$s]的汇率。", "BatchFeeInputPlugin_10", "tmc-cfm-formplugin", new Object[0]),
								org.getString("name"), feeCur.getString("name"), headCur.getString("name")));
				this.getModel().setValue(this.getFeeProp("ishandexcrate"), Boolean.TRUE, rowIndex, parentRowIndex);
				return BigDecimal.ONE;
			}
		}
	}

	/**
	 * Copies the scheme's fee type and sets settlement to the opposite of handsettle. amountrate
	 * goes to feerate for ratio schemes and to feeamt otherwise, and amtCalChgEvt then derives the
	 * other side. An empty scheme sets fee type to 0 and settlement to false. Only this row's
	 * field enablement is refreshed afterwards.
	 */
	protected void feeSchemeChgEvt(int parentRowIndex, int rowIndex, DynamicObject feeScheme) {
		boolean schemeNoEmpty = EmptyUtil.isNoEmpty(feeScheme);
		this.getModel().setValue(this.getFeeProp("feetype"), schemeNoEmpty ? feeScheme.getDynamicObject("feetype") : 0, rowIndex);
		if(schemeNoEmpty){
			this.getModel().setValue(this.getFeeProp("feeissettle"), !feeScheme.getBoolean("handsettle"), rowIndex);
			String feeCalType = feeScheme.getString("feecaltype");
			BigDecimal amt = feeScheme.getBigDecimal("amountrate");
			if(FeeCalTypeEnum.ratio.getValue().equals(feeCalType)){
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feerate"), amt, rowIndex);
				this.amtCalChgEvt(parentRowIndex, rowIndex, this.getFeeProp("feerate"));
			}
			else{
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feeamt"), amt, rowIndex);
				this.amtCalChgEvt(parentRowIndex, rowIndex, this.getFeeProp("feeamt"));
			}
		}
		else{
			this.getModel().setValue(this.getFeeProp("feeissettle"), Boolean.FALSE, rowIndex);
		}
		this.setFeeEntryEnableByScheme(rowIndex);
	}

	/**
	 * 对方单位改变
	 */
	protected void oppUnitChgEvt(int rowIndex, DynamicObject oppUnit) {
		// The name goes into the display text. Account and bank are cleared so an account chosen
		// for a previous unit does not stay on the row. A null unit leaves the row unchanged.
		if(EmptyUtil.isNoEmpty(oppUnit)){
			this.getModel().setValue(this.getFeeProp("feeoppunittext"), oppUnit.getString("name"), rowIndex);
			// 清空银行账号和开户行
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feeoppacctbank"), null, rowIndex);
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), this.getFeeProp("feeoppbebank"), null, rowIndex);
		}
	}

	/**
	 * A null index refreshes every row, a given index only that row; an index past the last row
	 * touches none.
	 */
	private void setFeeEntryEnableByScheme(Integer rowIndex) {
		DynamicObjectCollection entrys = this.getModel().getEntryEntity(getFeeEntryProp());
		for(int i = 0; i < entrys.size(); i++){
			DynamicObject entry = entrys.get(i);
			if(null != rowIndex && rowIndex.intValue() == i){
				setRowEnable(rowIndex, entry);
			}else if (null == rowIndex) {
				setRowEnable(i, entry);
			}
		}
	}

	/**
	 * With a scheme, fee type and settlement are locked. A ratio scheme locks the rate and unlocks
	 * the amount, and any other scheme does the reverse, so only the field not set from the scheme
	 * stays editable. Without a scheme all four fields are editable.
	 */
	private void setRowEnable(int i, DynamicObject entry) {
		DynamicObject feeScheme = entry.getDynamicObject(this.getFeeProp("feescheme"));
		if(EmptyUtil.isNoEmpty(feeScheme)){
			this.getView().setEnable(Boolean.FALSE, i,new String[] { this.getFeeProp("feetype"), this.getFeeProp("feeissettle")});
			String feeCalType = feeScheme.getString("feecaltype");
			if(FeeCalTypeEnum.ratio.getValue().equals(feeCalType)){
				this.getView().setEnable(Boolean.FALSE, i,new String[] { this.getFeeProp("feerate")});
				this.getView().setEnable(Boolean.TRUE, i,new String[] { this.getFeeProp("feeamt")});
			}
			else{
				this.getView().setEnable(Boolean.FALSE, i, new String[] { this.getFeeProp("feeamt")});
				this.getView().setEnable(Boolean.TRUE, i, new String[] { this.getFeeProp("feerate")});
			}
		}
		else{
			this.getView().setEnable(Boolean.TRUE, i,new String[] { this.getFeeProp("feetype"),this.getFeeProp("feeamt"), this.getFeeProp("feerate"), this.getFeeProp("feeissettle")});
		}
	}
	
	/**
	 * Writes the new head currency into every fee row's fee currency; an empty entry is left as
	 * is.
	 */
	private void headCurrenyChg(DynamicObject curreny){
		DynamicObjectCollection entrys = this.getModel().getEntryEntity(getFeeEntryProp());
		if(EmptyUtil.isNoEmpty(entrys)){
			for(int i = 0; i < entrys.size(); i++){
				this.getModel().setValue(this.getFeeProp("feecurrency"), curreny, i);
			}
		}
	}

	/**
	 * For rows added to the fee entry only, each row gets the current head currency and the
	 * link-generated fee source; rows reported with a negative index are skipped.
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		EntryProp entryProp = e.getEntryProp();
		String entryName = entryProp.getName();
		if(this.getFeeEntryProp().equals(entryName)){
			DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
			for(RowDataEntity row : e.getRowDataEntities()){
				int index = row.getRowIndex();
				if(index >= 0){
					this.getModel().setValue(this.getFeeProp("feecurrency"), currency, index);
					this.getModel().setValue(this.getFeeProp("feesource"), FeeSourceEnum.LINKGEN.getValue(), index);
				}
			}
		}
	}
}
