/*
 * Reverses a finished initialization. Each bill goes back to "initializing" and saved status, and
 * collateral sub-rows whose gcreditguarantee is false are dropped before the save. The contracts
 * created from these bills (by initid) are then collected, along with the loan bills sourced from
 * those contracts, the repayment and interest bills tied to those loans, and the contract
 * extension bills. Deletion runs dependents first: interest bills, then repayments after their
 * credit limit and collateral use are released, then loans after their credit or bond limits are
 * released, then extensions, and finally contracts after credit unaudit. Every delete runs
 * "deleteinit" with byInit set to "true".
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 初始化提交后重新（逆向）初始化时执行操作，查询出当前初始化需要作废的单据并执行对应的删除操作
 */
public class InitBillDisEndInitService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(InitBillDisEndInitService.class);

    /**
     * Loan bill fields for the load at the draw step. cancelCreditLimit later reads creditlimit
     * from these loaded objects.
     */
    private static final String[] DRAW_PROPS = new String[]{"id","creditlimit", "billno", "repayplan_entry.id",
            "interest_entry.id", "interest_entry.interest_subentry.id","e_creditlimit"};

    private static final String[] LOAN_PROPS = new String[]{"billno", "id"};

    private static final String[] PAY_INIT_PROPS = new String[]{"id", "billno", "entrys.id"};

    private static final String[] EXPEND_PROPS = new String[]{"id", "billno", "loanbilllist.id"};

    /**
     * Repayment fields: loans, loans.e_loanbill and loantype are what cancelReturnCreditLimit
     * walks to pick the bond or loan branch.
     */
    private static final String[] REPAY_PROPS = new String[]{"loans", "loantype", "loans.e_loanbill", "billno", "datasource"};

    /**
     * Fields loaded per non-bond loan in cancelReturnCreditLimit. creditlimit picks the
     * single-loan path, and loancontractbill feeds queryLoanContractBill for the syndicate path.
     */
    private static final String LoanFields = "id,loancontractbill,creditlimit,billno,currency";

    /**
     * Bond loans only need the investor rows' credit limit to decide whether a batch cancel is
     * required.
     */
    private static final String bondFields = "id,investor_entry.e_creditlimit";

    @Override
    public List<String> getSelector() {
        // Extends the base selector so the loaded init bills carry the loan-plan rows and the
        // collateral flag that process filters on.
        List<String> sic = super.getSelector();
        sic.add("billstatus");//单据状态
        sic.add("loanentry");//放款计划分录
        sic.add("gmsubentry");//抵/质押品
        sic.add("gmsubentry.gcreditguarantee");//抵/质押品

        sic.add("loanentry.repayamount");//放款计划分录
        sic.add("loanentry.drawamount");//放款计划分录
        sic.add("loanentry.loanbillno");//放款计划 发起再融资借款单挂
        sic.add("loanentry.occupybondlimit");//放款计划 占用债券额度

        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Long> initPkList = new ArrayList<>(dataEntities.length);

        for (DynamicObject initBill : dataEntities) {
            // The primary key is cast to Long, so init bill keys must be long values; these ids
            // are matched against initid below.
            initPkList.add((Long) initBill.getPkValue());
            //恢复初始化中
            initBill.set("initstatus", InitStatusEnum.INITING.getValue());
            initBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            // 保存-删除抵/质押品列表资金担保类型为否的记录
            DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
            if (EmptyUtil.isNoEmpty(loanEntry)) {
                for (DynamicObject parentRow : loanEntry) {
                    DynamicObjectCollection gmSubEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                    if (EmptyUtil.isEmpty(gmSubEntry)) {
                        continue;
                    }
                    // 仅保留资金担保类型为是的记录
                    gmSubEntry.removeIf(e -> !e.getBoolean("gcreditguarantee"));
                }
            }
        }
        // 保存-更新单据状态
        SaveServiceHelper.save(dataEntities);

        // Only contracts generated by these init bills are found. Their ids scope every later
        // query.
        DynamicObjectCollection contractBills = QueryServiceHelper.query("cfm_loancontractbill",
                String.join(",", LOAN_PROPS), new QFilter[]{new QFilter("initid", QCP.in, initPkList)});
        // With no contracts there is nothing to delete, but the status reset above has already
        // been saved.
        if (EmptyUtil.isEmpty(contractBills)) {
            return;
        }
        List<Long> contractPkList = new ArrayList<>(contractBills.size());
        for (DynamicObject contractBill : contractBills) {
            contractPkList.add(contractBill.getLong("id"));
        }

        // The whole batch is treated as the type of its first bill: bond init bills map to the
        // bond loan entity, and all others map to the ordinary loan entity.
        String loanBillEntity = EmptyUtil.isNoEmpty(dataEntities) && "cfm_initbill_bond".equals(dataEntities[0].getDataEntityType().getName()) ? "cfm_loanbill_bond" : "cfm_loanbill";

        DynamicObject[] loanBills = TmcDataServiceHelper.load(loanBillEntity, String.join(",", DRAW_PROPS),
                new QFilter[]{new QFilter("sourcebillid", QCP.in, contractPkList)});

        // These stay null when no loan bills exist, so the interest and repayment steps below are
        // skipped.
        DynamicObject[] repaymentBills = null;
        DynamicObjectCollection interestBills = null;
        if (!EmptyUtil.isEmpty(loanBills)) {
            List<Long> loanPkList = new ArrayList<>(loanBills.length);
            for (DynamicObject loanBill : loanBills) {
                loanPkList.add((Long) loanBill.getPkValue());
            }
            repaymentBills = TmcDataServiceHelper.load("cfm_repaymentbill", String.join(",", REPAY_PROPS),
                    new QFilter[]{new QFilter("loans.e_loanbill", QCP.in, loanPkList)});
            interestBills = QueryServiceHelper.query("cfm_interestbill",
                    String.join(",", PAY_INIT_PROPS), new QFilter[]{new QFilter("sourcebillid", QCP.in, loanPkList)});
        }
        // Extension bills hang off the contracts directly, so they are queried even when there are
        // no loan bills.
        DynamicObjectCollection extendBills = QueryServiceHelper.query("cfm_contractextendbill",
                String.join(",", EXPEND_PROPS), new QFilter[]{new QFilter("sourcebillid", QCP.in, contractPkList)});


        // The byInit flag goes to every deleteinit call below.
        OperateOption option = OperateOption.create();
        option.setVariableValue("byInit", "true");

        // Interest bills are removed first because they are sourced from the loan bills deleted
        // later.
        if (!EmptyUtil.isEmpty(interestBills)) {
            Set<Long> interestPks = new HashSet<>(interestBills.size());
            for (DynamicObject interestBill : interestBills) {
                interestPks.add(interestBill.getLong("id"));
            }
            // Query rows are plain projections, so the full interest bills are reloaded by id
            // before the operation runs.
            DynamicObject[] interestDelBills = TmcDataServiceHelper.load(interestPks.toArray(),
                    EntityMetadataCache.getDataEntityType("cfm_interestbill"));
            // Only for ifm_initbill: batch interest bills whose entries point at these interest
            // bills are deleted before the interest bills themselves.
            if ("ifm_initbill".equals(dataEntities[0].getDynamicObjectType().getName())) {
                // 获取该单据的批量计息信息 本期利息id
                QFilter filter = new QFilter("entry.intbillid", QCP.in, interestPks);
                DynamicObject[] batchIntBills = TmcDataServiceHelper.load("ifm_intbill_batch_loan", "id", filter.toArray());
                TmcOperateServiceHelper.execOperate("deleteinit", "ifm_intbill_batch_loan", batchIntBills, option);
            }
            // 把应收利息删除，利息单转为删除
            TmcOperateServiceHelper.execOperate("deleteinit", "cfm_interestbill", interestDelBills, option);
        }

        // Each repayment's returned credit limit is reversed first, while the loan bills it points
        // at still exist.
        if (!EmptyUtil.isEmpty(repaymentBills)) {
            for (DynamicObject repaymentBill : repaymentBills) {
                cancelReturnCreditLimit(repaymentBill);
            }
            // The set removes duplicate keys before reloading the full bills.
            Set<Long> repaymentPks = new HashSet<>(repaymentBills.length);
            for (DynamicObject repaymentBill : repaymentBills) {
                repaymentPks.add((Long) repaymentBill.getPkValue());
            }

            //处理还本收款单抵质押品
            RepaymentbillHelper.cancelReturnGuaranteeUse(repaymentBills);

            DynamicObject[] repaymentDelBills = TmcDataServiceHelper.load(repaymentPks.toArray(),
                    EntityMetadataCache.getDataEntityType("cfm_repaymentbill"));
            logger.info("---delete repaymentDelBills--------------"+repaymentDelBills.length);
            // 删除还本收款单
            RepaymentBillOpHelper.deleteinit(repaymentDelBills, option);
        }
        // Loans go after their repayments. Their occupied credit is released before the delete.
        if (!EmptyUtil.isEmpty(loanBills)) {
            for (DynamicObject loanBill : loanBills) {
                cancelCreditLimit(loanBill);
            }
            Set<Long> loanPks = new HashSet<>(loanBills.length);
            for (DynamicObject loanBill : loanBills) {
                loanPks.add((Long) loanBill.getPkValue());
            }
            DynamicObject[] loanDelBills;
            // 债券初始化单撤销债券额度占用
            if("cfm_initbill_bond".equals(dataEntities[0].getDynamicObjectType().getName())){
                loanDelBills = TmcDataServiceHelper.load(loanPks.toArray(),
                        EntityMetadataCache.getDataEntityType("cfm_loanbill_bond"));
                for (DynamicObject loanDelBill : loanDelBills) {
                    BondLimitHelper.changeLimitOnInitBillBondReverseInit(loanDelBill);
                }
            }else {
                loanDelBills = TmcDataServiceHelper.load(loanPks.toArray(),
                        EntityMetadataCache.getDataEntityType("cfm_loanbill"));
            }
            logger.info("---delete loanDelBills--------------"+loanDelBills.length);
            // Bond loan bills are deleted through their own loan bill entity.
            TmcOperateServiceHelper.execOperate("deleteinit", loanBillEntity, loanDelBills, option);
        }
        // Extension bills are deleted before the contracts they are sourced from.
        if (!EmptyUtil.isEmpty(extendBills)) {
            Set<Long> extendPks = new HashSet<>(extendBills.size());
            for (DynamicObject extendBill : extendBills) {
                extendPks.add(extendBill.getLong("id"));
            }
            DynamicObject[] extendDelBills = TmcDataServiceHelper.load(extendPks.toArray(),
                    EntityMetadataCache.getDataEntityType("cfm_contractextendbill"));
            logger.info("---delete extendDelBills--------------"+extendDelBills.length);
            TmcOperateServiceHelper.execOperate("deleteinit", "cfm_contractextendbill", extendDelBills, option);
        }

        // Contracts are handled last, once nothing sourced from them remains. Each contract's
        // credit business is unaudited before the delete.
        DynamicObject[] contractDelBills = TmcDataServiceHelper.load(contractPkList.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_loancontractbill"));
        for (DynamicObject contractDelBill : contractDelBills) {
            CreditLimitHelper.creditBizUnAudit(contractDelBill);
        }
        logger.info("---delete contractDelBills--------------"+contractDelBills.length);
        TmcOperateServiceHelper.execOperate("deleteinit", "cfm_loancontractbill", contractDelBills, option);
    }

    /**
     * 撤回还本收款单占用的授信额度
     * @param repay
     */
    private void cancelReturnCreditLimit(DynamicObject repay) {
        DynamicObjectCollection loanEntrys = repay.getDynamicObjectCollection("loans");
        // loantype decides both the loan entity and the field list loaded for every loan row of
        // this repayment.
        boolean isBond = LoanTypeEnum.isBond(repay.getString("loantype"));
        for (DynamicObject loanEntry : loanEntrys) {
            // Each loans row must reference a loan bill, because the id is read without a null
            // check.
            Long loanBillId = loanEntry.getDynamicObject("e_loanbill").getLong("id");
            String entityName = isBond? "cfm_loanbill_bond" : "cfm_loanbill";

            // 查询借款单信息
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, entityName,
                    isBond ? bondFields : LoanFields);

            // For bonds, the batch cancel runs for each loan row whose bond loan has a credit
            // limit on an investor row.
            if (isBond) {
                //债券信息需要判断借款单分录上是否录入了授信额度
                if (CreditLimitHelper.isEntryCredit(loanBill, "investor_entry", "e_creditlimit")) {
                    RepayServiceHelper.batchCancelReturnCreditLimit(repay);
                }
                // Skips the single-loan and syndicate checks, which apply only to non-bond loans.
                continue;
            }

            //单笔贷款
            if (EmptyUtil.isNoEmpty(loanBill.get("creditlimit"))) {
                //追加上贷款id
                CreditLimitServiceHelper.cancelReturnCreditLimit(repay,loanBill,false,null,repay.getLong("id"));
            }else {
                // 联合贷款
                if(CreditLimitHelper.isEntryCredit(queryLoanContractBill(loanBill), "banksyndicate_entry", "e_creditlimit")){
                    // This is the syndicate path. A header without a credit limit falls back to
                    // the contract's banksyndicate_entry rows.
                    RepayServiceHelper.batchCancelReturnCreditLimit(repay);
                }
            }
        }
    }

    /**
     * 查询借款单对应的授信合同信息
     * @param loanBill
     * @return
     */
    private DynamicObject queryLoanContractBill(DynamicObject loanBill) {
        // Loads the loan's contract by the primary key of its loancontractbill reference, with
        // only the share amount and row credit limit fields.
        DynamicObject[] loanConArr = TmcDataServiceHelper.load("cfm_loancontractbill", String.join(",", "e_shareamount", "e_creditlimit"),
                new QFilter[]{new QFilter("id", QCP.equals, loanBill.getDynamicObject("loancontractbill").getPkValue())});
        // Returns the first loaded contract; an id filter matches at most one.
        return loanConArr[0];
    }

    /**
     * 撤回时占用的额度
     *
     * @param loanBill
     */
    private void cancelCreditLimit(DynamicObject loanBill) {

        //如果存在授信则执行
        if (EmptyUtil.isNoEmpty(loanBill.getDynamicObject("creditlimit"))) {
            //回收授信额度
            CreditLimitServiceHelper.cancelCreditLimit(loanBill, null, false);
        }
        //债券的因为直投也有行级额度，所以单独处理
        if("cfm_loanbill_bond".equals(loanBill.getDynamicObjectType().getName())){
            //如果存在直投行级额度则执行
            DynamicObjectCollection investEntrys=loanBill.getDynamicObjectCollection("investor_entry");
            // Counts investor rows that carry their own credit limit. For example, two rows with
            // limits and one without give a count of 2.
            long investLimitCount=investEntrys.stream().filter(o-> EmptyUtil.isNoEmpty(o.getDynamicObject("e_creditlimit"))).count();
            // Any positive count triggers the release, whatever the header creditlimit holds.
            if (investLimitCount>0){
                CreditLimitServiceHelper.cancelCreditLimit(loanBill, null, false);
            }
        }
    }
}
