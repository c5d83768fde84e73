/*
 * Closes loan contracts by hand. For each contract it returns the occupied credit limit and sets
 * the contract to closed with today's date and the hand-end flag. It then closes out the
 * contract's open draw bills and returns their limits. The limit source is tried in order: the
 * contract's own creditlimit, then the bank-syndicate entries for syndicated loans, then the
 * linked loan application. The boolean built in process and passed to dealDownLoadBill decides
 * whether ordinary draw bills return their own limits, so the contract's limit is not returned a
 * second time. Draw bills are saved per contract, but the contracts are all saved together at the
 * end.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.ReturnCreditLimitInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 借款合同 - 手工结束
 */
public class LoanContractBillEndService extends AbstractTmcBizOppService {

    private static final String COMMA_CHAR = ",";
    private static final String PERIOD_CHAR = ".";
    /**
     * Fields read from cfm_loan_apply when the limit is returned through the application; they are
     * joined with commas into one select list.
     */
    private static final String[] LOAN_APPLY_PROP = {"id", "billno", "amount", "creditlimit"};
    /**
     * Fields for bond draw bills, including investor_entry subfields written as entry.field paths
     * that dealBondCreditLimit reads.
     */
    private static final String[] LOAN_BOND_PROP = {"id", "drawtype", "ishandend", "creditlimit", "drawamount",
            "occupybondlimit","closeoffdate",
            String.join(PERIOD_CHAR, "investor_entry", "e_creditlimit"),
            String.join(PERIOD_CHAR, "investor_entry", "e_creditamt"),
            String.join(PERIOD_CHAR, "investor_entry", "e_investamount")};
    /**
     * Fields for ordinary draw bills; datasource is what getLoanEntityName maps to an entity name.
     */
    private static final String[] CFM_LOAN_PROP = {"id", "drawtype", "ishandend", "datasource", "creditlimit",
            "closeoffdate","drawamount"};

    /**
     * Adds the fields the release paths read later, such as the syndicate entry limit and amount,
     * issyncdraw and lenderapplyno.
     */
    @Override
    public List<String> getSelector() {
        List<String> sl = super.getSelector();
        sl.add("contractstatus");
        sl.add("ishandend");
        sl.add("creditlimit");
        sl.add("drawamount");
        sl.add("lenderapplyno");
        sl.add("loantype");
        sl.add("amount");
        sl.add("closeoffdate");
        sl.add("issyncdraw");
        sl.add("banksyndicate_entry");
        sl.add("banksyndicate_entry.e_creditlimit");
        sl.add("banksyndicate_entry.e_creditamt");

        return sl;
    }

    public void process(DynamicObject[] contractBills) throws KDException {
        for (DynamicObject info : contractBills) {
            // Becomes true only when the contract itself returned a limit; the application path
            // leaves it false, so draw bills with a creditlimit then return their own.
            boolean creditLimitFlag = false;
            if(null != info.get("creditlimit")){
                /*释放的额度以借款合同本身为准*/
                returnCreditLimit(info);
                creditLimitFlag = true;
            } else if (LoanTypeEnum.BANKSLOAN.getValue().equals(info.get("loantype"))){
                /*银团贷款按分录额度释放*/
                creditLimitFlag = returnBanksLoanCreditLimit(info);
            } else {
                /*释放额度以申请单本身为准*/
                returnLoanApplyCreditLimit(info);
            }

            // The status is set only after the limit is returned, and the draw bills are handled
            // after that with the flag from this iteration.
            info.set("contractstatus", LoanContractStatusEnum.CLOSED.getValue());
            info.set("closeoffdate", new Date());
            info.set("ishandend", true);
            dealDownLoadBill(info, creditLimitFlag);

        }
        // Draw bills were already saved inside dealDownLoadBill; the contracts are written here in
        // one call after the whole loop.
        SaveServiceHelper.save(contractBills);

    }

