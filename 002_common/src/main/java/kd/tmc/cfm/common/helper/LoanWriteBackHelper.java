/*
 * Writes loan bill changes back to the bill and to its loan contract. Each writeBack overload
 * first prepares the bill: it is reloaded from the bond entity when its loan type is bond, and a
 * freshly loaded contract is attached to it. A fixed chain of write services then runs over the
 * bill, and the bill and its contract are saved. The contract helpers recompute the contract
 * totals from its audited, confirmed loan bills. They also keep the contract's drawdown plan in
 * step with one loan bill, rebuilding the plan from every loan bill on the contract when no entry
 * matches it.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.service.writeback.LoanBillExtendWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillIntBillWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillIntPlanWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillNoFixedTermWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillPreIntBillWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillRateAdjustFreeRateWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillRateAdjustWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillRepayBillWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillRepayPlanWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillStatusWriteService;
import kd.tmc.cfm.common.service.writeback.LoanBillWriteServiceChain;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc: 放款单数据回写工具类
 **/

public class LoanWriteBackHelper {

    private final static Log logger = LogFactory.getLog( LoanWriteBackHelper.class );
    /**
     * Columns read for each loan bill when writerContractInfo rolls the contract totals up.
     */
    private final static String LOAN_BILL_SELECT_PROPS = "amount,drawamount,convertdrawamt,calculaterateamount,notrepayamount,convertrate";


    /**
     * 根据单据类型区分做不同的数据回写
     *
     * @param loanBillId
     */
    public static void writeBack(Long loanBillId, LoanWBTypeEnum loanWBTypeEnum) {
        // Passes false for all three of isReSaveLoan, isFromIsc and isFromSch.
        writeBack(loanBillId, loanWBTypeEnum, false, false, false);
    }

    /**
     * 根据单据类型区分做不同的数据回写
     *
     * @param param
     */
    public static void writeBack(LoanWriteParam param) {
        long loanBillId = param.getLoanBillId();
        logger.info("反写参数: {}", SerializationUtils.toJsonString(param));
        // Null when the bill or its contract cannot be loaded; load exceptions are logged and
        // swallowed, so the call then ends without writing or saving anything.
        DynamicObject loanBill = getLoanBill(loanBillId);
        if (loanBill == null) {
            return;
        }
        saveLoanContract(param, loanBill);
    }

    private static void saveLoanContract(LoanWriteParam param, DynamicObject loanBill) {
        // A new chain is built on every call, and the handlers are registered in the order listed.
        LoanBillWriteServiceChain chain = new LoanBillWriteServiceChain();
        chain.addHandler(new LoanBillNoFixedTermWriteService(), // 不固定期限
                new LoanBillExtendWriteService(), // 贷款展期单
                new LoanBillRepayBillWriteService(), // 还款单
                new LoanBillIntBillWriteService(), // 付息单
                new LoanBillPreIntBillWriteService(), // 预提利息付息单
                new LoanBillStatusWriteService(), // 处理提款状态
                new LoanBillRateAdjustFreeRateWriteService(), // 手工调息单
                new LoanBillRateAdjustWriteService(), // 调息单
                new LoanBillRepayPlanWriteService(), // 还款计划
                new LoanBillIntPlanWriteService()); // 利息计划

        chain.doWrite(loanBill, param);

        // 保存 loanBill,contractBill
        DynamicObject contractBill = loanBill.getDynamicObject("loancontractbill");
        // The contract is read back from the bill after the chain has run, so whatever contract
        // object is attached at that point is the one saved, after the loan bill.
        CfmBillCommonHelper.constomSaveOp(loanBill);
        CfmBillCommonHelper.constomSaveOp(contractBill);
        logger.info("loanBill,contractBill --save end");
    }

    public static void writeBack(long loanBillId, LoanWBTypeEnum loanWBTypeEnum, boolean isReSaveLoan, boolean isFromIsc, boolean isFromSch) {
        // The setters are chained, so each returns the param being built.
        writeBack(LoanWriteParam.build(loanBillId,loanWBTypeEnum).setReSaveLoan(isReSaveLoan).setFromIsc(isFromIsc).setFromSch(isFromSch));
    }

