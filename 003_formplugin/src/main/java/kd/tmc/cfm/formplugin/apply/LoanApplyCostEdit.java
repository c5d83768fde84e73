/*
 * Maintains the cost section of a loan application. Its core is a "costentry" grid whose first row
 * holds the interest cost derived from rate, amount and term. The grid's amounts add up to a total
 * comprehensive cost, and that total gives an annualised cost rate. The isneedscheme flag shows or
 * hides the cost panel and decides when the grid is rebuilt with only the interest row. Edits to
 * dates, amount or rate recompute that interest row, and edits to any row's costamt recompute the
 * total and the rate. When data is bound, the actual comprehensive cost and rate for the saved
 * bill are fetched from the cost service and written to either the scheme fields or the non-scheme
 * fields.
 */
package kd.tmc.cfm.formplugin.apply;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.tmc.cfm.mservice.api.CompCostService;
import kd.tmc.cfm.mservice.compcost.CompCostServiceImpl;
import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanApplyCostEdit extends AbstractBillPlugIn {
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // A click on the textcost text is forwarded to the samplecost base-data picker, and the
        // chosen item then arrives through propertyChanged.
        this.addClickListeners("textcost");
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化费用
        schemeControlEvt(true, false);
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        schemeControlEvt(false, false);
        calcFactCompCost();
    }
    
    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof TextEdit 
                && StringUtils.equals("textcost", ((TextEdit)evt.getSource()).getFieldKey())) {
            ((BasedataEdit)this.getControl("samplecost")).click();
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "isneedscheme":
                schemeControlEvt(true, false);
                break;
            case "startdate":
            case "enddate":
            case "amount":
            case "interestrate":
                calcInstCostAmt();
                break;
            case "samplecost":
                sampleCostEvt();
                break;
            case "costamt":
                calcCompCostAmt();
                break;
        }
    }
    
    /**
     * isByImport forces the grid back to a single interest row, and the total and rate are then
     * recomputed.
     */
    public void afterImportData(ImportDataEventArgs e) {
        schemeControlEvt(false, true);
        calcCompCostAmt();
    }
    
    private void schemeControlEvt(boolean isNewData, boolean isByImport) {
        boolean needScheme = (boolean)this.getModel().getValue("isneedscheme");
        // The cost panel is visible only when no scheme is needed.
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"costpanel"}, !needScheme);
        int entryRowCount = getModel().getEntryRowCount("costentry");
        // The grid is reset when a new bill or an isneedscheme toggle has no scheme, when an
        // existing bill's grid is empty, or on any import; toggling to needing a scheme keeps the
        // existing rows.
        if (!needScheme && isNewData || !isNewData && entryRowCount < 1 || isByImport) {
            getModel().deleteEntryData("costentry");
            getModel().insertEntryRow("costentry", 1);
            String textCost = ResManager.loadKDString("利息", "LoanApplySchemeEditPlugin_2", "tmc-cfm-formplugin");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "textcost", textCost, 0);
            calcInstCostAmt();
        }
        // Row 0, the interest row, is locked so its name, rate and amount come only from
        // calcInstCostAmt; the check uses the row count taken before any reset.
        if (entryRowCount > 0) {
            getView().setEnable(false, 0, new String[]{"textcost", "costrate", "costamt"});
        }
    }
    
    private void sampleCostEvt() {
        boolean isNeedScheme = (boolean)getModel().getValue("isneedscheme");
        DynamicObject sampleCost = (DynamicObject)getModel().getValue("samplecost");
        // Applies only without a scheme: the picked cost goes into the current row, and samplecost
        // is then emptied so the picker is blank for the next row.
        if (!isNeedScheme && null != sampleCost) {
            int rowIndex = getModel().getEntryCurrentRowIndex("costentry");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "cost", sampleCost, rowIndex);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "textcost", sampleCost.getString("name"), rowIndex);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "samplecost", null);
        }
    }
    
    private void calcInstCostAmt() {
        Date startDate = (Date)getModel().getValue("startdate");
        Date endDate = (Date)getModel().getValue("enddate");
        BigDecimal amount = (BigDecimal)getModel().getValue("amount");
        BigDecimal rate = (BigDecimal)getModel().getValue("interestrate");
        // The rate is copied into row 0 even when other inputs are empty.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "costrate", rate, 0);
        // 有任一空值时费用为0
        BigDecimal costAmt = BigDecimal.ZERO;
        if (!EmptyUtil.isAnyoneEmpty(startDate, endDate, amount, rate)) {
            // The term is the day difference minus one, and the rate is a percentage over a
            // 365-day year. Example: rate 3.65, termDays 30 and amount 100000.00 give
            // 3.65*30*100000/36500 = 300.00, kept at the amount's scale.
            int termDays = DateUtils.getDiffDays(startDate, endDate) - 1;
            costAmt = rate.multiply(new BigDecimal(termDays)).multiply(amount)
                    .divide(new BigDecimal(36500), amount.scale(), BigDecimal.ROUND_HALF_UP);
        }
        // The model's plain setValue is used here instead of the helper, so the costamt case in
        // propertyChanged can refresh the total and rate.
        this.getModel().setValue("costamt", costAmt, 0);
    }
    
    private void calcCompCostAmt() {
        DynamicObjectCollection costEntry = getModel().getEntryEntity("costentry");
        // Empty costamt values are skipped, and an empty grid totals zero.
        BigDecimal costAmt = costEntry.stream()
                .map(v -> v.getBigDecimal("costamt")).filter(EmptyUtil::isNoEmpty)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "compcost", costAmt);
        calcCompCostRate();
    }
    
    private void calcCompCostRate() {
        BigDecimal compCost = (BigDecimal)getModel().getValue("compcost");
        BigDecimal amount = (BigDecimal)getModel().getValue("amount");
        Date startDate = (Date)getModel().getValue("startdate");
        Date endDate = (Date)getModel().getValue("enddate");
        BigDecimal compCostRate = BigDecimal.ZERO;
        if (!EmptyUtil.isAnyoneEmpty(compCost, amount, startDate, endDate)
                && DateUtils.getDiffDays(startDate, endDate) > 1) {
            int termDays = DateUtils.getDiffDays(startDate, endDate) - 1;
            compCostRate = compCost.multiply(new BigDecimal(36500))
                    .divide(amount.multiply(new BigDecimal(termDays)), amount.scale(), BigDecimal.ROUND_HALF_UP);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "compcostrate", compCostRate);
    }
    
    private void calcFactCompCost() {
        Long applyId = (Long) getModel().getValue("id");
        CompCostService compCostService = new CompCostServiceImpl();
        // The service is asked about this one bill id only, and only the first returned bean is
        // used.
        List<CompCostBean> costBeans = compCostService.calcCompCostForApply(Collections.singletonList(applyId));
        boolean isScheme = (boolean) getModel().getValue("isneedscheme");
        String costProp = isScheme ? "factcompcost_scheme" : "factcompcost";
        if (EmptyUtil.isNoEmpty(costBeans)) {
            getModel().setValue(costProp, costBeans.get(0).getCostAmt());
        }
        // The rate is computed from the cost beans just returned, and its field is left unchanged
        // if no rate comes back.
        List<CompCostRateBean> rateBeans = compCostService.calCompCostRateForApply(costBeans);
        String costRateProp = isScheme ? "factcompcostrate_scheme" : "factcompcostrate";
        if (EmptyUtil.isNoEmpty(rateBeans)) {
            getModel().setValue(costRateProp, rateBeans.get(0).getRateAmt());
        }
    }
}
