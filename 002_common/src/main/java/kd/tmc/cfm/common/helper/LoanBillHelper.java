/*
 * Static helpers for loan (draw) bills and their interest and accrual bills. They read flags from
 * loan bills, products and contracts, and work out the undrawn contract amount and each syndicate
 * bank's available share. They also build work-calendar adjustment parameters and start write-off,
 * red write-off and reverse red write-off operations. Data is read through
 * BusinessDataServiceHelper, TmcDataServiceHelper or QueryServiceHelper. Operations are dispatched
 * through TmcOperateServiceHelper.execOperate, with string variables set on an OperateOption.
 * Apart from the logger, no state is shared, so the public methods can be called independently and
 * in any order.
 */
package kd.tmc.cfm.common.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.enums.RateCycleWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Holds only static methods and a static logger, so it is never instantiated for state.
 */
public class LoanBillHelper {

    /**
     * Used by the red write-off methods to record which accrual bill ids were processed or why a
     * red write-off was skipped.
     */
    private static final Log logger = LogFactory.getLog(LoanBillHelper.class);

    /**
     * 判断金融产品是否为永续债券
     *
     * @param finProduct
     * @return
     */
    public static boolean isLoanBillBondAndPerpetual(DynamicObject finProduct) {
        // A missing or empty product reference counts as not perpetual, so callers need not
        // null-check the product field first.
        if (EmptyUtil.isEmpty(finProduct)) {
            return false;
        }
        return finProduct.getBoolean("perpetualbond");
    }

    /**
     * 判断贷款单是否勾选了SOFR利率
     *
     * @param loanBill
     * @return
     */
    public static boolean isSofrRate(DynamicObject loanBill) {
        return loanBill.getBoolean("issofrrate");
    }

    /**
     * 是否同时勾选了SOFR利率和复利计息
     *
     * @param loanBill
     * @return
     */
    public static boolean isSofr(DynamicObject loanBill) {
        boolean isSofrRate = loanBill.getBoolean("issofrrate");
        boolean isCallCompInt = loanBill.getBoolean("iscallcompint");
        // Both flags must be set; a SOFR rate without compound interest returns false here, while
        // isSofrRate alone returns true.
        return isSofrRate && isCallCompInt;
    }

    /**
     * 贷款单计息类型是否为隔日观察
     *
     * @param loanBill
     * @return
     */
    public static boolean isObserve(DynamicObject loanBill) {
        return ProductFactoryHelper.isObserve(loanBill.getDynamicObject("productfactory"));
    }

    /**
     * 已废弃，同isSofr
     *
     * @param loanBill
     * @return
     */
    @Deprecated
    public static boolean isPostposition(DynamicObject loanBill) {
        return isSofr(loanBill);
    }

    /**
     * 计算锁定金额
     *
     * @param loanBillId
     * @return
     */
    public static BigDecimal calLockInAmout(Long loanBillId) {
        return RepaymentBillDAOHelper.calLockInAmout(loanBillId);
    }

