/*
 * Static helpers for loan bill forms. They check an entered repayment date against the loan's
 * dates and build F7 list filters for currency and product factory. They pick the source and
 * target entity and layout ids when pushing a loan to a repayment or interest bill, and tell
 * whether a saved bond bill's interest dates changed. They also check the rate ceiling and floor
 * and set field enable, must-input and combo state for interest calculation. No state is shared
 * besides the logger; isSofr, which needs both issofrrate and iscallcompint true, gates several
 * methods, so iscallcompint must be set before initIntCalBox runs.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.BondTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ProductFactoryCcyRuleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Has no instance state; every method reads and writes only the model, view and event passed to
 * it.
 */
public class LoanBillFormHelper {
    /**
     * Used only by productFactoryF7Evt to record the filter it built.
     */
    private static final Log logger = LogFactory.getLog(LoanBillFormHelper.class);

    /**
     * 获取校验应还日期有效性的结果
     */
    public static String getVolidRepayDateResult(IDataModel model, Date inputRepayDate) {
        // Returns "" when the date is valid, otherwise a localized message naming the violated
        // field and its date. Both inputRepayDate and bizdate must be non-null, since compareTo is
        // called on and with them.
        Date loanDate = (Date) model.getValue("bizdate");
        // 应还日期与放款日期比较
        if(inputRepayDate.compareTo(loanDate) < 0){
            LocaleString loanDateProp = CfmBillCommonHelper.getDisPlayPropName(model, "bizdate");
            return CfmFormResourceEnum.LoanBillFormHelper_0.loadKDString(
                    loanDateProp, DateUtils.formatString(loanDate, "yyyy-MM-dd"));
        }
        // When a renewal expiry exists it replaces expiredate as the upper bound. With expiredate
        // on day 30, renewal on day 60 and input on day 45, this check passes and the expiredate
        // check is skipped.
        Date extendDate = (Date) model.getValue("renewalexpiredate");
        Date expireDate = (Date) model.getValue("expiredate");
        if(EmptyUtil.isNoEmpty(extendDate) && inputRepayDate.compareTo(extendDate) > 0){
            LocaleString dateProp = CfmBillCommonHelper.getDisPlayPropName(model, "renewalexpiredate");
            return CfmFormResourceEnum.LoanBillFormHelper_1.loadKDString(
                    dateProp, DateUtils.formatString(extendDate, "yyyy-MM-dd"));
        }
        // Reached as a bound only without a renewal date; expiredate must then be non-null. As
        // with the renewal check, strict > lets a repayment on the bound date itself pass.
        if(EmptyUtil.isEmpty(extendDate) && inputRepayDate.compareTo(expireDate) > 0){
            LocaleString dateProp = CfmBillCommonHelper.getDisPlayPropName(model, "expiredate");
            return CfmFormResourceEnum.LoanBillFormHelper_1.loadKDString(
                    dateProp, DateUtils.formatString(expireDate, "yyyy-MM-dd"));
        }
        // An empty string means valid, so callers must test for emptiness rather than null.
        return "";
    }

    // 检查应还日期与结束计息日和到期日的关系
    public static String checkForYkx(IDataModel model, Date repaymentDate) {
        // Applies only when LoanBillHelper.isYkx accepts the bill; every other bill gets ""
        // straight away.
        DynamicObject loanBill = model.getDataEntity();
        if(!LoanBillHelper.isYkx(loanBill)){
            return "";
        }
        Date endIntDate = loanBill.getDate("endinstdate");
        // Fails only when the end interest date is strictly after the repayment date, so the two
        // dates may be equal.
        if(endIntDate != null && endIntDate.after(repaymentDate)){
            LocaleString endIntDateProp = CfmBillCommonHelper.getDisPlayPropName(model, "endinstdate");
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_08.loadKDString(
                    endIntDateProp, DateUtils.formatString(endIntDate, "yyyy-MM-dd"));
        }
        Date expireDate = loanBill.getDate("expiredate");
        // Unlike the previous check, equality also fails here: the repayment date must fall
        // strictly after expiredate. Both checks use the same message key with a different field
        // name and date.
        if(expireDate != null && expireDate.compareTo(repaymentDate) >= 0){
            LocaleString expireDateProp = CfmBillCommonHelper.getDisPlayPropName(model, "expiredate");
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_08.loadKDString(
                    expireDateProp, DateUtils.formatString(expireDate, "yyyy-MM-dd"));
        }
        return "";
    }

