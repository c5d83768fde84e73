/*
 * Supports repayment bills drawn against loan bills. It checks repayment dates, picks push
 * operations and loan entity names, and builds interest-bill data. For instalment repayment ways
 * that data comes from a loan's stored interest plan; otherwise the interest calculator is called.
 * It also releases guarantee usage on loans and their contracts, cancels that release, and sums
 * the amounts of payment bills pushed from a source bill. For syndicated loans,
 * setSlBankRepayDefaultEntrys passes the bill's amounts to setSlBankRepayEntrys. That method can
 * first recount each bank's unpaid and repayable amounts from earlier repayment bills. It then
 * hands each loan's amount to setSlbaneRepayAmount, which splits it by repayable-amount share and
 * gives the rounding remainder to the bank with the MB role.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 还款单 帮助类
 */
public class RepaymentbillHelper {

    /**
     * 校验还款日期是否早于各贷款单指定日期字段的最大值
     *
     * @param repayBill   还款单
     * @param repayDate 还款日期
     * @param compareField 比较字段
     * @return 还款日期早于最大日期时返回该日期，否则返回空串
     */
    public static String checkRepayDate(DynamicObject repayBill, Date repayDate, String compareField) {
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        // Loan entries with no loan bill, or whose loan bill has no value in the compared field,
        // are skipped; the latest remaining date is kept.
        Optional<Date> maxLastDateOp = loans.stream()
                .map(o -> Optional.ofNullable(o.getDynamicObject("e_loanbill")).map(r -> r.getDate(compareField)))
                .filter(r -> r.isPresent())
                .map(r -> r.get())
                .max(Date::compareTo);
        // When no loan supplies a date there is nothing to compare, and the method falls through
        // to return an empty string.
        if (maxLastDateOp.isPresent()) {
            Date maxLastDate = maxLastDateOp.get();
            // 还款日期早于最大日期
            if (repayDate != null && repayDate.before(maxLastDate)) {
                return DateUtils.formatString(maxLastDate, "yyyy-MM-dd");
            }
        }
        return "";
    }

    /**
     * 获取贷款推送还款利息单保存的操作
     *
     * @param type  贷款类型
     * @return 执行操作
     */
    public static String getLoanPushInterestOp(String type){
        // Bond loans use the bond operation, entrust and EC loans share one operation, and every
        // other type, null included, gets the bank operation.
        if (BizTypeEnum.BOND.getValue().equals(type)) {
            return "bondinterestpushandsave";
        } else if (BizTypeEnum.ENTRUST.getValue().equals(type) || BizTypeEnum.EC.getValue().equals(type)) {
            return "orginterestpushandsave";
        } else {
            return "bankinterestpushandsave";
        }
    }

    /**
     * 通过贷款单和产品工厂/贷款单还款方式获取利息预提单信息
     *
     * @param bizBill    业务单据
     * @param loanBill   贷款单
     * @param repayDate  还款日期
     * @param repayAmount 还款金额
     * @return 利息信息
     */
    public static IntBillExtInfo getIntBillInfo(DynamicObject bizBill, DynamicObject loanBill, Date repayDate,BigDecimal repayAmount) {
        // 产品工厂还款方式
        DynamicObject factory = bizBill.getDynamicObject("productfactory");
        Long soucreId = loanBill.getLong("id");
        String repayWay = bizBill.getString("repaymentway");
        // Either the product factory's repayment mode or the bill's own repayment way can select
        // the plan-based path, as long as checkRepayWay accepts it.
        if ((factory != null && checkRepayWay(factory.getString("repaymentmode"))) || (repayWay != null && checkRepayWay(repayWay))){
            // 还款计划
            String entrySeq = getRepaySeqNo(soucreId);
            if (EmptyUtil.isNoEmpty(entrySeq)) {
                // 获取贷款单利息预提单信息
                return getLoanRepayIntBillInfo(loanBill, entrySeq);
            }
            // Returns null when no plan period still has an unpaid amount.
            return null;
        }else {
            // 1. 未还总额
            BigDecimal notRepayAmt = loanBill.getBigDecimal("notrepayamount");
            // 2. 如果还款金额 <> 未还总额--存在部分还款
            if (repayAmount.compareTo(notRepayAmt) != 0) {
               return InterestCalcHelper.callInt(loanBill,repayDate,repayAmount);
            } else {
                // 3. 上次计息日期
                Date lastEndIntDate = loanBill.getDate("endinstdate");
                if (EmptyUtil.isNoEmpty(lastEndIntDate)) {
                    // Interest resumes the day after the last interest end date; when there is no
                    // such date, null is passed on as the start.
                    lastEndIntDate = DateUtils.getNextDay(lastEndIntDate,1);
                }
                // 4. 计息参数
                return InterestCalcHelper.callInt(InterestCalcRequest.build(loanBill, lastEndIntDate, repayDate));
            }
        }
    }

