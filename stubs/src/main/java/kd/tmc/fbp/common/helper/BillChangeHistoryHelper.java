/*
 * Stand-in for the treasury base library's change history of bills. A history is a
 * "fcs_changehistory" object: bizid, bizentity, bizbillno, version, applyid, applyentity,
 * applybillno, reason, billinfo (the bill before the change, Base64), creator, createtime.
 */
package kd.tmc.fbp.common.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BillChangeHistoryHelper {
    private static final String HISTORY = "fcs_changehistory";

    /** Records the bill as it is before the change the apply bill makes. */
    public static void addChangeHistory(Long applyId, String applyEntity, String applyBillNo, String reason, String bizBillNo,
            DynamicObject bizBill) {
        String bizEntity = bizBill.getDataEntityType().getName();
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject(HISTORY);
        history.set("bizid", bizBill.getPkValue());
        history.set("bizentity", bizEntity);
        history.set("bizbillno", bizBillNo);
        history.set("version", getChangeHistoryByBizId((Long) bizBill.getPkValue(), bizEntity).length + 1);
        history.set("applyid", applyId);
        history.set("applyentity", applyEntity);
        history.set("applybillno", applyBillNo);
        history.set("reason", reason);
        history.set("billinfo", SerializationUtils.serializeToBase64(bizBill));
        history.set("creator", RequestContext.get().getCurrUserId());
        history.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
    }

    /** The histories of the bill, oldest first. */
    public static DynamicObject[] getChangeHistoryByBizId(Long bizId, String bizEntity) {
        return BusinessDataServiceHelper.load(HISTORY, null, new QFilter[]{new QFilter("bizid", "=", bizId),
                new QFilter("bizentity", "=", bizEntity)}, "version");
    }

    /** The bill as the history recorded it. */
    public static DynamicObject deserializeBillInfo(DynamicObject history) {
        String info = history.getString("billinfo");
        return info == null || info.isEmpty() ? null : (DynamicObject) SerializationUtils.deSerializeFromBase64(info);
    }

    /** Takes the latest history of the bill off the record and gives the bill as it was then (null when none). */
    public static DynamicObject genDelChangeHistory(Long bizId, String bizEntity) {
        DynamicObject[] histories = getChangeHistoryByBizId(bizId, bizEntity);
        if (histories.length == 0) {
            return null;
        }
        DynamicObject last = histories[histories.length - 1];
        DeleteServiceHelper.delete(HISTORY, new QFilter[]{new QFilter("id", "=", last.getPkValue())});
        return deserializeBillInfo(last);
    }
}
