/*
 * Writes the receipt date of a receive or refund operation back onto a single draw bill. The
 * parameter map is checked, the bill is loaded by its source id, and its receive date is set or
 * cleared. The bill is then saved in a new transaction.
 */
package kd.tmc.cfm.business.service.loanbill;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillService {
	
	/**
	 * 收款/退款反写提款单的收款日期
	 * @param param
	 */
	public void writeBackReceivedate(Map<String, Object> param) {
		Object sId = param.get("sourcebillid");
		Object op = param.get("operate");
		Object pDate = param.get("payeedate");
		// Rejects a missing id or operation, any operation other than receive or refund, and a
		// receive with no payee date; a refund may leave the date out.
		if (sId == null || op == null || !("receive".equals(op.toString()) || "refund".equals(op.toString())) 
				|| op.toString().equals("receive") && pDate == null) {
			throw new KDBizException(ResManager.loadKDString("收款反写融资提款服务异常,入参有误。", "LoanBillService_0", 
					"tmc-cfm-business", new Object[0]));
		}
		
		DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(sId, "cfm_loanbill");
		if (EmptyUtil.isEmpty(loanBillDO)) {
			throw new KDBizException(ResManager.loadKDString("收款反写融资提款服务异常,无法找到源单。", "LoanBillService_1", 
					"tmc-cfm-business", new Object[0]));
		}
		if ("receive".equals(op.toString())) {
			Date payeedate = (Date) pDate;
			loanBillDO.set("receivedate", payeedate);
		} else {
			loanBillDO.set("receivedate", null);
		}
		
		try (TXHandle tx = TX.requiresNew()) {
			SaveServiceHelper.update(loanBillDO);
		}
	}


}