    /**
     * 获取贷款单利息预提单信息
     *
     * @param loandBill   贷款单动态对象
     * @param interestSeq 计息期次
     * @return 利息信息
     */
    public static IntBillExtInfo getLoanRepayIntBillInfo(DynamicObject loandBill,String interestSeq) {
        IntBillExtInfo info = null;

        // Only the first interest entry whose period number matches is used.
        DynamicObject interestEntry = loandBill.getDynamicObjectCollection("interest_entry").stream()
                .filter(o -> interestSeq.equals(o.getString("interestseq"))).findFirst().orElse(null);
        if (interestEntry == null) {
            return info;
        }
        info = new IntBillExtInfo();
        info.setAmount(interestEntry.getBigDecimal("interestcalamount"));
        info.setBizDate(interestEntry.getDate("interesdate"));
        DynamicObjectCollection interestSubentry = interestEntry.getDynamicObjectCollection("interest_subentry");

        // An entry without sub-entries also yields null, and the amount and date already set on
        // info are dropped.
        if (EmptyUtil.isEmpty(interestSubentry)) {
            return null;
        }

        info.setDetails(getDetailIntBill(interestSubentry));
        // The extended details are built from the same list that was just set as the details.
        info.initExtDetails(info.getDetails());

        return info;
    }

    /**
     * 获取计息详情数据
     *
     * @param interestSubentry 计息明细数据集合
     * @return info信息
     */
    private static List<IntBillDetailInfo> getDetailIntBill (DynamicObjectCollection interestSubentry){
        List<IntBillDetailInfo> infoLists = new ArrayList<>(interestSubentry.size());
        IntBillDetailInfo info =null;
        // Each sub-entry becomes one detail in the same order, carrying its period dates, days,
        // amount, rate, principal and day basis.
        for(DynamicObject entry: interestSubentry){
            info = new IntBillDetailInfo();
            info.setBeginDate(entry.getDate("intereststartdate"));
            info.setEndDate(entry.getDate("interestenddate"));
            info.setDays(entry.getInt("interestdate"));
            info.setAmount(entry.getBigDecimal("interestamount"));
            info.setRate(entry.getBigDecimal("interestrate"));
            info.setPrinciple(entry.getBigDecimal("interestbalance"));
            info.setBasisDay(entry.getInt("interestdays"));
            // The stored interest-way string is turned into the enum by constant name.
            info.setIntType(InterTypeEnum.valueOf(entry.getString("interestway")));
            infoLists.add(info);
        }
        return infoLists;
    }

    /***
     * 判断还款方式是否为等额本息、等额本金、等本等息
     * @return 是否为上述还款方式
     */
    public static boolean checkRepayWay(String way){
        // True only for the debx, debj and dbdx repayment ways; any other value, null included,
        // gives false.
        if (!RepaymentWayEnum.debx.getValue().equals(way) && !RepaymentWayEnum.debj.getValue().equals(way)
                && !RepaymentWayEnum.dbdx.getValue().equals(way)){
            return false;
        }
        return true;

    }