    /**
     * 获取剩余可提金额(贷款合同可用额度)
     *
     * @param loanContractId
     * @param convertRate
     * @param scale
     * @return
     */
    public static BigDecimal getNotDrawAmount(long loanContractId, BigDecimal convertRate, int scale) {
        // Bills still in saved (draft) status are ignored, so only submitted or later draws
        // consume the contract quota.
        QFilter filter = new QFilter("billstatus", "!=", BillStatusEnum.SAVE.getValue());
        filter.and(new QFilter("loancontractbill", "=", loanContractId));
        String selectFields = "id, amount, drawamount, repayamount, convertdrawamt, convertrate";
        DynamicObject[] load = BusinessDataServiceHelper.load("cfm_loanbill", selectFields, filter.toArray());
        BigDecimal drawAmount = BigDecimal.ZERO;
        BigDecimal repayAmount = BigDecimal.ZERO;
        for (DynamicObject loanbill : load) {
            BigDecimal convertdrawamt = loanbill.getBigDecimal("convertdrawamt");
            BigDecimal drawamount = loanbill.getBigDecimal("drawamount");
            BigDecimal loanConvertRate = loanbill.getBigDecimal("convertrate");
            // A zero converted draw amount means no conversion was recorded, so the raw draw
            // amount is used as if already in contract currency.
            convertdrawamt = convertdrawamt.compareTo(BigDecimal.ZERO) == 0 ? drawamount : convertdrawamt;

            drawAmount = drawAmount.add(convertdrawamt);
            BigDecimal repayAmt = loanbill.getBigDecimal("repayamount");
            // Repayments are converted with the bill's own rate only when that rate is positive;
            // for example, repayamount 100 at rate 7 adds 700, while a zero rate adds 100
            // unchanged.
            if (loanConvertRate.compareTo(BigDecimal.ZERO) > 0) {
                repayAmt = repayAmt.multiply(loanConvertRate);
            }
            repayAmount = repayAmount.add(repayAmt);
        }

        // The contract amount is the ceiling from which all counted draws are subtracted.
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(loanContractId, "cfm_loancontractbill", "id, amount, iscycleloan");
        BigDecimal amount = contract.getBigDecimal("amount");
        BigDecimal notDrawAmount = amount.subtract(drawAmount);
        // Revolving contracts give back repaid principal; for example, amount 1000, draws 600 and
        // repayments 200 leave 400 normally but 600 when iscycleloan is set.
        if (contract.getBoolean("iscycleloan")) {
            notDrawAmount = amount.subtract(drawAmount).add(repayAmount);
        }

        // Converts the contract-currency result into the caller's currency by division, rounded
        // HALF_UP to scale; for example, 600 at rate 7 with scale 2 gives 85.71. A rate of zero or
        // below returns the contract-currency value.
        if (convertRate.compareTo(BigDecimal.ZERO) > 0) {
            notDrawAmount = notDrawAmount.divide(convertRate, scale, RoundingMode.HALF_UP);
        }
        return notDrawAmount;
    }

    /**
     * 根据日期调整规则获取工作日历参数
     *
     * @param loanBill 贷款单
     * @param adjustRulePropName 支付日期调整规则字段名
     * @return
     */
    public static WorkCalendarAdjustParam buildWorkCalendarAdjustParam(DynamicObject loanBill, String adjustRulePropName) {
        String payIntRule = null;
        DynamicObject contratBill = loanBill.getDynamicObject("loancontractbill");
        // The loan bill wins whenever it has the property, even if its value is empty; the
        // contract is consulted only when the loan bill lacks the field entirely.
        if (loanBill.containsProperty(adjustRulePropName)) {
            payIntRule = loanBill.getString(adjustRulePropName);
        } else if (contratBill != null && contratBill.containsProperty(adjustRulePropName)) {
            //从合同中获取
            payIntRule = contratBill.getString(adjustRulePropName);
        }
        // With no adjustment rule, dates are left unadjusted and no calendar is attached.
        if (EmptyUtil.isEmpty(payIntRule)) {
            return WorkCalendarAdjustParam.build(null, AdjustMethodEnum.no_adjust);
        } else {
            DynamicObjectCollection workCalendars = null;
            // Calendars use the same precedence as the rule; if neither bill has the field, the
            // list stays null and is passed as such.
            if (loanBill.containsProperty("workcalendar")) {
                workCalendars = loanBill.getDynamicObjectCollection("workcalendar");
            } else {
                if (contratBill != null && contratBill.containsProperty("workcalendar")) {
                    //从合同中获取
                    workCalendars = contratBill.getDynamicObjectCollection("workcalendar");
                }
            }
            // FixDate is the default when the loan bill has no product factory.
            RateCycleWayEnum rateCycleWay = RateCycleWayEnum.FixDate;
            DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
            if (EmptyUtil.isNoEmpty(productFactory)) {
                rateCycleWay = RateCycleWayEnum.getEnumByValue(productFactory.getString("ratecycleway"));
            }

            return WorkCalendarAdjustParam.build(workCalendars, AdjustMethodEnum.getEnumByValue(payIntRule)).setRateCycleWay(rateCycleWay);
        }
    }

