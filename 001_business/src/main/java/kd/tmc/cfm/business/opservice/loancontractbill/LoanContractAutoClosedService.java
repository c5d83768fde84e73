/*
 * Closes expired revolving-loan contracts automatically. For each contract that is revolving and
 * still executing, it checks whether the effective end date has passed. It then checks that the
 * amount repaid covers the contract amount and that every loan bill sourced from the contract has
 * draw type CLOSEOUT. Contracts that pass all checks go through the endcontract operation one at a
 * time.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractAutoClosedService extends AbstractTmcBizOppService {
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("billno");
		selector.add("billstatus");
		selector.add("contractstatus");
		selector.add("datasource");
		selector.add("iscycleloan");
		selector.add("creditlimit");
		selector.add("amount");
		selector.add("repayamount");
		selector.add("enddate");
		selector.add("renewalexpiredate");
		selector.add("ishandend");
		selector.add("drawamount");
		selector.add("lenderapplyno");
		selector.add("loantype");
		selector.add("banksyndicate_entry");
		selector.add("banksyndicate_entry.e_creditlimit");
		selector.add("banksyndicate_entry.e_creditamt");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject contractBill : dataEntities) {
			// 循环贷协议处理
			if(!contractBill.getBoolean("iscycleloan")){
				continue;
			}
			String contractStatus = contractBill.getString("contractstatus");
			if(!StringUtils.equals(LoanContractStatusEnum.EXECUTING.getValue(), contractStatus)) {
				continue;
			}
			Date endDate = contractBill.getDate("enddate");
			Date renewalexpireDate = contractBill.getDate("renewalexpiredate");
			// A renewal expiry date, when present, replaces the original end date.
			endDate = renewalexpireDate == null ? endDate : renewalexpireDate;
			// 结束日期 <= 当前时间，自动结案
			if(endDate.compareTo(new Date()) <= 0){
				BigDecimal contractLoanAmt = contractBill.getBigDecimal("amount");
				BigDecimal contractRepayAmount = contractBill.getBigDecimal("repayamount");
				// Loan bills are linked to the contract through sourcebillid, and only id and
				// drawtype are fetched.
				QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
				DynamicObjectCollection downLoanBills = QueryServiceHelper.query("cfm_loanbill", "id,drawtype", qFilter.toArray());
				// This starts as true, so a contract with no loan bills at all passes this check.
				boolean isAllCloseLoanBill = true;
				if(EmptyUtil.isNoEmpty(downLoanBills)){
					isAllCloseLoanBill = downLoanBills.stream().allMatch(o -> DrawTypeEnum.CLOSEOUT.getValue().equals(o.getString("drawtype")));
				}
				// For example, with amount 1000 and repayamount 1000, the compare gives 0 and the
				// contract closes. With repayamount 900 it stays open.
				if(isAllCloseLoanBill && contractRepayAmount.compareTo(contractLoanAmt) >= 0){
					// endcontract is run separately for each contract, and its result is not
					// checked here.
					OperationServiceHelper.executeOperate("endcontract",
							contractBill.getDataEntityType().getName(),
							new DynamicObject[]{contractBill},
							OperateOption.create());
				}
			}
		}
	}
}
