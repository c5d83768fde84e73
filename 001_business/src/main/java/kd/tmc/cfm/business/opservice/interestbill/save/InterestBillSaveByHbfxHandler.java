/*
 * Fills in a batch of interest bills for a combined principal-and-interest repayment from the save
 * operation's string variables, then works out the predicted interest against the source loan
 * bill. doFilter lets the handler run only when the repaymentFlag variable is "true"; doProcess
 * then handles each bill in turn, and doBeforeCommit does nothing. For each bill, the variables
 * supply category, status, dates, bank accounts and actual interest. The loan bill loaded through
 * sourcebillid supplies the start date and the interest calculation, and syndicate bank entries
 * take their amounts from a JSON map.
 */
package kd.tmc.cfm.business.opservice.interestbill.save;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.helper.CfmSecondFieldDevHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillSaveByHbfxHandler extends AbstractBusinessBatchHandler {

    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        InterestBillSaveParam inParam = (InterestBillSaveParam) param.getInParam();
        Map<String, String> operationVariable = inParam.getOperationVariable();
        for (DynamicObject interestEntity : bizBills) {
            doPayprinandinteBotp(interestEntity, operationVariable);
        }
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
    }

    //付本息
    private void doPayprinandinteBotp(DynamicObject interestEntity,Map<String, String> operationVariable){
        interestEntity.set("instbillctg",InterestbillctgEnum.PAYPRINANDINTE.getValue());
        interestEntity.set("combineinst",operationVariable.get("e_combineinst"));
        interestEntity.set("isrelcash",operationVariable.get("isrelcash"));
        // Long.parseLong throws NumberFormatException when repaymentId is missing or not numeric,
        // which aborts the save for the whole batch.
        interestEntity.set("repaymentid",Long.parseLong(operationVariable.get("repaymentId")));
        // bizDate must use the yyyyMMdd pattern; the interest calculation further down uses this
        // bizdate as its end date, not endinstdate.
        Date repaymentDate = DateUtils.stringToDate(operationVariable.get("bizDate"),"yyyyMMdd");
        interestEntity.set("bizdate",repaymentDate);
        interestEntity.set("billstatus", BillStatusEnum.SUBMIT.getValue());
        Date endinstdate = DateUtils.getLastDay(repaymentDate,1);
        if (Boolean.parseBoolean(operationVariable.get("isFinleaseInit"))){
            interestEntity.set("isinit","1");
        }
        interestEntity.set("endinstdate",endinstdate);
        String accountBank = operationVariable.get("accountbank");
        if (EmptyUtil.isNoEmpty(accountBank)) {
            // Only the id field is loaded, so the bill stores a reference to the bank account; an
            // empty value skips the field, and a non-numeric value throws.
            DynamicObject accountBankF7 = TmcDataServiceHelper.loadSingle(Long.valueOf(Long.parseLong(accountBank)), "bd_accountbanks", "id");
            interestEntity.set("instbankacct",accountBankF7);
        }
        String loanerAcctBank = operationVariable.get("loaneracctbank");
        if (EmptyUtil.isNoEmpty(loanerAcctBank)) {
            DynamicObject loanerAcctBankF7 = TmcDataServiceHelper.loadSingle(Long.valueOf(Long.parseLong(loanerAcctBank)), "bd_accountbanks", "id");
            interestEntity.set("loaneracctbank",loanerAcctBankF7);
        }
        // actinterest is required, because new BigDecimal(null) throws NullPointerException; with
        // a convert rate of one, the converted amount equals the actual amount.
        interestEntity.set("actualinstamt",new BigDecimal(operationVariable.get("actinterest")));
        interestEntity.set("convertrate", BigDecimal.ONE);
        interestEntity.set("convertintamt",new BigDecimal(operationVariable.get("actinterest")));
        Long sourcebillid = interestEntity.getLong("sourcebillid");
        IntBillExtInfo intBill;
        // The loan bill is used without a null check, so a sourcebillid with no loan bill fails on
        // the next line.
        DynamicObject loandBill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_loanbill");
        Date newEndInstDate = loandBill.getDate("endinstdate");
        // 起息日=贷款单上一反息到日的下一天
        if (EmptyUtil.isNoEmpty(newEndInstDate)) {
            interestEntity.set("startinstdate", DateUtils.getNextDay(newEndInstDate, 1));
        } else {
            // When the loan has no previous interest end date, interest starts from the loan's own
            // start-of-interest date.
            interestEntity.set("startinstdate", loandBill.getDate("startintdate"));
        }
        // Second-development fields are applied before the bank entries and the interest
        // calculation, so both see the values they set.
        CfmSecondFieldDevHelper.dealTarBillSecondDev(interestEntity, operationVariable);
        setInerestSlBankEntry(interestEntity, operationVariable.get("slbankamount"));
        // Repayment ways accepted by checkRepayWay take the interest info for the next repayment
        // sequence number; all other ways compute interest below.
        if (RepaymentbillHelper.checkRepayWay(loandBill.getString("repaymentway"))) {
            intBill = RepaymentbillHelper.getLoanRepayIntBillInfo(loandBill, RepaymentbillHelper.getRepaySeqNo(sourcebillid));
        } else {
            BigDecimal notRepayAmt = loandBill.getBigDecimal("notrepayamount");
            String repayAmtParam = operationVariable.get("repayAmt");
            // 提前还款
            if (EmptyUtil.isNoEmpty(repayAmtParam) && new BigDecimal(repayAmtParam).compareTo(notRepayAmt) != 0) {
                // For example, with notrepayamount 1000 and repayAmt 400, interest is computed on
                // 400 up to bizdate. With repayAmt 1000, or 1000.00 (compareTo ignores scale), the
                // full-period branch runs from startinstdate to bizdate.
                Date endDate = interestEntity.getDate("bizdate");
                intBill = InterestCalcHelper.callInt(loandBill, endDate, new BigDecimal(repayAmtParam));
            } else {
                Date beginDate = interestEntity.getDate("startinstdate");
                Date endDate = interestEntity.getDate("bizdate");
                intBill = InterestCalcHelper.callInt(InterestCalcRequest.build(loandBill, beginDate, endDate));
            }
        }
        // A null result keeps every field set above but leaves predictinstamt and the detail
        // entries unset.
        if(intBill == null){
            return;
        }
        interestEntity.set("predictinstamt", intBill.getAmount());
        DynamicObjectCollection entrys = interestEntity.getDynamicObjectCollection("entrys");
        // Detail rows from the calculation are appended to the existing entrys collection, so any
        // rows already present stay.
        if(EmptyUtil.isNoEmpty(intBill.getDetails())){
            InterestCalcHelper.addDetail(entrys, intBill.getExtDetails(), loandBill);
        }
    }

    @Override
    public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
        return ((InterestBillSaveParam) param.getInParam()).isByHbfx();
    }

    /**
     * 利息付息/付息网银商行银行账号分录, 根据付息表体对应的银行金额填一个金额
     *
     * @param interestEntity
     * @param slBankAmountMap 表体对应的银行的金额
     */
    private void setInerestSlBankEntry(DynamicObject interestEntity, String slBankAmountMap) {
        // slBankAmountMap is a JSON object string; when it is null or empty, the syndicate entries
        // keep their current amounts.
        Map slAmountMap = JSON.parseObject(slBankAmountMap, Map.class);
        if (EmptyUtil.isEmpty(slAmountMap)) {
            return;
        }
        DynamicObjectCollection slBankEntrys = interestEntity.getDynamicObjectCollection("slentryentity");
        if (EmptyUtil.isEmpty(slBankEntrys) || EmptyUtil.isEmpty(slAmountMap)) {
            return;
        }
        BigDecimal intAmount;
        for (DynamicObject slBankEntry : slBankEntrys) {
            DynamicObject bank = slBankEntry.getDynamicObject("s_bank");
            if (EmptyUtil.isEmpty(bank)) {
                continue;
            }
            // Entries with no bank, or with no amount for the bank's id, are skipped and keep
            // their current values.
            Object value = slAmountMap.get(bank.getLong("id"));
            if (EmptyUtil.isEmpty(value)) {
                continue;
            }
            intAmount = BigDecimal.ZERO;
            // fastjson yields Integer for small whole numbers and BigDecimal for decimals. For
            // example, 5 becomes 5 and 12.5 stays 12.5, while any other type leaves the amount at
            // zero.
            if (value instanceof Integer) {
                intAmount = new BigDecimal(String.valueOf(value));
            } else if (value instanceof BigDecimal) {
                intAmount = (BigDecimal) value;
            }
            // Repaid interest and converted amount are set equal, matching the convert rate of one
            // set on the header.
            slBankEntry.set("s_repayinst", intAmount);
            slBankEntry.set("s_convertintamt", intAmount);
        }
    }

}
