/*
 * Triggers a synchronous draw on the loan contract linked to each audited business-deal bill, and
 * undoes that chain on rollback. process does nothing, so the work happens in afterProcess, which
 * calls the parent first and then handleSyncDraw. handleSyncDraw finds each deal's target
 * ifm_loancontractbill through BOTP links and hands it to SyncDrawHelper only when four conditions
 * hold. afterProcessRollback checks the same conditions and tears the chain down from the loan
 * bill back to the deal. Both paths read the deal's loantype, which is the only field the selector
 * adds.
 */
package kd.tmc.cfm.business.opservice.bizdeal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractConfirmSyncDrawService;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.SyncDrawHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

/**
 *业务处理服务：业务处理审核时处理同步提款
 */
public class IfmBizDealAuditSyncDrawService extends AbstractTmcBizOppService {
    private static final Log logger = LogFactory.getLog(LoanContractConfirmSyncDrawService.class);

    /**
     * Loads loantype onto each deal so that both handleSyncDraw and afterProcessRollback can
     * compare it with the bank-loan type.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<String>();
        selector.add("loantype");
        return selector;
    }

    /**
     * Empty on purpose: the draw must run after the main operation, in afterProcess.
     */
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        handleSyncDraw(dataEntities);
    }

    /**
     * 处理同步提款
     */
    private void handleSyncDraw(DynamicObject[] dataEntities) {
        try {
            for (DynamicObject ifmbizdeal : dataEntities) {
                // Finds the downstream ifm_loancontractbill linked to this deal by its entity name
                // and primary key; a null result means the deal has no linked contract and is
                // skipped.
                DynamicObject loanContract = TmcBotpHelper.getTargetBill(ifmbizdeal.getDataEntityType().getName(), ifmbizdeal.getPkValue(), "ifm_loancontractbill");
                if (loanContract != null) {
                    // 借款类型
                    String loanType = ifmbizdeal.getString("loantype");
                    // 借款合同是否同步提款
                    if (loanContract.getBoolean("issyncdraw") && ConfirmStatusEnum.YETCONFIRM.getValue().equals(loanContract.get("confirmstatus"))
                            && "ifm_loancontractbill".equals(loanContract.getDataEntityType().getName()) && LoanTypeEnum.BANKLOAN.getValue().equals(loanType)) {
                        // Reached only when the contract is flagged issyncdraw, is already
                        // confirmed, is of type ifm_loancontractbill, and the deal's loan type is
                        // bank loan; any other combination leaves the contract untouched.
                        SyncDrawHelper.handleSyncDraw(loanContract);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("业务处理审核时同步提款异常：", e);
            // Rethrown after logging so that the failure leaves afterProcess instead of being
            // swallowed.
            throw e;
        }
    }

    /**
     * 回滚同步提款
     */
    public void afterProcessRollback(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject ifmbizdeal : dataEntities) {
            DynamicObject loanContract = TmcBotpHelper.getTargetBill(ifmbizdeal.getDataEntityType().getName(), ifmbizdeal.getPkValue(), "ifm_loancontractbill");
            if (loanContract != null) {
                // 借款类型
                String loanType = ifmbizdeal.getString("loantype");
                // 借款合同是否同步提款
                if (loanContract.getBoolean("issyncdraw") && ConfirmStatusEnum.YETCONFIRM.getValue().equals(loanContract.get("confirmstatus"))
                        && "ifm_loancontractbill".equals(loanContract.getDataEntityType().getName()) && LoanTypeEnum.BANKLOAN.getValue().equals(loanType)) {
                    // Undo runs from the end of the chain backwards: the loan bill is unsubmitted
                    // and deleted, then the contract is unaudited and deleted, then the deal is
                    // unaudited and submitted again. The conditions match handleSyncDraw, so only
                    // deals that qualified for a draw are reversed.
                    SyncDrawHelper.unsubmitAndDeleteLoanBill(loanContract);
                    SyncDrawHelper.unauditAndDeleteLoanContract(loanContract);
                    SyncDrawHelper.unauditAndSubmitBizdeal(ifmbizdeal);
                }
            }
        }
    }
}
