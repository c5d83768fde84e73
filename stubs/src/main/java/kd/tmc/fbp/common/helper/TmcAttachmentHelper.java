/*
 * Stand-in for the treasury base library's attachment helper. An attachment is a "bos_attachment"
 * object: FBillType (entity), FInterID (bill id as text), FAttachmentPanel, name, url, description,
 * creator (ref bos_user), createtime; a copy also keeps srcbilltype / srcbillid (the bill it was
 * copied from) so that it can be removed again.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

public class TmcAttachmentHelper {
    private static final String ATTACHMENT = "bos_attachment";
    private static final Map<String, String> OPPOSITE = Map.of(
            "cfm_apply_loanbill", "cim_invest_loanbill", "cim_apply_loanbill", "cfm_loanbill",
            "cfm_contract_apply", "cim_invest_contract", "cim_contract_apply", "cfm_loancontractbill");

    /** Copies the bill's attachments of one panel to the target bill's panel. */
    public static void setAttachments(DynamicObject bill, String tgtEntity, Long tgtId, String srcPanel, String tgtPanel) {
        String srcEntity = bill.getDataEntityType().getName();
        QFilter filter = new QFilter("FBillType", "=", srcEntity).and("FInterID", "=", String.valueOf(bill.getPkValue()));
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject attachment : BusinessDataServiceHelper.load(ATTACHMENT, null, new QFilter[]{filter})) {
            String panel = attachment.getString("FAttachmentPanel");
            if (panel != null && !panel.isEmpty() && !panel.equals(srcPanel)) {
                continue;
            }
            DynamicObject copy = TmcDataServiceHelper.clone(attachment);
            copy.set("FBillType", tgtEntity);
            copy.set("FInterID", String.valueOf(tgtId));
            copy.set("FAttachmentPanel", tgtPanel);
            copy.set("srcbilltype", srcEntity);
            copy.set("srcbillid", String.valueOf(bill.getPkValue()));
            copies.add(copy);
        }
        SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
    }

    /** The bill of the other side (inner-unit dealings only) that shares the attachments, or null. */
    public static String getOppositeEntity(DynamicObject bill, String entityName) {
        return CreditorTypeEnum.isInnerUnit(bill.getString("creditortype")) ? OPPOSITE.get(entityName) : null;
    }

    /** Removes from the target bill the attachments copied from the source bill. */
    public static void deleteAttachment(String srcEntity, Object srcId, String tgtEntity, Object tgtId) {
        DeleteServiceHelper.delete(ATTACHMENT, new QFilter[]{new QFilter("FBillType", "=", tgtEntity),
                new QFilter("FInterID", "=", String.valueOf(tgtId)), new QFilter("srcbilltype", "=", srcEntity),
                new QFilter("srcbillid", "=", String.valueOf(srcId))});
    }

    /** The attachments of the bills, by bill id: entityNum, name, url, description, creator (name), createdate (millis). */
    public static Map<String, List<Map<String, Object>>> getAttachments(String entityName, Long[] billIds) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        List<String> ids = Arrays.stream(billIds).map(String::valueOf).collect(Collectors.toList());
        for (DynamicObject attachment : BusinessDataServiceHelper.load(ATTACHMENT, null, new QFilter[]{
                new QFilter("FBillType", "=", entityName), new QFilter("FInterID", "in", ids)}, "id")) {
            Map<String, Object> info = new HashMap<>();
            info.put("entityNum", entityName);
            info.put("name", attachment.getString("name"));
            info.put("url", attachment.getString("url"));
            info.put("description", attachment.getString("description"));
            DynamicObject creator = attachment.getDynamicObject("creator");
            info.put("creator", creator == null ? null : new OrmLocaleValue(creator.getString("name")));
            info.put("createdate", attachment.getDate("createtime") == null ? null : attachment.getDate("createtime").getTime());
            result.computeIfAbsent(attachment.getString("FInterID"), k -> new ArrayList<>()).add(info);
        }
        return result;
    }
}
