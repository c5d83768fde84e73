/*
 * Drives the loan application edit form: it fills defaults when a bill is created or copied,
 * reacts to field changes, narrows F7 selection lists and rebuilds combo items. Field changes
 * arrive in propertyChanged and fan out to handlers. These keep start date, term and end date
 * consistent, recompute the executed rate from a reference rate plus a signed spread, and reset
 * product, limit and account when the creditor type or loan type moves. The isneedscheme flag is
 * read throughout: it decides which fields are mandatory, whether the repayment account is shown,
 * and whether creditor-type and account filtering apply. Settlement-centre creditors get a default
 * product, product-driven rate fields and a shorter list of repayment methods.
 */
package kd.tmc.cfm.formplugin.apply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.GuaranteeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanApplyEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener{
    /**结算中心-内部户贷款产品id */
    public static final Long INNER_LOAN_ID = 1312902938536014848L;

    /**
     * Used only to log the product filter built in initFinproductFilter.
     */
    private static final Log logger = LogFactory.getLog(LoanApplyEditPlugin.class);
    
    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the before-F7 listener on the three base-data fields that
        // beforeF7Select later tells apart by property name; a field not registered here never
        // reaches that dispatcher.
        super.registerListener(e);
        BasedataEdit rateTypeF7 = this.getControl("ratetype");
        rateTypeF7.addBeforeF7SelectListener(this);
        BasedataEdit finProductF7 = this.getControl("finproduct");
        finProductF7.addBeforeF7SelectListener(this);
        BasedataEdit accountBankF7 = this.getControl("accountbank");
        accountBankF7.addBeforeF7SelectListener(this);
        
    }
    
    @Override 
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 币种
        setDeftCurrency();
        // 默认 预计起始日期1年的借款期限
        Date startDate = (Date) this.getModel().getValue("startdate");
        // Keeps a start date already present on the new bill and falls back to today only when it
        // is empty. The end date is then one year on and the term is the year-month-day difference
        // of the two, so the three fields start consistent.
        startDate = EmptyUtil.isNoEmpty(startDate) ? startDate : DateUtils.getCurrentDate();
        this.getModel().setValue("startdate", startDate);
        // 结束日期
        Date endDate = DateUtils.getNextYear(startDate, 1);
        this.getModel().setValue("enddate", endDate);
        // 期限
        this.getModel().setValue("term", DateUtils.getDiff_ymd(startDate, endDate));
    }
    
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copied bill gets the current time as its business date rather than the source's. The
        // scheme-dependent mandatory fields and account visibility are then reapplied for the
        // copied isneedscheme value.
        this.getModel().setValue("bizdate", DateUtils.getCurrentTime());
        isNeedSchemeChgEvt();
        // 将协议利率的利率类型赋值为固定利率
        String interestType =(String)this.getModel().getValue("interesttype");
        // A copy never keeps the agreed rate type; it is turned into fixed, one of the types
        // calcInterestRate does not recompute.
        if (InterestTypeEnum.isAgree(interestType)) {
            this.getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty iDataEntityProperty = e.getProperty();
        String propertyName = iDataEntityProperty.getName();
        // Dispatches by field key; several keys share a branch, and keys not listed get no
        // handling beyond the superclass call.
        switch(propertyName) {
            case "isneedscheme": // 是否生成融资方案
                // Clearing creditortype first means the must-input and visibility switch in
                // isNeedSchemeChgEvt, and the defaults written by isNotNeedScheme, start from no
                // creditor type.
                this.getModel().setValue("creditortype", null);
                isNeedSchemeChgEvt();
                isNotNeedScheme();
                break;
            case "term": // 期限
                calcEndDate();
                break;
            case "startdate": // 融资预计起始日
            case "enddate": // 预计结束日期
                // The old value of the changed date is passed on so termDateChgEvt can put it back
                // when the new date breaks start-before-end; only the first change set entry is
                // read.
                termDateChgEvt(propertyName, (Date) e.getChangeSet()[0].getOldValue());
                break;
            case "interesttype": // 利率类型 
                interestTypeChgEvt();
                break;
            case "creditortype": // 债权人类型
                creditorTypeChgEvt();
                // The repayment list is rebuilt after the creditor handler because
                // settlement-centre creditors get the shorter list.
                setRepayWayComboList();
                break;
            case "ratecyclesign": // 基准利率周期期限
                rateCycleSignChgEvt();
                break;
            case "ratetype": // 基准利率
            case "ratesign": // 利差正负号
            case "ratefloatpoint": // 利差基点			                
                calcInterestRate();
                break;
            case "loantype": // 借款类型   
                // A limit chosen for the previous loan type no longer applies, so it is cleared
                // before the creditor-type choices and the creditor caption are rebuilt.
                this.getModel().setValue("creditlimit", null);// 清空借款方额度
                initCreditorTypeComb();
                setCreditorCaption("loantype", "textcreditor");
                break;
            // Same caption rule as loantype, applied to the s_fintype and s_textcreditor pair.
            case "s_fintype":
                setCreditorCaption("s_fintype", "s_textcreditor");
                break;
            case "finproduct": // 融资产品
                // The limit belongs to the previous product, so it is cleared before the rate
                // fields are filled from the new one.
                this.getModel().setValue("creditlimit", null);// 清空借款方额度
                autoWriteRateInfo();
                break;
            // 年利率更新后重新设置还款方式控件
            case "interestrate":
                // An empty rate restricts the repayment combo, so each rate change re-evaluates
                // it.
                setRepayWayComboList();
                break;
        }
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        // Routes each registered F7 field to its own filter builder; any other property opens with
        // its default list.
        String propName = args.getProperty().getName();
        if ("ratetype".equals(propName)) {
            initRateTypefilter(args);
        } else if ("finproduct".equals(propName)) {
            initFinproductFilter(args);
        } else if ("accountbank".equals(propName)) {
            initBankAcctFilter(args);
        } 
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 注册必录字段
        registerMustInput();
        // 初始化债权人类型
        initCreditorTypeComb();
        // 设置还款方式控件
        setRepayWayComboList();
        setCreditorCaption("loantype", "textcreditor");
    }
    
    /**
     * 导入数据事件，重算利率
     */
    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // Recomputes the executed rate from the imported reference rate, sign and spread; fixed
        // and agreed types keep the imported rate.
        calcInterestRate();
    }

    /**
     * 界面模式 
     */
    private void isNeedSchemeChgEvt() {
        // Mandatory fields depend on isneedscheme, so they are re-registered before the visibility
        // switch. When a scheme is needed, the repayment account is cleared as well as hidden, so
        // no hidden value is left on the bill.
        registerMustInput();
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        if(isNeedScheme) {// 需要生成融资方案时，隐藏放款账户字段
            this.getModel().setValue("accountbank", null);
            this.getView().setVisible(false, new String[] {"accountbank"});
        } else {
            this.getView().setVisible(true, new String[] {"accountbank"});
        }
    }
    
    private void isNotNeedScheme() {
        // Applies defaults only when the flag is off: bank loan, bank creditor, today's start date
        // and no guarantee. Turning the flag on leaves existing values as they are, except
        // creditortype, which propertyChanged has already cleared.
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        if(!isNeedScheme) {// 不需要生成融资方案时，赋值信贷产品相关字段
            this.getModel().setValue("loantype", LoanTypeEnum.BANKLOAN.getValue());
            this.getModel().setValue("creditortype", CreditorTypeEnum.BANK.getValue());
            this.getModel().setValue("startdate", DateUtils.getCurrentDate());
            this.getModel().setValue("guarantee", GuaranteeEnum.NONE.getValue());
        }
    }

    /**
     * 利率类型变化：
     * 浮动利率 默认基准利率周期单位为月（执行利率 = 基准利率 + （-） 利差）
     * 固定利率、协议利率 取消基准利率必录，清空利率周期字段
     */
    private void interestTypeChgEvt() {
        IDataModel model = this.getModel();
        String interestType = (String) model.getValue("interesttype");
        if (StringUtils.equals(interestType, InterestTypeEnum.FLOAT.getValue())) {
            // A floating rate forces month as the cycle unit and makes the reference rate
            // mandatory.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "ratecyclesign", "M");
            TmcViewInputHelper.registerMustInput(getView(), true, new String[] { "ratetype" });
        } else { // 固定和协议利率取消基准利率必录，清空周期字段
            TmcViewInputHelper.registerMustInput(getView(), false, new String[] { "ratetype" });
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "ratecyclesign", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "ratecycle", null);
        }
        // 重算执行利率
        calcInterestRate();
    }
    
    /**
     * 选择结算中心时，默认结算中心产品，后续赋利率值
     */
    private void creditorTypeChgEvt() {
        IDataModel model = this.getModel();
        // Product, limit and account all depend on the creditor type, so each change clears them
        // before any default is applied.
        model.setValue("finproduct", null);
        model.setValue("creditlimit", null);
        model.setValue("accountbank", null);
        String creditorType = (String) this.getModel().getValue("creditortype");
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            // Only the settlement-centre type gets a default product, loaded by INNER_LOAN_ID from
            // cfm_financingvarieties.
            QFilter[] qFilters = { new QFilter("id", "=", INNER_LOAN_ID) };
            DynamicObject product = BusinessDataServiceHelper.loadSingle("cfm_financingvarieties", "id", qFilters);
            // If that product cannot be loaded, the five rate fields are locked. When it exists
            // they are unlocked so the user can enter rates.
            if (product != null) {
                this.getModel().setValue("finproduct", product);
                getView().setEnable(Boolean.TRUE, new String[] { "interestrate", "interesttype", 
                        "ratetype", "ratesign", "ratefloatpoint" });
            } else {
                getView().setEnable(Boolean.FALSE, new String[] { "interestrate", "interesttype", 
                        "ratetype", "ratesign", "ratefloatpoint" });
            }
        }
    }

    private void rateCycleSignChgEvt() {
        IDataModel model = this.getModel();
        // Clearing the cycle sign is not allowed: an empty value is replaced by M, the same
        // default interestTypeChgEvt uses for floating rates.
        if (EmptyUtil.isEmpty(model.getValue("ratecyclesign"))) {
            model.setValue("ratecyclesign", "M");
        }
    }

    /**
     * Computes the executed rate for floating types as reference rate plus or minus the spread.
     * The reference rate comes from MarketDataServiceHelper for the rate's number at the start
     * date. The result therefore depends on start date, reference rate, sign, spread and rate
     * type, which is why each of those handlers calls this method.
     */
    private void calcInterestRate() {
        IDataModel model = this.getModel();
        String interestType = (String) model.getValue("interesttype");
        // 无利率类型、固定利率、协议利率，不用请求
        if (EmptyUtil.isEmpty(interestType) || InterestTypeEnum.FIXED.getValue().equals(interestType) 
                || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
            return;
        }
        String rateSign = (String) model.getValue("ratesign");
        // An empty sign is treated as add and stored, so the sign check further down and later
        // edits see a value.
        if (EmptyUtil.isEmpty(rateSign)) {
            rateSign = RateSignEnum.ADD.getValue();
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "ratesign", rateSign);
        }
        DynamicObject referRate = (DynamicObject) model.getValue("ratetype");
        Date startDate = (Date) model.getValue("startdate");// 生效日期

        BigDecimal rate = BigDecimal.ZERO;
        // Without a reference rate or start date the executed rate is set to zero. If the market
        // lookup returns no rate, the rate is emptied instead, so zero and empty mark different
        // cases.
        if(null!=referRate && null!=startDate) {
            rate = MarketDataServiceHelper.referRate(referRate.getString("number"), startDate, false);
            if(EmptyUtil.isEmpty(rate)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "interestrate", null);
                return;
            }
        } else {
            model.setValue("interestrate", 0);
            return;
        }

        BigDecimal rateFloatPoint = (BigDecimal) model.getValue("ratefloatpoint");
        // The spread is divided by Constants.ONE_HUNDRED to six decimals, rounding half up, then
        // negated for the subtract sign. For example a spread of 25 with subtract yields the
        // negative of 25 divided by ONE_HUNDRED, and that is added to the reference rate.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (StringUtils.equals(RateSignEnum.SUBTRACT.getValue(), rateSign)) {
            rateFloat = rateFloat.negate();
        }
        // 执行利率 = 基准利率 + 利差
        model.setValue("interestrate", rate.add(rateFloat));
    }

    /**
     * 不需要生成融资方案时，必录字段： 
     * 融资产品，借款类型，债权人类型，债权人，起始日期，期限，到期日期，担保方式
     */
    private void registerMustInput() {
        // The eight fields are mandatory exactly when no scheme is generated and optional
        // otherwise, so the same call both sets and clears the requirement.
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        TmcViewInputHelper.registerMustInput(this.getView(), !isNeedScheme,
                new String[] { "finproduct", "loantype", "creditortype", "textcreditor", "startdate", "term", "enddate", "guarantee" });
    }

    /** 初始化币别*/
    private void setDeftCurrency() {
        // 默认资金组织对应核算组织的本位币
        DynamicObject fundsOrg = (DynamicObject) this.getModel().getValue("company");
        // The currency default follows the accounting organisation mapped from the funds
        // organisation in company. With no mapped organisation or no base currency, currency is
        // left unchanged.
        DynamicObject accountOrg = TmcOrgDataHelper.getAccountOrgByFundsOrg(fundsOrg);
        if(EmptyUtil.isEmpty(accountOrg)) {
            return;
        }
        DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(accountOrg.getLong("id"));
        if(EmptyUtil.isNoEmpty(currency)) {
            this.getModel().setValue("currency", currency.getPkValue());
        }
    }

    /**
     * 基准利率参考利率，币别固定值匹配
     * @param args
     */
    private void initRateTypefilter(BeforeF7SelectEvent args) {
        // Reference rates are limited to the bill's currency. Without a currency the filter
        // compares currency with 0 instead of dropping the condition, so the list still carries a
        // currency condition. setQFilters replaces whatever filters the list already had.
        List<QFilter> qFilters = new ArrayList<>(4);
        ListShowParameter showParameter = (ListShowParameter) args.getFormShowParameter();
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (null != currency) {
            qFilters.add(new QFilter("currency", "in", currency.getPkValue()));
        } else {
            qFilters.add(new QFilter("currency", "=", 0));
        }
        showParameter.getListFilterParameter().setQFilters(qFilters);
    }

    /**
     * 筛选信贷产品
     * @param args
     */
    private void initFinproductFilter(BeforeF7SelectEvent args) {
        List<QFilter> qfiters = new ArrayList<>(4);
        ListShowParameter showParameter = (ListShowParameter) args.getFormShowParameter();
        String creditorType = (String) this.getModel().getValue("creditortype");
        // A creditor type is required first; without it the selection is cancelled with a notice.
        // The same applies below to creditor and currency for settlement-centre creditors.
        if(EmptyUtil.isEmpty(creditorType)){
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择债权人类型。", 
                    "LoanApplySchemeEditPlugin_6", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        if(CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            Object creditor = this.getModel().getValue("creditor");
            if(EmptyUtil.isEmpty(creditor)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择债权人。", 
                        "LoanApplyEditPlugin_2", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if(EmptyUtil.isEmpty(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择币种。", 
                        "FinancingSchemeEdit_3", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 取结算中心对应的信贷产品
            QFilter[] filters = { new QFilter("currency", "=", currency.getPkValue()), 
                    new QFilter("center.id", "=", creditor), new QFilter("servicecategory", "=", "B") };
            DynamicObject[] ldproducts = TmcDataServiceHelper.load("ifm_ldproduct", "id", filters);
            List<Object> ids = Arrays.stream(ldproducts).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            qfiters.add(new QFilter("id", "in", ids));
            qfiters.add(new QFilter("biztype", "=", "ifm"));
            // containDefault is passed to the list as a custom parameter, and the list caption
            // changes to the settlement-centre product title.
            showParameter.getCustomParams().put("containDefault", "true");
            showParameter.setCaption(ResManager.loadKDString("结算中心贷款产品","LoanApplyEditPlugin_1", "tmc-cfm-formplugin", new Object[0]));
        } else {
            // Any other creditor type sees products of biztype cfm.
            qfiters.add(new QFilter("biztype", "=", "cfm"));
        }
        // The bond exclusion applies in both branches. Unlike the rate filter, these conditions
        // are appended to the list's existing filters.
        qfiters.add(new QFilter("finsource", "!=", "bond"));// 不取债券产品
        logger.info("Finproduct qfiter={},", qfiters.toString());
        showParameter.getListFilterParameter().getQFilters().addAll(qfiters);
    }

    /**
     * 还款银行账号过滤
     * @param args
     */
    private void initBankAcctFilter(BeforeF7SelectEvent args){
        List<QFilter> qfiters = new ArrayList<>(2);
        // Only accounts with normal status are offered in every case. When a scheme is needed that
        // is the only condition, since isNeedSchemeChgEvt then hides and clears the account field.
        qfiters.add(new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()));
        ListShowParameter showParameter = (ListShowParameter)args.getFormShowParameter();
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        if (!isNeedScheme) {
            String creditorType = (String) this.getModel().getValue("creditortype");
            if(EmptyUtil.isEmpty(creditorType)){
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择债权人类型。",
                        "LoanApplySchemeEditPlugin_6", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if(CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                qfiters.add(new QFilter("bank", "=", this.getModel().getValue("creditor")));
                qfiters.add(new QFilter("acctclassify", "=", "I"));
                DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
                if(EmptyUtil.isEmpty(currency)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择借款币种。", 
                            "LoanApplySchemeEditPlugin_7", "tmc-cfm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                qfiters.add(new QFilter("currency.fbasedataid", "=", currency.getPkValue()));
            } else {
                qfiters.add(new QFilter("acctclassify", "!=", "I"));
            }
        }
        showParameter.getListFilterParameter().setQFilters(qfiters);
    }
    
    /**
     * 起始日期+期限 = 结束日期
     */
    private void calcEndDate() {
        // Reads straight from the data entity, and nothing happens until both start date and term
        // are present. The end date is written through model.setValue, unlike the term written by
        // calcTerm.
        DynamicObject scheme = this.getModel().getDataEntity();
        Date startdate = scheme.getDate("startdate");
        String termStr = scheme.getString("term");
        if(null == startdate || EmptyUtil.isEmpty(termStr)) {
            return;
        }
        // TermHelper turns the term text into an end date counted from the start date.
        Date endDate = TermHelper.getDateByTerm(termStr,startdate);
        this.getModel().setValue("enddate", endDate);
    }
    
    /**
     * 结束日期-起始日期=期限
     */
    private void calcTerm() {
        // Inverse of calcEndDate: the term is derived with the same getDiff_ymd used in
        // afterCreateNewData. It is written through TmcViewInputHelper.setValWithoutPropChgEvt
        // rather than model.setValue.
        DynamicObject scheme = this.getModel().getDataEntity();
        Date startdate = scheme.getDate("startdate");
        Date endDate = scheme.getDate("enddate");
        if(null == startdate || null == endDate) {
            return;
        }
        String term = DateUtils.getDiff_ymd(startdate, endDate);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", term);
    }
    
    /**
     * 初始化债权人类型
     */
    private void initCreditorTypeComb() {
        // Creditor-type items are only narrowed when no scheme is generated; otherwise the combo
        // keeps whatever items it has.
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        if(isNeedScheme) {
            return;
        }
        List<String> comboItemValues;
        String loanType = (String) this.getModel().getValue("loantype");
        // 借款类型 ，控制显示债权人 值
        if(StringUtils.equals(LoanTypeEnum.BANKLOAN.getValue(), loanType)) {
            comboItemValues = Arrays.asList(new String[] { CreditorTypeEnum.BANK.getValue(),
                    CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.SETTLECENTER.getValue() });
        }else if(StringUtils.equals(LoanTypeEnum.BANKSLOAN.getValue(), loanType)) {
            comboItemValues = Collections.singletonList(CreditorTypeEnum.BANK.getValue());
        }else if(StringUtils.equals(LoanTypeEnum.FINLEASE.getValue(), loanType)) {
            comboItemValues = Arrays.asList(new String[] { CreditorTypeEnum.BANK.getValue(), 
                    CreditorTypeEnum.FINORG.getValue() });
        } else {
            comboItemValues = Arrays.asList(new String[] { CreditorTypeEnum.INNERUNIT.getValue(), 
                    CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue() });
        }
        TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", this.getView());
    }
    
    /**
     * 如果选择结算中心产品，则优先取值融资产品利率
     */
    private void autoWriteRateInfo() {
        String creditorType = (String) this.getModel().getValue("creditortype");
        // 非结算中心时，利率相关字段可编辑
        if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            getView().setEnable(Boolean.TRUE, new String[] { "interestrate", "interesttype",
                    "ratetype", "ratesign", "ratefloatpoint" });
            return;
        }
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        // With the product cleared, every rate field is emptied.
        if (finProduct == null) {
            this.getModel().setValue("ratetype", null);
            this.getModel().setValue("ratesign", null);
            this.getModel().setValue("ratefloatpoint", null);
            this.getModel().setValue("interestrate", null);// 年利率
            this.getModel().setValue("interesttype", null);// 利率类型 
            return;
         // 结算中心产品，重新赋值利率信息
        } else {
            // The rate terms are read from the ifm_ldproduct row with the same id as the chosen
            // product. If none exists, the current rate values stay.
            DynamicObject ldProduct = QueryServiceHelper.queryOne("ifm_ldproduct",
                    "id,ratetype,basis,floatrate,productprice,referrate,ratesignbp,ratefloatpoints",
                    new QFilter[] {new QFilter("id", "=", finProduct.getLong("id"))});
            // 查不到利率时
            if (ldProduct == null) {
                return;
            }
            Long id = ldProduct.getLong("id");
            // The default settlement-centre product leaves rates to the user and only unlocks the
            // fields.
            if (INNER_LOAN_ID.equals(id)) {
                getView().setEnable(Boolean.TRUE, new String[] { "interestrate", "interesttype",
                        "ratetype", "ratesign", "ratefloatpoint" });
                return;
            }
            String ratetype = ldProduct.getString("ratetype");
            boolean isFloatRate = InterestTypeEnum.FLOAT.getValue().equals(ratetype);
            // 利率类型
            this.getModel().setValue("interesttype", ratetype);
            // 年利率
            BigDecimal productRate = ldProduct.getBigDecimal("productprice");
            // Floating products copy reference rate, sign and spread, leaving the executed rate to
            // be derived from them. Other types copy the product price straight into the executed
            // rate and unlock only that field.
            if (isFloatRate) {
                this.getModel().setValue("ratetype", ldProduct.getLong("referrate"));
                // 利差正负号
                this.getModel().setValue("ratesign", ldProduct.getString("ratesignbp"));
                this.getModel().setValue("ratefloatpoint", ldProduct.get("ratefloatpoints"));// 利差基点
            } else {
                // 执行利率
                this.getModel().setValue("interestrate", productRate);
                getView().setEnable(Boolean.TRUE, new String[] { "interestrate" });
            }
        }
    }

    private void setRepayWayComboList() {
        // 债权人类型为结算中心或年利率为空时，不提供需利率计算的还款方式
        String creditorType = (String) this.getModel().getValue("creditortype");
        BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
        List<String> comboItemValues;
        // A settlement-centre creditor or an empty rate gets the restricted list from
        // getRepaymentMode(true).
        if ("settlecenter".equals(creditorType) || EmptyUtil.isEmpty(interestRate)) {
            comboItemValues = this.getRepaymentMode(true);
        } else {
            comboItemValues = this.getRepaymentMode(false);
        }
        TmcViewInputHelper.resetComboItems(comboItemValues, "repaymentway", this.getView());
    }
    
    /**
     * 结束日期需要大于开始日期
     */
    private void termDateChgEvt(String propName, Date oldValue) {
        // When start is not before end, the notice names the field just edited. That field is put
        // back to its old value, and the term and rate recalculation is skipped.
        if (!checkDate()) {
            if (StringUtils.equals("startdate", propName)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("预计开始日必须小于预计结束日期。", "LoanApplyEditPlugin_3", "tmc-cfm-formplugin", new Object[0]));
            } else {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("预计结束日期必须大于预计开始日。", "LoanApplyEditPlugin_4", "tmc-cfm-formplugin", new Object[0]));
            }
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, oldValue);
            return;
        }
        // 重算期限和执行利率
        calcTerm();
        // The rate is recomputed because the market reference rate is looked up at the start date.
        calcInterestRate();
    }
    
    /**
     * 校验日期大小
     * @return
     */
    private boolean checkDate() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date enddate = (Date) this.getModel().getValue("enddate");
        // Empty dates pass, so a half-filled form is not blocked. Otherwise start must be strictly
        // earlier: equal start and end dates fail because compareTo returns 0.
        if (EmptyUtil.isAnyoneEmpty(new Object[] { startDate, enddate }) || startDate.compareTo(enddate) < 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the repayment method values: five are always offered, and three more only when the
     * flag is false, giving eight in that case. Per setRepayWayComboList, the flag is true for
     * settlement-centre creditors and for an empty rate.
     */
    private List<String> getRepaymentMode(Boolean isSettleCenter) {
        List<String> comboItemValues = new ArrayList<>(10);
        comboItemValues.add(RepaymentWayEnum.bqhblsbq.getValue());
        comboItemValues.add(RepaymentWayEnum.dqhblsbq.getValue());
        comboItemValues.add(RepaymentWayEnum.bqhbdqhx.getValue());
        comboItemValues.add(RepaymentWayEnum.dqhbdqhx.getValue());
        comboItemValues.add(RepaymentWayEnum.zdyhk.getValue());
        if (!isSettleCenter) {
            comboItemValues.add(RepaymentWayEnum.debx.getValue());
            comboItemValues.add(RepaymentWayEnum.debj.getValue());
            comboItemValues.add(RepaymentWayEnum.dbdx.getValue());
        }
        return comboItemValues;
    }

    /**
     * @param loanTypeField 借款类型字段key
     * @param creditorField 债权人字段key
     */
    private void setCreditorCaption(String loanTypeField, String creditorField) {
        String loanType = (String) this.getModel().getValue(loanTypeField);
        FieldEdit creditor = (FieldEdit) this.getView().getControl(creditorField);
        // The control's first caption is cached in the page cache under creditor and used as the
        // default afterwards, so overriding it for BANKSLOAN does not lose the original. Both
        // field pairs share this key, so whichever control is read first supplies the default for
        // both.
        if (getPageCache().get("creditor") == null) {
            getPageCache().put("creditor", creditor.getDisplayName().getLocaleValue());
        }
        String caption = getPageCache().get("creditor");
        // For a BANKSLOAN type the caption comes from a form resource; any other type restores the
        // cached one.
        if (LoanTypeEnum.isBanksLoan(loanType)) {
            caption = CfmFormResourceEnum.LoanApplyEditPlugin_5.loadKDString();
        }
        LocaleString loaclStr = new LocaleString(caption);
        creditor.setCaption(loaclStr);
    }
}
