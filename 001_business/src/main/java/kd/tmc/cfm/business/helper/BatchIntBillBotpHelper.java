/*
 * Turns the entries of a batch pre-interest bill into individual pre-interest bills by pushing
 * each source loan or deposit bill, then submitting and, depending on the operation type, auditing
 * the result. doPush and doPushByPreIntEntry resolve the source and target entity names from the
 * batch's loan type and data source, lock the source bills by id, and call pushEntryLoanBill once
 * per entry. pushEntryLoanBill fills the pushed bill from the batch header and entry and hands it
 * to doSubmitPreIntBill, which writes status, comment, bill number and id back onto the entry. Ids
 * of created bills collect in a shared list that checkFail compares with the entry count; any
 * shortfall resets the batch and throws. doAudit later audits the created bills through the
 * intbillid stored on each entry.
 */
package kd.tmc.cfm.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.cfm.extpoint.preinst.IPreIntBillBatchSecondDevFields;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class BatchIntBillBotpHelper {

    /**
     * Copies the whole "entry" collection into a list and pushes it with opType "submit", so the
     * created bills are only submitted, not audited.
     */
    public static void doPush(String appId, DynamicObject batchPreIntBill) {
        DynamicObjectCollection batchPreIntEntrys = batchPreIntBill.getDynamicObjectCollection("entry");
        List<DynamicObject> entryList = new ArrayList<>(batchPreIntEntrys.size());
        entryList.addAll(batchPreIntEntrys);
        doPushByPreIntEntry(appId, batchPreIntBill, entryList, "submit");
    }

    /**
     * Needs entries that already carry intbillid from an earlier push. Each id is audited on the
     * target entity, the right side of the pair. An empty entry collection returns before any
     * lookup.
     */
    public static void doAudit(DynamicObject batchPreIntBill) {
        DynamicObjectCollection batchPreIntEntrys = batchPreIntBill.getDynamicObjectCollection("entry");
        if (CollectionUtils.isEmpty(batchPreIntEntrys)) {
            return;
        }
        String loanType = batchPreIntBill.getString("loantype");
        String datasource = batchPreIntBill.getString("datasource");
        Pair<String, String> botpPairObj = BatchIntBillHelper.getPreIntBotpPair(loanType, datasource);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("WF", "TRUE");
        for (DynamicObject batchPreIntEntry : batchPreIntEntrys) {
            TmcOperateServiceHelper.execOperate("audit", botpPairObj.getRight(),
                    new Object[]{batchPreIntEntry.getLong("intbillid")}, operateOption, true);
        }
    }

    /**
     * Defaults opType to "push". doSubmitPreIntBill treats any value other than "submit" as submit
     * followed by audit.
     */
    public static void doPushByPreIntEntry(String appId, DynamicObject batchPreIntBill, List<DynamicObject> batchPreIntEntrys) {
        doPushByPreIntEntry(appId, batchPreIntBill, batchPreIntEntrys, "push");
    }

    public static void doPushByPreIntEntry(String appId, DynamicObject batchPreIntBill, List<DynamicObject> batchPreIntEntrys, String opType) {
        if (CollectionUtils.isEmpty(batchPreIntEntrys)) {
            return;
        }
        String loanType = batchPreIntBill.getString("loantype");
        String datasource = batchPreIntBill.getString("datasource");
        Pair<String, String> botpPairObj = BatchIntBillHelper.getPreIntBotpPair(loanType, datasource);
        // The left side of the pair is the source entity that is pushed from and locked. The right
        // side is the pre-interest bill entity that is pushed to.
        String entityName = botpPairObj.getLeft();
        List<DynamicObject> loanBills = new ArrayList<>();
        // True only for the source entity "cim_deposit". It suppresses the batchno and
        // settlecenter copy in pushEntryLoanBill.
        boolean isDeposit = StringUtils.equals("cim_deposit", entityName);
        // 仅设置主键的源单对象，用于下推
        batchPreIntEntrys.stream().forEach(v -> {
            DynamicObject loan = TmcDataServiceHelper.newDynamicObject(entityName);
            loan.set("id", v.getLong("loanbillid"));
            loanBills.add(loan);
        });
        // Shared with doSubmitPreIntBill, which appends the id of each bill it creates. checkFail
        // then compares its size with the entry count.
        List intBillIds = new ArrayList<>(batchPreIntEntrys.size());
        // Collectors.toMap throws IllegalStateException if two entries name the same loanbillid.
        // This happens before any lock is taken.
        Map<Object, DynamicObject> loanBillsMap = loanBills.stream().collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
        //加锁
        List<String> ids = loanBills.stream().map(Dyn -> Dyn.getPkValue().toString()).collect(Collectors.toList());
        // The map goes from id string to whether the lock was obtained. Only ids with true go into
        // lockIds, so the finally block releases just the locks this call holds.
        Map<String, Boolean> lockMap = MutexServiceHelper.batchRequest(ids, entityName, "submit");
        List<String> lockIds = lockMap.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
        try {
            // 判断批量锁标记
            String lockErrorBillNos = batchPreIntEntrys.stream().filter(b -> Boolean.FALSE.equals(lockMap.get(b.getString("loanbillid")))).map(b -> b.getString("loannum")).collect(Collectors.joining(","));
            if (EmptyUtil.isNoEmpty(lockErrorBillNos)) {
                // Lists the loan numbers of every entry whose lock failed, separated by commas.
                throw new KDBizException(String.format(ResManager.loadKDString("%s正在下推预提单, 请稍后重试。",
                        "BatchIntBillBotpHelper_3", "tmc-cfm-common", new Object[0]), lockErrorBillNos));
            }
            for (DynamicObject batchPreIntEntry : batchPreIntEntrys) {
                pushEntryLoanBill(appId, batchPreIntBill, botpPairObj, isDeposit, loanBillsMap, batchPreIntEntry, opType, intBillIds);
            }
        } catch (Exception e) {
            // Every exception is rewrapped here, including the lock error thrown just above, so
            // callers receive a single "push failed" message carrying the inner text.
            throw new KDBizException(String.format(ResManager.loadKDString("下推预提单失败:%s。",
                    "BatchIntBillBotpHelper_4", "tmc-cfm-common", new Object[0]), e.getMessage()));
        } finally { //解锁 释放锁
            if (!lockIds.isEmpty()) {
                MutexServiceHelper.batchRelease(lockIds, entityName, "submit");
            }
        }

        // Runs only when the loop finished without throwing, and only after the locks are
        // released.
        checkFail(intBillIds, batchPreIntBill, batchPreIntEntrys);
    }

    private static void pushEntryLoanBill(String appId, DynamicObject batchPreIntBill, Pair<String, String> botpPairObj, boolean isDeposit, Map<Object, DynamicObject> loanBillsMap, DynamicObject batchPreIntEntry, String opType, List intBillIds) {
        DynamicObject loanBill = loanBillsMap.get(batchPreIntEntry.get("loanbillid"));
        String loanType = batchPreIntBill.getString("loantype");
        String datasource = batchPreIntBill.getString("datasource");
        String billno = batchPreIntBill.getString("billno");
        Date preintDate = batchPreIntBill.getDate("preintdate");
        Date businessDate = batchPreIntBill.getDate("businessdate");
        // Only the first pushed bill is used. Everything below writes onto that bill.
        DynamicObject[] targetBills = TmcBotpHelper.push(loanBill, botpPairObj.getRight());
        DynamicObject targetBill = targetBills[0];
        // The extension plugin runs before the fixed assignments below, so any value it sets on
        // one of those fields is overwritten.
        dealPreIntBillBatchAuditSecondDev(batchPreIntBill,batchPreIntEntry,targetBill);
        // The entry rows created by the push are dropped. For deposit loan types,
        // setTargetBillEntry rebuilds them from intdetail_tag.
        targetBill.getDynamicObjectCollection("entrys").clear();
        targetBill.set("businessdate", businessDate);
        targetBill.set("operatetype", batchPreIntBill.getString("operateType"));
        targetBill.set("prestartdate", batchPreIntEntry.getDate("startdate"));
        // The pre-interest end date comes from the batch header's preintdate. bizdate comes from
        // this entry's own end date.
        targetBill.set("prestenddate", preintDate);
        targetBill.set("bizdate", batchPreIntEntry.getDate("enddate"));
        targetBill.set("predictpreinstamt", batchPreIntEntry.getBigDecimal("interestamt"));
        targetBill.set("actpreinstamt", batchPreIntEntry.getBigDecimal("actualinstamt"));
        targetBill.set("creator", batchPreIntBill.get("creator"));
        targetBill.set("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
        //非定期存款且来源为资金中心时才填这两个字段
        if(!isDeposit && DataSourceEnum.isIfm(datasource)) {
            targetBill.set("batchno", billno);
            targetBill.set("settlecenter", batchPreIntBill.getDynamicObject("settlecenter"));
        }
        //存款类需根据利息明细重新填写分录
        if(LoanTypeEnum.isDeposit(loanType)) {
            // Deposit loan types always get the CIM data source, whatever the batch header says.
            targetBill.set("datasource", DataSourceEnum.CIM.getValue());
            setTargetBillEntry(targetBill, batchPreIntEntry.getString("intdetail_tag"));
        }
        // calcoverint is copied only when both the pushed bill and the batch entry have that
        // property.
        if (targetBill.containsProperty("calcoverint") && batchPreIntEntry.containsProperty("calcoverint")){
            targetBill.set("calcoverint", batchPreIntEntry.getString("calcoverint"));
        }
        doSubmitPreIntBill(appId, batchPreIntEntry, targetBills, opType, intBillIds);
    }

    /**
     * Hands the batch bill, the current entry and the pushed bill to every registered
     * IPreIntBillBatchSecondDevFields extension. The placeholder return value is ignored.
     */
    private static void dealPreIntBillBatchAuditSecondDev(DynamicObject batchIntBill, DynamicObject loanBillEntry, DynamicObject targetIntBill){
        PluginProxy<IPreIntBillBatchSecondDevFields> pluginProxy = PluginProxy.create(IPreIntBillBatchSecondDevFields.class,
                "kd.sdk.tmc.cfm.extpoint.preinst.IPreIntBillBatchSecondDevFields");
        pluginProxy.callReplace(given0 -> {
            given0.preIntBillBatchSecondDevFields(batchIntBill, loanBillEntry, targetIntBill);
            return new Object();
        });
    }

    /**
     * @param appId 应用id
     * @param batchPreIntEntry 每笔预提单对应的批量备案单分录数据
     * @param targetBills 预提单
     * @param opType submit表示只提交，其他值表示提交后再审核
     * @param intBillIds 成功生成的预提单id集合
     */
    public static void doSubmitPreIntBill(String appId, DynamicObject batchPreIntEntry, DynamicObject[] targetBills, String opType, List intBillIds) {
        // A null or empty array leaves the entry and intBillIds untouched.
        if(EmptyUtil.isEmpty(targetBills)){
            return;
        }
        String entityName = targetBills[0].getDataEntityType().getName();
        OperationResult result = null;
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("WF", "TRUE");
        operateOption.setVariableValue("appid", appId);
        try {
            // 已生成且处于已提交状态的预提单直接复用，不再重复提交
            String intDetailNum = batchPreIntEntry.getString("intdetailnum");
            // An existing bill is reused only when the entry already records a bill number and the
            // entity counts as a deposit pre-interest bill. getSubmitResult returns null unless
            // that bill has status B, and null falls through to a fresh submit.
            if (EmptyUtil.isNoEmpty(intDetailNum) && BatchIntBillHelper.isDepostPreInt(entityName)) {
                result = getSubmitResult(intDetailNum, entityName);
            }
            if(result == null){
                result = TmcOperateServiceHelper.execOperate("submit", entityName, targetBills, operateOption);
            }
        }catch (Exception e){
            // A failed submit leaves result null, so the second block returns at once. The message
            // is cut to 60 characters; for example, a 100-character message keeps its first 60.
            batchPreIntEntry.set("status", "fail");
            batchPreIntEntry.set("intcomment", String.format(ResManager.loadKDString("应付预提利息单生成失败：%s", "BatchIntBillBotpHelper_0", "tmc-cfm-common", new Object[0]), e.getMessage().length() > 60 ? e.getMessage().substring(0, 60) : e.getMessage()));
        }
        try {
            if (result == null) {
                return;
            }
            // Takes the first success id. If the result has no success ids, the index throws, and
            // the catch below marks the entry failed.
            Object intBillId = result.getSuccessPkIds().toArray()[0];
            // The id is counted in intBillIds only when bill numbers are present. Without them the
            // entry is not counted, and checkFail sees a shortfall.
            if (EmptyUtil.isNoEmpty(result.getBillNos())) {
                batchPreIntEntry.set("intdetailnum", result.getBillNos().values().toArray()[0]);
                batchPreIntEntry.set("intbillid", intBillId);
                intBillIds.add(intBillId);
            }
            // The audit reuses the same options as the submit, including appid.
            if (!"submit".equals(opType)) {
                TmcOperateServiceHelper.execOperate("audit", entityName, new Object[]{intBillId}, operateOption);
            }
            // Status becomes success only after the optional audit passes, and any comment from an
            // earlier run is cleared.
            batchPreIntEntry.set("intcomment", "");
            batchPreIntEntry.set("status", "success");
        } catch (Exception e) {
            // When the audit fails, the entry is marked fail but keeps its intbillid. Its id also
            // stays in intBillIds, so checkFail counts it as created.
            batchPreIntEntry.set("status", "fail");
            batchPreIntEntry.set("intcomment", String.format(ResManager.loadKDString("应付预提利息单审核失败：%s", "BatchIntBillBotpHelper_1", "tmc-cfm-common", new Object[0]), e.getMessage().length() > 60 ? e.getMessage().substring(0, 60) : e.getMessage()));
        }

    }

    /**
     * Builds an OperationResult that looks like a successful submit, so doSubmitPreIntBill can
     * reuse an already submitted bill. The bill is looked up by bill number, and only the first
     * row found is used.
     */
    private static OperationResult getSubmitResult(String intDetailNum, String entityName) {
        QFilter qFilter = new QFilter("billno", "=", intDetailNum);
        DynamicObjectCollection preIntDepoitBills = QueryServiceHelper.query(entityName, "id,billno,billstatus", qFilter.toArray());
        if (EmptyUtil.isEmpty(preIntDepoitBills)) return null;
        DynamicObject preIntDepoitBill = preIntDepoitBills.get(0);
        String billstatus = preIntDepoitBill.getString("billstatus");
        String billNo = preIntDepoitBill.getString("billno");
        // Only status B is reused. Any other status, or no row at all, returns null, and the
        // caller submits again.
        if (BillStatus.B.name().equals(billstatus)) {
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            Map<Object, String> billNos = new HashMap<>(1);
            Object pkValue = preIntDepoitBill.get("id");
            billNos.put(pkValue, billNo);
            result.setBillNos(billNos);
            List<Object> pkIds = new ArrayList<>(1);
            pkIds.add(pkValue);
            result.setSuccessPkIds(pkIds);
            return result;
        }
        return null;
    }

    /**
     * Runs when fewer bills were created than entries were pushed. For example, with 5 entries and
     * 3 ids, the 3 entries whose intbillid is in the list have their result fields cleared, and
     * the batch is saved and rejected.
     */
    private static void checkFail(List intBillIds, DynamicObject batchIntBill, List<DynamicObject> batchInEntrys) {
        if (intBillIds.size() < batchInEntrys.size()) {
            DynamicObjectCollection batchEntrys = batchIntBill.getDynamicObjectCollection("entry");
            for (DynamicObject intEntry : batchEntrys) {
                // Only entries with a created bill are reset. Entries that failed keep their
                // "fail" status and comment for the user to see.
                if (intBillIds.contains(intEntry.getLong("intbillid"))) {
                    intEntry.set("status", "");
                    intEntry.set("intcomment", "");
                    intEntry.set("intdetailnum", null);
                    intEntry.set("intbillid", null);
                }
            }
            // The batch goes back to the saved status and is saved before the exception is thrown,
            // so the reset entries are stored before the caller is notified.
            batchIntBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            TmcOperateServiceHelper.execOperate("save", batchIntBill.getDataEntityType().getName(), new DynamicObject[]{batchIntBill}, OperateOption.create(), true);
            throw new KDBizException(ResManager.loadKDString("有提交失败的记录，请重新提交，或者删除。", "BatchIntBillBotpHelper_2", "tmc-cfm-common", new Object[0]));
        }

    }

    /**
     * Deserializes the entry's interest detail JSON into IntBillInfo and adds one target entry row
     * per detail, copying dates, days, principal, rate, basis days and amount.
     */
    private static void setTargetBillEntry(DynamicObject targetBill, String detailTagInfo) {
        IntBillInfo intBillInfo = SerializationUtils.fromJsonString(detailTagInfo, IntBillInfo.class);
        DynamicObjectCollection entryCol = targetBill.getDynamicObjectCollection("entrys");
        entryCol.clear();
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        for (IntBillDetailInfo detailInfo : details) {
            DynamicObject newEntry = entryCol.addNew();
            newEntry.set("inststartdate", detailInfo.getBeginDate());
            newEntry.set("instenddate", detailInfo.getEndDate());
            newEntry.set("instdays", detailInfo.getDays());
            newEntry.set("instprincipalamt", detailInfo.getPrinciple());
            newEntry.set("rate", detailInfo.getRate());
            newEntry.set("ratetrandays", detailInfo.getBasisDay());
            newEntry.set("instamt", detailInfo.getAmount());
        }
    }

    /**
     * Splits the given ids by investment type. Fixed-type ids are loaded as entityName and
     * notice-type ids as "cim_noticedeposit". Ids of any other type are left out of the returned
     * list.
     */
    private static List<DynamicObject> getDepositBill(String entityName, List<Long> loanBillIds) {
        List<DynamicObject> allDepositBill = new ArrayList<>();
        //通过自己投资的品种来判断是定期存款还是通知存款
        DynamicObjectCollection depositCols = QueryServiceHelper.query(entityName, "id,investvarieties.investtype investtype", new QFilter[]{new QFilter("id", "in", loanBillIds)});
        List<Long> fixedBillIds = depositCols.stream().filter(r -> InvestTypeEnum.isFixed(r.getString("investtype"))).map(r -> r.getLong("id")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(fixedBillIds)) {
            DynamicObject[] fixedDeposit = TmcDataServiceHelper.load(fixedBillIds.toArray(), EntityMetadataCache.getDataEntityType(entityName));
            allDepositBill.addAll(Arrays.asList(fixedDeposit));
        }
        List<Long> noticeBillIds = depositCols.stream().filter(r -> InvestTypeEnum.isNotice(r.getString("investtype"))).map(r -> r.getLong("id")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(noticeBillIds)) {
            DynamicObject[] noticeDeposit = TmcDataServiceHelper.load(noticeBillIds.toArray(), EntityMetadataCache.getDataEntityType("cim_noticedeposit"));
            allDepositBill.addAll(Arrays.asList(noticeDeposit));
        }
        return allDepositBill;
    }
}
