/*
 * Static helpers for rate-adjustment bills and the loan bills they affect. Validation methods take
 * the loan bills ticked (lisadjust) in an adjustment bill's entry rows and query for unfinished
 * interest bills, batch interest tasks, repayment bills or hand-over applications that reference
 * them. Rate methods turn a rate segment's float into a signed value and rewrite the yearly rate
 * of rate-adjust records that fall inside each segment. Lookup methods read audited bond
 * rate-adjust bills and audited contract extension bills, keep the latest adjustment per loan from
 * each source, then merge the two by the later date. The class has no state, so the methods can be
 * called in any order.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.FloatRateCalBean;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The class has no fields; every method is static and works only on its arguments or on fresh
 * queries.
 */
public class RateAdjustHelper {

    /**
     * 校验借款合同变更关联借款单是否已在途确认登记
     * */
    public static boolean validateLoanBillHasInDoingInt(DynamicObject adjustBill) {
        // Only rows with lisadjust ticked contribute a loan bill number; the list overload then
        // runs the two existence checks.
        List<String> loanBillNoList = getLoanBillNoList(adjustBill);
        return validateLoanBillHasInDoingInt(loanBillNoList);
    }

    /**
     * 校验在途付息任务、应付应收利息
     * 只校验未审核的即可
     * */
    public static boolean validateLoanBillHasInDoingInt(List<String> loanBillNoList) {
        // A null or empty list returns false at once, so no "in" filter is ever built from an
        // empty list.
        if (Objects.isNull(loanBillNoList) || loanBillNoList.size() == 0)
            return Boolean.FALSE;
        // 应付应收利息中是否存在
        QFilter loanBillNoFilter = new QFilter("loanbillno", "in", loanBillNoList);
        // An interest bill counts as in progress only while its confirm status is registering or
        // waiting for confirmation; confirmed ones are ignored.
        QFilter confirmStatusFilter = new QFilter("confirmstatus", "in",new String[] {
                ConfirmStatusEnum.REGISTRYING.getValue(),ConfirmStatusEnum.WAITCONFIRM.getValue()});
        boolean singleFlag = TmcDataServiceHelper.exists("cfm_interestbill", new QFilter[] {
                loanBillNoFilter, confirmStatusFilter });
        // 批量付息任务中是否存在
        QFilter batLoanBillFilter = new QFilter("entry.loanbillno", "in", loanBillNoList);
        // A batch interest task counts as in progress in any bill status other than audited.
        QFilter statusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        boolean batchFlag = TmcDataServiceHelper.exists("cfm_intbill_batch_loan",
                new QFilter[] {batLoanBillFilter, statusFilter });
        // Both existence queries always run; the result is true when either of them finds a
        // record.
        return singleFlag || batchFlag;
    }

    /**
     * 获取借款合同变更关联的借款单编号
     * @param adjustBill：借款合同变更单对象
     * */
    public static List<String> getLoanBillNoList(DynamicObject adjustBill) {
        DynamicObjectCollection rows = adjustBill.getDynamicObjectCollection("entry");
        // 调整页签对应的借款单编号
        List<String> loanBillNoList = rows.stream().filter(r -> r.getBoolean("lisadjust"))
                .map(r -> r.getDynamicObject("ldrawbill").getString("number")).collect(Collectors.toList());
        return loanBillNoList;
    }

    /**
     * 判断是否不能操作利率调整单
     * 以下场景，不能操作利率调整单：
     *  非对应的利率调整单引擎下的利率调整单
     *   a.核心现金-现金管理下的利率调整单
     *   b.投资-投融资下的利率调整单
     *   c.贷款-贷款管理下的利率调整单
     * */
    public static boolean isCannotOpRateAdjust(String dataSource, String rateAdjustFormId) {
        // Each of the three checks pairs a data source with a form id that belongs to another
        // engine and returns true; every other pair, a null data source included, falls through to
        // false.
        if (DataSourceEnum.CFM.getValue().equals(dataSource) &&
                "cim_rateadjustbill".equals(rateAdjustFormId)) {
            return true;
        }
        if (DataSourceEnum.INVEST.getValue().equals(dataSource) &&
                "cfm_rateadjustbill_e_l".equals(rateAdjustFormId)) {
            return true;
        }
        if (DataSourceEnum.IFM.getValue().equals(dataSource) &&
                "cfm_rateadjustbill".equals(rateAdjustFormId)) {
            return true;
        };
        return false;
    }

