/*
 * Checks whether a loan contract may be extended, applies an approved extension bill's renewal
 * expiry dates, and rolls them back again. isExtendAllowed runs checks in a fixed order and
 * returns a flag with a localized message. doExtend copies dates from the extension bill onto the
 * contract and onto each renewed loan bill. undoExtend restores those fields from the newest
 * earlier extension bill of the same contract. An extension bill's sourcebillid links it to its
 * contract, and each loanbilllist entry's drawbillid links to a loan bill.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractExtendStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 展期单据辅助类
 **/
public class ExtendHelper {
    // 查询历史展期单的属性
    private static String[] SELECT_PPOPS = {"renewalexpiredate","createtime",
            "loanbilllist.drawbillid","loanbilllist.lrenewalexpiredate",
            "loanbilllist.isrenewal"};

    /**
     * Returns (TRUE, "") when extension is allowed, otherwise FALSE with the message of the first
     * failing check: product setting, no-fixed-term flag, in-flight extension bills, then maximum
     * count. billType "contract" means billDO is the contract; any other value means billDO is an
     * existing extension bill.
     */
    public static Pair<Boolean,String> isExtendAllowed(DynamicObject billDO,String billType) {
        //产品参数
        DynamicObject pf = billDO.getDynamicObject("productfactory");
        //校验是否可以展期
        if (EmptyUtil.isNoEmpty(pf) && !pf.getBoolean("iscandefer")) {
            String msg = ResManager.loadKDString("该合同不允许展期。", "ExtendHelper_0", "tmc-cfm-common", new Object[0]);
            // Bond loans get a bond-specific message instead of the generic one.
            if ("bond".equals(billDO.getString("loantype"))) {
                msg = ResManager.loadKDString("该发行计划的发债模型不允许展期，请重新选择数据。", "ExtendHelper_3", "tmc-cfm-common", new Object[0]);
            }
            return Pair.of(Boolean.FALSE,msg);
        }
        Long contractId = null;
        Long extendBillId = null;

        // The isnofixedterm flag is read only when the contract's entity type declares that
        // property, so types without it skip this check.
        if("contract".equals(billType)){
            // 无固定期限的合同不允许展期
            if (billDO.getDynamicObjectType().getProperties().containsKey("isnofixedterm")&&
                    billDO.getBoolean("isnofixedterm")) {
                return Pair.of(Boolean.FALSE,ResManager.loadKDString("无固定期限,不允许展期。",
                        "ExtendHelper_4", "tmc-cfm-common", new Object[0]));
            }
            // 合同ID
            contractId = (Long)billDO.getPkValue();
        }else{ // 展期单
            // When an existing extension bill is validated, its own id is kept so the counts below
            // leave it out; otherwise it would block itself as in-flight and count against the
            // limit.
            contractId = billDO.getLong("sourcebillid");
            extendBillId = (Long) billDO.getPkValue();
        }

        // 是否存在进行中展期单
        QFilter conFilter = new QFilter("sourcebillid","=",contractId);
        // In-flight means saved or submitted, or audited but not yet confirmed. The intended
        // filter is (SAVE or SUBMIT or (AUDIT and unconfirmed)) and same contract.
        QFilter extendBillQF = new QFilter("billstatus","in",
                new Object[]{BillStatusEnum.SAVE.getValue(),BillStatusEnum.SUBMIT.getValue()});

        QFilter unconfirmStatus = new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue());
        unconfirmStatus.and(new QFilter("confirmstatus","!=",ConfirmStatusEnum.YETCONFIRM.getValue()));
        extendBillQF = extendBillQF.or(unconfirmStatus);
        extendBillQF = extendBillQF.and(conFilter);
        QFilter excludeQF = null;
        if (extendBillId != null){
            excludeQF = new QFilter("id", "!=", extendBillId);
            extendBillQF = extendBillQF.and(excludeQF);
        }
        int ongoningBillCount = TmcDataServiceHelper.count("cfm_contractextendbill",extendBillQF.toArray());
        if (ongoningBillCount > 0) {
            return Pair.of(Boolean.FALSE,ResManager.loadKDString("已经存在在途展期单,请先完成在途展期。",
                    "ExtendHelper_1", "tmc-cfm-common", new Object[0]));
        }

