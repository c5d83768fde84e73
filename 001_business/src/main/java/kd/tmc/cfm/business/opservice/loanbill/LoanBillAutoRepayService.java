/*
 * Pushes loan bills through the "repaymentinitpushandsave" operation to create and save a
 * repayment bill for each one. It then reads the "billstatus" operation variable to decide what
 * happens next: "submit" submits each created repayment bill, "audit" submits it and then audits
 * it, and any other value leaves it saved only.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc 贷款单自动生成还款单，并按单据状态提交或审核
 */
public class LoanBillAutoRepayService extends AbstractTmcBizOppService {
	
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// The entity type and data source are read from the first bill and used for the whole
		// batch, so the array must be non-empty and hold bills of one type and source.
		String entryName = dataEntities[0].getDynamicObjectType().getName();
		String dataSource = dataEntities[0].getString("datasource");
		Map<String, String> operationVariable = this.getOperationVariable();
		String status = operationVariable.get("billstatus");
		OperateOption option = OperateOption.create();
		// The push is marked as automatic and the new repayment bill is kept in saved status;
		// submitting and auditing happen in the loop below.
		option.setVariableValue("auto", "true");
		option.setVariableValue("billstatus", "save");
		OperationResult operationResult = OperationServiceHelper.executeOperate("repaymentinitpushandsave",
				entryName, dataEntities, option);
		List<Object> successPkIds = operationResult.getSuccessPkIds();
		DynamicObject saveRepaymentBill;
		// The ids that succeeded are loan bill ids, because the operation ran on the loan bills,
		// and each one is used to look up its automatic repayment bill. The status check is inside
		// the loop, so each id is skipped in turn when the status is neither value.
		for (Object data : successPkIds) {
			if(!"submit".equals(status) && !"audit".equals(status)) {
				continue;
			}
			saveRepaymentBill = RepaymentBillDAOHelper.getAutoRepaymentBillByLoanBillId(data, dataSource);
			if(EmptyUtil.isEmpty(saveRepaymentBill)) {
				continue;
			}
			OperateOption operateOption = OperateOption.create();
			// One option object is shared by the submit call and the audit call.
			operateOption.setVariableValue("WF", "TRUE");
			OperationResult submitResult = RepaymentBillOpHelper.submit(new DynamicObject[] {saveRepaymentBill}, operateOption);
			// Audit needs a successful submit; a failed submit leaves the repayment bill saved,
			// and this method does not report the failure.
			if ("audit".equals(status) && submitResult.isSuccess()) {
				RepaymentBillOpHelper.audit(new DynamicObject[] {saveRepaymentBill}, operateOption);
			}
		}
	}

}
