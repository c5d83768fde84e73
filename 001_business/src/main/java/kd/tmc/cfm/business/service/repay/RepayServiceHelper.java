/*
 * Returns credit limit that loans used when a repayment bill is processed, and cancels such
 * returns. Loan-type sources (cfm, fl, invest, ifm) resolve each repaid loan bill to a return
 * target: the loan bill itself, its loan contract, or the per-line limits of its bank syndicate
 * entries. Bond sources split the repay amount across investor lines in proportion to their
 * available investment. Each path gathers ReturnCreditLimitInfo objects into a list and passes the
 * whole list in one batch call to CreditLimitServiceHelper, and skips that call when the list is
 * empty. The static field lists are the only shared state.
 */
package kd.tmc.cfm.business.service.repay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.ReturnCreditLimitInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepayServiceHelper {

    /**
     * Loan bill fields for buildCreditParamCfm: header limit, syndicate lines with their bank
     * limits and the contract link, which is what the cancel path needs to pick a target.
     */
    private static String[] SEL_FIELDS = new String[]{"id", "creditlimit", "datasource", "loancontractbill",
            "banksyndicate_entry", "banksyndicate_entry.e_bankcreditlimit", "banksyndicate_entry.e_shareamount",
            "drawamount", "currency", "productfactory", "productfactory.isloancommit"};

    /**
     * Bond fields for returnCreditLimitFromBond: the currency sets the rounding precision, and the
     * investor lines give the limit and the available amount used for the proportional split.
     */
    private static final String SELECT_BOND_PROP = "id,billno,currency,notrepayamount,drawamount," +
            "investor_entry.e_creditlimit,investor_entry.e_investamount,investor_entry.e_avalinvestamt";

    /**
     * 归还额度
     *
     * @param repayBill 还款单
     */
    public static void returnCreditLimit(DynamicObject repayBill) {
        // Only these four loan-type sources and bonds return limit; any other data source returns
        // nothing.
        String dataSource = repayBill.getString("datasource");
        if (DataSourceEnum.isCfm(dataSource) || DataSourceEnum.isFl(dataSource)
                || DataSourceEnum.isInvest(dataSource) || DataSourceEnum.isIfm(dataSource)) {
            returnCreditLimitFromCfm(repayBill);
        } else if (DataSourceEnum.isBond(dataSource)) {
            returnCreditLimitFromBond(repayBill);
        }
    }


    /**
     * 返额
     * @param repayBill 还款单
     */
    public static void returnCreditLimitFromCfm(DynamicObject repayBill) {
        DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
        Map<Long, BigDecimal> slBankAmountMap = new HashMap<>();
        // For syndicated loans this builds a bank id to repay amount map from rows that have both
        // a loan bill and an amount; if two rows name the same bank, the later row wins. Other
        // loans keep an empty map, so no syndicate line matches further down.
        if (LoanTypeEnum.isBanksLoan(repayBill.getString("loantype"))) {
            DynamicObjectCollection slBankEntrys = repayBill.getDynamicObjectCollection("slentryentity");
            slBankAmountMap = slBankEntrys.stream().filter(entry -> EmptyUtil.isNoEmpty(entry.getDynamicObject("s_loanbillno")) &&
                    EmptyUtil.isNoEmpty(entry.getBigDecimal("s_repayamount")))
                    .collect(Collectors.toMap(entry -> entry.getDynamicObject("s_bank").getLong("id"),
                            entry -> entry.getBigDecimal("s_repayamount"), (a, b) -> b));
        }
        // Keyed by loan bill id, so a loan bill repeated in the loans entry keeps the amount of
        // its last row. This is the amount used when the limit goes back to the loan bill itself.
        HashMap<Long, BigDecimal> repayMap = entrys.stream().collect(HashMap::new, (m, v) ->
        {
            m.put(v.getDynamicObject("e_loanbill").getLong("id"),
                    v.getBigDecimal("e_repayamount"));
        }, HashMap::putAll);

        // Same keys, but holding the converted repay amount, which is what is returned when the
        // target is the contract.
        HashMap<Long, BigDecimal> repayConTractMap = entrys.stream().collect(HashMap::new, (m, v) ->
        {
            m.put(v.getDynamicObject("e_loanbill").getLong("id"),
                    v.getBigDecimal("e_convertrepayamt"));
        }, HashMap::putAll);

        Set<Object> loandIds = entrys.stream().map(entry -> entry.getDynamicObject("e_loanbill").getPkValue())
                .collect(Collectors.toSet());


        // The loop runs over these reloaded bills, so a loans row whose bill does not load adds
        // nothing.
        DynamicObject[] LoandBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", "amount",
                        "notrepayamount", "creditlimit", "datasource", "loancontractbill",
                        "banksyndicate_entry", "banksyndicate_entry.e_bankcreditlimit",
                        "banksyndicate_entry.e_shareamount", "banksyndicate_entry.e_bank", "drawamount",
                        "currency", "productfactory", "productfactory.isloancommit"),
                new QFilter[]{new QFilter("id", "in", loandIds)});

        //查询合同额度
        Set<Object> contractIds = Arrays.stream(LoandBills).filter(
                        loanBill -> EmptyUtil.isNoEmpty(loanBill.getDynamicObject("loancontractbill")))
                .map(loanBill -> loanBill.getDynamicObject("loancontractbill").getPkValue())
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> contractMap = getContractMap(contractIds);


        List<ReturnCreditLimitInfo> paramList = new ArrayList<>();

        // Each loan bill starts with itself as the target: its own id, an entity name chosen by
        // data source, its own unpaid amount and the plain repay amount. The branches below may
        // move the target to the contract.
        for (DynamicObject loandBill : LoandBills) {
            Long creditUseSourceBillId = loandBill.getLong("id");
            BigDecimal returnAmt = repayMap.get(creditUseSourceBillId);
            String entityName = getLoanEntityName(loandBill.getString("datasource"));
            BigDecimal notRepayAmount = loandBill.getBigDecimal("notrepayamount");

            Map<Long, BigDecimal> entryReturnAmtMap = null;
            //银团额度判定
            DynamicObjectCollection bankSyndicateEntry = loandBill.getDynamicObjectCollection("banksyndicate_entry");
            // Only syndicate lines that carry their own bank limit count as a loan-level limit.
            List<DynamicObject> loanbillCreditLimitEntry = bankSyndicateEntry.stream()
                    .filter(entry -> entry.getDynamicObject("e_bankcreditlimit") != null).collect(Collectors.toList());

            //是否是合同额度
            boolean isContractCreditLimit = false;
            // Because && binds tighter than ||, the contract branch runs when the loan bill has no
            // limit at all. It also runs when the bill has a limit but no audited credit-use
            // record exists for it.
            if (EmptyUtil.isEmpty(loandBill.get("creditlimit")) && EmptyUtil.isEmpty(loanbillCreditLimitEntry) ||
                    !isCreditUse(loandBill.getLong("id"), null)) {
                //无额度归还使用额度，退额度归还至合同上
                DynamicObject loandContract = loandBill.getDynamicObject("loancontractbill");
                if (EmptyUtil.isNoEmpty(loandContract)) {
                    // contractMap holds the contracts of all loan bills linked to a contract.
                    DynamicObject contract = contractMap.get(loandContract.getLong("id"));
                    // The contract's limit can sit on its header or on its own syndicate lines
                    // (e_creditlimit); bankSyndicateEntry is reused here for the contract's lines.
                    DynamicObject creditLimit = contract.getDynamicObject("creditlimit");
                    bankSyndicateEntry = contract.getDynamicObjectCollection("banksyndicate_entry");
                    List<DynamicObject> entryCredList = bankSyndicateEntry.stream()
                            .filter(entry -> entry.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
                    if (EmptyUtil.isNoEmpty(entryCredList) || EmptyUtil.isNoEmpty(creditLimit)) {
                        isContractCreditLimit = true;
                        // When a cyclic loan contract holds the limit, the loan bill is skipped
                        // and no return info is added for it.
                        if (contract.getBoolean("iscycleloan")) {
                            continue;
                        }
                    }
                    // The target switches to the contract here even if the contract has no limit.
                    // The unpaid base is the contract's unpaid plus undrawn amount, so 0 + 0 marks
                    // the return as the last one.
                    notRepayAmount = contract.getBigDecimal("notrepayamount").add(contract.getBigDecimal("notdrawamount"));
                    entityName = getConEntityName(loandBill.getString("datasource"));
                    creditUseSourceBillId = loandContract.getLong("id");
                    returnAmt = repayConTractMap.get(loandBill.getLong("id"));
                    // Each contract line that has a share amount and whose bank is in the
                    // syndicate repay map gets that bank's whole repay amount, keyed by line id.
                    // Lines without a match are left out, so the map can end up empty.
                    if (EmptyUtil.isNoEmpty(entryCredList)) {
                        entryReturnAmtMap = new HashMap<>(entryCredList.size());
                        for (DynamicObject entryCred : entryCredList) {
                            BigDecimal shareAmount = entryCred.getBigDecimal("e_shareamount");
                            if (EmptyUtil.isEmpty(shareAmount)) {
                                continue;
                            }
                            DynamicObject bank = entryCred.getDynamicObject("e_bank");
                            if (EmptyUtil.isEmpty(bank) || !slBankAmountMap.containsKey(bank.getLong("id")) || EmptyUtil.isEmpty(bank.getLong("id"))) {
                                continue;
                            }
                            entryReturnAmtMap.put(entryCred.getLong("id"), slBankAmountMap.get(bank.getLong("id")));
                        }
                    }

                }
            }
            // When no contract limit was found but the loan bill has limited syndicate lines of
            // its own, every target field is reset to the loan bill. This undoes any switch made
            // above, and the split then uses the loan's own lines with the same bank-matching
            // rule.
            if (!isContractCreditLimit && EmptyUtil.isNoEmpty(loanbillCreditLimitEntry)) {

                entryReturnAmtMap = new HashMap<>(loanbillCreditLimitEntry.size());
                creditUseSourceBillId = loandBill.getLong("id");
                entityName = getLoanEntityName(loandBill.getString("datasource"));
                notRepayAmount = loandBill.getBigDecimal("notrepayamount");
                returnAmt = repayMap.get(creditUseSourceBillId);

                for (DynamicObject entryCred : loanbillCreditLimitEntry) {
                    BigDecimal shareAmount = entryCred.getBigDecimal("e_shareamount");
                    if (EmptyUtil.isEmpty(shareAmount)) {
                        continue;
                    }
                    DynamicObject bank = entryCred.getDynamicObject("e_bank");
                    if (EmptyUtil.isEmpty(bank) || !slBankAmountMap.containsKey(bank.getLong("id")) || EmptyUtil.isEmpty(bank.getLong("id"))) {
                        continue;
                    }
                    entryReturnAmtMap.put(entryCred.getLong("id"), slBankAmountMap.get(bank.getLong("id")));
                }
            }
            // A return is sent only if a limit exists on the loan header, on its lines or on the
            // contract. A loan with none of these adds nothing, even after the contract branch
            // ran.
            if (!EmptyUtil.isEmpty(loandBill.get("creditlimit")) || !EmptyUtil.isEmpty(loanbillCreditLimitEntry) || isContractCreditLimit) {
                ReturnCreditLimitInfo returnInfo = RepayServiceHelper.getReturnInfo(repayBill);
                // A per-line map, even an empty one, replaces the header amount; without a map the
                // single return amount is used.
                if (entryReturnAmtMap != null) {
                    returnInfo.setEntryReturnAmtMap(entryReturnAmtMap);
                } else {
                    returnInfo.setReturnAmt(returnAmt);
                }
                returnInfo.setId(creditUseSourceBillId);
                returnInfo.setEntityName(entityName);
                // compareTo ignores scale, so an unpaid amount of 0.00 also counts as zero and
                // marks this as the last return.
                returnInfo.setLast(notRepayAmount.compareTo(BigDecimal.ZERO) == 0);
                returnInfo.setReturnBillId(creditUseSourceBillId);
                returnInfo.setBizBillId(repayBill.getLong("id"));
                paramList.add(returnInfo);
            }
        }

        if (paramList.size() > 0) {
            CreditLimitServiceHelper.batchRreturnCreditLimit(paramList);
        }
    }


    public static void returnCreditLimitFromBond(DynamicObject repayBill) {

        DynamicObjectCollection entries = repayBill.getDynamicObjectCollection("loans");
        // Bond id to repay amount; if the same bond appears in several rows, its last row wins.
        HashMap<Long, BigDecimal> repayMap = entries.stream().collect(HashMap::new, (m, v) ->
        {
            m.put(v.getDynamicObject("e_loanbill").getLong("id"),
                    v.getBigDecimal("e_repayamount"));
        }, HashMap::putAll);

        Set<Object> bondIds = entries.stream().map(entry -> entry.getDynamicObject("e_loanbill").getPkValue())
                .collect(Collectors.toSet());


        DynamicObject[] bondBills = TmcDataServiceHelper.load("cfm_loanbill_bond", SELECT_BOND_PROP,
                new QFilter[]{new QFilter("id", "in", bondIds)});
        List<ReturnCreditLimitInfo> paramList = new ArrayList<>(10);

        for (DynamicObject bondBill : bondBills) {
            DynamicObjectCollection investEntries = bondBill.getDynamicObjectCollection("investor_entry");
            List<DynamicObject> entryCredList = investEntries.stream()
                    .filter(entry -> entry.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
            // Bonds with no investor line that carries a limit are skipped entirely.
            if (EmptyUtil.isEmpty(entryCredList)) {
                //无额度，跳过
                continue;
            }
            BigDecimal returnAmt = repayMap.get(bondBill.getLong("id"));
            // The currency's amount precision sets the scale of each investor's share.
            int currencyPres = bondBill.getDynamicObject("currency").getInt("amtprecision");

            // These are audited, non-buyback repayment bills against this bond. Their repay
            // amounts are added back to the bond's current unpaid amount to rebuild the base that
            // each share is divided by.
            DynamicObjectCollection repayments = QueryServiceHelper.query("cfm_repaymentbill",
                    "id," + String.join(".", "loans", "e_repayamount"), new QFilter[]{
                            new QFilter(String.join(".", "loans", "e_loanbill"), "=", bondBill.getLong("id"))
                                    .and("isbuyback", "=", false)
                                    .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())});

            BigDecimal sumRepayAmt = repayments.stream().map(repayment ->
                    repayment.getBigDecimal(String.join(".", "loans", "e_repayamount"))).reduce(BigDecimal.ZERO, BigDecimal::add);

            // Example: unpaid 700 plus audited repayments 300 gives a base of 1000. A line with
            // 300 available, a repay of 100 and precision 2 gets 300×100/1000 = 30.00. A zero base
            // makes divide throw ArithmeticException.
            BigDecimal notRepayAmount = bondBill.getBigDecimal("notrepayamount").add(sumRepayAmt);
            Map<Long, BigDecimal> entryReturnAmtMap = new HashMap<>(entryCredList.size());
            for (DynamicObject entryCred : entryCredList) {
                BigDecimal avaInvestAmt = entryCred.getBigDecimal("e_avalinvestamt");
                //投资额占比分配还款金额
                entryReturnAmtMap.put(entryCred.getLong("id"), avaInvestAmt.multiply(returnAmt).divide(notRepayAmount, currencyPres, RoundingMode.HALF_UP));
            }
            ReturnCreditLimitInfo returnInfo = RepayServiceHelper.getReturnInfo(repayBill);
            returnInfo.setId(bondBill.getLong("id"));
            returnInfo.setEntityName(bondBill.getDataEntityType().getName());
            // The last flag uses the bond's own unpaid amount, not the rebuilt base.
            returnInfo.setLast(bondBill.getBigDecimal("notrepayamount").compareTo(BigDecimal.ZERO) == 0);
            returnInfo.setReturnBillId(bondBill.getLong("id"));
            returnInfo.setEntryReturnAmtMap(entryReturnAmtMap);
            paramList.add(returnInfo);
        }
        if (EmptyUtil.isNoEmpty(paramList)) {
            CreditLimitServiceHelper.batchRreturnCreditLimit(paramList);
        }
    }


    /**
     * 获取归还额度信息
     *
     * @param bill 单据
     * @return 实例实体
     */
    public static ReturnCreditLimitInfo getReturnInfo(DynamicObject bill) {
        // Fills the fields that every return shares: no pre-occupation, the repay bill's type as
        // the previous entity, and its bizdate as the return time. Callers then set the target,
        // the amounts and the last flag.
        ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
        param.setPreOccupy(false);
        param.setPreEntityName(bill.getDynamicObjectType().getName());
        // The primary key is cast to Long; returnCreditLimitFromCfm later sets the same field
        // again from getLong("id").
        param.setBizBillId((Long) bill.getPkValue());
        param.setReturnTime(bill.getDate("bizdate"));
        return param;
    }

    /**
     * Loads loan contracts by id and keys them by id. A null or empty id set returns an empty map
     * without querying.
     */
    private static Map<Long, DynamicObject> getContractMap(Set<Object> contractIds) {
        // 查询合同
        Map<Long, DynamicObject> loanConMap = new HashMap<>(16);
        if (contractIds == null || contractIds.size() == 0) {
            return loanConMap;
        }
        // Syndicate entry fields are loaded as well, so callers can check both header limits and
        // line limits on the contract.
        DynamicObject[] loanConArr = TmcDataServiceHelper.load("cfm_loancontractbill", String.join(",",
                        "creditlimit", "notrepayamount", "notdrawamount", "e_bank", "e_shareamount", "e_creditlimit", "iscycleloan"),
                new QFilter[]{new QFilter("id", "in", contractIds)});
        for (DynamicObject loanCon : loanConArr) {
            loanConMap.put(loanCon.getLong("id"), loanCon);
        }
        return loanConMap;
    }


    /**
     * 批量取消归还额度
     *
     * @param repayBill 还款单
     */
    public static void batchCancelReturnCreditLimit(DynamicObject repayBill) {
        // Sources are matched by exact value equality; any value other than bond, cfm, fl, invest
        // or ifm cancels nothing.
        String dataSource = repayBill.getString("datasource");
        DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
        Set<Object> loandIds = entrys.stream().map(entry -> entry.getDynamicObject("e_loanbill").getPkValue())
                .collect(Collectors.toSet());
        List<ReturnCreditLimitInfo> paramList = new ArrayList<>();
        if (DataSourceEnum.BOND.getValue().equals(dataSource)) {
            DynamicObject[] bondBills = TmcDataServiceHelper.load("cfm_loanbill_bond",
                    "id,billno,investor_entry.e_creditlimit",
                    new QFilter[]{new QFilter("id", "in", loandIds)});
            for (DynamicObject bondBill : bondBills) {
                DynamicObjectCollection investEntrys = bondBill.getDynamicObjectCollection("investor_entry");
                // Only bonds with at least one investor line carrying a limit are cancelled, and
                // each bond is both the target and the return bill.
                long creditEntrys = investEntrys.stream().filter(entry -> entry.getDynamicObject("e_creditlimit") != null).count();
                if (creditEntrys > 0) {
                    ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
                    param.setId((Long) bondBill.getPkValue());
                    param.setEntityName(bondBill.getDataEntityType().getName());
                    param.setPreOccupy(false);
                    param.setReturnBillId(bondBill.getLong("id"));
                    param.setBizBillId(repayBill.getLong("id"));
                    paramList.add(param);
                }
            }
        } else if (DataSourceEnum.CFM.getValue().equals(dataSource) || DataSourceEnum.FL.getValue().equals(dataSource)
                || DataSourceEnum.INVEST.getValue().equals(dataSource) || DataSourceEnum.IFM.getValue().equals(dataSource)) {
            // Appends its entries to the same paramList that the batch cancel below sends.
            buildCreditParamCfm(repayBill, paramList);
        }
        if (paramList.size() > 0) {
            CreditLimitServiceHelper.batchCancelReturnCreditLimit(paramList);
        }
    }

    /**
     * For each repaid loan bill, picks the bill whose limit return is cancelled: the loan bill if
     * it has a limit and an audited credit use, otherwise a contract with a header or line limit,
     * otherwise the loan bill again if it has limited syndicate lines.
     */
    private static void buildCreditParamCfm(DynamicObject repayBill, List<ReturnCreditLimitInfo> paramList) {
        DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
        Set<Object> loanIds = entrys.stream().map(entry -> entry.getDynamicObject("e_loanbill").getPkValue())
                .collect(Collectors.toSet());
        DynamicObject[] LoanBills = TmcDataServiceHelper.load("cfm_loanbill",
                String.join(",", SEL_FIELDS), new QFilter[]{new QFilter("id", "in", loanIds)});


        //查询合同额度
        Set<Object> contractIds = Arrays.stream(LoanBills).filter(
                        loanBill -> EmptyUtil.isNoEmpty(loanBill.getDynamicObject("loancontractbill")))
                .map(loanBill -> loanBill.getDynamicObject("loancontractbill").getLong("id"))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> contractMap = getContractMap(contractIds);
        // id and entityName are declared outside the loop, but every branch that sets isReturn
        // also sets them before they are read.
        Long id = null;
        String entityName = null;
        for (DynamicObject loanBill : LoanBills) {
            DynamicObjectCollection bankSyndicateEntry = loanBill.getDynamicObjectCollection("banksyndicate_entry");
            List<DynamicObject> entryCredList = bankSyndicateEntry.stream()
                    .filter(entry -> entry.getDynamicObject("e_bankcreditlimit") != null).collect(Collectors.toList());

            boolean isReturn = false;
            if ((EmptyUtil.isNoEmpty(loanBill.get("creditlimit")) || EmptyUtil.isNoEmpty(entryCredList)) &&
                    isCreditUse(loanBill.getLong("id"), null)) {
                isReturn = true;
                entityName = getLoanEntityName(loanBill.getString("datasource"));
                id = loanBill.getLong("id");

            } else {
                //无额度归还使用额度，退额度归还至合同上
                DynamicObject contractBill = loanBill.getDynamicObject("loancontractbill");
                // A loan bill without a limit-backed use and without a contract is skipped.
                if (EmptyUtil.isEmpty(contractBill)) {
                    continue;
                }
                long loanContractId = contractBill.getLong("id");
                DynamicObject contract = contractMap.get(loanContractId);

                // contractMap covers the contracts of all loan bills linked to a contract.
                if (EmptyUtil.isNoEmpty(contract.getDynamicObject("creditlimit"))) {
                    isReturn = true;
                } else {
                    bankSyndicateEntry = contract.getDynamicObjectCollection("banksyndicate_entry");
                    List<DynamicObject> conEntryCredList = bankSyndicateEntry.stream()
                            .filter(entry -> entry.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
                    if (EmptyUtil.isNoEmpty(conEntryCredList)) {
                        isReturn = true;
                    }
                }
                // The target becomes the contract even when isReturn is still false; the fallback
                // below may replace it.
                entityName = getConEntityName(loanBill.getString("datasource"));

                id = contract.getLong("id");
            }

            // If the contract carries no limit, the loan bill's own syndicate lines bring the
            // target back to the loan bill. entryCredList always holds the loan's own lines.
            if (!isReturn) {
                if (EmptyUtil.isNoEmpty(entryCredList)) {
                    isReturn = true;
                    id = loanBill.getLong("id");
                    entityName = getLoanEntityName(loanBill.getString("datasource"));
                }
            }
            // Each cancel entry has no pre-occupation, uses the target as both id and return bill,
            // and carries the repay bill as the business bill.
            if (isReturn) {
                ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
                param.setId(id);
                param.setEntityName(entityName);
                param.setPreOccupy(false);
                param.setReturnBillId(id);
                param.setBizBillId(repayBill.getLong("id"));
                paramList.add(param);
            }
        }
    }

    /**
     * 取消归还额度
     *
     * @param repay      还款单
     * @param loanBillF7 还款对象
     */
    public static void cancelReturnCreditLimit(DynamicObject repay, DynamicObject loanBillF7) {
        // Cancels the return for one repaid bill. Bonds cancel against themselves; other sources
        // cancel against the loan bill or, when it has no header limit, against its contract.
        String dataSource = repay.getString("datasource");
        String entityName;
        if (DataSourceEnum.BOND.getValue().equals(dataSource)) {
            DynamicObject bill = TmcDataServiceHelper.loadSingle(loanBillF7.getPkValue(),
                    "cfm_loanbill_bond", "id,billno,investor_entry.e_creditlimit");
            DynamicObjectCollection investEntrys = bill.getDynamicObjectCollection("investor_entry");
            long creditEntrys = investEntrys.stream().filter(entry -> entry.getDynamicObject("e_creditlimit") != null).count();
            if (creditEntrys > 0) {
                CreditLimitServiceHelper.cancelReturnCreditLimit(repay, bill, false, null,
                        bill.getLong("id"));
            }
        } else {
            // For non-bond sources this always loads from cfm_loanbill and checks only the header
            // creditlimit; syndicate lines are not consulted here.
            DynamicObject bill = TmcDataServiceHelper.loadSingle(loanBillF7.getPkValue(),
                    "cfm_loanbill", "id,billno,creditlimit,loancontractbill");
            entityName = "cfm_loanbill";
            Long creditUseSourceBillId = bill.getLong("id");
            if (EmptyUtil.isEmpty(bill.get("creditlimit"))) {
                //借款单无额度时退至合同额度
                DynamicObject loandContract = bill.getDynamicObject("loancontractbill");
                // Nothing is cancelled when the loan has no contract, or when the contract has no
                // header limit.
                if (EmptyUtil.isEmpty(loandContract)) {
                    return;
                }
                DynamicObject creditLimit = loandContract.getDynamicObject("creditlimit");
                if (EmptyUtil.isEmpty(creditLimit)) {
                    return;
                }
                entityName = "cfm_loancontractbill";
                creditUseSourceBillId = loandContract.getLong("id");
            }
            // The target is reloaded from its own entity and passed as the source bill; the loan
            // bill id is passed last in both cases.
            DynamicObject srcbill = TmcDataServiceHelper.loadSingle(creditUseSourceBillId, entityName, "id,billno");
            CreditLimitServiceHelper.cancelReturnCreditLimit(repay, srcbill, false, null,
                    bill.getLong("id"));
        }
    }

    /**
     * Builds the lookup on every call; any data source not listed returns null.
     */
    private static String getLoanEntityName(String dataSource) {
        Map<String, String> entityMap = new HashMap<>();
        entityMap.put(DataSourceEnum.CFM.getValue(), "cfm_loanbill");
        entityMap.put(DataSourceEnum.INVEST.getValue(), "cim_invest_loanbill");
        entityMap.put(DataSourceEnum.IFM.getValue(), "ifm_loanbill");
        return entityMap.get(dataSource);
    }

    /**
     * Same lookup for contract entities; unlike the loan map, this one also has an entry for FL.
     */
    private static String getConEntityName(String dataSource) {
        Map<String, String> entityMap = new HashMap<>();
        entityMap.put(DataSourceEnum.CFM.getValue(), "cfm_loancontractbill");
        entityMap.put(DataSourceEnum.INVEST.getValue(), "cim_invest_contract");
        entityMap.put(DataSourceEnum.IFM.getValue(), "ifm_loancontractbill");
        entityMap.put(DataSourceEnum.FL.getValue(), "fl_leasecontractbill");
        return entityMap.get(dataSource);
    }

    /**
     * True when an audited cfm_credituse record points to this bill, meaning limit was actually
     * used through it.
     */
    private static boolean isCreditUse(long billid, Set<Long> entryIds) {

        QFilter filter = new QFilter("sourcebillid", "=", billid)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // An entry id set narrows the check to those entries; every caller here passes null, so
        // only the bill-level check runs.
        if (EmptyUtil.isNoEmpty(entryIds)) {
            filter.and("sourcebillentryid", "in", entryIds);
        }
        return QueryServiceHelper.exists("cfm_credituse", new QFilter[]{filter});

    }
}