        // 99 is used when there is no product factory or it has no defermaxcount.
        int renewalLimit = 99;
        // 可展期次数超出？
        if (EmptyUtil.isNoEmpty(pf)) {
            // 最大展期次数
            Object renewalLimitObj = pf.get("defermaxcount");
            if (renewalLimitObj != null) {
                renewalLimit = (int)renewalLimitObj;
            }
        }
        // The same self-exclusion applies to the count. Example: limit 2 and two bills for the
        // contract, one being the bill checked: count 1 < 2, so it passes. Checking from the
        // contract gives count 2 >= 2, so it is rejected.
        if (excludeQF != null){
            conFilter = conFilter.and(excludeQF);
        }
        // This count has no status filter, so every extension bill of the contract counts.
        int count = TmcDataServiceHelper.count("cfm_contractextendbill",conFilter.toArray());
        if (count >= renewalLimit) {
            return Pair.of(Boolean.FALSE,ResManager.loadKDString("该合同的展期次数已等于所选融资模型的展期最大次数。",
                    "ExtendHelper_5", "tmc-cfm-common", new Object[0]));
        }

        return Pair.of(Boolean.TRUE,"");
    }

    /**
     * Shortcut for validating directly from a contract.
     */
    public static Pair<Boolean,String> isExtendAllowed(DynamicObject contractDO){
        return isExtendAllowed(contractDO,"contract");
    }

    /**
     * 是否为最新的展期单
     */
    public static boolean isTheLatestExtendBill(DynamicObject extendBill){
        // False if another bill of the same contract has a strictly later createtime. A bill with
        // an equal createtime does not make this one stale.
        Long contractId = extendBill.getLong("sourcebillid");
        QFilter cQFilter =  new QFilter("sourcebillid","=",contractId);
        cQFilter.and(new QFilter("id","!=",extendBill.getPkValue()));
        cQFilter.and(new QFilter("createtime",">",extendBill.get("createtime")));
        int cntOfExtendBills = TmcDataServiceHelper.count("cfm_contractextendbill",cQFilter.toArray());
        if (cntOfExtendBills > 0){
            return false;
        }
        return true;
    }

    /**
     * @description 同意展期
     * @param extendBill 展期单
     */
    public static void doExtend(DynamicObject extendBill){
        //合同
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle(extendBill.get("sourcebillid"), "cfm_loancontractbill");
        // If the contract cannot be loaded, neither the contract nor any loan bill is changed.
        if (EmptyUtil.isNoEmpty(contractBill)) {
            Map<Long, DynamicObject> entryMap = new HashMap<>();
            List<Long> pkList = new ArrayList<>();
            // The contract is saved before entries are read, so it is updated even when the bill
            // has no detail rows.
            contractBill.set("extendstatus", ContractExtendStatusEnum.AUDIT.getValue());
            contractBill.set("isextend", true);
            contractBill.set("renewalexpiredate", extendBill.getDate("renewalexpiredate"));
            SaveServiceHelper.save(contractBill.getDataEntityType(), new DynamicObject[]{contractBill});
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");//展期明细
            if (EmptyUtil.isEmpty(entrys)) {
                return;
            }
            // Only entries flagged isrenewal are applied. entryMap keys each one by drawbillid so
            // every loaded loan bill can find its own new date.
            for (DynamicObject entry : entrys) {
                if (entry.getBoolean("isrenewal")){
                    entryMap.put(entry.getLong("drawbillid"), entry);
                    pkList.add(entry.getLong("drawbillid"));
                }
            }
            //更新展期放款引单
            DynamicObject[] loanBills = TmcDataServiceHelper.load(pkList.toArray(), EntityMetadataCache.getDataEntityType("cfm_loanbill"));
            if (EmptyUtil.isNoEmpty(loanBills)) {
                for (DynamicObject loanBill : loanBills) {
                    // The lookup depends on the loan bill's primary key equalling the Long
                    // drawbillid stored as the map key.
                    DynamicObject entry = entryMap.get(loanBill.getPkValue());
                    loanBill.set("renewalexpiredate", entry.get("lrenewalexpiredate"));
                }
                // All loan bills are saved in one call, using the first bill's entity type.
                SaveServiceHelper.save(loanBills[0].getDataEntityType(), loanBills);
            }
        }
    }

    /**
     * @description 撤销同意展期
     * @param extendBill 展期单
     */
    public static void undoExtend(DynamicObject extendBill){
        Long contractId = extendBill.getLong("sourcebillid");
        QFilter cQFilter =  new QFilter("sourcebillid","=",contractId);
        cQFilter.and(new QFilter("id","!=",extendBill.getPkValue()));
        // Only bills created before this one are loaded. Sorting by createtime descending makes
        // index 0 the previous extension.
        cQFilter.and(new QFilter("createtime","<",extendBill.get("createtime")));
        DynamicObject[] hisExtendBills = TmcDataServiceHelper.load("cfm_contractextendbill",String.join(",",SELECT_PPOPS),
                cQFilter.toArray(),"createtime desc");

        // With no earlier extension, the contract reverts to status SAVE, isextend false and an
        // empty renewal date.
        String extendStatus = ContractExtendStatusEnum.SAVE.getValue();
        boolean isExtend = false;
        Date previousRenewalDate = null;
        if(EmptyUtil.isNoEmpty(hisExtendBills)){
            // Otherwise the contract takes the renewal date of the most recent earlier bill and
            // stays marked as extended.
            previousRenewalDate = hisExtendBills[0].getDate("renewalexpiredate");
            extendStatus = ContractExtendStatusEnum.AUDIT.getValue();
            isExtend = true;
        }
        DynamicObject contactDO = TmcDataServiceHelper.loadSingle(contractId,"cfm_loancontractbill");
        contactDO.set("renewalexpiredate",previousRenewalDate);
        contactDO.set("isextend",isExtend);
        contactDO.set("extendstatus",extendStatus);
        SaveServiceHelper.save(new DynamicObject[]{contactDO});


        DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");//展期明细
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        // Only loans that this bill renewed are reset. Other loan bills keep their current dates.
        List<Long> pkList = new ArrayList<>(entrys.size());
        for (DynamicObject entry : entrys) {
            if (entry.getBoolean("isrenewal")){
                pkList.add(entry.getLong("drawbillid"));
            }
        }
        //更新展期放款引单
        // 取每笔放款在之前最近一次展期单中的展期到期日，没有则置空
        Map<Long,Date> loanBillRenewalDateMap = new HashMap<>();
        if (EmptyUtil.isNoEmpty(hisExtendBills)){
            // History is walked newest first, and putIfAbsent keeps the first date seen. Example:
            // older bill A renews loan 7 to D1 and newer bill B renews it to D2; B is visited
            // first, so loan 7 maps to D2.
            for (DynamicObject hisExtendBill : hisExtendBills) {
                DynamicObjectCollection hisLoanbillEntrys = hisExtendBill.getDynamicObjectCollection("loanbilllist");
                for (DynamicObject hisLoanbillEntry : hisLoanbillEntrys) {
                    if (hisLoanbillEntry.getBoolean("isrenewal")){
                        loanBillRenewalDateMap.putIfAbsent(hisLoanbillEntry.getLong("drawbillid"),
                                hisLoanbillEntry.getDate("lrenewalexpiredate"));
                    }
                }
            }
        }
        DynamicObject[] loanBills = TmcDataServiceHelper.load(pkList.toArray(), EntityMetadataCache.getDataEntityType("cfm_loanbill"));
        if (EmptyUtil.isNoEmpty(loanBills)) {
            for (DynamicObject loanBill : loanBills) {
                // A loan that no earlier bill renewed has no map entry, so its renewal expiry date
                // is cleared to null.
                Date prevRenewalExpiredate = loanBillRenewalDateMap.getOrDefault(loanBill.getPkValue(), null);
                loanBill.set("renewalexpiredate", prevRenewalExpiredate);
            }
            SaveServiceHelper.save(loanBills);
        }
    }
}