    /**
     * Returns false if no syndicate entry has an e_creditlimit, or if the contract draws in sync
     * and has no credit usage record; in both cases its draw bills return their own limits.
     * Otherwise each entry returns its e_creditamt against its own limit, for example entries of
     * 500 and 300 return 500 and 300.
     */
    private boolean returnBanksLoanCreditLimit(DynamicObject contract) {
        DynamicObjectCollection bankEntries = contract.getDynamicObjectCollection("banksyndicate_entry");
        List<DynamicObject> entryCredList = bankEntries.stream().filter(entry-> entry.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(entryCredList)) {
            return false;
        }
        boolean isSynLoan = contract.getBoolean("issyncdraw");
        // With synchronized drawing, the return is made here only when
        // CreditLimitHelper.isCreditUse reports a usage for this contract id.
        if (isSynLoan){
            boolean isConcreditUse = CreditLimitHelper.isCreditUse(contract.getLong("id"), null);
            if(!isConcreditUse){
                return false;
            }
        }
        Map<Long, BigDecimal> entryReturnAmtMap = new HashMap<>(entryCredList.size());
        for (DynamicObject entryCred : entryCredList) {
            entryReturnAmtMap.put(entryCred.getLong("id"), entryCred.getBigDecimal("e_creditamt"));
        }
        ReturnCreditLimitInfo returnInfo = getReturnInfo(contract);
        returnInfo.setId(contract.getLong("id"));
        returnInfo.setEntityName( contract.getDataEntityType().getName());
        returnInfo.setLast(true);
        returnInfo.setReturnBillId(contract.getLong("id"));
        returnInfo.setEntryReturnAmtMap(entryReturnAmtMap);
        // 返还额度
        CreditLimitServiceHelper.returnCreditLimit(returnInfo);
        return true;
    }

    /**
     * 返还借款申请单额度
     * @param bill 借款合同
     */
    private void returnLoanApplyCreditLimit(DynamicObject bill) {
        // Nothing is returned when no application number is recorded. Otherwise the application is
        // found by billno, and the application's own amount, not the contract amount, is returned
        // against the application's limit.
        String lenderApplyNo = bill.getString("lenderapplyno");
        if (StringUtils.isEmpty(lenderApplyNo)) {
            return;
        }
        DynamicObject loanApply = TmcDataServiceHelper.loadSingle("cfm_loan_apply", String.join(COMMA_CHAR, LOAN_APPLY_PROP),
                new QFilter[]{new QFilter("billno", "=", lenderApplyNo)});
        if (null != loanApply && null != loanApply.get("creditlimit")) {
            CreditLimitServiceHelper.returnCreditLimit(bill,loanApply,true, loanApply.getBigDecimal("amount"),(Long)(bill.getLong("id")));
        }
    }

    /**
     * 处理放款单
     */
    private void dealDownLoadBill(DynamicObject contractBill, boolean creditLimitFlag) {
        // Only draw bills not yet in CLOSEOUT are loaded, so a bill that is already closed out is
        // neither changed nor released again.
        DynamicObject[] downLoanBills = getDrawBill(contractBill);

        // Collects the return requests from every draw bill so that they go out in one batch call
        // after the bills are saved.
        List<ReturnCreditLimitInfo> paramList = new ArrayList<>(downLoanBills.length);
        for (DynamicObject bill : downLoanBills) {
            bill.set("drawtype", DrawTypeEnum.CLOSEOUT.getValue());
            bill.set("closeoffdate", DateUtils.getCurrentDate());
            bill.set("ishandend", true);
            // Bond draw bills always return their limits, whatever the contract did; ordinary
            // bills do so only when the contract returned nothing.
            if(StringUtils.equals(bill.getDataEntityType().getName(),"cfm_loanbill_bond")){
                //债券发行
                dealBondLimit(bill,paramList);
            }else if (!creditLimitFlag && null != bill.get("creditlimit")) {
                // 合同未释放额度时，释放放款单关联的额度
                dealDownLoanLimit(bill, paramList);
            }
        }
        // Saving comes before the batch return, so the limits are released only for bills already
        // written as closed out.
        if(EmptyUtil.isNoEmpty(downLoanBills)){
            SaveServiceHelper.save(downLoanBills);
        }
        // 释放额度
        if(EmptyUtil.isNoEmpty(paramList)){
            CreditLimitServiceHelper.batchRreturnCreditLimit(paramList);
        }
    }

    /**
     * Returns the bill's drawamount in full. The entity name comes from datasource, so an unmapped
     * source leaves it null.
     */
    private void dealDownLoanLimit(DynamicObject bill, List<ReturnCreditLimitInfo> returnCreditLimitList) {
        ReturnCreditLimitInfo returnInfo = getReturnInfo(bill);
        returnInfo.setId(bill.getLong("id"));
        returnInfo.setEntityName(getLoanEntityName(bill.getString("datasource")));
        returnInfo.setLast(true);
        returnInfo.setReturnBillId(bill.getLong("id"));
        returnInfo.setReturnAmt(bill.getBigDecimal("drawamount"));
        returnCreditLimitList.add(returnInfo);
    }

