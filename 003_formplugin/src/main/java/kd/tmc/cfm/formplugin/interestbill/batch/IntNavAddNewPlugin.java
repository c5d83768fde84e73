/*
 * Overrides hooks of AbstractNavAddNewPlugin for settling ordinary, non-prepaid interest in batch:
 * it derives each loan's next interest start date, supplies the prompt texts, and narrows the loan
 * query to drawn loans whose settlement, interest-payment and repayment dates fit the chosen end
 * date. The payplan field and the end date both drive that filter, so changing payplan discards
 * the picked loan. When opened from a loan bill, the organisation and contract fields are hidden.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量利息单新增导航插件
 */
public class IntNavAddNewPlugin extends AbstractNavAddNewPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Clear the picked loan when payplan changes, because addExclusiveFilter adds
        // interest-plan date conditions only while payplan is set, so the old choice may no longer
        // qualify.
        if(StringUtils.equals(propName, "payplan")){
            getModel().setValue("loanbill", null);
        }
    }

    @Override
    public boolean isPreInt() {
        return false;
    }
    
    @Override
    public Date getStartDate(DynamicObject loanBill) {
        // Interest resumes the day after the last settled date (settled through the 20th gives a
        // start on the 21st); a loan never settled starts from its own interest start date.
        Date beginDate = loanBill.getDate("endinstdate");
        if(EmptyUtil.isNoEmpty(beginDate)){
            beginDate = DateUtils.getNextDay(beginDate, 1);
        }else{
            beginDate = loanBill.getDate("startintdate");
        }
        return beginDate;
    }


    @Override
    public String getNonIntDataTip() {
        return ResManager.loadKDString("没有可结息的数据。", "IntNavAddNewPlugin_3", "tmc-cfm-formplugin", new Object[0]);
    }

    @Override
    public String getExistOnWayDataTip(String loanNum, String batchNums) {
        return ResManager.loadKDString("%1$s存在正在处理的批量利息单:%2$s，请先完成后再操作。", "IntNavAddNewPlugin_6", "tmc-cfm-formplugin", new Object[]{loanNum, batchNums});
    }

    @Override
    public String getEndIntDateTip() {
        return ResManager.loadKDString("计息日期应大于等于最近还款日。", "IntNavAddNewPlugin_5", "tmc-cfm-formplugin", new Object[0]);
    }

    @Override
    public void addExclusiveFilter(QFilter qfiter) {
        Date endIntDate = (Date)this.getModel().getValue("endintdate");
        // A loan qualifies only if its last settlement is strictly before the end date or, never
        // settled, its interest start is on or before it. This keeps one period from being settled
        // twice.
        qfiter.and(QFilter.isNotNull("endinstdate").and(new QFilter("endinstdate", "<", endIntDate)).or(QFilter.isNull("endinstdate").and(new QFilter("startintdate", "<=", endIntDate))));
        qfiter.and(QFilter.isNull("lastpayinstdate").or(QFilter.isNotNull("lastpayinstdate").and(new QFilter("lastpayinstdate", "<", endIntDate))));
        qfiter.and(QFilter.isNull("lastrepaydate").or(QFilter.isNotNull("lastrepaydate").and(new QFilter("lastrepaydate", "<=", endIntDate))));
        // Interest-plan mode keeps only loans with a planned interest date inside the day bounds
        // that DateUtils.getDataFormat builds from the end date (true for the lower bound, false
        // for the upper).
        boolean payPlan = (Boolean)this.getModel().getValue("payplan");
        if (payPlan) {
            if (EmptyUtil.isEmpty(endIntDate)) {
                // With no end date there is nothing to match the plan against. An id = 0 condition
                // is added so that no real loan is expected to qualify.
                qfiter.and("id", "=", 0L);
            } else {
                qfiter.and("interest_entry.interesdate", ">=", DateUtils.getDataFormat(endIntDate, true));
                qfiter.and("interest_entry.interesdate", "<=", DateUtils.getDataFormat(endIntDate, false));
            }
        }
        // Loans the caller already holds, passed as loanIds, are left out so they are not offered
        // again.
        Object loanIds = this.getView().getFormShowParameter().getCustomParams().get("loanIds");
        if (EmptyUtil.isNoEmpty(loanIds)) {
            qfiter.and("id", "not in", loanIds);
        }
        qfiter.and(new QFilter("drawtype", "in", Arrays.asList("drawed", "partpayment", "allpayment")));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        // When launched from a single loan bill, the loan's organisation, currency and contract
        // are already fixed, so these pickers are hidden.
        if (customParam.containsKey("fromLoanBill")) {
            this.getView().setVisible(false, new String[]{"company"});
            this.getView().setVisible(false, new String[]{"settlecenterloan"});
            this.getView().setVisible(false, new String[]{"currency"});
            this.getView().setVisible(false, new String[]{"contractbill"});
            this.getView().setVisible(false, new String[]{"contractnum"});
            this.getView().setVisible(false, new String[]{"settlecenter"});
        }
    }
}
