/*
 * Stand-in for the credit limit system's service, plain and in process over the store.
 * A credit limit is a "cfm_creditlimit" object (number, status, isclose, currency, amount: the
 * line). Each occupation is a "cfm_credituse" object: creditlimit, sourcetype / sourcebillid /
 * sourcebillno / sourcebillentryid (the occupying bill and row), currency, realamt (business
 * amount), creditratio (percent), creditrate (bill to limit currency), amount (occupied in limit
 * currency), returnamt (returned, business amount), billstatus ("A" pre-occupied, "C" confirmed),
 * isrelease, modifytime. Each return is a "cfm_credituse_return" object (credituse, bizbillid,
 * returnbillid, amount) so that it can be taken back.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.model.interest.ReturnCreditLimitInfo;

public class CreditLimitServiceHelper {
    private static final String USE = "cfm_credituse";
    private static final String RETURN = "cfm_credituse_return";
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** The most recently changed occupation of the bill, or null. */
    public static DynamicObject getCreditUseBill(Long billId, String entityName) {
        DynamicObject[] uses = BusinessDataServiceHelper.load(USE, null, new QFilter[]{
                new QFilter("sourcebillid", "=", billId), new QFilter("sourcetype", "=", entityName)}, "modifytime desc", 1);
        return uses.length == 0 ? null : uses[0];
    }

    private static List<DynamicObject> uses(Object billId, String entityName) {
        QFilter filter = new QFilter("sourcebillid", "=", billId).and("isrelease", "=", false);
        if (entityName != null) {
            filter.and("sourcetype", "=", entityName);
        }
        List<DynamicObject> list = new ArrayList<>();
        Collections.addAll(list, BusinessDataServiceHelper.load(USE, null, new QFilter[]{filter}, "id"));
        return list;
    }

    /** Still occupied of the limit by one occupation, in limit currency. */
    private static BigDecimal occupied(DynamicObject use) {
        BigDecimal left = use.getBigDecimal("realamt").subtract(use.getBigDecimal("returnamt"));
        return left.multiply(use.getBigDecimal("creditratio")).divide(HUNDRED, 10, RoundingMode.HALF_UP)
                .multiply(use.getBigDecimal("creditrate"));
    }

    /** Line of the limit less everything occupied, leaving out one bill's own occupation. */
    private static BigDecimal available(DynamicObject limit, Long exceptBillId) {
        BigDecimal left = limit.getBigDecimal("amount");
        QFilter filter = new QFilter("creditlimit", "=", limit.getPkValue()).and("isrelease", "=", false);
        for (DynamicObject use : BusinessDataServiceHelper.load(USE, null, new QFilter[]{filter})) {
            if (exceptBillId == null || use.getLong("sourcebillid") != exceptBillId) {
                left = left.subtract(occupied(use));
            }
        }
        return left;
    }

    private static BigDecimal rate(Long fromCurrency, DynamicObject limit, Long orgId) {
        DynamicObject limitCurrency = limit.getDynamicObject("currency");
        if (limitCurrency == null || fromCurrency == null || fromCurrency == limitCurrency.getLong("id")) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrency, limitCurrency.getLong("id"), orgId, new Date());
        return rate == null ? BigDecimal.ONE : rate;
    }

    /** The limit the bean names: by its id, or by its number when the caller hands only that. */
    private static DynamicObject limitOf(CreditLimitUseBean bean) {
        if (bean.getCreditLimitId() != null || bean.getCreditLimitNo() == null) {
            return BusinessDataServiceHelper.loadSingle(bean.getCreditLimitId(), "cfm_creditlimit");
        }
        return BusinessDataServiceHelper.loadSingle("cfm_creditlimit", null,
                new QFilter[]{new QFilter("number", "=", bean.getCreditLimitNo())});
    }

    /** Whether the limit can carry the bean's amount (its own earlier occupation left out). */
    public static CreditLimitF7ResBean validataCreditLimitAmt(CreditLimitUseBean bean) {
        CreditLimitF7ResBean res = new CreditLimitF7ResBean();
        DynamicObject limit = limitOf(bean);
        res.setCreditLimitId(limit == null ? bean.getCreditLimitId() : limit.getLong("id"));
        if (limit == null) {
            res.setSuccess(false);
            res.setMsg("授信额度不存在。");
            return res;
        }
        DynamicObject limitCurrency = limit.getDynamicObject("currency");
        res.setTargetCurrencyId(limitCurrency == null ? bean.getCurrencyId() : limitCurrency.getLong("id"));
        BigDecimal ratio = bean.getCreditRatio() == null ? HUNDRED : bean.getCreditRatio();
        BigDecimal need = (bean.getBizAmt() == null ? BigDecimal.ZERO : bean.getBizAmt()).multiply(ratio)
                .divide(HUNDRED, 10, RoundingMode.HALF_UP).multiply(rate(bean.getCurrencyId(), limit, bean.getOrgId()));
        res.setExchangeAmt(need.setScale(2, RoundingMode.HALF_UP));
        BigDecimal available = available(limit, bean.getPkId());
        if (limit.getBoolean("isclose") || !BillStatusEnum.AUDIT.getValue().equals(limit.getString("status"))) {
            res.setSuccess(false);
            res.setMsg(String.format("授信额度%s不可用。", limit.getString("number")));
        } else if (need.compareTo(available) > 0) {
            res.setSuccess(false);
            res.setMsg(String.format("授信额度%s可用额度不足：可用%s，需占用%s。", limit.getString("number"),
                    available.setScale(2, RoundingMode.HALF_UP).toPlainString(), res.getExchangeAmt().toPlainString()));
        } else {
            res.setSuccess(true);
        }
        return res;
    }

    /** Occupies the limit for the bill (row): creates or renews its occupation. */
    public static CreditLimitF7ResBean autoUseCreditLimit(CreditLimitUseBean bean) {
        CreditLimitF7ResBean res = validataCreditLimitAmt(bean);
        if (!Boolean.TRUE.equals(res.getSuccess())) {
            throw new KDBizException(res.getMsg());
        }
        Long entryId = bean.getSourceBillEntryId() == null ? 0L : bean.getSourceBillEntryId();
        DynamicObject use = uses(bean.getPkId(), bean.getEntityName()).stream()
                .filter(u -> u.getLong("sourcebillentryid") == entryId).findFirst().orElse(null);
        if (use == null) {
            use = BusinessDataServiceHelper.newDynamicObject(USE);
            use.set("sourcebillid", bean.getPkId());
            use.set("sourcetype", bean.getEntityName());
            use.set("sourcebillentryid", entryId);
            use.set("returnamt", BigDecimal.ZERO);
            use.set("isrelease", false);
        }
        DynamicObject bill = bean.getEntityName() == null ? null : BusinessDataServiceHelper.loadSingle(bean.getPkId(), bean.getEntityName());
        use.set("sourcebillno", bill == null ? null : bill.getString("billno"));
        use.set("creditlimit", res.getCreditLimitId());
        use.set("currency", bean.getCurrencyId());
        use.set("org", bean.getOrgId());
        use.set("realamt", bean.getBizAmt());
        use.set("creditratio", bean.getCreditRatio() == null ? HUNDRED : bean.getCreditRatio());
        use.set("creditrate", res.getExchangeAmt().signum() == 0 || bean.getBizAmt() == null || bean.getBizAmt().signum() == 0
                ? BigDecimal.ONE : rate(bean.getCurrencyId(), limitOf(bean), bean.getOrgId()));
        use.set("amount", res.getExchangeAmt());
        use.set("billstatus", Boolean.TRUE.equals(bean.getPreOccupy()) ? BillStatusEnum.SAVE.getValue() : BillStatusEnum.AUDIT.getValue());
        use.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{use});
        return res;
    }

    /**
     * Confirms the bill's occupation: its head limit ("creditlimit") is occupied when it has no
     * occupation yet, and every occupation of the bill becomes confirmed. What the source bill
     * (the bill it was made from) occupies is handed over: returned by this bill.
     */
    public static void confirmCreditLimit(DynamicObject bizBill, DynamicObject srcBill, Boolean preOccupy, Date date) {
        String entity = bizBill.getDataEntityType().getName();
        List<DynamicObject> uses = uses(bizBill.getPkValue(), entity);
        DynamicObject limit = bizBill.getDynamicObject("creditlimit");
        if (uses.isEmpty() && limit != null) {
            CreditLimitUseBean bean = new CreditLimitUseBean();
            bean.setPkId(bizBill.getLong("id"));
            bean.setEntityName(entity);
            bean.setCreditLimitId(limit.getLong("id"));
            DynamicObject currency = bizBill.getDynamicObject("currency");
            bean.setCurrencyId(currency == null ? null : currency.getLong("id"));
            DynamicObject org = bizBill.getDynamicObject("org");
            bean.setOrgId(org == null ? null : org.getLong("id"));
            bean.setBizAmt(bizAmount(bizBill));
            bean.setPreOccupy(Boolean.TRUE.equals(preOccupy));
            autoUseCreditLimit(bean);
            uses = uses(bizBill.getPkValue(), entity);
        }
        for (DynamicObject use : uses) {
            use.set("billstatus", BillStatusEnum.AUDIT.getValue());
            use.set("confirmdate", date);
            use.set("modifytime", new Date());
        }
        SaveServiceHelper.save(uses.toArray(new DynamicObject[0]));
        if (srcBill != null) {
            returnUses(uses(srcBill.getPkValue(), srcBill.getDataEntityType().getName()), bizBill.getLong("id"),
                    bizBill.getLong("id"), bizAmount(bizBill), false, null);
        }
    }

    /** Undoes confirmCreditLimit: the occupation goes back to pre-occupied, the source bill's hand-over is undone. */
    public static void cancelCreditLimit(DynamicObject bizBill, DynamicObject srcBill, Boolean preOccupy) {
        List<DynamicObject> uses = uses(bizBill.getPkValue(), bizBill.getDataEntityType().getName());
        for (DynamicObject use : uses) {
            use.set("billstatus", BillStatusEnum.SAVE.getValue());
            use.set("modifytime", new Date());
        }
        SaveServiceHelper.save(uses.toArray(new DynamicObject[0]));
        if (srcBill != null) {
            cancelReturns(uses(srcBill.getPkValue(), srcBill.getDataEntityType().getName()), bizBill.getLong("id"));
        }
    }

    private static BigDecimal bizAmount(DynamicObject bill) {
        return bill.containsProperty("drawamount") && bill.get("drawamount") != null
                ? bill.getBigDecimal("drawamount") : bill.getBigDecimal("amount");
    }

    /** Deletes the bill's occupations of the given rows (of all its rows when none are given). */
    public static void deleteCreditLimitUse(Long billId, Set<Long> entryIds) {
        QFilter filter = new QFilter("sourcebillid", "=", billId);
        if (entryIds != null && !entryIds.isEmpty()) {
            filter.and("sourcebillentryid", "in", entryIds);
        }
        DeleteServiceHelper.delete(USE, new QFilter[]{filter});
    }

    public static void returnCreditLimit(ReturnCreditLimitInfo info) {
        List<DynamicObject> uses = uses(info.getId(), info.getEntityName());
        Long bizBillId = info.getBizBillId() == null ? info.getReturnBillId() : info.getBizBillId();
        if (info.getEntryReturnAmtMap() != null) {
            for (Map.Entry<Long, BigDecimal> e : info.getEntryReturnAmtMap().entrySet()) {
                List<DynamicObject> rowUses = new ArrayList<>();
                uses.stream().filter(u -> u.getLong("sourcebillentryid") == e.getKey()).forEach(rowUses::add);
                returnUses(rowUses, bizBillId, info.getReturnBillId(), e.getValue(), info.isLast(), info.getReturnTime());
            }
        } else {
            returnUses(uses, bizBillId, info.getReturnBillId(), info.getReturnAmt(), info.isLast(), info.getReturnTime());
        }
    }

    public static void batchRreturnCreditLimit(List<ReturnCreditLimitInfo> infos) {
        infos.forEach(CreditLimitServiceHelper::returnCreditLimit);
    }

    /** The returning bill gives back amount of what occupyBill occupies (everything when last). */
    public static void returnCreditLimit(DynamicObject returnBill, DynamicObject occupyBill, boolean preOccupy, BigDecimal amount,
            Long returnBillId) {
        returnCreditLimit(returnBill, occupyBill, preOccupy, amount, returnBillId, false, new Date());
    }

    public static void returnCreditLimit(DynamicObject returnBill, DynamicObject occupyBill, boolean preOccupy, BigDecimal amount,
            Long returnBillId, boolean last, Date date) {
        returnUses(uses(occupyBill.getPkValue(), occupyBill.getDataEntityType().getName()), returnBill.getLong("id"),
                returnBillId, amount, last, date);
    }

    private static void returnUses(List<DynamicObject> uses, Long bizBillId, Long returnBillId, BigDecimal amount, boolean last, Date date) {
        BigDecimal left = amount == null ? BigDecimal.ZERO : amount;
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject use : uses) {
            BigDecimal open = use.getBigDecimal("realamt").subtract(use.getBigDecimal("returnamt"));
            BigDecimal back = last ? open : left.min(open);
            if (back.signum() <= 0) {
                continue;
            }
            left = left.subtract(back);
            use.set("returnamt", use.getBigDecimal("returnamt").add(back));
            use.set("modifytime", new Date());
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(RETURN);
            log.set("credituse", use.getPkValue());
            log.set("bizbillid", bizBillId);
            log.set("returnbillid", returnBillId);
            log.set("amount", back);
            log.set("returndate", date);
            changed.add(use);
            changed.add(log);
        }
        if (!changed.isEmpty()) {
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }

    /** Takes back what the bill returned of these occupations. */
    private static void cancelReturns(List<DynamicObject> uses, Long bizBillId) {
        for (DynamicObject use : uses) {
            QFilter filter = new QFilter("credituse", "=", use.getPkValue())
                    .and(new QFilter("bizbillid", "=", bizBillId).or("returnbillid", "=", bizBillId));
            DynamicObject[] logs = BusinessDataServiceHelper.load(RETURN, null, new QFilter[]{filter});
            if (logs.length == 0) {
                continue;
            }
            BigDecimal back = BigDecimal.ZERO;
            for (DynamicObject log : logs) {
                back = back.add(log.getBigDecimal("amount"));
            }
            use.set("returnamt", use.getBigDecimal("returnamt").subtract(back).max(BigDecimal.ZERO));
            use.set("modifytime", new Date());
            SaveServiceHelper.save(new DynamicObject[]{use});
            DeleteServiceHelper.delete(RETURN, new QFilter[]{filter});
        }
    }

    public static void cancelReturnCreditLimit(ReturnCreditLimitInfo info) {
        Long bizBillId = info.getBizBillId() == null ? info.getReturnBillId() : info.getBizBillId();
        List<DynamicObject> uses = uses(info.getId(), info.getEntityName());
        if (info.getEntryReturnAmtMap() != null && !info.getEntryReturnAmtMap().isEmpty()) {
            uses.removeIf(u -> !info.getEntryReturnAmtMap().containsKey(u.getLong("sourcebillentryid")));
        }
        cancelReturns(uses, bizBillId);
    }

    public static void batchCancelReturnCreditLimit(List<ReturnCreditLimitInfo> infos) {
        infos.forEach(CreditLimitServiceHelper::cancelReturnCreditLimit);
    }

    /** Takes back what the returning bill gave back of occupyBill's occupation. */
    public static void cancelReturnCreditLimit(DynamicObject returnBill, DynamicObject occupyBill, boolean preOccupy, BigDecimal amount,
            Long returnBillId) {
        cancelReturns(uses(occupyBill.getPkValue(), occupyBill.getDataEntityType().getName()), returnBillId);
    }

    public static void cancelReturnCreditLimit(DynamicObject returnBill, DynamicObject occupyBill, boolean preOccupy, Long returnBillId,
            boolean last) {
        cancelReturns(uses(occupyBill.getPkValue(), occupyBill.getDataEntityType().getName()), returnBillId);
    }
}
