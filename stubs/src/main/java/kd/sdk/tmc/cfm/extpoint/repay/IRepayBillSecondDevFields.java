/* Stand-in for the extension SDK's extension point: extra field values carried on when a repayment bill is submitted. */
package kd.sdk.tmc.cfm.extpoint.repay;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.Map;

public interface IRepayBillSecondDevFields {
    Map<String, Object> repayBillSecondDevFields(DynamicObject repayBill);
}