    /**
     * Overload that reads the product factory from the model's productfactory field and delegates.
     */
    public static void currencyF7Evt(BeforeF7SelectEvent evt,IDataModel model,IFormView view) {
        DynamicObject pf = (DynamicObject) model.getValue("productfactory");
        currencyF7Evt(evt, model, view, pf);
    }

    public static void currencyF7Evt(BeforeF7SelectEvent evt,IDataModel model,IFormView view, DynamicObject pf) {
        // Without a product factory the F7 opens with no filter and is not cancelled.
        if (EmptyUtil.isEmpty(pf)){
            return;
        }
        // Reloads the full product factory by primary key and entity name, so currencyrule and the
        // currency collection are read from the stored record.
        pf = TmcDataServiceHelper.loadSingle(pf.getPkValue(), pf.getDynamicObjectType().getName());
        String currencyRule = pf.getString("currencyrule");
        QFilter qf = null;

        // Each rule sets qf; "nocurrency" and any unmatched rule leave it null, so the list filter
        // is then set to null.
        switch (currencyRule){
            case "assigncurrency":
                DynamicObjectCollection currencCol = pf.getDynamicObjectCollection("currency");
                // Multi-select base data rows carry the referenced currency id in fbasedataid_id;
                // these ids form the "in" list.
                List<Long> curIds = currencCol.stream().map(v->v.getLong("fbasedataid_id")).collect(Collectors.toList());
                qf = new QFilter("id","in", curIds);
                break;
            case "foreigncurrency":
                // Foreign-currency factories exclude the main org's base currency. If the org has
                // none, the F7 is cancelled and the user is told, returning before any filter is
                // set.
                DynamicObject currency = getCasBaseCurrency(model);
                if(currency != null){
                    qf = new QFilter("id", "!=", currency.getPkValue());
                }else {
                    evt.setCancel(true);
                    // The main org field name comes from the entity type, and the org's name is
                    // put into the tip.
                    String orgName = ((DynamicObject)model.getValue(model.getDataEntityType().getMainOrg())).getString("name");
                    view.showTipNotification(String.format(ResManager.loadKDString("%s组织未设置本位币，请在资金结算初始化。", "LoanBillHelper_5", "tmc-cfm-common"), orgName));
                    return;
                }
                break;
            case "basecurrency":
                // Base-currency factories allow only the org's base currency, with the same
                // cancel-and-tip path when it is missing.
                DynamicObject baseCurrency = getCasBaseCurrency(model);
                if(baseCurrency != null){
                    qf = new QFilter("id", "=", baseCurrency.getPkValue());
                }else {
                    evt.setCancel(true);
                    String orgName = ((DynamicObject)model.getValue(model.getDataEntityType().getMainOrg())).getString("name");
                    view.showTipNotification(String.format(ResManager.loadKDString("%s组织未设置本位币，请在资金结算初始化。", "LoanBillHelper_5", "tmc-cfm-common"), orgName));
                    return;
                }
                break;
            case "nocurrency":
                break;
        }
        // Assumes the F7 shows a list; the filter is set on its list filter parameter.
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().setFilter(qf);
    }


