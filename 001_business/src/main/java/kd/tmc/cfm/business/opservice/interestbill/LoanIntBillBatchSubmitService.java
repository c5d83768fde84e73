/*
 * Pushes interest bills from the loan bills listed in a batch interest bill's entries, submits
 * each new bill, and writes the outcome back onto the matching batch entry. process picks one of
 * two paths from the datasource. The "ifm" path always pushes to ifm_interestbill. The other path
 * asks BatchIntBillHelper for the source and target entities, and it locks the loan bills for the
 * duration of the push. Both paths share the same per-entry steps: fillIntDetail copies the
 * entry's dates, amounts and currencies onto the pushed bill, and doSaveIntBill submits it and
 * records success or failure. After all entries, checkFail compares how many bill ids were
 * collected against the entry count and rolls the batch back to saved status if any are missing.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.sdk.tmc.cfm.extpoint.interestbill.ILoanIntBillBatchSecondDevFields;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class LoanIntBillBatchSubmitService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(LoanIntBillBatchSubmitService.class);

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("loanbillid");
        selector.add("bizdate");
        selector.add("interestamt");
        selector.add("intdetailnum");
        selector.add("intcomment");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("intbillid");
        selector.add("bizdealno");
        selector.add("settlecenter");
        selector.add("org");
        selector.add("company");
        selector.add("datasource");
        selector.add("loantype");
        selector.add("status");
        selector.add("actualinstamt");
        selector.add("payee");
        selector.add("payeetype");
        selector.add("payeetext");
        selector.add("payeebank");
        selector.add("payeeaccttext");
        selector.add("e_isrelcash");
        selector.add("businessdate");
        selector.add("creator");
        selector.add("calcoverint");
        selector.add("currency");
        selector.add("loancurrency");
        selector.add("convertrate");
        selector.add("convertintamt");
        selector.add("loanbillno");
        selector.add("accountbank");
        return selector;
    }


    @Override
    public void process(DynamicObject[] dataEntities) throws KDException{
        // Only the first bill's datasource is read, so the whole array takes one path even if
        // later bills carry a different source.
        String datasource = dataEntities[0].getString("datasource");
        if (StringUtils.equals(datasource, "ifm")) {
            dealIfmBatchInt(dataEntities);
        } else {
            dealCfmBatchInt(dataEntities);
        }
    }


    /**
     * 处理CFM场景的下推逻辑
     * @param dataEntities dataEntities
     */
    private void dealCfmBatchInt(DynamicObject[] dataEntities) {
        for (DynamicObject batchIntBill : dataEntities) {
            //借款数据源
            String datasource = batchIntBill.getString("datasource");
            String loanType = batchIntBill.getString("loantype");
            //key  借款单  value 利息单
            Pair<String, String> intBotpPair = BatchIntBillHelper.getBatchIntBotpPair(datasource);
            DynamicObjectCollection batchInEntrys = batchIntBill.getDynamicObjectCollection("entry");
            String loanBillEntity = intBotpPair.getLeft();
            QFilter qFilter = new QFilter("id", "in", batchInEntrys.stream().map(v -> v.getLong("loanbillid")).toArray());
            DynamicObject[] loanBills = TmcDataServiceHelper.load(loanBillEntity, "id,loancontractbill.number,billno,currency.name", new QFilter[]{qFilter});
            //追加，用于批量下推
            Map<Long, DynamicObject> idObjMap = Arrays.stream(loanBills).collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
            // Any bank-type loan type is reduced to BANKLOAN before the view-info lookup, so all
            // bank loans share one set of comment text settings.
            loanType = LoanTypeEnum.isBanksLoan(loanType) ? LoanTypeEnum.BANKLOAN.getValue() : loanType;
            BatchIntViewInfoEnum batchViewInfo = BatchIntViewInfoEnum.getBatchViewInfo(loanType, "loan");
            Date bizDate = batchIntBill.getDate("bizdate");
            //批量加锁
            List<String> ids = Arrays.stream(loanBills).map(d -> d.getPkValue().toString()).collect(Collectors.toList());
            // Asks for a "submit" mutex on every loaded loan bill at once; the map says per id
            // whether the lock was granted.
            Map<String, Boolean> lockMap = MutexServiceHelper.batchRequest(ids, loanBillEntity, "submit");
            // Only the granted ids are kept, so the finally block releases just the locks this
            // call actually holds.
            List<String> lockIds = lockMap.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
            try {
                //批量释放锁 使用finally
                String lockErrorBillNos = batchInEntrys.stream().filter(b -> Boolean.FALSE.equals(lockMap.get(b.getString("loanbillid")))).map(b -> b.getString("loanbillno")).collect(Collectors.joining(","));
                if (EmptyUtil.isNoEmpty(lockErrorBillNos)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("%s正在下推利息单, 请稍后重试。", "LoanIntBillBatchSaveService_2", "tmc-cfm-business", new Object[]{}), lockErrorBillNos));
                }
                List intBillIds = new ArrayList(batchInEntrys.size());
                for (DynamicObject batchIntEntry : batchInEntrys) {
                    DynamicObject loanBill = idObjMap.get(batchIntEntry.getLong("loanbillid"));
                    DynamicObject[] targetBills = TmcBotpHelper.push(loanBill, intBotpPair.getRight());
                    DynamicObject targetBill = targetBills[0];
                    // The extension hook runs before fillIntDetail, so any field it sets that
                    // fillIntDetail also writes, such as dates, amounts or currency, is
                    // overwritten afterwards.
                    dealLoanIntBillBatchAuditSecondDev(batchIntBill, batchIntEntry, targetBill);
                    fillIntDetail(targetBill, batchIntEntry, bizDate, batchIntBill.getDate("businessdate"));
                    setSlBankInterestEntry(targetBill, batchIntBill.getDynamicObjectCollection("slentryentity"));
                    // The bank account field name depends on the target entity:
                    // cim_invest_interestbill uses loaneracctbank, and any other target uses
                    // instbankacct.
                    targetBill.set("cim_invest_interestbill".equals(intBotpPair.getRight()) ? "loaneracctbank" : "instbankacct", batchIntEntry.getDynamicObject("accountbank"));
                    targetBill.set("datasource", datasource);
                    targetBill.set("creator", batchIntBill.get("creator"));
                    targetBill.set("confirmstatus", "waitconfirm");
                    BigDecimal actualinstamt = batchIntEntry.getBigDecimal("actualinstamt");
                    //实付利息按帐户币
                    DynamicObject payCurrency = batchIntEntry.getDynamicObject("currency");
                    targetBill.set("currency", payCurrency);
                    String intComment = BatchIntBillHelper.genIntComment(loanBill, batchViewInfo, bizDate, actualinstamt, payCurrency);
                    // The generated comment is stored on the batch entry first; if the submit
                    // fails, doSaveIntBill replaces it with the error text.
                    batchIntEntry.set("intcomment", intComment);
                    doSaveIntBill(batchIntEntry, targetBills, intBillIds);
                }
                //校验    批量下推场景下    要求和界面输入一致
                checkFail(intBillIds, batchIntBill, batchInEntrys);
            } catch (Exception e) {
                logger.info("LoanIntBillBatchSubmitError：" + ExceptionUtils.getExceptionStackTraceMessage(e));
                // Every failure in the try block, including the lock check and checkFail's own
                // exception, reaches the caller wrapped in this single "push failed" message.
                throw new KDBizException(String.format(ResManager.loadKDString("下推利息单失败:%s", "LoanIntBillBatchSaveService_3", "tmc-cfm-business", new Object[]{}), e.getMessage()));
            } finally {
                if (!lockIds.isEmpty()) {
                    MutexServiceHelper.batchRelease(lockIds, loanBillEntity, "submit");
                }
            }
        }
    }

    /**
     * Passes the batch bill, the current entry and the freshly pushed interest bill to whatever
     * extensions are registered under this extension point key. This lets them set extra fields
     * before the bill is filled and submitted; the Object the lambda returns is discarded.
     */
    private void dealLoanIntBillBatchAuditSecondDev(DynamicObject batchIntBill, DynamicObject loanBillEntry, DynamicObject targetIntBill) {
        PluginProxy<ILoanIntBillBatchSecondDevFields> pluginProxy = PluginProxy.create(ILoanIntBillBatchSecondDevFields.class,
                "kd.sdk.tmc.cfm.extpoint.interestbill.ILoanIntBillBatchSecondDevFields.loanIntBillBatchSecondDevFields");
        pluginProxy.callReplace(pluginFields -> {
            ILoanIntBillBatchSecondDevFields proxy = (ILoanIntBillBatchSecondDevFields) pluginFields;
            proxy.loanIntBillBatchSecondDevFields(batchIntBill, loanBillEntry, targetIntBill);
            return new Object();
        });
    }

    /**
     * 处理IFM场景的下推逻辑
     * @param dataEntities dataEntities
     */
    private void dealIfmBatchInt(DynamicObject[] dataEntities) {
        // Unlike the CFM path, this loop takes no locks and has no catch, so an exception from
        // push or checkFail propagates unchanged.
        for (DynamicObject batchIntBill : dataEntities) {
            DynamicObjectCollection batchInEntrys = batchIntBill.getDynamicObjectCollection("entry");
            QFilter qFilter = new QFilter("id", "in", batchInEntrys.stream().map(v -> v.getLong("loanbillid")).toArray());
            DynamicObject[] loanBills = TmcDataServiceHelper.load("ifm_loanbill", "id", new QFilter[]{qFilter});
            //追加，用于批量下推
            Map<Long, DynamicObject> idObjMap = Arrays.stream(loanBills).collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
            List intBillIds = new ArrayList(batchInEntrys.size());
            for (DynamicObject batchIntEntry : batchInEntrys) {
                DynamicObject loanBill = idObjMap.get(batchIntEntry.getLong("loanbillid"));
                DynamicObject[] targetBills = TmcBotpHelper.push(loanBill, "ifm_interestbill");
                DynamicObject targetBill = targetBills[0];
                dealLoanIntBillBatchAuditSecondDev(batchIntBill, batchIntEntry, targetBill);
                fillIntDetail(targetBill, batchIntEntry, batchIntBill.getDate("bizdate"), batchIntBill.getDate("businessdate"));
                targetBill.set("datasource", "ifm");
                // The current user is recorded as confirmer, and the settlement center and deal
                // number are copied from the batch header; the CFM path sets none of these.
                targetBill.set("instbankacct", batchIntEntry.getDynamicObject("accountbank"));
                targetBill.set("bizdealno", batchIntBill.getString("bizdealno"));
                targetBill.set("confirmstatus", "waitconfirm");
                targetBill.set("confirmer", RequestContext.get().getCurrUserId());
                targetBill.set("settlecenter", batchIntBill.getDynamicObject("settlecenter"));
                targetBill.set("creator", batchIntBill.get("creator"));
                doSaveIntBill(batchIntEntry, targetBills, intBillIds);
            }
            //校验    批量下推场景下    要求和界面输入一致
            checkFail(intBillIds, batchIntBill, batchInEntrys);
        }
    }

    private void checkFail(List intBillIds, DynamicObject batchIntBill, DynamicObjectCollection batchInEntrys) {
        // intBillIds only receives an id when the submit returned both a success id and a bill
        // number. So, for example, three entries with two collected ids gives 2 < 3 and triggers
        // the rollback.
        if (intBillIds.size() < batchInEntrys.size()) {
            DynamicObjectCollection batchEntrys = batchIntBill.getDynamicObjectCollection("entry");
            for (DynamicObject intEntry : batchEntrys) {
                // Only entries whose interest bill id was collected have their status, comment,
                // bill number and id cleared; failed entries keep their "fail" status and error
                // comment.
                if (intBillIds.contains(intEntry.getLong("intbillid"))) {
                    intEntry.set("status", "");
                    intEntry.set("intcomment", "");
                    intEntry.set("intdetailnum", null);
                    intEntry.set("intbillid", null);
                }
            }
            batchIntBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            // The batch bill is saved back in SAVE status before the exception is thrown, so the
            // cleared entries and the failure marks persist even though the operation fails.
            TmcOperateServiceHelper.execOperate("save", batchIntBill.getDataEntityType().getName(), new DynamicObject[]{batchIntBill}, OperateOption.create(), true);
            //保存
            throw new KDBizException(ResManager.loadKDString("有提交失败的记录，请重新提交，或者删除。", "LoanIntBillBatchSubmitService_0", "tmc-cfm-business", new Object[0]));
        }
    }

    private void fillIntDetail(DynamicObject targetBill, DynamicObject batchIntEntry, Date bizDate, Date businessdate) {
        // Dates come from the batch header and are the same for every entry, while the interest
        // period, amounts and company come from the entry itself.
        targetBill.set("bizdate", bizDate);
        targetBill.set("businessdate", businessdate);
        targetBill.set("startinstdate", batchIntEntry.getDate("startdate"));
        targetBill.set("endinstdate", batchIntEntry.getDate("enddate"));
        targetBill.set("predictinstamt", batchIntEntry.getBigDecimal("interestamt"));
        //实付利息
        targetBill.set("actualinstamt", batchIntEntry.getBigDecimal("actualinstamt"));
        targetBill.set("org", batchIntEntry.getDynamicObject("company"));
        // Only bond loans get payee details. The payee id from the entry is resolved to a
        // bd_supplier record (id and name), and the other payee fields are copied as they stand.
        if (LoanTypeEnum.isBond(targetBill.getString("loantype"))) {
            QFilter qFilter = new QFilter("id", "=", batchIntEntry.getLong("payee"));
            DynamicObject supplierDy = TmcDataServiceHelper.loadSingleFromCache("bd_supplier",
                    "id, name", qFilter.toArray());
            targetBill.set("payeetype", batchIntEntry.getString("payeetype"));
            targetBill.set("payee", supplierDy);
            targetBill.set("payeetext", batchIntEntry.getString("payeetext"));
            targetBill.set("payeebank", batchIntEntry.getDynamicObject("payeebank"));
            targetBill.set("payeeaccttext", batchIntEntry.getString("payeeaccttext"));
        }
        targetBill.set("isrelcash", batchIntEntry.getString("e_isrelcash"));
        // containsProperty guards these fields because the pushed bill and the entry may come from
        // entity types that lack them; setting a missing property would fail.
        if (targetBill.containsProperty("calcoverint") && batchIntEntry.containsProperty("calcoverint")) {
            //目标单与分录都有该字段时才设置本金逾期计息
            targetBill.set("calcoverint", batchIntEntry.getString("calcoverint"));
        }

        targetBill.set("convertrate", batchIntEntry.getBigDecimal("convertrate"));
        targetBill.set("convertintamt", batchIntEntry.getBigDecimal("convertintamt"));
        targetBill.set("loancurrency", batchIntEntry.getDynamicObject("loancurrency"));
        targetBill.set("currency", batchIntEntry.getDynamicObject("currency"));
        if (targetBill.containsProperty("intyearrate") && batchIntEntry.containsProperty("intyearrate")) {
            //借款利率
            targetBill.set("intyearrate",batchIntEntry.getBigDecimal("intyearrate"));
        }
        if (targetBill.containsProperty("preintyearrate") && batchIntEntry.containsProperty("preintyearrate")) {
            //合同利率  或者变更后利率
            targetBill.set("preintyearrate",batchIntEntry.getBigDecimal("preintyearrate"));
        }
    }


    private void setSlBankInterestEntry(DynamicObject targetBill, DynamicObjectCollection loanSlEntrys) {
        // Copies per-bank interest shares from the batch bill's slentryentity onto the pushed
        // bill's rows of the same name. If either side has no rows, nothing changes.
        DynamicObjectCollection interestSlBankEntrys = targetBill.getDynamicObjectCollection("slentryentity");
        if (EmptyUtil.isEmpty(interestSlBankEntrys) || EmptyUtil.isEmpty(loanSlEntrys)) {
            return;
        }
        // The loan bill id comes from the pushed bill's source id. If that is empty, it falls back
        // to the first target row that names a loan bill, and to 0 if no row does.
        long loanBillId = targetBill.getLong("sourcebillid");
        if (EmptyUtil.isEmpty(loanBillId)) {
            loanBillId = interestSlBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")))
                    .map(o -> o.getDynamicObject("s_loanbillno").getLong("id")).findFirst().orElse(0L);
        }
        final long finalLoanBillId = loanBillId;
        // The batch's rows cover every loan bill in the batch, so only rows for this loan bill are
        // mapped, keyed by bank id. A later row for the same bank replaces an earlier one.
        List<DynamicObject> slLoanBankEntryList = loanSlEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))).collect(Collectors.toList());
        Map<Long, Pair<BigDecimal, BigDecimal>> loanBankEntryMap = new HashMap<>(interestSlBankEntrys.size());
        for (DynamicObject loanSlEntry : slLoanBankEntryList) {
            long billId = loanSlEntry.getDynamicObject("s_loanbillno").getLong("id");
            if (billId == finalLoanBillId) {
                loanBankEntryMap.put(loanSlEntry.getDynamicObject("s_bank").getLong("id"),
                        Pair.of(loanSlEntry.getBigDecimal("s_repayinst"),
                                loanSlEntry.getBigDecimal("s_convertintamt")));
            }
        }

        for (DynamicObject interestSlBankEntry : interestSlBankEntrys) {
            DynamicObject bank = interestSlBankEntry.getDynamicObject("s_bank");
            if (EmptyUtil.isEmpty(bank)) {
                continue;
            }
            // Banks with no matching batch row get zero amounts. For example, if batch rows for
            // loan 100 hold bank A with 50 and 350, target rows for banks A and B become A=50/350
            // and B=0/0.
            Pair<BigDecimal, BigDecimal> bankAmountMap = loanBankEntryMap.getOrDefault(bank.getLong("id"), Pair.of(BigDecimal.ZERO, BigDecimal.ZERO));
            interestSlBankEntry.set("s_repayinst", bankAmountMap.getLeft());
            interestSlBankEntry.set("s_convertintamt", bankAmountMap.getRight());
        }
    }

    /**
     * 下推利息單
     *
     * @param batchIntEntry
     * @param targetBills
     * @param intBillIds
     */
    private void doSaveIntBill(DynamicObject batchIntEntry, DynamicObject[] targetBills, List intBillIds) {
        String entityName = targetBills[0].getDataEntityType().getName();
        OperationResult result = null;
        //提交单据
        OperateOption operateOption = OperateOption.create();
        //变更WF变量
        operateOption.setVariableValue("WF", "TRUE");
        if (EmptyUtil.isEmpty(targetBills)) {
            return;
        }
        try {
            // The final false is passed through to execOperate. Any exception is caught below so
            // that one entry's failure does not stop the remaining entries.
            result = TmcOperateServiceHelper.execOperate("submit", entityName, targetBills, operateOption, false);
        } catch (Exception e) {
            logger.info("LoanIntBillBatchSubmitError getExceptionStackTraceMessage：" + ExceptionUtils.getExceptionStackTraceMessage(e));
            batchIntEntry.set("status", "fail");
            // The stored error text is cut to the first 60 characters of the exception message.
            // For example, an 80-character message keeps only its first 60.
            batchIntEntry.set("intcomment", String.format(ResManager.loadKDString("利息单生成失败：%s", "LoanIntBillBatchSaveService_0", "tmc-cfm-business", new Object[0]), (e.getMessage().length() > 60 ? e.getMessage().substring(0, 60) : e.getMessage())));
        }
        // A null result means the exception branch above already marked the entry failed.
        if (result == null) {
            return;
        }
        if (EmptyUtil.isEmpty(result.getSuccessPkIds())) {
            batchIntEntry.set("status", "fail");
            return;
        }
        // A result with no success ids has already marked the entry failed above.
        Object intBillId = result.getSuccessPkIds().toArray()[0];
        // The id is added to intBillIds only when bill numbers came back, and checkFail relies on
        // that list's size. An entry marked success without a bill number still counts as missing
        // there.
        if (EmptyUtil.isNoEmpty(result.getBillNos())) {
            // 写入利息单号
            batchIntEntry.set("intdetailnum", result.getBillNos().values().toArray()[0]);
            // 利息单id
            batchIntEntry.set("intbillid", intBillId);
            intBillIds.add(intBillId);
        }
        // 写成功的状态
        batchIntEntry.set("status", "success");
    }


}
