/*
 * On confirmation, runs the synchronous drawdown for contracts flagged issyncdraw whose loan type
 * is an entrusted loan or an interbank loan. Each one is passed to SyncDrawHelper.handleSyncDraw
 * with true. Contracts of other types, or without the flag, are skipped. Any exception is logged
 * and then rethrown, so the confirm operation still fails.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.SyncDrawHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanContractConfirmSyncDrawService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(LoanContractConfirmSyncDrawService.class);

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("contractstatus");
        sic.add("confirmstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("loantype");
        sic.add("issyncdraw");
        sic.add("drawway");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        try {
            for (DynamicObject loanconfirm : dataEntities) {
                boolean isSyncDraw = loanconfirm.getBoolean("issyncdraw");
                // Both conditions must hold: the sync-draw flag, and then one of the two loan
                // types.
                if (isSyncDraw) {
                    String loanType = loanconfirm.getString("loantype");
                    // 委托贷款，同业往来贷款
                    if (LoanTypeEnum.isEntrustLoan(loanType) || LoanTypeEnum.isLinklend(loanType)) {
                        SyncDrawHelper.handleSyncDraw(loanconfirm, true);
                    }
                }
            }

        } catch (Exception e) {
            logger.error("确认时同步提款异常：", e);
            // Rethrowing after logging keeps the failure visible to the operation instead of
            // swallowing it.
            throw e;
        }
    }
}
