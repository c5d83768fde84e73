/*
 * Keeps unified borrowing and repayment links between loan bills in step and computes their rates.
 * A unified bill lists its source loan bills in the from-entry, and each source bill carries a
 * use-entry row pointing back at the unified bill, plus two flags. The delete path strips those
 * back rows and clears the flags, and the save path compares the stored from-entry with the
 * in-memory one to rebuild the back rows. Both paths first take out sources that another unified
 * bill still references, so those keep their flags. The newest rate and use type are derived from
 * the unified bill and copied onto each rebuilt row.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class UnifyLoanRepayHelper {

    public static final Log LOG = LogFactory.getLog(UnifyLoanRepayHelper.class);

    /**
     * 获取最新利率
     */
    public static BigDecimal getNewestRate(DynamicObject loanBill) {
        // Fixed and agreed interest types return the stored loan rate as is, with no adjustment
        // entries consulted.
        if (InterestTypeEnum.isFixed(loanBill.getString("interesttype")) || InterestTypeEnum.isAgree(loanBill.getString("interesttype"))) {
            return loanBill.getBigDecimal("loanrate");
        }
        if (InterestTypeEnum.isFloat(loanBill.getString("interesttype"))) {
            BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
            // For floating interest the adjustment row with the latest effective date wins; rows
            // without an effective date are ignored.
            Optional<DynamicObject> rateAdjustOptional = loanBill.getDynamicObjectCollection("rateadjust_entry")
                    .stream().filter(o -> o.getDate("ra_effectdate") != null)
                    .max(Comparator.comparing(o -> o.getDate("ra_effectdate")));
            if (rateAdjustOptional.isPresent()) {
                BigDecimal yearRate = rateAdjustOptional.get().getBigDecimal("ra_yearrate");
                if (RateSignEnum.isAdd(loanBill.getString("ratesign"))) {
                    // The float points are scaled by Constants.TEN_THOUSAND before being added to
                    // or subtracted from the latest year rate, depending on the rate sign.
                    return yearRate.add(rateFloatPoint.divide(Constants.TEN_THOUSAND));
                } else {
                    return yearRate.subtract(rateFloatPoint.divide(Constants.TEN_THOUSAND));
                }
            }
        }
        // Reached for a floating bill with no dated adjustment row, or for any other interest
        // type, so callers may receive null.
        return null;
    }

    /**
     * 计算综合利率
     */
    public static void calcSynthesiseRate(DynamicObject bill) {
        DynamicObjectCollection unifyLoanReturnEntry = bill.getDynamicObjectCollection("unifyloanfrom_entry");
        // A row is rejected when either the use amount or the newest rate is empty.
        long count = unifyLoanReturnEntry.stream().filter(row -> EmptyUtil.isEmpty(row.getBigDecimal("e_useamt")) || EmptyUtil.isEmpty(row.getBigDecimal("e_newloanrate"))).count();
        if (count != 0) {
            throw new KDBizException(ResManager.loadKDString("存在“用款金额”或“借款最新利率”为空的分录行，无法计算综合利率。", "UnifyLoanReturnHelper_0", "tmc-cfm-common"));
        }
        // Only rows with a non-null e_loanbill count toward the total, while the loop below still
        // gives every row a rate.
        BigDecimal totalUseAmt = unifyLoanReturnEntry.stream().filter(o -> o.getString("e_loanbill") != null && EmptyUtil.isNoEmpty(o.getBigDecimal("e_useamt"))).map(o -> o.getBigDecimal("e_useamt")).reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
        // A zero total returns early, leaving e_generalrate untouched and avoiding a division by
        // zero.
        if (totalUseAmt.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        for (DynamicObject row : unifyLoanReturnEntry) {
            BigDecimal useAmt = row.getBigDecimal("e_useamt");
            BigDecimal newLoanRate = row.getBigDecimal("e_newloanrate");
            // Each row gets its amount share times its rate; with 300 at 4 and 700 at 5, the
            // shares are 0.3 and 0.7, giving 1.2 and 3.5, which add up to the weighted rate of
            // 4.7.
            row.set("e_generalrate", useAmt.divide(totalUseAmt, 18, RoundingMode.HALF_UP).multiply(newLoanRate));
        }

    }

    /**
     * 删除关联的统借统还关系
     */
    public static void removeRelateLink(DynamicObject[] dataEntities){
        // 删或删除分录行源单，也要删除统借单的关联关系
        Set<Long> removeRelateIds = Arrays.stream(dataEntities)
                .filter(r -> r.getBoolean("isunifyloanreturn"))
                .filter(r -> EmptyUtil.isNoEmpty(r.getDynamicObjectCollection("unifyloanfrom_entry")))
                .flatMap(r -> r.getDynamicObjectCollection("unifyloanfrom_entry").stream())
                .map(r -> r.getDynamicObject("e_loanbillid"))
                .filter(r -> r != null)
                .map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
        // Bills being deleted that have no linked source bills leave nothing to update.
        if(EmptyUtil.isEmpty(removeRelateIds)){
            return;
        }
        // 此次要删除的统借统还单id
        Object[] ids =Arrays.stream(dataEntities)
                .filter(r -> r.getBoolean("isunifyloanreturn"))
                .map(r -> r.getLong("id"))
                .toArray();
        if(EmptyUtil.isEmpty(ids)){
            return;
        }
        // 借款来源单据
        DynamicObject[] relateLoanBills = BusinessDataServiceHelper.load(removeRelateIds.toArray(), MetadataServiceHelper.getDataEntityType("cfm_loanbill"));
        // No source bill could be loaded, so nothing is saved.
        if(EmptyUtil.isEmpty(relateLoanBills)){
            return ;
        }
        // 要删除的关联单，若与其他统借单存在正在使用的关系，则本条删除的关联关系需要排除这些正在使用的
        QFilter qFilter = new QFilter("id","not in",ids);
        // The bills being deleted are excluded here, so only other unified bills that still
        // reference the same sources are found.
        qFilter.and(new QFilter("unifyloanfrom_entry.e_loanbillid","in",removeRelateIds));
        DynamicObject[] otherBills = TmcDataServiceHelper.load("cfm_loanbill", "unifyloanfrom_entry.e_loanbillid", new QFilter[]{qFilter});
        if(EmptyUtil.isNoEmpty(otherBills)){
            Set<Long> otherLinkSet = Arrays.stream(otherBills)
                    .flatMap(r -> r.getDynamicObjectCollection("unifyloanfrom_entry").stream())
                    .map(p -> p.getDynamicObject("e_loanbillid"))
                    .filter(p -> p != null)
                    .map(p -> p.getLong("id"))
                    .collect(Collectors.toSet());
            // Sources still used by another unified bill keep their flags; they only lose the rows
            // pointing at the deleted bills.
            removeRelateIds.removeAll(otherLinkSet);
        }
        for(DynamicObject relateLoan : relateLoanBills ){
            long relateId = relateLoan.getLong("id");
            DynamicObjectCollection useEntry = relateLoan.getDynamicObjectCollection("unifyloanuse_entry");
            if(EmptyUtil.isEmpty(useEntry)){
                continue;
            }
            // 倒序遍历，删除行后不会跳过后面的行
            for(int i=useEntry.size()-1; i>=0; i--){
                long loanId = useEntry.get(i).getDynamicObject("u_loanbillid").getLong("id");
                // Use rows that point back to any bill being processed are removed.
                if(Arrays.asList(ids).contains(loanId)){
                    useEntry.remove(i);
                }
            }
            if(removeRelateIds.contains(relateId)){
                relateLoan.set("isunifydebit", false);
                relateLoan.set("isunifyloanreturn", false);
            }
        }
        // All loaded source bills are saved, including those whose only change was a removed row.
        SaveServiceHelper.save(relateLoanBills);

    }

    /**
     * 返回关联借款单map对象, key: 分录行来源单id, value:当前统借统还单
     */
    public static Map<Long, DynamicObject> getRelateBillMap(DynamicObject[] dataEntities){
        // Rows without a source bill are keyed 0, and when several bills list the same source the
        // bill processed last is kept for that key.
        Map<Long, DynamicObject> relateMap = new HashMap<>(dataEntities.length);
        for(DynamicObject loanBill : dataEntities){
            DynamicObjectCollection fromEntry = loanBill.getDynamicObjectCollection("unifyloanfrom_entry");
            for(DynamicObject row : fromEntry){
                Long loanId = Optional.ofNullable(row.getDynamicObject("e_loanbillid"))
                        .map(r -> r.getLong("id"))
                        .orElse(0l);
                relateMap.put(loanId, loanBill);
            }
        }
        return relateMap;
    }

    /**
     * 更新关联单，
     * 1.保存时分录行源单是否有删除，
     * 2.若删除了，则要删除关联单对应分录行并将统借统还状态修改为false；
     * 3. 原来没有的分录行代表新增了源单，则要给这行分录的源单添加此次统借单的用款分录行
     */
    public static void updateRelateLoanUnify(DynamicObject[] dataEntities) {
        for(DynamicObject currLoan : dataEntities){
            // Bills that are not unified are skipped entirely.
            if(currLoan.getBoolean("isunifyloanreturn")){
                Long currId = currLoan.getLong("id");
                // 根据主键去数据库查询，
                DynamicObject dbLoan = TmcDataServiceHelper.loadSingle("cfm_loanbill",
                        "unifyloanfrom_entry.e_loanbillid", new QFilter[]{new QFilter("id", "=", currId)});
                // A unified bill that is no longer stored stops the whole save with a business
                // error.
                if(EmptyUtil.isEmpty(dbLoan)){
                    throw new KDBizException(ResManager.loadKDString("统借统还页签关联的单据已不存在，请检查!", "UnifyLoanRepayHelper_1", "tmc-cfm-common"));
                }
                // 数据库分录行的关联单id
                Set<Long> dbRelates = dbLoan.getDynamicObjectCollection("unifyloanfrom_entry")
                        .stream()
                        .map(r -> r.getDynamicObject("e_loanbillid"))
                        .map(r -> r.getLong("id"))
                        .collect(Collectors.toSet());
                LOG.info("Db has {} entry rows.",dbRelates.size());
                // 当前保存的分录行关联单id
                Set<Long> relateLoanIds = currLoan.getDynamicObjectCollection("unifyloanfrom_entry")
                        .stream()
                        .map(r -> r.getDynamicObject("e_loanbillid"))
                        .map(r -> r.getLong("id"))
                        .collect(Collectors.toSet());
                LOG.info("Memory has {} entry rows.",relateLoanIds.size());
                if(EmptyUtil.isEmpty(relateLoanIds)){
                    // 若所有行已删除，则不处理关联单
                    continue;
                }
                // 原来存在此刻不存在的,代表要删除的
                dbRelates.removeAll(relateLoanIds);
                LOG.info("There are {} entry rows that need to remove.",dbRelates.size());
                Set<Long> otherLinkSet = new HashSet<>(8);
                if(EmptyUtil.isNoEmpty(dbRelates)){
                    // 与其他统借单存在关联关系的单据，即使删除了当前统借单关联关系，也要保留另一个统借单关联行
                    QFilter qFilter = new QFilter("id","!=",currId);
                    qFilter.and(new QFilter("unifyloanfrom_entry.e_loanbillid","in",dbRelates));
                    // The current bill is excluded, so only other unified bills that still use a
                    // dropped source are found.
                    DynamicObject[] otherBills = BusinessDataServiceHelper.load("cfm_loanbill", "unifyloanfrom_entry.e_loanbillid", qFilter.toArray());
                    if(EmptyUtil.isNoEmpty(otherBills)){
                        otherLinkSet = Arrays.stream(otherBills)
                                .flatMap(r -> r.getDynamicObjectCollection("unifyloanfrom_entry").stream())
                                .map(p -> p.getDynamicObject("e_loanbillid"))
                                .map(r -> r.getLong("id"))
                                .collect(Collectors.toSet());
                        LOG.info("OtherLink has {} entry rows.",otherLinkSet.size());
                        // With stored sources S1, S2 and S3 and in-memory sources S1 and S4, the
                        // dropped set is S2 and S3; if another bill also uses S3, only S2 remains
                        // here.
                        dbRelates.removeAll(otherLinkSet);
                        LOG.info("Finally there are {} entry rows that need to remove.",dbRelates.size());
                    }
                }
                // The load covers the current sources, the dropped ones and every source of the
                // other bills, so each of them loses its row pointing at the current bill below.
                List<Long> idList = new ArrayList<>(relateLoanIds);
                idList.addAll(dbRelates);
                idList.addAll(otherLinkSet);
                DynamicObject[] relateLoanBills = BusinessDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("cfm_loanbill"));
                for(DynamicObject relateLoan : relateLoanBills){
                    long relateId = relateLoan.getLong("id");
                    DynamicObjectCollection useEntry = relateLoan.getDynamicObjectCollection("unifyloanuse_entry");
                    // Every row pointing at the current bill is removed first, and current sources
                    // get a fresh row after, so repeated saves never stack duplicate rows.
                    for(int i=useEntry.size()-1; i>=0; i--){
                        DynamicObject useRow = useEntry.get(i);
                        long loanId = useRow.getDynamicObject("u_loanbillid").getLong("id");
                        if(loanId == currLoan.getLong("id")){
                            useEntry.remove(i);
                        }
                    }
                    // A source still listed on the current bill is flagged as unified and receives
                    // one new use row.
                    if(relateLoanIds.contains(relateId)){
                        relateLoan.set("isunifydebit", true);
                        relateLoan.set("isunifyloanreturn", true);
                        // 新增统借统还关联关系
                        DynamicObjectCollection fromEntry = currLoan.getDynamicObjectCollection("unifyloanfrom_entry");
                        List<DynamicObject> rows = fromEntry.stream()
                                .filter(r -> relateId == r.getDynamicObject("e_loanbillid").getLong("id"))
                                .collect(Collectors.toList());
                        // Without a matching from-entry row no use row is added for this source.
                        if(EmptyUtil.isEmpty(rows)){
                            continue;
                        }
                        // When the same source appears on several rows, only the first row's use
                        // amount is copied.
                        DynamicObject row = rows.get(0);
                        DynamicObject newRow = useEntry.addNew();
                        newRow.set("u_usetype", getUseType(currLoan));
                        newRow.set("u_loanbill", currLoan.getString("billno"));
                        newRow.set("u_loanbillid", currLoan.getLong("id"));
                        newRow.set("u_debitorg", currLoan.getDynamicObject("org"));
                        newRow.set("u_useamt", row.getBigDecimal("e_useamt"));
                        // The newest rate can be null; see getNewestRate.
                        newRow.set("u_newloanrate",getNewestRate(currLoan));
                        newRow.set("u_startintdate", currLoan.getDate("startintdate"));
                        newRow.set("u_term", currLoan.getString("term"));
                        newRow.set("u_expiredate", currLoan.getDate("expiredate"));
                    } else if (dbRelates.contains(relateId)){
                        relateLoan.set("isunifydebit", false);
                        relateLoan.set("isunifyloanreturn", false);
                    }
                }
                // One save per unified bill, covering every source bill loaded for it.
                SaveServiceHelper.save(relateLoanBills);
            }
        }

    }

    private static String getUseType(DynamicObject loanBill){
        String loanType = loanBill.getString("loantype");
        // Entrusted and link-lend loans give "enter", every other loan type gives "bank".
        return (LoanTypeEnum.isEntrustLoan(loanType) || LoanTypeEnum.isLinklend(loanType)) ? "enter" : "bank";
    }

}
