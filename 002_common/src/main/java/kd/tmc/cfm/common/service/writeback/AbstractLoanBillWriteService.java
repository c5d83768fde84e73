/*
 * Shared helpers for loan-bill writeback services: read the linked contract, test for an
 * interest-free bill, pick the main org, and derive the end pre-accrual date. getPreInstEndDate
 * reads pre-interest bills, and its result is passed to setEndPreInstDate together with an
 * interest end date. Every setter here changes the loan bill in memory only and saves nothing.
 */
package kd.tmc.cfm.common.service.writeback;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractLoanBillWriteService implements ILoanBillWriteService {

    /**
     * Built from the runtime class, so log lines name the concrete subclass.
     */
    protected final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Loads only these pre-interest bill fields; instenddate is read from the "entrys" entries,
     * and prestenddate drives the sort.
     */
    private static final String PRE_INTEREST_BILL_SELECT_PROPS = "prestenddate,prestartdate,instenddate";

    /***
     * 获取提款单对应的合同单
     */
    protected DynamicObject getContractBill(DynamicObject loanBill) {
        return loanBill.getDynamicObject("loancontractbill");
    }

    /*
     * 判断是否是免息合同
     */
    protected boolean isFreeRate(DynamicObject loanBill) {
        BigDecimal startLoanRate = loanBill.getBigDecimal("startloanrate");
        BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
        String interestType = loanBill.getString("interesttype");
        // All four must hold: startloanrate equal to zero by compareTo, so 0.00 also counts;
        // loanrate empty; an interest type set; and that type not floating.
        return  BigDecimal.ZERO.compareTo(startLoanRate) == 0
                && EmptyUtil.isEmpty(loanRate)
                && EmptyUtil.isNoEmpty(interestType)
                && !InterestTypeEnum.isFloat(interestType);
    }

    protected Long getLoanMainOrgId(DynamicObject loanBill) {
        String mainOrgField = "org";
        // Bills from the investment data source use creditorg as the main org, and all others use
        // org.
        if (DataSourceEnum.INVEST.getValue().equals(loanBill.getString("datasource"))) {
            mainOrgField = "creditorg";
        }
        DynamicObject orgInfo = loanBill.getDynamicObject(mainOrgField);
        // Returns 0L rather than null when the org reference is empty.
        return EmptyUtil.isNoEmpty(orgInfo) ? orgInfo.getLong("id") : 0L;
    }

    /***
     *
     * 设置提款单的结束预提日期：
     * 两个日期都为空时取初始期末预提日期，只有一个不为空时取该日期，都不为空时取较大者。
     *
     * @param preInstEndDate       期初利息结束日期
     * @param instEndDate          提款利息结束日期
     */
    protected void setEndPreInstDate(DynamicObject loanBill, Date preInstEndDate, Date instEndDate) {
        //1、计提接口-初始期末预提日期
        Date initEndPreInstDate = loanBill.getDate("initendpreinstdate");
        // Precedence: the initial date when both are empty, otherwise whichever single date
        // exists. If only instEndDate is present, it wins even when it is earlier than the initial
        // date.
        if (EmptyUtil.isEmpty(preInstEndDate) && EmptyUtil.isEmpty(instEndDate)) {
            loanBill.set("endpreinstdate", initEndPreInstDate);
        } else if (EmptyUtil.isEmpty(preInstEndDate)) {
            loanBill.set("endpreinstdate", instEndDate);
        } else if (EmptyUtil.isEmpty(instEndDate)) {
            loanBill.set("endpreinstdate", preInstEndDate);
        } else {
            //a,比较期初利息单和提款利息单结束日期 取最大值
            if (preInstEndDate != null && instEndDate != null && preInstEndDate.compareTo(instEndDate) > 0) {
                loanBill.set("endpreinstdate", preInstEndDate);
            } else {
                loanBill.set("endpreinstdate", instEndDate);
            }
        }
    }

    /***
     * 获取对应提款单未红冲的期初利息单中，期初结束日期最晚的一张单据分录里最大的利息结束日期
     */
    protected Date getPreInstEndDate(DynamicObject loanBill) {
        // Skips red written-off pre-interest bills and matches them to the loan through
        // sourcebillid.
        QFilter writeOffStatusFilter = new QFilter("writeoffstatus", "!=", WriteOffStatusEnum.RED_WRITEOFF.getValue())
                .and("sourcebillid", "=", loanBill.getPkValue());

        // Descending by prestenddate, so element 0 is the bill with the latest pre-interest end
        // date.
        DynamicObject[] preInterests = TmcDataServiceHelper.load("cfm_preinterestbill",
                PRE_INTEREST_BILL_SELECT_PROPS,
                writeOffStatusFilter.toArray(),
                "prestenddate  desc");

        Date preInstEndDate = null;
        if (EmptyUtil.isNoEmpty(preInterests)) {
            // Reads only the first bill's entries and drops null dates. The result is null when
            // that bill has no entries or every date is null.
            preInstEndDate = preInterests[0].getDynamicObjectCollection("entrys").stream()
                    .map(v -> v.getDate("instenddate"))
                    .filter(d -> d != null)
                    .max(Comparator.naturalOrder())
                    .orElse(null);
        }
        return preInstEndDate;
    }
}