    /**
     * 自动冲销逻辑
     *
     * @param intBill        利息账单
     * @param settleInfoStr  结息账户信息
     */
    public static void autoWriteOff(DynamicObject intBill, String settleInfoStr) {
        // Only interest bills set up for automatic accrual write-off go further; the remaining
        // checks also return quietly when nothing matches.
        if (!IntBillWriteOffHelper.isAutoPreInt(intBill)) {
            return;
        }
        DynamicObject[] preIntBills = IntBillWriteOffHelper.getPreIntBills(new DynamicObject[]{intBill}, null);
        if (EmptyUtil.isEmpty(preIntBills)) {
            return;
        }
        // The accrual bill ids are passed to the operation as a JSON array string.
        List<Object> preIntBillIds = Arrays.stream(preIntBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // The source loan bill is loaded only for its notrepayamount, which hasSettled uses to
        // decide whether the loan is paid off.
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "notrepayamount",
                new QFilter[]{new QFilter("id", "=", intBill.get("sourcebillid"))});
        if (EmptyUtil.isEmpty(loanBills)) {
            return;
        }

        // By default, the converted interest amount of the interest bill is written off. Once the
        // settle account or the loan is settled, the total of all matched accrual bills is used
        // instead, so they can be cleared in full.
        BigDecimal writeOffAmt = intBill.getBigDecimal("convertintamt");// 冲销金额
        if (hasSettled(loanBills[0], intBill, settleInfoStr)) {
            writeOffAmt = IntBillWriteOffHelper.getTotalPreIntBillAmt(preIntBills);
        }

        OperateOption operate = OperateOption.create();
        // Every option is passed as a string; writeoffamt is JSON-serialized, so the operation
        // must parse it back into a number.
        operate.setVariableValue(CfmBizConstant.PARAM_AUTOWRITEOFF, "true");
        operate.setVariableValue("back", "true");
        operate.setVariableValue(CfmBizConstant.PREINTBILLIDS, JSON.toJSONString(preIntBillIds));
        operate.setVariableValue("writeoffamt", JSON.toJSONString(writeOffAmt));

        // The write-off runs on the interest bill's own entity type with only its primary key, so
        // it also works for entities other than cfm_interestbill.
        TmcOperateServiceHelper.execOperate("writeoff", intBill.getDynamicObjectType().getName(), new Object[]{intBill.getPkValue()}, operate);
    }

    /**
     * 自动红冲逻辑
     *
     * @param preIntBill 预提单
     */
    public static void autoRedWriteOff(DynamicObject preIntBill) {
        // Whether red write-off runs automatically is an organization-level parameter; see
        // isNeedAutoRedWriteOff for which org field is used.
        if (!isNeedAutoRedWriteOff(preIntBill)) {
            return;
        }
        String loanBillNo = preIntBill.getString("loanbillno");
        if (EmptyUtil.isEmpty(loanBillNo)) {
            return;
        }
        // Selects audited accrual bills of the same loan bill number that have not been written
        // off at all; partially written-off bills are not included.
        QFilter filter = new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("loanbillno", "=", loanBillNo);
        DynamicObject[] unWriteOffPreIntBills = TmcDataServiceHelper.load("cfm_preinterestbill", "id",
                filter.toArray());
        if (EmptyUtil.isEmpty(unWriteOffPreIntBills)) {
            return;
        }

        // The triggering bill's own id becomes the batch number, set on the in-memory bill and
        // passed as a variable. autoUnRedWriteOff later finds this batch by querying batchnoid for
        // that id.
        long batchNoId = preIntBill.getLong("id");
        preIntBill.set("batchnoid", batchNoId);

        OperateOption operate = OperateOption.create();
        operate.setVariableValue(CfmBizConstant.PARAM_AUTOREDWRITEOFF, "true");
        operate.setVariableValue("back", "true");
        operate.setVariableValue(CfmBizConstant.PARAM_REDWRITEOFFBATCH, String.valueOf(batchNoId));

        Object[] ids = Arrays.stream(unWriteOffPreIntBills).map(DataEntityBase::getPkValue).toArray();
        logger.info("自动红冲预提单ID{}", Arrays.toString(ids));

        TmcOperateServiceHelper.execOperate("redwriteoff", "cfm_preinterestbill", ids, operate);
    }

