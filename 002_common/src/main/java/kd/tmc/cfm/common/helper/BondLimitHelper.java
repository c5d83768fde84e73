/*
 * Keeps the entry rows of a bdim_bond_limit record in step with the bills that occupy it, and
 * recomputes the header totals after each change. Each change method loads the limit with getLimit
 * and finds the entry whose limitbillid equals the bill's primary key. It then adds, updates or
 * removes that entry, calls sumLimit and saves the whole limit. Before a new entry is added,
 * deleteOldOccupyLimit drops the bill's entry from another limit that holds it, so a bill is meant
 * to occupy one limit. getBondlimitFilter builds the query used to find limits that fit a bill's
 * org, currency, product and date.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 保证额度占用或释放工具类
 *
 */
public class BondLimitHelper {

    /**
     * 保存单据占用/释放额度
     *
     * @param dataEntity
     * @param limitpkValue
     * @param drawAmount
     */
    public static void changeLimitOnSave(DynamicObject dataEntity, Object limitpkValue, BigDecimal drawAmount) {
        // limitpkValue must be a Long, since it is cast. The entry lookup compares a primitive
        // long with the unboxed bill key, so entries match by value.
        DynamicObject limit = getLimit((Long) limitpkValue);
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream()
                .filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue())
                .findFirst();
        // There is no entry for this bill on this limit yet. Any occupation the bill holds on
        // another limit is released first, then a fresh entry is added. Saving records only an
        // advance, so both the advance and the actual occupied amount equal drawAmount, and the
        // used amount is not set here.
        if (!firstEntryOptional.isPresent()) {
            deleteOldOccupyLimit(dataEntity, limitpkValue);
            DynamicObject newEntry = entry.addNew();
            newEntry.set("limitbilltype", dataEntity.getDataEntityType().getExtendName());
            newEntry.set("limitbillid", dataEntity.getPkValue());
            newEntry.set("limitbillno", dataEntity.get("billno"));
            newEntry.set("limitorg", dataEntity.get("org"));
            newEntry.set("limitstartdate", dataEntity.get("bizdate"));
            newEntry.set("limitenddate", dataEntity.get("expiredate"));
            newEntry.set("limitcurrency", dataEntity.get("currency"));
            newEntry.set("limitadvanceamt", drawAmount);
            newEntry.set("limitactualoccupyamt", drawAmount);
        } else {
            deleteOldOccupyLimit(dataEntity, limitpkValue);//校验本跳单据，不是自己占用则取消自己原占用
            // The entry already exists, so only the amounts, dates, currency and org are
            // refreshed; the bill type, id and number keep their first values.
            DynamicObject firstEntry = firstEntryOptional.get();
            firstEntry.set("limitadvanceamt", drawAmount);
            firstEntry.set("limitactualoccupyamt", drawAmount);
            firstEntry.set("limitstartdate", dataEntity.get("bizdate"));
            firstEntry.set("limitenddate", dataEntity.get("expiredate"));
            firstEntry.set("limitcurrency", dataEntity.get("currency"));
            firstEntry.set("limitorg", dataEntity.get("org"));

        }
        // sumLimit must run before the save so that the header used, advance and available totals
        // match the edited entries. limit was loaded before deleteOldOccupyLimit ran, but that
        // method only saves a limit whose id differs from limitpkValue, so this copy is not
        // overwritten.
        sumLimit(limit);
        TmcDataServiceHelper.save(new DynamicObject[]{limit});
    }

    /**
     * 期初保证额度占用或释放
     *
     * @param dataEntity
     * @param limitpkValue
     * @param drawAmount
     * @param repayamount
     */
    public static void changeLimitOnInitSave(DynamicObject dataEntity, Object limitpkValue, BigDecimal drawAmount, BigDecimal repayamount) {
        DynamicObject limit = getLimit((Long) limitpkValue);
        // limittype decides whether repayments free quota again: only a "loop" limit subtracts
        // released amounts.
        String limittype = limit.getString("limittype");
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream()
                .filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue())
                .findFirst();
        if (!firstEntryOptional.isPresent()) {
            deleteOldOccupyLimit(dataEntity, limitpkValue);
            DynamicObject newEntry = entry.addNew();
            newEntry.set("limitbilltype", dataEntity.getDataEntityType().getExtendName());
            newEntry.set("limitbillid", dataEntity.getPkValue());
            newEntry.set("limitbillno", dataEntity.get("billno"));
            newEntry.set("limitorg", dataEntity.get("org"));
            newEntry.set("limitstartdate", dataEntity.get("bizdate"));
            newEntry.set("limitenddate", dataEntity.get("expiredate"));
            newEntry.set("limitcurrency", dataEntity.get("currency"));
            // Opening-balance bills go straight into the used amount, not into the advance.
            newEntry.set("limitusedamt", drawAmount);
            // For a loop limit the part already repaid counts as released. drawAmount 100 and
            // repayamount 30 give released 30 and actual occupation 70, while other limit types
            // keep the full 100 occupied.
            if ("loop".equals(limittype)) {
                newEntry.set("limitreleasedamt", repayamount);
                newEntry.set("limitactualoccupyamt", drawAmount.subtract(repayamount));
            } else {
                newEntry.set("limitactualoccupyamt", drawAmount);
            }
        } else {
            // An existing entry is left unchanged; only an occupation on another limit is removed
            // before the totals are recomputed.
            deleteOldOccupyLimit(dataEntity, limitpkValue);
        }
        sumLimit(limit);
        TmcDataServiceHelper.save(new DynamicObject[]{limit});
    }

    /**
     * 更新之前占用额度，一份单据的保证额度只会被占用一次，并且占用的保证额度只能取消，不能更改
     *
     * @param dataEntity
     * @param limitId
     */
    public static void deleteOldOccupyLimit(DynamicObject dataEntity, Object limitId) {
        // Finds the limit that holds an entry for this bill by querying on entry.limitbillid,
        // independent of the limitId passed in.
        DynamicObject limit = TmcDataServiceHelper.loadSingle("bdim_bond_limit", "id,totalamt,advanceamt,usedamt,availamt,limittype,entry.limitbilltype," +
                "entry.limitbillno,entry.limitbillid,entry.limitorg,entry.limitstartdate,entry.limitenddate,entry.limitadvanceamt," +
                "entry.limitreleasedamt,entry.limitusedamt,entry.limitactualoccupyamt,entry.limitcurrency", new QFilter[]{new QFilter("entry.limitbillid", "=", dataEntity.getPkValue())});
        // The bill occupies no limit yet, so there is nothing to release.
        if (limit == null) {
            return;
        }
        // When the bill's current limit is the one passed in, its entry stays so that the caller
        // can update it. Only an entry on a different limit is removed, and that limit's totals
        // are recomputed and saved separately. ObjectUtils.notEqual uses equals, so limitId and
        // the loaded id must have the same type to count as equal.
        if (ObjectUtils.notEqual(limitId, limit.get("id"))) {
            DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
            entry.removeIf(e -> e.getLong("limitbillid") == dataEntity.getLong("id"));
            sumLimit(limit);
            TmcDataServiceHelper.save(new DynamicObject[]{limit});
        }
    }

    /**
     * 提交保证额度处理
     * 存在本平台额度提交的情况
     *
     * @param dataEntity
     * @param pkValue
     * @param drawAmount
     */
    public static void changeLimitOnSubmit(DynamicObject dataEntity, Object pkValue, BigDecimal drawAmount) {
        DynamicObject limit = getLimit((Long) pkValue);
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream()
                .filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue())
                .findFirst();
        // Submitting turns occupation into real use: a new entry gets drawAmount as both used and
        // occupied, with no advance.
        if (!firstEntryOptional.isPresent()) {
            deleteOldOccupyLimit(dataEntity, pkValue);// 引入提单不是自己的保证额度则先释放
            DynamicObject newEntry = entry.addNew();
            newEntry.set("limitbilltype", dataEntity.getDataEntityType().getExtendName());
            newEntry.set("limitbillno", dataEntity.get("billno"));
            newEntry.set("limitbillid", dataEntity.getPkValue());
            newEntry.set("limitorg", dataEntity.get("org"));
            newEntry.set("limitstartdate", dataEntity.get("bizdate"));
            newEntry.set("limitenddate", dataEntity.get("expiredate"));
            newEntry.set("limitcurrency", dataEntity.get("currency"));
            newEntry.set("limitusedamt", drawAmount);
            newEntry.set("limitactualoccupyamt", drawAmount);
        } else {
            // An entry written at save time has its advance cleared and moved into used, so
            // sumLimit does not count it twice. For example, total 1000 and draw 200 go from
            // advance 200 to used 200, and available stays 800.
            DynamicObject limitentry = firstEntryOptional.get();
            limitentry.set("limitusedamt", drawAmount);
            limitentry.set("limitadvanceamt", BigDecimal.ZERO);
            limitentry.set("limitactualoccupyamt", drawAmount);
            limitentry.set("limitstartdate", dataEntity.get("bizdate"));
            limitentry.set("limitenddate", dataEntity.get("expiredate"));
            limitentry.set("limitcurrency", dataEntity.get("currency"));
            limitentry.set("limitorg", dataEntity.get("org"));
        }
        sumLimit(limit);
        TmcDataServiceHelper.save(new DynamicObject[]{limit});
    }

    /**
     * 反提交/反审核保证额度处理
     *
     * @param dataEntity
     * @param pkValue
     * @param drawAmount
     */
    public static void changeLimitOnUnsubmitOrUnAudit(DynamicObject dataEntity, Object pkValue, BigDecimal drawAmount) {
        DynamicObject limit = getLimit((Long) pkValue);
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream()
                .filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue())
                .findFirst();
        // Reverses a submit by moving drawAmount from used back into advance. Used 200 with
        // advance 0 becomes used 0 with advance 200, so available is unchanged. The actual
        // occupied amount is not touched, and nothing is saved when the bill has no entry.
        if (firstEntryOptional.isPresent()) {
            DynamicObject limitentry = firstEntryOptional.get();
            limitentry.set("limitusedamt", limitentry.getBigDecimal("limitusedamt").subtract(drawAmount));
            limitentry.set("limitadvanceamt", limitentry.getBigDecimal("limitadvanceamt").add(drawAmount));
            sumLimit(limit);
            TmcDataServiceHelper.save(new DynamicObject[]{limit});
        }
    }

    /**
     * 释放之前占用的额度
     *
     * @param dataEntity
     * @param pkValue
     */
    public static void changeLimitOnDelete(DynamicObject dataEntity, Object pkValue) {
        DynamicObject limit = getLimit((Long) pkValue);
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        // Removes every entry for the bill. If there is none, the limit is still recomputed and
        // saved.
        entry.removeIf(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue());
        sumLimit(limit);
        TmcDataServiceHelper.save(new DynamicObject[]{limit});
    }

    /**
     * 释放已开立的保证保证额度
     *
     * @param dataEntity
     * @param pkValue
     */
    public static void changeLimitOnRepaymentAudit(DynamicObject dataEntity, Object pkValue, BigDecimal repayamount) {
        DynamicObject limit = getLimit((Long) pkValue);
        String limittype = limit.getString("limittype");
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream().filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue()).findFirst();
        if (firstEntryOptional.isPresent()) {
            DynamicObject firstEntry = firstEntryOptional.get();
            // Only loop limits release quota on repayment; for other types nothing changes and
            // nothing is saved. Released grows by repayamount, and actual occupation becomes used
            // plus advance minus released. Used 100, advance 0, released 20 and repayamount 30
            // give released 50 and occupation 50.
            if ("loop".equals(limittype)) {
                BigDecimal limitreleasedamt = firstEntryOptional.get().getBigDecimal("limitreleasedamt").add(repayamount);
                firstEntry.set("limitreleasedamt", limitreleasedamt);
                BigDecimal limitactualoccupyamt = firstEntryOptional.get().getBigDecimal("limitusedamt")
                        .add(firstEntryOptional.get().getBigDecimal("limitadvanceamt").subtract(limitreleasedamt));
                firstEntry.set("limitactualoccupyamt", limitactualoccupyamt);
                sumLimit(limit);
                TmcDataServiceHelper.save(new DynamicObject[]{limit});
            }
        }
    }

    public static void changeLimitOnRepaymentUnAudit(DynamicObject dataEntity, Object pkValue, BigDecimal repayamount) {
        DynamicObject limit = getLimit((Long) pkValue);
        String limittype = limit.getString("limittype");
        DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
        Optional<DynamicObject> firstEntryOptional = entry.stream()
                .filter(e -> e.getLong("limitbillid") == (Long) dataEntity.getPkValue())
                .findFirst();
        if (firstEntryOptional.isPresent()) {
            DynamicObject firstEntry = firstEntryOptional.get();
            // Undoes the repayment release with the same formula. Released 50 minus repayamount 30
            // gives 20, so with used 100 and advance 0 the occupation returns to 80.
            if ("loop".equals(limittype)) {
                BigDecimal limitreleasedamt = firstEntryOptional.get().getBigDecimal("limitreleasedamt").subtract(repayamount);
                firstEntry.set("limitreleasedamt", limitreleasedamt);
                BigDecimal limitactualoccupyamt
                        = firstEntryOptional.get().getBigDecimal("limitusedamt").add(firstEntryOptional.get().getBigDecimal("limitadvanceamt").subtract(limitreleasedamt));
                firstEntry.set("limitactualoccupyamt", limitactualoccupyamt);
                sumLimit(limit);
                TmcDataServiceHelper.save(new DynamicObject[]{limit});
            }
        }
    }

    public static void changeLimitOnInitBillBondReverseInit(DynamicObject loanDelBill) {
        // The limit comes from the bill's own occupybondlimit field, not from a parameter; a bill
        // without one has nothing to release.
        DynamicObject occupybondlimit = loanDelBill.getDynamicObject("occupybondlimit");
        if (occupybondlimit != null) {
            DynamicObject limit = getLimit((Long) occupybondlimit.getPkValue());
            DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
            entry.removeIf(e -> e.getLong("limitbillid") == (Long) loanDelBill.getPkValue());
            sumLimit(limit);
            TmcDataServiceHelper.save(new DynamicObject[]{limit});
        }
    }

    /**
     * Selects the header fields and every entry field that the change methods and sumLimit read or
     * write. A field added to that logic must also be added to this list.
     */
    public static DynamicObject getLimit(Long pkValue) {
        // 数据库查询
        return TmcDataServiceHelper.loadSingle(pkValue, "bdim_bond_limit", "number,totalamt,advanceamt,usedamt,availamt,limittype," +
                "entry.limitbilltype,entry.limitbillno,entry.limitbillid,entry.limitorg,entry.limitstartdate,entry.limitenddate," +
                "entry.limitadvanceamt,entry.limitreleasedamt,entry.limitusedamt,entry.limitactualoccupyamt,entry.limitcurrency");
    }

    /**
     * Recomputes the header totals from all entries. Advance is summed as stored; used is summed
     * from limitusedamt, minus limitreleasedamt for a loop limit. Available is total minus used
     * minus advance. With total 1000 and one entry of used 300, released 100 and advance 50,
     * available is 750 for a loop limit and 650 otherwise. limitactualoccupyamt is not read.
     */
    private static void sumLimit(DynamicObject limit) {
        // 可用额度=额度总额-已使用额度（用开立金额-已释放金额）
        DynamicObjectCollection entrys = limit.getDynamicObjectCollection("entry");
        String limittype = limit.getString("limittype");
        BigDecimal totalamt = limit.getBigDecimal("totalamt");
        BigDecimal usedamt = BigDecimal.ZERO;
        BigDecimal advanceamt = BigDecimal.ZERO;

        for (DynamicObject entry : entrys) {
            BigDecimal limitusedamt = entry.getBigDecimal("limitusedamt");
            BigDecimal limitadvanceamt = entry.getBigDecimal("limitadvanceamt");
            BigDecimal limitreleasedamt = entry.getBigDecimal("limitreleasedamt");
            advanceamt = advanceamt.add(limitadvanceamt);
            if ("loop".equals(limittype)) {
                usedamt = usedamt.add(limitusedamt).subtract(limitreleasedamt);
            } else {
                usedamt = usedamt.add(limitusedamt);
            }
        }

        limit.set("usedamt", usedamt);
        limit.set("advanceamt", advanceamt);
        limit.set("availamt", totalamt.subtract(usedamt).subtract(advanceamt));
    }

    /**
     * Builds the condition for limits with the given org and currency whose validity range covers
     * bizDate, both ends inclusive.
     */
    public static QFilter getBondlimitFilter(Long orgId, Long currencyId, Long finproductId, Date bizDate) {
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("currency", "=", currencyId));
        List<Long> ids = new ArrayList<>(10);
        // Collects into ids the cfm_financingvarieties node ids that TreeSelectHelper gathers for
        // finproductId.
        TreeSelectHelper.getTreeNodeIds("cfm_financingvarieties", finproductId, ids);
        // A limit matches on product when one of its finproducts ids is in that list or equals 0.
        // bizDate must lie between effectdate and expirydate.
        filter.and(new QFilter("finproducts.fbasedataid.id", "in", ids).or(new QFilter("finproducts.fbasedataid.id", "=", 0))).and(new QFilter("effectdate", "<=", bizDate).and(new QFilter("expirydate", ">=", bizDate)));
        return filter;
    }


}