    /**
     * 获取贷款单还款计划中未还金额大于0且预计还款日期最早的一期的期次
     *
     * @return 期次，无满足条件的记录时返回null
     */
    public static String getRepaySeqNo(Long LoandBillId) {
        // Loads the loan bill only when it has at least one plan entry with an unpaid amount above
        // zero.
        DynamicObject[] bills = TmcDataServiceHelper.load("cfm_loanbill",
                "id,repayplan_entry.exrepaymentdate,repayplan_entry.enotrepayamount,repayplan_entry.seq",
                new QFilter[]{new QFilter("id", "=", LoandBillId), new QFilter("repayplan_entry.enotrepayamount", ">", 0)});
        if (!EmptyUtil.isEmpty(bills)) {
            DynamicObjectCollection entrys = bills[0].getDynamicObjectCollection("repayplan_entry");
            // Unpaid entries are filtered again in memory before the earliest expected repayment
            // date is chosen.
            Set<DynamicObject> entrySets = entrys.stream().filter(o -> o.getBigDecimal("enotrepayamount").compareTo(BigDecimal.ZERO)>0)
                    .collect(Collectors.toSet());
            if (entrySets != null && entrySets.size() > 0) {
               DynamicObject entry = entrySets.stream()
                        .sorted(Comparator.comparing(c -> c.getDate("exrepaymentdate"))).findFirst().orElseGet(null);
               if (entry != null){
                   // The plan entry's seq is returned as text, and getLoanRepayIntBillInfo matches
                   // it against interestseq.
                   return entry.getString("seq");
               }
            }
        }
        return null;
    }

    /**
     * 根据业务类型获取贷款单分录标识
     *
     * @param type  贷款类型
     * @return 贷款单分录标识
     */
    public static String getLoanEntryName(String type) {
        // Bond loans use the bond loan entity; every other type, null included, uses the general
        // loan bill.
        if (BizTypeEnum.BOND.getValue().equals(type)) {
            return "cfm_loanbill_bond";
        }
        return "cfm_loanbill";

    }