    /**
     * Maps the three known data sources to their draw-bill entities; any other value, or null,
     * gives null. The map is rebuilt on each call.
     */
    private static String getLoanEntityName(String dataSource) {
        Map<String,String> entityMap = new HashMap<>();
        entityMap.put(DataSourceEnum.CFM.getValue(),"cfm_loanbill");
        entityMap.put(DataSourceEnum.INVEST.getValue(),"cim_invest_loanbill");
        entityMap.put(DataSourceEnum.IFM.getValue(),"ifm_loanbill");
        return entityMap.get(dataSource);
    }

    /**
     * A bond limit of type "loop" is first restored through changeLimitOnDelete with its primary
     * key; the investor-entry credit limits are then queued in every case.
     */
    private void dealBondLimit(DynamicObject bill, List<ReturnCreditLimitInfo> returnCreditLimitList) {
        DynamicObject limit = bill.getDynamicObject("occupybondlimit");
        if (null != limit && StringUtils.equals("loop",limit.getString("limittype"))){
            BondLimitHelper.changeLimitOnDelete(bill,bill.getDynamicObject("occupybondlimit").getPkValue());
        }
        dealBondCreditLimit(bill, returnCreditLimitList);
    }
    /**
     * 债券额度返还
     */
    private void dealBondCreditLimit(DynamicObject bill, List<ReturnCreditLimitInfo> returnCreditLimitList) {
        // Only investor entries with an e_creditlimit take part, each returning its
        // e_investamount. A bill with none of them adds nothing to the batch.
        DynamicObjectCollection investEntries = bill.getDynamicObjectCollection("investor_entry");
        List<DynamicObject> entryCredList = investEntries.stream().filter(entry-> entry.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
        if(EmptyUtil.isEmpty(entryCredList)){
            return;
        }
        Map<Long, BigDecimal> entryReturnAmtMap = new HashMap<>(entryCredList.size());
        for (DynamicObject entryCred : entryCredList) {
            entryReturnAmtMap.put(entryCred.getLong("id"), entryCred.getBigDecimal("e_investamount"));
        }

        ReturnCreditLimitInfo returnInfo = getReturnInfo(bill);
        returnInfo.setId(bill.getLong("id"));
        returnInfo.setEntityName(bill.getDataEntityType().getName());
        returnInfo.setLast(true);
        returnInfo.setReturnBillId(bill.getLong("id"));
        returnInfo.setEntryReturnAmtMap(entryReturnAmtMap);
        returnCreditLimitList.add(returnInfo);
    }

    /**
     * 构建返还额度对象
     */
    private ReturnCreditLimitInfo getReturnInfo(DynamicObject bill) {
        // Sets only the fields common to every return. Callers then add the id, entity name, last
        // flag and amount or entry map. The cast assumes that the primary key is a Long.
        ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
        param.setPreOccupy(false);
        param.setPreEntityName(bill.getDynamicObjectType().getName());
        param.setBizBillId((Long)bill.getPkValue());
        param.setReturnTime(DateUtils.getCurrentDate());
        return param;
    }

    private DynamicObject[] getDrawBill(DynamicObject contractBill) {
        // Matches draw bills whose sourcebillid is this contract and that are not already
        // CLOSEOUT. Bond contracts (cfm_loancontract_bo) read cfm_loanbill_bond, and all others
        // read cfm_loanbill.
        QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue()).
                and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue());
        if (StringUtils.equals(contractBill.getDataEntityType().getName(), "cfm_loancontract_bo")) {
            return TmcDataServiceHelper.load("cfm_loanbill_bond", String.join(COMMA_CHAR, LOAN_BOND_PROP), qFilter.toArray());
        }

        return TmcDataServiceHelper.load("cfm_loanbill", String.join(COMMA_CHAR, CFM_LOAN_PROP), qFilter.toArray());
    }

    /**
     * 释放额度
     */
    private void returnCreditLimit(DynamicObject bill) {
        // The contract serves both as the business bill and as the occupying bill, and its
        // drawamount is returned with today's date.
        CreditLimitServiceHelper.returnCreditLimit(bill,bill,false, bill.getBigDecimal("drawamount"),bill.getLong("id"),true,DateUtils.getCurrentDate());
    }
}
