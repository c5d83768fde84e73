/* Stand-in for the extension SDK's extension point: custom fields set on an interest bill made from a batch interest bill. */
package kd.sdk.tmc.cfm.extpoint.interestbill;

import kd.bos.dataentity.entity.DynamicObject;

public interface ILoanIntBillBatchSecondDevFields {
    void loanIntBillBatchSecondDevFields(DynamicObject batchIntBill, DynamicObject loanBillEntry, DynamicObject targetIntBill);
}
