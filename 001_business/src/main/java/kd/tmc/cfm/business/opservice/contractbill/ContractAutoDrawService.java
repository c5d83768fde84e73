/*
 * Creates and saves draw (loan) bills from the selected contracts through the
 * "loanbillinitpushandsave" operation. It then submits, and when asked also audits, each created
 * draw, depending on the "billstatus" operation variable. Entity name and datasource come from the
 * first contract, so a batch is treated as one type and source. A push failure is only logged, so
 * only contracts that come back in the success list go on to submit.
 */
package kd.tmc.cfm.business.opservice.contractbill;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述 : 自动生成提款(合同单), 包括提交和审核
 */
public class ContractAutoDrawService extends AbstractTmcBizOppService {

    /**
     * Shared class-level logger used to record push failures.
     */
    private static Log logger = LogFactory.getLog(ContractAutoDrawService.class);

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        String entryName =  dataEntities[0].getDynamicObjectType().getName();
        String dataSource = dataEntities[0].getString("datasource");
        Map<String, String> operationVariable = getOperationVariable();
        String status = operationVariable.get("billstatus");
        OperateOption option = OperateOption.create();
        // The push always runs with billstatus "save", so draws are only saved here; submit and
        // audit follow below based on the caller's own billstatus.
        option.setVariableValue("auto", "true");
        option.setVariableValue("billstatus", "save");
        OperationResult operationResult = OperationServiceHelper.executeOperate("loanbillinitpushandsave",
                entryName, dataEntities, option);
        // Only the first error message is logged and nothing is thrown, so the successfully pushed
        // contracts still continue.
        if (!operationResult.isSuccess() && EmptyUtil.isNoEmpty((Object) operationResult.getAllErrorInfo())) {
            OperateErrorInfo operateErrorInfo = operationResult.getAllErrorInfo().get(0);
            logger.info("push loanBill save error >> " + operateErrorInfo.getMessage());
        }

        for (Object data :  operationResult.getSuccessPkIds()) {
            // When status is neither submit nor audit, every contract is skipped and the draws
            // stay saved only.
            if (!"submit".equals(status) && !"audit".equals(status)) {
                continue;
            }
            // The draw is found by contract id and datasource; if none is found, that contract is
            // skipped.
            DynamicObject loanBill = LoanBillDAOHelper.getAutoDrawByContractId(data, dataSource);
            if (EmptyUtil.isEmpty(loanBill)) {
                continue;
            }
            OperateOption operateOption = OperateOption.create();
            // The same WF=TRUE option is passed to both submit and audit.
            operateOption.setVariableValue("WF", "TRUE");
            OperationResult submitResult = LoanBillOpHelper.submit(new DynamicObject[] {loanBill}, operateOption);
            // Audit runs only after a successful submit; with status "audit" and a failed submit,
            // the draw is left without audit.
            if ("audit".equals(status) && submitResult.isSuccess()) {
                LoanBillOpHelper.audit(new DynamicObject[] {loanBill}, operateOption);
            }
        }
    }
}
