/*
 * Supplies the loan rows for an internal-finance variant of the trade finance list report. It
 * reads them from ifm_loanbill. queryLoanBillDS passes three filters together. The first is the
 * shared status, close-off, org, date and currency conditions from loanBillQFilter, plus settle
 * status and a settle-center creditor type. The second is a confirmation or data-source condition,
 * and the third is an optional settle-center id list from getCreditorFilter. The select list is
 * LOANBILL_FORM_PROPS followed by any extended report columns chosen in the query.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * In LOANBILL_FORM_PROPS, expiredate prefers renewalexpiredate when one is set, and estinterestamt
 * is payinterestamount plus calculaterateamount. drawamount is selected twice, as drawamount and
 * drawamount1, and repayamt, repayamt1 and notrepayamt are selected as the constant 0.
 */
public class InternalFinanceDataListPlugin extends TradeFinanceDataListPlugin {
   //@formatter:off
    protected static final String LOANBILL_FORM_PROPS = "id, id as loanbillid, '' as summarycol,"
        + "org.id as orgid, org.name as fincompanyname,"
        + "bizdate as drawdate,case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, "
        + "billno as loanbillno, finproduct.name as finproductname, creditortype as fincreditortype, "
        + "settlecenter.name as fincreditorname, loantype,amount,payinterestamount+calculaterateamount estinterestamt,"
        + "0 as findebtslevel,creditortype,creditor as creditorid, "
        + "currency as loancurrency, currency.name as loancurrencyname, drawamount, drawamount as drawamount1,"
        + "0 repayamt,0 repayamt1,0 notrepayamt, "
        + "interesttype, loancontractbill.contractno as contractno,loancontractbill.currency as concurrency,"
        + "loancontractbill.number as contractbillno, loancontractbill.guarantee as guaranteeway, "
        + "loancontractbill.amount as contractamt, settleintmode, repaymentway,term,basis,cleardate";
    //@formatter:on

    @Override
    protected DataSet queryLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap) {

        // Extended column keys come from the query; when none are chosen, extendSelectProps is
        // empty and the select list below uses the base columns alone.
        List<String> extendedColumns = getExtendedColumnKeys(queryParam);
        String extendSelectProps = createExtendedColumnSelectStr(extendedColumns);

        QFilter qFilter = loanBillQFilter(paramMap);
        // 添加额外过滤条件
        ReportFilterParamHelper.addExtFilter(paramMap, qFilter);

        // Rows pass this filter when they are confirmed, have an org id above 0 and an inner-unit
        // debtor, combined by the or below with a data source other than INVEST.
        QFilter filter1 = new QFilter("confirmstatus", "=",
            ConfirmStatusEnum.YETCONFIRM.getValue());
        filter1.and(new QFilter("org", ">", 0L)).and(new QFilter("debtortype", "=",
            CreditorTypeEnum.INNERUNIT.getValue()));
        filter1.or(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()));
        // Only loans whose settle status is addnew or accept are kept, and only those whose
        // creditor type is the settle center.
        qFilter.and(new QFilter("settlestatus", "in", Arrays.asList("addnew", "accept")));

        qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
        // May be null when no creditor ids were entered; it is placed in the filter array as it
        // is.
        QFilter creditorFilter = getCreditorFilter(paramMap);

        String selectProps = EmptyUtil.isEmpty(extendSelectProps) ? LOANBILL_FORM_PROPS
            : LOANBILL_FORM_PROPS + ", " + extendSelectProps;
        // All three filters are passed together, so a row must satisfy each of them.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "ifm_loanbill", selectProps,
            new QFilter[] {filter1, qFilter, creditorFilter }, null);
    }

    /**
     * 贷款单查询过滤条件
     */
    public static QFilter loanBillQFilter(Map<String, Object> paramMap) {
        // 过滤状态
        QFilter qFilter = new QFilter("billstatus", "=",
            BillStatusEnum.AUDIT.getValue());
        // 过滤已结清或部分已结清
        Boolean includeClose = (Boolean) paramMap.get("filter_includecloseout");
        // The flag is unboxed, so paramMap must hold filter_includecloseout. When it is false, a
        // loan is kept if it was never closed off or was closed after the cut-off date. It is also
        // kept if it closed on or before the cut-off by a draw type other than CLOSEOUT and still
        // has an unpaid amount above zero. A loan closed before the cut-off by a CLOSEOUT draw is
        // dropped.
        if (!includeClose) {
            QFilter noCloseOffDate = new QFilter("closeoffdate", "=", null);
            Date cutOffDate = ReportCommonHelper.getCutOffDate(paramMap);
            QFilter lessThanCutOffDate = new QFilter("closeoffdate", "<=", cutOffDate)
                .and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue()))
                .and(new QFilter("notrepayamount", ">", BigDecimal.ZERO));
            QFilter largeThanCutOffDate =
                new QFilter("closeoffdate", ">", cutOffDate);
            // 过滤未结清(结清日期为空) 和 在截止日期之后结清的
            qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
        }

        // 归属组织
        qFilter.and(TradeFinanceFilterHelper.initOrgFilter(paramMap));
        // 过滤日期范围内数据
        qFilter.and(TradeFinanceFilterHelper.initBizdateFitler(paramMap));
        // 过滤贷款币种，直接加在qFilter上
        qFilter.and(TradeFinanceFilterHelper.initCurrencyFilter(paramMap));

        // Each helper filter is anded onto the same audited-status filter, so all the conditions
        // apply together.
        return qFilter;
    }


    /**
     * Turns filter_creditorid, a semicolon-separated id string such as "101;205", into
     * settlecenter.id in [101, 205]. StringUtils.split returns null for a null value and skips
     * empty tokens, so a missing or empty value yields null. A non-numeric token makes
     * Long.valueOf throw NumberFormatException.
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