    /**
     * 反向冲销由该预提单自动红冲的预提单
     *
     * @param preIntBill
     */
    public static void autoUnRedWriteOff(DynamicObject preIntBill, String app) {
        // Finds the bills that this bill red-wrote-off in batch: same batchnoid, status red
        // write-off, and operate type reverse interest.
        long pkValue = preIntBill.getLong("id");
        QFilter filter = new QFilter("batchnoid", "=", pkValue);
        filter.and(new QFilter("writeoffstatus", "=", WriteOffStatusEnum.RED_WRITEOFF.getValue()));
        filter.and(new QFilter("operatetype", "=", PreIntOperateTypeEnum.REVERSEINT.getValue()));
        String entityName = preIntBill.getDynamicObjectType().getName();
        // Sorted by accrual start date and then bill number, both descending, so the newest
        // periods come first in the id array given to the reverse operation.
        DynamicObject[] autoRedWriteOffBills = TmcDataServiceHelper.load(entityName, "billno,id", filter.toArray(),
                "prestartdate desc,billno desc");
        if (EmptyUtil.isNoEmpty(autoRedWriteOffBills)) {
            Object[] ids = Arrays.stream(autoRedWriteOffBills).map(DataEntityBase::getPkValue).toArray();
            logger.info("反向冲销的红冲预提单ID{}", Arrays.toString(ids));
            OperateOption operate = OperateOption.create();
            operate.setVariableValue("back", "true");
            // The caller's application id is passed through, so the operation runs in the calling
            // app's context.
            operate.setVariableValue("appid", app);
            TmcOperateServiceHelper.execOperate("unredwriteoff", entityName,
                    ids, operate);
        }

    }

    /**
     * 判断是否需要自动红冲
     *
     * @return
     */
    public static boolean isNeedAutoRedWriteOff(DynamicObject preIntBill) {
        String creditorType = preIntBill.getString("creditortype");
        String mainOrgField = "org";
        String preIntBillFormId = preIntBill.getDynamicObjectType().getName();
        // Investment-side accrual bills and inner-unit creditors take the organization from
        // creditorg; all others use org.
        if (StringUtils.equals("cim_preinterestbill", preIntBillFormId)
                || StringUtils.equals(creditorType, CreditorTypeEnum.INNERUNIT.getValue())) {
            mainOrgField = "creditorg";
        }
        long orgId = preIntBill.getDynamicObject(mainOrgField).getLong("id");
        return IntBillWriteOffHelper.isAutoRedWriteOffParam(orgId);
    }

    /**
     * 利息账单的结息账号是否已结清
     *
     * @param loanBill 贷款单
     * @param intBill 利息账单
     * @param settleInfoStr 结息账户信息：key-利息账单号，value-结息账户结清状态
     * @return 是否结清：true-已结清，false-未结清
     */
    private static boolean hasSettled(DynamicObject loanBill, DynamicObject intBill, String settleInfoStr) {
        // The JSON is expected to map interest bill numbers to booleans; an empty string yields an
        // empty map, so only the loan balance decides.
        Map<Object, Boolean> settleInfo = EmptyUtil.isEmpty(settleInfoStr) ? Collections.emptyMap() :
                (Map<Object, Boolean>) SerializationUtils.fromJsonString(settleInfoStr, Map.class);
        // A bill number with no entry counts as not settled.
        boolean settleInfoFlag = EmptyUtil.isEmpty(settleInfo.get(intBill.getString("billno"))) ?
                false : settleInfo.get(intBill.getString("billno"));
        // Settled if the settle account reports it cleared, or if EmptyUtil treats the loan's
        // notrepayamount as empty.
        return settleInfoFlag || EmptyUtil.isEmpty(loanBill.getBigDecimal("notrepayamount"));
    }

