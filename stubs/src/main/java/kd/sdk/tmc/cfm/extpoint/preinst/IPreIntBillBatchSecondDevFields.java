/* Stand-in for the extension SDK's extension point: custom fields set on a pre-interest bill made from a batch pre-interest bill. */
package kd.sdk.tmc.cfm.extpoint.preinst;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPreIntBillBatchSecondDevFields {
    void preIntBillBatchSecondDevFields(DynamicObject batchIntBill, DynamicObject loanBillEntry, DynamicObject targetIntBill);
}
