/* Stand-in for the extension SDK's extension point: extra field values for the repayment bill pushed from a repayment application. */
package kd.sdk.tmc.cfm.extpoint.repayapply;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.Map;

public interface IRepayApplyBillSecondDevFields {
    Map<String, Object> repayApplyBillSecondDevFields(DynamicObject repayApplyBill);
}