    /**
     * 取还款计划中最后一次付息计划的下一期的付息账号
     * @param loanbill
     * @return
     */
    public static DynamicObject getPayIntAccountFromPlan(DynamicObject loanbill) {
        DynamicObjectCollection intPlanEntrys = loanbill.getDynamicObjectCollection("interest_entry");
        if (EmptyUtil.isEmpty(intPlanEntrys)) {
            return null;
        }
        // Scans the interest plan from the last entry backwards. The first entry with intstate 1
        // that is not the last entry returns the following entry's account. If none qualifies, the
        // scan ends at entry 0 and returns that entry's account.
        int size = intPlanEntrys.size() - 1;
        for (int i = size; i >= 0; i--) {
            // Example with four entries of states 1,1,0,0: indexes 3 and 2 fail, index 1 matches,
            // and entry 2's account is returned. With states 1,1,1,1, index 3 is skipped because
            // it is last, and index 2 returns entry 3.
            if (intPlanEntrys.get(i).getInt("intstate") == 1
                    && i < size) {//取下一个还款计划中的付息账号
                return intPlanEntrys.get(i+1).getDynamicObject("intaccount");
            }
            // Reached only after the intstate check fails at index 0, so with entry 0 settled and
            // more entries present, entry 1 is returned instead.
            if (i == 0) {// 最后一期,取本期
                return intPlanEntrys.get(0).getDynamicObject("intaccount");
            }
        }
        return null;
    }

    /**
     * 判断结息方式是否为ykx
     *
     */
    public static boolean isYkx(DynamicObject loanBill) {
        // Compares the enum value with the bill's string, so a null settleintmode simply returns
        // false.
        return SettleIntModeEnum.ykx.getValue().equals(loanBill.getString("settleintmode"));
    }

    /**
     * 判断利息账单是否预提取息
     * @param payIntType
     * @return
     */
    public static boolean isPrePayint(String payIntType) {
        return InterestbillctgEnum.isPrePayint(payIntType);

    }

    /**
     * 判断是否为修正数据（计提差额/收付差额）
     * @param preIntBill
     * @return
     */
    public static boolean isCorrectPreIntBill(DynamicObject preIntBill) {
        String operateType = preIntBill.getString("operatetype");
        // Correction rows are either supplementary accrual differences or write-off differences;
        // plain accruals and reversals are not corrections.
        return PreIntOperateTypeEnum.isSupInt(operateType) || PreIntOperateTypeEnum.isWriteOffInt(operateType);
    }

    /**
     * 查询预提单下数据
     * @param preIntBillId 预提单Id
     * @param correctType 预提单冲销方式
     * @return
     */
    public static DynamicObject[] getCorrectBills(Object preIntBillId, String correctType) {
        // Correction rows point back to the accrual bill they correct through
        // writeoffpreintbillid.
        QFilter filter = new QFilter("writeoffpreintbillid", "=", preIntBillId);
        // An empty correctType selects both correction kinds; otherwise only the given operate
        // type is matched.
        if (EmptyUtil.isNoEmpty(correctType)) {
            filter.and("operatetype", "=", correctType);
        } else {
            // 默认计提差额/收付差额
            filter.and("operatetype", "in", Arrays.asList(PreIntOperateTypeEnum.SUPINT.getValue(),
                    PreIntOperateTypeEnum.WRITEOFFINT.getValue()));
        }
        DynamicObject[] loadArgs = TmcDataServiceHelper.load("cfm_preinterestbill",
                "id,supintamt,writeoffamt,nowriteoffamt,operatetype", filter.toArray());
        return loadArgs;
    }

    /**
     * 是否存在修正数据
     * @param preIntBillId 预提单
     * @return
     */
    public static boolean existCorrectBill(Object preIntBillId) {
        // True when any supplementary or write-off-difference row points to this accrual bill.
        return EmptyUtil.isNoEmpty(getCorrectBills(preIntBillId, null));
    }

    /**
     * 获取未还本金
     * @param loanBill 贷款单
     * @return
     */
    public static BigDecimal getNotRepayAmount(DynamicObject loanBill) {
        // Uses the repaid total computed from repayment bills rather than the loan bill's stored
        // repayamount, then subtracts it from the drawn amount.
        BigDecimal repayAmount = RepaymentBillDAOHelper.getRepayedAmountByLoanBillId(loanBill.getLong("id"));
        return loanBill.getBigDecimal("drawamount").subtract(repayAmount);
    }

    /**
     * Returns a localized error message, or null when the repayment date is acceptable. A missing
     * repayment date or end interest date skips the check. Loans whose settle mode is ykx may
     * repay before the end interest date. For all others, a repayment date earlier than
     * endinstdate yields the datasource-specific message containing that date as yyyy-MM-dd.
     */
    public static String verifyLastEntIntDate(DynamicObject loanBill, Date repayDate) {
        Date loanEndInstDate = loanBill.getDate("endinstdate");
        if (repayDate == null || loanEndInstDate == null) {
            return null;
        }
        if (!isYkx(loanBill) && repayDate.compareTo(loanEndInstDate) < 0) {
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(
                    loanBill.getString("datasource"));
            return String.format(bizResource.getRbEndinstdateMin(), DateUtils.formatString(loanEndInstDate, "yyyy-MM-dd"));
        }
        return null;
    }