    /**
     * 校验借款单下的在途还款单
     * */
    public static boolean validateLoanBillHasInDoingRepay(DynamicObject adjustBill) {
        // Ids come from the ticked entry rows; with none ticked, false is returned without a
        // query.
        List<Long> loanBillIdList = getLoanBillIdList(adjustBill);
        if (Objects.isNull(loanBillIdList) || loanBillIdList.size() == 0)
            return Boolean.FALSE;
        // Repayment bills are matched through their loans.e_loanbill rows, and any that are not
        // yet audited count as in progress.
        QFilter loanBillFilter = new QFilter("loans.e_loanbill", "in", loanBillIdList);
        QFilter statusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        return TmcDataServiceHelper.exists("cfm_repaymentbill", new QFilter[]{loanBillFilter, statusFilter});
    }

    /**
     * 通过借款单列表校验在途交单申请单
     * */
    public static DynamicObjectCollection validateOnWayApply(DynamicObject adjustBill) {
        List<Long> loanBillIdList = getLoanBillIdList(adjustBill);
        // Returns null rather than an empty collection when no row is ticked, so callers must
        // check for null before iterating.
        if (Objects.isNull(loanBillIdList) || loanBillIdList.size() == 0)
            return null;
        // An application counts as on-way when it references one of the loans and either its
        // business status is not handed or its bill is not audited; only applications that are
        // both handed and audited are left out.
        DynamicObjectCollection onWayApplys = QueryServiceHelper.query("cfm_apply_loanbill",
                "id, billno", new QFilter[]{new QFilter("loanbill", "in", loanBillIdList)
                        .and(new QFilter("bizstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                                .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())))});
        return onWayApplys;
    }

    /**
     * 获取利率调整单单据内，调整页签的的借款单id
     * */
    public static List<Long> getLoanBillIdList(DynamicObject adjustBill) {
        DynamicObjectCollection rows = adjustBill.getDynamicObjectCollection("entry");
        // 调整页签对应的借款单编号
        List<Long> loanBillNoList = rows.stream().filter(r -> r.getBoolean("lisadjust"))
                .map(r -> r.getDynamicObject("ldrawbill").getLong("id")).collect(Collectors.toList());
        return loanBillNoList;
    }

    /**
     * 获取利率段的基差百分比，进行给出百分比值的转换
     * @return BigDecimal 小数格式
     * */
    public static BigDecimal getRateFloat(FloatRateCalBean floatRateSegBean) {
        String rateSign = floatRateSegBean.getRateSign();
        BigDecimal rateFloatPoint = floatRateSegBean.getRateBasePoint();
        // The float is divided by 100 at scale 10 with HALF_UP; for example a point value of 50
        // gives 0.5000000000, and a subtract sign makes it -0.5000000000, which getRateAdjustEntry
        // then adds to the reference rate.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign))
            rateFloat = rateFloat.negate();
        return rateFloat;
    }

    /**
     * 获取借款合同下已审核且调整为浮动利率的利率调整单（取查询结果的第一条）
     * @param loanBill 借款单
     * */
    public static DynamicObject getRateChangeAdjustBills(DynamicObject loanBill) {
        // The loan bill must carry a loancontractbill; its primary key limits the search to
        // adjustment bills of that contract.
        DynamicObject loanContractBill = loanBill.getDynamicObject("loancontractbill");
        QFilter adjustFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        adjustFilter.and(new QFilter("loancontractbill", "=", loanContractBill.getPkValue()));
        adjustFilter.and(new QFilter("isadjusttofloat", "=", true));
        String selects = "id, afterrefrate.number, afterratesign, afterratefloatpoint, adjusteffectdate, rateadjustdate, entry.ladjusteffectdate";
        // The query sets no sort order, so the record returned is whichever one the query yields
        // first, and null is returned when there are none.
        DynamicObjectCollection docs = QueryServiceHelper.query("cfm_rateadjustbill", selects, new QFilter[] {adjustFilter});
        return docs.size() > 0 ? docs.get(0) : null;
    }


    /**
     * 固定利率或定价协议的借款单，清空其利率调整列表和结息计划列表
     * @param loanBill 借款单
     * */
    public static void updateRateAdjustList(DynamicObject loanBill) {
        String interestType = loanBill.getString("interesttype");
        // Other interest types leave both collections untouched; for fixed or agreed types the
        // loan bill itself is changed in place.
        if (InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType)) {
            // 利率调整列表
            DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
            rateAdjustEntry.clear();
            // 结息计划列表
            DynamicObjectCollection intPlans = loanBill.getDynamicObjectCollection("interest_entry");
            intPlans.clear();
        }
    }

    /**
     * 获取利率调整记录，只保留生效日期早于指定日期的记录
     * @param rateAdjustEntry, 之前的利率调整记录
     * @param adjustEffectDate,结息计划中的结息日期
     * @param seq,排序号
     * */
    public static DynamicObjectCollection getRateAdjustEntry(
            DynamicObjectCollection rateAdjustEntry, Date adjustEffectDate, int seq) {
        // A new cfm_loanbill object supplies an empty collection of the right entry type, used as
        // a scratch list for the records to keep.
        DynamicObjectCollection newRateAdjustEntry = TmcDataServiceHelper.newDynamicObject("cfm_loanbill").getDynamicObjectCollection("rateadjust_entry");
        // 将当前的调整日期之前的调整单复制给dynamic
        for (DynamicObject rateAdjust : rateAdjustEntry) {
            // Only records strictly earlier than adjustEffectDate are kept; a record dated on that
            // day is dropped. For example, with records on 1 Mar and 1 Jun and a date of 1 Jun,
            // only the 1 Mar record survives.
            boolean isRetain = rateAdjust.getDate("ra_effectdate").compareTo(adjustEffectDate) < 0;
            // 遍历利率调整历史，将之前的调整复制进去
            if (isRetain) {
                newRateAdjustEntry.add(rateAdjust);
                seq ++;
            }
        }
        // 放弃原有的利率调整单
        rateAdjustEntry.clear();
        for (DynamicObject rateAdjust : newRateAdjustEntry) {
            rateAdjustEntry.add(rateAdjust);
        }
        return rateAdjustEntry;
    }

    /**
     * 获取利率调整记录，按利率段的参考利率和基差重算受影响记录的年利率
     * @param rateAdjustEntry, 利率调整记录
     * @param floatRateBizSegmBeans, 利率段数据
     * @param adjustEffectDate, boolean为true的话，传递进来的是结息计划中的结息日期，boolean为false，传递的是利率调整生效日期
     * @param lastAdjustDate, 按照利率调整生效日期进行计算/提前结息，取的是最晚的调整日期
     * @param isFromSch, 按照结息日计算的true，按照利率调整生效日期计算为false
     * */
    public static DynamicObjectCollection getRateAdjustEntry(
            DynamicObjectCollection rateAdjustEntry, List<FloatRateCalBean> floatRateBizSegmBeans, Date adjustEffectDate, Date lastAdjustDate, boolean isFromSch) {
        // A null or empty segment list returns the records unchanged.
        if (EmptyUtil.isNoEmpty(floatRateBizSegmBeans)) {
            // 遍历段
            for (FloatRateCalBean floatRateSegBean : floatRateBizSegmBeans) {
                Date startDate = floatRateSegBean.getStartDate();
                Date endDate = floatRateSegBean.getEndDate();
                // 遍历利率调整历史，找到影响的利率位置并调整
                for (DynamicObject rateAdjust : rateAdjustEntry) {
                    Date effectDate = rateAdjust.getDate("ra_effectdate");
                    // 判断当前调整所处的区间
                    boolean isInPeriod = effectDate.compareTo(startDate) >= 0 && effectDate.compareTo(endDate) < 0;
                    // isFrom = true时，在段内且在指定结息日后面的均需要更新
                    boolean isUpdateRate = isFromSch && isInPeriod && (EmptyUtil.isEmpty(adjustEffectDate) || effectDate.compareTo(adjustEffectDate) >= 0);
                    // isFrom = false时，在指定结息日和该段的最晚利率调整生效日之间的均需要更新
                    boolean isUpdateRate2 = !isFromSch && isInPeriod && (EmptyUtil.isEmpty(adjustEffectDate) || effectDate.compareTo(adjustEffectDate) >= 0) && (EmptyUtil.isEmpty(lastAdjustDate) || effectDate.compareTo(lastAdjustDate) < 0);
                    if (!(isUpdateRate || isUpdateRate2))
                        continue;
                    // 需要将该处的利率调整历史的利率替换
                    // 该计息段的参考利率
                    Date confirmDate = rateAdjust.getDate("ra_confirmdate");
                    // The reference rate is looked up by the segment's reference rate number as of
                    // the record's confirm date, not its effective date.
                    BigDecimal referRate = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), confirmDate, false);
                    BigDecimal rateFloat = RateAdjustHelper.getRateFloat(floatRateSegBean);
                    // When no reference rate is found the yearly rate becomes zero rather than the
                    // float alone; otherwise, for example, 3.45 plus a float of 0.5 gives 3.95.
                    BigDecimal yearRate = EmptyUtil.isEmpty(referRate) ? BigDecimal.ZERO : referRate.add(rateFloat);
                    // Records are updated in place; a record matched by several segments ends with
                    // the value from the last matching segment in the list.
                    rateAdjust.set("ra_yearrate", yearRate);
                }
            }
        }
        return rateAdjustEntry;
    }

    /**
     * 获取各个利率段开始日期中的最大的日期
     * */
    public static Date getLastAdjustDate(List<FloatRateCalBean> floatRateBizSegmBeans) {
        // 获取各个利率段开始日期中的最大的日期
        Optional<Date> lastAdjustDateOp = floatRateBizSegmBeans.stream().map(r -> r.getStartDate()).max(Date::compareTo);
        // An empty segment list yields null; the list itself must not be null.
        if (lastAdjustDateOp.isPresent()) {
            return lastAdjustDateOp.get();
        }
        return null;
    }

    /**
     * 判断合同展期的利率单是否调整过利率，注意：有债券和非债券结构的区分
     * @param extendBill 合同展期单
     * */
    public static boolean isAdjustRate(DynamicObject extendBill) {
        // Bond loan types read a flag on each loanbilllist row and return true at the first ticked
        // row, or false when none is ticked or the list is empty; other types read the single
        // header flag.
        if (LoanTypeEnum.isBond(extendBill.getString("loantype"))) {
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
            for (DynamicObject entry : entrys) {
                if (entry.getBoolean("lisadjustinterestrate")) {
                    return true;
                }
            }
            return false;
        } else {
            return extendBill.getBoolean("isadjustinterestrate");
        }
    }

    /**
     * 根据借款单获取对应的最新的利率调整生效日期
     * */
    public static Map<Long, Map<String, Object>> getLoanIdAdjustInfoMap(DynamicObject[] loanBills) {
        // The array must not be empty, because the first bill's datasource is read and then used
        // for every bill in the extension lookup.
        List<Long> loanIds = Arrays.stream(loanBills).map(r -> r.getLong("id")).collect(Collectors.toList());
        // 从利率调整中获取该借款单下最新的利率调整生效日期
        Map<Long, Map<String, Object>> loanIdAdjustInfoMapByAdjust = getLoanIdAdjustInfoMapByAdjust(loanIds);
        // 从展期单中获取该借款单的上一笔借款单的到期日
        String dataSource = loanBills[0].getString("datasource");
        List<String> loanBillNos = Arrays.stream(loanBills).map(r -> r.getString("billno")).collect(Collectors.toList());
        Map<Long, Map<String, Object>> loanIdAdjustInfoMapByExtend = getLoanIdAdjustInfoMapByExtend(loanBillNos, dataSource);
        // 按照利率调整生效日期进行计算时，取利率调整和展期合同中的最晚的利率调整生效日期
        Map<Long, Map<String, Object>> loanIdAdjustInfoMap = new HashMap<>(16);
        for (DynamicObject loanBill : loanBills) {
            Map<String, Object> adjustInfoMap = null;
            long loanId = loanBill.getLong("id");
            Map<String, Object> adjustMap = loanIdAdjustInfoMapByAdjust.get(loanId);
            Map<String, Object> extendMap = loanIdAdjustInfoMapByExtend.get(loanId);
            // When neither source has data the loan is still put in the map with a null value, so
            // every input id ends up as a key.
            if (EmptyUtil.isEmpty(adjustMap) && EmptyUtil.isEmpty(extendMap)) {
                // 都为空就不处理
            } else {
                // 只要有一个不为空则取这个
                if (EmptyUtil.isEmpty(extendMap)) {
                    adjustInfoMap = adjustMap;
                } else if (EmptyUtil.isEmpty(adjustMap)) {
                    adjustInfoMap = extendMap;
                } else {
                    // 都不空则取日期最晚的
                    Date adjustDate = (Date) adjustMap.get("adjustdate");
                    Date extendDate = (Date) extendMap.get("adjustdate");
                    // The strict comparison means equal dates pick the extension data; for
                    // example, both dated 1 Jun gives extendMap, while an adjustment dated 2 Jun
                    // wins over an extension dated 1 Jun.
                    adjustInfoMap = adjustDate.compareTo(extendDate) > 0 ? adjustMap : extendMap;
                }
            }
            loanIdAdjustInfoMap.put(loanId, adjustInfoMap);
        }
        return loanIdAdjustInfoMap;
    }

    /**
     * 利用利率调整获取最新的调整时间和贷款单的基础数据
     * @param loanIds 本次正在计息的借款单集合
     * */
    public static Map<Long, Map<String, Object>> getLoanIdAdjustInfoMapByAdjust(List<Long> loanIds) {
        // 通过借款单集合获取该借款单下利率调整列表面信息
        DynamicObject[] rateAdjustBills = getRateAdjustBillsInfo(loanIds);
        Map<Long, Map<String, Object>> loanIdAdjustInfoMap = new HashMap<>(16);
        // Each ticked row becomes a map with the keys adjustdate, ratesign, ratefloatpoint,
        // referencerate and loanrate, the same keys the extension lookup produces, so the merged
        // results can be used interchangeably.
        for (DynamicObject rateAdjustBill : rateAdjustBills) {
            DynamicObjectCollection entrys = rateAdjustBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                // Ticked rows of loans outside loanIds are also added when they share a bill with
                // a requested loan; getLoanIdAdjustInfoMap only reads its own ids, so the extra
                // keys are harmless there.
                if (!entry.getBoolean("lisadjust")) {
                    continue;
                }
                Map<String, Object> adjustInfoMap = new HashMap<>(16);
                //最晚的利率调整时间
                DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
                long loanId = loanBill.getLong("id");
                Date adjustdate = entry.getDate("ladjusteffectdate");
                String ratesign = entry.getString("afterlratesign");
                BigDecimal ratefloatpoint = entry.getBigDecimal("afterlratefloatpoint");
                DynamicObject referencerate = entry.getDynamicObject("afterlrefrate");
                BigDecimal loanrate = entry.getBigDecimal("afterlloanrate");
                adjustInfoMap.put("adjustdate", adjustdate);
                adjustInfoMap.put("ratesign", ratesign);
                adjustInfoMap.put("ratefloatpoint", ratefloatpoint);
                adjustInfoMap.put("referencerate", referencerate);
                adjustInfoMap.put("loanrate", loanrate);
                // A row replaces the stored entry only when its date is strictly later; for
                // example, rows dated 1 Mar, 1 Jun and 1 Jun for one loan keep the first 1 Jun
                // row.
                if (EmptyUtil.isEmpty(loanIdAdjustInfoMap.get(loanId)) || adjustdate.compareTo((Date) loanIdAdjustInfoMap.get(loanId).get("adjustdate")) > 0) {
                    loanIdAdjustInfoMap.put(loanId, adjustInfoMap);
                }
            }
        }
        return loanIdAdjustInfoMap;
    }

