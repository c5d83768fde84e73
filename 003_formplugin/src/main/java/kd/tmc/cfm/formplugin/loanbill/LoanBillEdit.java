/*
 * Runs the edit form of a loan draw bill. It registers click and F7 listeners, sets which fields
 * are visible, enabled and required after binding, and reacts to user edits in two stages. First,
 * beforeFieldPostBack checks a typed date or number and can cancel it with a tip. Then
 * propertyChanged recomputes dependent fields such as term, expiredate, startloanrate,
 * convertrate, convertdrawamt and notdrawamount, often through
 * TmcViewInputHelper.setValWithoutPropChgEvt instead of setValue. beforeDoOperation guards save,
 * submit and the push operations and may cancel them, and afterDoOperation opens follow-up forms
 * and refreshes. Two flows use a confirm dialog whose answer comes back through confirmCallBack by
 * callback id: the zero start-rate check on submit and the rate adjustment view; first-redemption
 * logic runs only on the cfm_loanbill_bond form.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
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
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * The plugin is also its own BeforeF7SelectListener, so registerListener can attach this same
 * instance to each basedata control and receive every F7 opening in beforeF7Select.
 */
public class LoanBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
	
    //操作确认回调标识-修改确认
    private static final String AFTER_CONFIRM_LOANRATE = "afterConfirmLoanRate";
    /**
     * Callback id of the zero start-rate confirm dialog shown by checkLoanRate; confirmCallBack
     * matches on it to re-run submit.
     */
    private static final String CONFIRM_LOANRATE_CALLBACK = "confirmLoanRateCallback";
	
	/**
	 * Basedata fields whose F7 lists beforeF7Select filters; each key here needs a matching case
	 * in that switch or its F7 opens unfiltered.
	 */
	private static String[] BEFOREF7_PROPS = new String[] {"accountbank", "loaneracctbank", "referencerate","lenddraccount","lendcraccount",
			"loandraccount","loancraccount","currency"};

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
    	super.preOpenForm(e);
    	CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }
	
	@Override
    public void registerListener(EventObject e) {
        // 合同编号增加查看
	    TextEdit loanContractNumber = this.getControl("contractbillno");
	    // Clicks on the contract number text come back to click(), which turns them into the draw
	    // operation picked by form id.
	    loanContractNumber.addClickListener(this);
	    
	    // 监听F7
	    for (String prop : BEFOREF7_PROPS) {
	    	// A key in BEFOREF7_PROPS whose control is null is skipped rather than registered.
	    	BasedataEdit control = this.getControl(prop);
	    	if (control != null) {	    		
	    		control.addBeforeF7SelectListener(this);
	    	}
	    }
	    
    }

	@Override
	public void afterCreateNewData(EventObject e) {
		// 业务组织，清空
		this.getModel().setValue("org", null);
		this.getModel().setValue("creditorg", null);
	}
	
    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Control) {
            Control ctl = (Control) evt.getSource();

            String key = ctl.getKey();
            // Only the contract number control is handled; clicks from any other control are
            // ignored.
            switch (key) {
                case "contractbillno": // 合同编号
                    drawContractBill();
                    break;
            }
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    	super.beforeDoOperation(args);
    	FormOperate formOperate = (FormOperate) args.getSource();
    	String operateKey = formOperate.getOperateKey();
    	
    	// 下推付款前校验
        CfmPush2PayFormOrListHelper.formPush2PayForwardValid(args, this.getView());
    	
    	// Save and submit run the same three checks; checkLoanRate itself returns at once unless
    	// the key is submit, so on save it never prompts. Any step can set args cancel, but later
    	// steps still run and may show their own messages.
    	switch (operateKey) {
    		case "pushtorepaymentbill":
    		    // Validates the persisted bill state first, then refuses the push while a change
    		    // application is still pending.
    		    checkPushToRepaymentBill(args);
    		    // 检查待生效的变更申请单，有则弹提示框
    		    isOnWayApply(args);
    			break;
    		case "save": 
    		    updateNotDrawAmount();
    		    checkFixedRepayAmount(args);
    		    // 检查起息日利率是否为0
    		    this.checkLoanRate(args);
    			break;
    		case "submit":
                // Submit repeats the save checks and also requires a contract number, which save
                // does not.
                updateNotDrawAmount();
                checkFixedRepayAmount(args);
                // 检查起息日利率是否为0
                this.checkLoanRate(args);
                // 校验合同单必录
                checkSubmitMustInput(args);
                break;
    		case "pushtointerestbill":
    		    // Interest bill push is blocked by a pending change application in the same way as
    		    // the repayment push.
    		    isOnWayApply(args);
    		    break;
    	}
    }
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		
		// Change detection on close stays on only for a bill still in save status opened for
		// editing; submitted or audited bills, or view mode, close without the unsaved-changes
		// prompt.
		String billStatus = (String)getModel().getValue("billstatus");
		// 单据状态非保存或为查看状态时，不检查数据变更
		if (!BillStatusEnum.SAVE.getValue().equals(billStatus) || billShowParameter.getStatus() == OperationStatus.VIEW) {			
			e.setCheckDataChange(false);
		}
	}

	/**
	 * Runs only on submit; an empty contractbillno cancels the operation with error
	 * LoanBillEdit_19.
	 */
	private void checkSubmitMustInput(BeforeDoOperationEventArgs args) {
        if (EmptyUtil.isEmpty(this.getModel().getValue("contractbillno"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u5408\u540c\u5355\u3002", "LoanBillEdit_19", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The source key picks the filter: account banks use acctBankF7Evt, the reference rate is
        // filtered against startintdate, the four draw and loan accounts use the shared account
        // filter, and currency has its own helper.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "accountbank":
            case "loaneracctbank":
                this.acctBankF7Evt(evt);
                break;
            case "referencerate":
                // 参考利率
                RateHelper.referenceRateF7Evt(evt, getModel(), getView(), "startintdate");
                break;
            case "lenddraccount":
            case "lendcraccount":
            case "loandraccount":
            case "loancraccount":
            	// 付款账户、收款账户
            	CommonBillFormHelper.setAccountF7Evt(evt, this.getModel(), this.getView());
            	break;
            case "currency":
            	// 币别
            	LoanBillFormHelper.currencyF7Evt(evt, this.getModel(), this.getView());
            	break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Required and enabled flags are set before any value is written, so they reflect the data
        // as loaded.
        this.registerMustInputByInterestType();
        this.registerMustInputByAdustStyle();
        this.registerMustInputByPoint();
        this.registerAcctbankMustInput();
        this.initDateEnable();
        this.initRateEnable();
        LoanBillFormHelper.initEnableMustInputBySofr(getModel(), getView());
        this.setPlanBotnVisible();
        setCreditLimitEditEnable();
        // The dirty flag is saved before contractbillno and notdrawamount are written and restored
        // afterwards, so these display-only writes do not make an untouched bill look modified
        // when it is closed.
        boolean isDataChange = getModel().getDataChanged();
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        this.getModel().setValue("contractbillno", EmptyUtil.isEmpty(loanContract) ? null : loanContract.getString("number"));
        this.updateNotDrawAmount();
        this.getModel().setDataChanged(isDataChange);
        // Runs after registerMustInputByInterestType, so for a product that does not calculate
        // interest the required flags end up cleared.
        noCalInstConditionFiledProp();
        this.setInterestSettledPlan();
        // 起息日利率为空时，重新计算起息日利率
        BigDecimal bindStartLoanRate = (BigDecimal)this.getModel().getValue("startloanrate");
        // Only an empty start rate is recomputed; a stored rate is kept even if the reference rate
        // has since moved.
        if(EmptyUtil.isEmpty(bindStartLoanRate)) {
            this.setContractInterestRate();
        }
        // 最新利率
        setLatestRate();
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        super.confirmCallBack(messageBoxClosedEvent);

        // Two dialogs report here: CONFIRM_RATEADJUST_CALLBACK from showRateAdjust and
        // CONFIRM_LOANRATE_CALLBACK from checkLoanRate. A No answer or any other id does nothing.
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();

        if (StringUtils.equals(id, "CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes.equals(res)) {

            String customValue = messageBoxClosedEvent.getCustomVaule();

            // The custom value is the JSON map built in showRateAdjust, holding selectedId (the
            // contract id) and rateAdjustId (the unaudited adjustment bill).
            Map<String, Long> paramMap = (Map<String, Long>) JSON.parseObject(customValue, Map.class);

            if (EmptyUtil.isNoEmpty(paramMap)) {
                Long selectedId = paramMap.get("selectedId");
                Long rateAdjustId = paramMap.get("rateAdjustId");
                CfmRateAdjustHelper.showRateAdjustForm(rateAdjustId, selectedId, getView());
            }
        } else if (StringUtils.equals(id, CONFIRM_LOANRATE_CALLBACK) && MessageBoxResult.Yes.equals(res)) {
            // Submit is re-invoked with AFTER_CONFIRM_LOANRATE set, and checkLoanRate returns
            // early when it sees that variable, so the user is not asked twice.
            OperateOption option = OperateOption.create();
            // 非浮动利率，起息日利率为0，确认后提交，给个确认标识
            option.setVariableValue(AFTER_CONFIRM_LOANRATE, "1");
            this.getView().invokeOperation("submit", option);
        }
    }
	
	/**
	 * 第一次赎回日刷新(服务端)
	 * @param bizResource
	 */
	protected void calcFirstRedeemDate(AbstractBizResource bizResource) {
		// First redemption dates exist only on the bond form; other forms return before reading
		// any field.
		if (!"cfm_loanbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
			return;
		}
		DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
		String firstRedeemTerm = (String) this.getModel().getValue("firstredeemterm");
        Date bizDate = (Date) this.getModel().getValue("startintdate");
        
        // 起息日为空时，系统提示：合同信息有误，请维护后再试 
        if(EmptyUtil.isEmpty(bizDate)) {
        	getView().showErrorNotification(bizResource.getValidContractIsNotNull());
        	return;
        }
        
        // The first redemption term is applied to startintdate as a year/month/day offset; the
        // result is kept only when both the term and the start date are present.
        Date firstRedeemDate = TermHelper.getDateByBaseDate4ymd(firstRedeemTerm, bizDate);   
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(firstRedeemTerm)) {
            // 获取品种工厂-贷款到期调整规则
            String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
            // The product factory's loan-expiry adjust rule is used when a product is set,
            // otherwise no_adjust; the same rule is used for expiredate in callExprieDate.
            if (EmptyUtil.isNoEmpty(productFactory)) {
                loanExpireRule = productFactory.getString("loanexpireadjustrule");
            }
            // The raw date and the bill's work calendar are passed to
            // TermHelper.callAdjustSettleDate under that rule. AdjustMethodEnum.valueOf expects
            // the stored rule to match an enum constant name.
            firstRedeemDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) getModel().getValue("workcalendar"), firstRedeemDate, AdjustMethodEnum.valueOf(loanExpireRule));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "firstredeemdate", firstRedeemDate);
        }else {
        	// An empty term clears firstredeemdate, so a stale date does not outlive its term.
        	TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), this.getModel(), new String[] { "firstredeemdate" });
        }
	}
	
	/**
	 * 第一次赎回天数刷新（服务端）
	 */
	private void calcFirstRedeemTerm(AbstractBizResource bizResource) {
		if (!"cfm_loanbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
			return;
		}
		// Without a linked contract the term is not computed, and the same contract error shown by
		// callTerm is raised.
		DynamicObject contractBillF7 = (DynamicObject)this.getModel().getValue("loancontractbill");
		// 关联合同为空时，系统提示：合同信息有误，请维护后再试
		if(EmptyUtil.isEmpty(contractBillF7)) {
        	getView().showErrorNotification(bizResource.getValidContractIsNotNull());
        	return;
        }
		Date firstRedeemDate = (Date) this.getModel().getValue("firstredeemdate");
		Date bizDate = (Date) this.getModel().getValue("startintdate");
		if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(firstRedeemDate)) {
			// This is the reverse of calcFirstRedeemDate: the gap from startintdate to
			// firstredeemdate is written back as a year/month/day term; writing it without change
			// events keeps firstredeemterm from triggering calcFirstRedeemDate again.
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "firstredeemterm", DateUtils.getDiff_ymd(bizDate, firstRedeemDate));
		} else {
			TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), this.getModel(), new String[] { "firstredeemterm" });
		}
	}
	
	
	/**
	 * 更新利息计划，利息信息 按钮显示隐藏 
	 */
	private void setPlanBotnVisible() {
		  // 出账状态为结清时，隐藏更新利息计划和还款计划按钮
        if(DrawTypeEnum.CLOSEOUT.getValue().equals(this.getModel().getValue("drawtype"))) {
    		// A closed-out draw hides both plan buttons and skips the shared rule.
    		this.getView().setVisible(false, new String[]{"bar_updateinstplan","bar_repaymentsc"});
    		return;
    	}
        
        String repaymentWay = (String)this.getModel().getValue("repaymentway");
        // 还本付息，不显示还款计划和利息计划
        if(RepaymentWayEnum.isHbfx(repaymentWay)) {
    		// Repayment ways that RepaymentWayEnum.isHbfx accepts also hide both buttons; only the
    		// remaining ways reach CfmBillCommonHelper.
    		this.getView().setVisible(false, new String[]{"bar_updateinstplan","bar_repaymentsc"});
    		return;
    	}
        // 其他情况由公共方法控制按钮显隐
        CfmBillCommonHelper.setRepayIntPlanBotnVisable(getView());
	}
	
	/**
	 * 设置协议额度的显示和必录
	 */
	private void setCreditLimitEditEnable() {
		// The creditlimit field is shown only when a contract is linked and
		// CfmContractBillHelper.creditLoanType accepts the loan type with the creditor type.
		DynamicObject contractBillF7 = (DynamicObject)getModel().getValue("loancontractbill");
		String loanType = (String)getModel().getValue("loantype");
		// 投资过来的，取债务人类型
		String creditType =  (String)getModel().getValue("creditortype");
		String dataSource = (String)this.getModel().getValue("datasource");
		// For bills sourced from investment, the debtor type replaces the creditor type, and a
		// debtor that is not an inner unit hides the field at once.
		if(DataSourceEnum.INVEST.getValue().equals(dataSource)) {
			creditType = (String)this.getModel().getValue("debtortype");
			// 非内部单位，不控制
			if(!CreditorTypeEnum.isInnerUnit(creditType)) {
				this.getView().setVisible(false, new String[] {"creditlimit"});
				return;
			}
		}
		
		 // Within that case the field is shown only when the contract itself has no credit limit
		 // and the loan is not a syndicated (banks) loan. It becomes required only when the
		 // product factory has iscreditlimit set.
		 if (EmptyUtil.isNoEmpty(contractBillF7) && CfmContractBillHelper.creditLoanType(loanType, creditType)) {
			 DynamicObject pfDO = (DynamicObject)this.getModel().getValue("productfactory");
			 boolean isCreditLimit = false;
			 if(EmptyUtil.isNoEmpty(pfDO)) {
				 isCreditLimit = pfDO.getBoolean("iscreditlimit");
			 }
			 // 合同已关联额度或银团贷款时隐藏，其他情况，分是否额度控制显示出来就是否必录
			 if (!EmptyUtil.isNoEmpty(contractBillF7.getDynamicObject("creditlimit")) && !LoanTypeEnum.isBanksLoan(loanType)) {
            	 // 可见，可编辑
				 if(isCreditLimit) {
					 // With iscreditlimit false the field is shown, and no required flag is set
					 // here.
					 this.getView().setVisible(true, new String[] {"creditlimit"});
					 // 必录
					 TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "creditlimit" });
				 }
				 else {
					 this.getView().setVisible(true, new String[] {"creditlimit"});
				 }
            } else {
           	 // A contract that already carries a credit limit, or a syndicated loan, hides the
           	 // field.
           	 this.getView().setVisible(false, new String[] {"creditlimit"});
            }
		} else {
			this.getView().setVisible(false, new String[] {"creditlimit"});
		}
	}
	
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        
        switch(operateKey) {
        	case "pushtorepaymentbill":
        		// The repayment bill is opened only after a successful push; the operation key is
        		// also left in the page cache under operationKey when a page cache exists.
        		if(args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
	        		if(EmptyUtil.isNoEmpty(this.getPageCache())) {
	        			this.getPageCache().put("operationKey", operateKey);
	        		}
	        		// 跳转到还款单
	        		Long loanId = (Long) this.getModel().getValue("id");
	        		// The bill's id is passed, so the repayment form can be built from this draw.
	        		LoanBillFormHelper.pushRepaymentbill(getView(),loanId);
        		}
        		break;
        	case "rateadjustop":
        		// After a successful rate adjust operation the user is sent to the rate adjustment
        		// bill of the linked contract.
        		if(args.getOperationResult().isSuccess()) {
        			// 查看利率调整单
        			showRateAdjust();
        		}
        	break;
        }
        
        // 保存、提交、审核、反审核、利率调整成功后自动刷新
        Set<String> refButtons = new HashSet<>(16);
        // Operations listed here reload the form after success so that values written by the
        // server show up; the set holds rateadjust, while the switch above handles rateadjustop.
        refButtons.add("audit");
        refButtons.add("unaudit");
        refButtons.add("save");
        refButtons.add("submit");
        // 合同利率调整
        refButtons.add("rateadjust");

        // An operation that failed leaves the form as it is, without refreshing.
        if (refButtons.contains(operateKey) && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
	}
	
	/**
	 * 按照还款方式设置结息方式 
	 */
	private void setSettleIntModeByRepayWay() {
		// Repayment way decides settleintmode: five ways map to lsbq and two to gdpljx. Any other
		// way, or an empty one, leaves the current settleintmode unchanged.
		String repayWay =  (String)getModel().getValue("repaymentway");
        // 以下还款方式结息方式为利随本清
		Set<String> repayWayLSBQ = new HashSet<>(5);
		repayWayLSBQ.add(RepaymentWayEnum.bqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dqhblsbq.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debx.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.debj.getValue());
		repayWayLSBQ.add(RepaymentWayEnum.dbdx.getValue());
		// 以下还款方式结息方式为gdpljx
		Set<String> repayWayFIX = new HashSet<>(2);
		repayWayFIX.add(RepaymentWayEnum.dqhbdqhx.getValue());
		repayWayFIX.add(RepaymentWayEnum.bqhbdqhx.getValue());
		
		// On a match, settleintmode is written with setValue, which triggers propertyChanged again
		// and so recomputes the interest settled plan.
		if(repayWayLSBQ.contains(repayWay)) {
			getModel().setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
		} else if (repayWayFIX.contains(repayWay)) {	
			getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
		} 
	}
	

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Runs before the typed value reaches the model, so the model still holds the old value.
        // Cancelling keeps that old value, and updateView(key) puts it back on screen.
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            case "startintdate":
            	// An empty start date is refused outright; otherwise the string is parsed with the
            	// control's own display format.
            	if(validSEDate(e,key,value)) {
                    return;
                }
            	// 起息日
            	String timeFormStr = ((DateEdit) this.getControl("startintdate")).getFormatString();
            	Date startInstDate = DateUtils.stringToDate(value.toString(), timeFormStr);
            	// 第一次赎回日应晚于起息日
            	validateFirstRedeemDate(e, key, null, startInstDate,null);
            	validateFirstRedeemTerm(e, key, null, startInstDate);
            	validateLoanFirstRateDate(e, key, startInstDate);
            	// With no expiry date yet there is nothing to compare the start date against.
            	Date expireDate = (Date) this.getModel().getValue("expiredate");
                if(EmptyUtil.isEmpty(expireDate)) {
                    return;
                }
                // 起息日与到期日、展期后到期日比较
                instDateValidAndClear(e, key, startInstDate, expireDate);
                break;
            case "bizdate":
            	//验证该值是否为空
            	if(validSEDate(e,key,value)) {
                    return;
                }
            	// The signing date is parsed the same way and compared against expiredate and the
            	// contract's end dates.
            	String fmtStr = ((DateEdit) this.getControl("bizdate")).getFormatString();
            	Date startDate = DateUtils.stringToDate(value.toString(), fmtStr);
            	// 第一次赎回日应晚于签约日
            	validateFirstRedeemDate(e, key, null, null, startDate);
                Date endDate = (Date)this.getModel().getValue("expiredate");
                if(EmptyUtil.isEmpty(endDate)) {
                    return;
                }
                // 签约日与到期日、合同到期日比较
                expireDateValidAndClear(e, key, startDate, endDate);
                break;
            case "expiredate":
            	// Both comparison bases come from the model, since only expiredate is the value
            	// being posted.
            	Date startInstDate2 = (Date) this.getModel().getValue("startintdate");
                Date startDate2 = (Date)this.getModel().getValue("bizdate");
            	// 起息日与签约日期都为空时不校验
                if(EmptyUtil.isEmpty(startDate2) && EmptyUtil.isEmpty(startInstDate2)) {
                	return;
                }
                // 不定期借款类型为债券且到期日期为无固定到期日不做判断。
                boolean isNotNeedValidateExpireDate = LoanBillFormHelper.isLoanBillBondAndPerpetual(this.getView(), this.getModel());
    			// A perpetual bond bill with no fixed expiry skips the whole check, including the
    			// empty-value check below.
    			if(isNotNeedValidateExpireDate) {
    				return;
    			}
            	if(validSEDate(e,key,value)) {
                    return;
                }
            	// 到期日
            	String fmtStr2 = ((DateEdit) this.getControl("expiredate")).getFormatString();
                // The new expiry date is compared against whichever start dates exist; for
                // example, with only startintdate set, only instDateValidAndClear runs.
                Date endDate2 = DateUtils.stringToDate(value.toString(), fmtStr2);
                // 签约日与到期日、展期后到期日比较
                if(EmptyUtil.isNoEmpty(startDate2)) {
                    // Signing date against the new expiry date and against the contract's end or
                    // renewal date.
                    expireDateValidAndClear(e, key, startDate2, endDate2);
                }
                // Here the start-interest date is passed as the start for the interest-date
                // comparison.
                if(EmptyUtil.isNoEmpty(startInstDate2)) {
                    instDateValidAndClear(e, key, startInstDate2, endDate2);
                }
            	break;
            case "firstredeemdate":
            	// 第一次赎回日
            	String dateFormat = ((DateEdit) this.getControl("firstredeemdate")).getFormatString();
            	// 值为空，不校验
            	if (EmptyUtil.isEmpty(value)) {
            		return;
            	}
                // Checked against the current start and signing dates in the model.
                Date firstRedeemDate = DateUtils.stringToDate(value.toString(), dateFormat);
                validateFirstRedeemDate(e, key, firstRedeemDate, null,null);
                break;
            case "firstredeemterm":
            	// 第一次赎回期限
            	// 值为空，不校验
            	if (EmptyUtil.isEmpty(value)) {
            		return;
            	}
            	// The term string goes through validateFirstRedeemTerm, which turns it into a date
            	// and checks it as a first redemption date.
            	validateFirstRedeemTerm(e, key, value.toString(), null);
            	break;
            	// 首次利率确定日
            case "rateadjustdate": 
            	// 值为空，不校验
            	if (EmptyUtil.isEmpty(value)) {
            		return;
            	}
            	// The raw string is passed on; it is parsed with the rateadjustdate control's
            	// format inside.
            	validateFirstRateAdjustDate(e, key, value.toString());
            break;
            // 利率重置天数 取值范围0到365
    		case "rateresetdays":
    			// Out-of-range input is not rejected; it is replaced by the nearest bound. For
    			// example, 400 cancels the postback and writes 365, and -5 writes 0. Text that is
    			// not an integer makes Integer.valueOf throw NumberFormatException.
    			if(!EmptyUtil.isEmpty(value)) {
            		Integer rateResetDays = Integer.valueOf((String)value);
            		if( rateResetDays > 365) {
            			e.setCancel(true);
    	    			this.getModel().setValue("rateresetdays", 365);
    	    			this.getView().updateView(key);
            		}
            		if( rateResetDays < 0) {
            			e.setCancel(true);
    	    			this.getModel().setValue("rateresetdays", 0);
    	    			this.getView().updateView(key);
            		}
            	}
    			break;
        }
    }

    /**
     * 判断起始日期和结束日期值是否为空
     * @param e
     * @param key
     * @param value
     * @return
     */
    public boolean validSEDate(BeforeFieldPostBackEvent e, String key, Object value) {

        // A true return tells the caller to stop: the postback is already cancelled, tip
        // LoanBillEdit_8 is shown and the old value is shown again.
        if(EmptyUtil.isEmpty(value)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("\u503c\u4e0d\u80fd\u4e3a\u7a7a\u3002", "LoanBillEdit_8", "tmc-cfm-formplugin", new Object[0]));
            this.getView().updateView(key);
            return true;
        }
        return false;
    }

    /**
     * 开始日期与到期日、关联合同到期日、展期后到期日比较
     * @param e
     * @param key
     * @param startDate
     * @param endDate
     */
    private void expireDateValidAndClear(BeforeFieldPostBackEvent e, String key, Date startDate, Date endDate) {
        // Tip texts come from a resource chosen by the bill's datasource, so each source can word
        // the same check its own way.
        AbstractBizResource bizResource =  new BizResourceFactory().getBizResource((String)getModel().getValue("datasource"));
        Date reExpireDate = (Date)this.getModel().getValue("renewalexpiredate");

        // A start after the end date is allowed when the bill has a renewal expiry date.
        if(startDate.after(endDate) && EmptyUtil.isEmpty(reExpireDate)) {
            e.setCancel(true);
            this.getView().showTipNotification(bizResource.getStartDateAfterEndDate());
            this.getView().updateView(key);
        }

        // 开始日期晚于关联合同到期日或展期后到期日时报错
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isNoEmpty(contractBill)) {
            // The contract's end date applies only while the contract has no renewal expiry date;
            // once that exists, the renewal date becomes the limit. For example, end day 30,
            // renewal day 60, start day 45 passes.
            Date contractEndDate = contractBill.getDate("enddate");
            Date contractExpireDate = contractBill.getDate("renewalexpiredate");
            // 按合同：按照合同的时间范围进行拦截即可
            if (EmptyUtil.isNoEmpty(contractEndDate) && startDate.after(contractEndDate) && EmptyUtil.isEmpty(contractExpireDate)) {
                e.setCancel(true);
                this.getView().showTipNotification(bizResource.getLoanDateAfterEndDate());
                this.getView().updateView(key);
            } else if (EmptyUtil.isNoEmpty(contractExpireDate)  && startDate.after(contractExpireDate)) {
                // Both this and the first check can fire for one edit, each with its own tip.
                e.setCancel(true);
                this.getView().showTipNotification(bizResource.getStartDateExtendEndDate());
                this.getView().updateView(key);
            }
        }
    }

    /**
     * 起息日与到期日、展期后到期日比较
     * @param e
     * @param key
     * @param startDate
     * @param endDate
     */
    private void instDateValidAndClear(BeforeFieldPostBackEvent e, String key, Date startDate, Date endDate) {
        Date reExpireDate = (Date)this.getModel().getValue("renewalexpiredate");
        // Without a renewal date the limit is the expiry date (tip LoanBillEdit_9). With one, only
        // the renewal date counts (tip LoanBillEdit_11), so a start date later than expiredate but
        // not later than the renewal date passes.
        if(startDate.after(endDate) && EmptyUtil.isEmpty(reExpireDate)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("\u8d77\u606f\u65e5\u4e0d\u80fd\u665a\u4e8e\u5230\u671f\u65e5\u3002", "LoanBillEdit_9", "tmc-cfm-formplugin", new Object[0]));
            this.getView().updateView(key);
        }else if(EmptyUtil.isNoEmpty(reExpireDate) && startDate.after(reExpireDate)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("\u8d77\u606f\u65e5\u4e0d\u80fd\u665a\u4e8e\u5c55\u671f\u540e\u5230\u671f\u65e5\u3002", "LoanBillEdit_11", "tmc-cfm-formplugin", new Object[0]));
            this.getView().updateView(key);
        }
    }

    @Override
	public void propertyChanged(PropertyChangedArgs e) {
		// 新值
		Object newVal = e.getChangeSet()[0].getNewValue();
		// Only the first change-set entry is read as the new value; the resource is chosen by the
		// current datasource for the messages of the called steps.
		AbstractBizResource bizResource =  new BizResourceFactory().getBizResource((String)getModel().getValue("datasource"));
		String propName = e.getProperty().getName();
		// Dependent fields are recomputed per edited property. Several steps write back with
		// setValue and so re-enter this method, while others use setValWithoutPropChgEvt and do
		// not.
		switch (propName) {
			case  "loancontractbill":
				// A new contract changes which dates are editable and whether creditlimit shows;
				// the credit limit is cleared first unless the page cache holds one.
				this.initDateEnable();
				this.removeCreditLimit();
				this.setCreditLimitEditEnable();
				break;
			case "drawamount":
				// A new draw amount re-checks against the undrawn amount and recomputes the
				// converted amount.
				this.removeCreditLimit();
				this.amountChgEvt(bizResource);
				this.setConvertDrawAmount();
				break;
			case "interesttype":
				// A new interest type switches which rate fields are required and refreshes the
				// settled-plan setting.
				this.registerMustInputByInterestType();
				this.setInterestSettledPlan();
				break;
			case "ratefloatpoint":
				this.registerMustInputByPoint();
				this.setContractInterestRate();
				break;
			case "startintdate":
			    // Rate adjustment and interest rows are deleted because they were built from the
			    // old start date. The term, start rate, first redemption date and rate reset date
			    // are then rebuilt from the new one.
			    this.getModel().deleteEntryData("rateadjust_entry");
			    this.getModel().deleteEntryData("interest_entry");
				// callTerm comes before isNofixedTermChgEvt, so for a bill with no fixed term the
				// 1y term and the one-year expiry written last are what remain.
				this.callTerm(bizResource);
				this.setContractInterestRate();
				calcFirstRedeemDate(bizResource);
				// 重新计算利率重置日期
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startintdate");
				// 不定期时，重算期限和到期日
				this.isNofixedTermChgEvt();
				break;
			case "term":
				// term and expiredate recompute each other. Each result is written without change
				// events, so editing one does not bounce back into the other.
				this.callExprieDate(bizResource);
				break;
			case "expiredate":
				this.callTerm(bizResource);
				break;
			case "debtor":
				if (EmptyUtil.isNoEmpty(newVal)) {
					// The debtor's name is copied into textdebtor; clearing the debtor leaves the
					// old text in place.
					getModel().setValue("textdebtor", ((DynamicObject) newVal).getString("name"));
			    }
				break;
			case "rateadjuststyle":
				// A new adjust style changes which cycle fields are required and moves the next
				// rate reset date.
				this.registerMustInputByAdustStyle();
				// 重新计算利率重置日期
				LoanBillFormHelper.resetRateResetCycleDate(this.getModel(), "startintdate");
				break;
			case "repaymentway":
				this.setSettleIntModeByRepayWay();
				break;
			case "referencerate":
			case "ratesign":
				// A new reference rate or sign changes the start rate; the point itself is handled
				// in the ratefloatpoint case.
				this.setContractInterestRate();
				break;
			case "startloanrate":
			    // The start rate is copied into the current rate, then the settled-plan setting is
			    // refreshed using both.
			    this.setInterestRate();
			    this.setInterestSettledPlan();
				break;
			case "accountbank":
				// A new account bank is pushed into every repayment and interest row.
				this.acctBackChg((DynamicObject)newVal);
				break;
			case "firstredeemdate":
				// firstredeemdate and firstredeemterm recompute each other the same way term and
				// expiredate do.
				this.calcFirstRedeemTerm(bizResource);
				break;
			case "firstredeemterm":
				this.calcFirstRedeemDate(bizResource);
				break;
			case "currency":
				// Currency edits may change the exchange rate, clear the reference rate and clear
				// the accounts.
				this.loanCurrencyChg(e);
				break;
			case "convertrate":
				// convertRateChg recomputes notdrawamount before setConvertDrawAmount reads it to
				// choose the converted draw amount.
				this.convertRateChg(e);
				this.setConvertDrawAmount();
				break;
			//起息日利率确定日  下一个重置利率日期随之变动
			case "rateadjustdate":
				// A new first rate-fixing date moves the next rate reset date, counted from
				// startintdate.
				LoanBillFormHelper.rateAdjustDateChgEvt(this.getModel(), "startintdate");
				break;
			case "isnofixedterm":
				// 不定期时，重算期限和到期日
				isNofixedTermChgEvt();
				// Turning no-fixed-term on resets the term and expiry; turning it off changes
				// nothing.
				break;
			case "settleintmode":
				this.setInterestSettledPlan();
				break;
			// 利率重置天数变化，重算起息日利率
			case "rateresetdays":
				this.setContractInterestRate();
				break;
			// 是否SOFR
			case "issofrrate":
				LoanBillFormHelper.isSofrRateChgEvt(this.getModel(), this.getView());
				break;
			// 是否计算复利
			case "iscallcompint":
				LoanBillFormHelper.isCallCompIntEvt(this.getModel(), this.getView());
				break;
			// 利率重置调整规则
			case "rateresetadjustrule":
				LoanBillFormHelper.rateResetAdjustRule(this.getModel(), this.getView());
				break;
		}
	}

	private void isNofixedTermChgEvt() {
		IDataModel model = this.getModel();
		// When on, term becomes 1y and expiredate becomes startintdate plus one year; without a
		// start date only the term is written.
		boolean isNofixedTerm = (Boolean) model.getValue("isnofixedterm");
		// 选择不定期变更为是，则期限值为1年，到期日期为起息日期加 一年。
		if (isNofixedTerm) {
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "term", "1y");
			Date startDate = (Date) model.getValue("startintdate");
            if (EmptyUtil.isNoEmpty(startDate)) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "expiredate", DateUtils.getNextYear(startDate, 1));
            }
		}
	}

	/**
	 * 首次利率确定日晚于起息日时，提示报错
	 * 
	 * @param e
	 * @param key
	 * @param startInstDate
	 */
	private void validateLoanFirstRateDate(BeforeFieldPostBackEvent e, String key, Date startInstDate) {
		Date rateAdjustDate = (Date) this.getModel().getValue("rateadjustdate");
		// 是sofr复利，才校验
		if (LoanBillFormHelper.isSofr(this.getModel()) && EmptyUtil.isNoEmpty(rateAdjustDate) && (rateAdjustDate.compareTo(startInstDate) > 0) ) {
        	// Only SOFR bills are checked: a first rate-fixing date later than the new start date
        	// cancels it with tip LoanBillEdit_18. Equal dates pass.
        	e.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("\u8d77\u606f\u65e5\u4e0d\u80fd\u5c0f\u4e8e\u9996\u6b21\u5229\u7387\u786e\u5b9a\u65e5\u3002", "LoanBillEdit_18", "tmc-cfm-formplugin", new Object[0]));
			this.getView().updateView(key);
		}
	}

	/**
	 * 校验首次利率确定日
	 * 1. 首次利率确定日不能大于起息日
	 * 2. 工作日历不为空时，首次利率确定日必须是工作日
	 * 
	 * @param e
	 * @param key
	 * @param value
	 */
	private void validateFirstRateAdjustDate(BeforeFieldPostBackEvent e, String key, String value) {
		// 获取关联合同
		DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
		
		// 不关联合同，不做校验
		if(EmptyUtil.isEmpty(contractBillF7)) {
			// A bill without a contract is not checked, whatever the date.
			return;
		}
		// 不是sofr复利，不做校验
		if(!LoanBillFormHelper.isSofr(this.getModel())) {
			// Non-SOFR bills accept any first rate-fixing date.
			return;
		}
		
		String timeFormStr = ((DateEdit) this.getControl("rateadjustdate")).getFormatString();
    	// Two checks run in turn. A date after startintdate is refused (LoanBillEdit_17);
    	// otherwise, if the bill has a work calendar, a non-working day is refused
    	// (LoanBillEdit_16).
    	Date rateAdjustDate = DateUtils.stringToDate(value, timeFormStr);
    	// 在起息日之后时，报错
    	Date startIntDate = (Date) this.getModel().getValue("startintdate");
    	
		if(EmptyUtil.isNoEmpty(startIntDate) && (rateAdjustDate.compareTo(startIntDate)> 0)) {
			e.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("\u9996\u6b21\u5229\u7387\u786e\u5b9a\u65e5\u4e0d\u80fd\u5927\u4e8e\u8d77\u606f\u65e5\u3002", "LoanBillEdit_17", "tmc-cfm-formplugin", new Object[0]));
			this.getView().updateView(key);
		// 检查利率确定日是否为工作日
		} else {
			// The working-day check runs only when the start-date check passed, so one edit shows
			// at most one of the two tips.
			DynamicObjectCollection workCalendar = (DynamicObjectCollection) getModel().getValue("workcalendar");
			// 工作日历为空，不做校验
			if(EmptyUtil.isEmpty(workCalendar)) {
				return ;
			}
			
			// 若是非工作日，则提示报错
			if (!WorkCalendarHelper.isWorkDay(workCalendar, rateAdjustDate)) {
				// WorkCalendarHelper.isWorkDay decides against the bill's own calendar collection.
				e.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("\u5728\u65e5\u5386\u4e0d\u4e3a\u7a7a\u7684\u60c5\u51b5\u4e0b,\u9996\u6b21\u5229\u7387\u786e\u5b9a\u65e5\u5fc5\u987b\u662f\u5de5\u4f5c\u65e5,\u8bf7\u91cd\u65b0\u9009\u62e9\u3002", "LoanBillEdit_16", "tmc-cfm-formplugin", new Object[0]));
				this.getView().updateView(key);
			}
		}
	}
	
	/**
	 * 汇率处理
	 * @param e
	 */
	private void convertRateChg(PropertyChangedArgs e){
		BigDecimal newRate = (BigDecimal) e.getChangeSet()[0].getNewValue();
		// 汇率大于0
		if (newRate.compareTo(BigDecimal.ZERO) <= 0) {
			// A zero or negative rate only shows tip LoanBillEdit_14. The entered value stays in
			// the model and notdrawamount is not recomputed.
			getView().showTipNotification(ResManager.loadKDString("\u6c47\u7387\u5fc5\u987b\u5927\u4e8e0\u3002", "LoanBillEdit_14", "tmc-cfm-formplugin", new Object[0]));
			return;
		}
		
		// 重算未出账金额
		DynamicObject contractBill = (DynamicObject) getModel().getValue("loancontractbill");
		
		// 关联合同不存在，不执行
		if (EmptyUtil.isEmpty(contractBill)) {
			return;
		}
		// The precision comes from the loan currency's amtprecision, or 6 when no currency is set;
		// LoanBillHelper.getNotDrawAmount converts the contract's remaining amount with the new
		// rate at that scale.
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		int scale = EmptyUtil.isNoEmpty(currency)? currency.getInt("amtprecision") : 6;
		BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount((Long)contractBill.getPkValue(), newRate, scale);
		getModel().setValue("notdrawamount", notDrawAmount);
		
	}
	
	private void setConvertDrawAmount() {
		// Nothing is written unless the rate is above zero, so an invalid rate leaves the old
		// convertdrawamt.
		BigDecimal convertRate = (BigDecimal)this.getModel().getValue("convertrate");
		// 汇率大于0
		if (convertRate.compareTo(BigDecimal.ZERO) >0) {
			BigDecimal drawAmount =(BigDecimal) this.getModel().getValue("drawamount"); 
			// The converted amount is draw amount times rate; for example, 1000 at 6.5 gives 6500.
			this.getModel().setValue("convertdrawamt",drawAmount.multiply(convertRate));
			// 出账金额等于未出账金额时，折算出账金额取合同未出账金额
			BigDecimal notDrawAmt = (BigDecimal)this.getModel().getValue("notdrawamount");
			// For a draw equal to the whole undrawn amount, the converted value is replaced by the
			// contract's undrawn amount at rate one. It uses the contract currency's precision, so
			// a full draw shows the contract's own remaining figure instead of the product above.
			if(notDrawAmt.compareTo(drawAmount) == 0) {
		        DynamicObject contractBill = (DynamicObject) getModel().getValue("loancontractbill");
				// 关联合同不存在，不执行
				if (EmptyUtil.isEmpty(contractBill)) {
					return;
				}
				DynamicObject currency = (DynamicObject) this.getModel().getValue("contractcny");
				int scale = EmptyUtil.isNoEmpty(currency)? currency.getInt("amtprecision") : 6;
				BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount((Long)contractBill.getPkValue(), BigDecimal.ONE, scale);
				this.getModel().setValue("convertdrawamt",notDrawAmount);
			}
		
		}
	}
	
	
	/**
	 * 折算币别处理
	 * @param e
	 */
	private void loanCurrencyChg(PropertyChangedArgs e) {
		// 根据选择的币别，查询当前的汇率(取最新)。合同币别=借款币别，汇率为1，置灰  
		DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
		// The old currency is needed because the rate is looked up again only when the currency
		// really changes.
		DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
		// Without a contract currency, an old currency or a new currency, the else branch runs:
		// rate 1 and convertrate disabled.
		DynamicObject contractcny = (DynamicObject) this.getModel().getValue("contractcny");
		
		BigDecimal rate = BigDecimal.ONE;
		
		// 合同币别存在且借款币别发生变更才去更新汇率，原币别为空时不处理
		boolean isDiffCurrency = (currency != null) && (contractcny != null) && (oldCurrency != null)  &&
								!currency.getPkValue().equals(oldCurrency.getPkValue());
		
		// On a real change the rate comes from the organisation, or the creditor organisation for
		// investment bills, and the reference rate and accounts are reset.
		if(isDiffCurrency) {
			// 贷款业务组织
			DynamicObject company = (DynamicObject)getModel().getValue("org");
	    	String datasource = (String)getModel().getValue("datasource");
	    	// 投资过来的汇率 从投方主体去获取
	    	if(DataSourceEnum.INVEST.getValue().equals(datasource)) {
	    		company = (DynamicObject)getModel().getValue("creditorg");
	    	}
			// 借款币别 = 合同币别
			if (currency.getPkValue().equals(contractcny.getPkValue())) {
				// A loan currency equal to the contract currency needs no conversion, so the rate
				// is fixed at one and locked.
				rate = BigDecimal.ONE;// 1					
				// 置灰
				getView().setEnable(Boolean.FALSE, new String[] { "convertrate" });
			} else {
				// 取借款币别-合同币别的最新汇率
				rate = TmcBusinessBaseHelper.getExchangeRateNew(currency.getLong("id"), contractcny.getLong("id"), company.getLong("id"), DateUtils.getCurrentDate());
				// 取不到汇率提示请维护汇率
				if(rate == null) {
					// With no rate on file the method stops after the error. convertrate,
					// referencerate and the accounts keep their old values while the new currency
					// stays selected.
					getView().showErrorNotification(String.format(ResManager.loadKDString("\u8bf7\u5148\u7ef4\u62a4%1$s%2$s\u5151%3$s\u6c47\u7387\u3002","LoanBillEdit_15", "tmc-cfm-formplugin", new Object[0]),company.getString("name"), contractcny.getString("name") , currency.getString("name")));
					return;
				}
				// A found rate is left editable so the user can override it.
				getView().setEnable(Boolean.TRUE, new String[] { "convertrate" });
			}
			getView().setEnable(Boolean.TRUE, new String[] { "referencerate" });
			// The reference rate is cleared because it belonged to the old currency, and
			// re-enabled for a new choice.
			getModel().setValue("referencerate",null);
			// 非IFM来源的，清空账户 
	        if(!DataSourceEnum.IFM.getValue().equals(datasource)) {
	        	// Accounts are cleared for every source except IFM, since they were picked for the
	        	// old currency.
	        	getModel().setValue("accountbank",null);
	        	getModel().setValue("loaneracctbank",null);
	        }
		} else {
			// 币别未变更时，设置为1
			rate = BigDecimal.ONE;
			getView().setEnable(Boolean.FALSE, new String[] { "convertrate" });
		}
		// Written with setValue, so convertRateChg and setConvertDrawAmount run next through
		// propertyChanged.
		getModel().setValue("convertrate",rate);
		
	}
	
	
	/**
	 * 修改账户银行时，联动改变还款账户和收息账户
	 * @param newVal
	 */
	private void acctBackChg(DynamicObject newVal){
		// Clearing the account bank leaves the row accounts unchanged.
		if(EmptyUtil.isEmpty(newVal)) {
			return ;
		}
		// 还款账户
		DynamicObjectCollection repayEntrys = getModel().getEntryEntity("repayplan_entry");
		// Every repayment plan row gets the new bank's id as repayaccount, and every interest row
		// gets it as intaccount, including rows that already held a different account.
		for (int i = 0; i < repayEntrys.size(); i++) {
			getModel().setValue("repayaccount", newVal.getLong("id"), i);
		}
		// 收息账户
		DynamicObjectCollection intEntrys = getModel().getEntryEntity("interest_entry");
		for (int i = 0; i < intEntrys.size(); i++) {
			getModel().setValue("intaccount", newVal.getLong("id"), i);
		}
	}
	
	/** 
	 * 不要计算利息的品种, 以下字段不必录
	 * 利率类型，基准利率，起息日利率，利率调整方式，基准利率
	 */
	private void noCalInstConditionFiledProp() {
		DynamicObject productFactory = (DynamicObject)this.getModel().getValue("productfactory");
		// A product that does not calculate interest makes all seven rate and settlement fields
		// optional; any other product, or none, makes only interesttype, basis and settleintmode
		// required.
		if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")) {
			TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "interesttype", "referencerate", "startloanrate", "rateadjuststyle", "basis", "interestsettledplan","settleintmode" });
		}else {
			TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "interesttype", "basis", "settleintmode" });
		}
	}
	
	/**
	 * 签约日期校准,当合同号为空时，签约日期不可编辑
	 */
	private void initDateEnable() {
		DynamicObject contractBill = (DynamicObject) getModel().getValue("loancontractbill");
		// 初始化时，没有引用合同号，且是新增的，签协日期才不可编辑
		if (EmptyUtil.isEmpty(contractBill) && BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
			// A bill in save status with no contract cannot have its four date and term fields
			// edited; any other case enables them.
			getView().setEnable(Boolean.valueOf(false), new String[] { "bizdate", "startintdate","expiredate","term" });
		}else {
			getView().setEnable(Boolean.valueOf(true), new String[] { "bizdate", "startintdate","expiredate","term" });
		}
	}
	
	
	/** 
	 * 币别与合同币别不同时，汇率可编辑
	 */
	private void initRateEnable() {
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		DynamicObject contractcny = (DynamicObject) this.getModel().getValue("contractcny");		
		// Currencies count as different only when both are set and their primary keys differ.
		boolean isDiffCurrency = (currency != null) && (contractcny != null) &&
			 !currency.getPkValue().equals(contractcny.getPkValue());
		if(isDiffCurrency) {
			getView().setEnable(Boolean.TRUE, new String[] { "convertrate" });
		} else {
			// Same or missing currency forces a rate of one and locks the field. Both convertrate
			// and convertdrawamt are required in every case.
			getModel().setValue("convertrate", BigDecimal.ONE);
			getView().setEnable(Boolean.FALSE, new String[] { "convertrate" });
		}
		TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "convertrate", "convertdrawamt"});
	}
	
	/**
	 * 根据利率类型，设置必录项
	 */
	private void registerMustInputByInterestType(){
		// 不要计算利息的品种
		DynamicObject productFactory = (DynamicObject)this.getModel().getValue("productfactory");
		// Products that do not calculate interest keep the flags set by
		// noCalInstConditionFiledProp and are skipped here.
		if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")) {
			return;
		}
		
		String intRateType =  (String)this.getModel().getValue("interesttype");
		// Fixed makes startloanrate required and referencerate and rateadjuststyle optional; float
		// does the reverse. Any other type leaves these three flags as they were.
		if(InterestTypeEnum.FIXED.getValue().equals(intRateType)) {// 固定利率
			TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "startloanrate" });
			TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "referencerate","rateadjuststyle" });
		}else if (InterestTypeEnum.FLOAT.getValue().equals(intRateType)) { // 浮动利率
			TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "referencerate","rateadjuststyle" });
			TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "startloanrate" });
		}
		
		// The cycle fields depend on interest type too, so they are registered again each time the
		// type changes.
		registerMustInputByAdustStyle();
		
	}
	
	/**
	 * 浮动利率且利率浮动点不为空时，利率符号必录
	 */
	private void registerMustInputByPoint() {
		String intRateType =  (String)this.getModel().getValue("interesttype");
		// ratesign is required only for a float rate with a float point entered, since the point
		// alone has no direction.
		if (InterestTypeEnum.FLOAT.getValue().equals(intRateType)
				&& EmptyUtil.isNoEmpty(this.getModel().getValue("ratefloatpoint"))) {
			TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "ratesign" });
		}else {
			TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "ratesign" });
		}
	}
	
	/**
	 * 根据利率调整方式设置必录项
	 */
	private void registerMustInputByAdustStyle(){		
		// 不要计算利息的品种
		DynamicObject productFactory = (DynamicObject)this.getModel().getValue("productfactory");
		// The cycle type, cycle and first rate-fixing date are required only for a float rate with
		// the CYCLE adjust style; any other combination makes all three optional.
		if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")) {
			return;
		}
		String intRateType =  (String)this.getModel().getValue("interesttype");
		String adjustStyle =  (String)this.getModel().getValue("rateadjuststyle");
		
		if(RateAdjustStyleEnum.CYCLE.getValue().equals(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(intRateType)) {
			TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "rateadjustcycletype","rateadjustcycle","rateadjustdate"});
		}else {
			TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "rateadjustcycletype","rateadjustcycle","rateadjustdate"});
		}
	}
	
	private void drawContractBill() {
        OperateOption option = OperateOption.create();
        // The operation key depends on the form; the check below skips the call when the key is
        // empty.
        String operation = getDrawOeration();
        if (EmptyUtil.isNoEmpty(operation)) {
            this.getView().invokeOperation(operation, option);
        }
	}
	
	/**
	 * 贷款合同出账
	 * @return
	 */
	protected String getDrawOeration() {
		// Each loan form id maps to its own draw operation key; any other form id falls back to
		// drawbank.
		String formId = this.getView().getFormShowParameter().getFormId();
		if("cfm_loanbill_b_l".equals(formId)) {
			return "drawbank";
		}else if("cfm_loanbill_e_l".equals(formId)) {
			return "draworg";
		} else if("cfm_loanbill_bond".equals(formId)) {
			return "drawbond";
		}else if ("cim_invest_loanbill".equals(formId)) {
			return "drawinvest";
		} else if ("fl_receiptbill".equals(formId)){
			return "drawreceipt";
		}			
		return "drawbank";
	}
	
	
	/**
	 * 修改账户银行&贷款账户银行过滤
	 * @param evt
	 */
	private void acctBankF7Evt(BeforeF7SelectEvent evt){
		// 按主组织过滤账户
		String mainOrgProp = this.getModel().getDataEntityType().getMainOrg();
		// Accounts are limited to the main organisation of the form's entity type; with no
		// organisation set, the id becomes 0.
		DynamicObject mainOrg = (DynamicObject)this.getModel().getValue(mainOrgProp);
    	// Only accounts in normal or freeze status are offered, on top of the organisation filter
    	// when the helper returns one.
    	String[] temp = {"normal", "freeze"};
		long orgId = mainOrg == null ? 0 : Long.parseLong(mainOrg.getPkValue().toString());
		QFilter orgIdFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
    	orgIdFilter = orgIdFilter == null ? new QFilter("acctstatus", "in", temp) : orgIdFilter.and(new QFilter("acctstatus", "in", temp));
		// A settlement-centre creditor limits the list to accounts at the creditor's bank in the
		// bill's currency; any other creditor type excludes accounts whose acctclassify is I.
		if(CreditorTypeEnum.SETTLECENTER.getValue().equals(this.getModel().getDataEntity().getString("creditortype"))) {
        	Long creditorId = this.getModel().getDataEntity().getLong("creditor");
        	if(EmptyUtil.isNoEmpty(creditorId)) {
        		orgIdFilter.and(new QFilter("bank.id", "=", creditorId));
        	}
        	// 币别
        	DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        	if(EmptyUtil.isNoEmpty(currency)) {
        		orgIdFilter.and("currency.fbasedataid", "=", currency.getPkValue());
        	}
    	}else {
    		orgIdFilter.and(new QFilter("acctclassify", "!=", "I"));
    	}
        // The filter is set on the F7 list's own filter parameter, so it replaces the list filter
        // for this opening.
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(orgIdFilter);
	}
	
	/**
	 * 根据起息日和期限计算到期日
	 */
	protected void callExprieDate(AbstractBizResource bizResource) {
		DynamicObject productFactory = (DynamicObject)this.getModel().getValue("productfactory");
        Date bizDate = (Date) this.getModel().getValue("startintdate");
        String term = (String) this.getModel().getValue("term");
        // 起息日为空时，系统提示：合同信息有误，请维护后再试 
        if(EmptyUtil.isEmpty(bizDate)) {
        	getView().showErrorNotification(bizResource.getValidContractIsNotNull());
        	return;
        }
        
        // Example: a 1y term from the start date gives the date one year later, which is then
        // adjusted by the calendar and rule when the term is set. An empty term leaves this raw
        // result.
        Date expireDate = TermHelper.getDateByBaseDate4ymd(term, bizDate);   
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(term)) {
            // 获取品种工厂-贷款到期调整规则
            String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
            if (EmptyUtil.isNoEmpty(productFactory)) {
                loanExpireRule = productFactory.getString("loanexpireadjustrule");
            }
            expireDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) getModel().getValue("workcalendar"), expireDate, AdjustMethodEnum.valueOf(loanExpireRule));
        }
        // expiredate is written without change events, so the expiredate case in propertyChanged,
        // which would call callTerm, is not triggered.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "expiredate", expireDate);
	}
	
	
	/**
	 *  根据起息日和到期日计算期限
	 * @param bizResource
	 */
	private void callTerm(AbstractBizResource bizResource) {
		// The term is only derived when a contract is linked; otherwise the contract error is
		// shown and the term is left alone.
		DynamicObject loanContract = (DynamicObject)this.getModel().getValue("loancontractbill");
		
		// 关联合同为空时，系统提示：合同信息有误，请维护后再试 
    	if(EmptyUtil.isEmpty(loanContract)) {
    		getView().showErrorNotification(bizResource.getValidContractIsNotNull());
    		return;
    	}
    	
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        Date bizDate = (Date) this.getModel().getValue("startintdate");
        
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(expireDate)) {
            // With either date missing, the term keeps its old value.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "term", DateUtils.getDiff_ymd(bizDate, expireDate));
		}
	}
	
	/**
	 * 出账金额校验,不为零，不大于未出账金额
	 * @param bizResource
	 */
	private void amountChgEvt (AbstractBizResource bizResource) {
		BigDecimal drawamount = (BigDecimal)this.getModel().getValue("drawamount");
		// notDrawAmount stays zero unless the bill has a source contract and is in save status, so
		// in any other case the draw amount is compared with zero.
		BigDecimal notDrawAmount = BigDecimal.ZERO;
		Long sourceBillId = (Long) this.getModel().getValue("sourcebillid");
		// 有来源借款合同且为保存状态时，重新计算未出账金额并赋值
        if(sourceBillId != null && sourceBillId.intValue() != 0 && BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
			// 汇率
			BigDecimal convertRate = (BigDecimal)getModel().getValue("convertrate");
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            int scale = EmptyUtil.isNoEmpty(currency)? currency.getInt("amtprecision") : 6;
            // The undrawn amount is recomputed with the current rate and precision before the
            // comparison, so the check uses fresh contract figures.
            notDrawAmount = LoanBillHelper.getNotDrawAmount(sourceBillId, convertRate, scale);
            getModel().setValue("notdrawamount", notDrawAmount);
        }
		// 出账金额为零校验
		if (drawamount.compareTo(BigDecimal.ZERO) == 0) {
			// Both checks only show tips; neither cancels anything, and both can appear together.
			String msg = bizResource.getLbDrawamountZeroChecksum();
			this.getView().showTipNotification(msg);
		}
		// 出账金额大于未出账金额校验
		if(drawamount.compareTo(notDrawAmount) > 0 ) {
			String msg = bizResource.getLbLessThanNotDrawAmountCheck();
			
			this.getView().showTipNotification(msg);
		}
	}
	
	/**
	 * 生成还款单前校验单据状态
	 * @param args
	 */
	private void checkPushToRepaymentBill(BeforeDoOperationEventArgs args) {
	    // The status, draw type and unpaid principal are read from the database, so the checks use
	    // saved values and ignore unsaved form edits.
	    DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(
	            this.getModel().getDataEntity().getPkValue(), "cfm_loanbill", "billstatus,drawtype,notrepayamount");
	    String billstatus = loanBillDO.getString("billstatus");
	    String drawtype = loanBillDO.getString("drawtype");
	    DynamicObject bizBill = this.getModel().getDataEntity();
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
	  // 确认状态校验
        if (!CfmBillCommonHelper.pushOpConfirmStatusValid(this.getModel().getDataEntity())) {
            // Checks run in order and the first two stop on failure: confirm status, then unpaid
            // principal.
            this.getView().showTipNotification(bizResource.getConfirmStatusError());
            args.setCancel(true);
            return;
        }
        // 未还本金为空不允许生成还款单
   		if (EmptyUtil.isEmpty(loanBillDO.getBigDecimal("notrepayamount"))) {
   			this.getView().showTipNotification(bizResource.getUnRepayAmtIsNotNull());
            args.setCancel(true);
            return;
        }
	    // An audited bill still cannot push when its draw type is closed out or still drawing; any
	    // status other than audit is refused with a different error.
	    if (StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
            if (StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue()) || StringUtils.equals(drawtype, DrawTypeEnum.DRAWING.getValue())) {
                this.getView().showErrorNotification(bizResource.getLbPushrepaymentbillError());
                args.setCancel(true);
            }
        } else {
            // 非审核状态不允许生成还款单
            this.getView().showErrorNotification(bizResource.getLbLoanbillPushRepaymentbillError());
            args.setCancel(true);
        }
	}
	
	/**
	 * 检查是否存在待生效的变更申请单，有则弹提示框
	 * @param args
	 */
	private void isOnWayApply(BeforeDoOperationEventArgs args){
        Long loanBillId = (Long) this.getModel().getDataEntity().getPkValue();
        // 存在在途变更单时，直接弹框提示
        DynamicObject onWayApply = LoanBillApplyHelper.queryOnWayApply(loanBillId);
        // Any pending change application cancels the operation, and its billno is put into message
        // LoanBillList_2.
        if (EmptyUtil.isNoEmpty(onWayApply)) {
            this.getView().showTipNotification(ResManager.loadKDString("\u5355\u636e\u5b58\u5728\u672a\u5ba1\u6838\u6216\u975e\u5df2\u529e\u7406\u7684\u53d8\u66f4\u5355\u636e%s\uff0c\u8bf7\u5148\u5904\u7406\u3002", "LoanBillList_2", "tmc-cfm-formplugin", onWayApply.getString("billno")));
			args.setCancel(true);
        }
	}

	/**
	 * 页面缓存中无协议额度时，清空协议额度
	 */
    private void removeCreditLimit() {
        Object creditLimit = getPageCache().get("creditLimit");
        // The credit limit survives a contract or amount change only while the page cache holds a
        // creditLimit entry.
        if(creditLimit == null) {
            this.getModel().setValue("creditlimit",null);
        }
    }
	
	/**
	 * 查看/编辑,利率调整单
	 */
	private void showRateAdjust() {
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        //校验是否有未审核的利率调整单
        QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", loanContract.getPkValue()));
        // Rate adjustment bills of this contract not yet audited are loaded. When there are
        // several, only the first is offered for editing.
        DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill", new QFilter[]{adjustFilter});
        if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
            //未审核的修改，已审核的查看
            Long rateAdjustId = rateAdjustBills[0].getLong("id");
            // Both ids travel as JSON in the dialog's custom value and are read back in
            // confirmCallBack.
            Map<String, Long> paramMap = new HashMap<>();
            paramMap.put("selectedId", loanContract.getLong("id"));
            paramMap.put("rateAdjustId", rateAdjustId);
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK");
            // The dialog opens the existing bill only on Yes; No opens nothing. With no unaudited
            // bill, the form opens for a new adjustment with a null adjustment id.
            this.getView().showConfirm(ResManager.loadKDString("\u8be5\u5408\u540c\u6709\u672a\u5ba1\u6838\u7684\u5229\u7387\u8c03\u6574\u5355\uff0c\u662f\u5426\u8fdb\u884c\u7f16\u8f91\u8be5\u5355\u636e\uff1f", "ContractRateAdjustTabEdit_2",
                    "tmc-cfm-formplugin", new Object[0]), "", MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBackListener, new HashMap<String, Object>(), JSON.toJSONString(paramMap));
        } else {
            //因为页面跳转，需要传合同ID给利率调整界面
            CfmRateAdjustHelper.showRateAdjustForm(null, loanContract.getLong("id"), this.getView());
        }
	}

    /**
     * Registers this plugin as the F7 listener of the given control and skips an empty one.
     */
    private void addBeforeF7Select(BasedataEdit basedataEdit) {
        if (EmptyUtil.isNoEmpty(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 校验定额还款总金额不能大于出账金额
     * @param args
     */
    private void checkFixedRepayAmount(BeforeDoOperationEventArgs args) {
        BigDecimal drawAmount = (BigDecimal)this.getModel().getValue("drawamount");
        BigDecimal fixedRepayAmount = (BigDecimal)this.getModel().getValue("fixedRepayAmount");
        // A fixed repayment total larger than the draw amount cancels save or submit with the
        // datasource-specific message; the field key here is fixedRepayAmount in camel case.
        if(fixedRepayAmount.compareTo(drawAmount) > 0) {
            DynamicObject bizBill = this.getModel().getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
            this.getView().showTipNotification(bizResource.checkFixedRepayAmount());
            args.setCancel(true);
        }
    }

    /**
     * 给未出账金额赋值
     */
    private void updateNotDrawAmount() {
        Long sourceBillId = (Long) this.getModel().getValue("sourcebillid");
        // A missing or zero source contract id leaves notdrawamount untouched.
        if(sourceBillId != null && sourceBillId.intValue() != 0) {
            setNotDrawAmount(sourceBillId);
        }
    }

    /**
     * 给未出账金额赋值
     * @param sourceBillId 来源借款合同Id
     */
    private void setNotDrawAmount(long sourceBillId) {
        // A bill still in save status recomputes the amount live from the contract, and for
        // syndicated loans refreshes each member's share as well.
        if (BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
            // 当前的算出来的未出账金额
            BigDecimal convertRate = (BigDecimal)getModel().getValue("convertrate");
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            int scale = EmptyUtil.isNoEmpty(currency)? currency.getInt("amtprecision") : 6;
            BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount(sourceBillId, convertRate, scale);
            getModel().setValue("notdrawamount", notDrawAmount);

            // 设值银团未出账金额
            setSlBankEntryNotDrawamount(sourceBillId);
        } else {
            // 已保存单据的未出账金额为0时，取合同的未出账金额
            String billno = (String)getModel().getValue("billno");
            // A bill past save status is looked up by billno in cfm_loanbill, and only a stored
            // undrawn amount of zero is replaced by the contract's current one.
            QFilter filter = new QFilter("billno", "=", billno);
            DynamicObject loanBill = BusinessDataServiceHelper.loadSingle("cfm_loanbill", "notdrawamount", filter.toArray());
            if(loanBill.getBigDecimal("notdrawamount").compareTo(BigDecimal.ZERO) == 0) {
                DynamicObject contract = BusinessDataServiceHelper.loadSingle(sourceBillId, "cfm_loancontractbill", "notdrawamount");
                if(EmptyUtil.isNoEmpty(contract)) {
                    getModel().setValue("notdrawamount", contract.getBigDecimal("notdrawamount"));
                }
            }
        }
    }

    /**
     * 给银团的未出账金额赋值
     * @param sourceBillId
     */
    private void setSlBankEntryNotDrawamount(long sourceBillId) {
        String loanType = (String)getModel().getValue("loantype");
        // Only syndicated loans have member rows to refresh.
        if(LoanTypeEnum.isBanksLoan(loanType)) {
            BigDecimal drawAmount = (BigDecimal)this.getModel().getValue("drawamount");
            // <银团id，银团未出账金额>
            Map<Long, BigDecimal> slBankNotdrawamount = LoanBillHelper.getSlBankNotdrawamount(sourceBillId, 0L);
            // Each member row gets its bank's undrawn amount from the map keyed by bank id, or
            // zero when the bank has none. Rows without a bank are skipped.
            int entryRowCount = this.getModel().getEntryRowCount("banksyndicate_entry");
            for (int i = 0; i < entryRowCount; i++) {
                DynamicObject rowEntity = this.getModel().getEntryRowEntity("banksyndicate_entry", i);
                DynamicObject bank =  rowEntity.getDynamicObject("e_bank");
                if(EmptyUtil.isEmpty(bank)) {
                    continue;
                }
                // 重新赋值银团未出账金额
                BigDecimal bankNotDrawamount = slBankNotdrawamount.getOrDefault(bank.getLong("id"), BigDecimal.ZERO);
                this.getModel().setValue("e_notdrawamount", bankNotDrawamount, i);
                // 如果出账金额为空，就赋值银团成员分摊金额为零
                if(EmptyUtil.isEmpty(drawAmount)) {
                    // With no draw amount, each member's share is set to zero.
                    this.getModel().setValue("e_shareamount", BigDecimal.ZERO, i);
                }
            }
        }
    }

    /**
     * 当提交时，起息日利率为0时提示
     * @param args
     */
    private void checkLoanRate(BeforeDoOperationEventArgs args) {
        FormOperate op = (FormOperate)args.getSource();
        String opKey = op.getOperateKey();
        String interestType = (String) this.getModel().getValue("interesttype");
        // 当操作是提交,且利率类型为非浮动利率时才校验
        if(!"submit".equals(opKey) || InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            return;
        }
        Map<String,String> variables = op.getOption().getVariables();
        // 以下任一变量存在时，跳过校验，直接提交
        if ( variables.containsKey(AFTER_CONFIRM_LOANRATE) || variables.containsKey("is_showing_confirm_loanrate_view")
                || variables.containsKey("saveConfirmFlag") ||  variables.containsKey("afterConfirm")) {
            return;
        }
        BigDecimal loanRate = (BigDecimal) this.getModel().getValue("startloanrate");
        if(EmptyUtil.isEmpty(loanRate)) {
            ConfirmCallBackListener listener = new ConfirmCallBackListener(CONFIRM_LOANRATE_CALLBACK, this);
            String confirmMsg = ResManager.loadKDString("\u8d77\u606f\u65e5\u5229\u7387\u4e3a0\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u63d0\u4ea4\uff1f", "LoanBillEdit_12", "tmc-cfm-formplugin", new Object[0]);
            // The flag is set on this operation's option before the dialog opens, so a re-run with
            // the same option passes.
            op.getOption().setVariableValue("is_showing_confirm_loanrate_view", Boolean.TRUE.toString()); 
            this.getView().showConfirm(confirmMsg, MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
            // Submit is cancelled here; on Yes, confirmCallBack runs submit again with
            // AFTER_CONFIRM_LOANRATE set.
            args.setCancel(true);
        }
    }

    /**
     * 计息条件利率类型选择浮动才自动带出合同利率
     */
    private void setContractInterestRate() {
        String interestType = (String) this.getModel().getValue("interesttype");
        // Only float rates are derived here; fixed rates keep what the user entered.
        if (!InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            return;
        }
        DynamicObject referenceRate = (DynamicObject) this.getModel().getValue("referencerate");//基准利率
        Date startDate = (Date) this.getModel().getValue("startintdate");//起息日
        //基准利率点和基准利率符号都有值才计算
        BigDecimal rateFloatPoint = (BigDecimal)this.getModel().getValue("ratefloatpoint");//基准利率点
        String rateSign = (String) this.getModel().getValue("ratesign");//基准利率符号
        //起息日和表头基准利率同时不为空时才赋最新利率
        if(EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
            // 利率重置天数，起息日往回推天数
            if (!EmptyUtil.isEmpty(this.getModel().getValue("rateresetdays"))) {
            	// With reset days set, the reference rate is read at startintdate moved back by
            	// that many days through DateUtils.getLastDay.
            	Integer rateResetDays = (Integer) this.getModel().getValue("rateresetdays");
            	// 重新计算起息日
            	startDate = DateUtils.getLastDay(startDate, rateResetDays);
            }
            // 根据起息日取参考利率
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
            // 取不到利率时，起息日利率置为0
            if(EmptyUtil.isEmpty(rate)) {
           	 // A reference rate with no market value on that date sets the start rate to zero
           	 // through setValue.
           	 this.getModel().setValue("startloanrate", BigDecimal.ZERO);
           	 return;
            }
            
            BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
            // The point counts only when both point and sign are set. It is divided by
            // Constants.ONE_HUNDRED at scale 6 with HALF_UP; for example, if the divisor is 100, a
            // point of 20 becomes 0.200000, so a reference 3.45 gives 3.65 on add and 3.25 on
            // subtract.
            if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                //基准利率点20=0.2000%的利率点
                rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED,6 ,
                        RoundingMode.HALF_UP);
                //减点，把负号带到利率点
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                    rateFloat = rateFloat.negate();
                }
            }
            // 起息日利率=参考利率+利率点
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "startloanrate",rate.add(rateFloat) );
        } else {
            // With no reference rate or no start date, the start rate is set to zero without
            // change events.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "startloanrate", BigDecimal.ZERO);
        }
    }

    /**
     * 校验第一次赎回日期必须在起息日和发行日期之后
     * @param e 字段回传事件
     * @param key 贷款单字段标识
     * @param newfirstRedeemDate 第一次赎回日期
     * @param newStartIntDate 起息日
     * @param newBizDate 签约日期
     * @return 校验是否通过
     */
    private boolean validateFirstRedeemDate(BeforeFieldPostBackEvent e, String key, Date newfirstRedeemDate,Date newStartIntDate, Date newBizDate) {
        // Only the bond form is checked; any other form passes. A true result means the value is
        // accepted.
        if (!"cfm_loanbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
            return true;
        }
        // 对应编辑参数有传则取参数值，否则取model中的值
        Date startintdate = newStartIntDate != null ? newStartIntDate : (Date) this.getModel().getValue("startintdate");
        // A non-null argument wins over the model value, so a caller can check a date that is
        // still being posted.
        Date bizdate = newBizDate != null ? newBizDate : (Date) this.getModel().getValue("bizdate");
        // 产品为空，则没什么好校验的，直接返回
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
        // A bill with no financial product always passes.
        Date firstRedeemDate = newfirstRedeemDate != null ? newfirstRedeemDate : (Date) this.getModel().getValue("firstredeemdate");
        boolean isPerpetual = finProduct.getBoolean("perpetualbond");
        // Only perpetual bonds with all three dates present are checked. The first redemption date
        // must be strictly after both the start date and the signing date; for example, start day
        // 10, signing day 5, redemption day 10 fails.
        if (isPerpetual && !EmptyUtil.isEmpty(firstRedeemDate) && !EmptyUtil.isEmpty(startintdate) && !EmptyUtil.isEmpty(bizdate)) {
            if (firstRedeemDate.after(startintdate) && firstRedeemDate.after(bizdate)) {
                return true;
            }
        } else {
            // A product that is not perpetual, or any missing date, passes without a check.
            return true;
        }
        // A failure cancels the postback, shows LoanBillEdit_13 and restores the field; callers
        // here do not use the returned false.
        e.setCancel(true);
        this.getView().showErrorNotification(ResManager.loadKDString("\u9996\u6b21\u8d4e\u56de\u65e5\u671f\u9700\u8981\u5927\u4e8e\u8d77\u606f\u65e5\u671f\u548c\u53d1\u884c\u65e5\u671f\u3002",
                "LoanBillEdit_13", "tmc-cfm-formplugin", new Object[0]));
        this.getView().updateView(key);
        return false;
        }
        return true;
    }

    /**
     * 校验第一次赎回期限
     * @param e 字段回传事件
     * @param key 贷款单字段标识
     * @param firstRedeemTerm 第一次赎回期限
     * @param startintdate 起息日
     * @return 校验是否通过
     */
    private boolean validateFirstRedeemTerm(BeforeFieldPostBackEvent e, String key, String firstRedeemTerm,Date startintdate) {
        if (!"cfm_loanbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
            return true;
        }
        // The posted term wins over the model term; with neither present the check passes.
        Object firstRedeemTermValue = this.getModel().getValue("firstredeemterm");
        // 无第一次赎回期限，则不进行验证
        if (EmptyUtil.isEmpty(firstRedeemTerm) && EmptyUtil.isEmpty(firstRedeemTermValue)) {
            return true;
        }
        // The term is converted to a date from the start date and checked as a first redemption
        // date against the model's start and signing dates.
        firstRedeemTerm =  EmptyUtil.isNoEmpty(firstRedeemTerm) ? firstRedeemTerm : (String) firstRedeemTermValue;
        // 对应编辑参数有传则取参数值，否则取model中的值
        startintdate = startintdate != null ? startintdate : (Date) this.getModel().getValue("startintdate");
        // 转换为第一次赎回日
        Date firstRedeemDate = TermHelper.getDateByBaseDate4ymd(firstRedeemTerm, startintdate);
        return validateFirstRedeemDate(e, key, firstRedeemDate, null, null);
    }
    
    // 同步到当前利率，当前利率=起息日利率
	public void setInterestRate() {
	    // The current loan rate is made equal to the start rate, and setValue triggers its own
	    // change handling.
	    getModel().setValue("loanrate", getModel().getValue("startloanrate"));
	}
	
	public void setLatestRate() {
	    // The latest rate comes from rate adjustment rows already in effect today on a draw that
	    // is not closed out; a closed-out draw falls back to getCloseoutLatestRate.
	    Long id = (Long) getModel().getValue("id");
	    
	    QFilter qfilter = new QFilter("id", "=", id).and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue()).and("rateadjust_entry.ra_effectdate", "<=", DateUtils.getCurrentDate());
	    // The query returns one row per rate adjustment entry, so the same bill id can appear
	    // several times.
	    DynamicObjectCollection queryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate", qfilter.toArray());
	    // Duplicate ids keep the row with the later effect date, and on a tie the first row. For
	    // example, rows effective on day 2 and day 5 keep the day-5 year rate.
	    Map<Long, DynamicObject> idObjMap = queryDatas.stream().collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (a, b) -> a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
	    DynamicObject rateObj = idObjMap.get(id);
	    
	    // With no row found, latestrate is left as it was instead of being cleared.
	    if (EmptyUtil.isNoEmpty(rateObj)) {
	        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "latestrate", rateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
	    }else {
	        Map<Long, DynamicObject> closeoutLatestRate = getCloseoutLatestRate(id);
	        DynamicObject closeoutRateObj = closeoutLatestRate.get(id);
            if (EmptyUtil.isNoEmpty(closeoutRateObj)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "latestrate", closeoutRateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
            }
	    }
	}

    private Map<Long, DynamicObject> getCloseoutLatestRate(Long id) {
        // For closed-out bills only adjustments effective on or before the clear date count. Rows
        // with no effect date or no clear date are dropped before the same keep-the-latest merge.
        QFilter closeoutfilter = new QFilter("id", "=", id).and("drawtype", "=", DrawTypeEnum.CLOSEOUT.getValue());
        DynamicObjectCollection closeoutQueryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate,drawtype,cleardate", closeoutfilter.toArray());
        Map<Long, DynamicObject> closeoutRateData = closeoutQueryDatas.stream()
        .filter(o->(o.getDate("rateadjust_entry.ra_effectdate") != null && o.getDate("cleardate") != null && o.getDate("rateadjust_entry.ra_effectdate").compareTo(o.getDate("cleardate")) <= 0))
        .collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (a, b) -> a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
        return closeoutRateData;
    }
	
	private void registerAcctbankMustInput() {
        String formId = getView().getFormShowParameter().getFormId();
        Set<String> forms = new HashSet<>();
        forms.add("cfm_loanbill_b_l");
        forms.add("cfm_loanbill_e_l");

        // Only the bank loan form and the entity loan form require the account bank; any other
        // form is left as configured.
        if (forms.contains(formId)) {
            TmcViewInputHelper.registerMustInput(getView(), true, new String[]{"accountbank"});
        }
    }

    private void setInterestSettledPlan() {
        // The plan helper is told whether either the start rate or the current loan rate is
        // non-zero; both must be zero for false.
        boolean isNot0Rate = BigDecimal.ZERO.compareTo((BigDecimal) getModel().getValue("startloanrate")) != 0 ||
                BigDecimal.ZERO.compareTo((BigDecimal) getModel().getValue("loanrate")) != 0;
        LoanBillFormHelper.setInterestSettledPlan(getModel(), getView(), isNot0Rate);
    }

}
