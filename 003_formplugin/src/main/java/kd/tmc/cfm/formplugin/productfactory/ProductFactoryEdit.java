/*
 * Keeps a product-factory edit form internally consistent. Whenever a driving field changes, the
 * dependent fields' required marks, visibility, enablement, combo options and default values are
 * reset. propertyChanged dispatches each field to a chain of init methods, and the order inside
 * each chain matters because later steps read values the earlier ones just wrote. New records get
 * defaults in afterCreateNewData; afterBindData refreshes the stateful marks; afterLoadData
 * switches referenced records to view status. Saving checks the deferral count and sets status to
 * C.
 */
package kd.tmc.cfm.formplugin.productfactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;
import kd.tmc.cfm.common.enums.LookBackTypeEnum;
import kd.tmc.cfm.common.enums.PostPositionTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.helper.IntcalMethodChgHelper;

public class ProductFactoryEdit extends AbstractBasePlugIn{
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
	    super.propertyChanged(args);
	    String propName = args.getProperty().getName();
	    switch (propName) {
            case "iscandefer":
                isCanDeferChgEvt();
                break;
            case "isgraceperiod":
                isGracePeriodChgEvt();
                break;
            case "currencyrule":
                currencyRuleChgEvt();
                break;
            // Business type drives several things: the interest-calc combo, the creditor type
            // options and default, the financial product check and the repayment options.
            // initIntCalBox runs once through biztypeChgEvt and again at the end of this block.
            case "biztype": {
                biztypeChgEvt();
                biztypeDefault();
                changeFinproductByBizType();
                setRepaymentMode();
                initIntCalBox();
            } break;
            case "ratetype":
                // Passing false lets the rate-adjust method and reset days be overwritten with new
                // defaults. The basis combo is then rebuilt from the current interest calc method.
                rateTypeChgEvt(false);
                intcalMethodChgEvt();
                break;
            case "islkbizprop":
                isLkBizpropChaEvt();
                break;
            case "issofrrate":
                setRepaymentMode();
                break;
            case "calcintway":
                calcIntWayChgEvt();
                break;
            case "iscallcompint":
                initIntCalBox();
                break;
            case "rateadjustmethod":
                initRateResetCycle();
                break;
            // The lookback type is reset first. Reset days is then recomputed from the new
            // postposition type and the current rate type.
            case "postpositiontype":
                initLookbacktype();
                initRateresetdays(false);
                break;
            case "intcalmethod":
                intcalMethodChgEvt();
                break;
            default:
                break;
        }
        // The changed field's error tip is hidden after every change, including fields with no
        // case of their own.
        TmcViewInputHelper.hideErrTip(getView(), propName);
	}

    @Override
	public void afterBindData(EventObject e) {
	    super.afterBindData(e);
	    initDataStutus();
	    Long pkValue = (Long) getModel().getDataEntity().getPkValue();
	    boolean isRef = BaseDataRefrenceHelper.isRefrenced(getModel().getDataEntityType().getName(),
	    		 getModel().getDataEntity().getPkValue());
	    // Both calls overwrite values: the interest calc method and the basis, which is set to the
	    // first option. So they run only for records not yet referenced, or whose id is 0, and
	    // referenced products keep their stored choices.
	    if (!isRef || pkValue == 0) {
	    	intcalMethodChgEvt();
		    initIntCalBox();
		}
	}

    @Override
	public void afterCreateNewData(EventObject e) {
		biztypeChgEvt();
		// True keeps the stored rate-adjust method and reset days untouched. Only their
		// enablement, required mark and visibility are applied.
		rateTypeChgEvt(true);
		biztypeDefault();
	}
    
    public void afterLoadData(EventObject e) {
    	checkBaseDateRefrence();
	}
    
    protected void checkBaseDateRefrence() {
	    boolean isRef = BaseDataRefrenceHelper.isRefrenced("cfm_productfactory",
	    		 getModel().getDataEntity().getPkValue());
    	// A product already referenced elsewhere opens read-only through view status.
    	if (isRef) {
    		getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
		}
	}
    
    protected void initDataStutus() {
    	isCanDeferChgEvt();
    	isGracePeriodChgEvt();
    	currencyRuleChgEvt();
    	creditorTypeByBizType();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Saving with deferral allowed cancels the operation when defermaxcount fails the required
        // check. The status is then set to C.
        if ("save".equals(op.getOperateKey())) { // 保存校验
        	boolean isCanDefer = (boolean) getModel().getValue("iscandefer");
        	if (isCanDefer && !TmcViewInputHelper.checkMustInput(getView(), getModel(), true, "defermaxcount")) {
        		args.setCancel(true);
			}
        	getModel().setValue("status", "C");
        }
	}
	
	// 批量设值
	private void batchSetValue(Object value, String...props) {
		IDataModel model = getModel();
		for (String prop : props) {
			model.setValue(prop, value);
		}
	}
	
	// 是否维护资金业务属性，业务属性不维护，则其他字段置空，类型改为只读。
	private void isLkBizpropChaEvt() {
		// When the box is unchecked, all four info flags are cleared to false before being
		// disabled. Example: turning it off sets isslinfo to false and locks it.
		boolean isLkBizprop = (boolean) getModel().getValue("islkbizprop");
		if (!isLkBizprop) {
			batchSetValue(false, "isslinfo", "istradefininfo", "isscminfo", "isprojectinfo");
		}
		getView().setEnable(isLkBizprop, "isslinfo", "istradefininfo", "isscminfo", "isprojectinfo");
	}
	
	// 可展期时展期最大次数必录；不可展期时不可超期限办理
	protected void isCanDeferChgEvt() {
		boolean isCanDefer = (boolean) getModel().getValue("iscandefer");
		// Deferral makes defermaxcount required. Without deferral, iscanoverterm is forced to
		// false and disabled.
		TmcViewInputHelper.registerMustInput(getView(), isCanDefer, "defermaxcount");
		if (!isCanDefer) {
			getModel().setValue("iscanoverterm", false);
		}
		getView().setEnable(isCanDefer, "iscanoverterm");
	}
	// 是否有宽限天数
	protected void isGracePeriodChgEvt() {
		boolean isGracePeriod = (boolean) getModel().getValue("isgraceperiod");
		// The four grace fields are required exactly when the grace period box is checked.
		TmcViewInputHelper.registerMustInput(getView(), isGracePeriod, "capitalgracedays", "intgracedays", 
				"gracecallintmode", "graceadjustrule");
	}
	// 指定币种，必须选择币种。
	protected void currencyRuleChgEvt() {
		String rule = (String) getModel().getValue("currencyrule");
		// Currency becomes required only when the rule equals "assigncurrency".
		TmcViewInputHelper.registerMustInput(getView(), "assigncurrency".equals(rule), "currency");
	}
	// 业务类型变化时重置计息方式
	protected void biztypeChgEvt() {
		initIntCalBox();
	}
	// 利率类型切换时
	protected void rateTypeChgEvt(boolean isInitData) {
		initRateAdjustMethod(isInitData);
	}
	// 根据业务类型设置债权人类型的默认值
	protected void biztypeDefault() {
		// Creditor options are rebuilt first so the default written below is one of the offered
		// items. Example: LOAN offers bank and finorg and defaults to bank; ENTRUST defaults to
		// innerunit; BOND defaults to other.
		creditorTypeByBizType();
		IDataModel model = getModel();
		String bizType = (String) model.getValue("biztype");
		BizTypeEnum bizTypeEnum = BizTypeEnum.getByValue(bizType);
		if (bizTypeEnum != null) {
			switch (bizTypeEnum) {
				case LOAN:
				case SL:
					model.setValue("creditortype", "bank");
					break;
				case ENTRUST:
				case EC:
					model.setValue("creditortype", "innerunit");
					break;
				case BOND:
					model.setValue("creditortype", "other");
					break;
				default:
					break;
			}
		}
		// Any non-loan business type clears the loan-commitment and cycle-loan flags.
		if (!BizTypeEnum.isLoan(bizType)) {
			batchSetValue(false, "isloancommit", "iscycleloan");
		}
	}
	
	/**
	 * initPostpositiontype writes postpositiontype before initLookbacktype reads it.
	 * initRateAdjustMethod writes rateadjustmethod before initRateResetCycle reads it.
	 */
	private void calcIntWayChgEvt() {
		initIntCalBox();
		initRateAdjustMethod(false);
		initRateResetCycle();
		initPostpositiontype();
		initLookbacktype();
		
	}
	// 计息方式为后置时，默认设置后置方式为回看
	private void initPostpositiontype() {
		String calcIntWay = (String) getModel().getValue("calcintway");
		boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
		TmcViewInputHelper.registerMustInput(getView(), isPostposition, "postpositiontype");
		getView().setVisible(isPostposition, "postpositiontype");
		// A postposition calc way makes postpositiontype required, visible and set to LOOKBACK.
		// Any other calc way hides it and clears it to null.
		getModel().setValue("postpositiontype", isPostposition ? PostPositionTypeEnum.LOOKBACK.getValue() : null);
	}
	// 后置方式关联回看方式，为"回看"时必填
	private void initLookbacktype() {
		String postpositiontype = (String) getModel().getValue("postpositiontype");
		boolean isLookback = PostPositionTypeEnum.isLookback(postpositiontype);
		TmcViewInputHelper.registerMustInput(getView(), isLookback, "lookbacktype");
		getView().setVisible(isLookback, "lookbacktype");
		// Only a lookback postposition type shows lookbacktype, requires it and defaults it to
		// NOOBSERVE. Otherwise it is hidden and cleared.
		getModel().setValue("lookbacktype", isLookback ? LookBackTypeEnum.NOOBSERVE.getValue() : null);
	}
	// 初始化利率重置天数：浮动利率且回看时默认5天，否则为0
	private void initRateresetdays(boolean isInitData) {
		String postpositiontype = (String) getModel().getValue("postpositiontype");
		boolean isLookback = PostPositionTypeEnum.isLookback(postpositiontype);
		String rateType = (String) getModel().getValue("ratetype");
		boolean isFloat = InterestTypeEnum.FLOAT.getValue().equals(rateType);
		if (!isInitData) {
			// Example: a float rate with lookback gives 5, while a fixed rate with lookback gives
			// 0. The field stays visible unless the postposition type is standard.
			getModel().setValue("rateresetdays", isFloat && isLookback ? 5 : 0);
		}
		getView().setVisible(!PostPositionTypeEnum.isStandard(postpositiontype), "rateresetdays");
	}
	// 初始化 利率调整方式：浮动利率时必填，非后置计息时可录入；后置计息且浮动利率时默认为周期调整。
	private void initRateAdjustMethod(boolean isInitData) {
		String calcIntWay = (String) getModel().getValue("calcintway");
		String rateType = (String) getModel().getValue("ratetype");
		boolean isFloat = InterestTypeEnum.FLOAT.getValue().equals(rateType);
		boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
		// Example: a float rate with postposition disables the field, keeps it required and
		// defaults it to CYCLE. A float rate without postposition leaves it editable and required,
		// but cleared to null. A non-float rate disables it, drops the required mark and clears
		// it.
		getView().setEnable(isFloat && !isPostposition, "rateadjustmethod");
		TmcViewInputHelper.registerMustInput(getView(), isFloat, "rateadjustmethod");
		boolean isCanSetCycle = isPostposition && isFloat;
		if (!isInitData) {
			getModel().setValue("rateadjustmethod", isCanSetCycle ? RateAdjustStyleEnum.CYCLE.getValue() : null);
		}
		initRateresetdays(isInitData);
	}
	
	// 后置计息方式为周期调整时，则重定价周期/重定价周日期必填且有值，滞后多少天可输入
	private void initRateResetCycle() {
		String calcIntWay = (String) getModel().getValue("calcintway");
		boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
		String rateadjustmethod = (String) getModel().getValue("rateadjustmethod");
		boolean isCycle = RateAdjustStyleEnum.isCycle(rateadjustmethod);
		// Example: postposition with cycle adjustment shows the lag field and sets the cycle to D
		// and the cycle day to 1. Any other combination clears both to null.
		boolean isMustInput = isPostposition && isCycle;
		getView().setVisible(isMustInput, "rateresetcyclelap");
		// Required marks follow visibility, so the hidden, cleared fields are not required.
		TmcViewInputHelper.registerMustInput(getView(), isMustInput, "rateresetcycle");
		TmcViewInputHelper.registerMustInput(getView(), isMustInput, "rateresetcycleday");
		getModel().setValue("rateresetcycle", isMustInput ? RateAdjustCycleTypeEnum.D.getValue() : null);
		getModel().setValue("rateresetcycleday", isMustInput ? 1 : null);
		
	}
	
	// 按业务类型设置债权人类型的可选项
	protected void creditorTypeByBizType() {
		String bizType = (String) getModel().getValue("biztype");
		// Loan or SL offers bank and finorg. EC or entrust offers innerunit, custom and other.
		// Bond offers only other. A business type matching none of these leaves the creditor combo
		// with no items.
		createCreditorType(BizTypeEnum.isLoan(bizType) || BizTypeEnum.isSL(bizType),
						BizTypeEnum.isEC(bizType) ||BizTypeEnum.isEntrust(bizType), BizTypeEnum.isBond(bizType));
	}

	private ComboItem createComboItem(String value,String caption) {
		ComboItem comboItem = new ComboItem();
		comboItem.setValue(value);
		comboItem.setCaption(new LocaleString(caption));
		return comboItem;
	}
	
	private void createCreditorType(boolean isLoan,boolean isEc,boolean isBond) {
		List<String> comboItemValues = new ArrayList<>();
		if(isLoan) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(),CreditorTypeEnum.FINORG.getValue()));
		}
		if(isEc) {
			comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(),CreditorTypeEnum.CUSTOM.getValue(),CreditorTypeEnum.OTHER.getValue()));
		}
		if(isBond) {
			comboItemValues.add(CreditorTypeEnum.OTHER.getValue());
		}
		TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", getView());
	}
	
	
	// 业务类型变更后贷款金融产品可能需要重置
	private void changeFinproductByBizType() {
		String bizType = (String) getModel().getValue("biztype");
		DynamicObject finproduct = (DynamicObject) getModel().getValue("finproduct");
		// The product is cleared when its iswtdk flag disagrees with whether the business type is
		// entrust. Example: an entrust type with a product whose iswtdk is false empties
		// finproduct.
		if(EmptyUtil.isNoEmpty(finproduct) && BizTypeEnum.isEntrust(bizType) != finproduct.getBoolean("iswtdk"))
			getModel().setValue("finproduct", null);
	}
	
	/**
	 * 根据业务类型和是否SOFR利率设置还款方式下拉项：
	 * 债券或SOFR利率时不提供等额本息、等额本金、等本等息。
	 */
	private void setRepaymentMode() {
		Object bizType = getModel().getValue("biztype");
		boolean isSofrRate = (boolean) getModel().getValue("issofrrate");
		// The business type is compared to the bond value with equals on the raw model value, so a
		// null business type counts as not bond.
		List<ComboItem> repaymentModes = getRepaymentMode(BizTypeEnum.BOND.getValue().equals(bizType), isSofrRate);
		ComboEdit repay= (ComboEdit) getControl("repaymentmode");
		repay.setComboItems(repaymentModes);
	}
	private ComboItem createComboItem(RepaymentWayEnum repaymentWay) {
		return createComboItem(repaymentWay.getValue(), repaymentWay.getName());
	}

	private List<ComboItem> getRepaymentMode(Boolean isBond,boolean isSofr) {
		// The order is four fixed methods, then the three equal-installment methods when the type
		// is neither bond nor SOFR, and custom last. That gives 8 items, or 5 for bond or SOFR.
		List<ComboItem> comboItems = new ArrayList<>(10);
		comboItems.add(createComboItem(RepaymentWayEnum.bqhblsbq));
		comboItems.add(createComboItem(RepaymentWayEnum.dqhblsbq));
		comboItems.add(createComboItem(RepaymentWayEnum.bqhbdqhx));
		comboItems.add(createComboItem(RepaymentWayEnum.dqhbdqhx));
		
		if (!isBond && !isSofr) {
			comboItems.add(createComboItem(RepaymentWayEnum.debx));// 等额本息
			comboItems.add(createComboItem(RepaymentWayEnum.debj));// 等额本金
			comboItems.add(createComboItem(RepaymentWayEnum.dbdx));// 等本等息
		}
		comboItems.add(createComboItem(RepaymentWayEnum.zdyhk));// 按自定义方式
		return comboItems;
	}
	
	private ComboItem createComboItem(IntCalMethodEnum intCalMethod) {
		return createComboItem(intCalMethod.getValue(), intCalMethod.getName());
	}
	
	/**
	 * 初始化计息方式下拉项（债券不处理）：
	 * 可调用复式计息时只提供复式计息并选中；
	 * 否则提供onecallint、periodcallint、totalcallint，值为空或为复式计息时默认totalcallint。
	 */
	private void initIntCalBox() {
		List<ComboItem> comboItems = new ArrayList<>(10);
		String bizType = (String) getModel().getValue("biztype");
		// 债券不处理
		if (!BizTypeEnum.isBond(bizType)) {
			// The check unboxes iscallcompint, so the model must hold a non-null value here.
			Boolean isCompInt = (Boolean) getModel().getValue("iscallcompint");
			String intCalMethod = (String) getModel().getValue("intcalmethod");
			if (isCompInt) {
				comboItems.add(createComboItem(IntCalMethodEnum.compcallint));
				intCalMethod = IntCalMethodEnum.compcallint.getValue();
			} else {
				comboItems.add(createComboItem(IntCalMethodEnum.onecallint));
				comboItems.add(createComboItem(IntCalMethodEnum.periodcallint));
				comboItems.add(createComboItem(IntCalMethodEnum.totalcallint));
				// 计息方式值为空或者为复式计息时，默认totalcallint
				if (EmptyUtil.isEmpty(intCalMethod) || IntCalMethodEnum.isCompcallint(intCalMethod)) {
					intCalMethod = IntCalMethodEnum.totalcallint.getValue();
				}
			}
			((ComboEdit) getControl("intcalmethod")).setComboItems(comboItems);
			// When the current method is still one of the offered items, it is written back
			// unchanged. Example: periodcallint stays periodcallint, while empty becomes
			// totalcallint.
			getModel().setValue("intcalmethod",intCalMethod);
		}
	}

	// 根据计息方式刷新计息基准下拉项，并默认取第一项
	private void intcalMethodChgEvt() {
		String intcalMethod = (String) getModel().getValue("intcalmethod");
		String status = (String) getModel().getValue("status");
		ComboEdit basis = (ComboEdit) getControl("basis");

		// Nothing is done when the form has no basis control.
		if (basis == null) {
			return;
		}
		// Options come from the helper, keyed by calc method and record status. A non-empty result
		// selects its first item; an empty one leaves the current basis value in place.
		List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod, status);
		basis.setComboItems(comboItems);
		if (EmptyUtil.isNoEmpty(comboItems)) {
			getModel().setValue("basis",comboItems.get(0).getValue());
		}
	}

}
