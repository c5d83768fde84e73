/*
 * Checks a loan extension bill on submit, on top of the save checks it inherits. getSelector adds
 * the rate, loan entry and date fields that the later checks read. validateLoanBill compares all
 * loan bills of the source contract with the bill's loanbilllist entries. Loan bills that are
 * submitted but not selected only raise a warning. Selected renewal entries must be audited and
 * must not be closed out. validate runs the parent checks first, then five more checks, but only
 * for bills where RateAdjustHelper.isAdjustRate holds: pending rate adjustments, pending interest
 * and repayment bills, and bills dated after each entry's e_prevrenewalexpiredate.
 */
package kd.tmc.cfm.business.validate.extendbill;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillDAOHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ExtendBillSubmitValidator extends ExtendBillSaveValidator {
    /**
     * Columns queried from cfm_loanbill in validateLoanBill: id matches loan bills to entries,
     * billstatus and drawtype drive the checks, and billno fills the messages.
     */
    private static final String[] loanBillProps = {"id", "billstatus", "drawtype", "billno", "datasource"};


    /**
     * 加载自定义的字段
     * @return List<String>
     */
    @Override
    public List<String> getSelector() {
        // Appends to the parent's selector the header fields and loanbilllist entry fields that
        // this class's checks read, so they are present on the bill being validated.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        // 利率调整校验需要
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustcycle");
        // 来源
        sic.add("datasource");
        // 贷款借据信息
        sic.add("loanbilllist");
        sic.add("loanbilllist.drawbillid");
        sic.add("loanbilllist.drawbillno");
        sic.add("loanbilllist.lrenewalexpiredate");
       sic.add("loanbilllist.isrenewal");
       sic.add("loanbilllist.expiredate");
        sic.add("loanbilllist.exrateadjustdate");
        sic.add("loanbilllist.e_prevrenewalexpiredate");
        sic.add("loanbilllist.lisadjustinterestrate");
        // 指标
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("referencerate");
        sic.add("rateadjustcycletype");
        sic.add("isadjustinterestrate");
        sic.add("loantype");
        sic.add("sourcebillid");
        return sic;
    }

    /**
     * 在父类校验之外，校验合同下的借据：未选中且已提交的借据只做提示，
     * 展期的借据须已审核且未结清
     *
     * @param dataEntity
     * @param extendBill
     * @param bizResource
     */
    @Override
    protected void validateLoanBill(ExtendedDataEntity dataEntity, DynamicObject extendBill, AbstractBizResource bizResource) {
        super.validateLoanBill(dataEntity, extendBill, bizResource);
        DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
        // Keyed by drawbillid so each contract loan bill can be matched to its selected entry; if
        // two entries share a drawbillid, the later one wins.
        Map<Long, DynamicObject> entryMap = new HashMap<>();
        for (DynamicObject entry : entrys) {
            entryMap.put(entry.getLong("drawbillid"), entry);
        }
        Long contractId = extendBill.getLong("sourcebillid");
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractId);
        // The query covers every loan bill of the contract, not only the selected ones, so
        // unselected submitted bills can still be flagged.
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", String.join(",", loanBillProps), new QFilter[]{contractFilter});
        for (DynamicObject loanBill : loanBills) {
            DynamicObject entry = entryMap.get(loanBill.get("id"));
            if (EmptyUtil.isEmpty(entry)) {
                //未选中且已提交的借据单，允许校验器跳过，只做提示校验
                if (StringUtils.equals(BillStatusEnum.SUBMIT.getValue(), loanBill.getString("billstatus"))) {
                    // A warning does not block the submit. Unselected bills in any other status
                    // are skipped silently.
                    addWarningMessage(dataEntity, String.format(bizResource.getEbConfirmSumbit(), loanBill.getString("billno")));
                }
                continue;
            }
            // 只有展期的分录，才做校验
            if (!entry.getBoolean("isrenewal")) {
                continue;
            }
            // The two checks are independent, so one loan bill can add both the unaudited error
            // and the closed-out error.
            if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), loanBill.getString("billstatus"))) {
                addErrorMessage(dataEntity, String.format(bizResource.getEbEntryExisunaudit(), loanBill.getString("billno")));
            }
            if (StringUtils.equals(DrawTypeEnum.CLOSEOUT.getValue(), loanBill.getString("drawtype"))) {
                addErrorMessage(dataEntity, String.format(bizResource.getEbEntryExisclosed(), loanBill.getString("billno")));
            }
        }

    }

    @Override
    protected String opName() {
        return "submit";
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Parent errors are added before the extra checks below. All five extra checks run for
        // each qualifying bill, so several errors can build up on one entity.
        super.validate(dataEntities);
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject extendBill = entity.getDataEntity();
            // Bills that are not rate-adjusted skip all five extra checks.
            if(!RateAdjustHelper.isAdjustRate(extendBill)){
                continue;
            }
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
            // 校验是否存在在途的利率调整
            checkOnWayAdjust(entity,extendBill);
            // 校验是否存在在途的付息单
            checkOnWayPayInt(entity,entrys);
            // 校验是否存在在途的还本单
            checkOnWayRepayment(entity,entrys);
            // 校验是否存在结息日期大于原到期日的结息单
            checkPayIntByBizDate(entity,entrys);
            // 校验是否存在还本日期大于原到期日的还本单
            checkRepaymentByBizDate(entity,entrys);
        }
    }

    /**
     * 校验是否存在在途的利率调整
     * @param entity
     * @param extendBill
     */
    private void checkOnWayAdjust(ExtendedDataEntity entity,DynamicObject extendBill){
        Long contractId = extendBill.getLong("sourcebillid");
        // Any rate adjustment bill on the same contract whose status is anything other than
        // audited counts as still pending.
        QFilter qFilter = new QFilter("loancontractbill", "=", contractId)
                .and("billstatus","!=", BillStatusEnum.AUDIT.getValue());
        boolean isExistsOnWay = QueryServiceHelper.exists("cfm_rateadjustbill", qFilter.toArray());
        if(isExistsOnWay){
            addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_1.loadKDString());
        }
    }

    /**
     * 校验是否存在在途的付息单
     *
     * @param entity
     * @param entrys
     */
    private void checkOnWayPayInt(ExtendedDataEntity entity, DynamicObjectCollection entrys) {
        List<String> loanBillNos = entrys.stream().map(o -> o.getString("drawbillno")).collect(Collectors.toList());
        // 校验普通付息单
        DynamicObjectCollection interestBills = InterestBillDAOHelper.getOnWayInterestBills(loanBillNos);
        if (EmptyUtil.isNoEmpty(interestBills)) {
            // Only the first pending bill's loan number goes into the message. Ordinary and batch
            // interest bills each add at most one error, so this method adds at most two.
            addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_2.loadKDString(interestBills.get(0).getString("loanbillno")));  //存在未完成的付息单
        }
        DynamicObjectCollection batchIntBills = InterestBillDAOHelper.getOnWayBatchInterestBills(loanBillNos);
        if (EmptyUtil.isNoEmpty(batchIntBills)) {
            addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_2.loadKDString(batchIntBills.get(0).getString("entry.loanbillno")));
        }
    }

    /**
     * 校验是否存在在途的还本单
     *
     * @param entity
     * @param entrys
     */
    private void checkOnWayRepayment(ExtendedDataEntity entity, DynamicObjectCollection entrys) {
        // Repayment bills are looked up by loan bill id, not by loan number as the interest checks
        // do.
        List<Long> loanBillIds = entrys.stream().map(o -> o.getLong("drawbillid")).collect(Collectors.toList());
        // 校验普通还本单
        DynamicObjectCollection repaymentBills = RepaymentBillDAOHelper.getOnWayRepaymentBillByLoanIds(loanBillIds);
        if (EmptyUtil.isNoEmpty(repaymentBills)) {
            // As with interest bills, one error naming the first pending repayment bill's loan
            // number.
            addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_3.loadKDString(repaymentBills.get(0).getString("loans.e_loanbill.number")));  //存在未完成的还本单
        }
    }


    /**
     * 校验是否存在结息日期晚于借据原到期日的付息单
     *
     * @param entity
     * @param entrys
     */
    private void checkPayIntByBizDate(ExtendedDataEntity entity, DynamicObjectCollection entrys) {
        List<String> loanBillNos = entrys.stream().map(o -> o.getString("drawbillno")).collect(Collectors.toList());
        // Entries without a previous expiry date map to null and are not compared; a repeated
        // draw bill number keeps the last entry's date.
        Map<String, Date> loanBill_DateMap = entrys.stream().
                collect(HashMap::new, (m, o) -> m.put(o.getString("drawbillno"), o.getDate("e_prevrenewalexpiredate")), HashMap::putAll);
        // 普通付息单
        DynamicObjectCollection interestBills = InterestBillDAOHelper.getInterestBillsByLoanBillNos(loanBillNos);
        if (EmptyUtil.isNoEmpty(interestBills)) {
            for (DynamicObject interestBill : interestBills) {
                Date bizDate = interestBill.getDate("bizdate");
                String loanBillNo = interestBill.getString("loanbillno");
                Date expireDate = loanBill_DateMap.get(loanBillNo);
                // The comparison is strict. A bizdate on the same day as the entry's
                // e_prevrenewalexpiredate passes, and one a day later fails. Each offending
                // interest bill adds its own error, so one loan number can appear more than once.
                if (EmptyUtil.isNoEmpty(expireDate) && bizDate.compareTo(expireDate) > 0) {
                    addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_4.loadKDString(loanBillNo)); //存在结息日晚于借据原到期日的付息单。
                }
            }
        }
    }

    /**
     * 校验是否存在还本日期晚于借据原到期日的还本单
     *
     * @param entity
     * @param entrys
     */
    private void checkRepaymentByBizDate(ExtendedDataEntity entity, DynamicObjectCollection entrys) {
        List<Long> loanBillIds = entrys.stream().map(o -> o.getLong("drawbillid")).collect(Collectors.toList());
        // As in the interest check, a null previous expiry date is kept and not compared. The
        // drawbillid to drawbillno map below still needs unique drawbillids.
        Map<Long, Date> loanBill_DateMap = entrys.stream().
                collect(HashMap::new, (m, o) -> m.put(o.getLong("drawbillid"), o.getDate("e_prevrenewalexpiredate")), HashMap::putAll);

        // Translates the matched loan bill id back into its number for the error text. The
        // repayment bill only carries the id in loans.e_loanbill.
        Map<Long, String> loanBillMap = entrys.stream().
                collect(Collectors.toMap(o -> o.getLong("drawbillid"), o -> o.getString("drawbillno")));

        // 普通还本单
        DynamicObjectCollection repaymentBills = RepaymentBillDAOHelper.getRepaymentBillByLoanBillIds(loanBillIds);
        if (EmptyUtil.isNoEmpty(repaymentBills)) {
            for (DynamicObject repaymentBill : repaymentBills) {
                Date bizDate = repaymentBill.getDate("bizdate");
                // The repayment bill's loans.e_loanbill id picks both the date to compare and the
                // number to show.
                Long loanBillId = repaymentBill.getLong("loans.e_loanbill");
                Date expireDate = loanBill_DateMap.get(loanBillId);
                // Same strict after-date rule as the interest check; entries with no previous
                // expiry date never raise this error.
                if (EmptyUtil.isNoEmpty(expireDate) && bizDate.compareTo(expireDate) > 0) {
                    addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillSubmitValidator_5.loadKDString(loanBillMap.get(loanBillId))); //存在还本日晚于借据原到期日的还本单。
                }
            }
        }

    }

}
