/*
 * Adjusts the loan-bill list before it is shown, filling in each row's latest interest rate and
 * blanking term and due-date fields that do not apply. A custom list data provider loads each
 * page, runs two batched rate queries for the page's bill ids, and sets per-row values in one
 * pass. Open bills and closed-out bills are queried apart, and the open-bill result wins when both
 * exist. For the aggregated repayment form, getData also adds the four unifyloanuse_entry columns
 * that packageData later fills with prorated amounts for each packaged row.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 借款单利率调整列表插件
 *
 */
public class LoanBillRateList extends AbstractListPlugin {

    private static final Log logger = LogFactory.getLog(LoanBillRateList.class);

    /**
     * Runs for each packaged list row; packageUnifyData returns at once unless the list is the
     * aggregated repayment form.
     */
    @Override
    public void packageData(PackageDataEvent e){

        packageUnifyData(e.getRowData());

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        super.beforeCreateListDataProvider(args);
        BillList billList = (BillList) args.getSource();
        // Replaces the standard provider so that every page fetch also runs the rate lookup and
        // the row clean-up below.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {

                long t1 = System.currentTimeMillis();

                // Only the current page (start, limit) is loaded, so the rate queries below cover
                // at most that many bill ids.
                DynamicObjectCollection dataList = super.getData(start, limit);
                // An empty page returns before any query, so no "id in" filter is ever built from
                // an empty id list.
                if (dataList.isEmpty()) {
                    return dataList;
                }

                //查询最新利率
                Map<Long, DynamicObject> idObjMap = getNotCloseoutLatestRate(dataList);

                //只查询生效日小于等于结清日的利率调整记录，将生效日最大的利率当做最新利率
                Map<Long, DynamicObject> closeoutIdObjMap = getCloseoutLatestRate(dataList);

                billList.getBillFormId();
                String entityName = this.getEntityType().getName();

                //添加聚合查询字段
                addUnifyListProps(billList,dataList);

                for (DynamicObject v : dataList) {
                    DataEntityPropertyCollection properties = v.getDynamicObjectType().getProperties();
                    // Open-ended bills get a null due date and a single-space term; the
                    // perpetual-bond step below can later overwrite the term with null.
                    if (properties.containsKey("isnofixedterm") && v.getBoolean("isnofixedterm")) {
                        if (properties.containsKey("expiredate")) {
                            //如果有是否无固定期限字段，直接将到期日和期限设置为空
                            v.set("expiredate", null);
                        }
                        if (properties.containsKey("term")) {
                            v.set("term", " ");
                        }

                    }

                    //设置最新利率
                    setLatestRate(idObjMap, closeoutIdObjMap, v, properties);

                    //永续债到期日置空
                    hideExpireDateWhenPerpBond(entityName, v, properties);
                }
                long t2 = System.currentTimeMillis();
                logger.info("列表赋值处理用时： {} ms", t2-t1);


                return dataList;
            }
        });

    }

    /**
     * Chooses the rate in priority order: the open-bill rate as of today, then the closed-out rate
     * as of the clearing date, then zero. A bill found in neither map, or with no rate entries,
     * shows 0 rather than blank.
     */
    private void setLatestRate(Map<Long, DynamicObject> idObjMap, Map<Long, DynamicObject> closeoutIdObjMap, DynamicObject v, DataEntityPropertyCollection properties) {
        //有最新利率列才赋值
        if (!properties.containsKey("latestrate")) {
            return;
        }
        //在利率变更分录日期<=当前日期中找到日期最大的利率变更单的利率
        DynamicObject rateObj = idObjMap.get(v.getLong("id"));

        //若没有找到则在结清状态的单据中取生效日最大的利率
        DynamicObject closeoutRateObj = closeoutIdObjMap.get(v.getLong("id"));

        // Both queries split on drawtype, so a bill is normally found in at most one of the two
        // maps.
        if (EmptyUtil.isNoEmpty(rateObj)) {
            v.set("latestrate", rateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
        } else if (EmptyUtil.isNoEmpty(closeoutRateObj)) {
            v.set("latestrate", closeoutRateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
        } else {
            v.set("latestrate", BigDecimal.ZERO);
        }
    }

    /**
     * Returns, for each open bill on the page, the rate-adjustment row with the latest effective
     * date not after today. Bills with no such entry are absent from the map.
     */
    private Map<Long, DynamicObject> getNotCloseoutLatestRate(DynamicObjectCollection dataList) {
        //在利率变更分录日期<=当前日期中找到日期最大的利率变更单的利率
        QFilter qfilter = new QFilter("id", "in", dataList.stream().map(o -> o.getLong("id")).toArray())
                .and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue())
                .and("rateadjust_entry.ra_effectdate", "<=", DateUtils.getCurrentDate());
        // The query selects fields from rate_adjust entries, so it can return several rows per
        // bill id, one per matching entry.
        DynamicObjectCollection queryDatas = QueryServiceHelper.query("cfm_loanbill",
                "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate", qfilter.toArray());
        //取日期最大的值
        Map<Long, DynamicObject> idObjMap = queryDatas.stream().collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(),
                (a, b) -> a.getDate("rateadjust_entry.ra_effectdate")
                        .compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
        return idObjMap;
    }

    /**永续债到期日隐藏提醒*/
    private static void hideExpireDateWhenPerpBond(String entityName, DynamicObject v, DataEntityPropertyCollection properties) {
        if (!StringUtils.equals("cfm_loanbill_bond", entityName)) {
            return;
        }

        if (!properties.containsKey("finproduct")) {
            return;
        }

        Boolean isPerpetual = Optional.ofNullable(v.getDynamicObject("finproduct")).map(r -> r.getBoolean("perpetualbond")).orElse(Boolean.FALSE);
        if (!isPerpetual){
            return;
        }
        if (properties.containsKey("term")){
            v.set("term", null);
        }
        if (properties.containsKey("expiredate")){
            v.set("expiredate", null);
        }

    }

    /**
     * 添加单据列表字段
     */
    private static void addListProps(DynamicObjectCollection dataList,String prop) {
        DynamicSimpleProperty addProp = new DynamicSimpleProperty();
        addProp.setName(prop);
        addProp.setDisplayName(new LocaleString(prop));
        dataList.getDynamicObjectType().getProperties().add(addProp);
    }


    /**
     * 添加聚合还款单单据列表字段
     */
    private static void addUnifyListProps(BillList billList,DynamicObjectCollection dataList) {

        if (StringUtils.equals("cfm_loanbill_unifyreturn",billList.getBillFormId())){
            addListProps(dataList,"unifyloanuse_entry.u_payamt");
            addListProps(dataList,"unifyloanuse_entry.u_useloanamt");
            addListProps(dataList,"unifyloanuse_entry.u_payint");
            addListProps(dataList,"unifyloanuse_entry.u_notpayint");
        }
    }


    /**
     * 聚合还款单，设置其他属性的值
     */
    private void packageUnifyData(DynamicObject rowData) {
        //如果不是聚合还款单则不执行
        String formId = ((ListView) this.getView()).getBillFormId();
        if (!StringUtils.equals("cfm_loanbill_unifyreturn",formId)){
            return;
        }

        // A row without the used-amount field cannot be prorated, so it keeps whatever values it
        // already has.
        DataEntityPropertyCollection properties = rowData.getDynamicObjectType().getProperties();
        //如果数据包中没有还款分录字段也返回
        if (!properties.containsKey("unifyloanuse_entry.u_useamt")){
            return;
        }


        BigDecimal useAmt = rowData.getBigDecimal("unifyloanuse_entry.u_useamt");
        DynamicObject loanBill = rowData.getDynamicObject("unifyloanuse_entry.u_loanbillid");
        // Without a linked loan bill there is no drawn, repaid or interest amount to share out, so
        // the computed columns are left unset.
        if (EmptyUtil.isEmpty(loanBill)) {
            return;
        }
        BigDecimal drawAmt = loanBill.getBigDecimal("drawamount");
        // The currency's amount precision sets the scale of the division, and a row with no
        // currency falls back to 10 decimal places.
        int scale = Optional.ofNullable(rowData.getDynamicObject("currency")).map(r -> r.getInt("amtprecision")).orElse(10);
        // Shares the loan's repaid amount in proportion to this row's used amount, rounding half
        // up (mode 4). With repayamount 300, used 500, drawn 1000 and scale 2, the payment is
        // 150.00 and the still-used amount is 350.00.
        BigDecimal repayPart = loanBill.getBigDecimal("repayamount").multiply(useAmt).divide(drawAmt,scale,4);
        rowData.set("unifyloanuse_entry.u_payamt", repayPart);
        rowData.set("unifyloanuse_entry.u_useloanamt", useAmt.subtract(repayPart));

        // Paid interest and interest not yet paid are prorated by the same used-to-drawn ratio and
        // scale.
        BigDecimal intPart = loanBill.getBigDecimal("payinterestamount").multiply(useAmt).divide(drawAmt,scale,4);
        rowData.set("unifyloanuse_entry.u_payint", intPart);
        BigDecimal futureIntPart = loanBill.getBigDecimal("calculaterateamount").multiply(useAmt).divide(drawAmt,scale,4);
        rowData.set("unifyloanuse_entry.u_notpayint", futureIntPart);
    }

    /**
     * 已结清状态的单据，只取生效日小于等于结清日的利率记录中生效日最大的利率
     * @param dataList 列表数据
     * @return 单据id与利率记录的映射
     */
    private Map<Long, DynamicObject> getCloseoutLatestRate(DynamicObjectCollection dataList) {
        //只查询生效日小于等于结清日的利率调整记录，将生效日最大的利率当做最新利率
        QFilter closeoutfilter = new QFilter("id", "in", dataList.stream().map(o -> o.getLong("id")).toArray())
                .and("drawtype", "=", DrawTypeEnum.CLOSEOUT.getValue());
        DynamicObjectCollection closeoutQueryDatas = QueryServiceHelper.query("cfm_loanbill",
                "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate,drawtype,cleardate", closeoutfilter.toArray());
        // Rows lacking an effective date or a clearing date are dropped. The latest remaining
        // effective date wins, with ties keeping the first row, as in the open-bill lookup.
        Map<Long, DynamicObject> closeoutRateData = closeoutQueryDatas.stream().filter(o -> o.getDate("rateadjust_entry.ra_effectdate")!=null
                && o.getDate("cleardate") != null
                && o.getDate("rateadjust_entry.ra_effectdate").compareTo(o.getDate("cleardate")) <= 0)
                .collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(),
                        (a, b) -> a.getDate("rateadjust_entry.ra_effectdate")
                                .compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
        return closeoutRateData;
    }

}
