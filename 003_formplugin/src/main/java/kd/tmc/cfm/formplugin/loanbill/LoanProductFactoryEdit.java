/*
 * Edits the product factory and interest terms on a loan contract form. The product factory lookup
 * goes through LoanBillFormHelper when it is opened. After binding, the interest calculation
 * method rebuilds the basis choices. Picking a product factory either copies its repayment and
 * interest settings onto the form or restores the linked contract's values through revertValue and
 * setValue. The SOFR rate sign and the next rate adjustment date are then recomputed from the
 * resulting model values.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.helper.IntcalMethodChgHelper;

/**
 * @Description 贷款合同产品要素纯编辑界面插件
 */
public class LoanProductFactoryEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // The listener is only attached when the form actually contains the productfactory
        // control, so layouts without it are left alone.
        BasedataEdit productFactory = (BasedataEdit) this.getControl("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            productFactory.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the productfactory lookup is customised; other F7 sources pass through unchanged.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "productfactory":
                LoanBillFormHelper.productFactoryF7Evt(evt, this.getModel(), this.getView());
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Passing false rebuilds the basis options without overwriting the basis already stored on
        // the bill.
        this.intcalMethodChgEvt(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // A product factory change first applies or restores the factory settings, then recomputes
        // the rate adjustment date from the resulting reset days.
        if ("productfactory".equals(propName)) {
            this.productFactoryChgEvt();
            this.resetRateResetCycleDate();
        }
        switch (propName) {
            case "productfactory":
                this.productFactoryChgEvt();
                this.resetRateResetCycleDate();
                break;
            // A changed interest method also resets basis to the first allowed option.
            case "intcalmethod":
                this.intcalMethodChgEvt(true);
                break;
        }
    }

    /**
     * 功能描述: 计息方式改变事件
     * @param: [isChgEvt]：true-改变计息方式，false-不改变计息方式
     * @return: void
     */
    private void intcalMethodChgEvt(boolean isChgEvt) {
        String intcalMethod = (String) this.getModel().getValue("intcalmethod");
        String billStatus = (String) this.getModel().getValue("billstatus");
        ComboEdit basis = this.getControl("basis");
        // Nothing is done when the basis control is absent or no interest method is chosen, so the
        // existing combo items stay as they are.
        if (basis == null || EmptyUtil.isEmpty(intcalMethod)) {
            return;
        }
        // The allowed basis options depend on both the interest method and the bill status.
        List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod, billStatus);
        basis.setComboItems(comboItems);
        // Basis is only overwritten when the user changed the method and at least one option
        // exists; an empty option list leaves basis untouched.
        if (isChgEvt && EmptyUtil.isNoEmpty(comboItems)) {
            this.getModel().setValue("basis", comboItems.get(0).getValue());
        }
    }

    /** 产品要素变化事件 */
    private void productFactoryChgEvt(){
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        DynamicObject pf = loanContract.getDynamicObject("productfactory");
        DynamicObject newPf = (DynamicObject) this.getModel().getValue("productfactory");
        // Clearing the field, or reselecting the factory the contract already has, restores the
        // contract's own terms instead of loading a factory.
        if (newPf == null || (pf != null && (pf.getLong("id") == newPf.getLong("id")))) {
            this.revertValue();
        } else {
            // The lookup value holds only some fields, so the full factory record is loaded before
            // its settings are read.
            newPf = TmcDataServiceHelper.loadSingle(newPf.getPkValue(), newPf.getDynamicObjectType().getName());
            this.getModel().setValue("repaymentway", newPf.getString("repaymentmode"));
            // Interest terms are copied only when the factory charges interest; otherwise basis
            // and rate adjust style are cleared while repayment way keeps the factory value.
            if (newPf.getBoolean("iscallint")) {
                this.getModel().setValue("settleintmode", newPf.getString("settleintmode"));
                this.getModel().setValue("basis", newPf.getString("basis"));
                String rateAdjustMethod = newPf.getString("rateadjustmethod");
                this.getModel().setValue("rateadjuststyle", rateAdjustMethod);
                // Reset days only matter for cycle and after-interest adjustment styles, so other
                // styles keep the current value.
                if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod)) {
                    this.getModel().setValue("rateresetdays", newPf.getInt("rateresetdays"));
                }
                this.getModel().setValue("rateresetadjustrule", newPf.getString("rateresetadjustrule"));
                this.getModel().setValue("intcalmethod", newPf.getString("intcalmethod"));
                this.getModel().setValue("issofrrate", newPf.getString("issofrrate"));
                this.getModel().setValue("iscallcompint", newPf.getString("iscallcompint"));
            }else{
                this.getModel().setValue("basis", null);
                this.getModel().setValue("rateadjuststyle", null);
            }
        }
        // SOFR pricing always uses the add sign, so the field is forced to ADD and locked; without
        // SOFR it is editable again.
        if (this.isSofr()) {
            this.getModel().setValue("ratesign",RateSignEnum.ADD.getValue());
        }
        this.getView().setEnable(!isSofr(),"ratesign");
    }

    /** 恢复参数的值 */
    private void revertValue() {
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        String bizType = (String) this.getModel().getValue("loantype");
        // Non-bond loans copy every term from the contract. Bonds with no factory on the contract
        // get the fixed defaults below. Bonds whose contract has a factory are left unchanged.
        if (!BizTypeEnum.isBond(bizType)) {
            setValue(loanContract.getString("repaymentway"),
                    loanContract.getString("settleintmode"),
                    loanContract.getString("basis"),
                    loanContract.getString("rateadjuststyle"),
                    loanContract.getInt("rateresetdays"),
                    loanContract.getBoolean("issofrrate"),
                    loanContract.getBoolean("iscallcompint"));
        } else {
            DynamicObject productFactory = loanContract.getDynamicObject("productfactory");
            if (EmptyUtil.isEmpty(productFactory)) {
                setValue(RepaymentWayEnum.bqhbdqhx.getValue(), SettleIntModeEnum.gdpljx.getValue(),
                        BasisEnum.Actual_360.getValue(),
                        RateAdjustStyleEnum.CYCLE.getValue(),0, false, false);
            }
        }
    }

    /** 为单据头设值 */
    private void setValue(String repaymentWay,String settelIntMode,String basis,String rateAdjustMethod,int rateResetDays,boolean isSofrRate, boolean isCallCompInt) {
        this.getModel().setValue("repaymentway", repaymentWay);
        this.getModel().setValue("settleintmode", settelIntMode);
        this.getModel().setValue("basis", basis);
        this.getModel().setValue("rateadjuststyle", rateAdjustMethod);
        this.getModel().setValue("issofrrate",isSofrRate);
        this.getModel().setValue("iscallcompint", isCallCompInt);
        // Same rule as for a loaded factory: reset days are written only for cycle or
        // after-interest styles.
        if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod)) {
            this.getModel().setValue("rateresetdays", rateResetDays);
        }
    }

    /** 采用SOFR计算收息时，基准日改变的下一调整日期也会改变 */
    private void resetRateResetCycleDate() {
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
        Date startDate = (Date) this.getModel().getValue("startintdate");
        // The date is only recomputed when a work calendar and an interest start date exist and
        // SOFR pricing is on; otherwise rateadjustdate keeps its value.
        if (!EmptyUtil.isEmpty(workCalendar) && !EmptyUtil.isEmpty(startDate) && this.isSofr()) {
            int resetDays = (Integer) this.getModel().getValue("rateresetdays");
            // The helper walks the work calendar from the start date using the reset day count to
            // give the next adjustment date.
            Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar, resetDays, startDate, 1);
            this.getModel().setValue("rateadjustdate", rateResetCycleDate);
        }
    }

    /** 是否采用SOFR计算收息 */
    private boolean isSofr() {
        return LoanBillFormHelper.isSofr(this.getModel());
    }
}
