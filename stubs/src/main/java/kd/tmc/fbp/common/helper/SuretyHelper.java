/* Stand-in for the treasury base library's surety (deposit) helper: the audited "fbd_suretybill" of a debit bill ("debitbillid"). */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class SuretyHelper {

    public static DynamicObject loadSuretyBillByDebit(Long debitBillId) {
        DynamicObject[] bills = BusinessDataServiceHelper.load("fbd_suretybill", null, new QFilter[]{
                new QFilter("debitbillid", "=", debitBillId), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())}, "id", 1);
        return bills.length == 0 ? null : bills[0];
    }
}
