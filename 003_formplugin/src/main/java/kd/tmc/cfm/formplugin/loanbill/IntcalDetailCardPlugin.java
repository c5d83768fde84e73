/*
 * Fills a read-only grid with the interest sub-entries of one interest entry on a loan bill, and
 * splits each period's rate and interest into a point part and a benchmark part. The caller passes
 * loanBillId and interestEntryId as custom parameters. afterCreateNewData queries cfm_loanbill for
 * the matching sub-entries, sorted by start date, and builds one TableValueSetter row per
 * sub-entry. It batch-creates those rows in entryentity between beginInit and endInit. When no row
 * is produced, it shows a tip chosen by the bill's datasource instead.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息明细查看
 */
public class IntcalDetailCardPlugin extends AbstractFormPlugin {

    /**
     * Prefix that turns each short sub-entry property into the dotted path used when querying
     * cfm_loanbill.
     */
    private static final String SUB_ENTRY_PREFIX = "interest_entry.interest_subentry.";
    private static final List<String> SUB_ENTRY_PROPS = Arrays.asList("intereststartdate", "interestenddate", "interestdate", "interestbalance", "interestrate", "interestdays", "interestamount", "interestway",
            "floatint", "benchmarkrate", "benchmarkint", "floatrate");

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object pkId = customParams.get("loanBillId");
        Object interestEntryId = customParams.get("interestEntryId");
        List<String> subEntryFields = SUB_ENTRY_PROPS.stream().map(s -> SUB_ENTRY_PREFIX + s).collect(Collectors.toList());
        subEntryFields.add("currency.id");
        QFilter loanBillFilter = new QFilter("id", "=", pkId);
        QFilter qFilter = loanBillFilter.and("interest_entry.id", "=", interestEntryId);
        String selectFields = String.join(",", subEntryFields) + ",currency.amtprecision,interesttype,ratesign,ratefloatpoint";
        DynamicObjectCollection intSubEntrys = QueryServiceHelper.query("cfm_loanbill", selectFields, qFilter.toArray(), "interest_entry.interest_subentry.intereststartdate");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are added between beginInit and endInit so the model takes them as an initial load.
        // updateView then refreshes the grid on the client.
        model.beginInit();
        TableValueSetter valueSetter = new TableValueSetter();
        valueSetter.addField("intereststartdate");
        valueSetter.addField("interestenddate");
        valueSetter.addField("interestdate");
        valueSetter.addField("interestbalance");
        valueSetter.addField("interestrate");
        valueSetter.addField("floatrate");
        valueSetter.addField("floatint");
        valueSetter.addField("benchmarkrate");
        valueSetter.addField("benchmarkint");
        valueSetter.addField("totalint");
        valueSetter.addField("interestdays");
        valueSetter.addField("interestway");
        // These fields fix the order of the values in each addRow array below, so adding or moving
        // a field needs the same change in the array.
        valueSetter.addField("currency");
        // An empty result adds no rows, but endInit, updateView and the empty-result tip below
        // still run for this case.
        if (!EmptyUtil.isEmpty(intSubEntrys)) {
            // interesttype, ratesign and ratefloatpoint have no sub-entry prefix, so they are
            // bill-level values. They are read once from the first row and used for every period.
            DynamicObject subLoanBill = intSubEntrys.get(0);
            // 支持 固定利率，浮动利率
            String interestType = subLoanBill.getString("interesttype");
            boolean isFloatRate = InterestTypeEnum.isFloat(interestType);
            String rateSign = subLoanBill.getString("ratesign");
            BigDecimal rateFloatpoint = subLoanBill.getBigDecimal("ratefloatpoint");
            for (DynamicObject entry : intSubEntrys) {
                BigDecimal totalRate = entry.getBigDecimal("interest_entry.interest_subentry.interestrate");
                BigDecimal totalInt = entry.getBigDecimal("interest_entry.interest_subentry.interestamount");
                BigDecimal calpointRate = entry.getBigDecimal("interest_entry.interest_subentry.floatrate");
                // The helper derives the point rate from whether the rate floats, the bill's sign
                // and point, and the period's stored floatrate. The point interest then comes from
                // the total rate, the total interest and that point rate.
                BigDecimal resPointRate = InterestCalcHelper.getPointRate(isFloatRate, rateSign, rateFloatpoint, calpointRate);
                BigDecimal resPointInt = InterestCalcHelper.getPointInt(totalRate, totalInt, resPointRate);
                // Benchmark values are the totals minus the point parts. For example, a 4.35 rate
                // with a 0.50 point rate, and 100.00 interest with 11.49 point interest, give a
                // benchmark rate of 3.85 and benchmark interest of 88.51.
                valueSetter.addRow(new Object[]{
                        entry.get("interest_entry.interest_subentry.intereststartdate"),
                        entry.get("interest_entry.interest_subentry.interestenddate"),
                        entry.get("interest_entry.interest_subentry.interestdate"),
                        entry.get("interest_entry.interest_subentry.interestbalance"),
                        totalRate,
                        resPointRate,
                        resPointInt,
                        totalRate.subtract(resPointRate),
                        totalInt.subtract(resPointInt),
                        totalInt, // 合计利息
                        entry.get("interest_entry.interest_subentry.interestdays"),
                        entry.get("interest_entry.interest_subentry.interestway"),
                        entry.get("currency.id")});
            }
            model.batchCreateNewEntryRow("entryentity", valueSetter);
        }
        model.endInit();
        this.getView().updateView("entryentity");
        // A zero count means the query returned no sub-entries. The tip text is chosen by the
        // bill's datasource, and no tip appears when the bill lookup returns nothing.
        if (valueSetter.getCount() == 0) {
            DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "datasource", loanBillFilter.toArray());
            if (EmptyUtil.isNoEmpty(loanBill)) {
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
                this.getView().showTipNotification(bizResource.getLbInterestcalCheck());
            }
        }
    }
}
