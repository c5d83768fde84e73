/*
 * Creates the contract and loan bills for bond-issue plans once their audit succeeds, and undoes
 * that work when the audit is rolled back. The main process step does nothing, so all work happens
 * in afterProcess. A plan is handled only when issyncdraw is true and its loan type is a bond. On
 * rollback, each plan is re-queried from storage; when it matches, its loan bills are unsubmitted
 * and deleted first, then its contract is unaudited and resubmitted.
 */
package kd.tmc.cfm.business.opservice.contractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.SyncDrawHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 债券发行审核后同步提款：勾选了同步发行的债券，
 * 审核成功后创建借款合同/借款单据
 */

public class ContractBondAuditSyncDrawService extends AbstractTmcBizOppService {
    /**
     * Class-level logger for sync-draw failures.
     */
    private static final Log logger = LogFactory.getLog(ContractBondAuditSyncDrawService.class);


    @Override
    public List<String> getSelector() {
        // Extends the base field list with the confirm, contract-status, loan-type and sync-draw
        // fields that the hooks below read.
        List<String> selector = super.getSelector();
        selector.add("confirmstatus");
        selector.add("contractstatus");
        selector.add("confirmer");
        selector.add("confirmtime");
        selector.add("loantype");
        selector.add("issyncdraw");
        selector.add("drawway");
        return selector;
    }

    /**
     * Intentionally empty; the bills are created only after the audit has been processed.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // do nothing
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        handleSyncDraw(dataEntities);
    }

    /**
     * 债券发行-审核成功后，根据前面录入的数据创建借款合同/借款单据
     */
    private void handleSyncDraw(DynamicObject[] dataEntities) {
        try {
            for (DynamicObject bondPlan : dataEntities) {
                String loanType = bondPlan.getString("loantype");
                boolean isSyncDraw = bondPlan.getBoolean("issyncdraw");
                // Both conditions are required; a bond with issyncdraw off, or any non-bond type,
                // is skipped.
                if (isSyncDraw && LoanTypeEnum.isBond(loanType)) {
                    // 债券创建及提交借款合同，创建及提交/自动提款借款单
                    SyncDrawHelper.handleSyncDrawForBond(bondPlan);
                }
            }
        } catch (Exception e) {
            // The exception is logged and then rethrown, so the failure still leaves afterProcess.
            logger.error("同步发行债券异常：", e);
            throw e;
        }
    }

    /**
     * Undoes the sync draw for each plan whose stored record still marks it as a synced bond.
     */
    @Override
    public void afterProcessRollback(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bondPlan : dataEntities) {
            long bondPlanId = bondPlan.getLong("id");
            String bondBillSelectedField = "id";
            // The filter matches the plan's id, the exact BOND loan type value and issyncdraw true
            // in stored data, not the in-memory flags.
            QFilter bondPlanFilter = new QFilter("id", "=", bondPlanId)
                    .and(new QFilter("loantype", "=", LoanTypeEnum.BOND.getValue()))
                    .and(new QFilter("issyncdraw", "=", true));
            //查询该债券发行业务是否为同步发行
            DynamicObjectCollection bondPlanCollection = QueryServiceHelper.query("cfm_loancontract_bo", bondBillSelectedField, bondPlanFilter.toArray());
            // 存在则说明已同步生成借款合同和借款单，需要回滚
            if(!EmptyUtil.isEmpty(bondPlanCollection)){
                // 先删除借款单/提款单
                SyncDrawHelper.unsubmitAndDeleteLoanBill(bondPlan);
                // 再反审核借款合同并重新提交
                SyncDrawHelper.unauditAndSubmitLoanContract(bondPlan);
            }
        }
    }
}
