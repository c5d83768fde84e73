/*
 * Fills a read-only grid with the interest sub-entries of one interest entry on a loan bill. For
 * each period it shows the stored floating rate and interest, the benchmark remainder, and the
 * lasttotalint, curtotalint, confirmratedate and lookdays values. loanBillId and interestEntryId
 * come from the form's custom parameters. afterCreateNewData queries cfm_loanbill for the matching
 * sub-entries ordered by start date, turns each into a TableValueSetter row and batch-creates them
 * in entryentity between beginInit and endInit. If no row was added, the bill's datasource selects
 * a tip to show.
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
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息明细查看-SOFR
 */
public class IntcalDetailSofrCardPlugin extends AbstractFormPlugin {

    private static final String SUB_ENTRY_PREFIX = "interest_entry.interest_subentry.";
    private static final List<String> SUB_ENTRY_PROPS = Arrays.asList("intereststartdate", "interestenddate", "interestdate", "interestbalance", "interestrate", "interestdays", "interestamount", "interestway",
            "floatint", "floatrate", "lasttotalint", "curtotalint", "confirmratedate", "lookdays");

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object pkId = customParams.get("loanBillId");
        Object interestEntryId = customParams.get("interestEntryId");
        // Only the short names in SUB_ENTRY_PROPS need editing to query another sub-entry
        // property. currency.id is appended after the prefixed paths because it sits on the bill,
        // not the sub-entry.
        List<String> subEntryFields = SUB_ENTRY_PROPS.stream().map(s -> SUB_ENTRY_PREFIX + s).collect(Collectors.toList());
        subEntryFields.add("currency.id");
        QFilter loanBillFilter = new QFilter("id", "=", pkId);
        QFilter qFilter = loanBillFilter.and("interest_entry.id", "=", interestEntryId);
        String selectFields = String.join(",", subEntryFields) + ",currency.amtprecision";
        DynamicObjectCollection intSubEntrys = QueryServiceHelper.query("cfm_loanbill", selectFields, qFilter.toArray(), "interest_entry.interest_subentry.intereststartdate");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The model stays in init mode while rows are created, and updateView afterwards refreshes
        // entryentity on the client.
        model.beginInit();

        TableValueSetter valueSetter = new TableValueSetter();
        valueSetter.addField("intereststartdate");
        valueSetter.addField("interestenddate");
        valueSetter.addField("interestdate");
        valueSetter.addField("interestbalance");
        valueSetter.addField("benchmarkrate");
        valueSetter.addField("benchmarkint");
        valueSetter.addField("floatrate");
        valueSetter.addField("floatint");
        valueSetter.addField("lasttotalint");
        valueSetter.addField("curtotalint");
        valueSetter.addField("confirmratedate");
        valueSetter.addField("lookdays");

        valueSetter.addField("totalint");
        valueSetter.addField("interestdays");
        valueSetter.addField("interestway");
        // Values in each addRow array must follow exactly this field order, sixteen fields in all.
        valueSetter.addField("currency");

        // An empty query result runs the loop zero times, so batchCreateNewEntryRow gets an empty
        // setter and the tip branch below handles that case.
        for (DynamicObject entry : intSubEntrys) {
            BigDecimal rate = entry.getBigDecimal("interest_entry.interest_subentry.interestrate");
            BigDecimal floatRate = entry.getBigDecimal("interest_entry.interest_subentry.floatrate");
            BigDecimal totalInt = entry.getBigDecimal("interest_entry.interest_subentry.interestamount");
            BigDecimal floatInt = entry.getBigDecimal("interest_entry.interest_subentry.floatint");
            // The floating parts are taken as stored and the benchmark is what remains. For
            // example, rate 5.30 with floatrate 0.30 gives a benchmark rate of 5.00, and interest
            // 1000.00 with floatint 60.00 gives benchmark interest of 940.00.
            valueSetter.addRow(new Object[]{
                    entry.get("interest_entry.interest_subentry.intereststartdate"),
                    entry.get("interest_entry.interest_subentry.interestenddate"),
                    entry.get("interest_entry.interest_subentry.interestdate"),
                    entry.get("interest_entry.interest_subentry.interestbalance"),
                    rate.subtract(floatRate),
                    totalInt.subtract(floatInt),
                    floatRate,
                    floatInt,
                    entry.get("interest_entry.interest_subentry.lasttotalint"),
                    entry.get("interest_entry.interest_subentry.curtotalint"),
                    entry.get("interest_entry.interest_subentry.confirmratedate"),
                    entry.get("interest_entry.interest_subentry.lookdays"),
                    totalInt, // 合计利息
                    entry.get("interest_entry.interest_subentry.interestdays"),
                    entry.get("interest_entry.interest_subentry.interestway"),
                    entry.get("currency.id")});
        }
        model.batchCreateNewEntryRow("entryentity", valueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
        // The tip is looked up by the bill's datasource and is skipped when the bill query returns
        // nothing.
        if (valueSetter.getCount() == 0) {
            DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "datasource", loanBillFilter.toArray());
            if (EmptyUtil.isNoEmpty(loanBill)) {
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
                this.getView().showTipNotification(bizResource.getLbInterestcalCheck());
            }
        }
    }
}