    /**
     * 获取合同银团分行可用额度
     * @param loanConId
     * @param loanId
     * @return Map<Long, BigDecimal>
     * Long:分行ID
     * BigDecimal：可用金额
     */
    public static Map<Long, BigDecimal> getSlBankNotdrawamount(long loanConId,long loanId){
        // Returns each contract syndicate bank's remaining drawable amount, keyed by bank id;
        // non-syndicated or missing contracts give an empty map.
        Map<Long, BigDecimal> drawAmountMap = new HashMap<>();
        DynamicObject loanConBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill",
                "loantype,iscycleloan,,banksyndicate_entry.e_bank,banksyndicate_entry.e_shareamount",
                new QFilter[]{new QFilter("id", "=", loanConId)});
        if(EmptyUtil.isEmpty(loanConBill) || !LoanTypeEnum.isBanksLoan(loanConBill.getString("loantype"))){
            return drawAmountMap;
        }

        boolean isCycleLoan = loanConBill.getBoolean("iscycleloan");
        DynamicObjectCollection slBankEntrys = loanConBill.getDynamicObjectCollection("banksyndicate_entry");
        // Starts from each bank's contract share. Entries without a bank are skipped, and when a
        // bank appears twice the later share replaces the earlier one.
        drawAmountMap = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_bank")))
                .collect(Collectors.toMap(o -> o.getDynamicObject("e_bank").getLong("id"),
                        o -> o.getBigDecimal("e_shareamount"), (v1, v2) -> v2));

        QFilter filter = new QFilter("loancontractbill", "=", loanConId)
                .and("billstatus", "!=", BillStatusEnum.SAVE.getValue());
        // The given loan bill is excluded, so a bill being edited does not count against its own
        // quota; bills in saved status are excluded too.
        if (EmptyUtil.isNoEmpty(loanId)) {
            filter.and(new QFilter("id", "!=", loanId));
        }

        DynamicObject[] loanBills =
                TmcDataServiceHelper.load("cfm_loanbill",
                        "id,amount,drawamount,repayamount,banksyndicate_entry.e_bank,banksyndicate_entry.e_shareamount,banksyndicate_entry.e_bankrole,currency",
                        new QFilter[]{filter});
        for (DynamicObject loanBill : loanBills) {
            // Repayments restore bank quota only on revolving contracts; otherwise nothing is
            // given back.
            BigDecimal repayAmount = isCycleLoan ? loanBill.getBigDecimal("repayamount") : BigDecimal.ZERO;


            DynamicObjectCollection loanBankEntrys = loanBill.getDynamicObjectCollection("banksyndicate_entry");

            DynamicObject currency = loanBill.getDynamicObject("currency");
            // Repayment shares are rounded to the currency's amount precision, or to 2 places when
            // the bill has no currency.
            int scale = currency != null ? currency.getInt("amtprecision") : 2;
            Map<Long, BigDecimal> loanBankRepayMap = getLoanBankRepayMap(loanBankEntrys, loanBill.getBigDecimal("drawamount"), repayAmount, scale);
            for (DynamicObject loanBankEntry : loanBankEntrys) {
                DynamicObject bank = loanBankEntry.getDynamicObject("e_bank");
                // Banks that appear on the loan but not on the contract are ignored and never
                // added to the result.
                if (EmptyUtil.isEmpty(bank) || !drawAmountMap.containsKey(bank.getLong("id"))) {
                    continue;
                }
                long bankId = bank.getLong("id");
                BigDecimal repayAmt = loanBankRepayMap.getOrDefault(bankId, BigDecimal.ZERO);
                // The map value carries over between loan bills, so each loan reduces it further.
                // For example, a contract share of 500, a loan share of 300 and a repaid portion
                // of 100 leave 300. Negative results are stored as zero.
                BigDecimal notDrawAmount = drawAmountMap.get(bankId).subtract(loanBankEntry.getBigDecimal("e_shareamount")).add(repayAmt);
                drawAmountMap.put(bankId, BigDecimal.ZERO.compareTo(notDrawAmount) > 0 ? BigDecimal.ZERO : notDrawAmount);
            }
        }

