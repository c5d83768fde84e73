/*
 * Writeback step contract: doFiter says whether a step applies to the param, and doWrite then
 * updates the loan bill.
 */
package kd.tmc.cfm.common.service.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.LoanWriteParam;

public interface ILoanBillWriteService {

    void doWrite(DynamicObject loanBill, LoanWriteParam loanWriteParam);

    boolean doFiter(DynamicObject loanBill, LoanWriteParam loanWriteParam);
}
