/* Stand-in for the extension SDK's extension point: extra columns and row values of the business-confirmation list. */
package kd.sdk.tmc.cfm.extpoint.confirm;

import kd.bos.dataentity.entity.DynamicObject;

public interface IConfirmListInterface {
    String[] columnsName(String dataSource);

    Object[] resultObject(String dataSource, DynamicObject row, Object[] result);
}