    /**
     * 处理合同单
     * 由提款生成或者保存的逻辑调用 做数据回写
     *
     * @param loanBill
     */
    public static void writeBackContract(DynamicObject loanBill) {

        // Needs loancontractbill to be set on the bill. The totals are saved first;
        // writerContractDrawPlan then loads the contract again on its own, so it sees the contract
        // as it is after that save.
        Long contractId = loanBill.getDynamicObject("loancontractbill").getLong("id");
        writeBackContract(contractId);
        // 更改提款计划
        writerContractDrawPlan(contractId, loanBill);
    }

    /**
     * 处理合同单
     * 由提款生成或者保存的逻辑调用 做数据回写
     *
     * @param contractId
     */
    public static void writeBackContract(Long contractId) {

        // Only audited and confirmed loan bills count toward the contract totals; saved or
        // unconfirmed drawings are left out.
        QFilter qFilterContract = new QFilter("loancontractbill.id", "=", contractId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", LOAN_BILL_SELECT_PROPS, qFilterContract.toArray());


        // Loaded as a full object, not a query row, so it can be changed and saved below.
        DynamicObject contractBill  = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill");

        // 放款合同回写
        writerContractInfo(contractBill, loanBills);

    }

    /**
     * 写入合同单回写数据
     *  @param contractBill
     * @param loanBills
     */
    private static void writerContractInfo(DynamicObject contractBill, DynamicObjectCollection loanBills) {
        BigDecimal drawAmount = BigDecimal.ZERO; // 提款金额
        BigDecimal calculaterateAmount = BigDecimal.ZERO; // 待付息金额
        BigDecimal notRepayAmount = BigDecimal.ZERO; // 未还款金额
        if (!EmptyUtil.isEmpty(loanBills)) {
            
            // 循环提款单
            for (DynamicObject loanBill : loanBills) {
                // The drawn total adds convertdrawamt as is, while interest and unrepaid principal
                // are each multiplied by the bill's convertrate.
                drawAmount =  drawAmount.add(loanBill.getBigDecimal("convertdrawamt"));
                BigDecimal convertRate = loanBill.getBigDecimal("convertrate");
                // A zero or negative rate is replaced by 1, so the amount counts unconverted; for
                // example, rate 0 with notrepayamount 500 adds 500.
                convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
                calculaterateAmount = calculaterateAmount.add(loanBill.getBigDecimal("calculaterateamount").multiply(convertRate));
                notRepayAmount = notRepayAmount.add(loanBill.getBigDecimal("notrepayamount").multiply(convertRate));
            }
            
        }
        // 未提款金额
        BigDecimal notdrawamount = contractBill.getBigDecimal("amount").subtract(drawAmount);

        // 循环贷款
        if (contractBill.getBoolean("iscycleloan")) {
            // 未提款金额 = 合同金额 - 提款金额 + 已还款金额
            BigDecimal repayAmount = contractBill.getBigDecimal("repayamount");
            // Example: contract amount 1000, drawn 600 and repaid 200 gives 400 undrawn for an
            // ordinary loan and 600 for a revolving one.
            notdrawamount = notdrawamount.add(repayAmount);
        }

        contractBill.set("drawamount", drawAmount);//已提款金额
        // 未提款金额
        contractBill.set("notdrawamount", notdrawamount);
        // 积分结息累计待付息金额
        contractBill.set("notpayinterestamount", calculaterateAmount);
        // 未归还本金
        contractBill.set("notrepayamount", notRepayAmount);
        // Any positive drawn total marks the contract as executing; with no qualifying bills it
        // returns to registered.
        if (drawAmount.compareTo(BigDecimal.ZERO) > 0){
            contractBill.set("contractstatus", LoanContractStatusEnum.EXECUTING.getValue());
        }else {
            contractBill.set("contractstatus", LoanContractStatusEnum.REGISTERED.getValue());
        }
        CfmBillCommonHelper.constomSaveOp(contractBill);
    }

    public static void loanBillWriteBack(Pair<BigDecimal, List<IntBillExtInfo>> interestCals, DynamicObject loanBill) {
        // Calls the overload below with isUpdateCalInstAmt set to true.
        loanBillWriteBack(interestCals,loanBill,true);
    }
    /**
     * 处理loanBill
     * 由提款单生成或者保存的逻辑调用 做数据回写
     *
     * @param interestCals
     * @param loanBill
     */
    public static void loanBillWriteBack(Pair<BigDecimal, List<IntBillExtInfo>> interestCals, DynamicObject loanBill, boolean isUpdateCalInstAmt) {

        // All of the work is done by the interest plan write service, the same service class that
        // runs last in the write-back chain.
        new LoanBillIntPlanWriteService().loanBillWriteBack(interestCals, loanBill,isUpdateCalInstAmt);

    }

    /**
     * 处理放款生成的预提利息付息单的回写
     *
     * @param loanBill
     */
    public static void preInterestBillDo(DynamicObject loanBill) {
        // 预提利息的计算, 及bill 详尽修改
        new LoanBillPreIntBillWriteService().doWrite(loanBill, null);
    }

    /**
     * 按传入的提款单做数据回写
     *
     * @param param
     * @param loanBill
     */
    public static void writeBack(LoanWriteParam param, DynamicObject loanBill) {
        // The passed object itself is used unless its loan type is bond, in which case it is
        // reloaded by id; either way a freshly loaded contract is attached to it.
        DynamicObject scrLoanBill = getLoanBill(loanBill);
        if (scrLoanBill == null){
            return;
        }
        saveLoanContract(param, scrLoanBill);
    }

    private static DynamicObject getLoanBill(long loanBillId) {
        DynamicObject loanBill = null;
        try {
            // A failed load is logged and treated the same as a missing bill.
            loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill");
        } catch (Exception e) {
            logger.error(e);
            logger.info("查询提款单为空,loanBillId:"+loanBillId);
        }
        if (loanBill == null){
            return null;
        }
        return setBondLoanContract(loanBillId, loanBill);
    }

    private static DynamicObject getLoanBill(DynamicObject loanBill) {
        if (loanBill == null){
            return null;
        }
        // The primary key is cast to Long, so it must hold a Long.
        return setBondLoanContract((Long)loanBill.getPkValue(),loanBill);
    }

    private static DynamicObject setBondLoanContract(long loanBillId, DynamicObject loanBill) {
        String loanType = loanBill.getString("loantype");
        if (StringUtils.equals(LoanTypeEnum.BOND.getValue(), loanType) ){
            // Bond loans are reloaded from the bond entity under the same id, and that object
            // replaces the one passed in.
            loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill_bond");
        }
        Long contractId = loanBill.getDynamicObject("loancontractbill").getLong("id");
        DynamicObject contractBill = null;
        try {
            contractBill = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill");
        } catch (Exception e) {
            logger.error(e);
            logger.info("查询合同单为空,contractId:"+contractId);
        }
        if (contractBill == null){
            return null;
        }
        // Replaces the contract reference on the bill with the fully loaded contract, so the chain
        // and the save both work on the whole contract.
        loanBill.set("loancontractbill",contractBill);
       return loanBill;
    }


    /**
     * 更新生成提款计划
     *
     * @param contractId
     * @param loanBill
     */
    public static void writerContractDrawPlan(Long contractId, DynamicObject loanBill) {
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill");
        DynamicObjectCollection drawPlanEntry = contractBill.getDynamicObjectCollection("drawdownplan_entry");

        // A contract without plan entries is returned without changes and is not saved.
        if (drawPlanEntry.isEmpty()) {
            return;
        }

        // Uses "1" for a confirmed loan bill and "0" otherwise, the same codes that
        // getUnExecutedPlanEntry checks when it keeps "0" entries.
        String drawState = ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus")) ? "1" : "0"; // 当前提款单确认状态
        Date bizDate = loanBill.getDate("bizdate");
        BigDecimal drawAmount = loanBill.getBigDecimal("drawamount");

        // （存在提款计划则更新提款计划，不存在则使用提款单重新生成提款计划）
        boolean isUpdate = false;

        for (DynamicObject drawPlan : drawPlanEntry) {
            // An entry matches only when both the date and the amount are equal; compareTo treats
            // 100 and 100.00 as equal. Only the first matching entry is updated.
            if (bizDate.compareTo(drawPlan.getDate("e_plandrawdate")) == 0 &&
                    drawAmount.compareTo(drawPlan.getBigDecimal("e_plandrawamt")) == 0) {
                drawPlan.set("e_drawstate", drawState);
                // Invest-sourced bills take loaneracctbank and all others take accountbank, the
                // same rule that createDrawPlanEntry uses.
                drawPlan.set("e_drawacctbank", DataSourceEnum.isInvest(loanBill.getString("datasource")) ? loanBill.get("loaneracctbank") : loanBill.get("accountbank"));
                isUpdate = true;
                break;
            }
        }
        if (!isUpdate) {
            // With no match, the plan is rebuilt in memory on this contract and then saved below.
            generateDrawPlan(contractBill);
        }
        CfmBillCommonHelper.constomSaveOp(contractBill);
    }


    /**
     * 重新生成提款计划
     */
    public static void generateDrawPlan(DynamicObject contractBill) {

        DynamicObjectCollection drawPlanEntry = contractBill.getDynamicObjectCollection("drawdownplan_entry");
        int seq = 1;
        // 获取未执行的提款计划分录
        getUnExecutedPlanEntry(drawPlanEntry, seq);

        // 保留未执行的计划，已执行的计划按合同下的提款单重新生成
        seq = drawPlanEntry.size() + 1;
        // Each loan bill returned for the contract gets a new entry, numbered after the kept ones.
        // For example, 2 kept unexecuted entries and 3 loan bills give 5 entries, with the new
        // ones numbered 3 to 5 before the sort.
        DynamicObject[] loanBills = LoanBillDAOHelper.getLoanBillByContractId(contractBill.getLong("id"));
        for (DynamicObject loanObj : loanBills) {
            createDrawPlanEntry(drawPlanEntry.addNew(), loanObj, seq++);
        }

        // 按计划提款日期重新排序
        Collections.sort(drawPlanEntry, Comparator.comparing(o -> o.getDate("e_plandrawdate")));
        // After sorting by planned date, seq is renumbered 1 to n, so it follows date order and
        // not the order in which entries were added.
        for (int i = 0; i <= drawPlanEntry.size() - 1; i++) {
            drawPlanEntry.get(i).set("seq", i + 1);
        }

    }


    /**
     * 获取未执行的提款计划分录
     */
    public static DynamicObjectCollection getUnExecutedPlanEntry(DynamicObjectCollection drawPlanEntry, int seq) {
        // 存储未执行
        DynamicObjectCollection newPlanEntry = TmcDataServiceHelper.newDynamicObject("cfm_loancontractbill").getDynamicObjectCollection("drawdownplan_entry");
        // Only entries whose e_drawstate is "0" are kept; entries marked "1" or with any other
        // value are dropped.
        for (DynamicObject drawPlan : drawPlanEntry) {
            if ("0".equals(drawPlan.getString("e_drawstate"))) {
                newPlanEntry.add(drawPlan);
                seq++;
            }
        }

        // Clears the collection and refills it in place, so the contract that owns it holds only
        // the kept entries, and the same collection is returned.
        drawPlanEntry.clear();
        for (DynamicObject drawPlan : newPlanEntry) {
            drawPlanEntry.add(drawPlan);
        }
        return drawPlanEntry;
    }


    /**
     * 生成提款计划分录
     */
    private static void createDrawPlanEntry(DynamicObject planEntry, DynamicObject loanBill, int seq) {
        // This seq is temporary, because generateDrawPlan renumbers all entries after sorting
        // them.
        planEntry.set("seq", seq);
        planEntry.set("e_plandrawdate", loanBill.getDate("bizdate"));
        planEntry.set("e_plandrawamt", loanBill.getBigDecimal("drawamount"));
        planEntry.set("e_drawstate", "1");// 已生成提款的生效状态都是 ”是“
        planEntry.set("e_drawacctbank", DataSourceEnum.isInvest(loanBill.getString("datasource")) ? loanBill.get("loaneracctbank") : loanBill.get("accountbank"));// 提款银行账户
        // The current request user and the current time are recorded as the modifier and the
        // modification time.
        planEntry.set("e_drawmodifier", RequestContext.get().getCurrUserId());// 修改人
        planEntry.set("e_drawmodifytime", DateUtils.getCurrentTime());// 修改时间
    }


}
