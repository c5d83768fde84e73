/*
 * Runs the submit checks for repayment bills, one bill at a time in business-date order.
 * Bill-level date and empty-entry failures stop that bill. Entry-level failures mostly skip just
 * the entry, so the other entries and the contract and in-transit checks after the loop still run.
 * amtByBill is shared across the batch and accumulates repayment per loan bill, so the repayable
 * limit is checked against the running total of all earlier entries and bills on the same loan
 * bill. Interest checks combine the entry's interest flag, an option variable, and the org
 * parameters cfm007 and cfm008.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 还款单提交校验：
 *              1.校验还款日期是否小于上次还款日期、放款日期和上次付息日期
 *              2.校验累计还款金额是否大于可还款金额
 *              3.勾选还息时，校验实际还息金额是否大于0
 *              4.还款金额等于可还款金额且未勾选还息时，给出还息提示
 *              5.根据参数控制实际利息与测算利息的偏差
 *              6.校验所选贷款单是否属于同一合同及是否存在在途申请
 **/
public class RepaymentBillSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Option variable that can turn off the pay-interest warning. Any value other than "true"
     * suppresses it, and an absent variable counts as "true".
     */
    private static final String FLAG_ISMUSTPAYINST = "flag_ismustpayinst";

    /**
     * Adds the bill and loan entry fields read in validate, including the loan bill reference and
     * its interest fields.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add(String.join(".", "loans", "e_loanbill"));
        sic.add(String.join(".", "loans", "e_ispayinst"));
        sic.add(String.join(".", "loans", "e_actintamt"));
        sic.add(String.join(".", "loans", "e_notrepayamount"));
        sic.add(String.join(".", "loans", "e_repayamount"));
        /**
         * 测算利息
         */
        sic.add(String.join(".", "loans", "e_calintamt"));
        sic.add(String.join(".", "loans", "e_combineinst"));
        sic.add("amount");
        sic.add("bizdate");
        sic.add("datasource");
        sic.add("productfactory");
        sic.add("auto");
        sic.add("org");
        sic.add("creditorg");
        sic.add(String.join(".", "loans", "seq"));
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Read once; only the pay-interest warning consults it.
        OperateOption option = this.getOption();
        // Running repayment total per loan bill id, across every entry of every bill in this call.
        Map<Long, BigDecimal> amtByBill = new HashMap<>();
        BizResourceFactory bizResourceFactory = new BizResourceFactory();

        // 按业务日期排序，同一贷款单的还款金额按先后顺序累计校验
        List<ExtendedDataEntity> repayBills = Arrays.stream(dataEntities).sorted(Comparator.comparing(d -> d.getDataEntity().getDate("bizdate"))).collect(Collectors.toList());
        for (ExtendedDataEntity dataEntity : repayBills) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            // The resource for the bill's data source supplies most message texts, so the wording
            // follows the data source.
            AbstractBizResource bizResource = bizResourceFactory.getBizResource(repayBill.getString("datasource"));
            Date repayDate = repayBill.getDate("bizdate");
            // 判断还款日期是否小于上次还款日期
            String checkLastRepayDate = RepaymentbillHelper.checkRepayDate(repayBill, repayDate, "lastrepaydate");
            if (EmptyUtil.isNoEmpty(checkLastRepayDate)) {
                // A date problem rejects the bill and skips all its entry checks.
                addErrorMessage(dataEntity, String.format(bizResource.getRepaydateCompare(), checkLastRepayDate));
                continue;
            }
            // 判断是否存在还款明细
            if (repayBill.getDynamicObjectCollection("loans").size() == 0) {
                addErrorMessage(dataEntity, bizResource.getLoansEntrysNotNull());
                continue;
            }
            // Holds every entry's loan bill id, including entries that later fail a check, for the
            // contract and in-transit queries after the loop.
            List<Long> loanBillIds = new ArrayList<>(10);
            // The entity name lets the rent payment bill skip the interest deviation check below.
            String entityName = repayBill.getDynamicObjectType().getName();
            for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                if (EmptyUtil.isEmpty(loanBillF7)) {
                    addErrorMessage(dataEntity, bizResource.checkEntryNoData());
                    continue;
                }
                Long loanBillpkid = loanBillF7.getLong("id");
                loanBillIds.add(loanBillpkid);
                Date loanDate = loanBillF7.getDate("bizdate");
                // The repayment must fall strictly after the loan date; the same day is rejected
                // too.
                if (repayDate.compareTo(loanDate) <= 0) {
                    addErrorMessage(dataEntity, bizResource.getRbRepaydateMin());
                    continue;
                }
                // 校验贷款单结息日期
                String error = LoanBillHelper.verifyLastEntIntDate(loanBillF7, repayDate);
                if (EmptyUtil.isNoEmpty(error)) {
                    addErrorMessage(dataEntity, error);
                    continue;
                }
                // 校验上次付息日期
                Date lastPayInstDate = loanBillF7.getDate("lastpayinstdate");
                // Checked only when the loan bill has a last interest payment date. An earlier
                // repayment date skips the rest of the entry.
                if (lastPayInstDate != null && repayDate.compareTo(lastPayInstDate) < 0) {
                    addErrorMessage(dataEntity, String.format(bizResource.getRbPayinterestDateMin(), DateUtils.formatString(lastPayInstDate, "yyyy-MM-dd")));
                    continue;
                }
                // 计息状态校验
                String intIntInfo = InterestValidateHelper.validIngInterest(bizResource, repayDate, loanBillF7.getLong("id"));
                // Reported without continue, so the entry's amount and interest checks still run.
                if (EmptyUtil.isNoEmpty(intIntInfo)) {
                    addErrorMessage(dataEntity, intIntInfo);
                }
                // 结息日
                Date loanEndInstDate = loanBillF7.getDate("endinstdate");
                // 锁定金额
                BigDecimal lockinamount = LoanBillHelper.calLockInAmout(loanBillpkid);
                // 可还金额 = 提款金额 - 锁定金额
                BigDecimal repayableamount = loanBillF7.getBigDecimal("drawamount").subtract(lockinamount);
                // 还款金额
                BigDecimal repayamount = entry.getBigDecimal("e_repayamount");
                // The amount is added before the limit check, so a failing entry still counts
                // toward later entries of the same loan bill. Example: repayable is 800 (draw 1000
                // minus lock-in 200). If an earlier bill repays 500 and this one 400, the total of
                // 900 exceeds 800 and this bill gets the error.
                if (amtByBill.containsKey(loanBillpkid)) {
                    amtByBill.put(loanBillpkid, amtByBill.get(loanBillpkid).add(repayamount));
                } else {
                    amtByBill.put(loanBillpkid, repayamount);
                }
                if (amtByBill.get(loanBillpkid).compareTo(repayableamount) > 0) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%s还款金额必须小于等于可还款金额。", "RepaymentBillSubmitValidator_0", "tmc-cfm-business", new Object[0]), dataEntity.getValue("billno")));
                } else if (!entry.getBoolean("e_ispayinst") && (amtByBill.get(loanBillpkid).compareTo(repayableamount) == 0)) {
                    DynamicObject product = repayBill.getDynamicObject("productfactory");
                    // Warns only if the product is missing or charges interest, and either the
                    // loan bill has no interest end date or DateUtils.getDiffDays between it and
                    // the business date is more than 2.
                    if ((product == null || product.getBoolean("iscallint")) && (loanEndInstDate == null || DateUtils.getDiffDays(loanEndInstDate, repayBill.getDate("bizdate")) > 2)) {
                        BigDecimal loanRate = loanBillF7.getBigDecimal("loanrate");
                        // Zero-rate loans, missing rates and automatically generated bills get no
                        // warning.
                        if (null != loanRate && loanRate.compareTo(BigDecimal.ZERO) != 0 && !repayBill.getBoolean("auto")
                                && "true".equals(option.getVariableValue(FLAG_ISMUSTPAYINST, "true"))) {
                            addWarningMessage(dataEntity, bizResource.getRbLastRepayInst());
                        }
                    }
                }
                // 利息校验
                if (entry.getBoolean("e_ispayinst")) {
                    BigDecimal actinterest = entry.getBigDecimal("e_actintamt");
                    // Paying interest requires a positive actual interest; otherwise the remaining
                    // checks of this entry are skipped.
                    if (actinterest.compareTo(BigDecimal.ZERO) <= 0) {
                        addErrorMessage(dataEntity, bizResource.getRbActinterestError());
                        continue;
                    }
                    // 提交时的利息校验
                    List<Pair<String, String>> results = InterestValidateHelper.validateOnSubmit(null,
                            loanBillF7.getLong("id"),
                            bizResource,
                            Boolean.TRUE,
                            repayDate);
                    for (Pair<String, String> p : results) {
                        // A left value of "error" adds an error; any other value adds a warning.
                        this.addMessage(dataEntity, p.getRight(), ("error").equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
                    }
                }

                DynamicObject org = repayBill.getDynamicObject("org");
                // Investment-side bills read parameters from the credit org instead of the bill's
                // org.
                if (DataSourceEnum.isInvest(repayBill.getString("datasource"))) {
                    org = repayBill.getDynamicObject("creditorg");
                }
                // 根据参数 cfm007 控制实际利息与测算利息的偏差
                if (EmptyUtil.isEmpty(org)) { continue;}
                long orgId = org.getLong("id");
                // Parameter cfm007 switches the deviation check on for this org; cfm008 holds the
                // allowed deviation.
                boolean isPayIntControl = CfmSysParamHelper.getAppBoolParameter(orgId, "cfm007");
                if (!isPayIntControl) { continue;}

                BigDecimal controlAmt = CfmSysParamHelper.getAppBigDecimalParameter(orgId, "cfm008");
                BigDecimal calIntAmt = entry.getBigDecimal("e_calintamt");
                BigDecimal actIntAmt = entry.getBigDecimal("e_actintamt");
                // Deviation is the absolute difference between actual and calculated interest,
                // rounded to two places. For example, actual 105.004 against calculated 100 gives
                // 5.00, which fails only when cfm008 is below 5.00.
                BigDecimal abs = actIntAmt.subtract(calIntAmt).abs().setScale(2, RoundingMode.HALF_UP);
                // Rent payment bills are exempt from this check.
                if (!StringUtils.equals(entityName, "fl_rentpaybill") && abs.compareTo(controlAmt) > 0) {
                    String dataSource = repayBill.getString("datasource");
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行%2$s与测算利息之差绝对值%3$s不能大于参数设置的允许偏差金额%4$s，请修改%5$s。", "RepaymentBillSubmitValidator_1", "tmc-cfm-business", new Object[0]),
                            entry.get("seq"), InterestValidateHelper.getPayIntName(dataSource), abs, controlAmt, InterestValidateHelper.getPayIntName(dataSource)));
                    // Validation goes on with the remaining entries and bills in the batch.
                    continue;
                }
            }
            // 若单据选择的贷款单据不在同一合同下
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id, loancontractbill",
                    new QFilter[]{new QFilter("id", "in", loanBillIds)});
            // Reads the contract of every referenced loan bill; more than one distinct contract
            // rejects the bill.
            if (EmptyUtil.isNoEmpty(loanBills)) {
                Set<Object> contractBills = loanBills.stream().map(o -> o.get("loancontractbill")).collect(Collectors.toSet());
                if (contractBills.size() > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("只能选择同一个合同下的单据进行还款，请重新选单。", "RepaymentBillSubmitValidator_2", "tmc-cfm-business", new Object[0]));
                }
            }
            //在途放款校验
            DynamicObjectCollection onWayApplys = LoanBillApplyHelper.queryOnWayApplyByIds(loanBillIds);
            if (onWayApplys.size() > 0) {
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_11.loadKDString(onWayApplys.get(0).getString("billno")));
            }
        }
    }
}
