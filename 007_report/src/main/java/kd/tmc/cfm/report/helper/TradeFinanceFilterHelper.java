/*
 * Builds ORM query filters and Algo data sets for trade finance reports from a report parameter
 * map. loanBillQFilter combines fixed audit and confirm status with close-out, organization,
 * business date, product and currency conditions. The org and creditor builders fall back to
 * organizations the current user is authorized for when nothing is selected. Given a loan bill
 * data set, repaymentDs, interestDS and interestRateDS fetch repayments, interest totals and
 * latest rates up to a cut-off date, testing "before the day after cut-off" so the whole cut-off
 * day is included.
 */
package kd.tmc.cfm.report.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class TradeFinanceFilterHelper {

    /**
     * Column name for the loan bill id. Data sets passed to repaymentDs must carry it, and
     * interestDS and interestRateDS alias their id fields to it so callers can join on it.
     */
    public static final String LOANBILLID = "loanbillid";

    /**
     * 查询借款单过滤条件
     * @param paramMap
     * @param orgIds
     * @return
     */
    public static QFilter loanBillQFilter(Map<String, Object> paramMap, List<Long> orgIds) {

        // Only audited, confirmed loan bills are reported.
        QFilter qFilter = new QFilter("billstatus",
                QCP.equals, BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue()));
        // The flag is unboxed directly, so the map must hold a non-null Boolean under this key.
        Boolean includeClose = (Boolean) paramMap.get("filter_includecloseout");
        // Excluding close-out keeps three kinds of loan: no close-off date; closed after the
        // cut-off, so still open on that date; or closed on or before the cut-off but not by a
        // close-out draw and still with an unpaid amount. For example, a loan closed before the
        // cut-off with notrepayamount 0 is dropped.
        if (!includeClose) {
            QFilter noCloseOffDate = new QFilter("closeoffdate", QCP.equals, null);
            Date cutOffDate = ReportCommonHelper.getCutOffDate(paramMap);
            QFilter lessThanCutOffDate = new QFilter("closeoffdate", QCP.less_than_or_equals, cutOffDate)
                    .and(new QFilter("drawtype", QCP.not_equals, DrawTypeEnum.CLOSEOUT.getValue()))
                    .and(new QFilter("notrepayamount", QCP.large_than, BigDecimal.ZERO));
            QFilter largeThanCutOffDate = new QFilter("closeoffdate", QCP.large_than, cutOffDate);
            qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
        }
        qFilter.and(new QFilter("org.id", QCP.in, orgIds));
        // initFinProductFilter and initCurrencyFilter return null when nothing is selected, and
        // that null is passed straight to and().
        qFilter.and(initBizdateFitler(paramMap));
        qFilter.and(initFinProductFilter(paramMap));
        qFilter.and(initCurrencyFilter(paramMap));

        return qFilter;
    }

    /**
     * 查询还款单
     * @param loanBillDs 借款单
     * @return 还款单
     */
    public static DataSet repaymentDs(DataSet loanBillDs, Date cutoffDate) {
        // Repayments dated before the day after the cut-off, so the whole cut-off day counts.
        QFilter qFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("bizdate", QCP.less_than, DateUtils.getNextDay(cutoffDate, 1));
        // The 'sl' split works on a copy so the original data set can still be read for the
        // non-'sl' split on the next line.
        List<Long> slloanBillIds = getloanBillIds(loanBillDs.copy().filter("loantype='sl'"), TradeFinanceFilterHelper.LOANBILLID);
        List<Long> notSlLoanBillIds = getloanBillIds(loanBillDs.filter("loantype!='sl'"), TradeFinanceFilterHelper.LOANBILLID);
        DataSet repaymentDs = null;
        if (EmptyUtil.isNoEmpty(notSlLoanBillIds)) { // 非sl类型借款
            // Copying keeps the base filter free of these ids. The 'sl' branch below then adds its
            // own ids to the original filter.
            QFilter notSlFilter = qFilter.copy().and("loans.e_loanbill", QCP.in, notSlLoanBillIds);
            // When a row has a buyback entry (entryid > 0), its buyback amount replaces the
            // repayment amount. The final select drops buybackamt so the columns line up with the
            // 'sl' query for the union.
            repaymentDs = QueryServiceHelper.queryDataSet("getRepaymentDs_notsl", "cfm_repaymentbill"
                    , "id,bizdate repaydate,loantype,isbuyback,loans.e_loanbill loanid,loans.e_repayamount repayamt,loans.buyback_entry.e_investentryid entryid,loans.buyback_entry.e_buybackamt buybackamt"
                    , new QFilter[]{notSlFilter}, null).updateField("repayamt", "case when entryid>0 then buybackamt else repayamt end")
                    .select("id,repaydate,loantype,isbuyback,loanid,repayamt,entryid");
        }
        // For 'sl' loans the loan id comes from the entry's bill number and entryid holds the
        // entry's bank, taken from slentryentity.
        if (EmptyUtil.isNoEmpty(slloanBillIds)) { // sl类型借款
            QFilter slFilter = qFilter.and("loans.e_loanbill", QCP.in, slloanBillIds);
            DataSet slLoandDs = QueryServiceHelper.queryDataSet("getRepaymentDs_sl", "cfm_repaymentbill"
                    , "id,bizdate repaydate,loantype,isbuyback,slentryentity.s_loanbillno loanid,slentryentity.s_repayamount repayamt,slentryentity.s_bank entryid"
                    , new QFilter[]{slFilter}, null);
            // The two sets are unioned when both exist. If neither id list has entries, the method
            // returns null rather than an empty data set.
            repaymentDs = repaymentDs != null ? repaymentDs.union(slLoandDs) : slLoandDs;
        }
        return repaymentDs;
    }

    /**
     * 查询截至日期的实还利息
     * @param loanBillIds 借款单Id
     * @param cutoffDate 截至日期
     * @return 已转固利息
     */
    public static DataSet interestDS(List<Long> loanBillIds, Date cutoffDate, Class clazz) {
        // 查询截止日期转固的所有利息
        QFilter qFilter = new QFilter("sourcebillid", QCP.in, loanBillIds)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("bizdate", QCP.less_than, DateUtils.getNextDay(cutoffDate, 1));
        // The data set name is prefixed with the caller's class name. Converted interest and the
        // 'sl' entry interest are then summed per loan bill, bank and loan type.
        DataSet interestDS = QueryServiceHelper.queryDataSet(clazz.getName() + "_interest",
                "cfm_interestbill", "loantype,sourcebillid as " + LOANBILLID + ",convertintamt as paidintamt,slentryentity.s_bank bankid,slentryentity.s_convertintamt slpaidintamt", qFilter.toArray(), null);
        // 按借款单、银行、借款类型分组合计
        interestDS = interestDS.groupBy(new String[]{LOANBILLID, "bankid", "loantype"}).sum("paidintamt").sum("slpaidintamt").finish();
        return interestDS;
    }

    /**
     * 截止日期之前的利率
     * @param loanBillIds 借款单ID
     * @param cutoffDate 截止日期
     * @param clazz 调用方类，用于数据集命名
     * @return
     */
    public static DataSet interestRateDS(List<Long> loanBillIds, Date cutoffDate, Class clazz) {
        // Only rate adjustments confirmed before the day after the cut-off are read. A loan with
        // no such adjustment yields no row.
        QFilter qFilter = new QFilter("id", QCP.in, loanBillIds);
        qFilter.and(new QFilter("rateadjust_entry.ra_confirmdate", QCP.less_than, DateUtils.getNextDay(cutoffDate, 1)));

        DataSet intRateDS = QueryServiceHelper.queryDataSet(clazz.getName() + "_interestrate",
                "cfm_loanbill", "id as loanbillid, rateadjust_entry.ra_yearrate as intrate , rateadjust_entry.ra_confirmdate as confirmdate", qFilter.toArray(), null);
        // 取确认日期最大的调整利率
        DataSet maxDS = intRateDS.copy().groupBy(new String[]{LOANBILLID}).max("confirmdate", "maxconfirmdate").finish();

        // Joining on both loan id and the latest confirm date keeps only the adjustments from each
        // loan's latest date. If several share that date, the following max on intrate reduces
        // them to one row.
        intRateDS = maxDS.leftJoin(intRateDS).on(LOANBILLID, LOANBILLID).on("maxconfirmdate", "confirmdate").select(new String[]{LOANBILLID, "intrate"}).finish();

        // 保留利率最大的
        intRateDS = intRateDS.groupBy(new String[] {LOANBILLID}).max("intrate").finish();
        return intRateDS;
    }


    /**
     * 创建一个空DS
     * @return
     */
    public static DataSet createEmptyDS() {
        // A zero-row data set with a single string column named "empty".
        RowMeta rowMeta = new RowMeta(new String[]{"empty"}, new DataType[]{DataType.StringType});
        DataSet emptyDataSet = Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
        return emptyDataSet;
    }

    /**
     * 构造放款银行的过滤条件
     *
     * @param paramMap
     * @return
     */
    public static QFilter initCriditorFilter(Map<String, Object> paramMap) {
        // The creditor type may hold several values separated by ';'.
        String creditorType = (String) paramMap.get("filter_creditortype");
        String creditorId=(String) paramMap.get("filter_creditorid");
        // An always-true start so the later conditions can simply be and-ed on.
        QFilter qfilter = QFilter.of("1==1");
        if (EmptyUtil.isNoEmpty(creditorType)) {
            qfilter.and(new QFilter("creditortype",QCP.in,Arrays.asList(creditorType.split(";"))));
        }

        String creditorStr = (String) paramMap.get("filter_creditor");
        DynamicObject bankType  = (DynamicObject)paramMap.get("filter_banktype");
        List<Long> idList = new ArrayList<>();
        // Ids are used only when ids or a bank type are given and the creditor type is not exactly
        // OTHER. A multi-value type string never equals OTHER, so it passes this test.
        if((EmptyUtil.isNoEmpty(creditorId) || EmptyUtil.isNoEmpty(bankType)) && !CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
            String[] ids = StringUtils.split(creditorId, ";");
            if (ids == null) {
                ids = new String[0];
            }
            // Ids 0, 1 and 2 are discarded. For example, "0;1;57" gives [57]. A non-numeric part
            // makes Long.valueOf throw.
            idList = (Arrays.stream(ids).map(Long::valueOf).filter(o->o.longValue()!=1 && o.longValue()!= 2 && o.longValue()!=0).collect(Collectors.toList()));
            // With no specific ids left, the bank type expands to every financial institution in
            // that bank category.
            if (idList.size() == 0 && EmptyUtil.isNoEmpty(bankType)) {
                DynamicObjectCollection finorgs = QueryServiceHelper.query("bd_finorginfo", "id",
                        new QFilter[]{new QFilter("bank_cate","=",bankType.getPkValue())});
                idList.addAll(finorgs.stream().map(o->o.getLong("id")).collect(Collectors.toList()));
            }
            if (idList.size() > 0) {
                qfilter.and("creditor",QCP.in,idList);
            }
        }
        // Name matching applies only when no id list was used. It is an exact match if creditor
        // ids were given and a contains match otherwise.
        if(EmptyUtil.isNoEmpty(creditorStr) && idList.size()==0) {
            QFilter likeCreditorNameFilter = new QFilter("textcreditor","=",creditorStr);
            if (EmptyUtil.isEmpty(creditorId)) {
                likeCreditorNameFilter = new QFilter("textcreditor", QCP.like, '%' + creditorStr + '%');
            }
            qfilter.and(likeCreditorNameFilter);
        }


        return qfilter;
    }

    /**
     * 构造放款银行的过滤条件
     *
     * @param paramMap
     * @return
     */
    public static QFilter initBondCriditorFilter(Map<String, Object> paramMap) {

        // The bond creditor conditions are built entirely by TradeFinanceRptHelper.
        return TradeFinanceRptHelper.getBondCreditorFilter(paramMap);
    }

    /**
     * 构造放款银行的过滤条件
     *
     * @param paramMap
     * @return
     */
    public static QFilter initSlCriditorFilter(Map<String, Object> paramMap) {

        // The 'sl' creditor conditions are built entirely by TradeFinanceRptHelper.
        return TradeFinanceRptHelper.getSlCreditorFilter(paramMap);
    }


    /**
     * 构造放款日期
     * @param paramMap
     * @return
     */
    public static QFilter initBizdateFitler(Map<String, Object> paramMap) {
        String bizDate = (String) paramMap.get("bizdateranges");
        Date cutoffdate = ReportCommonHelper.getCutOffDate(paramMap);
        // The cut-off defaults to today and is truncated to the start of its day. The next-day
        // bound then takes rows up to the end of that day, whatever time the cut-off held.
        cutoffdate = DateUtils.truncateDate(cutoffdate == null ? DateUtils.getCurrentDate() : cutoffdate);
        QFilter filter = new QFilter("bizdate", QCP.less_than, DateUtils.getNextDay(cutoffdate, 1));
        Date currentDate = DateUtils.getCurrentDate();
        // The month, week and day windows are measured from the current date, not the cut-off, and
        // are and-ed with the cut-off bound. If the cut-off is earlier than the window, no row can
        // match. Other range values add nothing here.
        if (!EmptyUtil.isEmpty(bizDate)) {
            switch (bizDate) {
                case "thismonth":
                    filter.and(new QFilter("bizdate", QCP.large_than_or_equals, DateUtils.getFirstDayOfMonth(currentDate)).and(new QFilter("bizdate", QCP.less_than, DateUtils.getFirstDateOfNextMonth(currentDate))));
                    break;
                case "thisweek":
                    filter.and(new QFilter("bizdate", QCP.large_than_or_equals, DateUtils.getFirstDayOfWeek(currentDate)).and(new QFilter("bizdate", QCP.less_than, DateUtils.getNextWeekMonday(currentDate))));
                    break;
                case "thisday":
                    filter.and(new QFilter("bizdate", QCP.large_than_or_equals, currentDate).and(new QFilter("bizdate", QCP.less_than, DateUtils.getNextDay(currentDate, 1))));
                    break;

            }
        }

        // A custom range includes both ends and applies only when both dates are set.
        if (RptDateRangeEnum.CUSTOM.getValue().equals(bizDate)) {
            Date bizDateStartDate = (Date) paramMap.get("bizdateranges_startdate");
            Date bizDateEndDate = (Date) paramMap.get("bizdateranges_enddate");

            if (!EmptyUtil.isEmpty(bizDateStartDate) && !EmptyUtil.isEmpty(bizDateEndDate)) {
                filter.and(new QFilter("bizdate", QCP.large_than_or_equals, bizDateStartDate).and(new QFilter("bizdate", QCP.less_than_or_equals, bizDateEndDate)));
            }
        }
        return filter;
    }

    /**
     * 构造 融资组织过滤条件
     * @param paramMap
     * @return
     */
    public static QFilter initOrgFilter(Map<String, Object> paramMap) {

        // filter_org may be a collection of org objects or a plain list of ids; the set drops
        // duplicates.
        Set<Long> comList = new HashSet<>();
        Object org = paramMap.get("filter_org");
        if(org instanceof DynamicObjectCollection) {
            DynamicObjectCollection companys = (DynamicObjectCollection) org;
            if (EmptyUtil.isNoEmpty(companys)) {
                for (DynamicObject company : companys) {
                    comList.add(company.getLong("id"));
                }
            }
        } else if (org instanceof List<?>) {
            comList.addAll((List) org);
        }
        if (comList.size() > 0) {
            return new QFilter("org.id", QCP.in, comList);
        }

        // With no org selected, the filter falls back to the orgs the current user is authorized
        // for on the trade finance report. The app id defaults to "cfm".
        RequestContext context = RequestContext.get();
        String appid = (String) paramMap.get("appid");
        List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appid == null ? "cfm" : appid, "cfm_tradefinancerpt", "47150e89000000ac");
        return new QFilter("org.id", QCP.in, orgIds);
    }

    /**
     * 构造 产品类型过滤条件
     * @param paramMap
     * @return
     */
    private static QFilter initFinProductFilter(Map<String, Object> paramMap) {

        List<Object> finList = new ArrayList<>();
        DynamicObjectCollection finproducts = (DynamicObjectCollection) paramMap.get("filter_finproduct");
        if (!EmptyUtil.isEmpty(finproducts)) {
            for (DynamicObject finproduct : finproducts) {
                finList.add(finproduct.getLong("id"));
            }
        }
        // Returns null when no product is selected.
        QFilter qfilter = null;
        if (finList.size() > 0) {
            qfilter = new QFilter("finproduct.id", QCP.in, finList);
        }
        return qfilter;
    }

    /**
     * 构造币种过滤条件
     * @param paramMap
     * @return
     */
    public static QFilter initCurrencyFilter(Map<String, Object> paramMap) {

        List<Object> cnyList = new ArrayList<>();
        DynamicObjectCollection currencys = (DynamicObjectCollection) paramMap.get("filter_currencies");

        if (!EmptyUtil.isEmpty(currencys)) {
            for (DynamicObject currency : currencys) {
                cnyList.add(currency.getLong("id"));
            }
        }
        // Returns null when no currency is selected.
        QFilter qfilter = null;
        if (cnyList.size() > 0) {
            qfilter = new QFilter("currency.id", QCP.in, cnyList);
        }
        return qfilter;
    }

    /**
     * 转换银行数据为Long型
     *
     * @param filterCreditorid
     * @return
     */
    public static List<Long> parseLong(Object filterCreditorid) {
        // Returns null for a non-String or empty input. Each ';'-separated part must parse as a
        // long, otherwise parseLong throws.
        List<Long> org = null;
        if (filterCreditorid instanceof String) {
            String creditorid = (String) filterCreditorid;
            String[] split = creditorid.split(";");
            if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(creditorid)) {
                org = new ArrayList<>(split.length);
                for (String id : split) {
                    org.add(Long.parseLong(id));
                }
            }
        }
        return org;
    }

    /**
     * Restricts creditorg to the selected creditor ids. When none are given, it uses the orgs the
     * current user is authorized for on the given entity.
     */
    public static QFilter orgFilter(Map<String, Object> paramMap, String entityName) {
        Object org = paramMap.get("filter_creditorid");
        List<Long> creditorIds = parseLong(org);
        if (creditorIds != null && creditorIds.size() > 0) {
            return new QFilter("creditorg.id", QCP.in, creditorIds);
        }
        RequestContext context = RequestContext.get();

        String appid = (String) paramMap.get("appid");
        List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appid == null ? "cfm" : appid, entityName, "47150e89000000ac");
        return new QFilter("creditorg.id", QCP.in, orgIds);
    }


    /**
     * 获取借款单Id的list
     * @param loanBillDS
     * @param field
     * @return
     */
    public static List<Long>  getloanBillIds(DataSet loanBillDS, String field) {
        // Reads a copy so the caller can still iterate the data set it passed in.
        List<Long> ids = new ArrayList<>(10);
        for (Row row : loanBillDS.copy()) {
            ids.add(row.getLong(field));
        }
        return ids;
    }

}