    public static void productFactoryF7Evt(BeforeF7SelectEvent evt,IDataModel model,IFormView view) {
        // Cancels and returns when loantype or currency is empty, which makes the later
        // currency.getPkValue() calls safe.
        if(isEmpty(evt, model, view)){
            return;
        }

        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        String loantype = (String) model.getValue("loantype");
        // Starts the filter with factories whose biztype equals the bill's loan type; every later
        // condition is ANDed onto it.
        QFilter qf = new QFilter("biztype","=",loantype);

        //产品  筛选
        DynamicObject finproduct =  (DynamicObject) model.getValue("finproduct");
        if(EmptyUtil.isNoEmpty(finproduct)){
            // Keeps factories tied to the chosen finproduct or whose finproduct is 0.
            QFilter fpQFilter= new QFilter("finproduct","=",finproduct.getPkValue());
            fpQFilter.or(new QFilter("finproduct","=",0));
            qf.and(fpQFilter);
        }

        String rateType = (String) model.getValue("interesttype");
        // Rate type must match the bill's interest type; the bond conditions below are ANDed on
        // top and can only narrow this.
        qf.and(new QFilter("ratetype","=", rateType));
        if (BizTypeEnum.BOND.getValue().equals(loantype)) {
            String bondtype = (String) model.getValue("bondtype");
            //固息债券 只能选择固息或协议利率
            if (BondTypeEnum.FIXEDRATEBOND.getValue().equals(bondtype)) {
                qf.and(new QFilter("ratetype", "in", new String[]{InterestTypeEnum.FIXED.getValue(),
                        InterestTypeEnum.AGREE.getValue()}));
            }
            //浮息债券只能选择浮动利率
            if (BondTypeEnum.FLOATRATEBOND.getValue().equals(bondtype)) {
                qf.and(new QFilter("ratetype", "=", InterestTypeEnum.FLOAT.getValue()));
            }
        }

        String creditorType = (String)model.getValue("creditortype");
        // The creditor type filter is added only when the bill has one.
        if(EmptyUtil.isNoEmpty(creditorType)){
            qf.and(new QFilter("creditortype", "=", creditorType));
        }

        DynamicObject currency = (DynamicObject) model.getValue("currency");
        DynamicObject baseCurrency = getCasBaseCurrency(model);

        // Currency rule group, ORed together: nocurrency always matches, and assigncurrency
        // matches when the factory's currency list contains the bill currency. The base and
        // foreign rules join only when the org has a base currency. For a bill in the org's base
        // currency, basecurrency is added; for any other currency, foreign is added; never both.
        QFilter cnyQF= new QFilter("currencyrule","=", ProductFactoryCcyRuleEnum.NOCURRENCY.getValue());
        cnyQF.or(new QFilter("currencyrule","=", ProductFactoryCcyRuleEnum.ASSIGNCURRENCY.getValue()).and(new QFilter("currency.fbasedataid","=", currency.getPkValue())));
        if (baseCurrency != null && currency.getPkValue().equals(baseCurrency.getPkValue())) {
            cnyQF.or(new QFilter("currencyrule", "=",ProductFactoryCcyRuleEnum.BASECURRENCY.getValue()));
        }
        if(baseCurrency != null && !currency.getPkValue().equals(baseCurrency.getPkValue())){
            cnyQF.or(new QFilter("currencyrule", "=",ProductFactoryCcyRuleEnum.FOREGINCURRENCY.getValue()));
        }

        // The whole currency group is ANDed onto the rest.
        qf.and(cnyQF);
        logger.info("融资模型的过滤条件qf={}",qf.toString());

        sp.getListFilterParameter().setFilter(qf);
    }