    /**
     * 利用展期合同单获取最新的调整信息
     * @param loanBillNos 本次正在计息的借款单编号集合
     * */
    public static Map<Long, Map<String, Object>> getLoanIdAdjustInfoMapByExtend(List<String> loanBillNos, String dataSource) {
        // 贷款单编号获取合同展期单中的信息
        DynamicObject[] extendBills = getExtendBillsInfo(loanBillNos, dataSource);
        Map<Long, Map<String, Object>> loanIdAdjustInfoMap = new HashMap<>(16);
        // Header rate terms are read once per extension bill and serve as the values for non-bond
        // rows.
        for (DynamicObject extendBill : extendBills) {
            DynamicObjectCollection loanBillLists = extendBill.getDynamicObjectCollection("loanbilllist");
            String ratesign = extendBill.getString("ratesign");
            BigDecimal ratefloatpoint = extendBill.getBigDecimal("ratefloatpoint");
            DynamicObject referencerate = extendBill.getDynamicObject("referencerate");
            BigDecimal loanrate = extendBill.getBigDecimal("renewalinterestrate");
            for (DynamicObject loanBillList : loanBillLists) {
                // Bond data sources use the row's rate-adjust flag; other sources use the row's
                // renewal flag, matching the filter in getExtendBillsInfo.
                boolean isAdjustRow = DataSourceEnum.isBond(dataSource) ? loanBillList.getBoolean("lisadjustinterestrate") : loanBillList.getBoolean("isrenewal");
                if (!isAdjustRow) {
                    continue;
                }
                Map<String, Object> adjustInfoMap = new HashMap<>(16);
                Long loanId = loanBillList.getLong("drawbillid");
                //最晚的利率调整时间
                Date adjustdate = loanBillList.getDate("e_prevrenewalexpiredate");
                // Bond rows take their rate terms from the row instead of the header; every bond
                // row reassigns all four values, so no row keeps another row's terms.
                if (DataSourceEnum.isBond(dataSource)) {
                    // 债券结构
                    ratesign = loanBillList.getString("lratesign");
                    ratefloatpoint = loanBillList.getBigDecimal("lratefloatpoint");
                    referencerate = loanBillList.getDynamicObject("lreferencerate");
                    loanrate = loanBillList.getBigDecimal("loanrate");
                }
                adjustInfoMap.put("adjustdate", adjustdate);
                adjustInfoMap.put("ratesign", ratesign);
                adjustInfoMap.put("ratefloatpoint", ratefloatpoint);
                adjustInfoMap.put("referencerate", referencerate);
                adjustInfoMap.put("loanrate", loanrate);
                // Same latest-date rule as the rate-adjust lookup: an equal date does not replace
                // the stored entry.
                if (EmptyUtil.isEmpty(loanIdAdjustInfoMap.get(loanId)) || adjustdate.compareTo((Date) loanIdAdjustInfoMap.get(loanId).get("adjustdate")) > 0) {
                    loanIdAdjustInfoMap.put(loanId, adjustInfoMap);
                }
            }
        }
        return loanIdAdjustInfoMap;
    }