    /**
     * 释放贷款单和关联合同的担保占用
     */
    public static void returnGuaranteeUse(DynamicObject[] dataEntities) {
        // Collects the loan id of every loans entry on every bill so their contracts can be read
        // in one query.
        List<Long> loanidSet = new ArrayList<>(dataEntities.length);
        for (DynamicObject repayBill : dataEntities) {
            DynamicObjectCollection loanEntrys =repayBill.getDynamicObjectCollection("loans");
            for (DynamicObject loanEntry : loanEntrys) {
                loanidSet.add(loanEntry.getDynamicObject("e_loanbill").getLong("id"));
            }
        }
        // 获取贷款单关联的合同
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "sourcebillid", new QFilter[]{new QFilter("id", "in", loanidSet)});
        Map<Long,Long> loanContractIdMap = new HashMap<>(loanBills.length);
        for (DynamicObject loanBill : loanBills) {
            Long contractId = loanBill.getLong("sourcebillid");
            loanContractIdMap.put(loanBill.getLong("id"), contractId);
        }
        List<GuaranteeUseReturnBean> returnList = new ArrayList<>(dataEntities.length);
        // 还款单
        String billtype = dataEntities[0].getDataEntityType().getName();
        for (DynamicObject repayBill : dataEntities) {
            DynamicObjectCollection loanEntrys =repayBill.getDynamicObjectCollection("loans");
            for (DynamicObject loanEntry : loanEntrys) {
                // 还款贷款单
                Long loanId = loanEntry.getDynamicObject("e_loanbill").getLong("id") ;
                // 还款金额
                BigDecimal repayAmt = loanEntry.getBigDecimal("e_repayamount");
                // 还款单
                Long retBillid = repayBill.getLong("id");
                // Each loans entry gives two release beans with the same repayment bill and
                // amount, one for the loan and one for its contract. Two loan entries therefore
                // produce four beans.
                GuaranteeUseReturnBean returnLoanBean = new GuaranteeUseReturnBean();
                returnLoanBean.setBizBillId(loanId);
                returnLoanBean.setReturnBillId(retBillid);
                returnLoanBean.setReturnBillType(billtype);
                returnLoanBean.setReturnAmount(repayAmt);
                returnList.add(returnLoanBean);
                Long contractId = loanContractIdMap.get(loanId);
                GuaranteeUseReturnBean returnContractBean = new GuaranteeUseReturnBean();
                returnContractBean.setBizBillId(contractId);
                returnContractBean.setReturnBillId(retBillid);
                returnContractBean.setReturnBillType(billtype);
                returnContractBean.setReturnAmount(repayAmt);
                returnList.add(returnContractBean);
            }
        }
        GuaranteeUseHelper.returnGuaranteeUse(returnList);
    }

    /**
     * 还款单撤销，取消担保占用的释放
     */
    public static void cancelReturnGuaranteeUse(DynamicObject[] repayBills) {
        // Cancelling needs only the repayment bill id and bill type for each bill; no loan,
        // contract or amount is set.
        List<GuaranteeUseReturnBean> returnGuList = new ArrayList<>(repayBills.length);
        for (DynamicObject repayBill : repayBills) {
            // 还款单id
            Long repayBillId = repayBill.getLong("id");
            // 还款单类型
            String billtype = repayBill.getDataEntityType().getName();
            GuaranteeUseReturnBean returnBean = new GuaranteeUseReturnBean();
            returnBean.setReturnBillId(repayBillId);
            returnBean.setReturnBillType(billtype);
            returnGuList.add(returnBean);

        }
        GuaranteeUseHelper.cancelReturnGuaranteeUse(returnGuList);
    }

    /**
     * 根据本次还款金额自动分配默认银团分录数据
     *
     * @param repaymentBill 还款单
     * @param loanAmountField 贷款总额(还款金额)
     * @param slAmountField 银行实还金额(实还本金/实还利息)
     */
    public static void setSlBankRepayDefaultEntrys(DynamicObject repaymentBill, String loanAmountField, String slAmountField) {
        // Only bank loan types have syndicated bank entries to fill; other types leave the bill
        // unchanged.
        if(!LoanTypeEnum.isBanksLoan(repaymentBill.getString("loantype"))){
            return;
        }
        DynamicObjectCollection repayLoanEntrys = repaymentBill.getDynamicObjectCollection("loans");
        /* 还款单选择的银行贷款单本次总金额。key-贷款单id, value-pair(可还金额-金额) */
        Map<Long, Pair<BigDecimal, BigDecimal>> loanRepayMap = repayLoanEntrys.stream().collect(Collectors.toMap(o -> o.getDynamicObject("e_loanbill").getLong("id"),
                o -> Pair.of(o.getBigDecimal("e_repayableamount"), o.getBigDecimal(loanAmountField)), (v1, v2) -> v2));
        // Bank entries lacking either a loan or a bank are left out and keep their current values.
        List<DynamicObject> slBankEntrys = repaymentBill.getDynamicObjectCollection("slentryentity").stream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")) && EmptyUtil.isNoEmpty(o.getDynamicObject("s_bank")))
                .collect(Collectors.toList());
        // 贷款币别精度
        int currencyPresion = BusinessHelper.getCurrencyPresion(repaymentBill.getDynamicObject("loancurrency"));
        // Passing true recomputes each bank's unpaid and repayable amounts from earlier repayment
        // bills before this time's amount is split.
        setSlBankRepayEntrys(slBankEntrys, loanRepayMap, slAmountField, true, currencyPresion);
    }

    /**
     * 根据还款单可还总金额自动分配
     *
     * @param slBankEntrys 要设置金额的银行分录数据
     * @param loanRepayAmountPair 所有的银行贷款单本次总金额。key-贷款单id, value-pair(可还金额-金额)
     * @param amtField 设置的字段(实还本金/实还利息)
     * @param isAll 是否重新分配可还金额/未还金额
     * @param scale 币别精度
     */
    public static void setSlBankRepayEntrys(List<DynamicObject> slBankEntrys, Map<Long, Pair<BigDecimal, BigDecimal>> loanRepayAmountPair, String amtField, boolean isAll, int scale) {
        if (EmptyUtil.isEmpty(slBankEntrys)) {
            return;
        }
        Set<Long> loanBillIds = slBankEntrys.stream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")))
                .map(o -> o.getDynamicObject("s_loanbillno").getLong("id"))
                .collect(Collectors.toSet());
        // Nothing is done when none of the entries point to a loan bill.
        if (EmptyUtil.isEmpty(loanBillIds)) {
            return;
        }
        if (isAll) {
            // One dataset feeds both sums. The confirmed-only call filters a copy, so the later
            // call still groups every non-saved bill.
            DataSet repaySlBankDs = getRepaySlBankDs(loanBillIds);
            /* 已还金额-分配实还金额的汇总。key-(贷款单id-银行id), value-已还金额 */
            Map<String, BigDecimal> repayedMap = getRepaySlBanks(repaySlBankDs, true);
            /* 已分配实还金额。key-(贷款单id-银行id), value-已还金额 */
            Map<String, BigDecimal> repayMap = getRepaySlBanks(repaySlBankDs, false);
            for (DynamicObject slBankEntry : slBankEntrys) {
                DynamicObject loanBill = slBankEntry.getDynamicObject("s_loanbillno");
                DynamicObject bank = slBankEntry.getDynamicObject("s_bank");
                if (EmptyUtil.isAnyoneEmpty(loanBill,bank)) {
                    continue;
                }
                // The key joins the loan id and bank id as text in the same way getRepaySlBanks
                // builds its keys; loan 12 and bank 3 give "123".
                String key = loanBill.getString("id") + bank.getString("id");
                BigDecimal loanAmount = slBankEntry.getBigDecimal("s_loanamount");
                // Unpaid counts only audited, confirmed repayments, while repayable subtracts
                // everything already assigned. With a loan amount of 1000, 300 confirmed and 500
                // assigned, unpaid is 700 and repayable is 500; negative results are set to zero.
                BigDecimal notRepayAmount = loanAmount.subtract(repayedMap.getOrDefault(key, BigDecimal.ZERO));
                slBankEntry.set("s_notrepayamount", notRepayAmount.compareTo(BigDecimal.ZERO) > 0 ? notRepayAmount : BigDecimal.ZERO);
                BigDecimal canRepayAmount = loanAmount.subtract(repayMap.getOrDefault(key, BigDecimal.ZERO));
                slBankEntry.set("s_canrepayamount", canRepayAmount.compareTo(BigDecimal.ZERO) > 0 ? canRepayAmount : BigDecimal.ZERO);
            }
        }
        // 按贷款单将本次金额按可还金额比例分配到各银行分录
        for (Map.Entry<Long, Pair<BigDecimal, BigDecimal>> loanRepayAmount : loanRepayAmountPair.entrySet()) {
            List<DynamicObject> loanList = slBankEntrys.stream()
                    .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")) && o.getDynamicObject("s_loanbillno").getLong("id") == loanRepayAmount.getKey())
                    .collect(Collectors.toList());
            // Only the pair's right value, this time's amount, is split; the repayable amount on
            // the left is not used here.
            setSlbaneRepayAmount(loanList, loanRepayAmount.getValue().getRight(), amtField, scale);
        }
    }

    /**
     * 先按可还金额比例计算每个银行的实还金额，实还金额=可还金额*本次还款金额/可还金额合计，
     * 再通过精度计算后，剩下尾差转到mb银行
     *
     * @param loanList 本次还款的银行分录数据
     * @param repayAmount 本次还款金额
     * @param amtField 设置的字段(实还本金/实还利息)
     * @param scale 币别精度
     */
    private static void setSlbaneRepayAmount(List<DynamicObject> loanList,BigDecimal repayAmount, String amtField, int scale) {
        BigDecimal sumSlRepayAmount = BigDecimal.ZERO;
        // The repayable total is the divisor for every share, so the method returns before
        // dividing when the total is empty.
        BigDecimal totalCanRepayamount = loanList.stream().map(o -> o.getBigDecimal("s_canrepayamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (EmptyUtil.isEmpty(totalCanRepayamount)) {
            return;
        }
        for (DynamicObject loan : loanList) {
                // Each bank's share is its repayable amount times this time's amount over the
                // total, rounded half-up to the currency scale. Three banks with 100 each repaying
                // 100 at scale 2 get 33.33 each.
                BigDecimal slRepayAmount = loan.getBigDecimal("s_canrepayamount")
                        .multiply(repayAmount).divide(totalCanRepayamount, scale, RoundingMode.HALF_UP);
            sumSlRepayAmount = sumSlRepayAmount.add(slRepayAmount);
            loan.set(amtField, slRepayAmount);
        }

        // The remainder can be negative when rounding up overshoots. Two equal banks repaying 0.03
        // get 0.02 each, which leaves -0.01.
        BigDecimal amount = repayAmount.subtract(sumSlRepayAmount);
        DynamicObject mbEntry = loanList.stream()
                .filter(o -> SlBankRoleEnum.MB.getValue().equals(o.getString("s_bankrole"))).findFirst().orElse(null);
        // The remainder goes only to the first MB entry; when there is none, the shares stay as
        // rounded. In the three-bank example above, the MB bank gets 33.34.
        if(mbEntry != null && EmptyUtil.isNoEmpty(amount)) {
            BigDecimal canRepayAmount = mbEntry.getBigDecimal("s_canrepayamount");
            BigDecimal srepayAmount = mbEntry.getBigDecimal(amtField).add(amount);
            BigDecimal loanAmount = mbEntry.getBigDecimal("s_loanamount");
            // The MB entry keeps its rounded share when its loan amount is empty. It also keeps it
            // when the field is s_repayamount and adding the remainder would push it past the MB
            // entry's repayable amount.
            if (EmptyUtil.isEmpty(loanAmount) || ("s_repayamount".equals(amtField) && srepayAmount.compareTo(canRepayAmount) > 0)) {
                return;
            }
            // Adding a negative remainder can never push the MB amount below zero.
            mbEntry.set(amtField, srepayAmount.compareTo(BigDecimal.ZERO) > 0 ? srepayAmount : BigDecimal.ZERO);
        }
    }

    /**
     * 按（贷款单+银行）汇总银团分录的实还金额
     *
     * @param repaySlBankDs 已还的贷款单银行
     * @param isConfirm 要返回的实还金额：true-已审核且已确认的还款单，false-全部还款单
     * @return 根据（贷款单+银行）汇总实还的总额
     * */
    public static Map<String, BigDecimal> getRepaySlBanks(DataSet repaySlBankDs, boolean isConfirm) {
        if (isConfirm) {
            // Keeps only rows with bill status C and confirm status yetconfirm, working on a copy
            // so the caller's dataset stays unfiltered.
            repaySlBankDs = repaySlBankDs.copy().filter("billstatus='C' and confirmstatus='yetconfirm'");
        }
        // Sums the repaid amounts per loan and bank pair across all matching bills.
        DataSet repaySlDs = repaySlBankDs.groupBy(new String[]{"loanid", "bankid"}).sum("srepayamount").finish();
        Map<String, BigDecimal> repaySlMap = new HashMap<>();
        for (Row row : repaySlDs) {
            // The key is the loan id followed by the bank id as text, in the same form
            // setSlBankRepayEntrys builds its keys.
            repaySlMap.put(String.valueOf(row.getLong("loanid")) + row.getLong("bankid"), row.getBigDecimal("srepayamount"));
        }
        return repaySlMap;
    }

    /**
     * 获得贷款单对应的非暂存还款单银团分录
     *
     * @param loanBillIds 贷款单id
     * */
    public static DataSet getRepaySlBankDs(Set<Long> loanBillIds) {
        // Returns one row per syndicated entry of any repayment bill that is not in saved status,
        // with loanid, bankid and srepayamount as aliases.
        return QueryServiceHelper.queryDataSet("getRepaySlBanks", "cfm_repaymentbill",
                "billstatus,confirmstatus,slentryentity.s_loanbillno loanid,slentryentity.s_bank bankid,slentryentity.s_repayamount srepayamount",
                new QFilter[]{new QFilter("slentryentity.s_loanbillno", "in",loanBillIds)
                        .and("billstatus", "!=", BillStatusEnum.SAVE.getValue())}, null);
    }

    /**
     * 获取来源单据所有下推付款单金额
     * @param sourceBill 来源单据
     * @param payBillId 排除的付款单id
     * @return 付款金额合计
     */
    public static BigDecimal getAllPayBillAmt(DynamicObject sourceBill, Long payBillId) {
        // Payment bills in status G or F are left out of the sum.
        QFilter filter =  new QFilter("entry.e_sourcebillid","=",sourceBill.get("id"))
                .and("billstatus","not in", Arrays.asList("G", "F"));
        if (EmptyUtil.isNoEmpty(payBillId)) {
            // One payment bill, given by id, can be excluded from the sum.
            filter = filter.and("id","!=",payBillId);
        }
        DynamicObjectCollection payBills = QueryServiceHelper.query("cas_paybill", "entry.e_actamt", filter.toArray());
        // Adds e_actamt over every row returned; when no payment bill matches, the sum is zero.
        return payBills.stream().map(p -> p.getBigDecimal("entry.e_actamt")).reduce(BigDecimal.ZERO, BigDecimal::add);

    }

}