    private static boolean isEmpty(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        String loantype = (String) model.getValue("loantype");
        DynamicObject currency =  (DynamicObject) model.getValue("currency");
        // If both are empty, the tip names loantype, because it is checked first.
        if(EmptyUtil.isEmpty(loantype) || EmptyUtil.isEmpty(currency)){
            evt.setCancel(true);
            view.showTipNotification(ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04", "tmc-cfm-formplugin", new Object[]{CfmBillCommonHelper.getPropLocalDisplayName(view, EmptyUtil.isEmpty(loantype)?"loantype":"currency")}));
            return true;
        }
        return false;
    }

    private static DynamicObject getCasBaseCurrency(IDataModel model){
        // The main org field must hold a value, since its pk is read and cast to Long. Callers
        // treat a null result as an org with no base currency.
        String mainOrgPropName = model.getDataEntityType().getMainOrg();
        DynamicObject cp = (DynamicObject)model.getValue(mainOrgPropName);
        Long cpId = (Long) cp.getPkValue();
        return TmcBusinessBaseHelper.getCasBaseCurrency(cpId);
    }

    /**
     * 放款单下推还款单
     */
    public static void pushRepaymentbill(IFormView view, Long loanId) {
        // Loads only id, loantype and loancontractbill. The defaults push cfm_loanbill to
        // cfm_repaymentbill with layout cfm_repaymentbill_b_l.
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanId, "cfm_loanbill", "id,loantype,loancontractbill");
        String srcEntityNumber = "cfm_loanbill";
        // 获取转出单据界面标识
        String srcLayoutFormId = CfmBillCommonHelper.getFormIdByShowParameter(view);
        String targetEntityNumber = "cfm_repaymentbill";
        String targetLayoutFormId = "cfm_repaymentbill_b_l";
        String biztype = loanBill.getString("loantype");
        // The source layout prefix is checked before the loan type, so a "cim" or "ifm" source
        // form keeps its own targets even for a bond loan type.
        if(srcLayoutFormId.startsWith("cim")){
        	srcEntityNumber = "cim_invest_loanbill";
        	targetEntityNumber = "cim_invest_repaybill";
        	targetLayoutFormId = "cim_invest_repaybill";
        } else if(srcLayoutFormId.startsWith("ifm")){
            srcEntityNumber = "ifm_loanbill";
            targetEntityNumber = "ifm_repaymentbill";
            targetLayoutFormId = "ifm_repaymentbill";
        }else if(BizTypeEnum.BOND.getValue().equals(biztype)){
            srcEntityNumber = "cfm_loanbill_bond";
            targetEntityNumber = "cfm_repaymentbill";
            targetLayoutFormId = "cfm_repaymentbill_bond";
        }else if(BizTypeEnum.ENTRUST.getValue().equals(biztype) || BizTypeEnum.EC.getValue().equals(biztype)){
            targetLayoutFormId = "cfm_repaymentbill_e_l";
        }
        // 执行下推操作
        TmcBotpHelper.doPush(view, loanId, srcEntityNumber, targetEntityNumber, srcLayoutFormId, targetLayoutFormId);
    }