    /**
     * 设置借款单和生效日期的映射
     * 获取规则，该借款单在利率调整单列表中最新（生效时间最晚）的利率调整的生效日期
     * @param rateAdjustBills, 利率调整单
     * */
    public static Map<Long, Date> getLoanIdDateMap(DynamicObjectCollection rateAdjustBills) {
        Map<Long, Date> loanIdDateMap = new HashMap<>(16);
        for (DynamicObject rateAdjustBill : rateAdjustBills) {
            // Queried results are flat, with one record per bill and entry row pair, so the entry
            // fields can be read directly by their dotted names.
            Long loanId = rateAdjustBill.getLong("entry.ldrawbill");
            Date adjustEffectDate = rateAdjustBill.getDate("entry.ladjusteffectdate");
            // Keeps the latest effective date per loan id; an equal or earlier date leaves the
            // stored value unchanged.
            if (EmptyUtil.isEmpty(loanIdDateMap.get(loanId))) {
                // 之前尚未有配置
                loanIdDateMap.put(loanId, adjustEffectDate);
            } else if (adjustEffectDate.compareTo(loanIdDateMap.get(loanId)) > 0) {
                // 利率调整的生效日期比原先的晚，需要更换
                loanIdDateMap.put(loanId, adjustEffectDate);
            }
        }
        return loanIdDateMap;
    }

