/*
 * Fills the read-only "entry" grid with the interest-calculation rows passed as JSON in the
 * intdetail custom parameter, ordered by begin date. If loanbillid names an existing cfm_loanbill
 * and the JSON carries extended details, each row's rate and interest are split into a spread part
 * and a benchmark part using the loan's rate settings. Otherwise the plain rows are shown and
 * those four split columns are hidden. Before any rows are loaded, the interest-category combo may
 * be replaced depending on the parent form.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.PreintTypeEnum;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

public class IntbillDetailEdit extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        loanIntDetailInfo();
    }

    /**
     * The combo is set up first, so it is ready even when there is no detail JSON and the method
     * returns early.
     */
    private void loanIntDetailInfo() {
        initIntTypeComb();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object currency = customParams.get("currency");
        String callIntStr = (String)customParams.get("intdetail");
        if(EmptyUtil.isEmpty(callIntStr)){
            return;
        }
        Object loanId = customParams.get("loanbillid");
        if(EmptyUtil.isNoEmpty(loanId)){
            // Only the fields needed to split the rate are read. A missing id or an unknown loan
            // falls through to the plain display.
            DynamicObject loanInfo = QueryServiceHelper.queryOne("cfm_loanbill", "id,interesttype,ratesign,ratefloatpoint",
                    new QFilter[]{new QFilter("id", "=", loanId)});
            if(EmptyUtil.isNoEmpty(loanInfo)){
                docfmBiz(currency, callIntStr, loanInfo);
                return;
            }
        }
        doOtherBiz(currency, callIntStr);
    }

    private void doOtherBiz(Object currency, String callIntStr) {
        IntBillInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillInfo.class);
        if(EmptyUtil.isEmpty(intBillInfo)){
            return;
        }
        // This path has no spread figures, so the spread and benchmark columns are hidden rather
        // than left blank.
        getView().setVisible(false, "floatrate", "floatint", "benchmarkrate", "benchmarkint");
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        if(EmptyUtil.isEmpty(details)){
            return;
        }
        // Rows are sorted in place by begin date so the grid reads chronologically.
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
        for(IntBillDetailInfo intDetail : details){
            // Rows without principal are dropped, so the grid can have fewer lines than details.
            if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                continue;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("startdate", intDetail.getBeginDate());
            data.put("enddate", intDetail.getEndDate());
            data.put("intdays", intDetail.getDays());
            data.put("principle", intDetail.getPrinciple());
            data.put("rate", intDetail.getRate());
            // The interest date shown is the period's begin date, not its end date.
            data.put("intdate", intDetail.getBeginDate());
            data.put("currency", currency);
            data.put("totalint", intDetail.getAmount());
            data.put("basis", intDetail.getBasisDay());
            // The stored category is the enum's value string, which matches the combo keys such as
            // normal, overdue and extend.
            data.put("intcategory", intDetail.getIntType().getValue());
            dataMap.add(data);
        }
        // Rows are written into the model in one batch, then the grid is refreshed so they appear.
        TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel)this.getModel(), dataMap);
        getView().updateView("entry");
    }

    private void docfmBiz(Object currency, String callIntStr, DynamicObject loanInfo) {
        // The same JSON is read as the extended type. When it has no extended details, doOtherBiz
        // parses it again as plain info and hides the split columns.
        IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillExtInfo.class);
        List<IntBillDetailExtInfo> details = intBillInfo.getExtDetails();
        if(EmptyUtil.isEmpty(details)){
            doOtherBiz(currency, callIntStr);
        }else{
            details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
            List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
            String interestType = loanInfo.getString("interesttype");
            boolean isFloatRate = InterestTypeEnum.isFloat(interestType);
            String rateSign = loanInfo.getString("ratesign");
            BigDecimal rateFloatpoint = loanInfo.getBigDecimal("ratefloatpoint");
            for(IntBillDetailExtInfo intDetail : details){
                if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                    continue;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("startdate", intDetail.getBeginDate());
                data.put("enddate", intDetail.getEndDate());
                data.put("intdays", intDetail.getDays());
                data.put("principle", intDetail.getPrinciple());
                data.put("rate", intDetail.getRate());
                data.put("intdate", intDetail.getBeginDate());
                data.put("currency", currency);
                BigDecimal totalRate = intDetail.getRate();
                BigDecimal totalInt = intDetail.getTotalInt();
                // When the calculated total is absent, the row's plain amount is used instead, so
                // the benchmark subtraction below always has a base.
                totalInt = EmptyUtil.isEmpty(totalInt) ? intDetail.getAmount() : totalInt;
                // The spread rate comes from the loan's floating flag, rate sign and float point
                // together with the row's own float rate. The spread interest is then derived from
                // it and the totals.
                BigDecimal resPointRate = InterestCalcHelper.getPointRate(isFloatRate, rateSign, rateFloatpoint, intDetail.getFloatRate());
                BigDecimal resPointInt = InterestCalcHelper.getPointInt(totalRate, totalInt, resPointRate);

                data.put("floatrate", resPointRate);
                data.put("floatint", resPointInt);
                // Benchmark is the total minus the spread. For example, a 4.5 rate with a 0.5
                // spread shows 4.0, and 900 interest with 100 spread interest shows 800.
                data.put("benchmarkrate", totalRate.subtract(resPointRate));
                data.put("benchmarkint", totalInt.subtract(resPointInt));
                data.put("totalint", totalInt);
                data.put("basis", intDetail.getBasisDay());
                data.put("intcategory", intDetail.getIntType().getValue());
                dataMap.add(data);
            }
            TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel)this.getModel(), dataMap);
            getView().updateView("entry");
        }
    }

    /**
     * The parent view is fetched without its plugins just to read its entity name and interest
     * type. With no parent view or model, the combo keeps its designed items.
     */
    private void initIntTypeComb(){
        ComboEdit categoryComb = (ComboEdit)this.getControl("intcategory");
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if(EmptyUtil.isEmpty(parentView)){
            return;
        }
        IDataModel pModel = parentView.getModel();
        if(EmptyUtil.isEmpty(pModel)){
            return;
        }
        Object currentIntType = this.getView().getFormShowParameter().getCustomParams().get("currentinttype");
        String pModelName = pModel.getDataEntityType().getName();
        // Current-account interest applies when the caller passes currentinttype or the parent is
        // the current batch bill. For the prepaid batch bill, it applies only when its interest
        // type is the current-interest value.
        boolean isCurrentInt = EmptyUtil.isNoEmpty(currentIntType) || pModelName.equals("ifm_intbill_batch_current");
        boolean isCurrentPre = pModelName.equals("ifm_intbill_batch_pre")
                && PreintTypeEnum.CURRENTINT.getValue().equals(pModel.getValue("interesttype"));
        // Only for non-current interest is the combo limited to normal, overdue and extension
        // categories.
        if(!isCurrentInt && !isCurrentPre){
            List<ComboItem> comboItems = new ArrayList<>(2);
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("正常利息", "IntbillDetailEdit_0", "tmc-cfm-formplugin", new Object[0])), "normal"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("逾期利息", "IntbillDetailEdit_1", "tmc-cfm-formplugin", new Object[0])), "overdue"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("展期利息", "IntbillDetailEdit_2", "tmc-cfm-formplugin", new Object[0])), "extend"));
            categoryComb.setComboItems(comboItems);
        }
    }
}
