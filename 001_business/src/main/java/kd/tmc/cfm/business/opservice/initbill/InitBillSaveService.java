/*
 * Prepares opening-balance loan bills for saving: process visits each bill, sets its creditor and
 * registering organisation, normalises the interest-rate fields, then, for imported bills, books
 * credit-limit usage. Investment bills (entity cim_invest_initbill) take their organisation from
 * creditorg and fill textcreditor. All other bills first look up an inner-unit creditor by name,
 * then take org and fill textdebtor. clearFieldValueOnSave either blanks the floating-rate fields
 * or, for floating rates, recomputes interestrate through setContractInterestRate and getRate.
 * dealImp runs last because it reads creditor as the financing organisation of each credit-limit
 * use.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 期初保存业务服务
 */
public class InitBillSaveService extends AbstractTmcBizOppService {

    /**
     * Extends the parent's field list with the header fields this service reads, including the
     * rate inputs getRate uses, so they are available on the bills passed to process.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("org");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("repaymentway");
        sic.add("registorg");
        sic.add("interesttype");
        sic.add("interestrate");
        sic.add("referencerate");
        sic.add("startdate");
        sic.add("ratefloatpoint");
        sic.add("ratesign");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject initBill : dataEntities) {
            boolean isInvestInit = "cim_invest_initbill".equals(initBill.getDataEntityType().getName());
            DynamicObject org;
            if (!isInvestInit) {
                dealCreditor(initBill);
                org = initBill.getDynamicObject("org");
                initBill.set("textdebtor", BusinessHelper.getLocalValue(org, "name"));

            }else {
                org = initBill.getDynamicObject("creditorg");
                initBill.set("textcreditor", BusinessHelper.getLocalValue(org, "name"));
            }
            // In both branches registorg becomes the same organisation whose name was just written
            // to the text field.
            initBill.set("registorg", org);
            clearFieldValueOnSave(initBill);
            dealImp(initBill);
        }
    }

    /**
     * 根据选择的放款行，获取放款银行Id
     *
     * @param initBill
     */
    private void dealCreditor(DynamicObject initBill) {
        // Only inner-unit creditors are looked up; for any other creditor type the bill keeps
        // whatever creditor it already has.
        if (!StringUtils.equals(initBill.getString("creditortype"), CreditorTypeEnum.INNERUNIT.getValue())) return;
        String textCreditor = initBill.getString("textcreditor");
        // The match is by display name among bank-role organisations; if no such organisation
        // exists, the creditor is left as entered.
        QFilter filter = new QFilter("name", "=", textCreditor)
                .and("fisbankroll", "=", true);
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{filter});
        if (EmptyUtil.isNoEmpty(org)) initBill.set("creditor", org.get("id"));
    }

    /**
     * 固定或协议利率时清空浮动利率相关字段；浮动利率时计算合同利率
     *
     * @param initBill
     */
    private static void clearFieldValueOnSave(DynamicObject initBill) {
        // For example, a FIXED or AGREE bill saved with a reference rate and a float point has all
        // of them blanked, so no floating-rate settings are stored with it; interest types other
        // than FIXED, AGREE and FLOAT are left untouched.
        String instType = initBill.getString("interesttype");
        if (InterestTypeEnum.FIXED.getValue().equals(instType) || InterestTypeEnum.AGREE.getValue().equals(instType)) {
            initBill.set("rateadjuststyle", null);
            initBill.set("referencerate", 0);
            initBill.set("rateadjustcycle", 0);
            initBill.set("rateadjustcycletype", null);
            initBill.set("rateadjustdate", null);
            initBill.set("ratesign", null);
            initBill.set("ratefloatpoint", null);
        } else if (InterestTypeEnum.FLOAT.getValue().equals(instType)) {
            // The contract rate is recomputed on every save from the reference rate, start date
            // and float settings, so any interestrate entered on a floating bill is overwritten.
            setContractInterestRate(initBill);
            String adjuststyle = initBill.getString("rateadjuststyle");
            // Cycle fields are kept only when the adjustment style is CYCLE; any other style,
            // including an empty one, clears them.
            if (!RateAdjustStyleEnum.CYCLE.getValue().equals(adjuststyle)) {
                initBill.set("rateadjustcycle", 0);
                initBill.set("rateadjustcycletype", null);
                initBill.set("rateadjustdate", null);
            }
        }
    }

    /**
     * 导入时，额度信息自动调整
     *
     * @param initBill
     */
    private void dealImp(DynamicObject initBill) {
        // Opening bills of entity ifm_initbill and investment opening bills never book credit
        // usage here; only other entity types can reach the import branch.
        boolean isInvestInit = "cim_invest_initbill".equals(initBill.getDataEntityType().getName());
        if ("ifm_initbill".equals(initBill.getDataEntityType().getName()) || isInvestInit) {
            return;
        }
        // Credit limits are taken only for bills flagged as imported for which
        // BusinessHelper.isOutGroup holds; bills without loan entries are skipped.
        Boolean isImport = initBill.getBoolean("isimport");
        if (isImport) {
            if (!BusinessHelper.isOutGroup(initBill))
                return;
            DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
            if (EmptyUtil.isEmpty(loanEntrys)) return;
            // org, currency and creditor are read once per bill and shared by every entry; org and
            // currency must be set, since getPkValue is called on them directly.
            Long orgId = (Long) initBill.getDynamicObject("org").getPkValue();
            Long finOrgId = initBill.getLong("creditor");
            Long currencyId = (Long) initBill.getDynamicObject("currency").getPkValue();
            // One id is reserved per loan entry up front, while count advances only for entries
            // that carry a credit limit, so the index stays inside the array and the ids of
            // skipped entries go unused.
            long[] genLongIds = DB.genLongIds(EntityMetadataCache.getDataEntityType("cfm_loanbill").getAlias(), loanEntrys.size());
            int count = 0;
            for (DynamicObject loanEntry : loanEntrys) {
                DynamicObject creditLimit = loanEntry.getDynamicObject("creditlimit");
                if (EmptyUtil.isEmpty(creditLimit))
                    continue;
                BigDecimal creditAmount = loanEntry.getBigDecimal("creditamount");
                BigDecimal drawAmount = loanEntry.getBigDecimal("drawamount");
                // When no credit amount is given, the full draw amount counts against the limit,
                // which makes the ratio below 100.
                if (EmptyUtil.isEmpty(creditAmount))
                    creditAmount = drawAmount;
                CreditLimitUseBean useBean = new CreditLimitUseBean();
                // The id and number are stored on the entry, and the id also keys the usage bean,
                // tying the credit usage to this entry's loan bill id and number.
                Long loanBillId = genLongIds[count++];
                // The number comes from the cfm_loanbill code rule, applied to a new loan bill
                // object with no field values set and to the org id.
                String loanBillNo = CodeRuleHelper.generateNumber("cfm_loanbill", TmcDataServiceHelper.newDynamicObject("cfm_loanbill"),
                        orgId.toString(), "");
                loanEntry.set("loanbillid", loanBillId);
                loanEntry.set("loanbillno", loanBillNo);
                useBean.setPkId(loanBillId);
                useBean.setEntityName("cfm_loanbill");
                useBean.setOrgId(orgId);
                useBean.setFinOrgId(finOrgId);
                String loanType = initBill.getString("loantype");
                // Entrusted and linked loans are marked as organisation-type financing; for other
                // loan types the bean's credit financing type is left unset.
                if (LoanTypeEnum.isEntrustLoan(loanType) || LoanTypeEnum.isLinklend(loanType))
                    useBean.setCreditFinType(CreditFinTypeEnum.ORG.getValue());
                useBean.setCurrencyId(currencyId);
                DynamicObject finproduct = initBill.getDynamicObject("finproduct");
                // finproduct must be present: its id selects the credit type and its name becomes
                // the credit variety.
                useBean.setCreditTypeId(CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finproduct.getPkValue()));
                useBean.setCreditVariety(finproduct.getString("name"));
                useBean.setBizAmt(drawAmount);
                // The ratio is credit amount over draw amount, truncated to 8 decimals, times
                // Constants.ONE_HUNDRED; creditamount 80 and drawamount 100 give 0.80000000 × 100
                // = 80. A zero drawamount makes divide throw ArithmeticException.
                useBean.setCreditRatio(creditAmount.divide(drawAmount, 8, RoundingMode.DOWN).multiply(Constants.ONE_HUNDRED));
                useBean.setMaxAmt(loanEntry.getBigDecimal("drawamount"));
                // The validity dates come from each entry's loaddate and expiredate, not from the
                // header.
                useBean.setStartDate(loanEntry.getDate("loaddate"));
                useBean.setEndDate(loanEntry.getDate("expiredate"));
                useBean.setCreditLimitNo(creditLimit.getString("number"));
                // 自动占用额度
                CreditLimitServiceHelper.autoUseCreditLimit(useBean);
            }
        }
    }

    /**
     * 计算合同利率
     *
     * @param initBill
     */
    private static void setContractInterestRate(DynamicObject initBill) {
        String interestType = initBill.getString("interesttype");
        // Returns without change for any non-float type; the only caller in this class invokes it
        // for floating-rate bills.
        if (!InterestTypeEnum.FLOAT.getValue().equals(interestType))
            return;
        initBill.set("interestrate", getRate(initBill));
    }

    /**
     * 计算参考利率
     *
     * @param initBill
     * @return
     */
    private static BigDecimal getRate(DynamicObject initBill) {
        DynamicObject referenceRate = initBill.getDynamicObject("referencerate");
        Date startDate = initBill.getDate("startdate");
        BigDecimal rateFloatPoint = initBill.getBigDecimal("ratefloatpoint");
        String rateSign = initBill.getString("ratesign");
        // Without both a reference rate and a start date the result is zero, and that zero then
        // overwrites interestrate.
        if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
            // A missing market quote for that date also yields zero rather than an error.
            if (EmptyUtil.isEmpty(rate))
                return BigDecimal.ZERO;
            BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
            if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                // The float point is divided by Constants.ONE_HUNDRED to 6 places, half up, and
                // negated when ratesign is SUBTRACT. A quote of 3.45 with point 50 and SUBTRACT
                // gives 3.45 - 0.500000 = 2.950000; with any other sign it gives 3.950000. Without
                // both a point and a sign the float is zero.
                rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign))
                    rateFloat = rateFloat.negate();
            }
            return rate.add(rateFloat);
        }
        return BigDecimal.ZERO;
    }
}
