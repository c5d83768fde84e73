/*
 * Prepares conversion parameters for drawdown bills created from a contract or init bill. When the
 * loan has combined-fee entry rows, it serializes them into the operate option and records which
 * drawdown form id should save them.
 */
package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBillHelper {
	
	/**
	 * 处理合同中的组合费用录入，将组合费用录入数据序列化，放入转单参数给提放款单使用
	 * @param loan
	 * @param initBill
	 * @param bankLoanType
	 * @param option 操作选项，会将序列化好的费用信息放入
	 */
	public static void dealGmSubEntry(DynamicObject loan, DynamicObject initBill, String bankLoanType, OperateOption option) {

		// 复制合同组合费用录入数据
		DynamicObjectCollection gmSubEntry = loan.getDynamicObjectCollection("gmsubentry");
		// With no gmsubentry rows, nothing is written to option.
		if (EmptyUtil.isNoEmpty(gmSubEntry)) {
			// The first row's type is used to serialize every row.
			String loanFeeEntrySeriStr = DynamicObjectSerializeUtil.serialize(gmSubEntry.toArray(),
					gmSubEntry.get(0).getDynamicObjectType());
			option.setVariableValue("gmSubEntrySeriStr", loanFeeEntrySeriStr);

			boolean isInvestInit = "cim_invest_initbill".equals(initBill.getDataEntityType().getName());
			// Example: a cim_invest_initbill with bankLoanType BOND ends with cfm_loanbill_bond,
			// because the loan-type branches overwrite the investment default. An ifm datasource
			// variable then overrides every earlier choice.
			String formId = isInvestInit ? "cim_invest_loanbill" : "cfm_loanbill_e_l";
			if (LoanTypeEnum.BANKLOAN.getValue().equals(bankLoanType)
					|| LoanTypeEnum.BANKSLOAN.getValue().equals(bankLoanType)) {
				formId = "cfm_loanbill_b_l";
			} else if (LoanTypeEnum.BOND.getValue().equals(bankLoanType)) {
				formId = "cfm_loanbill_bond";
			}
			
			if("ifm".equals(option.getVariables().get("datasource"))) {
				formId = "ifm_loanbill";
			}
			option.setVariableValue("gmSubEntryPageSaveOp", formId);
		}
	}


}
