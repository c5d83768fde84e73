/*
 * Supplies loan rows for an internal-finance variant of the trade finance summary report, reading
 * ifm_loanbill with the LOAN_FIELDS columns. getLoanBillDS adds three conditions to the caller's
 * filter: confirmation or data source, settle status addnew or accept, and a settle-center
 * creditor type. It then queries with an optional settle-center id filter from getCreditorFilter.
 */
package kd.tmc.cfm.report.data;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * LOAN_FIELDS fixes userate at 1 and repayamt, repayamt1 and notrepayamt at 0, and selects
 * drawamount twice, as drawamount and drawamount1.
 */
public class InternalFinanceSumDataListPlugin extends TradeFinanceSumDataListPlugin {
    //@formatter:off
    protected static final String LOAN_FIELDS = "id, id loanbillid, org.id orgid, org.name orgname,"
        + "loantype,finproduct.name finproductname, creditortype as fincreditortype, "
        + "currency loancurrency, currency.name loancurrencyname, "
        + "creditortype, creditor creditorid, drawamount, drawamount drawamount1, "
        + "1 userate, settlecenter.name creditorname,0 repayamt,0 repayamt1,0 notrepayamt";
    //@formatter:on

    @Override
    protected DataSet getLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap, QFilter qFilter) {
        String algoKey = getClass().getName();
        // 查询贷款单数据
        QFilter filter1 = new QFilter("confirmstatus", "=",
            ConfirmStatusEnum.YETCONFIRM.getValue());
        filter1.and(new QFilter("org", ">", 0L)).and(new QFilter("debtortype", "=",
            CreditorTypeEnum.INNERUNIT.getValue()));
        filter1.or(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()));
        // filter1 is anded into the caller's qFilter, so a row must meet both the caller's
        // conditions and the confirmation or data-source rule.
        qFilter.and(filter1);
        qFilter.and(new QFilter("settlestatus", "in", Arrays.asList("addnew", "accept")));

        qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
        QFilter credFilter = getCreditorFilter(paramMap);
        String selectFields = LOAN_FIELDS;
        // The query key is the class name plus _queryloan; credFilter may be null when no creditor
        // ids were given.
        DataSet loanDs = QueryServiceHelper.queryDataSet(algoKey + "_queryloan", "ifm_loanbill",
            selectFields, new QFilter[]{qFilter, credFilter }, null);
        return loanDs;
    }

    /**
     * Parses filter_creditorid the same way as InternalFinanceDataListPlugin.getCreditorFilter:
     * "7;9" gives settlecenter.id in [7, 9], while a null or empty value gives null.
     */
    public static QFilter getCreditorFilter(Map<String, Object> paramMap) {

        QFilter qFilter = null;
        String creditor = (String) paramMap.get("filter_creditorid");
        String[] ids = StringUtils.split(creditor, ";");
        if (ids == null) {
            return qFilter;
        }
        List<Long> idList =
            Arrays.stream(ids).map(id -> Long.valueOf(id)).collect(Collectors.toList());
        if (idList.size() > 0) {
            qFilter = new QFilter("settlecenter.id", "in", idList);
        }
        return qFilter;

    }
}
