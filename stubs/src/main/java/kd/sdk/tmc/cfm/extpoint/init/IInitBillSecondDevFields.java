/* Stand-in for the extension SDK's extension point: custom fields set on the bills an initialisation bill generates. */
package kd.sdk.tmc.cfm.extpoint.init;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInitBillSecondDevFields {
    void initBillSecondDevFields(DynamicObject initBill, DynamicObject targetBill);
}
