/*
 * Stand-in for the guarantee system's use service, plain and in process over the store. A use is a
 * "gm_guaranteeuse" object: gcontract (ref gm_guaranteecontract: amount, currency), gratio,
 * gamount, gexchrate, gcomment, gcparty, gsrcbillid / gsrcbillno / gsrcbilltype (the using bill),
 * gsrcbillbizamount, gdebtorg, gdebtorgtext, gdebtcurrency, gdebtstartdate, gdebtenddate,
 * gdebtamount, gdebtbalance, billstatus ("A" saved, "C" confirmed), createtime. A bill keeps its
 * uses in the entry "entry_gcontract". A return is a "gm_guaranteeuse_return" object
 * (guaranteeuse, returnbillid, returnbilltype, amount) so that it can be taken back.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;

public class GuaranteeUseHelper {
    private static final String USE = "gm_guaranteeuse";
    private static final String RETURN = "gm_guaranteeuse_return";
    private static final String ENTRY = "entry_gcontract";
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** The field of the entity that plays a part (head_creditlimit, entry_creditlimit, bizamount, bizcurrency, debtor, bizguaranteeway). */
    public static String getBizPropName(String entityName, String prop) {
        boolean bond = "cfm_loancontract_bo".equals(entityName) || "cfm_loanbill_bond".equals(entityName);
        boolean loanBill = entityName.endsWith("loanbill") || entityName.contains("_loanbill_") || entityName.startsWith("ifm_bizdealbill");
        switch (prop) {
            case "head_creditlimit": // a bond contract's investor rows hold theirs in e_creditlimit_inv
                return bond ? ("cfm_loancontract_bo".equals(entityName) ? "e_creditlimit_inv" : "e_creditlimit") : "creditlimit";
            case "entry_creditlimit":
                return "cfm_loanbill".equals(entityName) ? "e_bankcreditlimit" : "e_creditlimit";
            case "bizamount":
                return loanBill && !bond ? "drawamount" : "amount";
            case "bizcurrency":
                return "currency";
            case "debtor":
                return "org";
            case "bizguaranteeway":
                return "guarantee";
            default:
                return prop;
        }
    }

    public static DynamicObjectCollection getGuaranteeUseBills(Long srcBillId) {
        return getGuaranteeUseBills(Collections.singleton(srcBillId));
    }

    /** The uses of the given bills (credit limits or business bills), in creation order. */
    public static DynamicObjectCollection getGuaranteeUseBills(Collection<Long> srcBillIds) {
        return QueryServiceHelper.query(USE, "id,gcontract,gcontract.amount,gcontract.currency,gratio,gamount,gexchrate,gcomment,"
                + "gcparty,gsrcbillid,gsrcbilltype,gsrcbillbizamount,gdebtamount,gdebtbalance,billstatus",
                new QFilter[]{new QFilter("gsrcbillid", "in", srcBillIds)}, "id");
    }

    private static List<DynamicObject> uses(Collection<Long> srcBillIds) {
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(USE, null,
                new QFilter[]{new QFilter("gsrcbillid", "in", srcBillIds)}, "id")));
    }

    public static void saveGuaranteeUse(DynamicObject[] bills) {
        saveGuaranteeUse(bills, new String[0]);
    }

    /** Makes the stored uses of each bill what its guarantee rows say (confirmed stays confirmed). */
    public static void saveGuaranteeUse(DynamicObject[] bills, String[] formIds) {
        List<DynamicObject> created = new ArrayList<>();
        for (DynamicObject bill : bills) {
            String entity = bill.getDataEntityType().getName();
            String srcType = formIds != null && formIds.length > 0 && formIds[0] != null ? formIds[0] : entity;
            List<DynamicObject> old = uses(Collections.singleton(bill.getLong("id")));
            boolean confirmed = old.stream().anyMatch(u -> BillStatusEnum.AUDIT.getValue().equals(u.getString("billstatus")));
            DeleteServiceHelper.delete(USE, new QFilter[]{new QFilter("gsrcbillid", "=", bill.getLong("id"))});
            DynamicObject org = bill.getDynamicObject(getBizPropName(entity, "debtor"));
            DynamicObject currency = bill.getDynamicObject(getBizPropName(entity, "bizcurrency"));
            for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
                if (row.getDynamicObject("gcontract") == null) {
                    continue;
                }
                DynamicObject use = BusinessDataServiceHelper.newDynamicObject(USE);
                use.set("gcontract", row.getDynamicObject("gcontract").getLong("id"));
                use.set("gratio", row.getBigDecimal("gratio"));
                use.set("gamount", row.getBigDecimal("gamount"));
                use.set("gexchrate", row.get("gexchrate") == null ? BigDecimal.ONE : row.getBigDecimal("gexchrate"));
                use.set("gcomment", row.getString("gcomment"));
                use.set("gsrcbillid", bill.getLong("id"));
                use.set("gsrcbillno", bill.getString("billno"));
                use.set("gsrcbilltype", srcType);
                use.set("gsrcbillbizamount", bill.getBigDecimal(getBizPropName(entity, "bizamount")));
                use.set("gdebtorg", org == null ? null : org.getLong("id"));
                use.set("gdebtorgtext", org == null ? null : org.getString("name"));
                use.set("gdebtcurrency", currency == null ? null : currency.getLong("id"));
                use.set("gdebtstartdate", bill.containsProperty("startdate") ? bill.getDate("startdate") : bill.getDate("bizdate"));
                use.set("gdebtenddate", bill.containsProperty("enddate") ? bill.getDate("enddate") : bill.getDate("expiredate"));
                use.set("gdebtamount", row.getBigDecimal("gamount"));
                use.set("gdebtbalance", row.getBigDecimal("gamount"));
                use.set("billstatus", confirmed ? BillStatusEnum.AUDIT.getValue() : BillStatusEnum.SAVE.getValue());
                use.set("createtime", new Date());
                created.add(use);
            }
        }
        SaveServiceHelper.save(created.toArray(new DynamicObject[0]));
    }

    /** Stores the given uses; an earlier use of the same bill on the same guarantee contract is replaced. */
    public static void saveGuaranteeUse(List<GuaranteeUseBean> beans) {
        List<DynamicObject> created = new ArrayList<>();
        for (GuaranteeUseBean bean : beans) {
            DeleteServiceHelper.delete(USE, new QFilter[]{new QFilter("gsrcbillid", "=", bean.getSrcBillId()),
                    new QFilter("gcontract", "=", bean.getgContractId())});
            DynamicObject use = BusinessDataServiceHelper.newDynamicObject(USE);
            use.set("gcontract", bean.getgContractId());
            use.set("gratio", bean.getgRatio());
            use.set("gamount", bean.getgAmount());
            use.set("gexchrate", bean.getExchrate() == null ? BigDecimal.ONE : bean.getExchrate());
            use.set("gcomment", bean.getComment());
            use.set("gcparty", bean.getCparty());
            use.set("gsrcbillid", bean.getSrcBillId());
            use.set("gsrcbillno", bean.getSrcBillNo());
            use.set("gsrcbilltype", bean.getSrcBillType());
            use.set("gsrcbillbizamount", bean.getBizAmount());
            use.set("gdebtorg", bean.getDebtOrgId());
            use.set("gdebtorgtext", bean.getDebtOrgText());
            use.set("gdebtcurrency", bean.getDebtCurrencyId());
            use.set("gdebtstartdate", bean.getDebtStartDate());
            use.set("gdebtenddate", bean.getDebtEndDate());
            use.set("gdebtamount", bean.getgAmount());
            use.set("gdebtbalance", bean.getgAmount());
            use.set("billstatus", BillStatusEnum.SAVE.getValue());
            use.set("createtime", new Date());
            created.add(use);
        }
        SaveServiceHelper.save(created.toArray(new DynamicObject[0]));
    }

    public static void confirmGuaranteeUse(DynamicObject[] bills) {
        confirmGuaranteeUse(Arrays.stream(bills).map(b -> b.getLong("id")).collect(Collectors.toList()));
    }

    public static void confirmGuaranteeUse(Collection<Long> billIds) {
        List<DynamicObject> uses = uses(billIds);
        uses.forEach(u -> u.set("billstatus", BillStatusEnum.AUDIT.getValue()));
        SaveServiceHelper.save(uses.toArray(new DynamicObject[0]));
    }

    /** Drops the uses of the bills. */
    public static void cancelGuaranteeUse(List<Long> billIds) {
        DeleteServiceHelper.delete(USE, new QFilter[]{new QFilter("gsrcbillid", "in", billIds)});
    }

    /** A repaying bill lowers the balance of each use of the repaid bill by its share (gratio) of the amount. */
    public static void returnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
        List<DynamicObject> changed = new ArrayList<>();
        for (GuaranteeUseReturnBean ret : returns) {
            for (DynamicObject use : uses(Collections.singleton(ret.getBizBillId()))) {
                BigDecimal amount = ret.getReturnAmount() == null ? BigDecimal.ZERO : ret.getReturnAmount();
                BigDecimal back = amount.multiply(use.getBigDecimal("gratio")).divide(HUNDRED, 10, RoundingMode.HALF_UP)
                        .min(use.getBigDecimal("gdebtbalance"));
                if (back.signum() <= 0) {
                    continue;
                }
                use.set("gdebtbalance", use.getBigDecimal("gdebtbalance").subtract(back));
                DynamicObject log = BusinessDataServiceHelper.newDynamicObject(RETURN);
                log.set("guaranteeuse", use.getPkValue());
                log.set("returnbillid", ret.getReturnBillId());
                log.set("returnbilltype", ret.getReturnBillType());
                log.set("amount", back);
                changed.add(use);
                changed.add(log);
            }
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }

    /** Takes back everything the repaying bills returned. */
    public static void cancelReturnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
        for (GuaranteeUseReturnBean ret : returns) {
            QFilter filter = new QFilter("returnbillid", "=", ret.getReturnBillId());
            if (ret.getReturnBillType() != null) {
                filter.and("returnbilltype", "=", ret.getReturnBillType());
            }
            for (DynamicObject log : BusinessDataServiceHelper.load(RETURN, null, new QFilter[]{filter})) {
                DynamicObject use = BusinessDataServiceHelper.loadSingle(log.getLong("guaranteeuse"), USE);
                if (use != null) {
                    use.set("gdebtbalance", use.getBigDecimal("gdebtbalance").add(log.getBigDecimal("amount")));
                    SaveServiceHelper.save(new DynamicObject[]{use});
                }
            }
            DeleteServiceHelper.delete(RETURN, new QFilter[]{filter});
        }
    }

    /** Guarantee contract amount less the balances of its confirmed uses (in contract currency). */
    public static BigDecimal getGContractAvailableDutyAmt(Long gContractId, Long orgId) {
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(gContractId, "gm_guaranteecontract");
        if (contract == null) {
            return null;
        }
        BigDecimal left = contract.getBigDecimal("amount");
        for (DynamicObject use : BusinessDataServiceHelper.load(USE, null, new QFilter[]{new QFilter("gcontract", "=", gContractId),
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())})) {
            left = left.subtract(use.getBigDecimal("gdebtbalance").multiply(use.getBigDecimal("gexchrate")));
        }
        return left;
    }

    /** Fills the guarantee rows of a new bill from the uses of the bill it comes from. */
    public static void setGContractInfo(DynamicObject bill, Long srcBillId) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        rows.clear();
        for (DynamicObject use : uses(Collections.singleton(srcBillId))) {
            DynamicObject row = rows.addNew();
            row.set("gcontract", use.getDynamicObject("gcontract"));
            row.set("gratio", use.getBigDecimal("gratio"));
            row.set("gamount", use.getBigDecimal("gamount"));
            row.set("gexchrate", use.getBigDecimal("gexchrate"));
            row.set("gcomment", use.getString("gcomment"));
            DynamicObject contract = use.getDynamicObject("gcontract");
            if (contract != null) {
                row.set("gcontractamount", contract.getBigDecimal("amount"));
                row.set("gcontractcurrency", contract.getDynamicObject("currency"));
            }
        }
    }

    /** Per credit limit on the syndicate (or investor) rows: the rows' business amount. */
    public static Map<Long, BigDecimal> getBankSynBizAmountMap(String entityName, DynamicObject bill) {
        boolean bond = "cfm_loancontract_bo".equals(entityName) || "cfm_loanbill_bond".equals(entityName);
        String entry = bond ? "investor_entry" : "banksyndicate_entry";
        String limitField = getBizPropName(entityName, bond ? "head_creditlimit" : "entry_creditlimit");
        Map<Long, BigDecimal> map = new HashMap<>();
        if (!bill.containsProperty(entry)) {
            return map;
        }
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            DynamicObject limit = row.getDynamicObject(limitField);
            if (limit != null) {
                map.merge(limit.getLong("id"), rowAmount(row), BigDecimal::add);
            }
        }
        return map;
    }

    private static BigDecimal rowAmount(DynamicObject row) {
        for (String field : new String[]{"e_shareamount", "e_contractamount", "e_investamount"}) {
            if (row.get(field) != null) {
                return row.getBigDecimal(field);
            }
        }
        return BigDecimal.ZERO;
    }

    /** Per guarantee contract behind the rows' credit limits: the rows' business amount. */
    public static Map<Long, BigDecimal> getBackBankSynBizAmountMap(String entityName, DynamicObject bill) {
        Map<Long, BigDecimal> byLimit = getBankSynBizAmountMap(entityName, bill);
        Map<Long, BigDecimal> byContract = new HashMap<>();
        for (DynamicObject use : getGuaranteeUseBills(byLimit.keySet())) {
            BigDecimal amount = byLimit.get(use.getLong("gsrcbillid"));
            byContract.merge(use.getLong("gcontract"), amount == null ? BigDecimal.ZERO : amount, BigDecimal::add);
        }
        return byContract;
    }
}
