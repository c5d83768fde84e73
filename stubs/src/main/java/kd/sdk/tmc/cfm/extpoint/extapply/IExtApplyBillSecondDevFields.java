/* Stand-in for the extension SDK's extension point: extra field values for the extension bill pushed from an extension application. */
package kd.sdk.tmc.cfm.extpoint.extapply;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.Map;

public interface IExtApplyBillSecondDevFields {
    Map<String, Object> extApplyBillSecondDevFields(DynamicObject extApplyBill);
}
