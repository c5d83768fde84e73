/*
 * Copies results from interest bills back to the repayment bills they came from. Each interest
 * bill of category PAYPRINANDINTE that has a source loan bill and a repayment id replaces the
 * actual interest on the matching loan entry of its repayment. It then corrects the repayment
 * total, recomputes the payable amount and copies per-bank interest into the settlement entries.
 * All affected repayments are loaded once, changed in memory and saved together at the end. The
 * other helpers supply a field list for audit queries, fill confirmation info and copy the payer
 * account.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestServiceHelper {

    /**
     * Repayment fields read or written by the write-back: totals, loan entries with their interest
     * amounts, and settlement entries keyed by loan bill and bank.
     */
    private final static String REPAYMENT_BILL_PROP = "isrelcash,amount,totalamt,loans,e_loanbill,e_actintamt,e_convertactintamt,e_ispayinst,e_combineinst,needpayamt," +
            "issuretyrepay,entry_surety,entry_surety.suretyrepayamt,slentryentity.s_loanbillno,slentryentity.s_bank,slentryentity.s_repayinst";

    public static List<String> getAuditSelector() {
        // A new list is built on each call, so callers may change it.
        List<String> ias = new ArrayList<>(20);
        ias.add("sourcebillid");
        ias.add("billno");
        ias.add("billstatus");
        ias.add("repaymentid");
        ias.add("actualinstamt");
        ias.add("startinstdate");
        ias.add("bizdate");
        ias.add("bechargeinstamt");
        ias.add("afterchargeinstamt");
        ias.add("instbillctg");
        ias.add("endinstdate");
        ias.add("confirmstatus");
        ias.add("lendernature");
        ias.add("datasource");
        ias.add("creditorg");
        ias.add("org");
        ias.add("confirmer");
        ias.add("confirmtime");
        ias.add("loaneracctbank");
        ias.add("instbankacct");
        ias.add("datasource");
        ias.add("auditdate");
        ias.add("auditor");
        ias.add("modifier");
        ias.add("modifytime");
        ias.add("loantype");
        ias.add("settlestatus");
        ias.add("creditortype");
        ias.add("loanbillno");
        ias.add("actualinstamt");
        ias.add("instbillctg");
        ias.add("repaymentid");
        ias.add("sourcebillid");
        ias.add("convertintamt");
        return ias;
    }

    public static void confirmProcess(DynamicObject interestEntity){
        //填充确认信息
        BusinessHelper.fillConfirmInfo(interestEntity);
    }

    /**
     * 利息单数据回写还款单，支持批量
     * @param intBills 利息单数据包
     */
    public static void writeBackRePayment(DynamicObject[] intBills){

        // Collects the repayment ids of qualifying interest bills only, using the same three
        // conditions that are checked again per bill below.
        Object[] rePaymentIds = Arrays.stream(intBills)
                .filter(v -> StringUtils.equals(v.getString("instbillctg"), InterestbillctgEnum.PAYPRINANDINTE.getValue()))
                .filter(r -> EmptyUtil.isNoEmpty(r.get("sourcebillid")))
                .map(v -> v.get("repaymentid"))
                .filter(EmptyUtil::isNoEmpty).toArray();
        // With no qualifying bill, the method returns before any load or save.
        if(EmptyUtil.isEmpty(rePaymentIds)){
            return;
        }
        DynamicObject[] repayments = TmcDataServiceHelper.load("cfm_repaymentbill", REPAYMENT_BILL_PROP, new QFilter[]{new QFilter("id", "in", rePaymentIds)});
        // Indexed by primary key, so each interest bill can find its repayment directly.
        Map<Object, DynamicObject> repaymentMap = Arrays.stream(repayments).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));
        for (DynamicObject intBill : intBills) {
            String instBillCtg = intBill.getString("instbillctg");
            Object rePaymentId = intBill.get("repaymentid");
            Object loanBillId = intBill.get("sourcebillid");
            if (!EmptyUtil.isEmpty(loanBillId) && StringUtils.equals(instBillCtg, InterestbillctgEnum.PAYPRINANDINTE.getValue()) && !EmptyUtil.isEmpty(rePaymentId)) {
                DynamicObject repayment = repaymentMap.get(rePaymentId);
                // A repayment id that did not load is skipped.
                if (repayment != null) {
                    DynamicObjectCollection loans = repayment.getDynamicObjectCollection("loans");
                    for (DynamicObject loan : loans) {
                        // Only the loan entry whose loan bill matches the interest bill's source
                        // is changed, and the loop stops at the first match.
                        if (!loan.getDynamicObject("e_loanbill").getPkValue().equals(loanBillId)) {
                            continue;
                        }
                        BigDecimal actualInstAmt = intBill.getBigDecimal("actualinstamt");
                        // The entry's old interest is swapped for the new one in the total. For
                        // example, a total of 10000 with an old 300 and a new 280 becomes 9980.
                        BigDecimal totalAmt = repayment.getBigDecimal("totalamt").subtract(loan.getBigDecimal("e_actintamt")).add(actualInstAmt);
                        repayment.set("totalamt", totalAmt);
                        loan.set("e_actintamt", actualInstAmt);
                        // 更新还款单分录应还利息折算金额
                        loan.set("e_convertactintamt",actualInstAmt);
                        break;
                    }
                    // 应还利息变化后重新计算还款单应付金额
                    CfmBillCommonHelper.setNeedPayAmt(repayment, true);
                    // 按银行更新还款单出账结构的应还利息
                    DynamicObjectCollection intSlEntrys = intBill.getDynamicObjectCollection("slentryentity");
                    DynamicObjectCollection repaySlEntrys = repayment.getDynamicObjectCollection("slentryentity");
                    updateSlentry(intSlEntrys,repaySlEntrys);
                }
            }
        }
        // All loaded repayments are saved in one call. Several interest bills that point to the
        // same repayment have all been applied to the same in-memory object by this point.
        SaveServiceHelper.update(repayments);
    }

    // 将还款单的付息账户字段值更新到利息单中
    public static void updatePayIntAcct(DynamicObject interestBill,DynamicObject repaymentBill){
        // An empty account on the repayment leaves the interest bill's existing value in place.
        Object loanerAcctBank = repaymentBill.get("loaneracctbank");
        if(EmptyUtil.isNoEmpty(loanerAcctBank)){
            interestBill.set("loaneracctbank",loanerAcctBank);
        }
    }

    private static void updateSlentry(DynamicObjectCollection intSlEntrys,DynamicObjectCollection repaySlEntrys){
        // Nothing is done unless both sides have settlement rows.
        if(EmptyUtil.isEmpty(intSlEntrys) || EmptyUtil.isEmpty(repaySlEntrys)){
            return;
        }
        // The first interest row's loan bill number decides which repayment rows are updated.
        DynamicObject intSlEntry = intSlEntrys.get(0);
        // Maps bank id to repayment interest from interest rows that have a loan bill number. When
        // a bank appears more than once, the last row wins.
        Map<Long, BigDecimal> intAmountMap = intSlEntrys.stream()
                .filter(o->EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")))
                .collect(Collectors.toMap(o -> o.getDynamicObject("s_bank").getLong("id"),
                        o -> o.getBigDecimal("s_repayinst"),(v1,v2)->v2));
        List<DynamicObject> slEntrys = repaySlEntrys.stream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")) && (o.getDynamicObject("s_loanbillno").getLong("id") ==  intSlEntry.getDynamicObject("s_loanbillno").getLong("id")) )
                .collect(Collectors.toList());
        for (DynamicObject slEntry : slEntrys) {
            //根据银行匹配利息赋值
            DynamicObject bank = slEntry.getDynamicObject("s_bank");
            if(EmptyUtil.isEmpty(bank)){
                continue;
            }
            BigDecimal intAmount = intAmountMap.get(bank.getLong("id"));
            // A bank with no interest row in the map gets a null amount.
            slEntry.set("s_repayinst",intAmount);
        }
    }
}