        return drawAmountMap;
    }

    /**
     * Splits a loan's repayment among its banks in proportion to each bank's share of the drawn
     * amount, rounded HALF_UP to scale.
     */
    private static Map<Long, BigDecimal> getLoanBankRepayMap(DynamicObjectCollection loanBankEntrys, BigDecimal loanAmount, BigDecimal repayAmount, int scale) {
        Map<Long, BigDecimal> loanBankMap = new HashMap<>();
        // No repayment gives an empty map, and the caller then falls back to zero per bank.
        if(EmptyUtil.isEmpty(repayAmount)){
            return loanBankMap;
        }
        BigDecimal totalRepamount = BigDecimal.ZERO;
        // Zero means no bank with role mb was found; if several entries have that role, the last
        // one wins.
        long mbRoleId = 0;
        for(DynamicObject loanBankEntry : loanBankEntrys){
            BigDecimal shareAmount = loanBankEntry.getBigDecimal("e_shareamount");
            DynamicObject bank = loanBankEntry.getDynamicObject("e_bank");
            if(EmptyUtil.isEmpty(bank)){
                continue;
            }
            if("mb".equals(loanBankEntry.getString("e_bankrole"))){
                mbRoleId = bank.getLong("id");
            }
            BigDecimal repAmount = shareAmount.multiply(repayAmount).divide(loanAmount, scale, RoundingMode.HALF_UP);
            loanBankMap.put(bank.getLong("id"), repAmount);
            totalRepamount = totalRepamount.add(repAmount);
        }
        // 补差额
        if(totalRepamount.compareTo(repayAmount) != 0 && EmptyUtil.isNoEmpty(mbRoleId) && loanBankMap.containsKey(mbRoleId)){
            BigDecimal subAmount = repayAmount.subtract(totalRepamount);
            loanBankMap.put(mbRoleId, loanBankMap.get(mbRoleId).add(subAmount));
        }
        return loanBankMap;
    }

    /**
     * 获取未冲销的预提利息金额
     * @param bill 单据
     * @param fromContract 是否为合同单据
     * @return 返回未冲销的预提利息金额
     */
    public static BigDecimal getNoWriteOffPreInstAmt(DynamicObject bill, boolean fromContract) {
        // A null bill or a missing fund organization returns zero instead of failing.
        if (null == bill) {
            return BigDecimal.ZERO;
        }
        String dataSource = bill.getString("datasource");
        String creditorType = bill.getString("creditortype");
        String mainOrgField = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
        DynamicObject org = bill.getDynamicObject(mainOrgField);
        if (null == org) {
            return BigDecimal.ZERO;
        }
        // Organizations using the red write-off setting track the outstanding amount on each
        // accrual bill; the others derive it as accrued minus billed interest.
        boolean isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(org.getLong("id"));
        if (isRedWriteOffParam) {
            return getPreInstDifferAmt(bill, fromContract);
        }
        return getInstDifferAmt(bill, fromContract);
    }

    private static BigDecimal getPreInstDifferAmt(DynamicObject bill, boolean fromContract) {
        // Contract-level callers match accrual bills by contract number, and loan-level callers by
        // loan bill number.
        String fieldName = fromContract ? "contractbillno" : "loanbillno";
        QFilter filter = new QFilter(fieldName, "=", bill.getString("billno"));
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        filter.and("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
        // Both not-written-off and partially written-off accruals are counted, using only their
        // remaining nowriteoffamt.
        filter.and("writeoffstatus", "in", new String[]{WriteOffStatusEnum.NO_WRITEOFF.getValue(),
                WriteOffStatusEnum.PART_WRITEOFF.getValue()});
        DynamicObjectCollection preInstBills = QueryServiceHelper.query("cfm_preinterestbill",
                "nowriteoffamt", filter.toArray(), null);
        return preInstBills.stream().map(v -> v.getBigDecimal("nowriteoffamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal getInstDifferAmt(DynamicObject bill, boolean fromContract) {
        String fieldName = fromContract ? "contractbillno" : "loanbillno";
        QFilter filter = new QFilter(fieldName, "=", bill.getString("billno"));
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // The interest bills are queried before the operate-type condition is added to the shared
        // filter; adding it first would also filter interest bills by operatetype.
        DynamicObjectCollection instBills = QueryServiceHelper.query("cfm_interestbill",
                "convertintamt", filter.toArray(), null);
        filter.and("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
        DynamicObjectCollection preInstBills = QueryServiceHelper.query("cfm_preinterestbill",
                "actpreinstamt", filter.toArray(), null);
        BigDecimal preInstAmt = preInstBills.stream().map(v -> v.getBigDecimal("actpreinstamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal instAmt = instBills.stream().map(v -> v.getBigDecimal("convertintamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Can be negative when billed interest exceeds the actual accruals; for example, accruals
        // of 300 and billed interest of 250 give 50.
        return preInstAmt.subtract(instAmt);
    }

    /**
     * 自动冲销预提单
     */
    public static void autoRedWriteOffOneSelf(DynamicObject preInterestBill) {
        // 预提单才自动冲销
        if (!PreIntOperateTypeEnum.PREINT.getValue().equals(preInterestBill.getString("operatetype"))) {
            return;
        }
        String billNo = preInterestBill.getString("billno");
        logger.info("预提单开始自动冲销，预提单编号{}", billNo);
        // 判断是否红冲、自动红冲
        String dataSource = preInterestBill.getString("datasource");
        String creditorType = preInterestBill.getString("creditortype");
        String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
        DynamicObject org = preInterestBill.getDynamicObject(orgFieldName);
        // Both the red write-off setting and the automatic red write-off setting of the fund
        // organization must be on; otherwise only the parameter values are logged.
        boolean isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(org.getLong("id"));
        boolean needAutoRedWriteOff = IntBillWriteOffHelper.isAutoRedWriteOffParam(org.getLong("id"));
        if (isRedWriteOffParam && needAutoRedWriteOff) {
            String loanBillNo = preInterestBill.getString("loanbillno");
            // 获取对应的提款单结清状态
            DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "drawtype,cleardate", new QFilter[]{new QFilter("billno", "=", loanBillNo)});
            String drawType = loanBill.getString("drawtype");
            // Only a loan whose draw type counts as closed out lets its final accrual bill
            // red-write-off itself.
            if (!DrawTypeEnum.isCloseout(drawType)) {
                logger.info("最后一笔预提单自动红冲，提款单结清状态：{}", drawType);
                return;
            }

            // 提款单还清日期
            Date clearDate = loanBill.getDate("cleardate");
            // 预提单业务日期不早于提款单还清日期所在的最后一天时才红冲
            Date bizDate = preInterestBill.getDate("bizdate");
            // A missing clear date or business date skips the red write-off, and both dates are
            // logged.
            if (!EmptyUtil.isEmpty(clearDate) && !EmptyUtil.isEmpty(bizDate) && bizDate.compareTo(DateUtils.getLastDay(clearDate, 1)) >= 0) {
                OperateOption operateOption = OperateOption.create();
                // Marks the operation as self-triggered by the final accrual, as opposed to the
                // batch path in autoRedWriteOff.
                operateOption.setVariableValue("autoRedWriteOffOneSelf", "true");
                // Investment-side data sources post to the investment accrual entity; all others
                // use the financing entity.
                String entityName = DataSourceEnum.isInvest(dataSource) ? "cim_preinterestbill" : "cfm_preinterestbill";
                TmcOperateServiceHelper.execOperate("redwriteoff", entityName,
                        new Object[]{preInterestBill.getPkValue()}, operateOption);
                logger.info("最后一笔预提单自动红冲成功，预提单编号{}", billNo);
            } else {
                logger.info("最后一笔预提单自动红冲，提款单还清日期：{}，预提单预提结束日：{}", clearDate, bizDate);
            }

        } else {
            logger.info("最后一笔预提单自动红冲，获取参数：预提方法设置：{}，自动红冲：{}", isRedWriteOffParam, needAutoRedWriteOff);
        }
    }
}