    /**
     * 设置借款单和利率生效日期的映射
     * 获取规则，该借款单在合同展期单中的最新的的利率调整生效日期
     * @param extendBills, 合同展期单
     * */
    public static Map<String, Date> getLoanNoDateMap(DynamicObjectCollection extendBills) {
        Map<String, Date> loanNoDateMap = new HashMap<>(16);
        for (DynamicObject extendBill : extendBills) {
            // The same latest-date rule, keyed by loan bill number and using the previous renewal
            // expiry date.
            String loanNo = extendBill.getString("loanbilllist.drawbillno");
            Date effectDate = extendBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            if (EmptyUtil.isEmpty(loanNoDateMap.get(loanNo))) {
                // 之前尚未有配置
                loanNoDateMap.put(loanNo, effectDate);
            } else if (effectDate.compareTo(loanNoDateMap.get(loanNo)) > 0) {
                // 利率调整的生效日期比原先的晚，需要更换
                loanNoDateMap.put(loanNo, effectDate);
            }
        }
        return loanNoDateMap;
    }

    /**
     * 获取借款单与默认结息业务日期的映射
     * 存在上次结息日时按上次结息日计算，否则取结束计息日；日期为空的借款单跳过
     * */
    public static HashMap<Long, Date> getLoanIdPayIntDateMap(DynamicObjectCollection loanBills) {
        HashMap<Long, Date> loanIdPayIntDateMap = new HashMap<>(16);
        for (DynamicObject loanBill : loanBills) {
            // 默认取结束计息日
            Date endInstDate = loanBill.getDate("endinstdate");
            Date lastPayInstDate = loanBill.getDate("lastpayinstdate");
            // When a last interest date exists, the date from
            // DateUtils.getLastDay(lastPayInstDate, 1) replaces endinstdate as the base.
            if (EmptyUtil.isNoEmpty(lastPayInstDate)) {
                // 如果存在上次结息日的话，按上次结息日重新计算
                endInstDate = DateUtils.getLastDay(lastPayInstDate, 1);
            }
            // 默认的业务日期封装进集合
            if (EmptyUtil.isNoEmpty(endInstDate)) {
                // Loans with neither date get no entry; the stored value is the date passed
                // through DateUtils.getDataFormat with true.
                loanIdPayIntDateMap.put(loanBill.getLong("id"),
                        DateUtils.getDataFormat(endInstDate, true));
            }
        }
        return loanIdPayIntDateMap;
    }