    public static boolean isLoanBillBondAndPerpetual(IFormView view, IDataModel model) {
        // Returns true only on the cfm_loanbill_bond form with a finproduct flagged perpetualbond;
        // without a finproduct it returns false.
        DynamicObject finProduct = (DynamicObject) model.getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)){
            return false;
        }
        return StringUtils.equals("cfm_loanbill_bond",view.getFormShowParameter().getFormId()) && finProduct.getBoolean("perpetualbond");
    }

    /**
     * 比对起息日，到期日，定息基准日，定息周期等字段，有变化返回true
     */
    public static boolean judgeDataIsChanged(IDataModel model) {
        // Loads the stored bond bill by the model's pk and compares it with the values now on the
        // model. A bill that is not saved yet loads nothing and counts as unchanged.
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle("cfm_loanbill_bond",
                "bizdate,startintdate,expiredate,rateadjustdate,rateadjustcycletype,rateadjustcycle,interesttype"
                , new QFilter[]{new QFilter("id", "=", model.getDataEntity().getPkValue())});
        if (EmptyUtil.isEmpty(bondBill)) {
            return false;
        }
        // The branch follows the stored interesttype, not the one now on the model.
        if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), bondBill.getString("interesttype"))) {
            Date oldIntDate = bondBill.getDate("startintdate");
            Date newIntDate = (Date) model.getValue("startintdate");
            // Each date and cycle type is compared only when both old and new are non-empty, so
            // filling in or clearing a value does not count as a change.
            if (EmptyUtil.isNoEmpty(oldIntDate) && EmptyUtil.isNoEmpty(newIntDate) && oldIntDate.compareTo(newIntDate) != 0) {
                return true;
            }
            Date oldExpireDate = bondBill.getDate("expiredate");
            Date newExpireDate = (Date) model.getValue("expiredate");
            if (EmptyUtil.isNoEmpty(oldExpireDate) && EmptyUtil.isNoEmpty(newExpireDate) && oldExpireDate.compareTo(newExpireDate) != 0) {
                return true;
            }

            Date oldRateAdjustDate = bondBill.getDate("rateadjustdate");
            Date newRateAdjustDate = (Date) model.getValue("rateadjustdate");
            if (EmptyUtil.isNoEmpty(oldRateAdjustDate) && EmptyUtil.isNoEmpty(newRateAdjustDate) && oldRateAdjustDate.compareTo(newRateAdjustDate) != 0) {
                return true;
            }
            String oldAdjustCycleKey = bondBill.getString("rateadjustcycletype");
            String newAdjustCycleKey = (String) model.getValue("rateadjustcycletype");
            if (EmptyUtil.isNoEmpty(oldAdjustCycleKey) && EmptyUtil.isNoEmpty(newAdjustCycleKey) && !oldAdjustCycleKey.equals(newAdjustCycleKey)) {
                return true;
            }

            int oldAdjustCycleVal = bondBill.getInt("rateadjustcycle");
            // The cycle count is always compared; the (int) cast needs a non-null model value.
            int newAdjustCycleVal = (int) model.getValue("rateadjustcycle");
            if (oldAdjustCycleVal != newAdjustCycleVal) {
                return true;
            }
        } else {
            // Non-float bills compare only the earlier of bizdate and startintdate. Old biz day 5
            // and int day 8 give 5; new biz day 5 and int day 3 give 3, so it changed. New int day
            // 10 would still give 5, so it is unchanged.
            Date oldBizDate = bondBill.getDate("bizdate");
            Date oldIntDate = bondBill.getDate("startintdate");

            Date newIntDate = (Date) model.getValue("startintdate");
            Date newBizDate = (Date) model.getValue("bizdate");

            // If any of the four dates is missing, it reports no change.
            if (EmptyUtil.isAnyoneEmpty(new Object[]{oldBizDate, oldIntDate, newIntDate, newBizDate})) {
                return false;
            }

            Date oldMin = oldBizDate.compareTo(oldIntDate) <= 0 ? oldBizDate : oldIntDate;
            Date newMin = newBizDate.compareTo(newIntDate) <= 0 ? newBizDate : newIntDate;

            if (oldMin.compareTo(newMin) != 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * 贷款下推付息单
     */
    public static void pushInterestBill(IFormView view, Long loanId){
        // 获取转出单据界面标识
        String srcLayoutFormId = CfmBillCommonHelper.getFormIdByShowParameter(view);
        // Unlike pushRepaymentbill, the choice rests only on the exact source layout id, not the
        // loan type. Any unlisted layout keeps the cfm_loanbill to cfm_interestbill defaults.
        String targetLayoutFormId = "cfm_interestbill";
        String targetEntityNumber = "cfm_interestbill";
        String srcEntityNumber = "cfm_loanbill";
        // The _b_l and _e_l layouts change only the target layout; the entities stay the defaults.
        if("cfm_loanbill_b_l".equals(srcLayoutFormId)){
            targetLayoutFormId = "cfm_interestbill_b";
        }else if("cfm_loanbill_e_l".equals(srcLayoutFormId)){
            targetLayoutFormId = "cfm_interestbill_e";
        }else if("cfm_loanbill_bond".equals(srcLayoutFormId)){
            srcEntityNumber = "cfm_loanbill_bond";
            targetLayoutFormId = "cfm_interestbill_bond";
        }else if("cim_invest_loanbill".equals(srcLayoutFormId)){
            srcEntityNumber = "cim_invest_loanbill";
            targetLayoutFormId = "cim_invest_interestbill";
            targetEntityNumber = "cim_invest_interestbill";
        } else if("ifm_loanbill".equals(srcLayoutFormId)){
            srcEntityNumber = "ifm_loanbill";
            targetLayoutFormId = "ifm_interestbill";
            targetEntityNumber = "ifm_interestbill";
        }
        TmcBotpHelper.doPush(view, loanId, srcEntityNumber, targetEntityNumber, srcLayoutFormId, targetLayoutFormId);
    }

    public static boolean isLoanBillBondAndExpireDateNull(IFormView view, IDataModel model) {
        // Same test as isLoanBillBondAndPerpetual, with an empty expiredate also required.
        DynamicObject finProduct = (DynamicObject) model.getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)){
            return false;
        }
        return StringUtils.equals("cfm_loanbill_bond",view.getFormShowParameter().getFormId()) && finProduct.getBoolean("perpetualbond")
                && EmptyUtil.isEmpty(model.getValue("expiredate"));
    }

    public static void validateRateRangeLimit(BeforeDoOperationEventArgs evt, IFormView view, IDataModel model) {
        // 利率上下限应在固息票率上下合理
        BigDecimal rateCeil = (BigDecimal) model.getValue("rateceil");
        BigDecimal rateFloor = (BigDecimal) model.getValue("ratefloor");
        // Equal bounds fail: ceiling 5 and floor 5 cancel, since the ceiling must be strictly
        // greater.
        if(!EmptyUtil.isAnyoneEmpty(rateCeil, rateFloor) && rateCeil.compareTo(rateFloor) <= 0){
            view.showTipNotification(ResManager.loadKDString("利率上限需大于利率下限。", "LoanBillHelper_2", "tmc-cfm-common"));
            evt.setCancel(true);
        }
        BigDecimal loanRate = (BigDecimal) model.getValue("loanrate");
        // Without a loan rate, only the ceiling-versus-floor rule applies.
        if(EmptyUtil.isEmpty(loanRate)){
            return;
        }
        // The ceiling may equal the loan rate; ceiling 4.5 with rate 5 cancels.
        if(EmptyUtil.isNoEmpty(rateCeil) && rateCeil.compareTo(loanRate) < 0){
            view.showTipNotification(ResManager.loadKDString("利率上限需大于等于固息票率。", "LoanBillHelper_3", "tmc-cfm-common"));
            evt.setCancel(true);
        }
        // The floor must not be above the loan rate. Together with the ceiling check, this means
        // the loan rate must lie within both bounds.
        if(EmptyUtil.isNoEmpty(rateFloor) && rateFloor.compareTo(loanRate) > 0){
            view.showTipNotification(ResManager.loadKDString("利率下限需小于等于固息票率。", "LoanBillHelper_4", "tmc-cfm-common"));
            evt.setCancel(true);
        }
    }

    public static void setInterestSettledPlan(IDataModel model, IFormView view, boolean isNot0Rate) {
        String repaymentWay = (String) model.getValue("repaymentway");
        RepaymentWayEnum repaywayEnum = RepaymentWayEnum.getByValue(repaymentWay);
        String settleIntMode = (String) model.getValue("settleintmode");
        // The plan can be required only for the bqhbdqhx and dqhbdqhx repayment ways, or for zdyhk
        // when the settle mode is gdpljx.
        boolean isMustInputByRepayWay =
                repaywayEnum == RepaymentWayEnum.bqhbdqhx || repaywayEnum == RepaymentWayEnum.dqhbdqhx || (repaywayEnum == RepaymentWayEnum.zdyhk && SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode));
        String interestType = (String) model.getValue("interesttype");
        //非浮动利率且零利率时 付息计划清空且设置非必录
        if (isMustInputByRepayWay) {
            // Reduces to: floating rate, or a non-zero rate. A fixed zero-rate bill has its plan
            // cleared and made optional.
            if (InterestTypeEnum.isFloat(interestType) || (!InterestTypeEnum.isFloat(interestType) && isNot0Rate)){
                TmcViewInputHelper.registerMustInput(view, true, new String[]{"interestsettledplan"});
            }else {
                model.setValue("interestsettledplan", null);
                TmcViewInputHelper.registerMustInput(view, false, new String[]{"interestsettledplan"});
            }
        } else {
            // Every other repayment way clears the plan and drops the requirement.
            model.setValue("interestsettledplan", null);
            TmcViewInputHelper.registerMustInput(view, false, new String[]{"interestsettledplan"});
        }
    }

    public static void initIntCalBox(IDataModel model, IFormView view) {
        String loanType = (String) model.getValue("loantype");
        // Bond loans keep their interest calculation combo untouched.
        if(BizTypeEnum.isBond(loanType)){
            return;
        }
        List<String> comboItemValues = new ArrayList<>(10);
        // For SOFR compound interest, only compcallint is offered and selected.
        if(isSofr(model)){
            comboItemValues.add(IntCalMethodEnum.compcallint.getValue());
            model.setValue("intcalmethod", IntCalMethodEnum.compcallint.getValue());
            TmcViewInputHelper.resetComboItems(comboItemValues, "intcalmethod", view);
            return;
        }
        comboItemValues.add(IntCalMethodEnum.onecallint.getValue());
        comboItemValues.add(IntCalMethodEnum.periodcallint.getValue());
        comboItemValues.add(IntCalMethodEnum.totalcallint.getValue());
        // Otherwise three methods are offered, and the value is reset to totalcallint on every
        // call, replacing any earlier choice.
        model.setValue("intcalmethod", IntCalMethodEnum.totalcallint.getValue());
        TmcViewInputHelper.resetComboItems(comboItemValues, "intcalmethod", view);
    }

    public static void resetRateResetCycleDate(IDataModel model, String propName) {
        // propName names the start date field. The rate adjust date is recomputed only for SOFR
        // bills that have a work calendar and a start date.
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) model.getValue("workcalendar");
        Date startDate = (Date) model.getValue(propName);
        if(EmptyUtil.isEmpty(workCalendar) || EmptyUtil.isEmpty(startDate) || !isSofr(model)){
            return;
        }
        // rateresetdays must be non-null for the int cast. The date comes from
        // CfmBillCommonHelper.getLastDayByWorkCalendar using the calendars, the reset days and the
        // start date.
        int resetDays = (int) model.getValue("rateresetdays");
        Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar, resetDays, startDate, 1);
        model.setValue("rateadjustdate", rateResetCycleDate);
    }

    public static void rateAdjustDateChgEvt(IDataModel model, String propName) {
        // The reverse of resetRateResetCycleDate: it turns a chosen rate adjust date back into a
        // workday count between it and the start date, stored in rateresetdays.
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) model.getValue("workcalendar");
        Date startDate = (Date) model.getValue(propName);
        Date rateAdjustDate = (Date) model.getValue("rateadjustdate");
        if(!isSofr(model) || EmptyUtil.isEmpty(workCalendar) || EmptyUtil.isEmpty(startDate) || EmptyUtil.isEmpty(rateAdjustDate)){
            return;
        }
        // Each multi-select row holds the calendar under fbasedataid; its id is collected into the
        // array the workday count needs.
        Long[] wcIds = workCalendar.stream().map(w->w.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()).toArray(new Long[1]);
        model.setValue("rateresetdays", CfmBillCommonHelper.getWorkDayCount(wcIds, rateAdjustDate, startDate));
    }

    /**
     * 利率为SOFR复息时，利率加减字段不可用并置为加，工作日历按重置调整规则设置必录
     */
    public static void initEnableMustInputBySofr(IDataModel model, IFormView view) {
        // Does nothing for non-SOFR bills. SOFR bills get ratesign locked to ADD, and the work
        // calendar is required unless the reset adjust rule means no adjustment.
        if(isSofr(model)){
            view.setEnable(false, new String[]{"ratesign"});
            model.setValue("ratesign", RateSignEnum.ADD.getValue());
            String rateResetAdjustRule = (String) model.getValue("rateresetadjustrule");
            TmcViewInputHelper.registerMustInput(view, !AdjustMethodEnum.isNoAdjust(rateResetAdjustRule), new String[]{"workcalendar"});
        }
    }

    /**
     * 是否sofr利率变更事件处理：取消复息计算，并重置计息方式
     */
    public static void isSofrRateChgEvt(IDataModel model, IFormView view) {
        // Clearing iscallcompint makes isSofr false, so initIntCalBox then restores the
        // three-method list with totalcallint for non-bond loans.
        model.setValue("iscallcompint", false);
        LoanBillFormHelper.initIntCalBox(model, view);
    }

    public static void isCallCompIntEvt(IDataModel model, IFormView view){
        // When on, ratesign is forced to ADD and locked. When off, it is unlocked but keeps its
        // value. The combo then shows compcallint alone only if issofrrate is also true.
        boolean isCallCompInt = (boolean)model.getValue("iscallcompint");
        if(isCallCompInt){
            model.setValue("ratesign", RateSignEnum.ADD.getValue());
        }
        view.setEnable(!isCallCompInt,"ratesign");
        LoanBillFormHelper.initIntCalBox(model, view);
    }

    public static void rateResetAdjustRule(IDataModel model, IFormView view){
        String rateResetAdjustRule = (String) model.getValue("rateresetadjustrule");
        // Same must-input rule for workcalendar as in initEnableMustInputBySofr, but applied
        // whether or not the rate is SOFR.
        TmcViewInputHelper.registerMustInput(view, !AdjustMethodEnum.isNoAdjust(rateResetAdjustRule), new String[]{"workcalendar"});
    }

    /**
     * 是否为sofr复息计算的利率
     *
     * @param model
     * @return true - sofr利率，false - 非sofr利率
     */
    public static boolean isSofr(IDataModel model) {
        // Both flags must be true; the boolean casts need both model values to be non-null.
        boolean isSofrRate = (boolean) model.getValue("issofrrate");
        boolean isCallCompInt = (boolean)model.getValue("iscallcompint");
        return isSofrRate && isCallCompInt;
    }

    /**
     * 校验贷款合同是否已被提款申请或按提款计划提款使用
     * @param contractBill - 贷款合同
     * @param evtArgs - 操作事件参数
     * @param view - 视图
     */
    public static void validateIsDrawByPlan(DynamicObject contractBill, BeforeDoOperationEventArgs evtArgs,
                                            IFormView view) {
        // Contracts without drawdown plan entries pass straight away.
        DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
        if (EmptyUtil.isEmpty(drawPlans)) {
            return;
        }
        // 校验未确认的放款单
        QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
        QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObjectCollection loanBills = QueryServiceHelper.query(
                "cfm_loanbill", "billno", new QFilter[]{qFilter, confirmFilter});
        if (EmptyUtil.isNoEmpty(loanBills)) {
            String loanName = CfmBillCommonHelper.getLoanNameByDataSource(contractBill.getString("datasource"));
            view.showTipNotification(CfmBusinessResourceEnum.ContractAutoDrawValidator_3.loadKDString(
                    loanName, loanBills.get(0).getString("billno")));
            evtArgs.setCancel(true);
            return;
        }
        // 校验未完成的提款申请单
        QFilter applyFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
        // Draw applications in APPLY, HANDING or NOTHAND status against this contract also block;
        // other statuses do not.
        QFilter businessFilter =
                new QFilter("businessstatus", "in",
                        Arrays.asList(ApplyBusinessStatusEnum.APPLY.getValue(),
                                ApplyBusinessStatusEnum.HANDING.getValue(),
                                ApplyBusinessStatusEnum.NOTHAND.getValue()));
        DynamicObjectCollection drawApplyBills = QueryServiceHelper.query(
                "cfm_draw_apply", "billno", new QFilter[]{applyFilter, businessFilter});
        if (EmptyUtil.isNoEmpty(drawApplyBills)) {
            view.showTipNotification(CfmBusinessResourceEnum.ContractAutoDrawValidator_4.loadKDString(
                    drawApplyBills.get(0).getString("billno")));
            evtArgs.setCancel(true);
        }
    }
}