    /**
     * 获取借款单下的利率调整单
     * @param loanIds 本次正在计息的借款单集合
     * */
    public static DynamicObjectCollection getRateAdjustBills(List<Long> loanIds) {
        //查询本期计息借款单对应的已审核状态的利率调整单
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("entry.ldrawbill", "in", loanIds).and("entry.lisadjust", "=", true);
        // Queries the bond rate-adjust form, whereas getRateChangeAdjustBills queries
        // cfm_rateadjustbill; the filter repeats the one in getRateAdjustBillsInfo.
        String selectFields = "id, entry.ldrawbill, entry.lisadjust, entry.ladjusteffectdate";
        return QueryServiceHelper.query("cfm_rateadjustbill_bond", selectFields, qFilter.toArray());
    }

    /**
     * 获取贷款单号下的合同展期单
     * @param loanBillNos 本次正在计息的借款单编号集合
     * */
    public static DynamicObjectCollection getExtendBills(List<String> loanBillNos, String dataSource) {
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("loanbilllist.drawbillno", "in", loanBillNos);
        // Bond sources need only the row flag; other sources need both the header adjust flag and
        // the row renewal flag. getExtendBillsInfo uses the same conditions, so a change here must
        // be made there as well.
        if (DataSourceEnum.isBond(dataSource)) {
            qFilter.and("loanbilllist.lisadjustinterestrate", "=", true);
        } else {
            qFilter.and("isadjustinterestrate", "=", true);
            qFilter.and("loanbilllist.isrenewal", "=", true);
        }
        String selectFields = "id, datasource, loanbilllist.drawbillno, loanbilllist.e_prevrenewalexpiredate";
        return QueryServiceHelper.query("cfm_contractextend_bo", selectFields, qFilter.toArray());
    }

    /**
     * 获取借款单集合下利率调整单的基础数据
     * */
    private static DynamicObject[] getRateAdjustBillsInfo(List<Long> loanIds) {
        //查询本期计息借款单对应的已审核状态的利率调整单
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("entry.ldrawbill", "in", loanIds).and("entry.lisadjust", "=", true);
        // The selected fields cover the entry fields that getLoanIdAdjustInfoMapByAdjust reads
        // from each row, so a new field read there must be added here as well.
        String selectFields = "id, entry, entry.ldrawbill, entry.lisadjust, entry.ladjusteffectdate, entry.afterlratesign, entry.afterlratefloatpoint, entry.afterlrefrate, entry.afterlloanrate";
        return TmcDataServiceHelper.load("cfm_rateadjustbill_bond", selectFields, qFilter.toArray());
    }

    /**
     * 获取贷款单集合对应的合同展期单的基础数据
     * */
    public static DynamicObject[] getExtendBillsInfo(List<String> loanBillNos, String dataSource) {
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("loanbilllist.drawbillno", "in", loanBillNos);
        if (DataSourceEnum.isBond(dataSource)) {
            qFilter.and("loanbilllist.lisadjustinterestrate", "=", true);
        } else {
            qFilter.and("isadjustinterestrate", "=", true);
            qFilter.and("loanbilllist.isrenewal", "=", true);
        }
        // The field list covers both the header rate terms and the per-row bond terms, because
        // getLoanIdAdjustInfoMapByExtend reads either set depending on the data source.
        String selectFields = "id, datasource, loanbilllist, loanbilllist.drawbillno, loanbilllist.e_prevrenewalexpiredate, " +
                "ratesign, ratefloatpoint, referencerate, renewalinterestrate, loanbilllist.lratesign, loanbilllist.lratefloatpoint, loanbilllist.lreferencerate, loanbilllist.loanrate, loanbilllist.drawbillid, " +
                "loanbilllist.lisadjustinterestrate, loanbilllist.isrenewal";
        return TmcDataServiceHelper.load("cfm_contractextend_bo", selectFields, qFilter.toArray());
    }
}
